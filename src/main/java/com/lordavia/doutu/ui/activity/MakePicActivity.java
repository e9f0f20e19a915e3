/*
 * Builds an edited picture from a base image: a bundled asset, a file on disk or a built-in
 * drawable, flattened onto white. The user can add a movable text sticker and freehand paint over
 * it. onCreate reads the intent extras, binds the views, loads the picture while fonts load in the
 * background, and wires the taps. click() drives the top-level buttons and onClick() drives the
 * panel buttons. Both share contentLayout as one slide-in panel, and textOnTop decides whether
 * text or paint is drawn last. renderPreview must produce resultBitmap first, because the
 * preview's save and share actions write that bitmap and file it in PicDao under the timestamped
 * picName.
 */
package com.lordavia.doutu.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.jaeger.library.StatusBarUtil;
import com.lordavia.core.lifecycle.BaseAdActivity;
import com.lordavia.doutu.R;
import com.lordavia.doutu.bean.PicBean;
import com.lordavia.doutu.config.StickerConfig;
import com.lordavia.doutu.db.PicDao;
import com.lordavia.doutu.ui.adapter.TypefaceWheelAdapter;
import com.lordavia.doutu.ui.sticker.TextStickerView;
import com.lordavia.doutu.ui.widget.CustomPaintView;
import com.lordavia.doutu.ui.widget.PaintModeView;
import com.lordavia.doutu.ui.widget.imagezoom.ImageViewTouch;
import com.lordavia.doutu.ui.widget.imagezoom.ImageViewTouchBase;
import com.lordavia.doutu.util.BitmapDecoder;
import com.lordavia.doutu.util.DensityUtils;
import com.lordavia.doutu.util.FileUtils;
import com.lordavia.doutu.util.Matrix3;
import com.wx.wheelview.widget.WheelView;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.xiaopan.sketch.SketchImageView;

/**
 * Implements TextWatcher so edits in the input box flow into the sticker, and View.OnClickListener
 * for the buttons inside the inflated panels and popups.
 */
public class MakePicActivity extends BaseAdActivity implements TextWatcher, View.OnClickListener {


    /**
     * Opaque ARGB swatches for the text colour panel; each swatch's index is stored as its view
     * tag and read back by TextColorListener.
     */
    public int[] textColors = new int[]{
            0xff000000,
            0xffffffff,
            0xffff0000,
            0xff00ff00,
            0xff0000ff,
            0xffffff00,
            0xff00ffff
    };

    /**
     * Opaque ARGB swatches for the paint colour panel, looked up by index in PaintColorListener
     * the same way.
     */
    public int[] paintColors = new int[]{
            0xff000000,
            0xffffffff,
            0xffff0000,
            0xff00ff00,
            0xff0000ff,
            0xffffff00,
            0xff00ffff
    };

    /**
     * Every applyPaintSettings call resets this to false, so changing the brush colour or width
     * also leaves eraser mode.
     */
    public boolean eraserEnabled = false;

    private String logTag = "MakePicActivity";

