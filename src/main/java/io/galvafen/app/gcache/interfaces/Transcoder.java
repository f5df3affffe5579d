package io.galvafen.app.gcache.interfaces;

/**
 * Desp: 编码解码器，K 为 key 类型，V 为缓存值类型
 */
public interface Transcoder<K, V> {

    Cache.Entry encode(V value, int ttl);

    V decode(Cache.Entry entry);

    String decodeKey(K key);
}
