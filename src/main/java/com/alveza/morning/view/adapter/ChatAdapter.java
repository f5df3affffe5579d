/*
 * Renders a conversation as chat bubbles, one item_chat_detail row per ImMessage. A message goes
 * on the right when its sender uuid equals its self uuid and on the left otherwise. Each row shows
 * a time header on the first message and wherever more than five minutes passed since the previous
 * message, plus a progress bar, a resend control or neither, depending on send status. Message
 * text goes through parseMessageText, which renders HTML, makes plain-text URL matches open a
 * browser and turns HTML anchors into spans handled by XRKProtocolRouter. A resend tap calls
 * ImManager, and its callbacks post a refresh to the main handler.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.im.bean.ChatMessage;
import com.alveza.im.bean.ImMessage;
import com.alveza.im.mamager.ImManager;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.protocol.XRKProtocol;
import com.alveza.morning.protocol.XRKProtocolRouter;
import com.alveza.morning.utils.AnimationUtils;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.view.activity.ChatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class ChatAdapter extends BaseAdapter {

    private static final String TAG = ChatAdapter.class.getSimpleName();
    private List<ImMessage> mItems;
    private Context mContext;
    private String targetIconUrl;
    private boolean hasIcon;
    private String meIconUrl;//我的头像url

    /**
     * The own avatar URL is read once from the current account here; hasIcon records whether it is
     * non-empty, so getView starts no load for the right icon when it is empty.
     */
    public ChatAdapter(Context context, List<ImMessage> items, String icon) {
        targetIconUrl = icon;
        mItems = items;
        mContext = context;
        Account account = AccountManager.getInstance().getAccount();
        hasIcon = !TextUtils.isEmpty(account.getAvatar());
        meIconUrl = account.getAvatar();
    }

    /**
     * Only swaps the list reference; it does not call notifyDataSetChanged itself.
     */
    public void update(List<ImMessage> targets) {
        mItems = targets;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One holder carries both the left and the right bubble, because every row uses the same
     * layout and isay or usay hides the unused side.
     */
    private class Holder {
        TextView leftContent;
        TextView rightContent;
        View leftView;
        View rightView;
        TextView time;
        View bar;
        View resend;
        ImageView leftIcon;
        ImageView rightIcon;

    }

    /**
     * Returning null for every source means img tags in message HTML yield no drawable.
     */
    private static Html.ImageGetter mImageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            return null;
        }
    };

    /**
     * The empty handler leaves tags that Html cannot handle without any effect on the output.
     */
    private static Html.TagHandler mTagHandler = new Html.TagHandler() {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        }
    };


    /**
     * SimpleDateFormat keeps mutable state; these instances are used only through formatTime and
     * changeLong, which only getView calls.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    private SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
    private SimpleDateFormat sdfYearShow = new SimpleDateFormat("MM月dd日 HH:mm");
    /**
     * Day and year equality are tested by formatting both dates with these patterns and comparing
     * the strings.
     */
    private SimpleDateFormat sdfDay = new SimpleDateFormat("yyyyMMdd");


    private SimpleDateFormat sdfhour = new SimpleDateFormat("HH:mm");
    /**
     * changeLong tries this millisecond-precision layout first.
     */
    private SimpleDateFormat sdfChangeLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * 1000 * 60 * 5 = 300000 ms, the gap that must be exceeded before a new time header appears.
     */
    private static long Min_5_Long = 1000 * 60 * 5;


    /**
     * Holds the URL last opened through a WebClickableSpan tap, after any scheme prefix is added.
     */
    private String url;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImMessage item = mItems.get(position);
        final Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_chat_detail, null);
            holder = new Holder();
            holder.leftContent = (TextView) convertView.findViewById(R.id.chat_item_left_text);
            holder.rightContent = (TextView) convertView
                    .findViewById(R.id.chat_item_right_text);
            holder.leftView = convertView.findViewById(R.id.chat_item_left_layout);
            holder.rightView = convertView
                    .findViewById(R.id.chat_item_right_layout);
            holder.time = (TextView) convertView.findViewById(R.id.chat_item_msg_time);
            holder.resend = convertView.findViewById(R.id.chat_item_resend);
            holder.bar = convertView.findViewById(R.id.chat_item_send_bar);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.chat_item_left_icon);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.chat_item_right_icon);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();

        }
        // Example: if the previous message is at 10:00:00.000 and this one at 10:05:00.000, the
        // gap is exactly 300000, which is not greater, so no header; at 10:05:00.001 a header
        // appears.
        if (position == 0) {
            holder.time.setText(formatTime(changeLong(item.getSendTime())));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            ImMessage preItem = mItems.get(position - 1);
            long preDateLong = changeLong(preItem.getSendTime());
            if (changeLong(item.getSendTime()) - preDateLong > Min_5_Long) {
                holder.time.setText(formatTime(changeLong(item.getSendTime())));
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.time.setVisibility(View.GONE);
            }
        }

        // Catching Error, not only Exception, means a JVM error thrown while starting the avatar
        // loads is printed and the row still binds.
        try {
            if (hasIcon) {
                ImageLoader.getInstance().displayImage(meIconUrl, holder.rightIcon);
            }
            ImageLoader.getInstance().displayImage(targetIconUrl, holder.leftIcon);
        } catch (Error e) {
            e.printStackTrace();
        }
        // 2: send failed, 1: sent, otherwise sending
        if (item.getSendStatus() == 2) {

            holder.bar.setVisibility(View.GONE);
            holder.resend.setVisibility(View.VISIBLE);
            // A new listener is set on every bind so it captures this row's current item and
            // holder; the tap swaps resend for the progress bar before any result arrives.
            holder.resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.bar.setVisibility(View.VISIBLE);
                    holder.resend.setVisibility(View.GONE);
                    ChatMessage msg = new ChatMessage();
                    msg.setContent(item.getContent());
                    msg.setTargetUuid(item.getTargetUuid());

                    // The item's existing send time is passed along; on success the server-side
                    // sendtime from the callback replaces it and the status becomes sent.
                    ImManager.getInstance(mContext, item.getSelfUuid()).sendMessage(item.getContent(), item.getTargetUuid(), item.getSendTime(), new ImManager.OnSendMsg() {
                        @Override
                        public void onSuccess(String uuid, String sendtime, String oldSendTime) {
                            item.setSendStatus(1);
                            item.setSendTime(sendtime);
                            // The callbacks change the item and then post to App.mainHandle,
                            // because notifyDataSetChanged has to run on the main thread.
                            App.mainHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    // sortSendtime is only called when the adapter sits in a
                                    // ChatActivity; other hosts just get a refresh.
                                    if (mContext instanceof ChatActivity) {
                                        ((ChatActivity) mContext).sortSendtime();
                                    }
                                    notifyDataSetChanged();
                                }

                            });
                        }

                        @Override
                        public void onFail(String uuid, String sendtime) {
                            item.setSendStatus(2);
                            App.mainHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            });

        } else if (item.getSendStatus() == 1) {
            holder.bar.setVisibility(View.GONE);
            holder.resend.setVisibility(View.GONE);

        } else {
            holder.bar.setVisibility(View.VISIBLE);
            holder.resend.setVisibility(View.GONE);

        }


        // The side is chosen by comparing the sender uuid with the self uuid; a null sender uuid
        // would throw NullPointerException here.
        if (item.getSendUuid().equals(item.getSelfUuid())) {
            isay(item.getContent(), holder);
        } else {
            usay(item.getContent(), holder);
        }
        return convertView;
    }

    /**
     * Shows the message as the user's own, on the right; LinkMovementMethod makes the clickable
     * spans answer taps.
     */
    private void isay(String content, Holder holder) {
        holder.leftView.setVisibility(View.GONE);
        holder.rightView.setVisibility(View.VISIBLE);
        SpannableStringBuilder rightSps = parseMessageText(content);
        holder.rightContent.setText(rightSps);
        holder.rightContent.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Mirror of isay for the other party, showing the left bubble.
     */
    private void usay(String content, Holder holder) {
        holder.leftView.setVisibility(View.VISIBLE);
        holder.rightView.setVisibility(View.GONE);
        SpannableStringBuilder LeftSps = parseMessageText(content);
        holder.leftContent.setText(LeftSps);
        holder.leftContent.setMovementMethod(LinkMovementMethod.getInstance());


    }


    /**
     * If the string does not parse in the millisecond layout, it is read as epoch milliseconds
     * instead; text that fits neither form throws NumberFormatException.
     */
    private long changeLong(String time) {
        Date date;
        try {
            date = sdfChangeLong.parse(time);
        } catch (ParseException e) {
            return Long.parseLong(time);
        }
        return date.getTime();
    }

    /**
     * Picks a shorter form for recent messages: only HH:mm for today, month and day with time for
     * earlier this year, and the full year form otherwise.
     */
    private String formatTime(long dateLong) {
        Date currentDate = new Date();
        Date targetDate = new Date(dateLong);
        if (sdfDay.format(currentDate).equals(sdfDay.format(targetDate))) {
            return sdfhour.format(targetDate);
        } else {
            if (sdfYear.format(currentDate).equals(sdfYear.format(targetDate))) {
                return sdfYearShow.format(targetDate);
            } else {
                return sdf.format(targetDate);
            }
        }

    }

    private class WebClickableSpan extends ClickableSpan {

        WebClickableSpan(String text) {
            this.text = text;
        }

        String text;

        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#880000ff"));
        }

        @Override
        public void onClick(View widget) {
            url = text;
            if (!text.startsWith("http://") && !text.startsWith("https://"))
                url = "http://" + text;

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mContext.startActivity(intent);
            AnimationUtils.toTransitionAnim(mContext);
        }

    }

    /**
     * Replaces an HTML anchor; the tap parses its href as an XRKProtocol and routes it only when a
     * path was found, otherwise nothing happens.
     */
    private class XRKClickableSpan extends ClickableSpan {
        private String mUrl;

        XRKClickableSpan(String Url) {
            mUrl = Url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#ff27a4e7"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            XRKProtocol protocol = XRKProtocol.parse(mUrl);
            if (protocol.getPath() != null){
                XRKProtocolRouter.route(mContext, protocol);
            }
        }
    }

    /**
     * Builds the text shown in a bubble, with tappable links.
     */
    public SpannableStringBuilder parseMessageText(String str) {
        // Turns the literal two-character sequences backslash-r and backslash-n into a real line
        // break before rendering.
        str = str.replace("\\r\\n","\r\n");
        Pattern p = StringUtils.getUrlPattern(str);
        // The pattern is obtained from the raw string but matched against the rendered HTML text,
        // so the match offsets refer to the displayed characters.
        SpannableString sp = new SpannableString(Html.fromHtml(str, mImageGetter, mTagHandler));

        Matcher m = p.matcher(sp);

        int start = 0;
        // Each pass searches from the end of the previous match, so matches never overlap; end -
        // hit.length() is the match start.
        while (m.find(start)) {
            int end = m.end();

            String hit = m.group();
            WebClickableSpan webClickableSpan = new WebClickableSpan(hit);
            if (end <= sp.length()) {
                sp.setSpan(webClickableSpan, end - hit.length(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(sp);
        URLSpan[] urls = style.getSpans(0, style.length(), URLSpan.class);
        // Each HTML anchor span is replaced over the same range, and the original URLSpan is
        // removed so its default click does not also fire.
        for (URLSpan url: urls) {
            XRKClickableSpan myURL = new XRKClickableSpan(url.getURL());
            if (style.getSpanEnd(url) <= style.length()) {
                style.setSpan(myURL, style.getSpanStart(url), style.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.removeSpan(url);
            }
        }
        return style;
    }
}
