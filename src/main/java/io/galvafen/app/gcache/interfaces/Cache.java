/*
 * Defines one storage level, keyed by an already converted string, and its Entry: data bytes plus
 * an absolute expiry in epoch milliseconds fixed when the Entry is built.
 */
package io.galvafen.app.gcache.interfaces;

/**
 * Desp: 一级存储（内存或磁盘），按已转换的 key 存取编码后的数据
 */
public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    void remove(String key);

    void clear();

    class Entry {
        private final byte[] data;
        private final long expireTime;

        /**
         * @param ttl 有效期（毫秒）
         */
        public Entry(byte[] data, int ttl) {
            this.data = data;
            // E.g. ttl 60000 at time T gives expireTime T+60000, and isExpired is true from that
            // millisecond; a ttl of 0 or less is expired at once.
            this.expireTime = System.currentTimeMillis() + ttl;
        }

        public byte[] getData() {
            return data;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() >= expireTime;
        }
    }
}
