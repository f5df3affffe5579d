/*
 * Binds a list of Plan objects to a RecyclerView using item_plan_base rows and
 * RecommendPlanViewHolder. addData appends further plans, and row taps are reported with the
 * tapped plan to an optional listener.
 */
package com.alveza.morning.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveza.morning.R;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.view.adapter.viewholder.RecommendPlanViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划列表（可加入的计划模板）
 */
public class RecommedPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Plan> mPlans;
    private OnItemClickLitener mOnItemClickLitener;

    public RecommedPlanAdapter(ArrayList<Plan> plans) {
        // The given list is kept as is, not copied. Null starts an empty list.
        mPlans = plans != null ? plans : new ArrayList<Plan>();
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public void addData(List<Plan> plans) {
        if (plans != null && !plans.isEmpty()) {
            int start = mPlans.size();
            mPlans.addAll(plans);
            // Only the appended range is announced, so existing rows are not rebound. For example,
            // 10 existing plans plus 5 new give an insert at 10 for 5 items.
            notifyItemRangeInserted(start, plans.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_base, parent, false);
        return RecommendPlanViewHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((RecommendPlanViewHolder) holder).setItemContent(mPlans.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so later
                // inserts don't send a tap to the wrong plan. NO_POSITION means the row is on its
                // way out, and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickLitener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickLitener.onItemClick(v, pos, mPlans.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlans.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position, Plan plan);
    }
}
