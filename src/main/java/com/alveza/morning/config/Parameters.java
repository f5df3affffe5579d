/*
 * Holds string constants used as keys for values passed between components, grouped by topic:
 * third-party registration, user info, plans, sharing, location, browser, images, contacts upload
 * and scanner preferences. The string value, not the constant name, is what writer and reader must
 * agree on. PeriodAlarm, for example, reads PARAM_DESC from the incoming broadcast and puts it
 * back under the same key on the AlarmActivity intent. Changing a value silently breaks every
 * reader or writer that uses the literal string or stored data.
 */
package com.alveza.morning.config;

public class Parameters {

    public static final String PARAM_SRC = "src";
    public static final String PARAM_COMMENT_ID = "comment_id";


    /***************************start: 第三方注册部分***********************************/
    public static final String PARAM_REGISTER_TYPE = "register_type";
    public static final String PARAM_NEED_SEND_REQUEST = "need_send";

    public static final String PARAM_REGISTER_THIRD_USER_ID = "register_third_user_id";
    public static final String PARAM_REGISTER_THIRD_USER_NAME = "register_third_user_name";
    /**
     * The value is spelled "thrid", unlike the constant's name. That string is the key actually
     * used, so it must match wherever the token is read.
     */
    public static final String PARAM_REGISTER_THIRD_TOKEN = "register_thrid_user_token";
    public static final String PARAM_REGISTER_USER_INIT = "register_user_init";
    /***************************end: 第三方注册部分***********************************/

    /***************************start:用户信息相关(app)***********************************/
    public static final String PARAM_USER_GENDER = "user_gender";
    public static final String PARAM_USER_MOOD = "user_mood";
    public static final String PARAM_USER_AGE = "user_age";
    public static final String PARAM_USER_PROFILE = "user_profile";
    public static final String PARAM_USER_NAME = "user_name";
    public static final String PARAM_REGISTER_NAME = "register_name";
    public static final String PARAM_NICKNAME = "nickname";
    public static final String PARAM_USER_ID = "user_id";
    /**
     * The value "plan_id" differs from the literal "planId" that PeriodAlarm uses for its extras,
     * so the two keys are not interchangeable.
     */
    public static final String PARAM_PLAN_ID = "plan_id";
    public static final String PARAM_RELEASE_TYPE = "release_type";
    /***************************end:用户信息相关(app)***********************************/

    /***************************start:计划相关***********************************/

    public static final String PARAM_REMINDS = "reminds";
    /***************************end:计划相关***********************************/


    /***************************start:第三方分享***********************************/

    public static final String PARAM_SHARE_CONTENT ="share_content";
    public static final String PARAM_SHARE_TITLE = "share_title";
    public static final String PARAM_SHARE_IMAGE_URL = "share_image_url";
    public static final String PARAM_SHARE_LINK_URL = "share_link";

    public static final String PARAM_SHARE_TYPE = "share_type";
    /**
     * The value reads "active", while the constant name reads "ACIVE".
     */
    public static final String PARAM_SHARE_SHOW_ACIVE = "share_show_active";

    /***************************end:第三方分享***********************************/


    /***************************start:地理位置***********************************/
    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_LONGITUDE = "longitude";
    /**
     * The name is spelled "PROVNCE", but the value is "province_name"; PARAM_PROVINCE_ID below is
     * a separate key.
     */
    public static final String PARAM_PROVNCE_NAME = "province_name";
    public static final String PARAM_CITY_NAME = "city_name";
    public static final String PARAM_PROVINCE_ID = "province_id";
    public static final String PARAM_RADIUS = "radius";
    /***************************end:地理位置***********************************/


    public static final String PARAM_PLAN= "plan";
    /**
     * PeriodAlarm adds this extra to the activity intent only when the broadcast carried it.
     */
    public static final String PARAM_DESC = "desc";
    public static final String PARAM_TITLE = "title";
    /**
     * This key is distinct from SharePrefKeys.PREF_IS_FIRST_LAUNCH, whose value is
     * "pref_key_first_launch1".
     */
    public static final String PARAM_FIRST_LAUNCH = "first_launch";

    public static final String PARAM_BROWSER_URL = "browser_url";

    public static final String PARAM_BROWSER_CONTENT_TYPE = "browser_content_type";

    public static final String PARAM_HISRECORD_CREATE_TIME = "his_record_create_time";
    public static final String PARAM_HISRECORD_DURATION = "his_record_duration";
    public static final String PARAM_ARGS = "args";
    public static final String PARAM_PLAN_NAME = "plan_name";

    // 明确指定需要需要调用 activity 的结果需要返回result ，去掉隐式判定
    public static final String PARAM_IS_FOR_RESULT = "is_for_result";

    public static final String PARAM_SLIDE_IMAGES = "slide_images";
    public static final String PARAM_SLIDE_IMAGE_POSITION = "slide_image_position";

    public static final String PARAM_MODE="mode";

    public static final String PARAM_POSITION = "position";

    public static final String PARAM_CONTENT="content";


    public static final String PARAM_PERFORM_CHECK = "perform_check";

    public static final String PARAM_IMAGE_DATA = "image_data";

    /**
     * "comfirm" is spelled the same way in both the name and the value.
     */
    public static final String PARAM_IMAGE_SELECT_COMFIRM = "image_select_comfirm";

    /**
     * The value "update_coords" is shorter than the constant name.
     */
    public static final String PARAM_UPDATE_COORDINATE = "update_coords";
    public static final String PARAM_COORDINATE_TYPE = "coordinate_type";
    public static final String PARAM_LOCATION = "location";

    public static final String PARAM_FEED_ID = "feed_id";
    public static final String PARAM_FEED_CAT = "feed_cat";

    public static final String PARAM_FILE_PATH = "file_path";

    public static final String PARAM_URL = "url";

    //message type类型中发起人
    public static final String PARAM_MSG_TYPE = "msg_type";


    //已经上传联系人的手机号
    public static final String PARAM_UPLOAD_CONTACTS = "have_uploaded_contact";

    /**
     * The value differs from PARAM_UPLOAD_CONTACTS only by the "_time" suffix.
     */
    public static final String PARAM_UPLOAD_CONTACTS_TIME= "have_uploaded_contact_time";

    public static final String PARAM_ALERT_UPLOAD_CONTACTS = "have_alert_uploaded_contact";

    /**
     * The value "timingcat_type" does not follow the constant's name, so search by the value when
     * tracing its use.
     */
    public static final String PARAM_PLAN_TIMING_ORDER = "timingcat_type";

    //扫描对应的Key
    public static final String KEY_DECODE_1D = "preferences_decode_1D";
    /**
     * The KEY_ constants from here down carry a "preferences_" prefix in their values, unlike the
     * PARAM_ keys.
     */
    public static final String KEY_DECODE_QR = "preferences_decode_QR";
    public static final String KEY_DECODE_DATA_MATRIX = "preferences_decode_Data_Matrix";

    public static final String KEY_AUTO_FOCUS = "preferences_auto_focus";
    public static final String KEY_INVERT_SCAN ="preferences_invert_scan";
    public static final String KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";
    public static final String KEY_PLAY_BEEP = "preferences_play_beep";
    public static final String KEY_VIBRATE = "preferences_vibrate";


    public static final String PARAM_IS_NEW = "is_new";


}
