/*
 * Backs a RecyclerView that shows one feed post as a header row, followed by either its comments
 * or its likes. Each row's kind comes from the stored content type of its ContentList. addHeader
 * puts the post at index 0, and addComments or addLikes replace every row after index 0, so the
 * header must be added before either list is loaded. The header's radio group records the chosen
 * list in listType and asks the listener to load it, and updateCommentList and updateLikeList
 * reuse that choice to reload. Avatar, image and plan taps open other fragments, while delete taps
 * confirm through a dialog before calling HttpController.
 */
package com.alveza.morning.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.alveza.morning.R;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.Comment;
import com.alveza.morning.controller.bean.ContentList;
import com.alveza.morning.controller.bean.Likes;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.view.adapter.viewholder.CommentHolder;
import com.alveza.morning.view.adapter.viewholder.ContentHeadHolder;
import com.alveza.morning.view.adapter.viewholder.LikeHolder;
import com.alveza.morning.view.bean.Contents;
import com.alveza.morning.view.fragment.CommonPlanDetailFragment;
import com.alveza.morning.view.fragment.DrinkDetailFragment;
import com.alveza.morning.view.fragment.HabitPlanIntroFragment;
import com.alveza.morning.view.fragment.MorningDetailFragment;
import com.alveza.morning.view.fragment.SleepDetailFragment;
import com.alveza.morning.view.fragment.SlideFragment;
import com.alveza.morning.view.fragment.UserHomepageFragment;

import java.util.ArrayList;
import java.util.List;

