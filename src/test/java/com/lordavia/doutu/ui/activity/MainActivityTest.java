/*
 * Exercises the main screen under Robolectric. It covers the three group rows and their clicks
 * into the picture list, and the gallery and camera buttons, which ask for storage permission
 * before opening the picture editor. Each test resets the app's singletons first, and the group
 * test also runs the splash screen's first-start import so the rows have covers. Started intents
 * are read back from the activity's shadow, and permission grants are delivered by calling
 * onRequestPermissionsResult directly.
 */
package com.lordavia.doutu.ui.activity;

import com.lordavia.doutu.FreshApp;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.lordavia.doutu.R;
import com.lordavia.doutu.config.Constants;
import com.lordavia.doutu.db.PicDao;
import java.io.File;
import me.xiaopan.sketch.SketchImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
    }

    /** The first start's tag import, as SplashActivity runs it. */
    private void importTags() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        SharedPreferences p = app.getSharedPreferences(Constants.DEFAULT_PREFIX, 0);
        // Polls up to 100 times, 50 ms apart, running queued main-thread work each time, until
        // hasLoadData is true in the default preferences. That is about five seconds at most
        // before the assertion fails.
        for (int i = 0; i < 100 && !p.getBoolean("hasLoadData", false); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(p.getBoolean("hasLoadData", false));
    }

    /**
     * Takes the next started intent and checks that it targets the picture list. 9 is a default
     * that no expected extra uses, so a missing extra fails the check. Group rows pass their
     * position with flag -1, and the three bottom buttons pass position -1 with flags 0 to 2.
     */
    private static Intent next(MainActivity a, int extraPosition, int extraFlag) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PicListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(extraPosition, i.getIntExtra("activity_position", 9));
        assertEquals(extraFlag, i.getIntExtra("activity_flag", 9));
        return i;
    }

    @Test
    public void groupsShowNameAndCoverAndOpenTheirLists() throws Exception {
        importTags();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.rv_pic_types);
        String[] names = a.getResources().getStringArray(R.array.pic_type_names);
        // All three group rows must be laid out as children of the list, each with its name from
        // pic_type_names and a cover drawable already loaded.
        assertEquals(3, rv.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = rv.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.pic_type)).getText().toString());
            assertNotNull(((SketchImageView) row.findViewById(R.id.iv_emoticon)).getDrawable());
        }
        rv.getChildAt(1).performClick();
        next(a, 1, -1);
        // Favourites, shared and mine are clicked in order, so each button's flag equals its index
        // in ids.
        int[] ids = {R.id.tv_favorites, R.id.tv_shared, R.id.tv_mine};
        for (int f = 0; f < 3; f++) {
            a.findViewById(ids[f]).performClick();
            next(a, -1, f);
        }
    }

    /** A media store that knows one picture. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query returns the same one-row cursor holding only the DATA column, whatever the
         * URI, projection or selection. Any content URI under this provider therefore resolves to
         * /sdcard/DCIM/cat.jpg.
         */
        public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
            MatrixCursor m = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            m.addRow(new Object[]{"/sdcard/DCIM/cat.jpg"});
            return m;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A picked picture must open the editor with type 1, the full path as pic_rId and the file's
     * last name segment as pic_name. For example, /x/dog.png gives dog.png.
     */
    private static void assertEditor(MainActivity a, String path) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MakePicActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("pic_type", 0));
        assertEquals(path, i.getStringExtra("pic_rId"));
        assertEquals(new File(path).getName(), i.getStringExtra("pic_name"));
    }

    @Test
    public void galleryPictureOpensTheEditor() {
        Robolectric.buildContentProvider(Media.class).create("media");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.tv_gallery).performClick();
        // Before the grant, the click only asks for permission with code 101. The started intents
        // are cleared afterwards, so the next read sees only what the grant itself starts.
        assertEquals(101, s.getLastRequestedPermission().requestCode);
        s.clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(103, pick.requestCode);
        s.clearNextStartedActivities();
        // A cancelled pick starts nothing. With a file URI the editor gets that path directly,
        // while a content URI is resolved through the media provider to its DATA column.
        s.receiveResult(pick.intent, RESULT_CANCELED, null);
        assertNull(s.getNextStartedActivity());
        s.receiveResult(pick.intent, RESULT_OK, new Intent().setData(Uri.fromFile(new File("/x/dog.png"))));
        assertEditor(a, "/x/dog.png");
        s.receiveResult(pick.intent, RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEditor(a, "/sdcard/DCIM/cat.jpg");
    }

    @Test
    public void photoAsksForStorageThenOpensTheEditor() {
        // Registers a camera activity with a default-category filter for ACTION_IMAGE_CAPTURE, so
        // the capture intent resolves to something.
        ComponentName cam = new ComponentName("cam.app", "cam.app.Shoot");
        IntentFilter f = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cam);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cam, f);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.tv_camera).performClick();
        // Whatever the click starts first must not be a capture. Without the storage grant it
        // requests permission with code 102 instead.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, s.getNextStartedActivity().getAction());
        assertEquals(102, s.getLastRequestedPermission().requestCode);
        s.clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult shot = s.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(104, shot.requestCode);
        s.clearNextStartedActivities();
        // Keeps the output URI put in the capture intent. After an OK result with no data, the
        // editor must open that same file: its name is the URI's last segment, and its path is
        // absolute and ends with that name.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        s.receiveResult(shot.intent, RESULT_OK, null);
        Intent e = shadowOf(a).getNextStartedActivity();
        assertEquals(MakePicActivity.class.getName(), e.getComponent().getClassName());
        String path = e.getStringExtra("pic_rId");
        assertEquals(out.getLastPathSegment(), e.getStringExtra("pic_name"));
        assertTrue(path, path.endsWith("/" + out.getLastPathSegment()) && new File(path).isAbsolute());
        assertEquals(1, e.getIntExtra("pic_type", 0));
    }
}
