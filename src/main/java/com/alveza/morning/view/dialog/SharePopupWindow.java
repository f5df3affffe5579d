/*
 * Shows a share sheet anchored to the bottom of the screen and sends a title, text, image and link
 * to WeChat chats or the WeChat circle through the Umeng social SDK. The constructor picks a
 * layout from the share type, wires each button found in it to onClick, and registers the WeChat
 * handlers. show() then dims the host window and displays the sheet. Each button builds share
 * media from the shared fields, and some buttons first overwrite those fields with type-specific
 * strings and account links. The button then hands the media to share(), whose result callback
 * shows a toast and closes the sheet.
 */
package com.alveza.morning.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.utils.LogUtils;

public class SharePopupWindow implements View.OnClickListener {
    private static final String TAG = SharePopupWindow.class.getSimpleName();

    private Context mContext;
    private PopupWindow mPopupWindow;

    private View dismiss;
    private View share2WeChat;
    private View share2Circle;
    private View share2MSG;
    private View share2Friend;

    private UMSocialService mController;

    /**
     * These fields hold the share payload. The message and friend buttons overwrite title, content
     * and linkUrl, so the new values remain for any later tap.
     */
    private String title;
    private String content;
    private String imageUrl;
    private String linkUrl;
    /**
     * The default is NORMAL, but the constructor always overwrites it. It selects both the layout
     * and the strings that the message and friend buttons use.
     */
    private int type = ShareType.NORMAL;

    /**
     * These are the values accepted for type. Any other value gets the plain fragment_share
     * layout, the same as NORMAL.
     */
    public class ShareType {
        public static final int NORMAL = 0;
        public static final int MORNING = 1;
        public static final int DRINK = 2;
        public static final int SLEEP = 3;
    }

