/*
 * Overrides only the value-size hook, so entries weigh their bitmap bytes and non-bitmap icons
 * weigh nothing.
 */
package com.lantavia.clueful.sdk;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cache.MemoryCache;

/**
 * Memory cache whose budget, set in AppInfoManager.init, is counted in bitmap bytes.
 */
final class IconMemoryCache extends MemoryCache {
    final AppInfoManager owner;

    IconMemoryCache(AppInfoManager m, int estSize) {
        // estSize is the budget in bytes, since bytes are the unit that sizeOf returns.
        super(estSize);
        owner = m;
    }

    // size in bytes of a cached bitmap icon, 0 for anything else
    @Override
    protected final int sizeOf(Object value) {
        // For example, a 48 x 48 ARGB_8888 bitmap has 192 row bytes, so 192 * 48 = 9216 bytes.
        int size = 0;
        // Values must be IconCacheEntry or null, because anything else throws ClassCastException
        // here.
        IconCacheEntry ice = (IconCacheEntry) value; // might be null
        if (ice != null && ice.drawable != null && ice.drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) ice.drawable).getBitmap();
            if (bmp != null) {
                int rs = bmp.getRowBytes();
                int h = bmp.getHeight();
                // The bitmap must keep this size while it is cached, because LruCache subtracts
                // the same figure when the entry leaves.
                size = rs * h;
            }
        }
        return size;
    }
}
