/*
 * Shows one user's homepage: a header with avatar, name, bio, background and follower counts above
 * a pull-to-refresh list of that user's posts. onCreate registers with EventBus and reads the
 * target id, and onCreateView picks one of two headers by comparing that id with the logged-in
 * account. initData and startItemLoader send the profile and content requests and keep their task
 * ids, so the ProFileEvent and ContentEvent handlers accept only their own replies. Other event
 * handlers patch or remove list items by position after likes, comments, deletes and shielding. On
 * the own page, tapping the background picks a photo, which upLoad shrinks, uploads and then
 * announces through UserBgPicChangEvent.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alveza.data.core.http.util.GsonUtils;
import com.alveza.morning.ApiConstants;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.ContentDto;
import com.alveza.morning.controller.bean.LikeDto;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.bean.ShieldResponse;
import com.alveza.morning.controller.bean.UserBg;
import com.alveza.morning.controller.event.ContentEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.DeleteCommentEvent;
import com.alveza.morning.controller.event.DeleteContentEvent;
import com.alveza.morning.controller.event.LikeEvent;
import com.alveza.morning.controller.event.ProFileEvent;
import com.alveza.morning.controller.event.ReleaseCommentEvent;
import com.alveza.morning.controller.event.ShieldEvent;
import com.alveza.morning.controller.event.UserBgPicChangEvent;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.listener.ContentListItemClickListener;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.BitmapUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.PhotoUtils;
import com.alveza.morning.utils.TaskExecutor;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.activity.ChatActivity;
import com.alveza.morning.view.adapter.ContentListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.bean.Contents;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserHomepageFragment extends BaseListFragment<Contents> implements View.OnClickListener {

    private static final String TAG = UserHomepageFragment.class.getSimpleName();

    /**
     * Id of the user whose page this is, read from the "user_id" argument; each own-page check
     * compares it with the logged-in account's id.
     */
    private int userId;

    private RoundImageView mAvatar;

    private TextView mFansNum;

    private TextView mFollowedNum;

    private TextView mFollow;

    private TextView mUname;

    private TextView mTvBio;

    private TextView mTvMsg;

    private int relation;

    private Profile profile;

    /**
     * Whether the viewer follows this user; set from the profile relation in setHeaderView and
     * flipped on each follow tap.
     */
    private boolean isFollowed = false;

    private ImageView ivBackground;

    /**
     * Follower count shown in the header; seeded from the profile and moved by one on each follow
     * tap without waiting for the server.
     */
    private int fansNum = 0;

    private int mProfileTaskId, mContentTaskId; //本页资料与内容请求的任务id，其他页面的结果不在此处理

    @Override
    public int getResourceId() {
        return R.layout.fragment_user_homepage_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // getArguments() must hold the id; Bundle.getInt returns 0 when the key is absent.
        userId = getArguments().getInt("user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation, so the header is inflated and attached
        // only once; without this guard a second header would be added to the same list.
        if (mView == null) {
            super.onCreateView(inflater, container, savedInstanceState);

            View headerView = null;
            // The logged-in user gets the my-info header, anyone else the user-info header with
            // follow and message buttons.
            if (userId == AccountManager.getInstance().getAccount().getUserId()) {
                headerView = inflater.inflate(R.layout.layout_my_info_header, null);
            } else {
                headerView = inflater.inflate(R.layout.layout_user_info_header, null);
            }

            // The header is added before setAdapter because older ListView versions reject
            // addHeaderView once an adapter is set.
            getListView().addHeaderView(headerView);
            getListView().setAdapter(getListAdapter());
            ivBackground = (ImageView) headerView.findViewById(R.id.rl_background);

            mAvatar = (RoundImageView) headerView.findViewById(R.id.uavatar);
            mUname = (TextView) headerView.findViewById(R.id.tv_uname);
            mTvBio = (TextView) headerView.findViewById(R.id.tv_bio);
            mFollowedNum = (TextView) headerView.findViewById(R.id.tv_followed_num);
            mFansNum = (TextView) headerView.findViewById(R.id.tv_fans_num);
            mFollow = (TextView) headerView.findViewById(R.id.tv_follow);
            mTvMsg = (TextView) headerView.findViewById(R.id.tv_msg);
            mFollow.setOnClickListener(this);
            mTvMsg.setOnClickListener(this);
            ivBackground.setOnClickListener(this);
            headerView.findViewById(R.id.ll_fans).setOnClickListener(this);
            headerView.findViewById(R.id.ll_followed).setOnClickListener(this);
            mAvatar.setOnClickListener(this);
        }

        return mView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnRight.setVisibility(View.GONE);
        // On the own page, follow and message are hidden, and the header is filled at once from
        // the cached account; the ProFileEvent reply later replaces this profile with server data.
        if (userId == AccountManager.getInstance().getAccount().getUserId()) {
            mFollow.setVisibility(View.GONE);
            mTvMsg.setVisibility(View.GONE);
            setNavigationTitle(getString(R.string.title_my_homepage));
            Account account = AccountManager.getInstance().getAccount();
            if (account != null) {
                profile = new Profile();
                profile.setNickname(account.getNickName());
                profile.setAvatar(account.getAvatar());
                profile.setBio(account.getBio());
                profile.setUuid(account.getUuid());
                setHeaderView(profile);
            }

        } else {
            setNavigationTitle(getString(R.string.title_user_homepage));

        }
    }

    @Override
    protected ListView getListView() {
        // Found lazily in the root view; pull-up loading starts off and is switched on only by
        // ContentEvent when a full page arrives, while pull-down refresh stays on.
        if (mListView == null) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
            mListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
            ((XListView) mListView).setPullLoadEnable(false);
            ((XListView) mListView).setPullRefreshEnable(true);
            ((XListView) mListView).setXListViewListener(this);
        }
        return mListView;
    }

    @Override
    protected MyBaseAdapter getListAdapter() {
        // Item avatar taps are turned off here through the shared click listener.
        if (mListAdapter == null) {
            mListAdapter = new ContentListAdapter(getActivity());
            ContentListItemClickListener contentListItemClickListener = new ContentListItemClickListener(getActivity());
            contentListItemClickListener.setAvatarClickable(false);
            ((ContentListAdapter) mListAdapter).setOnActionBtnClick(contentListItemClickListener);
        }
        return mListAdapter;
    }

    @Override
    public void onRefresh() {
        // Refresh sends no request; it only hides the refresh indicator after 1500 ms, and the
        // mView check skips this if the view is gone by then.
        TaskExecutor.scheduleTaskOnUiThread(1500, new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    ((XListView) getListView()).stopRefresh();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the avatar case uses this bundle; the fans and followed cases build their own.
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.ll_fans:

                Bundle args1 = new Bundle();
                args1.putInt("user_id", userId);
                // UserListFragment gets mode 1 for this user's fans and mode 0 (below) for the
                // users they follow.
                args1.putInt("mode", 1);
                ActivityUtils.startFragment(getActivity(), UserListFragment.class.getName(), args1);
                MobclickAgent.onEvent(getActivity(), "me_mypage_followers");
                break;

            case R.id.ll_followed:
                Bundle args2 = new Bundle();
                args2.putInt("user_id", userId);
                args2.putInt("mode", 0);
                ActivityUtils.startFragment(getActivity(), UserListFragment.class.getName(), args2);
                MobclickAgent.onEvent(getActivity(), "me_mypage_following");
                break;
            case R.id.rl_background:
                // Only the owner can change the background; the chosen photo comes back through
                // onActivityResult.
                if (userId == AccountManager.getInstance().getAccount().getUserId()) {
                    PhotoUtils.pickPhoto(this, "修改背景", false);
                    MobclickAgent.onEvent(getActivity(), "me_mypage_mybg");

                }
                break;
            case R.id.uavatar:
                // profile stays null on another user's page until the ProFileEvent reply arrives,
                // so avatar and message taps do nothing before then.
                if (profile == null) break;
                ArrayList<String> avatarUrl = new ArrayList<>();
                avatarUrl.add(profile.getAvatar());
                args.putInt("slide_image_position", 0);
                args.putStringArrayList("slide_images", avatarUrl);
                ActivityUtils.startFragment(getActivity(), SlideFragment.class.getName(), args, false);
                break;
            case R.id.tv_msg:
                // Without a connection the tap ends here with a toast and no chat is opened.
                if (!NetUtils.isConnected(getActivity())) {
                    ToastUtils.showShort(getActivity(), getString(R.string.tips_check_net_setting));
                    return;
                }
                if (profile == null) break;
                ChatActivity.launch(getActivity(), profile.getImid(), profile.getNickname(), 0, "", profile.getAvatar(), AccountManager.getInstance().getAccount().imid);
                break;
            case R.id.tv_follow:
                if (!NetUtils.isConnected(getActivity())) {
                    ToastUtils.showShort(getActivity(), getString(R.string.tips_check_net_setting));
                    return;
                }
                // Optimistic toggle: count, request, toast and label all change at once, before
                // any reply. E.g. fansNum 10 and not followed: a tap makes it 11, sends follow,
                // sets isFollowed true and shows the unfollow label.
                if (isFollowed) {
                    fansNum--;
                    HttpController.unfollow(AccountManager.getInstance().getAccount().getUserId(), userId);
                    ToastUtils.showShort(getActivity(), getString(R.string.unfollow_success));
                } else {
                    fansNum++;
                    HttpController.follow(AccountManager.getInstance().getAccount().getUserId(), userId);
                    ToastUtils.showShort(getActivity(), getString(R.string.follow_success));
                }
                isFollowed = !isFollowed;
                setFollowText(isFollowed);
                // No break follows, so control falls into default, which only breaks.
                mFansNum.setText("" + fansNum);

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is dropped here for every request code.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case PhotoUtils.REQUEST_CODE_CAMERA:
            case PhotoUtils.REQUEST_CODE_PHOTO:
                // Camera and gallery results resolve to a file path; null means there is nothing
                // to upload.
                String filePath = PhotoUtils.handlePhotoResult(this, data, requestCode, resultCode);
                LogUtils.d(TAG, "file path: " + filePath);
                if (filePath != null) {
                    upLoad(filePath);
                }
                break;
            // Crop results carry the cropped file's path in the "cropImagePath" extra.
            case PhotoUtils.REQUEST_CODE_CUT:
                if(Activity.RESULT_OK == resultCode){
                    upLoad(data.getStringExtra("cropImagePath"));
                } else if(resultCode == Activity.RESULT_CANCELED){
                    ToastUtils.showShort(getActivity(), "上传取消");
                } else{
                    ToastUtils.showShort(getActivity(), "上传失败");
                }
                break;
        }
    }

    /**
     * event.position indexes the adapter's items; the item is removed and the toast shown only if
     * one exists there.
     */
    public void onEventMainThread(DeleteContentEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                int position = event.position;
                Contents content = (Contents) getListAdapter().getItem(position);
                if (content != null) {
                    ToastUtils.showShort(getActivity(), getString(R.string.delete_success));
                    getListAdapter().remove(content);
                    getListAdapter().notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Re-reads the background URL from the account updated by upLoad; an empty or null URL falls
     * back to the bg_login drawable.
     */
    public void onEventMainThread(UserBgPicChangEvent event){
        Account account = AccountManager.getInstance().getAccount();
        if(TextUtils.isEmpty(account.getBackgroundurl())){
            ivBackground.setImageResource(R.drawable.bg_login);
        }else {
            ImageLoader.getInstance().displayImage(AccountManager.getInstance().getAccount().getBackgroundurl(), ivBackground, ImageOptionFactory.getDefaultImageOptions());
        }
    }

    /**
     * Overwrites the file at filePath with a compressed, rotation-corrected copy and recycles the
     * bitmap before sending it. The send is a multipart POST carrying the account token header and
     * the file under "file".
     */
    public void upLoad(String filePath) {
        // 压缩图片
        Bitmap bitmap = BitmapUtils.compressImageByPath(filePath);
        bitmap = BitmapUtils.reviewPicRotate(bitmap, filePath);
        BitmapUtils.writeBitmapToFile(filePath, bitmap);
        BitmapUtils.recycleBitmap(bitmap);
        // 上传
        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AccountManager.getInstance().getAccount().token);
        params.addBodyParameter("file", new File(filePath));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, ApiConstants.getUploadBgUrl(AccountManager.getInstance().getAccount().getUserId()),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                       LogUtils.d(TAG,"开始上传");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (isUploading) {
                            LogUtils.d(TAG,"upload: " + current + "/" + total);
                        } else {
                            LogUtils.d(TAG, "reply: " + current + "/" + total);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d(TAG,"reply: " + responseInfo.result);
                        ToastUtils.showShort(App.getContext(), "上传成功");
                       // The reply is parsed into UserBg and its URL saved in the account under
                       // BACKGROUNDURL, so the event posted next makes
                       // onEventMainThread(UserBgPicChangEvent) show the new image.
                       UserBg userBg = GsonUtils.fromJson(responseInfo.result, UserBg.class);
                       AccountManager.getInstance().updateAccount(AccountManager.NameKey.BACKGROUNDURL,userBg.getUrl());
                        EventBus.getDefault().post(new UserBgPicChangEvent());
                        // The temporary file is removed only after a successful upload; on failure
                        // it stays at filePath.
                        try{
                            new File(filePath).delete();
                            LogUtils.d(TAG,"tempfile delete success！");
                        }catch (Exception e){
                            e.printStackTrace();
                            LogUtils.d(TAG,"tempfile delete fail！");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d(TAG,error.getExceptionCode() + ":" + msg);
                        ToastUtils.showShort(App.getContext(), "上传失败,请稍后再试");
                    }
                });
    }

    @Override
    protected void startItemLoader() {

        super.startItemLoader();
        // A full reload re-requests the profile, empties the list and requests the first page with
        // cursor 0, storing both task ids for the event filters.
        mProfileTaskId = HttpController.getUserProfile(userId);
        getListAdapter().clearItems();
        mContentTaskId = HttpController.getContentList(0, getPageSize(), userId, 3, 0, true);
    }

    @Override
    protected void nextPage() {
        super.nextPage();
        // The last loaded item's feed id is the cursor for the next page; e.g. a last item with
        // feedid 57 sends 57 as the first argument.
        List<Contents> contentsList = getListAdapter().getItems();
        mContentTaskId = HttpController.getContentList(contentsList != null ? contentsList.get(contentsList.size() - 1).getFeedid() : 0, getPageSize(), userId, 3, 0, true);

    }

    public void onEventMainThread(ContentEvent event) {
        // Replies to requests started elsewhere share this event type and are ignored here.
        if (event.id != mContentTaskId) return;
        switch (event.state) {
            case DataEvent.SUCC:
                ((XListView) getListView()).setPullLoadEnable(false);
                setLoadMore(false);
                ContentDto contentDto = event.data;
                getListAdapter().addItems(contentDto.getResponse());
                getListAdapter().notifyDataSetChanged();
                if (contentDto.getResponse() != null && contentDto.getResponse().size() == getPageSize()) {
                    ((XListView) getListView()).setPullLoadEnable(true);
                    setLoadMore(true);
                }
                break;

            case DataEvent.FAIL:
                ToastUtils.showShort(getActivity(), "加载失败");
                break;
        }
    }

    @Override
    public void initData() {
        // Only the profile is fetched here; the content list comes from startItemLoader.
        mProfileTaskId = HttpController.getUserProfile(userId);
    }

    public void onEventMainThread(ProFileEvent event) {
        // Profile replies for other pages' requests are skipped.
        if (event.id != mProfileTaskId) return;
        switch (event.state) {
            case DataEvent.SUCC:
                profile = event.data;
                if (profile != null) {
                    setHeaderView(profile);
                }
                break;

            default:
                break;
        }
    }

    private void setHeaderView(Profile profile) {
        mUname.setText(profile.getNickname());
        mTvBio.setText(profile.getBio());
        String urlAvatar = profile.getAvatar();
        if (!TextUtils.isEmpty(urlAvatar)) {
            ImageLoader.getInstance().displayImage(profile.getAvatar(), mAvatar, ImageOptionFactory.getHeadPortraitOptions());
        } else {
            mAvatar.setImageResource(R.drawable.default_userhead);
        }
        // Only a null URL gets the plain user_bg colour; any other value, empty included, goes to
        // the image loader.
        if(profile.getBackgroundurl() == null){
            ivBackground.setBackgroundColor(getResources().getColor(R.color.user_bg));
        }else{
            ImageLoader.getInstance().displayImage(profile.getBackgroundurl(), ivBackground, ImageOptionFactory.getDefaultImageOptions());
        }

        mFansNum.setText("" + profile.getFollowerscount());
        mFollowedNum.setText("" + profile.getFolloweescount());

        // Relation 0 means not following, 1 or 2 means following; any other value leaves
        // isFollowed as it was.
        switch (profile.getRelation()) {
            case 0:
                isFollowed = false;
                break;
            case 1:
            case 2:
                isFollowed = true;
                break;
        }

        setFollowText(isFollowed);
        // fansNum is reset to the server's count, so later follow taps count from the fresh value.
        fansNum = profile.getFollowerscount();
    }

    private void setFollowText(boolean isFollowed) {
        if (isFollowed) {
            mFollow.setText(getString(R.string.unfollow));
        } else {
            mFollow.setText(getString(R.string.follow));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page time is tracked under "me_mypage" between onResume and the matching onPageEnd in
        // onPause.
        MobclickAgent.onPageStart("me_mypage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("me_mypage");
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the register in onCreate, so no event
        // reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Like events carry no task id, so every successful one changes the item at event.pos. The
     * like count comes from the server, and the liked flag is flipped.
     */
    public void onEventMainThread(LikeEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                LikeDto likeDto = event.data;
                if (likeDto.getResponse() == null) {
                    // 点赞变化
                    int position = event.pos;
                    Contents content = (Contents) getListAdapter().getItem(position);
                    if (content != null) {
                        content.setLikes(likeDto.getLikes());
                        content.setIslike(!content.islike());
                        getListAdapter().notifyDataSetChanged();
                    }
                }
                break;
            case DataEvent.FAIL:
                ToastUtils.showShort(getActivity(), "网络出错，请稍后再点");
                break;
        }
    }

    /**
     * A published comment raises that item's comment count by one.
     */
    public void onEventMainThread(ReleaseCommentEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                int position = event.position;
                Contents content = (Contents) getListAdapter().getItem(position);
                if (content != null) {
                    content.setComments(content.getComments() + 1);
                    getListAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * A deleted comment lowers that item's comment count by one.
     */
    public void onEventMainThread(DeleteCommentEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                int position = event.position;
                Contents content = (Contents) getListAdapter().getItem(position);
                if (content != null) {
                    content.setComments(content.getComments() - 1);
                    getListAdapter().notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shield events are checked only by their status: true removes the item at event.position,
     * false shows a failure toast.
     */
    public void onEventMainThread(ShieldEvent event) {
        ShieldResponse shieldResponse = event.data;
        if (shieldResponse.isStatus()) {
            int position = event.position;
            Contents content = (Contents) getListAdapter().getItem(position);
            if (content != null) {
                ToastUtils.showShort(getActivity(), "屏蔽成功");
                getListAdapter().remove(content);
                getListAdapter().notifyDataSetChanged();
            }
        } else {
            ToastUtils.showShort(getActivity(), "屏蔽失败，请检查网络...");
        }
    }
}
