/*
 * Keeps the signed-in user's details in one in-memory Account and mirrors its fields into the
 * app's default SharedPreferences, one preference key per NameKey. The singleton loads the account
 * from preferences when first created. Callers change one field through updateAccount, or several
 * through savaProfile, saveH5Urls and setInitedChatUser, which set fields and then hand a
 * key-to-value map to saveAccount2Cache. saveAccountItem leaves the stored value alone when a
 * listed key gets an empty string or a zero int. logout tears down plan alarms, playback and chat,
 * clears every preference except the version code, and reloads an empty account.
 */
package com.alveza.morning.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alveza.im.mamager.ChatManager;
import com.alveza.morning.App;
import com.alveza.morning.alarm.AlarmsManager;
import com.alveza.morning.common.MediaPlayerManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.H5Urls;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.AndroidUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 登录信息管理
 */
public class AccountManager {

    /**
     * Static, but only assigned in the private constructor, so it is set only after getInstance
     * has run once.
     */
    private static SharedPreferences mSpf;

    /**
     * logout replaces this object, so an Account reference a caller got from getAccount before
     * logout keeps the old user's values.
     */
    private static Account mAccount = null;

    /**
     * mSpf must be assigned before getAccountFromCache runs, because that method reads every field
     * from it.
     */
    private AccountManager() {

        mSpf = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

        mAccount = getAccountFromCache();
    }

    /**
     * The nested holder class is initialised on the first call here, and the JVM runs class
     * initialisation once, so the constructor and its preference load run exactly once.
     */
    public static AccountManager getInstance() {
        return SingelHelper.instance;
    }

    /**
     * Returns the live shared object, not a copy, so later updates and logout-driven replacement
     * show through any reference obtained here only until logout swaps it.
     */
    public synchronized Account getAccount() {
        return mAccount;
    }

    /**
     * A userId of 0 is the default when nothing is stored and the value logout leaves behind, so 0
     * means signed out.
     */
    public boolean isLogined() {
        return (getAccount().userId != 0);
    }

    /**
     * 更新账号信息。
     **/
    public synchronized void updateAccount(NameKey key, Object value) {
        // Memory is updated before preferences. The value's runtime type must match the field:
        // USERID, SEX and VERSIONCODE need an Integer, INITCHATUSER a Boolean, and the others a
        // String, or the cast throws ClassCastException. A null for an Integer or Boolean key
        // throws NullPointerException on unboxing.
        updateAccountItem(key, value);
        saveAccountItem(mSpf.edit(), key, value);
    }

    /**
     * Copies one value into the matching mAccount field. Keys without a case here, UUID among
     * them, fall to default and leave mAccount unchanged, though saveAccountItem still writes them
     * to preferences.
     */
    private void updateAccountItem(NameKey key, Object value) {

        switch (key) {
            case ACCOUNT:
                mAccount.account = (String) value;
                break;

            case AVATAR:
                mAccount.avatar = (String) value;
                break;

            case CITY:
                mAccount.city = (String) value;
                break;

            case EMAIL:
                mAccount.email = (String) value;
                break;

            case USERID:
                mAccount.userId = (Integer) value;
                break;

            case NICKNAME:
                mAccount.nickName = (String) value;
                break;

            case PHONE:
                mAccount.phone = (String) value;
                break;

            case PROVINCE:
                mAccount.province = (String) value;
                break;

            case SEX:
                mAccount.sex = (Integer) value;
                break;

            case TOKEN:
                mAccount.token = (String) value;
                break;

            case UNIONID:
                mAccount.unionId = (String) value;
                break;

            case USERNAME:
                mAccount.username = (String) value;
                break;

            case SDCARDIR:
                mAccount.sdcardir = (String) value;
                break;

            case VERSIONCODE:
                mAccount.versionCode = (Integer) value;
                break;

            case BACKGROUNDURL:
                mAccount.backgroundurl = (String) value;
                break;

            case PLANWXSHAREURL:
                mAccount.morningPlanUrl = (String) value;
                break;

            case PLANWXGOODMORNINGURL:
                mAccount.goodMorningUrl = (String) value;
                break;

            case PLANWXWAKEUPURL:
                mAccount.wakeUpUrl = (String) value;
                break;

            case ABOURMEURL:
                mAccount.aboutMeUrl = (String) value;
                break;

            case SERVICEAGREEMENTURL:
                mAccount.serviceAgreeUrl = (String) value;
                break;

            case APPIMGURL:
                mAccount.appImgUrl = (String) value;
                break;

            case BIO:
                mAccount.bio = (String) value;
                break;

            case WXRECORD:
                mAccount.wxRecordUrl = (String) value;
                break;

            case SHAREFEEDURL:
                mAccount.shareFeedUrl = (String) value;
                break;

            case SHAREDRINK:
                mAccount.shareDrinkUrl = (String) value;
                break;

            case SHAREINVITE:
                mAccount.shareInviteUrl = (String) value;
                break;
            case SLEEPINVITE:
                mAccount.shareSleepUrl = (String) value;
                break;
            case SLEEPGOODNIGHT:
                mAccount.sleepGoodNight = (String) value;
                break;
            case SLEEPREMIND:
                mAccount.sleepRemind = (String) value;
                break;

            case IMID:
                mAccount.imid = (String) value;
                break;

            case INITCHATUSER:
                mAccount.initedchatuser = (Boolean) value;
                break;

            case COMMONSHARE:
                mAccount.commonShareUrl = (String) value;
                break;
            default:
                break;
        }
    }

