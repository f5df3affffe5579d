/*
 * Contract for a cache keyed by string that holds strings, with an optional lifetime per entry,
 * lookup by key and a full clear.
 */
package com.alveza.data.core.cache;

public interface Cache {

    void put(String key, String value);

    void put(String key, String value, int cacheTime);

    String getString(String key);

    void clear();


}
