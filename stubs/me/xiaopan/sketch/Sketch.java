// Stand-in for the Sketch image library's Sketch entry point: one shared instance holding a small
// memory cache of decoded bitmaps (keyed by image path) that SketchImageView reads and fills.
package me.xiaopan.sketch;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class Sketch {

    private static Sketch instance;

    private final LruCache<String, Bitmap> memoryCache;

    private Sketch() {
        // An eighth of the heap, counted in kilobytes.
        int maxKb = (int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * Returns the one shared instance. The context is not kept.
     */
    public static synchronized Sketch with(Context context) {
        if (instance == null) {
            instance = new Sketch();
        }
        return instance;
    }

    public void onLowMemory() {
        memoryCache.evictAll();
    }

    public void onTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            memoryCache.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            // Keeps the most recently used half.
            memoryCache.trimToSize(memoryCache.size() / 2);
        }
    }

    // Used by SketchImageView.
    Bitmap getCachedBitmap(String key) {
        return memoryCache.get(key);
    }

    void putCachedBitmap(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }
}
