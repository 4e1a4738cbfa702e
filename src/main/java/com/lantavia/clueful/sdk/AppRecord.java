/*
 * Plain mutable holder for one app's name, package, version, status, category mask, details,
 * permissions, signature, hash, revision and timestamp.
 */
package com.lantavia.clueful.sdk;

public final class AppRecord {

    public String appName;
    public String packageName;
    public String versionName;
    public int status;
    public int categoryMask;
    public AppDetail[] details;
    public String[] permissions;
    protected String signature;
    protected String hash;

    protected int clueRevision = 0;
    protected long timestamp = 0;

}
