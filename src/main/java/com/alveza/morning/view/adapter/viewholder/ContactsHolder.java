/*
 * Renders one contact row with a name, an account and a follow button whose look depends on the
 * relation code. newInstance finds the views in the inflated item, and setItemContent fills them
 * on each bind. getAttention exposes the button view so outside code can reach it.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Contact;

public class ContactsHolder extends RecyclerView.ViewHolder {

    private final ImageView mPic;
    private final TextView mName;
    private final TextView mPhone;
    private final TextView mAttention;

    public ContactsHolder(View parent, ImageView pic, TextView name, TextView phone, TextView attention) {
        super(parent);
        mPic = pic;
        mName = name;
        mPhone = phone;
        mAttention = attention;
    }

    public static ContactsHolder newInstance(View parent) {
        ImageView pic = (ImageView) parent.findViewById(R.id.iv_pic_contact);
        TextView name = (TextView) parent.findViewById(R.id.tv_realname_contact);
        TextView phone = (TextView) parent.findViewById(R.id.tv_phone_contact);
        TextView attention = (TextView) parent.findViewById(R.id.btn_attention_contact);
        return new ContactsHolder(parent, pic, name, phone, attention);
    }

    public void setItemContent(Contact contact) {
        // The name line shows the nickname, and the second line shows the account field rather
        // than a separate phone value.
        mName.setText(contact.getNickname());
        mPhone.setText(contact.getAccount());

        // Codes 1 and 2 share the green background and differ only in their label, and code 3
        // hides the button. Any other code matches no case, so the button keeps whatever the
        // previous bind of this recycled holder set.
        switch (contact.getRelation()) {
            case 0:// 未关注
                mAttention.setVisibility(View.VISIBLE);
                mAttention.setBackgroundResource(R.drawable.selector_bluebtn_bg);
                mAttention.setText("关注");
                break;
            case 1:// 已关注
                mAttention.setVisibility(View.VISIBLE);
                mAttention.setBackgroundResource(R.drawable.selector_greenbtn_bg);
                mAttention.setText("已关注");
                break;
            case 2:// 互关注
                mAttention.setVisibility(View.VISIBLE);
                mAttention.setBackgroundResource(R.drawable.selector_greenbtn_bg);
                mAttention.setText("互相关注");
                break;
            case 3:
                mAttention.setVisibility(View.GONE);
                break;
        }
    }

    public View getAttention() {
        return mAttention;
    }

}
