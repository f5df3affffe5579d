/*
 * Keeps entries in an access-ordered LinkedHashMap and tracks the total of their data lengths in
 * size; put evicts least recently used entries until size is within maxBytes. Expiry is not
 * checked at this level.
 */
package io.galvafen.app.gcache;

import io.galvafen.app.gcache.interfaces.Cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Desp: 内存缓存，超出容量时按最近最少使用淘汰
 */
class MemoryCache implements Cache {

    /**
     * The true flag selects access order, so get moves a key to the end and the iterator starts at
     * the least recently used entry.
     */
    private final LinkedHashMap<String, Entry> map = new LinkedHashMap<>(16, 0.75f, true);
    private final long maxBytes;
    private long size;

    MemoryCache(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public Entry get(String key) {
        return map.get(key);
    }

    @Override
    public void put(String key, Entry entry) {
        // Removing first subtracts the old entry's bytes, e.g. replacing 30 bytes with 50 adds a
        // net 20 to size.
        remove(key);
        map.put(key, entry);
        size += entry.getData().length;
        Iterator<Map.Entry<String, Entry>> it = map.entrySet().iterator();
        // The new entry is last in order, so it is evicted only when it alone exceeds maxBytes.
        while (size > maxBytes && it.hasNext()) {
            size -= it.next().getValue().getData().length;
            it.remove();
        }
    }

    @Override
    public void remove(String key) {
        Entry old = map.remove(key);
        if (old != null) {
            size -= old.getData().length;
        }
    }

    @Override
    public void clear() {
        map.clear();
        size = 0;
    }
}
