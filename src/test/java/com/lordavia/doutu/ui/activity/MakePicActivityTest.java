/*
 * Drives MakePicActivity through its editing tools under Robolectric's legacy graphics, where
 * nothing is rasterised, so every check compares text descriptions kept for bitmaps and canvases.
 * open() starts the editor on one picture source and waits for queued background and main-thread
 * work. click() and stroke() then act on views and run the main looper, while text() and paint()
 * read back what a view last drew. Colours come from the swatch panel or a picker dialog. The
 * preview popup's bitmap is checked for the paint layer and the text before it is saved and
 * shared.
 */
package com.lordavia.doutu.ui.activity;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.flask.colorpicker.ColorPickerView;
import com.lordavia.doutu.R;
import com.lordavia.doutu.bean.PicBean;
import com.lordavia.doutu.db.PicDao;
import com.lordavia.doutu.ui.sticker.TextStickerView;
import com.lordavia.doutu.ui.widget.CustomPaintView;
import com.lordavia.doutu.util.FileUtils;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Making a picture in MakePicActivity, in legacy graphics: what is drawn is read from the
 * bitmaps' descriptions (Rec adds drawn text and each path's paint to them) and canvas histories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = MakePicActivityTest.Rec.class)
public class MakePicActivityTest {

    /** The legacy canvas, also writing drawn text and each path's colour, width and blend mode into the bitmap's description. */
    @Implements(Canvas.class)
    public static class Rec extends ShadowLegacyCanvas {
        @Override @Implementation
        protected void drawText(String t, float x, float y, Paint p) {
            super.drawText(t, x, y, p);
            appendDescription("\ntext " + t + " at " + x + "," + y);
        }

        /**
         * Appends the colour in hex, the stroke width and the blend mode after each path, each set
         * led by a space. paint() cuts everything after the last ']', so it gets exactly this
         * suffix, for example " ffff0000 w10.0 null".
         */
        @Override @Implementation
        protected void drawPath(Path path, Paint p) {
            super.drawPath(path, p);
            appendDescription(" " + Integer.toHexString(p.getColor()) + " w" + p.getStrokeWidth() + " " + p.getBlendMode());
        }
    }

    /**
     * The activity from the latest open(). Every helper that finds views reads it, so open() must
     * run before them.
     */
    private MakePicActivity a;

