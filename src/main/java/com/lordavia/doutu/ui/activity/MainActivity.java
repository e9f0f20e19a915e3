package com.lordavia.doutu.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.core.lifecycle.exit.ExitDialogFragment;
import com.lordavia.doutu.R;
import com.lordavia.doutu.config.StickerConfig;
import com.lordavia.doutu.db.PicDao;
import com.lordavia.doutu.ui.adapter.BaseViewHolder;
import com.lordavia.doutu.ui.adapter.PicTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the sticker groups, the saved lists, and making a picture from the gallery or the
 * camera.
 *
 * List extras for PicListActivity: a group list gets "activity_position" = group index and
 * "activity_flag" = -1 (so the popup shows both Favourite and Save); a saved list gets
 * "activity_position" = -1 and "activity_flag" = 0 (favourites), 1 (shared) or 2 (mine).
 */
public class MainActivity extends PicCommonActivity {
    private RecyclerView typeView;
    private PicTypeAdapter typeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // one cover per group: the first picture of its table
        PicDao picDao = PicDao.getInstance(this);
        List<String> coverPaths = new ArrayList<>();
        for (int i = 0; i < StickerConfig.picNames.length; i++) {
            coverPaths.add(getCoverPath(picDao, StickerConfig.picNames[i]));
        }
        typeAdapter = new PicTypeAdapter(this, coverPaths);
        // the group names make every row a picture row
        for (int i = 0; i < StickerConfig.picNames.length; i++) {
            typeAdapter.addItem(StickerConfig.picNames[i]);
        }
        typeAdapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MainActivity.this, PicListActivity.class);
                intent.putExtra("activity_position", position);
                intent.putExtra("activity_flag", -1);
                startActivity(intent);
            }
        });
        typeView = (RecyclerView) findViewById(R.id.rv_pic_types);
        typeView.setLayoutManager(new GridLayoutManager(this, 3));
        typeView.setAdapter(typeAdapter);

        setListEntry((TextView) findViewById(R.id.tv_favorites), 0);
        setListEntry((TextView) findViewById(R.id.tv_shared), 1);
        setListEntry((TextView) findViewById(R.id.tv_mine), 2);

        TextView galleryView = (TextView) findViewById(R.id.tv_gallery);
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture();
            }
        });
        TextView cameraView = (TextView) findViewById(R.id.tv_camera);
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // when permission is asked first, onRequestPermissionsResult takes the photo
                if (checkWritePermission(102))
                    takePhoto();
            }
        });
    }

    /**
     * First path of the group's table, "" while it has none.
     */
    private String getCoverPath(PicDao picDao, String group) {
        List<String> paths = picDao.getPaths(group);
        return paths.isEmpty() ? "" : paths.get(0);
    }

    /**
     * Opens the saved list with the given flag (0 favourites, 1 shared, 2 mine).
     */
    private void setListEntry(TextView entry, final int listFlag) {
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PicListActivity.class);
                intent.putExtra("activity_position", -1);
                intent.putExtra("activity_flag", listFlag);
                startActivity(intent);
            }
        });
    }

    /**
     * File path of a gallery picture, or uri.getPath() when the media store has none.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        if (!"file".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0)
                        path = cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (path == null)
            path = uri.getPath();
        return path;
    }

    private void openMakePic(String path) {
        Intent intent = new Intent(this, MakePicActivity.class);
        intent.putExtra("pic_type", 1);
        intent.putExtra("pic_rId", path);
        intent.putExtra("pic_name", new File(path).getName());
        intent.putExtra("pic_phrase", "");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 103) {
            // gallery
            if (data != null && data.getData() != null) {
                String path = getPathFromUri(data.getData());
                if (path != null)
                    openMakePic(path);
            }
        } else if (requestCode == 104) {
            // camera: the photo was written to imageUri
            if (imageUri != null)
                openMakePic(imageUri.getPath());
        }
    }

    @Override
    public void onBackPressed() {
        String adUnit = "";
        if (AdManager.getInstance().isAdEnabled())
            adUnit = AdManager.getInstance().getDefaultConfig().getPlacementId("native_exit");
        ExitDialogFragment.newInstance(adUnit).show(getSupportFragmentManager(), "exit");
    }
}
