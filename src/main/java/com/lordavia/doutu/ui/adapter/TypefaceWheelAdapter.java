/*
 * Wheel adapter that shows each name from the base adapter's list in the typeface at the same
 * index of the typefaces list, so the two lists must line up by position.
 */
package com.lordavia.doutu.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.doutu.R;
import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class TypefaceWheelAdapter extends BaseWheelAdapter<String> {

    private Context context;

    private List<Typeface> typefaces;


    public TypefaceWheelAdapter(Context context, List<Typeface> typefaces) {
        this.context = context;
        this.typefaces = typefaces;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        // A new row inflates item_list and stores its holder in the tag; a reused row reads the
        // holder back and skips the view lookup.
        ViewHolder viewHolder=null;
        if (convertView == null) {
            viewHolder=new ViewHolder();
            // Inflating with a null parent means the root layout params from the XML are not
            // applied to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list, null);
            viewHolder.nameView= (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(mList.get(position));
        viewHolder.nameView.setTypeface(typefaces.get(position));
        return convertView;
    }

    private static class ViewHolder{
        TextView nameView;
    }
}
