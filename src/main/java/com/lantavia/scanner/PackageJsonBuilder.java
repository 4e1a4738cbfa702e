/*
 * Turns an APK file, or an installed package's PackageInfo, into a compact JSON description with
 * single-letter keys. parseManifestFile opens the archive and passes its AndroidManifest.xml
 * stream to ManifestParser.parseManifest. It falls back to buildFallbackJson only when the archive
 * reports a duplicate entry name. buildFallbackJson and buildPackageJson produce the same outline:
 * "m" holds the version code "c", name "n", package "p", component lists under "a" and permissions
 * under "u"; "h" holds a hash; "l" is set as a number. Errors are answered with null rather than
 * thrown, except when buildPackageJson receives a null PackageInfo.
 */
package com.lantavia.scanner;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bd.android.shared.BDHashing;
import com.bd.android.shared.ErrorReporter;

final class PackageJsonBuilder {

    /**
     * Builds a placeholder with version code 0, the literal string "null" as both name and
     * package, empty component and permission arrays, the file hash under "h"."m", and both "l"
     * and "x" set to 1. Any exception, including one from hashing the file, makes it return null.
     */
    private static JSONObject buildFallbackJson(final String mFileName) {
        JSONObject mJson = null;
        final JSONObject manifestJson = new JSONObject();
        final JSONObject componentsJson = new JSONObject();

        JSONObject hashJson = new JSONObject();
        JSONArray activityArray = new JSONArray();
        JSONArray providerArray = new JSONArray();
        JSONArray receiverArray = new JSONArray();
        JSONArray serviceArray = new JSONArray();
        JSONArray permissionArray = new JSONArray();

        try {
            mJson = new JSONObject();
            // If the hash value is null, putOpt leaves the key out of the hash object instead of
            // throwing.
            hashJson.putOpt("m", BDHashing.md5OfFile(mFileName));

            manifestJson.putOpt("c", 0);

            manifestJson.putOpt("n", "null");
            manifestJson.putOpt("p", "null");

            componentsJson.putOpt("a", activityArray);
            componentsJson.putOpt("p", providerArray);
            componentsJson.putOpt("r", receiverArray);
            componentsJson.putOpt("s", serviceArray);
            manifestJson.putOpt("a", componentsJson);
            manifestJson.putOpt("u", permissionArray);
            mJson.putOpt("m", manifestJson);
            mJson.putOpt("h", hashJson);
            mJson.putOpt("l", 1);
            mJson.putOpt("x", 1);

        } catch (Exception e) {
            mJson = null;
        }

        return mJson;
    }
    
    /**
     * Returns ManifestParser's result for the archive's AndroidManifest.xml, or null when that
     * entry is absent, the file is missing or reading fails. A ZipException whose message contains
     * "Duplicate entry name" is the only case answered with buildFallbackJson. Other zip errors
     * and general exceptions are logged without a stack trace.
     */
    static JSONObject parseManifestFile(final String mFileName, final String md5sum) {
        JSONObject mJson = null;
        JarFile apkJar = null;
        
        final String MANIFEST_NAME = "AndroidManifest.xml";
        try {
            // The false argument turns off signature verification, so entries are read without
            // checking their certificates.
            apkJar = new JarFile(mFileName, false);

            final JarEntry manifestEntry = apkJar.getJarEntry(MANIFEST_NAME);
            if (manifestEntry != null) { // found Manifest inside archive
                mJson = ManifestParser.parseManifest(mFileName, apkJar.getInputStream(manifestEntry), md5sum);
            }

            // Closed here on success; the finally block closes it again and swallows any exception
            // from that second close.
            apkJar.close();
        } catch (ZipException e) {
            String errorMsg = e.getMessage();

            // A ZipException without a message cannot be matched against the duplicate-entry text,
            // so it yields null and is not logged.
            if (errorMsg == null) {
                mJson = null;
            } else {
                if (errorMsg.contains("Duplicate entry name")) {
                    mJson = buildFallbackJson(mFileName);
                } else {
                    ErrorReporter.logErrorNoStackTrace("ZipException in PackageAnalyzer - GetFilePackageMandHJSON : " + e.toString());
                    mJson = null;
                }
            }
        } catch (FileNotFoundException e) { // the file is not found
            mJson = null;
        } catch (Exception e) {
            ErrorReporter.logErrorNoStackTrace("Error in PackageAnalyzer - GetFilePackageMandHJSON : " + e.toString());
            mJson = null;
        } finally {
            // also closes the archive when reading its manifest threw
            try {
                if (apkJar != null) {
                    apkJar.close();
                }
            } catch (Exception e) {
            }
        }

        return mJson;
    }

