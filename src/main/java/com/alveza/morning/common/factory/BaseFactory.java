/*
 * Creates objects through their no-argument constructor by reflection, including private
 * constructors. It can cache one instance per class in a SparseArray keyed by the class hashCode.
 * Cached entries stay until removeObject or clearCache removes them. Any reflective failure is
 * printed and yields null.
 */
package com.alveza.morning.common.factory;

import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 操作注意事项：当不适用的时候，记得使用 {removeObject} 移除缓存
 * 适用于只存在于单一实例，重启应用就清空缓存
 */
public class BaseFactory {

    private SparseArray<Object> mObjectMap = new SparseArray<Object>();


    /**
     * Always builds a new instance and never touches the cache.
     */
    public synchronized <T> T getObject(Class<T> clazz) {

        return getObject(clazz, false);
    }

    /**
     * @param clazz    读取class 实例对象
     * @param useCache 是否缓存；use node : 确定此对象是只存在单一实例, 且常用。
     * @return <T> 实例对象
     */
    public synchronized <T> T getObject(Class<T> clazz, boolean useCache) {
        if (useCache) {
            // When a cached instance exists it is returned without calling the constructor.
            Object object = mObjectMap.get(clazz.hashCode());

            if (object != null)
                return (T) object;
        }

        Object object = null;

        // 创建必须是无参构造的类
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            // This allows private constructors to be invoked.
            constructor.setAccessible(true);
            //			call private constructor
            object = constructor.newInstance();
            if (useCache) {
                // An instance is stored only after its construction succeeds, so failures leave
                // the cache unchanged.
                mObjectMap.put(clazz.hashCode(), object);
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // The result is null if any of the caught exceptions occurred.
        return (T) object;

    }

    public void removeObject(@SuppressWarnings("rawtypes") Class clazz) {
        mObjectMap.remove(clazz.hashCode());
    }

    public void clearCache() {
        mObjectMap.clear();
    }
}