    /**
     * Picks the put method by the value's runtime type, so a value of any other type, or null,
     * writes nothing. apply still runs, flushing whatever was already pending in the editor.
     */
    private void saveAccountItem(SharedPreferences.Editor editor, NameKey key, Object value) {

        if (value instanceof String) {
            // Example: updateAccount(NICKNAME, "") sets mAccount.nickName to "" in memory but
            // keeps the stored nickname, so the old name returns the next time the account is
            // loaded from preferences.
            if (needCache(key, (String) value)) {
                editor.putString(key.getName(), (String) value);
            }
        } else if (value instanceof Integer) {
            if (needCache(key, (Integer) value)) {
                editor.putInt(key.getName(), (Integer) value);
            }
        } else if (value instanceof Boolean) {
            // Booleans bypass the needCache filter, so false is written just like true.
            editor.putBoolean(key.getName(), (Boolean) value);
        } else if (value instanceof Long) {

            // Passing the unboxed Long selects the long overload, which has no excluded keys, so
            // every Long value is written.
            if (needCache(key, (Long) value)) {
                editor.putLong(key.getName(), (Long) value);
            }
        }

        // Runs once per item. When saveAccount2Cache shares one editor across several items, each
        // apply flushes everything put so far, and the last one writes the full batch.
        editor.apply();
    }

    /**
     * Returns false only for the keys listed below when the string is null or "". Keys not listed,
     * such as UUID, are always written.
     */
    private boolean needCache(NameKey key, String value) {

        boolean result = true;

        switch (key) {
            case ACCOUNT:
            case AVATAR:
            case CITY:
            case EMAIL:
            case NICKNAME:
            case PHONE:
            case PROVINCE:
            case TOKEN:
            case UNIONID:
            case USERNAME:
            case SDCARDIR:
            case BACKGROUNDURL:
            case PLANWXSHAREURL:
            case PLANWXGOODMORNINGURL:
            case PLANWXWAKEUPURL:
            case ABOURMEURL:
            case SERVICEAGREEMENTURL:
            case APPIMGURL:
            case BIO:
            case WXRECORD:
            case SHAREFEEDURL:
            case SHAREDRINK:
            case SHAREINVITE:
            case SLEEPINVITE:
            case SLEEPGOODNIGHT:
            case SLEEPREMIND:
            case IMID:
            case INITCHATUSER:
            case COMMONSHARE:

                // TextUtils.isEmpty treats both null and a zero-length string as empty.
                if (TextUtils.isEmpty(value)) {
                    result = false;
                }

                break;
        }

        return result;
    }

    /**
     * saveAccountItem's Integer value unboxes to int. That makes this overload more specific than
     * the long one, so it is chosen. A zero for USERID, SEX or VERSIONCODE is not written.
     */
    private boolean needCache(NameKey key, int value) {

        boolean result = true;

        switch (key) {
            case USERID:
            case SEX:
            case VERSIONCODE:

                if (value == 0) {
                    result = false;
                }

                break;
        }

        return result;
    }

