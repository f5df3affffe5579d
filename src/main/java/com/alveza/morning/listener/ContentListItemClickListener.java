/*
 * Handles taps in a content feed list. A tap on an item opens its detail screen. Taps on the
 * item's buttons are dispatched by view id to image viewing, comments, likes, plan pages, the
 * author's homepage, a delete or report menu, or sharing. Both entry points stop with a toast when
 * there is no network. Requests sent through HttpController return a task id, which is kept in
 * mTaskId so a caller can read getTaskId to match a later result to the latest request. Most
 * button actions also record an analytics event.
 */
package com.alveza.morning.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.ContentListAdapter;
import com.alveza.morning.view.bean.Contents;
import com.alveza.morning.view.fragment.CommonPlanDetailFragment;
import com.alveza.morning.view.fragment.ComplainFragment;
import com.alveza.morning.view.fragment.ContentDetailFragment;
import com.alveza.morning.view.fragment.DrinkDetailFragment;
import com.alveza.morning.view.fragment.HabitPlanIntroFragment;
import com.alveza.morning.view.fragment.MorningDetailFragment;
import com.alveza.morning.view.fragment.SleepDetailFragment;
import com.alveza.morning.view.fragment.SlideFragment;
import com.alveza.morning.view.fragment.UserHomepageFragment;

import java.util.ArrayList;

/**
 * 内容列表项按钮点击事件监听器
 * 
 */
public class ContentListItemClickListener implements ContentListAdapter.OnActionBtnClick {
	private Context mContext;
	/**
	 * Overwritten by each like, delete or shield request, so only the latest id is kept.
	 */
	private int mTaskId;
	/**
	 * When false, avatar taps do nothing; it defaults to true.
	 */
	private boolean mAvatarClickable = true;

	public ContentListItemClickListener(Context context) {
		mContext = context;
	}

	public int getTaskId() {
		return mTaskId;
	}
	
	public void setAvatarClickable(boolean val) {
		this.mAvatarClickable = val;
	}

	@Override
	public void onItemClick(View view, final Contents content, final int position) {
		if (!NetUtils.isConnected(mContext)) {
			ToastUtils.showShort(mContext, mContext.getString(R.string.tips_check_net_setting));
			return;
		}
		
		// The list position is passed along with the content, so the detail screen receives both.
		Bundle contentBundle = new Bundle();
		contentBundle.putInt("position", position);
		contentBundle.putParcelable("content", content);
		ActivityUtils.startFragment(mContext, ContentDetailFragment.class.getName(), contentBundle);
	}

