/*
 * Holds one scan target as it moves through ApkScanner: its package name or path, whether it is
 * installed, a preset status that runScan turns into a result when nonzero, its MD5 and its full
 * package JSON.
 */
package com.lantavia.scanner;

import org.json.JSONObject;

final class ScanItem {
    final ApkScanner scanner;
    String name;
    boolean installed;
    int status;
    JSONObject packageJson;
    String md5;
	public ScanItem(ApkScanner scanner) {
        this.scanner=scanner;
        name=null;
        status=0;
        packageJson=null;
        md5=null;
	}

    @Override
    public final String toString() {
        return "PackageType: " +
                "sName: " + name + "; " +
                "sStatus: " + status + "; " +
                "jsnMandH: " + packageJson + "; " +
                "sMD5: " + md5;
    }    
}
