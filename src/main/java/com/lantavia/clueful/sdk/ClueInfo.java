/*
 * Mutable record with public fields and no behaviour, filled by the code that reads the cloud
 * reply or the table.
 */
package com.lantavia.clueful.sdk;

/**
 * A clue definition from the cloud (cluesInfo) and table CLUESINFO; icon is base64 image data or
 * "#<id>" of another definition.
 */
final class ClueInfo {
    public int id;
    public int version;
    public int weight;
    public String shortName;
    public String longName;
    public String permission;
    public String category;
    public int categoryMask;
    public String icon;
}
