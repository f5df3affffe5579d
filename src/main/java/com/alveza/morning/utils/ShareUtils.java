/*
 * Builds share content for several kinds of page and opens a SharePopupWindow with it at once.
 * Each specific method takes URLs from the current account and text from string resources, then
 * calls share. Where a showActive flag exists, true picks the plan's own ShareType and false picks
 * NORMAL.
 */
package com.alveza.morning.utils;

import android.content.Context;
import android.net.Uri;

import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.view.dialog.SharePopupWindow;

public class ShareUtils {

    /**
     * The popup constructor takes url fifth, after imgUrl, not first as here.
     */
    public static void share(Context context,String url,String title,String content,String imgUrl, int type) {
        SharePopupWindow popupWindow = new SharePopupWindow(context, title, content, imgUrl, url, type);
        popupWindow.show();
    }

    public static void shareMorningPlan(Context context, boolean showActive) {
        Account account = AccountManager.getInstance().getAccount();
        String title = context.getString(R.string.share_title_morning_plan);
        String content = context.getString(R.string.share_content_morning_plan);
        String url = account.getMorningPlanUrl();
        String imgUrl = account.getAppImgUrl();
        ShareUtils.share(context,url,title,content,imgUrl,showActive ? SharePopupWindow.ShareType.MORNING : SharePopupWindow.ShareType.NORMAL);
    }

    public static void shareDrinkPlan(Context context,boolean showActive) {
        Account account = AccountManager.getInstance().getAccount();
        String title = context.getString(R.string.share_title_drink_plan);
        String content = context.getString(R.string.share_content_drink_plan);
        String url = account.getShareDrinkUrl();
        String imgUrl = account.getAppImgUrl();
        ShareUtils.share(context,url,title,content,imgUrl,showActive ? SharePopupWindow.ShareType.DRINK : SharePopupWindow.ShareType.NORMAL);
    }

    public static void shareSleepPlan(Context context,boolean showActive) {
        Account account = AccountManager.getInstance().getAccount();
        String title = context.getString(R.string.share_title_sleep);
        String content = context.getString(R.string.share_content_sleep);
        String url = account.getShareSleepUrl();
        String imgUrl = account.getAppImgUrl();
        ShareUtils.share(context,url,title,content,imgUrl,showActive ? SharePopupWindow.ShareType.SLEEP : SharePopupWindow.ShareType.NORMAL);
    }

    public static void shareContent(Context context,long feedId,String feedContent,String imgUrl) {
        // Null, empty or all-whitespace text falls back to the default share string, and the title
        // is left empty.
        String content = feedContent == null ? null : feedContent.trim();
        if(content == null || content.length() == 0) {
            content = context.getString(R.string.share_title_content);
        }
        String title = "";
        // For feedId 42 the link becomes the account's feed share URL followed by ?feedid=42. A
        // null imgUrl is replaced by the app image URL.
        String url = AccountManager.getInstance().getAccount().getShareFeedUrl() + "?feedid=" + feedId;
        ShareUtils.share(context,url,title,content,imgUrl == null ? AccountManager.getInstance().getAccount().getAppImgUrl() : imgUrl,SharePopupWindow.ShareType.NORMAL);
    }

    public static void shareCommonPlan(Context context,long planId,String planName) {
        Account account = AccountManager.getInstance().getAccount();
        String title = context.getString(R.string.share_title_common);
        String content = context.getString(R.string.share_content_common);
        String url = account.getCommonShareUrl();
        // Fills every {planid} and {planname} placeholder in the template. The name is
        // percent-encoded, so a plan called Run 5k becomes Run%205k.
        url = url.replace("{planid}","" + planId);
        url = url.replace("{planname}",Uri.encode(planName));
        String imgUrl = account.getAppImgUrl();
        ShareUtils.share(context,url,title,content,imgUrl,SharePopupWindow.ShareType.NORMAL);
    }

}
