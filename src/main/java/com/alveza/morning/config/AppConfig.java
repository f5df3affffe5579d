/*
 * Offers an init method that takes a Context and has an empty body.
 */
package com.alveza.morning.config;

import android.content.Context;

public class AppConfig {

    public static void init(Context context) {
    }
}
