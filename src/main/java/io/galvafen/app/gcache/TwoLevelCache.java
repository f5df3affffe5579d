/*
 * Puts a memory Cache in front of an optional disk Cache (null disables the disk), converting keys
 * and values with a Transcoder. put encodes a value once and writes the same Entry to both levels.
 * get tries memory, then disk, copies a live disk hit into memory, and removes an expired entry
 * from both levels. All methods except the two-argument put are synchronized on the instance, and
 * that put delegates to the synchronized one.
 */
package io.galvafen.app.gcache;

import io.galvafen.app.gcache.interfaces.Cache;
import io.galvafen.app.gcache.interfaces.GCache;
import io.galvafen.app.gcache.interfaces.Transcoder;

/**
 * Desp: 内存 + 磁盘两级缓存，读时先查内存，再查磁盘
 */
class TwoLevelCache implements GCache {

    private final Transcoder transcoder;
    private final Cache memoryCache;
    private final Cache diskCache;
    private final int defaultCacheTime;

    TwoLevelCache(Transcoder transcoder, Cache memoryCache, Cache diskCache, int defaultCacheTime) {
        this.transcoder = transcoder;
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
        this.defaultCacheTime = defaultCacheTime;
    }

    @Override
    public void put(String key, Object value) {
        // defaultCacheTime is used as the ttl in milliseconds, the unit Cache.Entry expects.
        put(key, value, defaultCacheTime);
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void put(String key, Object value, int ttl) {
        // Both levels are keyed by the transcoder's string form of the key, not by the caller's
        // key.
        String k = transcoder.decodeKey(key);
        Cache.Entry entry = transcoder.encode(value, ttl);
        memoryCache.put(k, entry);
        if (diskCache != null) {
            diskCache.put(k, entry);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized Object get(String key) {
        String k = transcoder.decodeKey(key);
        Cache.Entry entry = memoryCache.get(k);
        if (entry == null && diskCache != null) {
            entry = diskCache.get(k);
            // Only a live disk entry is copied up, so memory is never filled with an already
            // expired entry.
            if (entry != null && !entry.isExpired()) {
                memoryCache.put(k, entry);
            }
        }
        if (entry == null) {
            return null;
        }
        // A memory hit can also be expired, because MemoryCache never checks expiry; it is dropped
        // here.
        if (entry.isExpired()) {
            memoryCache.remove(k);
            if (diskCache != null) {
                diskCache.remove(k);
            }
            return null;
        }
        return transcoder.decode(entry);
    }

    @Override
    public synchronized void clear() {
        memoryCache.clear();
        if (diskCache != null) {
            diskCache.clear();
        }
    }
}
