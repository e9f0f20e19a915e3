/*
 * Holder for native ad rows that keeps the ad_container layout found in the inflated item view.
 */
package com.lordavia.doutu.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.doutu.R;

public class AdViewHolder extends BaseViewHolder {

    public LinearLayout adContainer;

    public AdViewHolder(View itemView) {
        super(itemView);
        adContainer = findView(R.id.ad_container);
    }
}
