/*
 * Shows a user's QR code along with their name and avatar, and offers to save the image or open
 * the scanner. For the signed-in account the name and avatar come from the stored Account. For any
 * other user a profile request is sent; the matching ProFileEvent fills in the name and avatar and
 * rebuilds the QR image from that profile's uuid. Until that event arrives, the image is built
 * from the signed-in account's uuid. The right-hand button opens a list dialog whose choice saves
 * the current bitmap as a JPEG or launches CaptureActivity.
 */
package com.alveza.morning.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.ProFileEvent;
import com.alveza.morning.customview.Dialog;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.qrcodescan.CaptureActivity;
import com.alveza.morning.utils.FileUtil;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.utils.ToolPicture;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.dialog.SelectMorePopupWindow;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 用户的二维码
 */
public class UserScanCodeFragment extends BaseFragment implements View.OnClickListener {

    private RoundImageView ivAvatar;
    private TextView tvName;
    private ImageView ivScanCode;
    /**
     * Set only by a successful ProFileEvent; it stays null when viewing the signed-in account.
     */
    private Profile profile; //他人个人信息
    private int userId;
    private String uuid; //个人二维码
    /**
     * Shared by onViewCreated, the profile callback and the save actions; saving writes whichever
     * bitmap is held at that moment.
     */
    private Bitmap scanCodeBitmap; //二维码图片
    private SelectMorePopupWindow menuWindow; //自定义弹出框类
    /**
     * Assigned only when another user's profile is requested; otherwise it keeps its default of 0.
     */
    private int mTaskId; //他人资料请求的任务id

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getInt("user_id");
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Child views are looked up only once; a recreated view reuses the cached mView and its
        // children.
        if (mView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            ivAvatar = (RoundImageView) mView.findViewById(R.id.fragment_me_icon);
            tvName = (TextView) mView.findViewById(R.id.fragment_me_name);
            ivScanCode = (ImageView) mView.findViewById(R.id.iv_scan_code);

        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle("我的二维码");
        mBtnRight.setText("更多");
        mBtnRight.setOnClickListener(this);
        Account account = AccountManager.getInstance().getAccount();
        // The signed-in account's data is shown directly. Any other id triggers a profile request,
        // whose result arrives in onEventMainThread.
        if (userId == account.getUserId()) {
            tvName.setText(account.getNickName());
            if (TextUtils.isEmpty(account.getAvatar())) {
                ivAvatar.setImageResource(R.drawable.default_userhead);
            } else {
                ImageLoader.getInstance().displayImage(account.getAvatar(), ivAvatar, ImageOptionFactory.getHeadPortraitOptions());
            }
        } else {
            mTaskId = HttpController.getUserProfile(userId);
        }
        //生成二维码图片
        try {
            // A bitmap left from an earlier view creation is recycled before it is replaced; the
            // isRecycled check prevents recycling it twice.
            if (scanCodeBitmap != null && !scanCodeBitmap.isRecycled()) {
                scanCodeBitmap.recycle();
                scanCodeBitmap = null;
            }
            uuid = AccountManager.getInstance().getAccount().getUuid();
            // Encodes the uuid into a 600 by 600 pixel QR bitmap. Any exception while building or
            // showing it is only printed, which leaves the image view unchanged.
            scanCodeBitmap = ToolPicture.makeQRImage(uuid, 600, 600);
            ivScanCode.setImageBitmap(scanCodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_user_scancode_layout;
    }

    //EventBus回调
    public void onEventMainThread(ProFileEvent event) {
        // Only the answer to this fragment's own profile request is applied, and only on success;
        // a null profile changes nothing.
        if (event.id != mTaskId) return;
        switch (event.state) {
            case DataEvent.SUCC:
                profile = event.data;
                if (profile != null) {
                    tvName.setText(profile.getNickname());
                    if (TextUtils.isEmpty(profile.getAvatar())) {
                        ivAvatar.setImageResource(R.drawable.default_userhead);
                    } else {
                        ImageLoader.getInstance().displayImage(profile.getAvatar(), ivAvatar, ImageOptionFactory.getHeadPortraitOptions());
                    }
                    try {//他人的二维码
                        uuid = profile.getUuid();
                        scanCodeBitmap = ToolPicture.makeQRImage(uuid, 600, 600);
                        ivScanCode.setImageBitmap(scanCodeBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_scan_code:
                    CaptureActivity.launch(getActivity());
                    break;
                case R.id.btn_save_pic:
                    // The file name is the image directory plus a generated UUID plus ".jpg", so
                    // each save creates a new file.
                    String fileName = FileDir.getImageDir() + StringUtils.gainUUID() + ".jpg";
                    try {
                        FileUtil.saveAsJPEG(scanCodeBitmap, fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showShort(getActivity(), "二维码已经保存在：" + fileName);
                    break;
            }
        }


    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                // The chosen label is compared with these same strings in confirm, so renaming an
                // item requires changing the matching comparison.
                String[] item = {"保存图片", "扫描二维码"};
                Dialog.showListDialog(getActivity(), "", 1, item,
                        new Dialog.DialogItemClickListener() {
                            @Override
                            public void confirm(final String result) {
                                if (result.equals("保存图片")) {
                                    String fileName = FileDir.getImageDir() + StringUtils.gainUUID()
                                            + ".jpg";
                                    try {
                                        FileUtil.saveAsJPEG(scanCodeBitmap, fileName);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    ToastUtils.showShort(getActivity(), "二维码已经保存在：" + fileName);
                                    MobclickAgent.onEvent(getActivity(), "me_myQRcode_more_save");
                                } else if (result.equals("扫描二维码")) {
                                    CaptureActivity.launch(getActivity());
                                    MobclickAgent.onEvent(getActivity(), "me_myQRcode_more_scan");
                                }
                            }
                        });
                // Logged when the dialog opens, separately from the save and scan events logged
                // when an item is chosen.
                MobclickAgent.onEvent(getActivity(), "me_myQRcode_more");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("me_myQRcode"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("me_myQRcode");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
