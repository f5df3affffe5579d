// Stand-in for the hidden platform interface com.android.internal.util.Predicate (removed in API 30; Fresco 0.9 needs it).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
