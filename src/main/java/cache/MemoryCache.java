/*
 * LruCache's two-argument sizeOf is sealed and forwards to a value-only hook. That hook counts
 * each entry as 1, so maxSize is an entry count unless a subclass overrides it.
 */
package cache;

import android.util.LruCache;

/**
 * Least-recently-used cache whose budget is counted by sizeOf; snapshot() lists the entries from
 * the least to the most recently used.
 */
public class MemoryCache extends LruCache<Object, Object> {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return sizeOf(value);
    }

    protected int sizeOf(Object value) {
        return 1;
    }
}
