package com.lordavia.doutu;

import android.support.v4.content.FileProvider;

import com.lordavia.doutu.db.DouTuDatabaseHelper;
import com.lordavia.doutu.db.PicDao;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Robolectric gives each test a new app and new folders, but the app's singletons keep the first
 * test's database and FileProvider's cache keeps its folders: tests call reset() first.
 */
public final class FreshApp {

    public static void reset() throws Exception {
        Field dao = PicDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
        DouTuDatabaseHelper.instance = null;
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        cache.set(null, new HashMap<>());
    }
}
