/*
 * RecyclerView adapter that lists plans, each row with a delete button, over a list the caller
 * passes in and keeps sharing. A delete tap first requires a network connection. A plan of type
 * RECOM_ADDED is unsubscribed through HttpController, and its row is not removed here. Any other
 * plan has its reminder deleted through PlanController and its row removed with notifyItemRemoved.
 * removePlanData instead deletes the whole plan through PlanController before removing the row.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.viewholder.EditHolder;

import java.util.List;

public class EditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    private List<Plan> mPlans;
    private Context mContext;

    public EditAdapter(Context context,List<Plan> plans) {
        super();
        // The list is kept by reference, so addPlans and removeItem also change the caller's list.
        mPlans = plans;
        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delete_edit, parent, false);
        return EditHolder.newInstance(mView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        EditHolder editHolder = (EditHolder) holder;
        editHolder.setItemContent(mPlans.get(position));
        // A new listener is attached on every bind. It looks up the plan by holder.getPosition()
        // when tapped, so it follows the row's current position rather than the one it was bound
        // at.
        editHolder.getmDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a toast is shown and neither the server nor the list is touched.
                if (!NetUtils.isConnected(mContext)) {
                    ToastUtils.showShort(mContext, mContext.getString(R.string.tips_check_net_setting));
                    return;
                }
                Plan plan = mPlans.get(holder.getPosition());
                if (plan.getPlanType() == Plan.PlanType.RECOM_ADDED) {
                    // 退订计划
                    HttpController.exitPlan(AccountManager.getInstance().getAccount().userId, plan.getPlanId());
                } else {
                    // Only the reminder is deleted here, not the plan itself as in removePlanData,
                    // and the row is dropped locally.
                    PlanController.getInstance().deleteRemind(mContext,plan.getPlanId());
                    removeItem(plan.getPlanId());
                }

            }
        });
    }



    @Override
    public int getItemCount() {
        return mPlans.size();
    }

    public  void addPlans(List<Plan> newPlans){
        // Everything is appended and the whole list is refreshed. A null argument would throw.
        mPlans.addAll(newPlans);
        notifyDataSetChanged();
    }

    //删除自己的计划
    public void removeItem(long planId) {
        int size = mPlans.size();
        // The loop stops after the first match because size is cached while the list shrinks.
        // notifyItemRemoved animates only that row.
        for(int i=0;i < size ;i++){
            Plan plan = mPlans.get(i);
            if(plan.getPlanId() == planId){
                mPlans.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void removePlanData(Context context, long planId) {
        PlanController.getInstance().deletePlan(context,planId);
        removeItem(planId);
    }

}