public class ContentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type constants are the same values that addHeader, addComments and addLikes store as
     * each ContentList's content type, so getItemViewType can return the stored type unchanged.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_LIKE = 2;

    private List<ContentList> mItemList;
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;
    private int mContentPosition;
    /**
     * Which list the header's radio group last selected; it starts as comments, and
     * updateCommentList and updateLikeList read it to decide whether to reload or to switch.
     */
    private int listType = TYPE_COMMENT;
    private int comments;
    private int likes;
    private boolean isLiked;

    /**
     * Header holder from the most recent header bind, kept so updateCommentList can switch its
     * radio group; it stays null until row 0 has been bound.
     */
    private ContentHeadHolder contentHeadHolder;

    public ContentDetailAdapter(Context context, List<ContentList> itemList) {
        mItemList = itemList;
        mContext = context;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Position of this post in the caller's feed, not a row index here; it is passed unchanged to
     * the delete calls and to onItemClick.
     */
    public void setContentPosition(int contentPosition) {
        mContentPosition = contentPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder;
        // Any type other than the three constants throws, so every ContentList must carry one of
        // them.
        switch (viewType) {
            case TYPE_HEAD:
                holder = ContentHeadHolder.newInstance(
                        LayoutInflater.from(context).inflate(R.layout.item_content_detail,
                                parent, false));
                break;
            case TYPE_COMMENT:
                holder = CommentHolder.newInstance(LayoutInflater.from(context).inflate(
                        R.layout.item_comment, parent, false));
                break;
            case TYPE_LIKE:
                // Like rows reuse the comment row layout and differ only in the holder that fills
                // it.
                holder = LikeHolder.newInstance(LayoutInflater.from(context).inflate(
                        R.layout.item_comment, parent, false));
                break;
            default:
                throw new RuntimeException("There is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEAD:
                // Cached for updateCommentList, which must reach the header's radio group outside
                // of binding.
                contentHeadHolder = (ContentHeadHolder) viewHolder;
                comments = mItemList.get(position).getContents().getComments();
                likes = mItemList.get(position).getContents().getLikes();
                contentHeadHolder.setItemContent(mItemList.get(position).getContents());

                contentHeadHolder.getmPic().setOnClickListener(new View.OnClickListener() {// 头像点击
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        // The row is looked up by the holder's position at click time, not the
                        // bound position, so the avatar opens the user shown in that row now.
                        args.putInt("user_id",
                                mItemList.get(viewHolder.getPosition()).getContents().getUserid());
                        ActivityUtils.startFragment(mContext,
                                UserHomepageFragment.class.getName(), args);
                    }
                });

                contentHeadHolder.getImageContent().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Contents contents = mItemList.get(viewHolder.getPosition()).getContents();

                        // Only the first attachment is previewed, so the slide list has one URL
                        // and starts at index 0.
                        if (contents.getAttachements() != null && contents.getAttachements().size() > 0) {//大图预览
                            List<String> imageUrls = new ArrayList<>();
                            imageUrls.add(contents.getAttachements().get(0).getBigurl());

                            Bundle args = new Bundle();
                            args.putInt("slide_image_position", 0);
                            args.putStringArrayList("slide_images", (ArrayList<String>) imageUrls);
                            ActivityUtils.startFragment(mContext, SlideFragment.class.getName(), args, false);
                        }
                    }
                });

                contentHeadHolder.getmRadioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_comment_detail://评论

                                // listType is set before the callback so that a later
                                // updateCommentList or updateLikeList sees the list the user
                                // chose.
                                listType = TYPE_COMMENT;
                                if (mOnItemClickLitener != null) {
                                    mOnItemClickLitener.onCommentSelected();
                                }
                                break;
                            case R.id.rb_nice_detail://赞好友列表

                                listType = TYPE_LIKE;
                                if (mOnItemClickLitener != null) {
                                    mOnItemClickLitener.onLikeListSelected();
                                }
                                break;
                        }
                    }
                });

                contentHeadHolder.getmDelete().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The post is deleted by its feed id, together with its position in the
                        // caller's feed.
                        showDeleteContentDialog(mItemList.get(position).getContents().getFeedid(), mContentPosition);
                    }
                });

                contentHeadHolder.getKeep().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {//跳转计划
                        // The plan always comes from row 0, which holds the header's Contents.
                        Contents contents = mItemList.get(0).getContents();
                        if (contents != null) {
                            long planId = contents.getPlanid();
                            String planName = contents.getPlanname();
                            // A null result means the local store has no such plan, so the intro
                            // page opens with the id and name. Otherwise the plan id chooses a
                            // dedicated detail page for morning, early sleep or drink, and any
                            // other id goes to the common page.
                            Plan plan = PlanController.getInstance().getPlanByPlanId(planId);
                            // check plan
                            if (plan == null) {
                                Bundle args = new Bundle();
                                args.putLong("plan_id", planId);
                                args.putString("plan_name", planName);
                                ActivityUtils.startFragment(mContext,
                                        HabitPlanIntroFragment.class.getName(), args);

                            } else {
                                Bundle args = new Bundle();
                                args.putParcelable("plan", plan);
                                if (planId == Plan.PlanId.MORNING) {
                                    ActivityUtils.startFragment(mContext, MorningDetailFragment.class.getName(), args);
                                } else if (planId == Plan.PlanId.EARLYSLEEP) {
                                    ActivityUtils.startFragment(mContext, SleepDetailFragment.class.getName(), args);
                                } else if (planId == Plan.PlanId.DRINK) {
                                    ActivityUtils.startFragment(mContext, DrinkDetailFragment.class.getName(), args);
                                } else {
                                    ActivityUtils.startFragment(
                                            mContext, CommonPlanDetailFragment.class.getName(), args);
                                }
                            }
                        }
                    }
                });

                break;
            case TYPE_COMMENT:
                CommentHolder commentHolder = (CommentHolder) viewHolder;
                commentHolder.setItemContent(mItemList.get(position).getComment());

                commentHolder.getmDelete().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { // delete this comment
                        // The feed id comes from the header at row 0 and the comment id from this
                        // row, so deleting a comment needs the header in place.
                        showDeleteCommentDialog(mItemList.get(0).getContents().getFeedid(),
                                mItemList.get(viewHolder.getPosition()).getComment().getCommentid(),
                                mContentPosition
                        );
                    }
                });

                commentHolder.getmPic().setOnClickListener(new View.OnClickListener() {// 评论列表用户头像点击
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putInt("user_id",
                                mItemList.get(viewHolder.getPosition()).getComment().getUserid());
                        ActivityUtils.startFragment(mContext,
                                UserHomepageFragment.class.getName(), args);
                    }
                });
                break;
            case TYPE_LIKE:
                LikeHolder likeHolder = (LikeHolder) viewHolder;
                likeHolder.setItemContent(mItemList.get(position).getLikes());

                likeHolder.getmPic().setOnClickListener(new View.OnClickListener() {// 赞用户头像点击
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putInt("user_id",
                                mItemList.get(viewHolder.getPosition()).getLikes().getUserid());
                        ActivityUtils.startFragment(mContext,
                                UserHomepageFragment.class.getName(), args);
                    }
                });
                break;
        }

        // A tap on the whole row passes that row's Comment. Header and like rows are built without
        // a comment by this adapter, so listeners must expect whatever getComment returns for
        // them.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, mItemList.get(viewHolder.getPosition()).getComment(),
                            mContentPosition);
                }
            });
        }
    }

    /**
     * Cancel only dismisses the dialog. Confirm asks HttpController to delete the post; this list
     * is not changed here.
     */
    private void showDeleteContentDialog(final int feedId, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.dialog_title_delete_content));
        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancle), null);
        builder.setPositiveButton(mContext.getString(R.string.dialog_button_comfirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HttpController.deleteContent(feedId, position);
            }
        });
        builder.show();
    }

    /**
     * Confirm sends the delete request only. Removing the row is left to deleteComment once it is
     * called.
     */
    private void showDeleteCommentDialog(final int feedId, final int commentId, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.dialog_title_delete_comment));
        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancle), null);
        builder.setPositiveButton(mContext.getString(R.string.dialog_button_comfirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HttpController.deleteComment(feedId, commentId, position);
            }
        });
        builder.show();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position).getContentType();
    }

    /**
     * Scans from the header down, removes the first comment row whose id matches and animates just
     * that removal. If no row matches, the list is left unchanged.
     */
    public void deleteComment(int commentId) {
        for (int i = 0; i < mItemList.size(); i++) {
            ContentList contentList = mItemList.get(i);
            if (contentList.getContentType() == TYPE_COMMENT && contentList.getComment().getCommentid() == commentId) {
                mItemList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Inserts at index 0 without removing an existing header, so calling it twice leaves two
     * header rows.
     */
    public void addHeader(Contents contents) {
        ContentList contentList = new ContentList();
        contentList.setContentType(TYPE_HEAD);
        contentList.setContents(contents);
        mItemList.add(0, contentList);
        notifyItemInserted(0);
    }

    public void updateHeader() {
        notifyItemChanged(0);
    }

    /**
     * Replaces every row after the header with the given comments. For example, [head, c1, c2, c3]
     * with two new comments becomes [head], then [head, n1, n2]. On an empty list, addAll at index
     * 1 throws IndexOutOfBoundsException, so the header must come first.
     */
    public void addComments(List<Comment> comments) {
        List<ContentList> contents = new ArrayList<>();
        for (Comment c : comments) {
            ContentList contentList = new ContentList();
            contentList.setContentType(TYPE_COMMENT);
            contentList.setComment(c);
            contents.add(contentList);
        }
        // Removes from the end down to index 1, so earlier indices do not shift during the loop
        // and row 0 survives.
        for (int i = mItemList.size() - 1; i > 0; i--) {
            mItemList.remove(i);
        }
        mItemList.addAll(1, contents);
        // A full refresh is used because rows were both removed and inserted.
        notifyDataSetChanged();
    }

    /**
     * Same replacement as addComments, but with like rows, so the list after the header switches
     * from comments to likes.
     */
    public void addLikes(List<Likes> likes) {
        List<ContentList> contents = new ArrayList<>();
        for (Likes l : likes) {
            ContentList contentList = new ContentList();
            contentList.setContentType(TYPE_LIKE);
            contentList.setLikes(l);
            contents.add(contentList);
        }
        for (int i = mItemList.size() - 1; i > 0; i--) {
            mItemList.remove(i);
        }
        mItemList.addAll(1, contents);
        notifyDataSetChanged();
    }

    /**
     * If comments are showing, the listener is asked to reload them. Otherwise checking the
     * comment button fires onCheckedChanged, which sets listType and calls onCommentSelected. This
     * needs a listener and a bound header.
     */
    public void updateCommentList() {
        if (listType == TYPE_COMMENT) {
            mOnItemClickLitener.onCommentSelected();
        } else {
            contentHeadHolder.getmRadioGroup().check(R.id.rb_comment_detail);
        }
    }

    /**
     * Reloads only while the like list is showing; otherwise it does nothing and the comment list
     * stays.
     */
    public void updateLikeList() {
        if (listType == TYPE_LIKE) {
            mOnItemClickLitener.onLikeListSelected();
        }
    }

    /**
     * onItemClick receives the row's comment and the post's feed position; the two selection
     * callbacks are expected to load their list and pass it to addComments or addLikes.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, Comment comment, int position);
        void onCommentSelected();
        void onLikeListSelected();
    }
}
