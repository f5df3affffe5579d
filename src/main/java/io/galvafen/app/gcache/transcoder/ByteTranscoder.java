/*
 * Stores a byte array in a cache entry as is and returns the entry's data unchanged on decode,
 * while keys pass through untouched.
 */
package io.galvafen.app.gcache.transcoder;

import io.galvafen.app.gcache.interfaces.Cache;
import io.galvafen.app.gcache.interfaces.Transcoder;

/**
 * Desp: 字节编码解码器
 */
public class ByteTranscoder implements Transcoder<String, byte[]> {

    @Override
    public Cache.Entry encode(byte[] value, int ttl) {
        return new Cache.Entry(value, ttl);
    }

    @Override
    public byte[] decode(Cache.Entry entry) {
        return entry.getData();
    }

    @Override
    public String decodeKey(String key) {
        return key;
    }
}
