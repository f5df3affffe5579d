/*
 * Adapter that lists Component titles, one ComponentViewHolder per row, inflated from
 * item_component. It keeps the list given to the constructor by reference, so replaceAll changes
 * the caller's list in place. An optional click listener receives the Component for the tapped
 * row.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Component;

import java.util.List;

public class ComponentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ComponentRecyclerAdapter.class.getSimpleName();

    private List<Component> mComponets;
    private OnItemClickLitener mOnItemClickLitener;

    public ComponentRecyclerAdapter(List<Component> components) {
        this.mComponets = components;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_component, parent, false);

        return ComponentViewHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ComponentViewHolder componentViewHolder = (ComponentViewHolder) viewHolder;
        componentViewHolder.setItemContent(mComponets.get(position));

        // The listener is read at bind time, so rows bound before setOnItemClickLitener was called
        // get no click handler until they are bound again.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(mComponets.get(position));
                }
            });
        }
    }

    public Component getItem(int position) {
        return mComponets != null ? mComponets.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mComponets.size();
    }

    /**
     * Clears the held list and refills it. When the new list is empty, only the removal of the old
     * rows is signalled: clearing 5 rows calls notifyItemRangeRemoved(0, 5).
     */
    public void replaceAll(List<Component> components) {
        int size = mComponets.size();
        mComponets.clear();

        if (components.size() > 0) {
            mComponets.addAll(components);
            notifyDataSetChanged();
        } else {
            notifyItemRangeRemoved(0, size);
        }
    }

    public interface OnItemClickLitener {

        void onItemClick(Component component);
    }

}