    /**
     * Covers three sources. Type 0 reads an asset path, type 2 ignores the null path and shows the
     * bundled example drawable, and type 1 decodes a file. The 40 by 20 file must stay 40 by 20,
     * because fitting is done by the view matrix and not by resizing the bitmap.
     */
    @Test
    public void pictureShowsFittedOnWhite() throws Exception {
        shows(open(0, "pic/hot/hot1.png"), BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("pic/hot/hot1.png")));
        shows(open(2, null), BitmapFactory.decodeResource(a.getResources(), R.drawable.emotion_example));
        File f = png(40, 20);
        Bitmap shown = open(1, f.getPath());
        shows(shown, BitmapFactory.decodeFile(f.getPath()));
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }

    @Test
    public void textStickerTakesTextSizeColourAndFont() throws Exception {
        open(2, null);
        TextStickerView s = a.findViewById(R.id.text_sticker_view);
        EditText in = a.findViewById(R.id.text_input);
        click(R.id.tv_text);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_input).getVisibility());
        in.setText("  ");
        click(R.id.text_style);
        assertNull("blank text opens no font wheel", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Any non-blank text is drawn by the sticker in black at a default size, and that size is
        // the reference for the size bar below.
        in.setText("DouTu");
        TextHistoryEvent t = text(s);
        assertEquals("DouTu", t.text);
        assertEquals(BLACK, t.paint.getColor());
        float size = t.paint.getTextSize();
        // The size bar starts at 20, and the text size scales linearly with its progress. Moving
        // it to 60 must give three times the size read at 20.
        click(R.id.text_size);
        BubbleSeekBar bar = a.findViewById(R.id.seekBar);
        assertEquals(20, bar.getProgress());
        bar.setProgress(60);
        assertEquals(3 * size, text(s).paint.getTextSize(), 0.01f);

        click(R.id.text_color);
        ViewGroup panel = swatches(a.textColors);
        // Child 2 of the panel is red. Child 7 opens the colour picker dialog, which must start on
        // the current text colour.
        panel.getChildAt(2).performClick();
        assertEquals(RED, text(s).paint.getColor());
        panel.getChildAt(7).performClick();
        ColorPickerView picker = picker();
        assertEquals(RED, picker.getSelectedColor());
        // A tap at 80% of the width and half the height moves the picker off red. The text colour
        // follows the picker at once, even though the dialog is only dismissed and not confirmed.
        float px = picker.getWidth() * 0.8f, py = picker.getHeight() * 0.5f;
        stroke(picker, px, py, px, py);
        assertNotEquals(RED, picker.getSelectedColor());
        assertEquals(picker.getSelectedColor(), text(s).paint.getColor());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        click(R.id.text_style);
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        ListView wheel = pw.getContentView().findViewById(R.id.wheel_view);
        // The wheel adapter holds 6 + 2 rows. Row 2 is looked up relative to the first visible
        // position, must show the sticker's text as its sample, and clicking it closes the popup
        // and sets the NotoMono typeface.
        assertEquals(6 + 2, wheel.getAdapter().getCount());
        View row = wheel.getChildAt(2 - wheel.getFirstVisiblePosition());
        assertEquals("DouTu", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        wheel.performItemClick(row, 2, 2);
        assertFalse(pw.isShowing());
        assertEquals("font/NotoMono.ttf", shadowOf(text(s).paint.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void paintDrawsInColourAndWidthAndErases() throws Exception {
        open(2, null);
        click(R.id.tv_paint);
        CustomPaintView p = a.findViewById(R.id.custom_paint_view);
        // The first stroke uses the default red at width 10, with no blend mode set.
        assertEquals(" ffff0000 w10.0 null", paint(p, 100));

        click(R.id.paint_color);
        ViewGroup panel = swatches(a.paintColors);
        // Child 4 is blue, and the next stroke must switch to it without any dialog.
        panel.getChildAt(4).performClick();
        assertEquals(" ff0000ff w10.0 null", paint(p, 120));
        panel.getChildAt(7).performClick();
        ColorPickerView picker = picker();
        assertEquals("the picker opens on the paint colour", BLUE, picker.getSelectedColor());
        // A tap at x 20 moves the picker away from blue. Here the colour is confirmed with the
        // positive button and the looper is run before the next stroke is checked.
        stroke(picker, 20, picker.getHeight() / 2f, 20, picker.getHeight() / 2f);
        String picked = Integer.toHexString(picker.getSelectedColor());
        assertNotEquals("ff0000ff", picked);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(" " + picked + " w10.0 null", paint(p, 140));

        click(R.id.paint_thumb);
        SeekBar width = a.findViewById(R.id.stoke_width_seekbar);
        // The width bar has a maximum of 24 and starts at 10, matching the w10.0 strokes, and a
        // progress of 24 gives w24.0. The eraser toggles: the first click sets the CLEAR blend
        // mode and the second removes it, while colour and width are kept both times.
        assertEquals(24, width.getMax());
        assertEquals(10, width.getProgress());
        width.setProgress(24);
        assertEquals(" " + picked + " w24.0 null", paint(p, 160));
        click(R.id.paint_eraser);
        assertEquals(" " + picked + " w24.0 CLEAR", paint(p, 180));
        click(R.id.paint_eraser);
        assertEquals(" " + picked + " w24.0 null", paint(p, 200));
    }

    @Test
    public void previewRendersTextAndDrawingThenSavesAndShares() throws Exception {
        open(1, png(90, 90).getPath());
        TextStickerView s = a.findViewById(R.id.text_sticker_view);
        click(R.id.tv_text);
        ((EditText) a.findViewById(R.id.text_input)).setText("DouTu");
        // Dragged by the frame's left edge, 4 px into its 8 dp padding (the turning handle is at the right).
        TextHistoryEvent t = text(s);
        // The drag is a straight move 80 px up from that grip, and the drawn baseline must fall by
        // exactly 80.
        float x = t.x - t.paint.measureText("DouTu") / 2 - 4, y = s.layoutY;
        stroke(s, x, y, x, y - 80);
        assertEquals("dragged", t.y - 80, text(s).y, 0.01f);
        Bitmap shown = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
        s.draw(new Canvas(shown));
        String textLine = shadowOf(shown).getDescription().split("\n")[1];
        click(R.id.tv_paint);
        CustomPaintView p = a.findViewById(R.id.custom_paint_view);
        // One stroke at height 300 goes on the paint layer, then apply and preview are clicked.
        // The popup appears only after queued work, so it is polled for.
        paint(p, 300);
        click(R.id.iv_apply);
        click(R.id.iv_preview);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Bitmap r = ((BitmapDrawable) ((ImageView) pop.findViewById(R.id.img_preview)).getDrawable()).getBitmap();
        assertEquals(90, r.getWidth());
        // The paint layer is drawn with the inverse of the picture's view matrix (scale 4, top 51).
        Matrix inv = new Matrix();
        assertTrue(((com.lordavia.doutu.ui.widget.imagezoom.ImageViewTouchBase) a.findViewById(R.id.pic_model)).getImageViewMatrix().invert(inv));
        // The expected fragment is the paint bitmap's description drawn at the inverse
        // translation, truncated to int, and scaled by the inverse scale factors. The text line
        // must come last, so the text is drawn over the drawing.
        float[] v = new float[9];
        inv.getValues(v);
        String d = shadowOf(r).getDescription();
        assertTrue(d, d.contains(shadowOf(p.getPaintBitmap()).getDescription() + " at (" + (int) v[2] + "," + (int) v[5] + ") scaled by (" + v[0] + "," + v[4] + ")"));
        assertTrue(d, d.endsWith("\n" + textLine));

        TextView save = pop.findViewById(R.id.tv_save);
        PicDao dao = PicDao.getInstance(a);
        int mine = dao.getPics(2).size();
        // The first save only requests permission 105 and leaves the button enabled. After the
        // grant, a second click saves, and the button turns disabled and shows the saved label.
        save.performClick();
        assertEquals(105, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(save.isEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        waitFor(() -> !save.isEnabled());
        assertEquals(a.getString(R.string.saved), save.getText().toString());
        // The new row must follow the rows already in list 2. It lies in the pictures directory,
        // its name is "in" plus six digits and .jpg, and it decodes at the source's 90 px height.
        List<PicBean> rows = dao.getPics(2);
        assertEquals(mine + 1, rows.size());
        File out = new File(rows.get(mine).getPath());
        assertEquals(FileUtils.getPicturesDir(), out.getParentFile());
        assertTrue(out.getName().matches("in\\d{6}\\.jpg"));
        assertEquals(90, BitmapFactory.decodeStream(new FileInputStream(out)).getHeight());

        // Share is clicked twice, yet list 1 must gain exactly one row with the saved file's name.
        // The stream sent through the content resolver decodes at the source's 90 px width.
        pop.findViewById(R.id.tv_share).performClick();
        pop.findViewById(R.id.tv_share).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(90, BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri)).getWidth());
        int shared = 0;
        for (PicBean b : dao.getPics(1)) if (b.getPicName().equals(out.getName())) shared++;
        assertEquals(1, shared);
    }

    /** Opens the picture and checks it is fitted to the view's width and centred. */
    private Bitmap open(int type, String path) throws Exception {
        // pic_name is the file's name for type 1 and a fixed name otherwise. Type 1 needs a
        // non-null path, or new File throws.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MakePicActivity.class).putExtra("pic_type", type)
                .putExtra("pic_rId", path).putExtra("pic_name", type == 1 ? new File(path).getName() : "j7.png")
                .putExtra("pic_phrase", "");
        a = Robolectric.buildActivity(MakePicActivity.class, i).setup().get();
        // Queues a latch behind whatever is already on AsyncTask's serial executor and waits up to
        // 5 s. Tasks on that executor run in order, so every task queued there during setup has
        // run before the main looper is idled.
        CountDownLatch fonts = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fonts::countDown);
        fonts.await(5, TimeUnit.SECONDS);
        idle();
        com.lordavia.doutu.ui.widget.imagezoom.ImageViewTouchBase iv = a.findViewById(R.id.pic_model);
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // Maps the bitmap's bounds through the view matrix and allows 1 px of rounding. The 90 px
        // picture in the preview test is scaled by 4 to the view's 360 px width, so a 40 by 20
        // file becomes 360 by 180 the same way.
        RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
        iv.getImageViewMatrix().mapRect(r);
        assertEquals(iv.getWidth(), r.width(), 1f);
        assertEquals(iv.getHeight() / 2f, r.centerY(), 1f);
        return b;
    }

    /** The shown bitmap is the source's size, filled white and then drawn with the source. */
    private static void shows(Bitmap shown, Bitmap src) {
        // The expected description is the source's size, a white fill and then the source's own
        // description. The fill prints WHITE as its signed int value.
        assertEquals("Bitmap (" + src.getWidth() + " x " + src.getHeight() + ")draw color " + WHITE + "\n"
                + shadowOf(src).getDescription(), shadowOf(shown).getDescription());
    }

    /**
     * Always writes to the same cache file, in.png, so each call replaces the previous picture.
     * The blank ARGB bitmap is stored losslessly at the given size.
     */
    private File png(int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Checks that the first colors.length children of the panel show those colours in order, then
     * returns the panel so the test can click children by index, including ones past the array.
     */
    private ViewGroup swatches(int[] colors) {
        ViewGroup g = a.findViewById(R.id.content_layout);
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable d = (GradientDrawable) ((ImageView) g.getChildAt(i)).getDrawable();
            assertEquals("swatch " + i, colors[i], d.getColor().getDefaultColor());
        }
        return g;
    }

    /**
     * Runs the looper so the dialog is shown, then takes the first child of the latest alert
     * dialog's custom frame as the picker.
     */
    private ColorPickerView picker() {
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return (ColorPickerView) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, 50 ms apart, running the main looper each time. The final assertion
     * makes a timeout fail instead of passing silently.
     */
    private static void waitFor(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * Sends a down, eight evenly spaced moves and an up, with event times 0 to 9 ms. When the
     * start and end points are equal, this is a tap with moves in place.
     */
    private static void stroke(View v, float x1, float y1, float x2, float y2) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** A stroke at height y; returns the paint its last segment was drawn with. */
    private static String paint(CustomPaintView p, float y) {
        // Each caller uses a new height (100, 120, ...) so that the Point check matches only this
        // stroke's final LINE_TO. The suffix after the last ']' then belongs to the last path
        // drawn.
        stroke(p, 50, y, 150, y);
        String d = shadowOf(p.getPaintBitmap()).getDescription();
        assertTrue(d, d.contains("Point(150.0," + y + ",LINE_TO)]"));
        return d.substring(d.lastIndexOf(']') + 1);
    }

    /** The view drawn into a canvas: its one text drawing. */
    private static TextHistoryEvent text(View v) {
        // Draws the view into a throwaway canvas of its own size. Exactly one text drawing must be
        // recorded, and its event gives the text, its position and its paint.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        assertEquals(1, shadowOf(c).getTextHistoryCount());
        return shadowOf(c).getDrawnTextEvent(0);
    }
}
