/*
 * Unpacks the lowest len bits of an int into booleans, with index i holding bit i; trans(5, 4)
 * gives true, false, true, false.
 */
package com.alveza.morning.utils;

public class BinaryUtil {

    public static boolean[] trans(int mInt, int len) {
        boolean[] result = new boolean[len];
        int key = 1;

        for (int i = 0; i < len; i++) {
            int temp = key << i;
            result[i] = ( mInt & temp) != 0 ;
        }
        return result;
    }
}
