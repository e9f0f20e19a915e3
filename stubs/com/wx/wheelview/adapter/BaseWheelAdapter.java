// Stand-in for the WheelView library's adapter base class: a BaseAdapter over the list mList whose
// rows are made by the subclass's bindView(position, convertView, parent).
package com.wx.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWheelAdapter<T> extends BaseAdapter {

    protected List<T> mList = new ArrayList<>();

    /** Makes the row for position, like getView. */
    protected abstract View bindView(int position, View convertView, ViewGroup parent);

    /** Replaces the data; WheelView.setWheelData hands its list over through this. */
    public void setData(List<T> data) {
        mList = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }
}
