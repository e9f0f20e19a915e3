/*
 * Base screen for picture lists and a picture preview popup. loadPictures runs the overridable
 * loadPicList off the main thread, then fills the grid adapter, puts an ad placeholder first and
 * attaches a channel-specific native list ad. Subclasses set picId, picType and picName before
 * calling showPreviewPopup, whose buttons reach onClick to favorite, save, share, open
 * MakePicActivity or edit tags. PicDao keeps three lists keyed by an int: 0 for favorites, 1 for
 * shared pictures and 2 for saved ones. Actions that need a runtime permission return early and
 * resume from onRequestPermissionsResult, matched by request codes 101, 102 and 105.
 */
package com.lordavia.doutu.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.ad.base.BaseNativeAdLoader;
import com.lordavia.ad.base.NativeAdCallback;
import com.lordavia.core.channel.ChannelInfo;
import com.lordavia.core.lifecycle.BaseAdActivity;
import com.lordavia.doutu.R;
import com.lordavia.doutu.bean.PicBean;
import com.lordavia.doutu.bean.PicTag;
import com.lordavia.doutu.config.Constants;
import com.lordavia.doutu.db.PicDao;
import com.lordavia.doutu.ui.adapter.PicListAdapter;
import com.lordavia.doutu.ui.dialog.ConfirmDialog;
import com.lordavia.doutu.ui.dialog.TagEditDialog;
import com.lordavia.doutu.util.AsyncTaskUtils;
import com.lordavia.doutu.util.DensityUtils;
import com.lordavia.doutu.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.xiaopan.sketch.SketchImageView;

/**
 * Shared base for picture screens: subclasses supply the list through loadPicList, and the fields
 * below hold the picture currently selected for preview.
 */
