/*
 * Holds a file name and key strings for stored settings. The values are what gets written, so
 * changing one leaves earlier entries under the old key unread.
 */
package com.alveza.morning.config;

public class SharePrefKeys {

    public static final String PREF_FILE_NAME="pref_config_key";

    //是否第一次启动
    public static final String PREF_IS_FIRST_LAUNCH = "pref_key_first_launch1";

    //当前打开的activity 是否属于账户信息
    public static final String PREF_KEY_UNDER_SUB_ACTIVITY = "pref_key_under_sub_activity";

    //表情是否初次初始化
    public static final String PREF_KEY_EMOJI_ISINIT = "pref_key_emoji_is_init";

    /**
     * Unlike most keys here, this value has no "pref_key_" prefix.
     */
    public static final String PREF_KEY_CHAT_INITED = "pref_chat_inited";

    //是否定位获取过
    public static final String PREF_KRY_HAS_GOT_LOC_AOTHO = "has_get_loc_autho";


    /**
     * This value also lacks the "_key" segment, being just "pref_upd_music".
     */
    public static final String PREF_KEY_UPD_MUSIC = "pref_upd_music";
    //记录键盘高度
    public static final String PREF_KEY_KEYBOARD_HEIGHT = "pref_key_keyboard_height";
    //记录图片选择拍照后缓存的图片路径
    public static final String PREF_KEY_TEMP_PHOTO_PATH = "pref_temp_photo_path";
}