    public SharePopupWindow(Context context, String title, String content, String imageUrl, String linkUrl, int type) {
        this.mContext = context;

        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.type = type;

        // type must be assigned before this line, because getContentViewId reads it to choose the
        // layout; for example, MORNING inflates fragment_share_with_morning.
        View view = LayoutInflater.from(mContext).inflate(getContentViewId(), null);
        // The popup is focusable, full width and only as tall as its content. The dismiss listener
        // below restores full window opacity however the sheet closes.
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_background));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });

        dismiss = view.findViewById(R.id.btn_dismiss_share);
        share2WeChat = view.findViewById(R.id.btn_wechat_share);
        share2Circle = view.findViewById(R.id.btn_circle_share);
        share2MSG = view.findViewById(R.id.btn_message_share);
        share2Friend = view.findViewById(R.id.btn_friend_share);

        dismiss.setOnClickListener(this);
        share2WeChat.setOnClickListener(this);
        share2Circle.setOnClickListener(this);
        // Only some layouts contain the message and friend buttons, so these may be null. The
        // dismiss, WeChat and circle buttons are dereferenced without a check.
        if (share2MSG != null) {
            share2MSG.setOnClickListener(this);
        }
        if (share2Friend != null) {
            share2Friend.setOnClickListener(this);
        }
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.getConfig().cleanListeners();// 清空之前的监听器
        addWXPlatform();
    }

    /**
     * Dims the host window to half opacity before showing. mContext must be an Activity whose
     * layout contains R.id.main, or the casts and lookup fail.
     */
    public void show() {
        backgroundAlpha(0.5f);
        mPopupWindow.showAtLocation((View) ((Activity) mContext).findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Changes the alpha of the whole Activity window, not of the popup: 0.5 dims it and 1.0
     * restores it.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    private int getContentViewId() {
        int id = R.layout.fragment_share;
        switch (type) {
        case ShareType.MORNING:
            id = R.layout.fragment_share_with_morning;
            break;
        case ShareType.DRINK:
            id = R.layout.fragment_share_with_drink;
            break;
        case ShareType.SLEEP:
            id = R.layout.fragment_share_with_sleep;
            break;
        case ShareType.NORMAL:
        default:
            break;
        }
        return id;
    }

    @Override
    public void onClick(View v) {
        // The account is fetched on every click, but only the message and friend branches read it,
        // and they need it to be non-null.
        Account account = AccountManager.getInstance().getAccount();
        switch (v.getId()) {
        case R.id.btn_dismiss_share:
            mPopupWindow.dismiss();
            break;
        case R.id.btn_wechat_share:// friend
            setWxContent();
            share(SHARE_MEDIA.WEIXIN);
            break;
        case R.id.btn_circle_share:// friend_circle
            // Circle shares build a CircleShareContent here instead of calling setWxContent, then
            // post to WEIXIN_CIRCLE.
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareContent(content);
            circleMedia.setTitle(content);
            circleMedia.setShareImage(new UMImage(mContext, imageUrl));
            circleMedia.setTargetUrl(linkUrl);

            mController.setShareMedia(circleMedia);
            share(SHARE_MEDIA.WEIXIN_CIRCLE);
            break;
        case R.id.btn_message_share:// friend
            // For NORMAL, none of these branches runs, so the title, content and link given to the
            // constructor are sent unchanged.
            if (type == ShareType.MORNING) {
                title = mContext.getString(R.string.goodmorning_title);
                content = mContext.getString(R.string.goodmorning_content);
                linkUrl = account.getGoodMorningUrl();
            } else if (type == ShareType.DRINK) {
                title = mContext.getString(R.string.share_title_invite_drink);
                content = mContext.getString(R.string.share_content_invite_drink);
                linkUrl = account.getShareInviteUrl();
            } else if (type == ShareType.SLEEP) {
                title = mContext.getString(R.string.share_title_good_night);
                content = mContext.getString(R.string.share_content_good_night);
                linkUrl = account.getSleepGoodNight();
            }

            setWxContent();
            share(SHARE_MEDIA.WEIXIN);
            break;
        case R.id.btn_friend_share:// friend
            // Only MORNING and SLEEP replace the payload here; DRINK and NORMAL send the current
            // field values.
            if (type == ShareType.MORNING) {
                title = mContext.getString(R.string.wakeup_title);
                content = mContext.getString(R.string.wakeup_content);
                linkUrl = account.getWakeUpUrl();
            } else if (type == ShareType.SLEEP) {
                title = mContext.getString(R.string.share_title_sleep_remind);
                content = mContext.getString(R.string.share_content_sleep_remind);
                linkUrl = account.getSleepRemind();
            }
            setWxContent();
            share(SHARE_MEDIA.WEIXIN);
            break;
        default:
            break;
        }
    }

    /**
     * Packs the current fields into WeChat chat media. It must run before share(), which posts
     * whatever media the controller holds last.
     */
    private void setWxContent() {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(linkUrl);
        weixinContent.setShareMedia(new UMImage(mContext, imageUrl));
        mController.setShareMedia(weixinContent);
    }

    /**
     * Turns off the SDK's own toasts before posting, so only the toasts in the callback below
     * appear.
     */
    private void share(SHARE_MEDIA platform) {
        mController.getConfig().closeToast();
        mController.getConfig().cleanListeners();// 清空之前的监听器
        mController.postShare(mContext, platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA media, int shareCode, SocializeEntity entity) {
                LogUtils.d(TAG, "shareCode is:" + shareCode);
                // Code 200 shows a success toast and closes the sheet. Any other code except 40000
                // shows a failure toast and closes it. 40000 leaves the sheet open with no toast.
                if (shareCode == 200) {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    LogUtils.d(TAG, "分享成功");
                    mPopupWindow.dismiss();
                } else if (shareCode != 40000) { // 40000表示取消分享
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Registers two handlers with the SDK, one for chats and one marked for the circle, so both
     * WEIXIN and WEIXIN_CIRCLE can be posted.
     */
    private void addWXPlatform() {
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(mContext, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }
}
