package com.mivorio.dev616791.app645351;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's decoded photos by asset path, the most recently used kept.
 */
public class ImageCache {
    private static final int MAX_ENTRIES = 64;
    private final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>(MAX_ENTRIES);

    ImageCache() {
    }

    public static ImageCache getInstance(Context context) {
        return ((MivorioApplication) context.getApplicationContext()).imageCache;
    }

    /**
     * The cached drawable, or null once the task has been started to decode and cache it.
     */
    public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            task.start();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
