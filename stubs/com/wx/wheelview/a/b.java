// Stand-in for the WheelView library's adapter base class: a BaseAdapter over the list a_3 whose
// rows are made by the subclass's a(position, convertView, parent).
package com.wx.wheelview.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class b<T> extends BaseAdapter {

    protected List<T> a_3 = new ArrayList<>();

    /** Makes the row for position, like getView. */
    protected abstract View a(int position, View convertView, ViewGroup parent);

    /** Replaces the data; WheelView.setWheelData hands its list over through this. */
    public void setData(List<T> data) {
        a_3 = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return a_3 == null ? 0 : a_3.size();
    }

    @Override
    public T getItem(int position) {
        return a_3.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return a(position, convertView, parent);
    }
}
