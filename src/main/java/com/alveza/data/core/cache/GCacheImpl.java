/*
 * Adapts the GCache library to the Cache interface. The constructor builds one cache instance that
 * stores strings through a StringTranscoder under the given root directory, and each Cache method
 * forwards to that instance.
 */
package com.alveza.data.core.cache;

import io.galvafen.app.gcache.CacheBuilder;
import io.galvafen.app.gcache.interfaces.GCache;
import io.galvafen.app.gcache.transcoder.StringTranscoder;

import java.io.File;

public class GCacheImpl implements Cache {

    private GCache mCache;

    public GCacheImpl(File cacheRootDirectory) {
        // Disk use is capped at 15 MB and memory at 3 MB; entries put without a lifetime keep the
        // ten-minute default of 600,000 ms.
        mCache = CacheBuilder.newBuilder()
                .withTranscoder(new StringTranscoder())
                .withCacheRootDirectory(cacheRootDirectory)
                .maxDiskUsageBytes(15 * 1024 * 1024)//15M
                .maxMemoryUsageBytes(3 * 1024 * 1024)//3M
                .defaultCacheTime(CacheTime.TEN_MINUTE)
                .build();
    }

    @Override
    public void put(String key, String value) {

        mCache.put(key, value);

    }

    @Override
    public void put(String key, String value, int cacheTime) {

        mCache.put(key, value, cacheTime);

    }

    @Override
    public String getString(String key) {

        // get returns Object; the cast holds for entries written through the put methods here,
        // which accept only Strings.
        return (String) mCache.get(key);

    }

    @Override
    public void clear() {

        mCache.clear();

    }

}