    /**
     * The switch has only a default branch, so every key and value is cached.
     */
    private boolean needCache(NameKey key, long value) {

        boolean result = true;

        switch (key) {
            default:
                break;
        }

        return result;
    }

    /**
     * Builds a new Account from preferences, using "", 0 or false for any key that is absent.
     * After logout only the version code is present, so every other field comes back as its
     * default.
     */
    private Account getAccountFromCache() {

        Account initAccount = new Account();

        initAccount.account = mSpf.getString(NameKey.ACCOUNT.getName(), "");
        initAccount.avatar = mSpf.getString(NameKey.AVATAR.getName(), "");
        initAccount.city = mSpf.getString(NameKey.CITY.getName(), "");
        initAccount.email = mSpf.getString(NameKey.EMAIL.getName(), "");
        initAccount.userId = mSpf.getInt(NameKey.USERID.getName(), 0);
        initAccount.nickName = mSpf.getString(NameKey.NICKNAME.getName(), "");
        initAccount.phone = mSpf.getString(NameKey.PHONE.getName(), "");
        initAccount.province = mSpf.getString(NameKey.PROVINCE.getName(), "");
        initAccount.sex = mSpf.getInt(NameKey.SEX.getName(), 0);
        initAccount.token = mSpf.getString(NameKey.TOKEN.getName(), "");
        initAccount.unionId = mSpf.getString(NameKey.UNIONID.getName(), "");
        initAccount.username = mSpf.getString(NameKey.USERNAME.getName(), "");
        initAccount.sdcardir = mSpf.getString(NameKey.SDCARDIR.getName(), "");
        initAccount.versionCode = mSpf.getInt(NameKey.VERSIONCODE.getName(), 0);
        // uuid is filled only from preferences or from savaProfile. updateAccountItem has no UUID
        // case.
        initAccount.uuid = mSpf.getString(NameKey.UUID.getName(), "");
        initAccount.backgroundurl = mSpf.getString(NameKey.BACKGROUNDURL.getName(), "");

        initAccount.morningPlanUrl = mSpf.getString(NameKey.PLANWXSHAREURL.getName(), "");
        initAccount.goodMorningUrl = mSpf.getString(NameKey.PLANWXGOODMORNINGURL.getName(), "");
        initAccount.wakeUpUrl = mSpf.getString(NameKey.PLANWXWAKEUPURL.getName(), "");
        initAccount.aboutMeUrl = mSpf.getString(NameKey.ABOURMEURL.getName(), "");
        initAccount.serviceAgreeUrl = mSpf.getString(NameKey.SERVICEAGREEMENTURL.getName(), "");
        initAccount.appImgUrl = mSpf.getString(NameKey.APPIMGURL.getName(), "");
        initAccount.bio = mSpf.getString(NameKey.BIO.getName(), "");
        initAccount.wxRecordUrl = mSpf.getString(NameKey.WXRECORD.getName(), "");
        initAccount.shareFeedUrl = mSpf.getString(NameKey.SHAREFEEDURL.getName(), "");
        initAccount.shareDrinkUrl = mSpf.getString(NameKey.SHAREDRINK.getName(), "");
        initAccount.shareInviteUrl = mSpf.getString(NameKey.SHAREINVITE.getName(), "");
        initAccount.shareSleepUrl = mSpf.getString(NameKey.SLEEPINVITE.getName(), "");
        initAccount.sleepRemind = mSpf.getString(NameKey.SLEEPREMIND.getName(), "");
        initAccount.sleepGoodNight = mSpf.getString(NameKey.SLEEPGOODNIGHT.getName(), "");

        initAccount.imid = mSpf.getString(NameKey.IMID.getName(), "");

        initAccount.initedchatuser = mSpf.getBoolean(NameKey.INITCHATUSER.getName(), false);
        initAccount.commonShareUrl = mSpf.getString(NameKey.COMMONSHARE.getName(), "");

        return initAccount;
    }


    /**
     * Lazy-initialisation holder: loading this class on first access creates the only
     * AccountManager.
     */
    private static class SingelHelper {
        public static AccountManager instance = new AccountManager();
    }

