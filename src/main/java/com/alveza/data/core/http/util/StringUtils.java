/*
 * Null-safe emptiness check for bodies and error messages in XrkService.
 */
package com.alveza.data.core.http.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
