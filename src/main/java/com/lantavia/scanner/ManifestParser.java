/*
 * Turns a binary manifest stream into a compact JSON summary by reading events from
 * Axml.AxmlParser one at a time. Start events fill in version code, version name and package,
 * collect the namespace prefixes bound to the Android schema URI, and gather permissions and SDK
 * levels. Start events also begin tracking one component at a time under the application element.
 * The tracked name and kind live in compo and compo_name until the matching end event files the
 * name into its list. The manifest element must be read before anything else counts: the package
 * it sets is used to shorten component names, and the final check demands its "c" and "n" keys.
 */
package com.lantavia.scanner;

import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;

import com.bd.android.shared.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only helper whose one entry point is parseManifest; the private methods below turn raw
 * attribute data into strings and compare JSON array entries.
 */
final class ManifestParser {
    /**
     * Scale factors for decodeComplexFloat, picked by bits 4 and 5 of a packed value, so only
     * indexes 0 to 3 are ever used.
     */
    private static final float[] RADIX_MULTIPLIERS;
    /**
     * Suffixes appended to dimension values, indexed by the low four bits of the packed value.
     */
    private static final String[] DIMENSION_UNITS;
    /**
     * Suffixes appended to fraction values, indexed the same way as DIMENSION_UNITS.
     */
    private static final String[] FRACTION_UNITS;

    static {
        RADIX_MULTIPLIERS = new float[]{0.00390625f, 3.0517578E-5f, 1.1920929E-7f, 4.656613E-10f};
        DIMENSION_UNITS = new String[]{"px", "dip", "sp", "pt", "in", "mm", "", ""};
        FRACTION_UNITS = new String[]{"%", "%p", "", "", "", "", "", ""};
    }

