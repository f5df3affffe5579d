package io.galvafen.app.gcache.interfaces;

public interface GCache {

    void put(String key, Object value);

    /**
     * @param ttl 有效期（毫秒）
     */
    void put(String key, Object value, int ttl);

    /**
     * @return 解码后的值，不存在或已过期时为 null
     */
    Object get(String key);

    void clear();
}
