/*
 * Kinds of license that LicenseMap assigns from module ids.
 */
package com.bd.android.shared;

enum LicenseType {
    BMS,
    TSMD,
    UNKNOWN
}
