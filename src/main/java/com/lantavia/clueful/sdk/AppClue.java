/*
 * Plain mutable record for one APPCLUES row; the copy constructor makes a field-by-field snapshot,
 * which is needed because iterateAppClues reuses one instance for every row.
 */
package com.lantavia.clueful.sdk;

public final class AppClue
{
    public String packageName;
    public String version;
    public int revision;
    public String clues;
    public String params;
    public String timestamp;

    public AppClue()
    {

    }

    public AppClue(AppClue c)
    {
        packageName=c.packageName;
        version=c.version;
        revision=c.revision;
        clues=c.clues;
        params=c.params;
        timestamp=c.timestamp;
    }
}
