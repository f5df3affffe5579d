/*
 * Implements the raw Transcoder with every method returning null, so it yields no key, no decoded
 * value and no encoded entry.
 */
package io.galvafen.app.gcache.transcoder;

import io.galvafen.app.gcache.interfaces.Cache;
import io.galvafen.app.gcache.interfaces.Transcoder;

/**
 * Desp:转换器默认实现
 */
public class TranscoderAdapter implements Transcoder {


    @Override
    public String decodeKey(Object key) {
        return null;
    }

    @Override
    public Object decode(Cache.Entry entry) {
        return null;
    }

    @Override
    public Cache.Entry encode(Object value, int ttl) {
        return null;
    }
}
