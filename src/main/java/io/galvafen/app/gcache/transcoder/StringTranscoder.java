/*
 * Stores strings as their bytes in cache entries and rebuilds them on decode, with keys passed
 * through unchanged.
 */
package io.galvafen.app.gcache.transcoder;

import io.galvafen.app.gcache.interfaces.Cache;
import io.galvafen.app.gcache.interfaces.Transcoder;

/**
 * Desp:字符串编码解码器
 */
public class StringTranscoder implements Transcoder<String, String> {

    @Override
    public Cache.Entry encode(String value, int ttl) {
        // Encode and decode both use the platform default charset.
        return new Cache.Entry(value.getBytes(), ttl);
    }

    @Override
    public String decode(Cache.Entry entry) {
        return new String(entry.getData());
    }


    @Override
    public String decodeKey(String key) {
        return key;
    }
}
