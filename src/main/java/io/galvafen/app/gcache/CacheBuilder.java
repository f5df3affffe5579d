/*
 * Fluent builder that collects settings for a GCache and assembles a TwoLevelCache from a memory
 * cache and, when a root directory is set, a disk cache. The defaults are ObjectTranscoder, 10 MiB
 * of disk, 2 MiB of memory and a 10-minute default cache time.
 */
package io.galvafen.app.gcache;

import io.galvafen.app.gcache.interfaces.GCache;
import io.galvafen.app.gcache.interfaces.Transcoder;
import io.galvafen.app.gcache.transcoder.ObjectTranscoder;

import java.io.File;

public class CacheBuilder {

    private Transcoder transcoder = new ObjectTranscoder();
    private File cacheRootDirectory;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private long maxDiskUsageBytes = 10 * 1024 * 1024;
    private long maxMemoryUsageBytes = 2 * 1024 * 1024;
    /**
     * 10 minutes in milliseconds is 600,000. As an int it can hold at most about 24.8 days.
     */
    private int defaultCacheTime = 10 * 60 * 1000;

    public static CacheBuilder newBuilder() {
        return new CacheBuilder();
    }

    public CacheBuilder withTranscoder(Transcoder transcoder) {
        this.transcoder = transcoder;
        return this;
    }

    public CacheBuilder withCacheRootDirectory(File cacheRootDirectory) {
        this.cacheRootDirectory = cacheRootDirectory;
        return this;
    }

    public CacheBuilder maxDiskUsageBytes(long maxDiskUsageBytes) {
        this.maxDiskUsageBytes = maxDiskUsageBytes;
        return this;
    }

    public CacheBuilder maxMemoryUsageBytes(long maxMemoryUsageBytes) {
        this.maxMemoryUsageBytes = maxMemoryUsageBytes;
        return this;
    }

    /**
     * @param defaultCacheTime 毫秒
     */
    public CacheBuilder defaultCacheTime(int defaultCacheTime) {
        this.defaultCacheTime = defaultCacheTime;
        return this;
    }

    public GCache build() {
        // Without a root directory no disk cache is created, and null is passed in its place.
        DiskCache diskCache = cacheRootDirectory == null ? null : new DiskCache(cacheRootDirectory, maxDiskUsageBytes);
        return new TwoLevelCache(transcoder, new MemoryCache(maxMemoryUsageBytes), diskCache, defaultCacheTime);
    }
}