    /**
     * Holds an asset path when picType is 0 and a file path when picType is 1; it comes from the
     * "pic_rId" extra.
     */
    private String picPath;
    /**
     * Starts as the intent's name; showPreview then replaces it with a timestamped .jpg name,
     * which becomes the file name for save and share and the name stored in PicDao.
     */
    private String picName;
    /**
     * 0 loads from assets, 1 decodes a file, and any other value (default 2) shows the bundled
     * example drawable.
     */
    private int picType;
    private String phrase;
    private EditText textInput;
    private ImageViewTouch picImageView;
    private Bitmap sourceBitmap;
    /**
     * Half of the screen size in pixels is the decode target for file pictures, e.g. a 1080x1920
     * screen gives 540x960.
     */
    private int halfWidth;
    private int halfHeight;
    /**
     * The latest render; renderPreview cancels it before starting a new one, and onDestroy cancels
     * it too.
     */
    private RenderImageTask processTask;
    private TextStickerView stickerView;
    private Typeface currentTypeface = Typeface.DEFAULT;
    /**
     * Filled asynchronously by LoadFontsTask, so it stays empty until that task posts its result;
     * the font wheel and getTextLines see whatever has arrived.
     */
    private List<Typeface> fontList;
    private LinearLayout contentLayout;
    private PopupWindow popupWindow;
    private WheelView wheelView;
    /**
     * Wheel position of the last chosen font; the style wheel opens on it.
     */
    private int fontIndex = 0;
    public CustomPaintView paintView;
    private RelativeLayout topLayout;
    private LinearLayout bottomInputLayout;
    private LinearLayout textMenuLayout;
    private LinearLayout editLayout;
    private PaintModeView paintModeView;
    private ImageView eraserIcon;
    /**
     * These start the colour pickers at the current text and paint colours.
     */
    private int textColor = Color.BLACK;
    private int paintColor = Color.RED;
    /**
     * When true, drawComposite draws the paint layer first and the text over it; paint mode sets
     * it false, and leaving the paint panel sets it back.
     */
    private boolean textOnTop = true;
    /**
     * Starts as the phrase extra and is kept in step with the input by afterTextChanged; tv_text
     * restores it into the input box.
     */
    private String text;
    /**
     * Stored in the units passed to DensityUtils.toPixels, and used to put the size slider back
     * where it was.
     */
    private int textSize = 20;
    private InputMethodManager inputMethodManager;
    private BubbleSeekBar bubbleSeekBar;
    /**
     * The bitmap from the last finished render; preview, save and share all read it.
     */
    private Bitmap resultBitmap;
    /**
     * Points at the save button of the most recent preview popup; handleSaved disables it after a
     * successful write.
     */
    TextView saveButton;
    private SeekBar strokeWidthSeekBar;

    /**
     * Only builds the dialog; each caller shows it and dismisses it later.
     */
    public static Dialog createProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Creates an ARGB_8888 bitmap of the same size, paints it with the colour and draws the source
     * at the origin, so transparent pixels end up in that colour. A transparent PNG on white
     * becomes white-backed. The source bitmap is left as it was.
     */
    public static Bitmap fillBackground(Bitmap bitmap, int color) {
        Bitmap newImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(newImage);
        tempCanvas.drawColor(color);
        tempCanvas.drawBitmap(bitmap, 0, 0, null);
        tempCanvas.save();
        return newImage != null ? newImage : bitmap;
    }

    //加载assets中的pic图片
    private Bitmap loadAssetBitmap(String assetPath) {
        // An IOException is only printed, so an asset that can't be opened gives a null result.
        AssetManager assetManager = getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = assetManager.open(assetPath);
            // The stream is closed once decoding is done.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shows the view with a slide-up animation.
     */
    private void showWithAnimation(View view){
        // The animation is attached, not started directly, so it plays as the now-visible view is
        // drawn.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_up);
        view.setVisibility(View.VISIBLE);
        view.setAnimation(animation);
    }

    /**
     * Slides the panel in to x = 0, or out to the left by its own width, with a decelerating
     * curve. A panel that has not been laid out has width 0, so sliding it out moves it nowhere.
     */
    private void slideContent(boolean slideIn) {
      contentLayout.animate()
              .translationX(slideIn ? 0 : -contentLayout.getWidth())
              .setInterpolator(new DecelerateInterpolator(2.0f))
              .start();
    }

    /**
     * Loads every stored picture of the given type and matches names with exact equality; share
     * uses it to avoid a second row for the same name.
     */
    private boolean containsPic(String picName, int picType) {
        List<PicBean> pics = PicDao.getInstance(this).getPics(picType);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pics.size(); i++) {
            names.add(pics.get(i).getPicName());
        }
        if (names.contains(picName)) {
            return true;
        }
        return false;
    }

    /**
     * The colour is stored too, so the custom picker opens on it next time.
     */
    private void applyTextColor(int color) {
        textColor = color;
        stickerView.setTextColor(textColor);
    }

    /**
     * On API 23 and up, a missing grant triggers a request and returns false. The answer comes
     * back in onRequestPermissionsResult with the same code, and that method calls saveImage.
     * Older versions return true at once.
     */
    private boolean checkStoragePermission(int permissionCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(logTag, "Permission is granted");
                return true;
            } else {

                Log.v(logTag, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(logTag, "Permission is granted");
            return true;
        }
    }

