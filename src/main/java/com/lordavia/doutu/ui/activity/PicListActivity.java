package com.lordavia.doutu.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.doutu.R;
import com.lordavia.doutu.bean.PicBean;
import com.lordavia.doutu.config.StickerConfig;
import com.lordavia.doutu.db.PicDao;
import com.lordavia.doutu.ui.adapter.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of one sticker group, or of a saved list. activity_position >= 0 is a group index
 * (opened with activity_flag -1); activity_position -1 is the saved list activity_flag (0
 * favourites, 1 shared, 2 mine).
 */
public class PicListActivity extends PicCommonActivity {
    private RecyclerView recyclerView;
    private TextView noPicView;
    private ViewGroup adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_list);
        recyclerView = (RecyclerView) findViewById(R.id.rv_pics);
        noPicView = (TextView) findViewById(R.id.tv_no_pic);
        adLayout = (ViewGroup) findViewById(R.id.layout_ad);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PicBean picBean = adapter.getItem(position);
                // ad rows open nothing
                if (picBean == null || picBean.isAd())
                    return;
                picId = picBean.getPath();
                picName = picBean.getPicName();
                picType = picBean.getType();
                picGroup = PicListActivity.this.position;
                showPreviewPopup();
            }
        });
        loadPictures(noPicView, adLayout);
    }

    /**
     * Runs on loadPictures' background thread; returns a new list, as the ad item may be added
     * at its front.
     */
    @Override
    protected List<PicBean> loadPicList() {
        List<PicBean> pics = new ArrayList<>();
        if (position >= 0) {
            // a sticker group: asset pictures
            List<String> paths = PicDao.getInstance(this).getPaths(StickerConfig.picNames[position]);
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                pics.add(new PicBean(path, new File(path).getName(), 0));
            }
        } else {
            pics.addAll(PicDao.getInstance(this).getPics(flag));
        }
        return pics;
    }
}
