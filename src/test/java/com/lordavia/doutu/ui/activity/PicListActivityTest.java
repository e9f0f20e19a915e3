/*
 * Drives the picture list screen under Robolectric. It covers the group grid with its ad row, the
 * empty saved list, and the preview popup's favourite, save, share, edit and tag actions. setUp
 * resets the app's singletons and fills the hot tag table with three pictures. open() builds the
 * screen from a position and a flag, then polls until the grid has items or the empty label shows.
 * Effects are checked through DAO list types 0, 1 and 2, which favourite, share and save fill
 * here, and through files, toasts and intents read back from the activity's shadow.
 */
package com.lordavia.doutu.ui.activity;

import com.lordavia.doutu.FreshApp;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.lordavia.ad.AdManager;
import com.lordavia.core.channel.ChannelInfo;
import com.lordavia.doutu.R;
import com.lordavia.doutu.bean.PicBean;
import com.lordavia.doutu.bean.PicTag;
import com.lordavia.doutu.db.PicDao;
import com.lordavia.doutu.util.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PicDao dao;
    private PicListActivity a;
    private RecyclerView rv;

    /** The "hot" group as the first start imports it. */
    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        dao = PicDao.getInstance(app);
        // Position i is written into each row, and the gif comes third, so grid item 2 is the gif
        // once the ad row is removed.
        String[] n = {"hot1.png", "hot2.png", "hot3.gif"};
        for (int i = 0; i < 3; i++)
            dao.insertTag("hot", new PicTag(i, "t", "u", "v", 0, "pic/hot/" + n[i]));
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 80 polls, 50 ms apart, each running the main looper, then one more call so that a
        // timeout fails.
        for (int i = 0; i < 80 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * A group position with flag -1 lists that group's tags, and position -1 with a flag lists a
     * stored list, such as 1 or 2.
     */
    private void open(int position, int flag) throws Exception {
        a = Robolectric.buildActivity(PicListActivity.class, new Intent(app, PicListActivity.class)
                .putExtra("activity_position", position).putExtra("activity_flag", flag)).setup().get();
        rv = a.findViewById(R.id.rv_pics);
        final View none = a.findViewById(R.id.tv_no_pic);
        waitFor(() -> rv.getChildCount() > 0 || none.getVisibility() == View.VISIBLE);
    }

    /** Taps a grid item; returns the content of the preview popup it shows. */
    private View tap(int item) {
        rv.getChildAt(item).performClick();
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertTrue(p.isShowing());
        assertNotNull(((ImageView) p.getContentView().findViewById(R.id.img_preview)).getDrawable());
        return p.getContentView();
    }

    private static View click(View root, int id) {
        View v = root.findViewById(id);
        v.performClick();
        return v;
    }

    /**
     * Joins the text of every TextView under v, depth first, each followed by ';'. For the three
     * tag fields this gives, for example, "cat;dog;cow;".
     */
    private static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + ";" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private Intent next(Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Checks the share chooser that was started; returns the picture it sends. */
    private Uri sent(String name) {
        // Reads and then clears the started intents, so a later read does not see this chooser
        // again. The send intent wrapped inside must carry a stream whose last segment is the
        // given name.
        Intent c = shadowOf(a).getNextStartedActivity();
        shadowOf(a).clearNextStartedActivities();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(name, u.getLastPathSegment());
        return u;
    }

    @Test
    public void groupGridWithFullWidthAdRowAndEmptySavedList() throws Exception {
        // By default the grid has four spans. The ad row spans all four and each picture spans
        // one, so there are four adapter items and grid item 1 is hot1.
        open(0, -1);
        GridLayoutManager g = (GridLayoutManager) rv.getLayoutManager();
        assertEquals(4, g.getSpanCount());
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(4, g.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, g.getSpanSizeLookup().getSpanSize(1));
        assertTrue(texts(rv.getChildAt(0)), texts(rv.getChildAt(0)).startsWith("Ad"));
        assertNotNull(((ImageView) rv.getChildAt(3).findViewById(R.id.iv_emoticon)).getDrawable());
        tap(1);

        // the Facebook channel has no default platform and names its own
        ChannelInfo.init("facebook", "");
        // With the platform cleared, a reopened screen must label the ad with the channel name in
        // both the grid's first row and the layout_ad view, and the ad row must still span the
        // full width.
        AdManager.getInstance().setPlatform(null);
        open(0, -1);
        assertTrue(texts(rv.getChildAt(0)), texts(rv.getChildAt(0)).startsWith("Ad · facebook"));
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertTrue(texts(a.findViewById(R.id.layout_ad)).startsWith("Ad · facebook"));

        // Primary config 0 removes the ad row: three items remain, and the first spans one column.
        AdManager.getInstance().setPrimaryConfig(0);
        open(0, -1);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        tap(0);

        // The saved list, flag 2, is empty in a fresh database, so the empty label shows and the
        // grid has no children.
        open(-1, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_pic).getVisibility());
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void assetPictureIsFavouritedSavedSharedOnceAndEdited() throws Exception {
        // Without the ad, grid indexes equal picture indexes. Mounted storage makes saves land in
        // the save directory.
        AdManager.getInstance().setPrimaryConfig(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(0, -1);
        // Favouriting stores the asset path in list 0. Reopening the popup twice must still show
        // the favourited label on a disabled button.
        TextView fav = (TextView) click(tap(0), R.id.tv_collect);
        assertEquals("pic/hot/hot1.png", dao.getPics(0).get(0).getPath());
        for (int i = 0; i < 2; i++) {
            assertEquals(a.getString(R.string.favorited), fav.getText().toString());
            assertFalse(fav.isEnabled());
            fav = tap(0).findViewById(R.id.tv_collect);
        }
        View p = tap(0);
        click(p, R.id.tv_save);
        // Save first asks for permission 105 and stores nothing. The result is delivered by hand
        // with 0, which is PERMISSION_GRANTED, and the asset bytes are then copied under their
        // file name, with a toast naming the path.
        assertEquals(105, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(dao.getPics(2).isEmpty());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(105, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        final File f = new File(FileUtils.getSaveDir(), "hot1.png");
        waitFor(() -> dao.getPics(2).size() == 1);
        assertEquals(app.getAssets().open("pic/hot/hot1.png").available(), f.length());
        assertEquals(a.getString(R.string.saved_in, f.getPath()), ShadowToast.getTextOfLatestToast());
        // no external storage: saved into the app's files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(tap(1), R.id.tv_save);
        waitFor(() -> dao.getPics(2).size() == 2);
        assertTrue(new File(app.getFilesDir(), "hot2.png").length() > 0);

        // Share clicked twice records one row in list 1 and starts a chooser whose stream is a
        // content URI from the app's file provider.
        shadowOf(a).clearNextStartedActivities();
        p = tap(0);
        click(p, R.id.tv_share);
        click(p, R.id.tv_share);
        assertEquals(1, dao.getPics(1).size());
        Uri u = sent("hot1.png");
        assertEquals("content", u.getScheme());
        assertEquals("com.lordavia.pro.chatemoticons.provider", u.getAuthority());

        // Edit opens the editor with type 0, the asset path and the asset's file name, and closes
        // the popup.
        click(p, R.id.tv_diy);
        Intent e = next(MakePicActivity.class);
        assertEquals(0, e.getIntExtra("pic_type", 9));
        assertEquals("pic/hot/hot1.png", e.getStringExtra("pic_rId"));
        assertEquals("hot1.png", e.getStringExtra("pic_name"));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // another group's first picture is neither favourited nor saved, and saves beside it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cute table gets one tag, so group 1 has a picture. Its popup buttons start enabled,
        // its save lands in the save directory beside hot1.png, and hot1.png keeps its asset size.
        dao.insertTag("cute", new PicTag(0, "t", "u", "v", 0, "pic/cute/cute1.png"));
        open(1, -1);
        p = tap(0);
        assertTrue(p.findViewById(R.id.tv_collect).isEnabled() && p.findViewById(R.id.tv_save).isEnabled());
        click(p, R.id.tv_save);
        waitFor(() -> dao.getPics(2).size() == 3);
        assertEquals(app.getAssets().open("pic/cute/cute1.png").available(), new File(FileUtils.getSaveDir(), "cute1.png").length());
        assertEquals(app.getAssets().open("pic/hot/hot1.png").available(), f.length());
    }

    @Test
    public void sharedFilePictureIsReencodedInPlaceAndShared() throws Exception {
        // Granting up front lets save run without a permission request.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // public Pictures inside external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The file holds JPEG bytes under a .png name. Saving must rewrite it in place as PNG,
        // store its own path in list 2, and show the saved label on a disabled button at the next
        // tap.
        final File f = new File(FileUtils.getPicturesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        dao.insertPic(new PicBean(f.getPath(), "me.png", 1), 1);
        AdManager.getInstance().setPrimaryConfig(0);
        open(-1, 1);
        View p = tap(0);
        click(p, R.id.tv_save);
        waitFor(() -> dao.getPics(2).size() == 1);
        // Reading the bytes as ISO-8859-1 maps each byte to one character, so the PNG signature's
        // letters can be found in the string.
        assertTrue(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("PNG"));
        assertEquals(f.getPath(), dao.getPics(2).get(0).getPath());
        assertEquals(a.getString(R.string.saved_in, f.getPath()), ShadowToast.getTextOfLatestToast());
        TextView save = tap(0).findViewById(R.id.tv_save);
        assertEquals(a.getString(R.string.saved), save.getText().toString());
        assertFalse(save.isEnabled());

        click(p, R.id.tv_share);
        click(p, R.id.tv_share);
        assertEquals(1, dao.getPics(1).size());
        assertEquals("content", sent("me.png").getScheme());
    }

    @Test
    public void gifEditTipShowsUntilNoReminder() throws Exception {
        AdManager.getInstance().setPrimaryConfig(0);
        open(0, -1);
        // The first two rounds show a tip dialog that blocks the editor until positive or negative
        // is pressed, and either answer then opens it. In the third round, after negative was
        // pressed, no tip shows and the editor opens directly.
        for (int id : new int[]{R.id.btn_positive, R.id.btn_negative, 0}) {
            click(tap(2), R.id.tv_diy);
            Dialog d = ShadowDialog.getLatestDialog();
            if (id != 0) {
                assertNull(shadowOf(a).getNextStartedActivity());
                assertTrue(d.isShowing());
                click(d.getWindow().getDecorView(), id);
            } else
                assertFalse(d.isShowing());
            assertEquals("pic/hot/hot3.gif", next(MakePicActivity.class).getStringExtra("pic_rId"));
        }
    }

    @Test
    public void tagDialogShowsEditsAndStoresTags() throws Exception {
        // A stored custom tag fills the three fields. On save, tag1 is cut to its first 15
        // characters, tag2's spaces are trimmed and the cleared tag3 is stored empty, and then the
        // dialog closes.
        dao.insertTag("table_custom_tags", new PicTag(0, "cat", "dog", "cow", 0, "pic/hot/hot1.png"));
        AdManager.getInstance().setPrimaryConfig(0);
        open(0, -1);
        click(tap(0), R.id.iv_tag);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText[] t = {d.findViewById(R.id.et_tag1), d.findViewById(R.id.et_tag2), d.findViewById(R.id.et_tag3)};
        assertEquals("cat;dog;cow;", texts(t[0]) + texts(t[1]) + texts(t[2]));
        t[0].setText("abcdefghijklmnopqrst");
        t[1].setText(" pig ");
        click(d, R.id.iv_delete_tag3);
        assertEquals("", t[2].getText().toString());
        click(d, R.id.btn_save_tags);
        PicTag s = dao.getTagByPath("table_custom_tags", "pic/hot/hot1.png");
        assertEquals("abcdefghijklmno|pig|", s.getTag1() + "|" + s.getTag2() + "|" + s.getTag3());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A picture with no custom tag row opens with empty fields, and saving creates its row.
        click(tap(1), R.id.iv_tag);
        d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText e = d.findViewById(R.id.et_tag1);
        assertEquals("", e.getText().toString());
        e.setText("new");
        click(d, R.id.btn_save_tags);
        assertEquals("new", dao.getTagByPath("table_custom_tags", "pic/hot/hot2.png").getTag1());
    }
}