    /**
     * Must run after setContentView; every later method uses these fields.
     */
    private void initViews(){
        picImageView = (ImageViewTouch) findViewById(R.id.pic_model);
        stickerView = (TextStickerView) findViewById(R.id.text_sticker_view);
        stickerView.setVisibility(View.VISIBLE);
        paintView = (CustomPaintView) findViewById(R.id.custom_paint_view);
        textInput = (EditText) findViewById(R.id.text_input);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        bottomInputLayout = (LinearLayout) findViewById(R.id.bottom_input);
        textMenuLayout = (LinearLayout) findViewById(R.id.text_menu);
        editLayout = (LinearLayout) findViewById(R.id.edit_text_layout);
    }

    /**
     * fontList is created before loadFonts starts, because LoadFontsTask.onPostExecute appends
     * into this same list.
     */
    private void loadPicture(){
        fontList = new ArrayList<>();
        loadFonts();

        //添加底图
        if (picType == 0) {
            sourceBitmap = loadAssetBitmap(picPath);
        } else if (picType == 1) {
            sourceBitmap = BitmapDecoder.decodeSampledBitmap(picPath, halfWidth, halfHeight);
            // Rotates by the EXIF angle after the downsampled decode so that photos shot sideways
            // show upright.
            int degree = FileUtils.getExifRotation(picPath);
            sourceBitmap = FileUtils.rotateBitmap(sourceBitmap, degree);
        } else {
            //默认图片
            sourceBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.emotion_example);
        }