public class PicCommonActivity extends BaseAdActivity implements View.OnClickListener {
    protected SharedPreferences prefs;
    protected TextView collectView;
    protected TextView saveView;
    protected PopupWindow popupWindow;
    protected PicDao dbHelper;
    /**
     * Meaning depends on picType: for 0 it is an asset path opened with getAssets().open, and for
     * 1 it is a file system path used with new File(picId).
     */
    protected String picId;
    /**
     * 0 means a bundled asset and 1 means a file on disk; any other value makes the preview show
     * the bundled example drawable.
     */
    protected int picType;
    protected String picName;
    protected int picGroup;
    protected int position;
    /**
     * Read from the intent extra "activity_flag", default 2. In the preview, 0 hides the favorite
     * button and 2 hides the save button.
     */
    protected int flag;
    protected PicListAdapter adapter;
    protected List<PicBean> picList;
    protected GridLayoutManager layoutManager;
    private Context activityContext;
    /**
     * tag1 to tag3 are working copies that the TagEditDialog listener updates; the OK button
     * copies them into the stored PicTag.
     */
    private String tag1;
    private String tag2;
    private String tag3;
    /**
     * Created at most once, on the first preview popup, and reused by later popups. It is loaded
     * in onResume and released in onDestroy.
     */
    private BaseNativeAd nativeAd;
    /**
     * Bundle key under which imageUri is saved and restored, so the camera target path survives
     * activity recreation.
     */
    private String imageUriKey = "SAVED_INSTANCE_TAKE_IMAGE_URI";

/**
     * 判断指定类型的列表中是否有此sticker
     */
    private boolean hasPicInList(String name,  int type) {
        // Loads the whole list for the given type and compares by picture name with equals. For
        // example, name "a.gif" and type 0 returns true only if a favorite named "a.gif" exists.
        List<PicBean> picBeen = PicDao.getInstance(this).getPics(type);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < picBeen.size(); i++)
            items.add(picBeen.get(i).getPicName());
        return items.contains(name);
    }
    private static Dialog createProgressDialog(Context context, String message,
                                               boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        // SaveBitmapTask passes false, so the user cannot dismiss its dialog while the save is
        // running.
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * When permission is missing it only sends the request with code 101. The pick then happens in
     * onRequestPermissionsResult if granted; if denied, nothing happens.
     */
    private void checkReadPermissionThenPick() {
        // Check if we have read permission
        int hasReadPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        } else {
            pickFromGallery();
        }
    }
    /**
     * The list query runs in doInBackground and all view and adapter work runs in onPostExecute on
     * the main thread. nopicView is the empty-state view and layout is the container the list ad
     * is shown in.
     */
    protected void loadPictures(final View nopicView, final ViewGroup layout) {
        AsyncTaskUtils.execute(new AsyncTask<Void, Void, List<PicBean>>() {
            @Override
            protected List<PicBean> doInBackground(Void... params) {
                return queryPics(params);
            }

            @Override
            protected void onPostExecute(List<PicBean> items) {
                onPostExecutePics(items);
            }

            protected List<PicBean> queryPics(Void[] params) {
                List<PicBean> picBeen = loadPicList();
                return picBeen;
            }

            protected void onPostExecutePics(List<PicBean> items) {
                super.onPostExecute(items);
                // The empty check happens before the ad placeholder is added, so a list holding
                // only the ad still shows the empty view.
                if (items.isEmpty())
                    nopicView.setVisibility(View.VISIBLE);
                else
                    nopicView.setVisibility(View.GONE);
                // Passed to showInContainer; only the first channel branch raises it to 3, and
                // every other branch keeps 1.
                int span_count = 1;
                AdManager adManager = AdManager.getInstance();
                // The placeholder goes in only when ads are on and the list ad count is not zero.
                // It is flagged with setAd(true) so the adapter can tell it from a picture.
                if (adManager.isAdEnabled() && adManager.getListAdCount() != 0) {
                    PicBean adItem = new PicBean();
                    adItem.setAdName("_AD_1");
                    adItem.setAd(true);
                    items.add(0, adItem);
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                BaseNativeAdLoader adLoader;
                if (ChannelInfo.getInstance().isFacebookChannel()) {
                    String placement = adManager.getPlatformConfig("facebook").getPlacementId("native_list");
                    span_count = 3;
                    adLoader = adManager.createNativeListAd("facebook", PicCommonActivity.this, placement);
                } else if (ChannelInfo.getInstance().isQqChannel()) {
                    String placement = adManager.getPlatformConfig("qq").getPlacementId("native_list");
                    adLoader = adManager.createNativeListAdLoader("qq", PicCommonActivity.this, placement);
                } else if (ChannelInfo.getInstance().isXiaomiChannel()) {
                    String placement = adManager.getPlatformConfig("xiaomi").getPlacementId("native_list");
                    adLoader = adManager.createNativeListAd("xiaomi", PicCommonActivity.this, placement);
                } else {
                    String placement = adManager.getDefaultConfig().getNativeListPlacementId();
                    adLoader = adManager.createDefaultNativeListAd(PicCommonActivity.this, placement);
                }

                // The adapter keeps the loader so onDestroy can reach it through getAdHelper and
                // release it.
                adapter.setAdHelper(adLoader);
                // Any exception from showing the ad is only logged, so the picture list already
                // set on the adapter stays in place.
                try {
                    adLoader.showInContainer(layout, span_count);
                    adLoader.registerListener(new NativeAdCallback.NativeAdListener() {

                    });
                } catch (Exception e) {
                    Log.e("PicCommonActivity", String.valueOf(e.getMessage()));
                }
            }

        });
    }

    /**
     * 检查权限
     */
    protected boolean checkWritePermission(final int requestCode) {
        // Returns true only when the save can go ahead now. On false, a request has been sent with
        // requestCode, and the action is resumed in onRequestPermissionsResult; onClick uses 105,
        // which calls savePic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("PicCommonActivity","Permission is granted");
                return true;
            } else {
                Log.v("PicCommonActivity","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("PicCommonActivity","Permission is granted");
            return true;
        }
    }
    /**
     * Each call inflates a new content view and a new PopupWindow 300dp wide, centered. Focusable
     * plus outside-touchable lets a touch outside close it.
     */
    protected void showPreviewPopup() {
        View view_preview = LayoutInflater.from(this).inflate(R.layout.view_img_preview, null);
        int width = DensityUtils.dpToPx(this, 300.0F);
        FrameLayout adContainer = (FrameLayout) view_preview.findViewById(R.id.native_ad);
        popupWindow=new PopupWindow(this);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view_preview);
        popupWindow.showAtLocation(view_preview, Gravity.CENTER, 0, 0);

        SketchImageView imageView_preview = (SketchImageView) view_preview.findViewById(R.id.img_preview);
        collectView = (TextView) view_preview.findViewById(R.id.tv_collect);
        collectView.setOnClickListener(this);
        // Favorites are list 0: if the name is already there, the button shows the done text and
        // is disabled, so it cannot be added twice.
        if (hasPicInList(picName, 0)) {
            collectView.setText(getString(R.string.favorited));
            collectView.setEnabled(false);
        } else {
            collectView.setText(getString(R.string.favorite));
            collectView.setEnabled(true);
        }
        saveView = (TextView) view_preview.findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);
        // Saved pictures are list 2, handled the same way as the favorite button above.
        if (hasPicInList(picName, 2)) {
            saveView.setText(getString(R.string.saved));
            saveView.setEnabled(false);
        } else {
            saveView.setText(getString(R.string.save));
            saveView.setEnabled(true);
        }
        TextView share = (TextView) view_preview.findViewById(R.id.tv_share);
        share.setOnClickListener(this);
        TextView tv_diy = (TextView) view_preview.findViewById(R.id.tv_diy);
        tv_diy.setVisibility(View.VISIBLE);
        tv_diy.setOnClickListener(this);
        ImageView tv_tag = (ImageView) view_preview.findViewById(R.id.iv_tag);
        tv_tag.setVisibility(View.VISIBLE);
        tv_tag.setOnClickListener(this);

        if (flag == 0)
            collectView.setVisibility(View.GONE);

        if (flag == 2)
            saveView.setVisibility(View.GONE);

        imageView_preview.getOptions().setDecodeGifImage(true);
        // picType 0 shows the asset at picId and 1 shows the file or URI string in picId. Any
        // other type shows the bundled example drawable.
        if (picType == 0) {
            imageView_preview.displayAssetImage(picId);
        } else if (picType == 1) {
            imageView_preview.displayImage(picId);
        } else {
            imageView_preview.displayResourceImage(R.drawable.emotion_example);
        }

        // Only three channels create an ad here. On other channels nativeAd stays null, and the
        // container below is left empty.
        if (nativeAd == null) {
            if (ChannelInfo.getInstance().isFacebookChannel()) {
                String placement = AdManager.getInstance().getPlatformConfig("facebook").getPlacementId("native_in_pop");
                nativeAd = AdManager.getInstance().createNativeAd("facebook", this, placement);

            } else if (ChannelInfo.getInstance().isQqChannel()) {
                String placement = AdManager.getInstance().getPlatformConfig("qq").getPlacementId("native_in_pop");
                nativeAd = AdManager.getInstance().createNativeAd("qq", this, placement);
                nativeAd.setAdSize(300);
            } else if (ChannelInfo.getInstance().isXiaomiChannel()) {
                String placement = AdManager.getInstance().getPlatformConfig("xiaomi").getPlacementId("native_in_pop");
                nativeAd = AdManager.getInstance().createNativeAd("xiaomi", this, placement);
            }
        }
        // The container is set again on every call because each popup inflates a fresh view with
        // its own ad container.
        try {
            if (nativeAd != null) {
                nativeAd.setNativeAdContainer(adContainer);
                nativeAd.setAutoShow(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses. The default returns null, and loadPictures passes the result straight
     * to the adapter.
     */
    protected List<PicBean> loadPicList() {
        return null;
    }

    /**
     * Tags are looked up by picId in the custom tags table. If no row exists, a blank row is
     * inserted first so the OK button can always update it. Cancelling keeps that blank row and
     * leaves an existing row unchanged.
     */
    protected void showTagDialog() {

            tag1 = "";
            tag2 = "";
            tag3 = "";

            TagEditDialog dialog = new TagEditDialog(this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

        // Must run after the three tags are reset to empty, so a picture with no stored row starts
        // the dialog with blank tags.
        PicTag tag = dbHelper.getTagByPath("table_custom_tags", picId);

            if (tag != null) {
                tag1 = tag.getTag1();
                tag2 = tag.getTag2();
                tag3 = tag.getTag3();
                dialog.setTags(tag1, tag2, tag3);
            } else {
                tag = new PicTag(picGroup, tag1, tag2, tag3, picType, picId);
                dbHelper.insertTag("table_custom_tags", tag);
            }
            dialog.setTagChangeListener(new TagEditDialog.TagChangeListener() {

                @Override
                public void onTag1Changed(String tag) {
                    tag1 = tag;
                }

                @Override
                public void onTag2Changed(String tag) {
                    tag2 = tag;
                }

                @Override
                public void onTag3Changed(String tag) {
                    tag3 = tag;
                }
            });
        // Final copy so the anonymous OK listener can update the same row object that was loaded
        // or inserted.
        final PicTag editTag = tag;
        //设置标签
        dialog.setSaveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editTag.setTag1(tag1);
                editTag.setTag2(tag2);
                editTag.setTag3(tag3);
                dbHelper.updateTag("table_custom_tags", editTag);
            }
        });
            dialog.show();
        }

    /**
     * 当制作含有gif图时，自定义弹出gif提示
     */
    protected void showGifTipDialog() {
        // The dialog cannot be cancelled, so the user must press one of the two buttons, and both
        // open MakePicActivity with the same extras. The negative button also stores "not_show" as
        // true, which makes onClick skip this dialog next time.
        ConfirmDialog gifDialog = new ConfirmDialog(this);
        gifDialog.setCancelable(false);
        gifDialog.setCanceledOnTouchOutside(false);
        gifDialog.setTitle(android.R.string.dialog_alert_title);
        gifDialog.setMessage(getString(R.string.dialog_alert_pics));
        gifDialog.setPositiveButton(R.string.msg_get_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activityContext, MakePicActivity.class);
                intent.putExtra("pic_type", picType);
                intent.putExtra("pic_rId", picId);
                intent.putExtra("pic_name", picName);
                intent.putExtra("pic_phrase", "");
                startActivity(intent);
            }
        });
        //设置提示不再弹窗
        gifDialog.setNegativeButton(R.string.msg_no_reminder, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activityContext, MakePicActivity.class);
                intent.putExtra("pic_type", picType);
                intent.putExtra("pic_rId", picId);
                intent.putExtra("pic_name", picName);
                intent.putExtra("pic_phrase", "");
                startActivity(intent);
                prefs.edit().putBoolean("not_show", true).apply();
            }
        });
        gifDialog.show();
    }

    /**
     * Runtime permission checks apply only from Android M up; below that, storage permission is
     * granted at install, so the gallery opens at once.
     */
    protected void pickPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkReadPermissionThenPick();
        } else
            pickFromGallery();
    }

    /**
     * The chosen image comes back to onActivityResult under request code 103.
     */
    protected void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 103);
    }

    /**
     * Does nothing if no app handles the capture intent. Otherwise it creates the target file
     * under the external "photos" folder and sets imageUri to its file URI before starting the
     * camera with request code 104.
     */
    protected void takePhoto() {
        Intent intent = new Intent();

        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (intent.resolveActivity(getPackageManager()) != null) {
            File dir = new File(Environment.getExternalStorageDirectory(), "photos");
            if (!dir.exists()) {
                // mkdir creates only this one level, under the external storage root.
                dir.mkdir();
            }
            File file = new File(dir, FileUtils.getPhotoFileName(false));
            // imageUri always keeps the file URI, even when the camera gets a content URI, and
            // onSaveInstanceState stores it.
            imageUri = Uri.fromFile(file);

            // The camera app gets a content uri for the file: a file uri may not leave the app.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, "com.lordavia.pro.chatemoticons.provider", file)
                    : imageUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            //有返回值启动Activity
            startActivityForResult(intent, 104);
        }
    }
    /**
     * Shared pictures are recorded in list 1 after the chooser starts. File pictures (type 1) are
     * shared in place as image/jpg; assets are first copied to the external cache folder
     * "Pictures" under picName.
     */
    protected void sharePic() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (picType == 1) {
            File picFile = new File(picId);
            // When the file is missing or is a directory, no chooser is shown and nothing is
            // recorded.
            if (picFile.exists() && picFile.isFile()) {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, "com.lordavia.pro.chatemoticons.provider", picFile)
                        : Uri.fromFile(picFile);
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.send)));
                if (!hasPicInList(picName, 1)) {
                    PicDao.getInstance(PicCommonActivity.this).insertPic(new PicBean(picId, picName, picType), 1);
                }
            }
        }  else {
            InputStream myInput = null;
            OutputStream myOutput = null;
            File dir = new File(this.getExternalCacheDir(), "Pictures");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File picFile = new File(dir, picName);
            // An older copy with the same name is deleted so the asset is copied into a fresh
            // file.
            if (picFile.exists() && !picFile.isDirectory()) {
                picFile.delete();
                picFile = new File(dir, picName);
            }
            try {
                picFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e("=========", "创建文件失败，请重试");
            }
            try {
                myOutput = new FileOutputStream(picFile);
                myInput = getAssets().open(picId);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                Log.e("=========", "创建文件失败，请重试");
                // A partial copy is not shared.
                picFile.delete();
            } finally {
                try {
                    if (myOutput != null) {
                        myOutput.flush();
                        myOutput.close();
                    }
                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Shares only if a copy exists. Because a failed copy is deleted above, a copy error
            // skips sharing and recording.
            if (picFile.exists() && picFile.isFile()) {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, "com.lordavia.pro.chatemoticons.provider", picFile)
                        : Uri.fromFile(picFile);
                // The MIME subtype comes from the copied file's name extension instead of the
                // fixed jpg used for files.
                shareIntent.setType("image/" + FileUtils.getFileExtension(picFile.getName()));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.send)));
                if (!hasPicInList(picName, 1)) {
                    PicDao.getInstance(PicCommonActivity.this).insertPic(new PicBean(picId, picName, picType), 1);
                }
            }
        }
    }

    /**
     * 保存
     */
    protected void savePic() {
        // Assets (type 0) are copied out with SaveAssetTask. Any other type is decoded and
        // rewritten in place by SaveBitmapTask.
        if (picType == 0)
            new SaveAssetTask(this).execute("");
        else
            new SaveBitmapTask(this).execute();

    }

    /**
     * Every popup button routes here by view id, and the picture data comes from the fields set
     * before showPreviewPopup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_collect:
                // Adds to favorites (list 0) with no duplicate check here; the popup disables this
                // button when the name is already a favorite.
                PicBean pic = new PicBean(picId, picName, picType);
                PicDao.getInstance(this).insertPic(pic, 0);
                Toast.makeText(this, getString(R.string.favorited), Toast.LENGTH_SHORT).show();
                collectView.setText(getString(R.string.favorited));
                collectView.setEnabled(false);
                break;
            case R.id.tv_save:
                // Request code 105 matches the savePic branch in onRequestPermissionsResult, so a
                // first-time grant still finishes the save.
                if (checkWritePermission(105))
                    savePic();
                break;
            case R.id.tv_share:
                sharePic();
                break;
            case R.id.tv_diy:
                // Non-gif pictures, or gifs after the user chose not to be reminded, go straight
                // to MakePicActivity; other gifs get the tip dialog first.
                if(!picName.endsWith(".gif") || prefs.getBoolean("not_show", false))
                {
                    Intent intent = new Intent(activityContext, MakePicActivity.class);
                    intent.putExtra("pic_type", picType);
                    intent.putExtra("pic_rId", picId);
                    intent.putExtra("pic_name", picName);
                    intent.putExtra("pic_phrase", "");
                    startActivity(intent);
                }
                else {
                    showGifTipDialog();
                }
                // The popup closes in both branches, so the tip dialog appears over the activity,
                // not over the popup.
                popupWindow.dismiss();
                break;
            case R.id.iv_tag:
                showTagDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target saved by onSaveInstanceState, for when the activity is
        // recreated while the camera app is open.
        if (savedInstanceState != null) {
            Parcelable uri = savedInstanceState.getParcelable(imageUriKey);
            if (uri != null) {
                imageUri = (Uri) uri;
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("activity_position", 0);
            // If the extra is absent, flag defaults to 2, and the preview then hides its save
            // button.
            flag = intent.getIntExtra("activity_flag", 2);
        }
        prefs = getSharedPreferences(Constants.DEFAULT_PREFIX, MODE_PRIVATE);
        activityContext = this;
        dbHelper = PicDao.getInstance(this);
        picList = new ArrayList<>();
        adapter = new PicListAdapter(this);
        layoutManager = new GridLayoutManager(this, 4);
        // The grid has 4 columns: items the adapter reports as layout type 1 span all 4, and the
        // rest take 1. For example, a full-width row at position 0 is followed by pictures four
        // per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ad rows take the full width of the grid
                if (adapter.getLayoutType(position) == 1)
                    return 4;
                else
                    return 1;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the list ad loader handed to the adapter in loadPictures and the popup ad,
        // before the base class tears down.
        if (adapter != null && adapter.getAdHelper() != null) {
            adapter.getAdHelper().release();
        }
        if (nativeAd != null) {
            nativeAd.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each branch needs a non-empty result whose first entry is granted: 101 goes on to the
        // gallery, 102 to the camera and 105 to the save. Denials and other codes do nothing.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If request is cancelled, the result arrays are empty
            pickFromGallery();
        } else if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else if (requestCode == 105 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            savePic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the popup ad again on every resume once it exists. Before the first popup it is
        // null, so nothing loads.
        if (nativeAd != null) {
            nativeAd.load();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // imageUri may still be null here; onCreate checks for null before restoring it.
        outState.putParcelable(imageUriKey, imageUri);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (nativeAd != null) {
            nativeAd.show();
        }
    }
    /**
     * Copies the picture's asset into the save folder in the background and reports the path on
     * the main thread. The activity's picId and picName are read when the task runs.
     */
    class SaveAssetTask extends AsyncTask<String, Void, String> {
        private Context context;

        public SaveAssetTask(Context context) {
            this.context = context;
        }


        protected String writeAssetToFile(String[] params) {
            InputStream myInput = null;
            OutputStream myOutput = null;
            File dir = null;
            // External storage is used only when mounted. If the app's save folder is not
            // available, the app's internal files folder is the fallback.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = FileUtils.getSaveDir();
            }
            if (dir == null)
                dir = context.getFilesDir();
            if (dir == null) {
                Log.e("PicCommonActivity", "无法获取目录");
            } else if (!dir.exists()) {
                dir.mkdirs();
            }
            // A file with the same name is overwritten, since FileOutputStream truncates an
            // existing file.
            File picFile = new File(dir, picName);


            try {
                picFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e("PicCommonActivity", "创建文件失败，请重试");
            }
            try {
                myOutput = new FileOutputStream(picFile);
                myInput = context.getAssets().open(picId);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                Log.e("PicCommonActivity", "保存图片失败，请重试");
                // A partial copy is deleted, and the task ends in onCancelled, not reported as saved.
                picFile.delete();
                cancel(false);
            } finally {
                if (myOutput != null) {
                    try {
                        myOutput.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        myOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (myInput != null) {
                    try {
                        myInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Asks the media scanner to index the new file so gallery apps can see it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picFile)));
            return picFile.getPath();
        }

        /**
         * @param s path
         */
        protected void showSavedResult(String s) {
            saveView.setText(getString(R.string.saved));
            saveView.setEnabled(false);
            Toast.makeText(context, getString(R.string.saved_in, s), Toast.LENGTH_LONG).show();
            PicDao.getInstance(context).insertPic(new PicBean(picId, picName, picType), 2);
        }


        @Override
        protected String doInBackground(String[] params) {

            return writeAssetToFile(params);
        }

        @Override
        protected void onPostExecute(String path) {
            showSavedResult(path);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Decodes the file at picId and writes it back to the same path through FileUtils.saveBitmap.
     * A non-cancelable progress dialog stays up from onPreExecute until onPostExecute or
     * onCancelled.
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, Void> {
        private Context context;
        private Dialog progressDialog;

        public SaveBitmapTask(Context context) {
            this.context = context;
        }


        @Override
        protected Void doInBackground(Bitmap... params) {
            Bitmap bitmap = BitmapFactory.decodeFile(picId);
            // A failed write ends in onCancelled, so it is not reported as saved.
            if (!FileUtils.saveBitmap(bitmap, picId))
                cancel(false);
            return null;
        }

        protected void showSaveBitmapResult(Void result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before the media scan, the toast and the
            // saved-state update.
            progressDialog.dismiss();
            FileUtils.notifyMediaScanner(context, picId);
            Toast.makeText(context, getString(R.string.saved_in, picId), Toast.LENGTH_SHORT).show();
            saveView.setText(getString(R.string.saved));
            saveView.setEnabled(false);
            PicDao.getInstance(context).insertPic(new PicBean(picId, picName, picType), 2);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Passing false means the user cannot dismiss the dialog, so only this task can close
            // it.
            progressDialog = createProgressDialog(context, getString(R.string.saving_image), false);
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // On a failed save only the dialog is closed; the button stays enabled and nothing is
            // recorded in list 2.
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Void result) {
            showSaveBitmapResult(result);
        }
    }
    /**
     * Target of the last camera capture, set by takePhoto, saved in onSaveInstanceState and
     * restored in onCreate.
     */
    protected Uri imageUri = null;
}
