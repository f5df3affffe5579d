/*
 * Closes any Closeable; it does nothing for null and prints an IOException instead of throwing it.
 */
package com.alveza.morning.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	public static void closeCloseable(Closeable obj) {
		try {
			if (obj instanceof Closeable && null != obj) {
				obj.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