    /**
     * Copies only non-empty strings and a non-zero userId. A profile that omits some fields
     * therefore leaves the current in-memory and stored values for them unchanged. A null profile
     * does nothing.
     */
    public synchronized void savaProfile(Profile profile) {

        if (profile != null) {
            HashMap<NameKey, Object> info = new HashMap<NameKey, Object>();
            if (!TextUtils.isEmpty(profile.getAccount())) {
                mAccount.account = profile.getAccount();
                info.put(NameKey.ACCOUNT, profile.getAccount());
            }

            if (!TextUtils.isEmpty(profile.getAvatar())) {
                mAccount.avatar = profile.getAvatar();
                info.put(NameKey.AVATAR, profile.getAvatar());
            }

            if (!TextUtils.isEmpty(profile.getCity())) {
                mAccount.city = profile.getCity();
                info.put(NameKey.CITY, profile.getCity());
            }

            if (!TextUtils.isEmpty(profile.getEmail())) {
                mAccount.email = profile.getEmail();
                info.put(NameKey.EMAIL, profile.getEmail());
            }

            if (profile.getUserid() != 0) {
                mAccount.userId = profile.getUserid();
                info.put(NameKey.USERID, profile.getUserid());
            }

            if (!TextUtils.isEmpty(profile.getNickname())) {
                mAccount.nickName = profile.getNickname();
                info.put(NameKey.NICKNAME, profile.getNickname());
            }

            if (!TextUtils.isEmpty(profile.getPhone())) {
                mAccount.phone = profile.getPhone();
                info.put(NameKey.PHONE, profile.getPhone());
            }

            if (!TextUtils.isEmpty(profile.getProvince())) {
                mAccount.province = profile.getProvince();
                info.put(NameKey.PROVINCE, profile.getProvince());
            }

            // sex is copied unconditionally. A value of 0 still changes mAccount.sex, but
            // needCache skips writing 0, so the previously stored sex reappears on the next load
            // from preferences.
            mAccount.sex = profile.getSex();
            info.put(NameKey.SEX, profile.getSex());

            if (!TextUtils.isEmpty(profile.getToken())) {
                mAccount.token = profile.getToken();
                info.put(NameKey.TOKEN, profile.getToken());
            }

            if (!TextUtils.isEmpty(profile.getUnionid())) {
                mAccount.unionId = profile.getUnionid();
                info.put(NameKey.UNIONID, profile.getUnionid());
            }

            if (!TextUtils.isEmpty(profile.getUsername())) {
                mAccount.username = profile.getUsername();
                info.put(NameKey.USERNAME, profile.getUsername());
            }

            if (!TextUtils.isEmpty(profile.getUuid())) {
                mAccount.uuid = profile.getUuid();
                info.put(NameKey.UUID, profile.getUuid());
            }

            if (!TextUtils.isEmpty(profile.getBackgroundurl())) {
                mAccount.backgroundurl = profile.getBackgroundurl();
                info.put(NameKey.BACKGROUNDURL, profile.getBackgroundurl());
            }

            if (!TextUtils.isEmpty(profile.getBio())) {
                mAccount.bio = profile.getBio();
                info.put(NameKey.BIO, profile.getBio());
            }

            if (!TextUtils.isEmpty(profile.getImid())) {
                mAccount.imid = profile.getImid();
                info.put(NameKey.IMID, profile.getImid());
            }

            // Persists only the entries collected above, so a profile with every field empty still
            // writes SEX, unless it is 0.
            saveAccount2Cache(info);
        }
    }

