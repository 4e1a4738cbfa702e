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

/**
 * Builds the package JSON: "m" holds version, name, components and permissions, "h" holds the
 * hash, and "l" is 0 from buildPackageJson and 1 from the fallback.
 */
final class PackageJsonBuilder {

    /**
     * Placeholder with the same shape as buildPackageJson output. It has version code 0, the
     * literal string "null" for name and package, empty lists, and "l" and "x" set to 1.
     */
    private static JSONObject buildFallbackJson(final String mFileName) {
        JSONObject mJson = null;
        final JSONObject mMJa = new JSONObject();
        final JSONObject mMJb = new JSONObject();

        JSONObject mHJ = new JSONObject();
        JSONArray mActA = new JSONArray();
        JSONArray mProB = new JSONArray();
        JSONArray mRecA = new JSONArray();
        JSONArray mSerB = new JSONArray();
        JSONArray mUsPA = new JSONArray();

        try {
            mJson = new JSONObject();
            // putOpt skips a null value, so "h" stays empty if no hash comes back.
            mHJ.putOpt("m", BDHashing.md5OfFile(mFileName));

            mMJa.putOpt("c", 0);

            mMJa.putOpt("n", "null");
            mMJa.putOpt("p", "null");

            mMJb.putOpt("a", mActA);
            mMJb.putOpt("p", mProB);
            mMJb.putOpt("r", mRecA);
            mMJb.putOpt("s", mSerB);
            mMJa.putOpt("a", mMJb);
            mMJa.putOpt("u", mUsPA);
            mJson.putOpt("m", mMJa);
            mJson.putOpt("h", mHJ);
            mJson.putOpt("l", 1);
            mJson.putOpt("x", 1);

        } catch (Exception e) {
            mJson = null;
        }

        return mJson;
    }
    
    /**
     * Reads AndroidManifest.xml straight from the archive and hands it to ManifestParser. Returns
     * null when there is no manifest or the archive cannot be read.
     */
    static JSONObject parseManifestFile(final String mFileName, final String md5sum) {
        JSONObject mJson = null;
        JarFile mJAPK = null;
        
        final String MANIFEST_NAME = "AndroidManifest.xml";
        try {
            // Opened with verification off, so signatures are not checked while reading.
            mJAPK = new JarFile(mFileName, false);

            final JarEntry mJE = mJAPK.getJarEntry(MANIFEST_NAME);
            if (mJE != null) { // found Manifest inside archive
                mJson = ManifestParser.parseManifest(mFileName, mJAPK.getInputStream(mJE), md5sum);
            }

            mJAPK.close();
        } catch (ZipException e) {
            String errorMsg = e.getMessage();

            if (errorMsg == null) {
                mJson = null;
            } else {
                // Only duplicate-entry archives get the fallback JSON. Other zip errors are logged
                // and give null, and a null message also gives null.
                if (errorMsg.contains("Duplicate entry name")) {
                    mJson = buildFallbackJson(mFileName);
                } else {
                    ErrorReporter.logErrorNoStackTrace("ZipException in PackageAnalyzer - GetFilePackageMandHJSON : " + e.toString());
                    mJson = null;
                }
            }
        } catch (FileNotFoundException e) { // the file is not found
            // A missing file returns null without logging.
            mJson = null;
        } catch (Exception e) {
            ErrorReporter.logErrorNoStackTrace("Error in PackageAnalyzer - GetFilePackageMandHJSON : " + e.toString());
            mJson = null;
        } finally {
            // also closes the archive when reading its manifest threw
            try {
                if (mJAPK != null) {
                    mJAPK.close();
                }
            } catch (Exception e) {
            }
        }

        return mJson;
    }

    /**
     * A null packageInfo throws instead of returning null, while JSON errors are logged and return
     * null.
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
            JSONObject mMA = new JSONObject();

            mMA.put("c", packageInfo.versionCode); // version code
            if (packageInfo.versionName == null) {
                // Example: versionCode 42 with no versionName gives "n": "42".
                mMA.put("n", "" + packageInfo.versionCode); // version code as string = fake version name
            } else {
                mMA.put("n", packageInfo.versionName); // version name
            }
            mMA.put("p", packageInfo.packageName);

            // "a" json
            JSONObject mMAa = new JSONObject();

            // One list is reused for every array and cleared after each, so names never carry
            // over. Order of first appearance is kept and repeats are dropped.
            LinkedList<String> uniqueList = new LinkedList<String>();

            // actA array (attached to "a")
            JSONArray actA = new JSONArray();
            if (packageInfo.activities != null) {
                for (ActivityInfo info : packageInfo.activities) {
                    if (info != null) {
                        String activityName = null;
                        // An alias is recorded under its target activity, so alias and target
                        // share one entry.
                        if (info.targetActivity != null) {
                            // Component names lose the package prefix: for "com.example.app",
                            // "com.example.app.MainActivity" becomes ".MainActivity". The match is
                            // the package name followed by a dot.
                            if (info.targetActivity.startsWith(packageInfo.packageName + ".")) {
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
                        if (!uniqueList.contains(activityName)) {
                            uniqueList.add(activityName);
                        }
                    }
                }
            }

            for (String cname : uniqueList) {
                actA.put(cname);
            }
            uniqueList.clear();

            mMAa.put("a", actA); // attach array to parent json

            // proB array (attached to "a")
            JSONArray proB = new JSONArray();
            if (packageInfo.providers != null) {
                for (ProviderInfo info : packageInfo.providers) {
                    if (info != null) {
                        String providerName = null;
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
                proB.put(pname);
            }
            uniqueList.clear();

            mMAa.put("p", proB); // attach array to parent json

            // recA array (attached to "a")
            JSONArray recA = new JSONArray();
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
                recA.put(rname);
            }
            uniqueList.clear();

            mMAa.put("r", recA); // attach array to parent json

            // serA array (attached to "a")
            JSONArray serA = new JSONArray();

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
                serA.put(sname);
            }
            uniqueList.clear();

            mMAa.put("s", serA); // attach array to parent json

            mMA.put("a", mMAa); // attach json to parent json

            // UsPA array (attached to "m")
            JSONArray mUsPA = new JSONArray();
            if (packageInfo.requestedPermissions != null) {
                for (String perm : packageInfo.requestedPermissions) {
                    if (perm != null) {
                        // Only platform permissions are kept, with the prefix removed:
                        // "android.permission.INTERNET" becomes "INTERNET". Unlike the component
                        // lists, repeats are not filtered.
                        if (perm.startsWith("android.permission.")) {
                            int length = "android.permission.".length();
                            uniqueList.add(perm.substring(length));
                        }
                    }
                }
            }

            for (String str : uniqueList) {
                mUsPA.put(str);
            }
            uniqueList.clear();

            mMA.put("u", mUsPA); // attach array to parent json

            mJson.put("m", mMA); // attach json to parent json

            // "h" JSON
            JSONObject hJson = new JSONObject();
            // putOpt leaves "h" empty when md5sum is null.
            hJson.putOpt("m", md5sum);

            mJson.put("h", hJson); // attach json to parent json

            // 0 here versus 1 in buildFallbackJson tells the two builders apart.
            mJson.put("l", 0);
        } catch (JSONException e1) {
            ErrorReporter.logError("Error in GetInstalledPackageMandHJSON: PackageAnalyzer");
            mJson = null;
        }
        return mJson;
    }

}
