/*
 * Binds a Profile into a user header: avatar, nickname, followee and follower counts, a seeds
 * amount with a g suffix, and a follow label. The function area is hidden when the profile belongs
 * to the signed-in account from AccountManager. getFocus and getmLetter hand out the follow and
 * letter views for callers to act on.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.Profile;

/**
 * @desc 用户信息
 */
public class UserHeaderHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView mPic;
    private TextView mName;
    private TextView mAttention;
    private TextView mFans;
    private TextView mSeedsCount;
    private View mFunction;


    private View mLetter;
    private TextView mFocus;

    public UserHeaderHolder(View itemView, SimpleDraweeView pic, TextView name, TextView attention, TextView fans, TextView seedscount, View function, View letter, TextView focus) {
        super(itemView);
        mPic = pic;
        mName = name;
        mAttention = attention;
        mFans = fans;
        mSeedsCount = seedscount;
        mFunction = function;
        mLetter = letter;
        mFocus = focus;
    }

    public static UserHeaderHolder newInstance(View parent) {
        return null;
    }

    public void setItemContent(Profile profile) {
        if(profile.getUserid()== AccountManager.getInstance().getAccount().userId){
            mFunction.setVisibility(View.GONE);
        }else{
            mFunction.setVisibility(View.VISIBLE);
        }
        // A null or empty avatar string shows the bundled default head image instead of loading a
        // URI.
        if(!TextUtils.isEmpty(profile.getAvatar())){
            mPic.setImageURI(Uri.parse(profile.getAvatar()));
        }else{
            mPic.setImageResource(R.drawable.default_userhead);
        }
        mName.setText(profile.getNickname());
        mAttention.setText(""+profile.getFolloweescount());
        mFans.setText(""+profile.getFollowerscount());
        mSeedsCount.setText(profile.getSeedscount()+"g");
        // A relation of 0 shows the not-yet-followed label; any other value shows the followed
        // label.
        if(profile.getRelation()==0){
            mFocus.setText("关注");
        }else{
            mFocus.setText("已关注");
        }
    }

    public View getFocus(){return mFocus;}
    public View getmLetter(){return mLetter;}
}