    /**
     * Same skip-empty pattern as savaProfile. getMorning1 feeds goodMorningUrl, getMorning2 feeds
     * wakeUpUrl and getMorning3 feeds morningPlanUrl. A null h5Urls does nothing.
     */
    public synchronized void saveH5Urls(H5Urls h5Urls) {

        if (h5Urls != null) {
            HashMap<NameKey, Object> info = new HashMap<NameKey, Object>();

            if (!TextUtils.isEmpty(h5Urls.getMorning3())) {
                mAccount.morningPlanUrl = h5Urls.getMorning3();
                info.put(NameKey.PLANWXSHAREURL, h5Urls.getMorning3());
            }

            if (!TextUtils.isEmpty(h5Urls.getMorning1())) {
                mAccount.goodMorningUrl = h5Urls.getMorning1();
                info.put(NameKey.PLANWXGOODMORNINGURL, h5Urls.getMorning1());
            }

            if (!TextUtils.isEmpty(h5Urls.getMorning2())) {
                mAccount.wakeUpUrl = h5Urls.getMorning2();
                info.put(NameKey.PLANWXWAKEUPURL, h5Urls.getMorning2());

            }

            if (!TextUtils.isEmpty(h5Urls.getAboutme())) {
                mAccount.aboutMeUrl = h5Urls.getAboutme();
                info.put(NameKey.ABOURMEURL, h5Urls.getAboutme());
            }

            if (!TextUtils.isEmpty(h5Urls.getServiceagree())) {
                mAccount.serviceAgreeUrl = h5Urls.getServiceagree();
                info.put(NameKey.SERVICEAGREEMENTURL, h5Urls.getServiceagree());
            }

            if (!TextUtils.isEmpty(h5Urls.getDownimg())) {
                mAccount.appImgUrl = h5Urls.getDownimg();
                info.put(NameKey.APPIMGURL, h5Urls.getDownimg());
            }

            if (!TextUtils.isEmpty(h5Urls.getWxRecord())) {
                mAccount.wxRecordUrl = h5Urls.getWxRecord();
                info.put(NameKey.WXRECORD, h5Urls.getWxRecord());
            }

            if (!TextUtils.isEmpty(h5Urls.getShareFeed())) {
                mAccount.shareFeedUrl = h5Urls.getShareFeed();
                info.put(NameKey.SHAREFEEDURL, h5Urls.getShareFeed());
            }

            if (!TextUtils.isEmpty(h5Urls.getShareDrink())) {
                mAccount.shareDrinkUrl = h5Urls.getShareDrink();
                info.put(NameKey.SHAREDRINK, h5Urls.getShareDrink());
            }

            if (!TextUtils.isEmpty(h5Urls.getShareInvite())) {
                mAccount.shareInviteUrl = h5Urls.getShareInvite();
                info.put(NameKey.SHAREINVITE, h5Urls.getShareInvite());
            }

            if (!TextUtils.isEmpty(h5Urls.getSleepInviteJoin())) {
                mAccount.shareSleepUrl = h5Urls.getSleepInviteJoin();
                info.put(NameKey.SLEEPINVITE, h5Urls.getSleepInviteJoin());
            }
            if (!TextUtils.isEmpty(h5Urls.getSleepRemind())) {
                mAccount.sleepRemind = h5Urls.getSleepRemind();
                info.put(NameKey.SLEEPREMIND, h5Urls.getSleepRemind());
            }
            if (!TextUtils.isEmpty(h5Urls.getSleepGoodnight())) {
                mAccount.sleepGoodNight = h5Urls.getSleepGoodnight();
                info.put(NameKey.SLEEPGOODNIGHT, h5Urls.getSleepGoodnight());
            }
            if (!TextUtils.isEmpty(h5Urls.getCommonShare())) {
                mAccount.commonShareUrl = h5Urls.getCommonShare();
                info.put(NameKey.COMMONSHARE, h5Urls.getCommonShare());
            }

            saveAccount2Cache(info);
        }
    }

    /**
     * The flag is always written, including false, because saveAccountItem does not filter Boolean
     * values.
     */
    public synchronized void setInitedChatUser(boolean isInited) {

        HashMap<NameKey, Object> info = new HashMap<NameKey, Object>();

        mAccount.initedchatuser = isInited;

        info.put(NameKey.INITCHATUSER, isInited);

        saveAccount2Cache(info);
    }

    /**
     * A null or empty map writes nothing and never opens an editor. Each key appears once in the
     * map, so the unspecified HashMap iteration order does not change the stored result.
     */
    private void saveAccount2Cache(HashMap<NameKey, Object> hashMap) {

        if (hashMap != null && hashMap.isEmpty() == false) {

            Set<NameKey> keys = hashMap.keySet();
            Iterator<NameKey> key = keys.iterator();
            // One editor is shared by all entries and handed to saveAccountItem, which applies it
            // after each put.
            SharedPreferences.Editor editor = mSpf.edit();

            while (key.hasNext()) {
                NameKey nameKey = key.next();
                Object value = hashMap.get(nameKey);
                saveAccountItem(editor, nameKey, value);
            }

        }
    }

