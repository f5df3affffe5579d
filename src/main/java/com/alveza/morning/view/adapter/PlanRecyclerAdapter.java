/*
 * Shows a list of Plan objects in a RecyclerView, picking one of six row layouts for each item.
 * getItemViewType maps each plan's type to a view-type code, and for recommended-added plans it
 * uses the plan id as well. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it and sends clicks to the single OnItemClickLitener. The caller's list mPlans is edited
 * in place by every mutator, each of which then sends the matching fine-grained notify call so the
 * RecyclerView's positions stay in step with the list. removePlanData also deletes the plan
 * through PlanController before it removes the row.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.view.adapter.viewholder.PlanBannerViewHolder;
import com.alveza.morning.view.adapter.viewholder.PlanCountDownViewHolder;
import com.alveza.morning.view.adapter.viewholder.PlanCustomRemindViewHolder;
import com.alveza.morning.view.adapter.viewholder.PlanDrinkViewHolder;
import com.alveza.morning.view.adapter.viewholder.PlanNormalViewHolder;
import com.alveza.morning.view.adapter.viewholder.RecommendPlanViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PlanRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = PlanRecyclerAdapter.class.getSimpleName();

    /**
     * Held by reference from the constructor and handed out by getItems, so edits made outside
     * these methods do not send any notify call.
     */
    private List<Plan> mPlans;
    private int mDayWaterNum = 0;

    /**
     * View-type codes produced by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; any code returned here needs a case in onCreateViewHolder, or creating the
     * row throws.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_REMIND = 1;
    private static final int TYPE_COUNTDOWN = 2;

    private static final int TYPE_RECOMMEND = 3;
    private static final int TYPE_BANNER = 4;
    private static final int TYPE_DRINK = 5;

    private OnItemClickLitener mOnItemClickLitener;

    public PlanRecyclerAdapter(List<Plan> plans) {
        mPlans = plans;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * Callback for row taps and for the check-in button on normal and drink rows; every call
     * passes the position read from the holder at click time.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, int itemType, Plan item);

        /**
         * 此方法是操作按钮的点击方法
         *
         * @param view
         * @param position
         */
        void onBtnClick(View view, int position, Plan data);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // choose by type
        Context context = parent.getContext();
        // An unknown viewType throws rather than returning null, because RecyclerView needs a
        // holder for every type that getItemViewType can produce.
        switch (viewType) {
            case TYPE_NORMAL:
                viewHolder = PlanNormalViewHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.item_plan_normal, parent, false));
                break;
            case TYPE_REMIND:
                viewHolder = PlanCustomRemindViewHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.item_plan_remind, parent, false));
                break;
            case TYPE_COUNTDOWN:
                viewHolder = PlanCountDownViewHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.item_plan_countdown, parent, false));
                break;
            case TYPE_RECOMMEND:
                viewHolder = RecommendPlanViewHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.item_plan_base, parent, false));
                break;

            case TYPE_BANNER:
                viewHolder = PlanBannerViewHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.item_plan_banner, parent, false));
                break;
            case TYPE_DRINK:
                viewHolder = PlanDrinkViewHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.item_plan_drink, parent, false));
                break;
            default:
                throw new RuntimeException("There is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        //类型转换
        switch (getItemViewType(position)) {
            case TYPE_NORMAL:
                PlanNormalViewHolder planNormalViewHolder = (PlanNormalViewHolder) viewHolder;
                planNormalViewHolder.setItemContent(mPlans.get(position));
                // The listener reads the holder's current position when clicked instead of the
                // position it was bound with, so a row that shifted after an insert above it still
                // reports its own plan.
                planNormalViewHolder.getItemCheckIn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = viewHolder.getPosition();
                        Plan plan = mPlans.get(position);
                        if (mOnItemClickLitener != null) {
                            mOnItemClickLitener.onBtnClick(view, position, plan);
                        }
                    }
                });
                break;
            case TYPE_COUNTDOWN:
                PlanCountDownViewHolder planCountDownViewHolder = (PlanCountDownViewHolder) viewHolder;
                planCountDownViewHolder.setItemContent(mPlans.get(position));
                break;
            case TYPE_REMIND:
                PlanCustomRemindViewHolder planCommonViewHolder = (PlanCustomRemindViewHolder) viewHolder;
                planCommonViewHolder.setItemContent(mPlans.get(position));
                break;
            case TYPE_RECOMMEND:
                RecommendPlanViewHolder recommendPlanViewHolder = (RecommendPlanViewHolder) viewHolder;
                recommendPlanViewHolder.setItemContent(mPlans.get(position));
                break;

            case TYPE_BANNER:
                PlanBannerViewHolder planBannerViewHolder = (PlanBannerViewHolder) viewHolder;
                planBannerViewHolder.setItemContent(mPlans.get(position));
                break;

            case TYPE_DRINK:
                PlanDrinkViewHolder planDrinkViewHolder = (PlanDrinkViewHolder) viewHolder;
                planDrinkViewHolder.setItemContent(mPlans.get(position));

                // Same check-in wiring as normal rows; the countdown, remind, recommend and banner
                // rows get no button listener.
                planDrinkViewHolder.getItemCheckIn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = viewHolder.getPosition();
                        Plan plan = mPlans.get(position);
                        if (mOnItemClickLitener != null) {
                            mOnItemClickLitener.onBtnClick(view, position, plan);
                        }
                    }
                });
                break;

            default:
                break;
        }

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            // Attached only if a listener was set at bind time, so a listener set later reaches a
            // row only after that row is rebound; the item type passed is the plan's own planType,
            // not the view-type code.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getPosition();
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position, mPlans.get(position).getPlanType(), mPlans.get(position));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Fallback for any plan type that neither the id check nor the switch below matches.
        int planType = TYPE_NORMAL;

        Plan plan = mPlans.get(position);
        // plans of type 0 are shown by their fixed plan id
        if (plan.getPlanType() == Plan.PlanType.RECOM_ADDED) {
            // A recommended-added plan with the MORNING or EARLYSLEEP id shows as a normal row and
            // one with the DRINK id as a drink row; any other id goes on to the switch.
            if (plan.getPlanId() == Plan.PlanId.MORNING) {
                return TYPE_NORMAL;
            } else if (plan.getPlanId() == Plan.PlanId.DRINK) {
                return TYPE_DRINK;
            } else if (plan.getPlanId() == Plan.PlanId.EARLYSLEEP) {
                return TYPE_NORMAL;
            }
        }

        // Example: a plan of type REMIND maps to TYPE_REMIND, so onCreateViewHolder inflates
        // item_plan_remind for it.
        switch (plan.getPlanType()) {

            case Plan.PlanType.REMIND:
                planType = TYPE_REMIND;
                break;

            case Plan.PlanType.COUNTDOWN:
                planType = TYPE_COUNTDOWN;
                break;

            case Plan.PlanType.RECOM_INTRO:
                planType = TYPE_RECOMMEND;
                break;

            case Plan.PlanType.BANNER:
                planType = TYPE_BANNER;
                break;
            default:
                break;
        }

        return planType;
    }

    /**
     * 根据position取得当前的项数据
     *
     * @param position
     * @return Plan
     */
    public Plan getItem(int position) {
        // Returns null only when the list itself is null; a position out of range still throws
        // from List.get.
        if (mPlans != null) {
            return mPlans.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mPlans.size();
    }

    // add one plan to the first
    public void addData(Plan aPlan) {
        // remove the plan which has the same planId
        removeItem(aPlan.getPlanId());

        // Any earlier row with the same planId has just been removed, and removeItem sent its own
        // removal notification, so a re-added plan moves to the top instead of appearing twice.
        mPlans.add(0, aPlan);
        notifyItemInserted(0);
    }

    /**
     * Deletes the plan from storage first and then from the list; if the id is not in mPlans, no
     * row changes.
     */
    public void removePlanData(Context mContext, long planId) {
        //删除数据库
        PlanController.getInstance().deletePlan(mContext, planId);
        //更新UI界面
        removeItem(planId);
    }

    // add a collection of data
    public void addData(List<Plan> datas) {
        mPlans.addAll(datas);
        // The start index is computed after addAll: with 5 plans and 3 new ones the size is 8, so
        // rows 5 to 7 are reported inserted.
        notifyItemRangeInserted(mPlans.size() - datas.size(), datas.size());
    }

    /**
     * Inserts datas just before the first BANNER plan and keeps their order; with no banner, i
     * ends at the list size and they go at the end. Example: [A, B, Banner] plus [X, Y] gives [A,
     * B, X, Y, Banner], with rows 2 and 3 reported.
     */
    public void addToStarteOfBanner(List<Plan> datas) {
        // Null or empty input returns without any notify call.
        if (null == datas || datas.size() == 0) {
            return;
        }

        if (null == mPlans) {
            mPlans = new ArrayList<>();
        }
        int i = 0;

        for (Plan plan : mPlans) {
            if (plan.getPlanType() == Plan.PlanType.BANNER) {
                break;
            }
            i++;
        }

        int index = i;
        for (Plan plan : datas) {
            mPlans.add(index, plan);
            index++;
        }

        notifyItemRangeInserted(i, datas.size());
    }

    //add plan to the end
    public void addToTheEnd(Plan plan) {
        // Creates the list on first use, so this works even when the adapter was built with null.
        mPlans = (mPlans == null) ? (new ArrayList<Plan>()) : (mPlans);
        mPlans.add(plan);
        int target_position = mPlans.size() - 1;
        notifyItemInserted(target_position);
    }

    /**
     * Replaces the first plan with this id by a fresh copy that PlanController loads, keeps it at
     * the same index and reports only that row changed; nothing happens when no plan matches.
     */
    public void changeData(long planId) {
        int size = mPlans.size();
        Plan updated_plan = null;
        for (int i = 0; i < size; i++) {
            if (mPlans.get(i).getPlanId() == planId) {

                mPlans.remove(i);

                updated_plan = PlanController.getInstance().getPlanByPlanId(planId);
                mPlans.add(i, updated_plan);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Removes only the first plan with this id; the break is needed because the list shrinks while
     * size stays fixed.
     */
    public void removeItem(long planId) {
        int size = mPlans.size();
        for (int i = 0; i < size; i++) {
            if (mPlans.get(i).getPlanId() == planId) {
                mPlans.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * 使用全部的datas来更新到当前的DataAdapter中
     * 这里使用的是用新的数据去替换原有的datas
     *
     * @param list
     */
    public void replaceAllPlans(List<Plan> list) {
        // Size is saved before clear so the removed range can still be reported when the new list
        // is empty; a non-empty list is copied into the same mPlans object and triggers a full
        // refresh.
        int size = mPlans.size();
        mPlans.clear();
        if (list.size() > 0) {
            mPlans.addAll(list);
            notifyDataSetChanged();

        } else {
            notifyItemRangeRemoved(0, size);


        }
    }

    /**
     * 获取目前的Data数据
     *
     * @return List
     */
    public List<Plan> getItems() {
        // Returns the live backing list, not a copy.
        return mPlans;
    }

}
