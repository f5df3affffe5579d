/*
 * Checks text-field input for phone number, verification code, nickname and password, showing a
 * short toast that names the problem and returning false at the first failure. It also hashes
 * strings to lowercase hex MD5, makes dash-free UUIDs, normalizes phone numbers taken from
 * contacts and hands out a shared URL pattern. The EditText checks trim the text before testing,
 * so whitespace-only input counts as empty.
 */
package com.alveza.morning.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Exactly eleven digits starting with 1; e.g. "13800000000" matches but "+8613800000000" does
     * not, so contact numbers go through format first.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * CJK unified ideographs, ASCII letters, digits and underscore, 1 to 16 characters in all.
     */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,16}$");
    private static final Pattern URL = Pattern.compile(
            "(https?://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#]*[\\w\\-@?^=%&/~+#])?");

    public static boolean checkPhoneNum(String phone) {
        // Trims before matching, so surrounding spaces are accepted; null returns false instead of
        // throwing.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkPhoneNum(Context context, EditText editText) {
        String phone = editText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(context, "请输入手机号码");
            return false;
        }
        // Reuses the one-argument check on the already trimmed text.
        if (!checkPhoneNum(phone)) {
            ToastUtils.showShort(context, "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    public static boolean checkValidCode(Context context, EditText editText) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            ToastUtils.showShort(context, "请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * 昵称：1-16 位中文、字母、数字或下划线
     */
    public static boolean isChineseName(Context context, EditText editText) {
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(context, "请输入昵称");
            return false;
        }
        if (!NAME.matcher(name).matches()) {
            ToastUtils.showShort(context, "昵称只能是1-16位中文、字母、数字或下划线");
            return false;
        }
        return true;
    }

    public static boolean isPassword(Context context, EditText editText) {
        String psw = editText.getText().toString().trim();
        if (TextUtils.isEmpty(psw)) {
            ToastUtils.showShort(context, "请输入密码");
            return false;
        }
        // Length is counted after trimming, so leading or trailing spaces never count toward the 6
        // to 16 range.
        if (psw.length() < 6 || psw.length() > 16) {
            ToastUtils.showShort(context, "密码长度为6-16位");
            return false;
        }
        return true;
    }

    /**
     * 小写十六进制 MD5
     */
    public static String getMD5Str(String str) {
        try {
            // UTF-8 keeps the hash the same whatever the default charset is; a null str throws
            // NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 so -1 prints as "ff", and %02x pads
                // 10 to "0a"; the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms are required to provide MD5 and UTF-8, so either exception is
            // unexpected and is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static String gainUUID() {
        // The 36-character UUID text minus its four dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 规范通讯录里的手机号：去掉空格、横线和 +86/0086 前缀
     */
    public static String format(String phone) {
        if (phone == null) {
            return "";
        }
        // Removes whitespace, hyphens and parentheses first, so "+86 138-0000-0000" becomes
        // "13800000000".
        String s = phone.replaceAll("[\\s\\-()]", "");
        // At most one prefix is stripped, +86 checked first; other country codes pass through
        // unchanged.
        if (s.startsWith("+86")) {
            s = s.substring(3);
        } else if (s.startsWith("0086")) {
            s = s.substring(4);
        }
        return s;
    }

    /**
     * 匹配文本中网址（http/https 开头或 www. 开头）的正则
     */
    public static Pattern getUrlPattern(String str) {
        // Returns the one precompiled pattern, so callers create their own matcher for each text.
        return URL;
    }
}