    /**
     * Reads the stream to its end and returns {"m": {"c", "n", "p", "a": {"a", "p", "r", "s"},
     * "u"}, "h": {"m": md5Manifest}, "l": 1}. filepath is used only in the error text. Any
     * Exception reaches the caller unchanged through sneakyThrow; only a Throwable that is not an
     * Exception yields null.
     */
    static JSONObject parseManifest(String filepath, InputStream inputStream, String md5Manifest) {
        try {
            ArrayList<String> android_prefixes = new ArrayList<>();
            JSONObject compo = new JSONObject();
            JSONObject android_manifest = new JSONObject();
            JSONObject mf_info = new JSONObject();
            JSONObject mf = new JSONObject();
            JSONObject header = new JSONObject();
            JSONArray act_array_list = new JSONArray();
            JSONArray provider_array_list = new JSONArray();
            JSONArray receiver_array_list = new JSONArray();
            JSONArray services_array_list = new JSONArray();
            JSONArray perm_array_list = new JSONArray();
            JSONArray perm = new JSONArray();
            String pack = null;
            Axml.AxmlParser ap = new Axml.AxmlParser();
            ap.open(inputStream);
            boolean application_inside = false;
            boolean nested_compo = false;
            int version_min_sdk = 0;
            boolean application_closed = false;
            int version_target_sdk = 0;
            String compo_name = null;
            // Each pass handles one parser event; the loop is left only by the return in the
            // end-of-document branch or by a thrown exception.
            while (true) {
                boolean done = false;
                int type;
                // A failed read is not reported here; it is treated like a type 1 event, with done
                // already set, so the branch below finishes the document.
                try {
                    type = ap.next();
                } catch (Exception e) {
                    done = true;
                    type = 1;
                }
                // A type 1 event ends parsing only if the next read gives type 1 again, hits end
                // of stream, or the first read already failed. Otherwise the event just read
                // replaces type and falls through to the switch below.
                if (type == 1) {
                    try {
                        type = ap.next();
                    } catch (Exception e) {
                        // Only EOFException counts as a normal end; any other read error becomes a
                        // "Malformed file" exception.
                        if (!(e instanceof EOFException)) {
                            throw new Exception("Malformed file: " + e.getMessage());
                        }
                        done = true;
                    }
                    if (!done && type == 1) {
                        done = true;
                    }
                    // This check runs on every type 1 event, finished or not. A stream with no
                    // depth-1 manifest element never sets "c" and "n" and is rejected.
                    if (!mf_info.has("c") || !mf_info.has("n")) {
                        throw new Exception("Malformed file: " + filepath);
                    }
                    if (done) {
                        // Both levels stay 0 when no uses-sdk element was seen. So a manifest
                        // without one, or with both levels below 4, gets these two permission
                        // names added if they are not already listed.
                        if (version_min_sdk < 4 && version_target_sdk < 4) {
                            if (!jsonArrayContains(perm_array_list, "WRITE_EXTERNAL_STORAGE")) {
                                perm_array_list.put("WRITE_EXTERNAL_STORAGE");
                            }
                            if (!jsonArrayContains(perm_array_list, "READ_PHONE_STATE")) {
                                perm_array_list.put("READ_PHONE_STATE");
                            }
                        }
                        // The four component lists are stored even when empty, so the output
                        // always carries the "a", "p", "r" and "s" keys.
                        mf.putOpt("a", act_array_list);
                        mf.putOpt("p", provider_array_list);
                        mf.putOpt("r", receiver_array_list);
                        mf.putOpt("s", services_array_list);
                        mf_info.putOpt("a", mf);
                        mf_info.putOpt("u", perm_array_list);
                        header.putOpt("m", md5Manifest);
                        android_manifest.putOpt("m", mf_info);
                        android_manifest.putOpt("h", header);
                        android_manifest.putOpt("l", 1);
                        return android_manifest;
                    }
                }
                switch (type) {
                    case 2: {
                        // Depth decides which elements count: manifest at 1; application,
                        // uses-permission and uses-sdk at 2; components at 3.
                        String name = ap.getName();
                        int depth = ap.getDepth();
                        // Only the first application element counts, because application_closed is
                        // set when it ends. The continue skips the other checks for this event.
                        if (name.equals("application") && depth == 2 && !application_closed) {
                            application_inside = true;
                            continue;
                        }
                        if (name.equals("manifest") && depth == 1) {
                            // The two namespace counts bracket the declarations made on this
                            // element itself. For example, counts 0 and 2 mean indexes 0 and 1
                            // were declared here.
                            int start = ap.getNamespaceCount(ap.getDepth() - 1);
                            int end = ap.getNamespaceCount(ap.getDepth());
                            String prefix = null;
                            for (int n = start; n < end; n++) {
                                String uri = ap.getNamespaceUri(n);
                                if (uri != null && uri.equals("http://schemas.android.com/apk/res/android")) {
                                    prefix = ap.getNamespacePrefix(n);
                                    if (prefix != null && !prefix.equals("")) {
                                        android_prefixes.add(prefix);
                                    }
                                }
                            }
                            // prefix holds only the last Android-URI match. If that match was
                            // empty, or no declaration used the URI, "android" is added as a
                            // fallback. The list can then hold both a declared prefix and
                            // "android".
                            if (prefix == null || prefix.equals("")) {
                                android_prefixes.add("android");
                            }
                            String version_name_alt = null;
                            // Integer.MIN_VALUE marks "no versionCode attribute seen"; an
                            // unparsable value gives 0 instead.
                            int version_code = Integer.MIN_VALUE;
                            int version_attributes_counter = 0;
                            String version_name = null;
                            // Attribute names are matched here without their prefix. The scan
                            // stops once all three keys are found, so version_name_alt only covers
                            // the attributes before that point.
                            for (int a = 0; a != ap.getAttributeCount(); a++) {
                                if (version_name_alt == null) {
                                    version_name_alt = getNonPackageStringValue(ap, a);
                                }
                                String key = ap.getAttributeName(a);
                                if (key.equals("versionCode")) {
                                    try {
                                        version_code = Integer.parseInt(formatAttributeValue(ap, a));
                                    } catch (NumberFormatException e4) {
                                        version_code = 0;
                                    } catch (Exception e5) {
                                        version_code = 0;
                                    }
                                    mf_info.putOpt("c", version_code);
                                    version_attributes_counter++;
                                }
                                if (key.equals("versionName")) {
                                    version_name = formatAttributeValue(ap, a);
                                    mf_info.putOpt("n", version_name);
                                    version_attributes_counter++;
                                }
                                if (key.equals("package")) {
                                    pack = formatAttributeValue(ap, a);
                                    mf_info.putOpt("p", pack);
                                    version_attributes_counter++;
                                }
                                if (version_attributes_counter == 3) {
                                    break;
                                }
                            }
                            if (version_code == Integer.MIN_VALUE) {
                                version_code = 0;
                                mf_info.putOpt("c", 0);
                            }
                            // When versionName is missing, the first string-typed attribute is
                            // used as the name, except when the code is 0 or no such attribute
                            // exists. For example, versionCode 0 with no versionName gives "0",
                            // and versionCode 7 with no string attribute gives "7".
                            if (version_name == null) {
                                if (version_code == 0 || version_name_alt == null) {
                                    version_name_alt = Integer.toString(version_code);
                                }
                                mf_info.putOpt("n", version_name_alt);
                            }
                        }
                        // An alias is filed in the activity list under its targetActivity value,
                        // not under its own name.
                        if (name.equals("activity-alias") && depth == 3 && !application_closed) {
                            if (!application_inside) {
                                continue;
                            }
                            // a component opened inside another one is skipped until it closes
                            if (compo_name != null) {
                                nested_compo = true;
                                continue;
                            }
                            String name_alt = null;
                            boolean target_alias = false;
                            String prefixed_value = null;
                            String value = null;
                            // Only the first targetActivity under an Android prefix is kept,
                            // through target_alias. Unprefixed ones keep overwriting value, so the
                            // last of those wins.
                            for (int integer = 0; integer != ap.getAttributeCount(); integer++) {
                                if (name_alt == null) {
                                    name_alt = getNonPackageStringValue(ap, integer);
                                }
                                String attributeName = ap.getAttributeName(integer);
                                String prfx = ap.getAttributePrefix(integer);
                                if (attributeName != null && attributeName.equals("targetActivity") && !target_alias) {
                                    if (!android_prefixes.contains(prfx)) {
                                        value = formatAttributeValue(ap, integer);
                                    } else {
                                        prefixed_value = formatAttributeValue(ap, integer);
                                        target_alias = true;
                                    }
                                }
                            }
                            // Without a prefixed match, the unprefixed value is used. If there was
                            // none, the first string-typed attribute that is not package or
                            // sharedUserId is used.
                            if (!target_alias) {
                                perm.put("c");
                                if (value == null && name_alt != null) {
                                    value = name_alt;
                                }
                            } else {
                                value = prefixed_value;
                            }
                            // Names are made relative to the package. With package "com.a":
                            // "com.a.Main" becomes ".Main", "Main" becomes ".Main", and
                            // "org.x.Main" stays as it is.
                            if (value != null) {
                                if (value.startsWith(pack + ".")) {
                                    compo.put("name", value.substring(pack.length()));
                                } else if (!value.contains(".")) {
                                    compo.put("name", "." + value);
                                } else {
                                    compo.put("name", value);
                                }
                            }
                            // compo is reset after each recorded component, so a missing key here
                            // means no value could be resolved for this element.
                            if (!compo.has("name")) {
                                throw new Exception("Malformed file: activity-alias without NAME");
                            }
                            // From here until an end event with this same name, later depth-3
                            // components are treated as nested and skipped.
                            compo_name = name;
                        }
                        // Same resolution as for activity-alias, but it reads the "name"
                        // attribute; the result goes to the activity list when the element closes.
                        if (name.equals("activity") && depth == 3 && !application_closed) {
                            if (!application_inside) {
                                continue;
                            }
                            if (compo_name != null) {
                                nested_compo = true;
                                continue;
                            }
                            String name_alt = null;
                            boolean found = false;
                            String prefixed_value = null;
                            String value = null;
                            for (int integer = 0; integer != ap.getAttributeCount(); integer++) {
                                if (name_alt == null) {
                                    name_alt = getNonPackageStringValue(ap, integer);
                                }
                                String attributeName = ap.getAttributeName(integer);
                                String prfx = ap.getAttributePrefix(integer);
                                // Only the first "name" under an Android prefix is taken;
                                // unprefixed "name" attributes are kept only as a fallback.
                                if (attributeName != null && attributeName.equals("name") && !found) {
                                    if (!android_prefixes.contains(prfx)) {
                                        value = formatAttributeValue(ap, integer);
                                    } else {
                                        prefixed_value = formatAttributeValue(ap, integer);
                                        found = true;
                                    }
                                }
                            }
                            if (!found) {
                                perm.put("c");
                                if (value == null && name_alt != null) {
                                    value = name_alt;
                                }
                            } else {
                                value = prefixed_value;
                            }
                            // The same package-relative shortening as above, so an activity and an
                            // alias for the same class give the same list entry.
                            if (value != null) {
                                if (value.startsWith(pack + ".")) {
                                    compo.put("name", value.substring(pack.length()));
                                } else if (!value.contains(".")) {
                                    compo.put("name", "." + value);
                                } else {
                                    compo.put("name", value);
                                }
                            }
                            if (!compo.has("name")) {
                                throw new Exception("Malformed file: activity without NAME");
                            }
                            compo_name = name;
                        }
                        // Services follow the activity rules and end up in the "s" list.
                        if (name.equals("service") && depth == 3 && !application_closed) {
                            if (!application_inside) {
                                continue;
                            }
                            if (compo_name != null) {
                                nested_compo = true;
                                continue;
                            }
                            String name_alt = null;
                            boolean found = false;
                            String prefixed_value = null;
                            String value = null;
                            for (int integer = 0; integer != ap.getAttributeCount(); integer++) {
                                if (name_alt == null) {
                                    name_alt = getNonPackageStringValue(ap, integer);
                                }
                                String attributeName = ap.getAttributeName(integer);
                                String prfx = ap.getAttributePrefix(integer);
                                if (attributeName != null && attributeName.equals("name") && !found) {
                                    if (!android_prefixes.contains(prfx)) {
                                        value = formatAttributeValue(ap, integer);
                                    } else {
                                        prefixed_value = formatAttributeValue(ap, integer);
                                        found = true;
                                    }
                                }
                            }
                            if (!found) {
                                perm.put("c");
                                if (value == null && name_alt != null) {
                                    value = name_alt;
                                }
                            } else {
                                value = prefixed_value;
                            }
                            if (value != null) {
                                if (value.startsWith(pack + ".")) {
                                    compo.put("name", value.substring(pack.length()));
                                } else if (!value.contains(".")) {
                                    compo.put("name", "." + value);
                                } else {
                                    compo.put("name", value);
                                }
                            }
                            if (!compo.has("name")) {
                                throw new Exception("Malformed file: service without NAME");
                            }
                            compo_name = name;
                        }
                        // Receivers follow the activity rules and end up in the "r" list.
                        if (name.equals("receiver") && depth == 3 && !application_closed) {
                            if (!application_inside) {
                                continue;
                            }
                            if (compo_name != null) {
                                nested_compo = true;
                                continue;
                            }
                            String name_alt = null;
                            boolean found = false;
                            String prefixed_value = null;
                            String value = null;
                            for (int integer = 0; integer != ap.getAttributeCount(); integer++) {
                                if (name_alt == null) {
                                    name_alt = getNonPackageStringValue(ap, integer);
                                }
                                String attributeName = ap.getAttributeName(integer);
                                String prfx = ap.getAttributePrefix(integer);
                                if (attributeName != null && attributeName.equals("name") && !found) {
                                    if (!android_prefixes.contains(prfx)) {
                                        value = formatAttributeValue(ap, integer);
                                    } else {
                                        prefixed_value = formatAttributeValue(ap, integer);
                                        found = true;
                                    }
                                }
                            }
                            if (!found) {
                                perm.put("c");
                                if (value == null && name_alt != null) {
                                    value = name_alt;
                                }
                            } else {
                                value = prefixed_value;
                            }
                            if (value != null) {
                                if (value.startsWith(pack + ".")) {
                                    compo.put("name", value.substring(pack.length()));
                                } else if (!value.contains(".")) {
                                    compo.put("name", "." + value);
                                } else {
                                    compo.put("name", value);
                                }
                            }
                            if (!compo.has("name")) {
                                throw new Exception("Malformed file: receiver without NAME");
                            }
                            compo_name = name;
                        }
                        // Providers follow the activity rules and end up in the "p" list.
                        if (name.equals("provider") && depth == 3 && !application_closed) {
                            if (!application_inside) {
                                continue;
                            }
                            if (compo_name != null) {
                                nested_compo = true;
                                continue;
                            }
                            String name_alt = null;
                            boolean found = false;
                            String prefixed_value = null;
                            String value = null;
                            for (int integer = 0; integer != ap.getAttributeCount(); integer++) {
                                if (name_alt == null) {
                                    name_alt = getNonPackageStringValue(ap, integer);
                                }
                                String attributeName = ap.getAttributeName(integer);
                                String prfx = ap.getAttributePrefix(integer);
                                if (attributeName != null && attributeName.equals("name") && !found) {
                                    if (!android_prefixes.contains(prfx)) {
                                        value = formatAttributeValue(ap, integer);
                                    } else {
                                        prefixed_value = formatAttributeValue(ap, integer);
                                        found = true;
                                    }
                                }
                            }
                            if (!found) {
                                perm.put("c");
                                if (value == null && name_alt != null) {
                                    value = name_alt;
                                }
                            } else {
                                value = prefixed_value;
                            }
                            if (value != null) {
                                if (value.startsWith(pack + ".")) {
                                    compo.put("name", value.substring(pack.length()));
                                } else if (!value.contains(".")) {
                                    compo.put("name", "." + value);
                                } else {
                                    compo.put("name", value);
                                }
                            }
                            if (!compo.has("name")) {
                                throw new Exception("Malformed file: provider without NAME");
                            }
                            compo_name = name;
                        }
                        // Permissions are read wherever they sit at depth 2, whether or not the
                        // application element has been seen.
                        if (name.equals("uses-permission") && depth == 2) {
                            String name_noPkg = null;
                            String name_alt = null;
                            for (int number = 0; number != ap.getAttributeCount(); number++) {
                                if (name_alt == null) {
                                    name_alt = getNonPackageStringValue(ap, number);
                                }
                                String attributeName = ap.getAttributeName(number);
                                String prefix = ap.getAttributePrefix(number);
                                // Only an Android-prefixed "name" supplies the permission. If
                                // several are present, the last one wins. Without one, the first
                                // string-typed attribute is used.
                                if (attributeName.equals("name") && android_prefixes.contains(prefix)) {
                                    name_noPkg = formatAttributeValue(ap, number);
                                } else {
                                    perm.put("p");
                                }
                            }
                            if (name_noPkg == null && name_alt != null) {
                                name_noPkg = name_alt;
                            }
                            // Only names in the android.permission. namespace are kept, in short
                            // form and without duplicates. For example,
                            // "android.permission.CAMERA" is stored as "CAMERA", and
                            // "com.x.permission.Y" is dropped.
                            if (name_noPkg != null && name_noPkg.startsWith("android.permission.")) {
                                String short_name = name_noPkg.substring("android.permission.".length());
                                if (!jsonArrayContains(perm_array_list, short_name)) {
                                    perm_array_list.put(short_name);
                                }
                            }
                        }
                        // Starts from the levels already held, so a later uses-sdk element only
                        // overrides the attributes it carries.
                        if (name.equals("uses-sdk") && depth == 2) {
                            int sdk_target = version_target_sdk;
                            int sdk_min = version_min_sdk;
                            for (int i3 = 0; i3 != ap.getAttributeCount(); i3++) {
                                String key = ap.getAttributeName(i3);
                                // A minSdkVersion that is not a plain integer, such as a formatted
                                // reference beginning with "@", counts as 1.
                                if (key.equals("minSdkVersion")) {
                                    String value = formatAttributeValue(ap, i3);
                                    try {
                                        sdk_min = Integer.parseInt(value);
                                    } catch (NumberFormatException e7) {
                                        sdk_min = 1;
                                    }
                                }
                                // An unparsable targetSdkVersion is logged and leaves the earlier
                                // target in place.
                                if (key.equals("targetSdkVersion")) {
                                    String value = formatAttributeValue(ap, i3);
                                    try {
                                        sdk_target = Integer.parseInt(value);
                                    } catch (NumberFormatException e6) {
                                        ErrorReporter.logError("ScanSDK - ScanSDFile - getApkInfo: " + e6.toString());
                                    }
                                }
                            }
                            // a missing target SDK defaults to the minimum SDK
                            if (sdk_target == 0) {
                                sdk_target = sdk_min;
                            }
                            version_target_sdk = sdk_target;
                            version_min_sdk = sdk_min;
                        }
                        break;
                    }
                    // Type 3 is handled as an end event; it closes the application element or the
                    // tracked component.
                    case 3: {
                        String closing_name = ap.getName();
                        // Once the application element closes, no later component start is
                        // tracked, and no second application element is accepted.
                        if (closing_name.equals("application") && !application_closed && ap.getDepth() == 2) {
                            application_closed = true;
                            application_inside = false;
                        }
                        // The end event of a skipped component is consumed here. Without this, it
                        // could close the tracked component with the same name too early.
                        if ((closing_name.equals("activity") || closing_name.equals("activity-alias")
                                || closing_name.equals("service") || closing_name.equals("provider")
                                || closing_name.equals("receiver")) && ap.getDepth() == 3 && nested_compo) {
                            nested_compo = false;
                            continue;
                        }
                        // equals(null) is false, so end events arriving while no component is
                        // tracked do nothing.
                        if (closing_name.equals(compo_name)) {
                            if ((compo_name.equals("activity") || compo_name.equals("activity-alias"))
                                    && !jsonArrayContains(act_array_list, compo.getString("name"))) {
                                act_array_list.put(compo.getString("name"));
                            }
                            if (compo_name.equals("receiver") && !jsonArrayContains(receiver_array_list, compo.getString("name"))) {
                                receiver_array_list.put(compo.getString("name"));
                            }
                            if (compo_name.equals("service") && !jsonArrayContains(services_array_list, compo.getString("name"))) {
                                services_array_list.put(compo.getString("name"));
                            }
                            if (compo_name.equals("provider") && !jsonArrayContains(provider_array_list, compo.getString("name"))) {
                                provider_array_list.put(compo.getString("name"));
                            }
                            // Clearing both fields lets the next depth-3 component start fresh and
                            // stops the old name from leaking into it.
                            compo = new JSONObject();
                            compo_name = null;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e8) {
            throw sneakyThrow(e8);
        } catch (Throwable t) {
            return null;
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns the attribute's raw text only when its value type is 3, the string case in
     * formatAttributeValue, and its name is neither package nor sharedUserId; otherwise it returns
     * null. Callers use it to pick the first usable string as a fallback value.
     */
    private static String getNonPackageStringValue(Axml.AxmlParser axmlParser, int i) {
        int value_type = axmlParser.getAttributeValueType(i);
        String attributeName = axmlParser.getAttributeName(i);
        return value_type == 3 && !attributeName.equals("package") && !attributeName.equals("sharedUserId")
                ? axmlParser.getAttributeValue(i) : null;
    }

    /**
     * Renders an attribute as text according to its value type. Type 3 gives the raw string. Types
     * 2 and 1 give "?" or "@", an optional "android:" and eight hex digits. Type 4 reads the bits
     * as a float, type 18 gives true or false, and types 5 and 6 give a scaled number plus a unit.
     */
    private static String formatAttributeValue(Axml.AxmlParser axml, int index) {
        int type = axml.getAttributeValueType(index);
        int data = axml.getAttributeValueData(index);
        if (type == 3) {
            return axml.getAttributeValue(index);
        }
        if (type == 2) {
            // For example, data 0x01040000 with type 1 gives "@android:01040000", because its top
            // byte is 1.
            return String.format("?%s%08X", new Object[]{getAndroidPrefix(data), Integer.valueOf(data)});
        }
        if (type == 1) {
            return String.format("@%s%08X", new Object[]{getAndroidPrefix(data), Integer.valueOf(data)});
        }
        if (type == 4) {
            return String.valueOf(Float.intBitsToFloat(data));
        }
        if (type == 18) {
            return data != 0 ? "true" : "false";
        }
        if (type == 5) {
            // For example, data 0x201 keeps 0x200 (512), uses scale index 0 (512 × 0.00390625 =
            // 2.0) and unit index 1, giving "2.0dip".
            return Float.toString(decodeComplexFloat(data)) + DIMENSION_UNITS[data & 15];
        }
        if (type == 6) {
            return Float.toString(decodeComplexFloat(data)) + FRACTION_UNITS[data & 15];
        }
        // Types 28 to 31 are printed as eight hex digits after "#", so data 0xFF00FF00 gives
        // "#FF00FF00".
        if (type >= 28 && type <= 31) {
            return String.format("#%08X", new Object[]{Integer.valueOf(data)});
        }
        // Types outside 16 to 31 fall back to a diagnostic form that shows both numbers. For
        // example, data 255 with type 7 gives "<0xFF, type 0x07>".
        if (type < 16 || type > 31) {
            return String.format("<0x%X, type 0x%02X>", new Object[]{Integer.valueOf(data), Integer.valueOf(type)});
        }
        // The remaining types, 16 to 27, are printed as signed decimal integers, so data 42 gives
        // "42".
        return String.valueOf(data);
    }

    /**
     * The unsigned shift isolates the top byte: 0x01010000 gives 1 and so "android:", while
     * 0x7F010000 gives 127 and so "".
     */
    private static String getAndroidPrefix(int resourceId) {
        return resourceId >>> 24 == 1 ? "android:" : "";
    }

    /**
     * Masking with -256 clears the low eight bits but keeps the upper 24 in place as a signed int;
     * bits 4 and 5 pick the scale. For example, 0x110 keeps 256 and uses index 1, so 256 ×
     * 3.0517578E-5 = 0.0078125.
     */
    private static float decodeComplexFloat(int complex) {
        return (complex & -256) * RADIX_MULTIPLIERS[(complex >> 4) & 3];
    }

    /**
     * Compares by toString, so the number 5 and the string "5" count as equal. An empty array, or
     * any exception such as a null obj, gives false.
     */
    private static boolean jsonArrayContains(JSONArray arr, Object obj) {
        boolean result = false;
        try {
            for (int counter = 0; counter < arr.length(); counter++) {
                if (arr.get(counter).toString().equals(obj.toString())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