    /**
     * Throws InvalidParameterException for a null PackageInfo; a JSONException while building is
     * logged and yields null. Each component kind is gathered in order of appearance into
     * uniqueList, skipping names already seen after the prefix is stripped. The names are then
     * copied into that kind's array, and the list is cleared before the next kind.
     */
    static JSONObject buildPackageJson(final PackageInfo packageInfo, final String md5sum) {
        if (packageInfo == null) {
            throw new InvalidParameterException();
        }
        
        JSONObject mJson = null;

        try {
            // main packageName json
            mJson = new JSONObject();

            // "m" json
            JSONObject manifestJson = new JSONObject();

            manifestJson.put("c", packageInfo.versionCode); // version code
            if (packageInfo.versionName == null) {
                // With no version name, the code is used as text; for example, versionCode 42
                // gives "n": "42".
                manifestJson.put("n", "" + packageInfo.versionCode); // version code as string = fake version name
            } else {
                manifestJson.put("n", packageInfo.versionName); // version name
            }
            manifestJson.put("p", packageInfo.packageName);

            // "a" json
            JSONObject componentsJson = new JSONObject();

            // Shared by all four component kinds and the permissions. It must be cleared after
            // each copy, or the next array would also carry the previous kind's names.
            LinkedList<String> uniqueList = new LinkedList<String>();

            // activity array (attached to "a")
            JSONArray activityArray = new JSONArray();
            if (packageInfo.activities != null) {
                for (ActivityInfo info : packageInfo.activities) {
                    if (info != null) {
                        String activityName = null;
                        // For an activity alias, targetActivity names the real activity, so that
                        // name is recorded instead of the alias's own name.
                        if (info.targetActivity != null) {
                            // Component names lose the package prefix: for "com.example.app",
                            // "com.example.app.MainActivity" becomes ".MainActivity". The match is
                            // the package name followed by a dot.
                            if (info.targetActivity.startsWith(packageInfo.packageName + ".")) {
                                // The package-plus-dot test leaves "com.ab.Main" whole for package
                                // "com.a", while "com.a.Main" becomes ".Main". The substring keeps
                                // the leading dot.
                                activityName = info.targetActivity.substring(packageInfo.packageName.length());
                            } else {
                                activityName = info.targetActivity;
                            }
                        } else {
                            if (info.name.startsWith(packageInfo.packageName + ".")) {
                                activityName = info.name.substring(packageInfo.packageName.length());
                            } else {
                                activityName = info.name;
                            }
                        }
                        // Two aliases that point at the same activity collapse into one entry
                        // here.
                        if (!uniqueList.contains(activityName)) {
                            uniqueList.add(activityName);
                        }
                    }
                }
            }

            for (String cname : uniqueList) {
                activityArray.put(cname);
            }
            uniqueList.clear();

            componentsJson.put("a", activityArray); // attach array to parent json

            // provider array (attached to "a")
            JSONArray providerArray = new JSONArray();
            if (packageInfo.providers != null) {
                for (ProviderInfo info : packageInfo.providers) {
                    if (info != null) {
                        String providerName = null;
                        // Unlike activities, providers, receivers and services are named only by
                        // info.name, with the same prefix stripping.
                        if (info.name.startsWith(packageInfo.packageName + ".")) {
                            providerName = info.name.substring(packageInfo.packageName.length());
                        } else {
                            providerName = info.name;
                        }

                        if (!uniqueList.contains(providerName)) {
                            uniqueList.add(providerName);
                        }
                    }
                }
            }
            for (String pname : uniqueList) {
                providerArray.put(pname);
            }
            uniqueList.clear();

            componentsJson.put("p", providerArray); // attach array to parent json

            // receiver array (attached to "a")
            JSONArray receiverArray = new JSONArray();
            if (packageInfo.receivers != null) {
                for (ActivityInfo info : packageInfo.receivers) {
                    if (info != null) {
                        String receiverName = null;
                        if (info.name.startsWith(packageInfo.packageName + ".")) {
                            receiverName = info.name.substring(packageInfo.packageName.length());
                        } else {
                            receiverName = info.name;
                        }
                        if (!uniqueList.contains(receiverName)) {
                            uniqueList.add(receiverName);
                        }
                    }
                }
            }

            for (String rname : uniqueList) {
                receiverArray.put(rname);
            }
            uniqueList.clear();

            componentsJson.put("r", receiverArray); // attach array to parent json

            // service array (attached to "a")
            JSONArray serviceArray = new JSONArray();

            if (packageInfo.services != null) {
                for (ServiceInfo info : packageInfo.services) {
                    if (info != null) {
                        String serviceName = null;
                        if (info.name.startsWith(packageInfo.packageName + ".")) {
                            serviceName = info.name.substring(packageInfo.packageName.length());
                        } else {
                            serviceName = info.name;
                        }
                        if (!uniqueList.contains(serviceName)) {
                            uniqueList.add(serviceName);
                        }
                    }
                }
            }

            for (String sname : uniqueList) {
                serviceArray.put(sname);
            }
            uniqueList.clear();

            componentsJson.put("s", serviceArray); // attach array to parent json

            manifestJson.put("a", componentsJson); // attach json to parent json

            // permission array (attached to "m")
            JSONArray permissionArray = new JSONArray();
            if (packageInfo.requestedPermissions != null) {
                for (String perm : packageInfo.requestedPermissions) {
                    if (perm != null) {
                        // Only platform permissions are kept, without their prefix; for example,
                        // "android.permission.CAMERA" becomes "CAMERA", and a permission such as
                        // "com.example.READ" is dropped. Unlike the component loops, no duplicate
                        // check is made here.
                        if (perm.startsWith("android.permission.")) {
                            int length = "android.permission.".length();
                            uniqueList.add(perm.substring(length));
                        }
                    }
                }
            }

            for (String str : uniqueList) {
                permissionArray.put(str);
            }
            uniqueList.clear();

            manifestJson.put("u", permissionArray); // attach array to parent json

            mJson.put("m", manifestJson); // attach json to parent json

            // "h" JSON
            JSONObject hJson = new JSONObject();
            // If md5sum is null, putOpt adds nothing, and "h" stays an empty object.
            hJson.putOpt("m", md5sum);

            mJson.put("h", hJson); // attach json to parent json

            // Set to 0 here, while buildFallbackJson sets "l" to 1 and also adds "x".
            mJson.put("l", 0);
        } catch (JSONException e1) {
            ErrorReporter.logError("Error in GetInstalledPackageMandHJSON: PackageAnalyzer");
            mJson = null;
        }
        return mJson;
    }

}
