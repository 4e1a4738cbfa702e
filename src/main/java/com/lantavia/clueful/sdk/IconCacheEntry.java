/*
 * Holds one cached icon together with its last-use time, which trimCache compares.
 */
package com.lantavia.clueful.sdk;

import android.graphics.drawable.Drawable;

final class IconCacheEntry {
    public Drawable drawable;
    public long timestamp;
    final AppInfoManager owner;

    IconCacheEntry(AppInfoManager m) {
        owner = m;
    }
}
