/*
 * Saves and reads an ssoid-to-uuid mapping in the private "im_login_sp" preferences file, one
 * entry per ssoid.
 */
package com.alveza.im.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginSp {
    public static void setLoginInfo(Context ctx,String ssoid,String uuid){
        // Nothing is saved unless both values are non-empty; a later call with the same ssoid
        // overwrites, and commit() writes synchronously.
        if (!TextUtils.isEmpty(ssoid) && !TextUtils.isEmpty(uuid)) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("im_login_sp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(ssoid, uuid);
            editor.commit();
        }
    }

    public static String getLoginUuid(Context ctx,String ssoid){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("im_login_sp", Context.MODE_PRIVATE);
        // Null when nothing was saved for this ssoid.
        return sharedPreferences.getString(ssoid, null);
    }
}
