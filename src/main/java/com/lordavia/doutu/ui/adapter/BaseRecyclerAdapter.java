/*
 * Generic RecyclerView adapter that keeps items in a raw list and leaves layouts, holder creation
 * and binding to subclasses. RecyclerView calls getItemViewType, which routes to getLayoutType.
 * onCreateViewHolder inflates the layout chosen by that type and passes it to createViewHolder.
 * onBindViewHolder calls fillViewHolder and then attaches the shared click listeners with the
 * bound position.
 */
package com.lordavia.doutu.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    private int selectedPosition = RecyclerView.NO_POSITION;
    protected ArrayList items = new ArrayList();
    protected BaseViewHolder.OnItemClickListener onItemClickListener;
    protected BaseViewHolder.OnItemLongClickListener onItemLongClickListener;

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // A negative view type or a null layout table gives a null holder.
        if (viewType >= 0 && getLayoutIds() != null) {
            BaseViewHolder viewHolder = null;
            int[] ids = getLayoutIds();
            if (ids.length >= 1) {
                int layout;
                // 只有一个布局时所有类型共用
                if (ids.length == 1) {
                    layout = ids[0];
                } else {
                    // With several layouts the view type is used directly as an index, so the
                    // types must run from 0 to length minus one.
                    layout = ids[viewType];
                }
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                viewHolder = createViewHolder(view, viewType);
            }
            return viewHolder;
        } else {
            return null;
        }
    }

    public abstract BaseViewHolder createViewHolder(View view, int viewType);

    @SuppressWarnings("unchecked")
    public <T> T getItem(int position) {
        // The cast is unchecked, so an item of the wrong type shows up as a ClassCastException
        // where the caller uses the result.
        return (T) items.get(position);
    }

    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(BaseViewHolder.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public abstract void fillViewHolder(BaseViewHolder holder, int position);

    public void addItem(Object item) {
        this.items.add(item);
    }

    /**
     * Replaces the contents by copying the given list, and a null list just empties the adapter.
     * The method does not notify the RecyclerView itself.
     */
    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public abstract int getLayoutType(int position);

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Any exception from filling or from listener setup is printed and swallowed, so a failing
        // row stays partly bound instead of crashing the list.
        try {
            fillViewHolder(holder, position);
            // Listeners are set again on every bind so the captured index matches the position
            // this recycled holder now shows.
            holder.setOnItemClickListener(onItemClickListener, position);
            holder.setOnItemLongClickListener(onItemLongClickListener, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract int[] getLayoutIds();

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
