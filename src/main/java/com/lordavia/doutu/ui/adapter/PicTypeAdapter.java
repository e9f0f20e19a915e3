/*
 * Grid adapter for picture categories. Each picture row shows the asset image from picTypes and
 * the name from the pic_type_names string array at the same position. It uses the same 0/1/2 type
 * scheme, ad handling and layout order as the picture list adapter. It can also force footer rows
 * to a fixed height.
 */
package com.lordavia.doutu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.core.channel.ChannelInfo;
import com.lordavia.doutu.R;
import com.lordavia.doutu.bean.NativeAdItem;
import com.lordavia.doutu.util.DensityUtils;

import java.util.List;

import me.xiaopan.sketch.SketchImageView;

public class PicTypeAdapter extends AdAdapter {

	private Context context;
	private List<String> picTypes;
	private String[] typeNames;
	private int columns=1;
	private int pageSize=-1;
	private boolean fixedHeight;
    private int margin;

	public PicTypeAdapter(Context context, List<String> picTypes) {
		this.context = context;
		// The names are read once, and rows index this array by adapter position, so it needs an
		// entry for every picture row position.
		this.typeNames=context.getResources().getStringArray(R.array.pic_type_names);
		this.picTypes = picTypes;
        margin= DensityUtils.dpToPx(context,10);

	}

	@Override
	public BaseViewHolder createViewHolder(View view, int viewType) {
		if(viewType==1){
			return new AdViewHolder(view);
		}else if (viewType == 0){
			return new PicTypeViewHolder(view);
		}else {
			return new BaseViewHolder(view);
		}	}

	@Override
	public void fillViewHolder(BaseViewHolder holder, int position) {
		int type=getItemViewType(position);
		if (type==1&&getAdHelper()!=null) {
			if (!ChannelInfo.getInstance().useAdContainer()) {
                ViewGroup.LayoutParams layoutParams=holder.itemView.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams=new ViewGroup.MarginLayoutParams(layoutParams);
                marginLayoutParams.setMargins(margin, 0, margin, 0);
                holder.itemView.setLayoutParams(marginLayoutParams);
                getAdHelper().showInContainer((ViewGroup) holder.itemView, position);
            } else {
                View adContainer=holder.itemView.findViewById(R.id.ad_container);
                getAdHelper().showInContainer((ViewGroup) adContainer, position);
            }
		}else if (type == 2){
			// When fixedHeight is true the footer row is forced to 120 dp tall; the flag defaults
			// to false.
			if (fixedHeight){
				ViewGroup.LayoutParams layoutParams=holder.itemView.getLayoutParams();
				layoutParams.height= DensityUtils.dpToPx(context, 120);
				holder.itemView.setLayoutParams(layoutParams);
			}
		}
		else if (type == 0) {
			PicTypeViewHolder viewHolder = (PicTypeViewHolder) holder;
			viewHolder.itemView.setTag(position);
			// Rows read picTypes and typeNames by adapter position, not from the item, so both
			// must be at least as long as the highest picture row position.
			String mPath = picTypes.get(position);
			viewHolder.typeLabel.setText(typeNames[position]);
			viewHolder.imageView.getOptions().setDecodeGifImage(true);
			viewHolder.imageView.displayAssetImage(mPath);

		}
	}

	@Override
	public int getLayoutType(int position) {
		// Unlike the picture list, an item that is not a NativeAdItem counts as a picture row
		// instead of failing a cast.
		Object object = getItem(position);
		// 0: 图片, 1: 广告, 2: 底部横幅
		if (object==null){
			return 2;
		}
		else if (object instanceof NativeAdItem){
			if (((NativeAdItem)object).isAd()){
				return 1;
			}else
				return 0;
		}
		return 0;
	}

	@Override
	public int[] getLayoutIds() {
		return new int[]{R.layout.item_grid_view_pic_type
				,R.layout.item_native_ad
				,R.layout.layout_banner_footer};
	}

	private class PicTypeViewHolder extends BaseViewHolder {

		SketchImageView imageView;
		TextView typeLabel;

		PicTypeViewHolder(View itemView) {
			super(itemView);
			imageView = (SketchImageView) itemView.findViewById(R.id.iv_emoticon);
			typeLabel = (TextView) itemView.findViewById(R.id.pic_type);
			itemView.setTag(this);
		}
	}
}