	@Override
	public void onBtnClick(View view, final Contents content, final int position) {
		if (!NetUtils.isConnected(mContext)) {
			ToastUtils.showShort(mContext, mContext.getString(R.string.tips_check_net_setting));
			return;
		}
		
		// content, position and feedId are final because the dialog listeners below capture them.
		final int feedId = content.getFeedid();
		switch (view.getId()) {
		case R.id.iv_image:
			// Only the first attachment's large image is shown, opened at index 0; without
			// attachments the tap does nothing.
			if (content.getAttachements() != null && content.getAttachements().size() > 0) {
				ArrayList<String> slideImages = new ArrayList<String>();
				slideImages.add(content.getAttachements().get(0).getBigurl());
				Bundle slideImageBundle = new Bundle();
				slideImageBundle.putInt("slide_image_position", 0);
				slideImageBundle.putStringArrayList("slide_images", slideImages);
				ActivityUtils.startFragment(mContext, SlideFragment.class.getName(), slideImageBundle, false);
			}
			
			break;

		case R.id.rl_comment:
			Bundle commentBundle = new Bundle();
			commentBundle.putInt("position", position);
			commentBundle.putParcelable("content", content);
			// Opens the same detail screen with the same bundle keys as a tap on the whole item.
			ActivityUtils.startFragment(mContext, ContentDetailFragment.class.getName(), commentBundle);
			
			MobclickAgent.onEvent(mContext, "discover_comment");
			break;

		case R.id.rl_like:
			boolean isLike = content.islike();
			// Sends the current like flag together with the feed id and position, and the returned
			// id replaces mTaskId.
			mTaskId = HttpController.likes(feedId, isLike, position);
			
			MobclickAgent.onEvent(mContext, "discover_favour");
			break;

		case R.id.rl_keep:
			long planId = content.getPlanid();
			String planName = content.getPlanname();
			// Checks whether the plan is already stored locally. If not, the intro screen opens
			// with the plan id and name. If it is, the stored plan goes to a detail screen chosen
			// by its id: three known ids each have their own screen, and any other id uses the
			// common one.
			Plan localPlan = PlanController.getInstance().getPlanByPlanId(planId);
			if (localPlan == null) {
				Bundle addPlanBundle = new Bundle();
				addPlanBundle.putLong("plan_id", planId);
				addPlanBundle.putString("plan_name", planName);
				ActivityUtils.startFragment(mContext, HabitPlanIntroFragment.class.getName(), addPlanBundle);
				
			} else {
				Bundle planDetailBundle = new Bundle();
				planDetailBundle.putParcelable("plan", localPlan);
				if (planId == Plan.PlanId.MORNING) {
					ActivityUtils.startFragment(mContext, MorningDetailFragment.class.getName(), planDetailBundle);
				} else if (planId == Plan.PlanId.EARLYSLEEP){
					ActivityUtils.startFragment(mContext, SleepDetailFragment.class.getName(), planDetailBundle);
				} else if (planId == Plan.PlanId.DRINK){
					ActivityUtils.startFragment(mContext, DrinkDetailFragment.class.getName(), planDetailBundle);
				} else {
					ActivityUtils.startFragment(mContext, CommonPlanDetailFragment.class.getName(), planDetailBundle);
				}
			}
				
			break;

		case R.id.iv_uavatar: // 点击头像，跳转到个人主页
			if (mAvatarClickable) {
				Bundle avatarBundle = new Bundle();
				avatarBundle.putInt("user_id", content.getUserid());
				ActivityUtils.startFragment(mContext, UserHomepageFragment.class.getName(), avatarBundle);
			}
			break;
		case R.id.iv_complain:
			
			// Content the user owns gets a one-item menu whose only entry, index 0, sends a delete
			// request. Any other content gets a two-item menu.
			if(content.isowned()){
			final String[] item1 = { "\u5220\u9664" };
			AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
			builder1.setTitle("");
			builder1.setItems(item1, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
					case 0:
						mTaskId = HttpController.deleteContent(content.getFeedid(), position); // 删除内容
						break;
					}
				}

			});
			AlertDialog dialog1 = builder1.create();
			// Touching outside the dialog dismisses it without taking any action.
			dialog1.setCanceledOnTouchOutside(true);
			dialog1.show();
			
			// The delete event is recorded when the menu opens, before any choice is made.
			MobclickAgent.onEvent(mContext, "discover_delete");
			}else{
				final String[] item = { "\u4e3e\u62a5",
						"\u5c4f\u853d\u6b64\u5185\u5bb9" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("");
				builder.setItems(item, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0: // 进入举报页面
							Bundle bundle = new Bundle();
							bundle.putInt("feed_id", feedId);
							ActivityUtils.startFragment(mContext, 
									ComplainFragment.class.getName(), bundle);
							
							MobclickAgent.onEvent(mContext, "discover_report");
							break;
						case 1: // 屏蔽内容
							// The shield request carries the current account's user id along with
							// the feed id and position, and the returned id replaces mTaskId.
							mTaskId = HttpController.shieldContent(feedId, AccountManager.getInstance().getAccount().getUserId(), position);
							
							MobclickAgent.onEvent(mContext, "discover_block");
							break;
						}
					}

				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
			break;
		case R.id.rl_share:
			String shareTxt = content.getContent();
			// Null or empty text is replaced with two spaces, so shareContent never receives null
			// or empty text.
			if (shareTxt == null || shareTxt.length() == 0) {
				shareTxt = "  ";
			}
			
			// Stays null when there are no attachments; otherwise the first attachment's small
			// image URL is shared.
			String imageUrl = null;
			if (content.getAttachements() != null && content.getAttachements().size() > 0) {
				imageUrl = content.getAttachements().get(0).getSmallurl();
			}
			ShareUtils.shareContent(mContext, content.getFeedid(), shareTxt, imageUrl);
			
			MobclickAgent.onEvent(mContext, "discover_share");
			
			break;
		default:
			break;
		}
	}

	

	

}
