package com.lordavia.doutu.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Create a new instance of this class.
     * @param itemView the holder's item view.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Unchecked cast: returns null when the id is absent, and a wrong V fails at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    /**
     * Set a listener on the item.
     * @param listener the listener to set.
     */
    public void setOnItemClickListener(final OnItemClickListener listener, final int index) {
        // Clearing on null stops a recycled holder from keeping the previous row's listener.
        if(listener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // index is fixed when the listener is set and is not read from the adapter at
                    // click time.
                    listener.onItemClick(view, index);
                }
            });
        }
    }

    /**
     * Set a long listener on the item.
     * @param listener the listener to set.
     */
    public void setOnItemLongClickListener(final OnItemLongClickListener listener, final int index) {
        if(listener == null) {
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The returned value decides whether the long press is consumed; true stops a
                    // click from following it.
                    return listener.onItemLongClick(view, index);
                }
            });
        }
    }

    /**
     * A listener interface for a view's item click.
     */
    public interface OnItemClickListener {

        /**
         * Called when the item is clicked at the given position.
         * @param view the item view.
         * @param position the item position.
         */
        void onItemClick(View view, int position);
    }

    /**
     * A listener interface for a view's item long click.
     */
    public interface OnItemLongClickListener {

        /**
         * Called when the item is long clicked at the given position.
         * @param view the item view.
         * @param position the item position.
         * @return A boolean for consuming long click event.
         */
        boolean onItemLongClick(View view, int position);
    }

}