    /**
     * Plans are read and their alarms removed first, while the store still holds them. Preferences
     * are cleared only after the playback, alarm, chat and HTTP teardown calls.
     */
    public synchronized void logout() {
        List<Plan> planList = StoreController.getInstance().getAllPlans();

        if (planList != null && planList.size() > 0) {

            for (Plan plan : planList) {

                // Each plan's alarm is removed by its id. An empty or null plan list skips this
                // loop.
                PlanController.getInstance().removeAlarmByPlanId(App.getContext(),
                        plan.getPlanId());
            }
        }

        if (MediaPlayerManager.getInstance().isPlaying()) {
            MediaPlayerManager.getInstance().stopPlay();
        }

        AlarmsManager.getInstance().clear();
        ChatManager.getInstance().disConnet();

        HttpController.replaceToken();
        HttpController.unBindLeanCloud();

        // Read before the clear so the installed version code survives logout.
        int currentVersioncode = AndroidUtils.getAppVersionCode(App.getInstance());
        mAccount = new Account();
        mAccount.versionCode = currentVersioncode;

        SharedPreferences.Editor editor = mSpf.edit();
        // clear removes every value in the app's default SharedPreferences, including values
        // written there by other code, not just the NameKey entries.
        editor.clear();
        editor.putInt(NameKey.VERSIONCODE.getName(), currentVersioncode);
        // commit writes synchronously before returning, so the preference file already holds only
        // the version code when the account is reloaded.
        editor.commit();

        // Reloading from the cleared store yields an Account with defaults and the current version
        // code, so isLogined returns false afterwards.
        mAccount = getAccountFromCache();
    }

    /**
     * Each constant's name string is the SharedPreferences key for one Account field. Renaming a
     * string leaves values stored under the old key unreadable. The ids run from 0 to 32 in
     * declaration order.
     */
    public enum NameKey {
        ACCOUNT(0, "skey_account"),
        AVATAR(1, "skey_avatar"),
        CITY(2, "skey_city"),
        EMAIL(3, "skey_email"),
        USERID(4, "skey_userid"),
        NICKNAME(5, "skey_nickname"),
        PHONE(6, "skey_phone"),
        PROVINCE(7, "skey_province"),
        SEX(8, "skey_sex"),
        TOKEN(9, "skey_token"),
        UNIONID(10, "skey_unionid"),
        USERNAME(11, "skey_username"),
        SDCARDIR(12, "skey_sdcardir"),
        VERSIONCODE(13, "version_code"),
        UUID(14, "skey_uuid"),
        BACKGROUNDURL(15, "skey_bgurl"),
        PLANWXSHAREURL(16, "skey_planwxshareurl"),
        PLANWXGOODMORNINGURL(17, "skey_planwxgoodmorningurl"),
        PLANWXWAKEUPURL(18, "skey_planwxwakeupurl"),
        ABOURMEURL(19, "skey_aboutmeurl"),
        APPIMGURL(20, "skey_appimgurl"),
        BIO(21, "skey_bio"),
        WXRECORD(22, "skey_wxrecord"),
        SHAREFEEDURL(23, "skey_share_feed_url"),
        SHAREDRINK(24, "skey_share_drink"),
        SHAREINVITE(25, "skey_share_invite"),
        SLEEPINVITE(26, "skey_sleep_invite"),
        SLEEPREMIND(27, "skey_sleep_remind"),
        /**
         * This key is what getAccountFromCache reads into sleepGoodNight, so changing the string
         * loses the stored value for that field.
         */
        SLEEPGOODNIGHT(28, "skey_sleep_goodmorning"),
        IMID(29, "skey_imid"),
        INITCHATUSER(30, "init_chat_user"),
        COMMONSHARE(31, "common_share"),
        SERVICEAGREEMENTURL(32, "skey_service_agreement_url");

        private int id;
        private String name;

        private NameKey(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }
    }
}