        //填充背景图片
        sourceBitmap = fillBackground(sourceBitmap, Color.WHITE);
        // Fit-to-screen with scaling turned off means the view matrix only holds the fit
        // transform, and renderPreview inverts exactly that.
        picImageView.setImageBitmap(sourceBitmap);
        picImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        picImageView.setScaleEnabled(false);
    }

    //事件绑定
    private void bindClickListeners(){
        // Tapping the sticker or the paint area hides the slide-in panel; the sticker tap also
        // hides the keyboard.
        stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                contentLayout.setVisibility(View.GONE);
                slideContent(false);
            }
        });

        paintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.setVisibility(View.GONE);
                slideContent(false);
            }
        });
    }

    //异步加载字体
    private void loadFonts() {
        // The whole resource name array travels as the single varargs element that doInBackground
        // reads as params[0].
        new LoadFontsTask().execute(StickerConfig.resourceDirs);
    }

    /**
     * Builds the font order that the style wheel shows: the default face, then one face per
     * configured name, then bold, serif and monospace. The wheel position and fontIndex index into
     * this order.
     */
    private final class LoadFontsTask extends AsyncTask<String[], Integer, List<Typeface>> {

        @Override
        protected List<Typeface> doInBackground(String[]... params) {
            String[] resourceDirs = params[0];
            // Filled here and handed to fontList on the UI thread, where the wheel reads it.
            List<Typeface> fonts = new ArrayList<>();
            fonts.add(Typeface.DEFAULT);
            for (int i = 0; i < resourceDirs.length; i++) {
                String resource = resourceDirs[i];
                // Each name maps to the asset "font/<name>.ttf".
                Typeface typeface = Typeface.createFromAsset(getAssets(), "font" + File.separator + resource + ".ttf");
                fonts.add(typeface);
            }
            fonts.add(Typeface.DEFAULT_BOLD);
            fonts.add(Typeface.SERIF);
            fonts.add(Typeface.MONOSPACE);
            return fonts;
        }

        @Override
        protected void onPostExecute(List<Typeface> fonts) {
            // Runs on the UI thread, so appending to the shared list here keeps it touched only
            // from that thread.
            fontList.addAll(fonts);
        }
    }

    //显示文本上下文菜单
    private void showTextEditPanel() {
        // INVISIBLE keeps the main menu's space while the edit bar takes over, and removeAllViews
        // drops any earlier panel before the fresh one is added.
        textMenuLayout.setVisibility(View.INVISIBLE);
        editLayout.setVisibility(View.VISIBLE);
        View textPopView = LayoutInflater.from(this).inflate(R.layout.view_edit_text_pop, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(10, 10, 10, 10);
        editLayout.removeAllViews();
        editLayout.addView(textPopView, layoutParams);
        TextView tSizeView, tColorView, tStyleView;
        tSizeView = (TextView) textPopView.findViewById(R.id.text_size);
        // The size, colour and style buttons all go to onClick(View), which switches on their ids.
        tSizeView.setOnClickListener(this);

        tColorView = (TextView) textPopView.findViewById(R.id.text_color);
        tColorView.setOnClickListener(this);

        tStyleView = (TextView) textPopView.findViewById(R.id.text_style);
        tStyleView.setOnClickListener(this);

        // Back and apply do the same thing: restore the main menu and hide the input bar and the
        // side panel. The sticker keeps whatever was typed.
        textPopView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                textMenuLayout.setVisibility(View.VISIBLE);
                bottomInputLayout.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        });

        textPopView.findViewById(R.id.iv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                textMenuLayout.setVisibility(View.VISIBLE);
                bottomInputLayout.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.GONE);

            }
        });


    }

    //显示画笔上下文菜单
    private void showPaintPanel() {
        // Opens the paint panel in the same place the text panel uses, replacing its contents.
        textMenuLayout.setVisibility(View.INVISIBLE);
        editLayout.setVisibility(View.VISIBLE);

        View paintPopView = LayoutInflater.from(this).inflate(R.layout.view_edit_paint_pop, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(10, 10, 10, 10);
        editLayout.removeAllViews();
        editLayout.addView(paintPopView, layoutParams);
        paintModeView = (PaintModeView) paintPopView.findViewById(R.id.paint_thumb);
        eraserIcon = (ImageView) paintPopView.findViewById(R.id.paint_eraser);
        // Each time the panel opens, the thumbnail goes back to red and width 10.
        // applyPaintSettings then copies those values into paintView and turns the eraser off.
        paintModeView.setPaintStrokeColor(Color.RED);
        paintModeView.setPaintStrokeWidth(10f);
        applyPaintSettings();


        paintPopView.findViewById(R.id.paint_color).setOnClickListener(this);
        // Toggles eraser mode and closes any open slide-in panel.
        eraserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.setVisibility(View.GONE);
                toggleEraser();
            }
        });
        // Tapping the brush thumbnail opens the stroke width slider.
        paintModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStrokeWidthPanel();
            }
        });
        // Leaving the paint panel by either button lifts the sticker above the paint and sets
        // textOnTop, so text is rendered over paint.
        paintPopView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                textMenuLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                stickerView.bringToFront();
                textOnTop = true;
            }
        });

        paintPopView.findViewById(R.id.iv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                textMenuLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                stickerView.bringToFront();
                textOnTop = true;
            }
        });
    }

    //显示预览图片界面
    private void showPreview(){
        // Adds an HHmmss time suffix, e.g. a base name "cat" at 14:05:09 gives "cat140509.jpg".
        // picName is reassigned on every preview, so each preview starts from the previous value.
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        picName = FileUtils.getBaseName(picName) + str + ".jpg";

        View previewView = LayoutInflater.from(this).inflate(R.layout.view_img_preview, null);
        // A non-null background combined with outside-touchable and focusable lets a tap outside
        // or the back key close the popup.
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(previewView);
        popupWindow.showAtLocation(previewView, Gravity.CENTER, 0, 0);
        popupWindow.update();

        SketchImageView previewImageView = (SketchImageView) previewView.findViewById(R.id.img_preview);

        if (resultBitmap != null) {
            previewImageView.setImageBitmap(resultBitmap);
        }

        TextView collectBtn;
        collectBtn = (TextView) previewView.findViewById(R.id.tv_collect);
        collectBtn.setOnClickListener(this);
        // The collect button is wired up but hidden, so only save and share are offered.
        collectBtn.setVisibility(View.GONE);


        saveButton = (TextView) previewView.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        TextView shareButton = (TextView) previewView.findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);
    }

    //保存进相册
    private void saveImage(){
        // A new task each time, because an AsyncTask instance can be executed only once.
        SaveImageTask pictureTask = new SaveImageTask();
        pictureTask.execute();
    }

    /**
     * Flow: onPreExecute shows a non-cancelable dialog, the worker writes the file and asks for a
     * media scan, and onPostExecute records the file and disables the save button. onCancelled
     * only closes the dialog. The bitmap comes from resultBitmap, not from execute arguments.
     */
    private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createProgressDialog(MakePicActivity.this, getString(R.string.saving_image), false);
            progressDialog.show();
        }

        /**
         * Runs on the worker thread. cancel(false) does not stop this method, so the scan
         * broadcast still goes out and the path is returned; the cancel only makes onCancelled run
         * in place of onPostExecute.
         */
        protected String saveToFile(Bitmap... bitmaps) {
            //图片存到相册
            File pictureFile = new File(FileUtils.getPicturesDir(), picName);
            // A failed write ends in onCancelled, so it is not reported as saved.
            if (!FileUtils.saveBitmap(resultBitmap, pictureFile.getPath()))
                cancel(false);
            MakePicActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));

            return pictureFile.getPath();
        }

        /**
         * Runs on the UI thread after a successful write. It closes the dialog, notifies the
         * scanner through FileUtils, files the picture in PicDao and disables save so the same
         * result is not filed twice from this popup.
         */
        protected void handleSaved(String path) {
            super.onPostExecute(path);
            progressDialog.dismiss();
            FileUtils.notifyMediaScanner(MakePicActivity.this, path);
            //保存成功
            PicDao.getInstance(MakePicActivity.this).insertPic(new PicBean(path, picName, 1), 2);
            saveButton.setText(getString(R.string.saved));
            saveButton.setEnabled(false);
            Toast.makeText(MakePicActivity.this, getString(R.string.saved_in, path), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            return saveToFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSaved(result);
        }

        @Override
        protected void onCancelled() {
            // No toast and no database entry on this path.
            super.onCancelled();
            progressDialog.dismiss();
        }
    }

    /**
     * One copy of the current input per loaded font, so wheel row i previews the text in
     * fontList[i]. For example, three loaded fonts and "hi" give ["hi","hi","hi"]; before fonts
     * load, the list is empty.
     */
    private ArrayList<String> getTextLines(){
        ArrayList<String> arrayList= new ArrayList<String>();
        String textLines=textInput.getText().toString();
        for (int i = 0; i < fontList.size(); i++) {
            arrayList.add(textLines);
        }
        return arrayList;
    }

    /**
     * Treats the thumbnail's colour and width as the source of truth for the canvas brush, and
     * always switches the eraser off.
     */
    private void applyPaintSettings() {
        eraserEnabled = false;
        updateEraserState();
        paintView.setColor(paintModeView.getStrokeColor());
        paintView.setWidth(paintModeView.getStrokeWidth());
    }

    private void toggleEraser() {
        eraserEnabled = !eraserEnabled;
        updateEraserState();
    }

    /**
     * Keeps the icon and the canvas mode in step; eraserIcon is only bound once showPaintPanel has
     * run.
     */
    private void updateEraserState(){
        eraserIcon.setImageResource(eraserEnabled ? R.drawable.eraser_seleced : R.drawable.eraser_normal);
        paintView.setEraser(eraserEnabled);
    }

    /**
     * Goes through the thumbnail and applyPaintSettings, so picking a colour also ends eraser
     * mode.
     */
    protected void setPaintColor(int color) {
        paintColor = color;
        paintModeView.setPaintStrokeColor(color);
        applyPaintSettings();
    }


    @Override
    public void afterTextChanged(Editable s) {
        text = s.toString();
        stickerView.setText(text);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Entry point for the top-level buttons, dispatched by view id.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_text:
                textOnTop = true;
                stickerView.bringToFront();
                textInput.clearFocus();
                stickerView.setEditText(textInput);
                // When there is no text yet, phrase takes the input's hint.
                if (text.isEmpty()) {
                    phrase = textInput.getHint().toString();
                }
                // The saved text goes back into the input with the cursor at its end, and the
                // sticker gets it directly as well.
                textInput.setText(text);
                textInput.setSelection(text.length());
                stickerView.setText(text);
                textInput.addTextChangedListener(this);
                showWithAnimation(bottomInputLayout);
                showTextEditPanel();
                break;
            case R.id.tv_paint:
                // In paint mode the sticker's help box is hidden, the paint view is raised above
                // it, and textOnTop is cleared so paint is rendered over text.
                textOnTop = false;
                stickerView.setShowHelpBox(false);
                paintView.bringToFront();
                paintView.setVisibility(View.VISIBLE);
                showPaintPanel();
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_preview:
                renderPreview();
                break;
            default:
                break;
        }

    }

    public void hideKeyboard() {
        // Hides the soft keyboard only when a view holds focus and isKeyboardActive() returns
        // true.
        if(this.getCurrentFocus() != null) {
            if (isKeyboardActive()) {
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * InputMethodManager.isActive() with no argument reports whether any view is active in the
     * input method, not whether the keyboard is showing.
     */
    public boolean isKeyboardActive() {
        return inputMethodManager.isActive();
    }


    /**
     * The slider range is half of the thumbnail's measured height, e.g. a 120px thumbnail allows
     * widths 0 to 60. It starts at the current width truncated to an int. Each move updates the
     * thumbnail and then the canvas brush, which also turns the eraser off.
     */
    protected void showStrokeWidthPanel() {
        View strokeWidthPopView = LayoutInflater.from(this).inflate(R.layout.view_set_paint_width, null);
        strokeWidthSeekBar = (SeekBar) strokeWidthPopView.findViewById(R.id.stoke_width_seekbar);

        contentLayout.setVisibility(View.VISIBLE);
        slideContent(true);
        contentLayout.removeAllViews();

        contentLayout.addView(strokeWidthPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        strokeWidthSeekBar.setMax(paintModeView.getMeasuredHeight() / 2);
        strokeWidthSeekBar.setProgress((int) paintModeView.getStrokeWidth());
        strokeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                paintModeView.setPaintStrokeWidth(progress);
                applyPaintSettings();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * An earlier render still running is cancelled with interruption, and the new task takes the
     * image view's current matrix.
     */
    public void renderPreview() {
        if (processTask != null) {
            processTask.cancel(true);
        }

        Matrix matrix = picImageView.getImageViewMatrix();
        processTask = new RenderImageTask();
        processTask.execute(matrix);
    }


    /**
     * Renders the composite off the UI thread. A progress dialog is shown unless the activity is
     * finishing. The result lands in resultBitmap, and then the preview opens.
     */
    private final class RenderImageTask extends AsyncTask<Matrix, Void, Bitmap> {
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isFinishing()) {
                progressDialog = createProgressDialog(MakePicActivity.this, getString(R.string.operating_image), false);
                progressDialog.show();
            }
        }

        protected Bitmap renderImage(Matrix... params) {
            // Works on a mutable RGB_565 copy so the base stays untouched; dropping alpha loses
            // nothing because loadPicture already flattened it onto white.
            Bitmap sourceCopy = Bitmap.createBitmap(sourceBitmap).copy(Bitmap.Config.RGB_565, true);

            Canvas canvas = new Canvas(sourceCopy);
            float[] values = new float[9];
            params[0].getValues(values);

            // The inverse of the view matrix maps view coordinates, where the sticker and paint
            // live, to bitmap pixels. With a fit scale of 2 and translation (0,100), the inverse
            // is scale 0.5 and translation (0,-50), so view point (200,300) lands on pixel
            // (100,100).
            Matrix3 inverseMatrix = new Matrix3(values);
            inverseMatrix = inverseMatrix.invert();

            Matrix actualMatrix = new Matrix();
            actualMatrix.setValues(inverseMatrix.getValues());
            drawComposite(canvas, actualMatrix);
            return sourceCopy;
        }

        /**
         * Uses only the scale and translation entries of the matrix, with translation truncated to
         * whole pixels. Translating and then scaling the canvas sends a view point p to t + s*p,
         * the same as the inverse matrix. The paint bitmap is drawn at the view origin, so it
         * shares the sticker's coordinate space.
         */
        private void drawComposite(Canvas rootCanvas, Matrix matrix) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            int translateX = (int) matrixValues[Matrix.MTRANS_X];
            int translateY = (int) matrixValues[Matrix.MTRANS_Y];
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            rootCanvas.save();
            rootCanvas.translate(translateX, translateY);
            rootCanvas.scale(scaleX, scaleY);
            if (textOnTop) {
                if (paintView.getPaintBitmap() != null) {
                    rootCanvas.drawBitmap(paintView.getPaintBitmap(), 0, 0, null);
                }
                stickerView.drawText(rootCanvas, stickerView.layoutX, stickerView.layoutY, stickerView.scale, stickerView.rotateAngle);
            } else {
                stickerView.drawText(rootCanvas, stickerView.layoutX, stickerView.layoutY, stickerView.scale, stickerView.rotateAngle);
                if (paintView.getPaintBitmap() != null) {
                    rootCanvas.drawBitmap(paintView.getPaintBitmap(), 0, 0, null);
                }
            }
            rootCanvas.restore();
        }

        /**
         * Runs on the UI thread. resultBitmap is set before showPreview, because the preview and
         * its buttons read it.
         */
        protected void handleRendered(Bitmap result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            resultBitmap = result;
            //显示预览界面
            showPreview();
        }

        @Override
        protected Bitmap doInBackground(Matrix... params) {
            return renderImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            handleRendered(result);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Bitmap result) {
            // On newer platforms this overload is the one called.
            handleCancelled(result);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void handleCancelled(Bitmap result) {
            // AsyncTask's onCancelled(result) forwards to the no-argument onCancelled, so this
            // path reaches the dismiss below as well.
            super.onCancelled(result);
            progressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_pic);

        StatusBarUtil.setTransparent(this);
        //键盘管理器
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For example, a 1080x1920 display gives 540 and 960.
        halfWidth = displayMetrics.widthPixels / 2;
        halfHeight = displayMetrics.heightPixels / 2;

        picPath = getIntent().getStringExtra("pic_rId");
        picName = getIntent().getStringExtra("pic_name");
        phrase = getIntent().getStringExtra("pic_phrase");
        text = phrase;
        // A missing pic_type falls back to 2, which shows the bundled example drawable.
        picType = getIntent().getIntExtra("pic_type", 2);

        //界面初始化
        initViews();

        //加载图片
        loadPicture();

        //控件监听事件绑定
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops a pending render from posting into a destroyed
        // activity.
        if (processTask != null && !processTask.isCancelled()) {
            processTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by every swatch below: wrap-content and centred with 10px margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(10, 10, 10, 10);
        switch (v.getId()) {
            // Fills the slide-in panel with one swatch per paint colour, followed by a button for
            // a custom colour picker.
            case R.id.paint_color:
                contentLayout.setVisibility(View.VISIBLE);
                slideContent(true);
                contentLayout.removeAllViews();

                for (int i = 0; i < paintColors.length; i++) {
                    ImageView cImage = new ImageView(MakePicActivity.this);
                    cImage.setImageResource(R.drawable.select_text_color_bg);
                    ((GradientDrawable) cImage.getDrawable().mutate()).setColor(paintColors[i]);
                    contentLayout.addView(cImage, layoutParams);
                    cImage.setTag(i);
                    cImage.setOnClickListener(new PaintColorListener());
                }
                ImageView dImage = new ImageView(MakePicActivity.this);
                dImage.setImageResource(R.drawable.bg_btn_set_color);
                dImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker applies its colour only when OK is pressed; cancel just
                        // closes it.
                        ColorPickerDialogBuilder.with(MakePicActivity.this).initialColor(paintColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                setPaintColor(selectedColor);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).build().show();
                    }
                });
                contentLayout.addView(dImage, layoutParams);

                break;

            // Shows a bubble slider set to the stored size; each change is converted to pixels
            // through DensityUtils before it reaches the sticker.
            case R.id.text_size:
                View bubblePopView = LayoutInflater.from(this).inflate(R.layout.view_bubble_seek_bar, null);
                bubbleSeekBar = (BubbleSeekBar) bubblePopView.findViewById(R.id.seekBar);
                bubbleSeekBar.setProgress(textSize);
                contentLayout.setVisibility(View.VISIBLE);
                slideContent(true);
                contentLayout.removeAllViews();
                contentLayout.addView(bubblePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int progress, float progressFloat) {
                        textSize = progress;
                        stickerView.setTextSize(DensityUtils.toPixels(MakePicActivity.this, progress));
                    }

                    @Override
                    public void getProgressOnActionUp(int progress, float progressFloat) {

                    }

                    @Override
                    public void getProgressOnFinally(int progress, float progressFloat) {

                    }
                });

                break;

            // Same swatch layout as the paint panel, but the custom picker applies colours live as
            // the selection changes, with no confirm button.
            case R.id.text_color:
                contentLayout.setVisibility(View.VISIBLE);
                slideContent(true);
                contentLayout.removeAllViews();

                for (int i = 0; i < textColors.length; i++) {
                    ImageView cImage = new ImageView(MakePicActivity.this);
                    cImage.setImageResource(R.drawable.select_text_color_bg);
                    ((GradientDrawable) cImage.getDrawable().mutate()).setColor(textColors[i]);
                    contentLayout.addView(cImage, layoutParams);
                    cImage.setTag(i);
                    cImage.setOnClickListener(new TextColorListener());
                }

                ImageView cImage = new ImageView(MakePicActivity.this);
                cImage.setImageResource(R.drawable.bg_btn_set_color);
                cImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ColorPickerDialogBuilder.with(MakePicActivity.this).initialColor(textColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                .density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                applyTextColor(selectedColor);
                            }

                        }).build().show();
                    }
                });
                contentLayout.addView(cImage, layoutParams);

                break;

            // Whitespace-only input opens no wheel. Otherwise a three-row wheel lists the text
            // once per font; picking a row sets that font on the sticker, remembers its position
            // and closes the popup. The popupWindow field is reused, which replaces the preview
            // popup reference.
            case R.id.text_style:
                contentLayout.setVisibility(View.GONE);
                slideContent(false);
                if (textInput.getText().toString().trim().isEmpty()) {
                    break;
                }

                //显示字体样式选择
                View stylePopView = LayoutInflater.from(this).inflate(R.layout.view_text_style_wheel, null);
                wheelView = (WheelView) stylePopView.findViewById(R.id.wheel_view);
                wheelView.setWheelAdapter(new TypefaceWheelAdapter(this, fontList));
                wheelView.setWheelSize(3);
                wheelView.setSkin(WheelView.Skin.Holo);
                wheelView.setWheelData(getTextLines());
                wheelView.setSelection(fontIndex);
                WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
                style.holoBorderColor = Color.parseColor("#fbe44d");
                style.textColor = Color.DKGRAY;
                style.selectedTextColor = Color.parseColor("#c1af36");
                wheelView.setStyle(style);
                wheelView.setWheelClickable(true);

                popupWindow = new PopupWindow(this);
                popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setContentView(stylePopView);
                popupWindow.showAtLocation(stylePopView, Gravity.CENTER, 0, 0);
                popupWindow.update();

                wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object o) {
                        Typeface typeface = fontList.get(position);
                        stickerView.setTypeface(typeface);
                        currentTypeface = typeface;
                        fontIndex = position;

                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.tv_save:
                // The request code here must match the case in onRequestPermissionsResult so that
                // a later grant resumes the save.
                if (checkStoragePermission(105)) {
                    saveImage();
                }
                break;
            // Writes the result into the app's external cache Pictures folder and then sends it
            // through ACTION_SEND.
            case R.id.tv_share:
                //缓存分享的图片
                File picturesDir = new File(getExternalCacheDir(), Environment.DIRECTORY_PICTURES);
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                File file = new File(picturesDir, picName);
                // A failed write is not shared.
                if (!FileUtils.saveBitmap(resultBitmap, file.getPath()))
                    break;

                Uri photoUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //通过FileProvider创建一个content类型的Uri
                    photoUri = FileProvider.getUriForFile(this, "com.lordavia.pro.chatemoticons.provider", file);
                } else {
                    photoUri = Uri.fromFile(file);
                }

                //分享图片
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                startActivity(intent);

                //存入数据库
                if (!containsPic(picName, 1)) {
                    PicDao.getInstance(this).insertPic(new PicBean(file.getPath(), picName, 1), 1);
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 105:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                }
                break;
        }
    }

    /**
     * The tag holds the swatch index as a boxed Integer set in onClick, and the cast unboxes it
     * into paintColors.
     */
    private final class PaintColorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            setPaintColor(paintColors[index]);
        }
    }

    /**
     * Reads the swatch index the same way and applies the matching text colour.
     */
    private final class TextColorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            applyTextColor(textColors[index]);
        }
    }
}
