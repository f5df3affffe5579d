/*
 * Stores and reads single values by key in one private preferences file named pref_config_key. It
 * has one write overload per type, plus typed readers that fall back to defaults. Every method
 * opens that same file, so all keys share one namespace across types and callers.
 */
package com.alveza.morning.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefHelper {

    /**
     * The value comes before the key. The write is saved synchronously with commit, and the method
     * returns true whenever context is non-null, whatever commit reports; it returns false only
     * for a null context.
     */
    public static boolean write(Context context, String data, String tagname) {
        boolean bflag = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("pref_config_key", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(tagname, data);
            edit.commit();
            bflag = true;
        }
        return bflag;
    }

    public static boolean write(Context context, boolean data, String tagname) {
        boolean bflag = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("pref_config_key", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(tagname, data);
            edit.commit();
            bflag = true;
        }
        return bflag;
    }

    /**
     * Java picks the overload from the static type of data: write(ctx, 5, key) stores an int and
     * write(ctx, 5L, key) a long. That key must then be read with the matching reader.
     */
    public static boolean write(Context context, int data, String tagname) {
        boolean bflag = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("pref_config_key", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt(tagname, data);
            edit.commit();
            bflag = true;
        }
        return bflag;
    }

    public static boolean write(Context context, long data, String tagname) {
        boolean bflag = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("pref_config_key", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putLong(tagname, data);
            edit.commit();
            bflag = true;
        }
        return bflag;
    }

    /**
     * A missing key gives an empty string. Unlike the writers, the readers do not check context
     * for null. Reading a key stored with another type throws ClassCastException.
     */
    public static String read(Context context, String tagname) {
        SharedPreferences pref = context.getSharedPreferences("pref_config_key",Context.MODE_PRIVATE);
        String data = pref.getString(tagname, "");
        return data;
    }

    public static boolean readBoolean(Context context,String tagname) {
        SharedPreferences pref = context.getSharedPreferences("pref_config_key",Context.MODE_PRIVATE);
        boolean data = pref.getBoolean(tagname,false);
        return data;
    }

    public static int readInt(Context context,String tagname) {
        SharedPreferences pref = context.getSharedPreferences("pref_config_key",Context.MODE_PRIVATE);
        int data = pref.getInt(tagname,0);
        return data;
    }

    public static int readInt(Context context,String tagname,int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("pref_config_key",Context.MODE_PRIVATE);
        int data = pref.getInt(tagname,defaultValue);
        return data;
    }

    public static long readLong(Context context,String tagname) {
        return readLong(context,tagname,0);
    }

    public static long readLong(Context context,String tagname,long defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("pref_config_key",Context.MODE_PRIVATE);
        long data = pref.getLong(tagname,defaultValue);
        return data;
    }

    /**
     * Always returns true; removing a missing key changes nothing.
     */
    public static boolean remove(Context context,String tagname) {
        SharedPreferences pref = context.getSharedPreferences("pref_config_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove(tagname);
        edit.commit();
        return true;
    }

}
