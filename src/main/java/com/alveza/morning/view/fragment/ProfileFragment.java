/*
 * Shows the signed-in account's profile (avatar, nickname, ID, sex, region and signature) and a QR
 * code built from the account's uuid. Each row tap opens a screen for editing that field. initData
 * fills the views from AccountManager's cached account and also requests the profile for the
 * userId argument through HttpController. A successful ModifyEvent saves the returned profile to
 * AccountManager and runs initData again. Avatar updates come either as a HeadPicChangEvent or
 * through the photo pick and crop results in onActivityResult, which uploads the cropped image.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.HeadPicChangEvent;
import com.alveza.morning.controller.event.ModifyEvent;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.PhotoUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.utils.ToolPicture;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Read from the "user_id" argument and used for the profile request and the QR screen. The
     * displayed fields come from AccountManager's account, not from this id.
     */
    private int userId;

    private RoundImageView pic;
    private TextView name;
    private TextView id;
    private TextView sex;
    private TextView location;
    private TextView sign;

    private ImageView ivQrcode;
    private String uuid;
    /**
     * Kept so the previous QR bitmap can be recycled before a new one is made when initData runs
     * again.
     */
    private Bitmap scanCodeBitmap;

    @Override
    public int getResourceId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userId = getArguments().getInt("user_id");
        setNavigationTitle(getString(R.string.title_profile));
        mBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initUI() {

        // EventBus throws if an already registered subscriber registers again, so the check guards
        // repeated initUI calls. Registration is dropped in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Views are looked up through the activity, not the fragment's root view, so they must
        // already be in the activity's view hierarchy.
        pic = (RoundImageView) getActivity().findViewById(R.id.iv_pic_profile);
        name = (TextView) getActivity().findViewById(R.id.tv_name_profile);
        id = (TextView) getActivity().findViewById(R.id.tv_id_profile);
        // Making the text selectable works together with the long-press handler below, which
        // copies it.
        id.setTextIsSelectable(true);
        sex = (TextView) getActivity().findViewById(R.id.tv_sex_profile);
        location = (TextView) getActivity().findViewById(R.id.tv_location_profile);
        sign = (TextView) getActivity().findViewById(R.id.tv_sign_profile);
        ivQrcode = (ImageView) getActivity().findViewById(R.id.iv_qrcode_profile);
    }

    @Override
    public void initListener() {
        getActivity().findViewById(R.id.rl_pic_profile).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_name_profile).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_sex_profile).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_location_profile).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_sign_profile).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_qrcode_profile).setOnClickListener(this);
        id.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the TextView's full text, including its "ID:" prefix; for
                    // example "ID:abc" is copied as is.
                    cmb.setText(id.getText().toString().trim());
                return false;
            }
        });
    }

    @Override
    public void initData() {
        Account account = AccountManager.getInstance().getAccount();
        // A null or empty avatar URL falls back to the bundled default image.
        if (TextUtils.isEmpty(account.getAvatar())) {
            pic.setImageResource(R.drawable.default_userhead);
        } else {
            ImageLoader.getInstance().displayImage(account.getAvatar(), pic, ImageOptionFactory.getHeadPortraitOptions());
        }
        name.setText(account.getNickName());
        id.setText("ID:" + account.getUuid());
        // A sex value of 0 leaves the text view unchanged.
        if (account.getSex() != 0) {
            // 1: male, otherwise female
            sex.setText(account.getSex() == 1 ? "男" : "女");
        }
        location.setText(account.getProvince() + " " + account.getCity());
        sign.setText(account.getBio());
        HttpController.getUserProfile(userId);

        try {
            // The old bitmap is recycled before being replaced, and the isRecycled check prevents
            // recycling it twice.
            if (scanCodeBitmap != null && !scanCodeBitmap.isRecycled()) {
                scanCodeBitmap.recycle();
                scanCodeBitmap = null;
            }
            uuid = AccountManager.getInstance().getAccount().getUuid();
            // Builds a 44 by 44 QR image from the uuid. Any failure is caught and printed, so the
            // rest of the screen still shows.
            scanCodeBitmap = ToolPicture.makeQRImage(uuid, 44, 44);
            ivQrcode.setImageBitmap(scanCodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pic_profile:
                // The chosen photo comes back through onActivityResult.
                PhotoUtils.pickPhoto(this, "修改头像", true);
                MobclickAgent.onEvent(getActivity(), "me_myprofile_photo");
                break;
            case R.id.ll_name_profile:
                ActivityUtils.startFragment(getActivity(), ModifyNameFragment.class.getName(), null);
                MobclickAgent.onEvent(getActivity(), "me_myprofile_name");
                break;
            case R.id.rl_qrcode_profile:
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", userId);
                ActivityUtils.startFragment(getActivity(), UserScanCodeFragment.class.getName(), bundle);
                MobclickAgent.onEvent(getActivity(), "me_myprofile_myQRcode");
                break;
            case R.id.ll_sex_profile:
                ActivityUtils.startFragment(getActivity(), ModifySexFragment.class.getName(), null);
                MobclickAgent.onEvent(getActivity(), "me_myprofile_gender");
                break;
            case R.id.ll_location_profile:
                ActivityUtils.startFragment(getActivity(), ModifyProvinceFragment.class.getName(), null);
                MobclickAgent.onEvent(getActivity(), "me_myprofile_region");
                break;
            case R.id.ll_sign_profile:
                ActivityUtils.startFragment(getActivity(), ModifySignFragment.class.getName(), null);
                MobclickAgent.onEvent(getActivity(), "me_myprofile_what_is_up");
                break;
        }
    }

    public void onEventMainThread(HeadPicChangEvent event) {
        Account account = AccountManager.getInstance().getAccount();
        if (TextUtils.isEmpty(account.getAvatar())) {
            pic.setImageResource(R.drawable.default_userhead);
        } else {
            // Unlike initData, which loads the avatar through ImageLoader, this sets the parsed
            // avatar string directly as the image URI.
            pic.setImageURI(Uri.parse(account.getAvatar()));
        }
    }

    public void onEventMainThread(ModifyEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                Profile profile = event.profile;
                // The profile is saved before initData runs, because initData re-reads the
                // account. That re-run also rebuilds the QR code and sends another profile
                // request.
                AccountManager.getInstance().savaProfile(profile);
                ToastUtils.showShort(getActivity(), "修改成功");
                initData();
                break;
            case DataEvent.FAIL:
                ToastUtils.showShort(getActivity(), "修改失败,请稍后再试");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start here is paired with page end in onPause under the same name.
        MobclickAgent.onPageStart("me_myprofile");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("me_myprofile");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with RESULT_OK get past this check.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoUtils.REQUEST_CODE_CAMERA:
                case PhotoUtils.REQUEST_CODE_PHOTO:
                    // Camera and gallery results both go to PhotoUtils with their request code.
                    PhotoUtils.handlePhotoResult(this, data, requestCode, resultCode);
                    break;
                case PhotoUtils.REQUEST_CODE_CUT:
                    if (Activity.RESULT_OK == resultCode) {
                        // Uploads the file path carried in the crop result's "cropImagePath"
                        // extra.
                        PhotoUtils.upLoad(getActivity(), data.getStringExtra("cropImagePath"));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        ToastUtils.showShort(getActivity(), "上传取消");
                    } else {
                        ToastUtils.showShort(getActivity(), "上传失败");
                    }
                    break;
            }
        }

    }
}
