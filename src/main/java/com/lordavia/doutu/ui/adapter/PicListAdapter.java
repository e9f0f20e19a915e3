/*
 * Grid adapter for picture lists that mixes picture rows, native ad rows and footer rows.
 * getLayoutType maps each item to 0 for a non-ad item, 1 for an ad and 2 for a null entry. That
 * number indexes getLayoutIds and picks the holder class in createViewHolder. fillViewHolder hands
 * ad rows to the loader set through AdAdapter. It loads pictures with Sketch from assets, from
 * files or from a bundled drawable, depending on the PicBean type.
 */
package com.lordavia.doutu.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.core.channel.ChannelInfo;
import com.lordavia.doutu.R;
import com.lordavia.doutu.bean.NativeAdItem;
import com.lordavia.doutu.bean.PicBean;
import com.lordavia.doutu.util.DensityUtils;

import java.io.File;

import me.xiaopan.sketch.SketchImageView;

public class PicListAdapter extends AdAdapter {


    private Context context;
    private int margin;
    /**
     * -1 leaves row backgrounds as inflated; only 0 makes them transparent.
     */
    private int backgroundMode = -1;
    private int lockMode = 1;

    public PicListAdapter(Context context) {
        this.context = context;
        // Ten dp is converted to pixels once and used as the side margins of ad rows.
        margin = DensityUtils.dpToPx(context, 10);

    }

    public void setBackgroundMode(int backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        if (viewType == 1) {
            return new AdViewHolder(view);
        } else if (viewType == 0) {
            return new PicViewHolder(view);
        } else {
            return new BaseViewHolder(view);
        }
    }

    @Override
    public void fillViewHolder(BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Ad rows are left unfilled while no loader has been set.
        if (type == 1 && getAdHelper() != null) {
            // Without an ad container, the whole row view becomes the container with side margins,
            // so the root of item_native_ad must be a ViewGroup for the cast.
            if (!ChannelInfo.getInstance().useAdContainer()) {
                ViewGroup.LayoutParams layoutParams=holder.itemView.getLayoutParams();
                // Copying the existing params keeps the inflated width and height while adding the
                // margins.
                ViewGroup.MarginLayoutParams marginLayoutParams=new ViewGroup.MarginLayoutParams(layoutParams);
                marginLayoutParams.setMargins(margin, 0, margin, 0);
                holder.itemView.setLayoutParams(marginLayoutParams);
                getAdHelper().showInContainer((ViewGroup) holder.itemView, position);
            } else {
                View adContainer = holder.itemView.findViewById(R.id.ad_container);
                getAdHelper().showInContainer((ViewGroup) adContainer, position);
            }
        } else if (type == 0) {
            PicViewHolder viewHolder = (PicViewHolder) holder;
            viewHolder.itemView.setTag(position);
            Object item = getItem(position);

            // Items that are not a PicBean are skipped, so a recycled row keeps whatever it showed
            // before.
            if (item instanceof PicBean) {
                PicBean picBean = (PicBean) item;
                String mPath = picBean.getPath();

                viewHolder.imageView.getOptions().setDecodeGifImage(true);
                viewHolder.imageView.setMaxHeight(200);
                viewHolder.imageView.setMaxWidth(200);
                // A recycled row may still be center-cropped from its last picture.
                viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                if (picBean.getType() == 0) {
                    viewHolder.imageView.displayAssetImage(mPath);

                } else if (picBean.getType() == 1) {
                    if (mPath != null && new File(mPath).exists()) {
                        // The whole file is decoded only to read its size. Example: 300x200
                        // differs by 100 and is center-cropped, while 200x180 differs by 20 and
                        // stays fit-center.
                        Bitmap decodedBitmap = BitmapFactory.decodeFile(mPath);
                        // 宽高相差较大时裁剪显示
                        if (decodedBitmap != null && Math.abs(decodedBitmap.getHeight() - decodedBitmap.getWidth()) >= 50)
                            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        viewHolder.imageView.displayImage(mPath);
                    } else {
                        // A missing file or null path clears the image so a recycled row does not
                        // show the previous picture.
                        viewHolder.imageView.setImageDrawable(null);
                    }
                } else {
                    viewHolder.imageView.displayResourceImage(R.drawable.emotion_example);
                }
                // Other modes leave the background untouched, so a transparency set earlier on a
                // recycled row remains.
                if (backgroundMode == 0)
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.imageView.setShowGifFlag(R.drawable.ic_gif2);
            }
        }
    }

    @Override
    public int getLayoutType(int position) {
        // Items must be NativeAdItem or null here, because any other type fails the cast inside
        // getItem.
        NativeAdItem item = getItem(position);

        // 0: 图片, 1: 广告, 2: 底部横幅
        if (item == null) {
            // Null entries become footer rows; for example, a list of picture, ad, null gives
            // types 0, 1 and 2.
            return 2;
        } else {
            if (item.isAd()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int[] getLayoutIds() {
        // The order must match the type numbers: index 0 for pictures, 1 for ads and 2 for the
        // footer.
        return new int[]{
                R.layout.item_grid_view_pic_list,
                R.layout.item_native_ad,
                R.layout.layout_banner_footer
        };
    }

    private class PicViewHolder extends BaseViewHolder {

        SketchImageView imageView;
        TextView gifLabel;
        ImageView lockIcon;


        PicViewHolder(View view) {
            super(view);
            imageView = (SketchImageView) view.findViewById(R.id.iv_emoticon);
            gifLabel = (TextView) view.findViewById(R.id.label_gif);
            lockIcon = (ImageView)view.findViewById(R.id.img_lock);
            // For picture rows, fillViewHolder later replaces this tag with the position.
            view.setTag(this);
        }
    }

}
