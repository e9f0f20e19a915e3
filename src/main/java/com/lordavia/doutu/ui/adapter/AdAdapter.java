/*
 * Adds a native ad loader to the recycler adapter base, which subclasses use to fill ad rows. The
 * loader stays null until setAdHelper is called.
 */
package com.lordavia.doutu.ui.adapter;

import com.lordavia.ad.base.BaseNativeAdLoader;

public abstract class AdAdapter extends BaseRecyclerAdapter {

    private BaseNativeAdLoader adHelper;

    public BaseNativeAdLoader getAdHelper() {
        return adHelper;
    }

    public void setAdHelper(BaseNativeAdLoader adHelper) {
        this.adHelper = adHelper;
    }


}
