/*
 * Keeps decoded bitmaps in one process-wide map, so gallery views can reuse images instead of
 * loading them again. Each entry is keyed by item and quality. loadBitmap checks the map first. On
 * a miss it hands the request to a shared load queue, and the queue's callback stores any non-null
 * result before passing it on. put, get and clear all synchronize on the same static lock, and
 * clear recycles each bitmap it removes. Entries stay until clear is called; no code here evicts
 * them by size or age.
 */
package com.velvitra.stash.gallery.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velvitra.stash.data.StashItemInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.ImageLoadQueue;
import unnamed.ImageRequest;

public class GalleryContentCache {
    /**
     * Shared by every caller in the process; read and written only while holding LOCK.
     */
    private static Map<String, Bitmap> cache = new HashMap<>();
    private static ImageLoadQueue loader = new ImageLoadQueue();
    private static final Object LOCK = new Object();

    public static void put(StashItemInfo info, IMAGE_QUALITY quality, Bitmap bitmap) {
        synchronized (LOCK) {
            cache.put(cacheKey(info, quality), bitmap);

            Log.e("WTF", "Cache size: " + cache.size());
        }
    }

    /**
     * Null or empty data stores nothing. Undecodable bytes make decodeByteArray return null, and
     * that null is stored under the key, which get then reports the same as a miss.
     */
    public static void putBytes(StashItemInfo info, IMAGE_QUALITY quality, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        put(info, quality, BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    /**
     * NORMAL keys are the item path; THUMBNAIL keys are the thumb name plus "_thumb", for example
     * "a1" becomes "a1_thumb". clear(false) relies on that suffix to keep thumbnails.
     */
    private static String cacheKey(StashItemInfo info, IMAGE_QUALITY quality) {
        String key = null;

        switch (quality) {
            case NORMAL:
                key = info.getPath();
                break;
            case THUMBNAIL:
                key = info.getThumbName() + "_thumb";
                break;
        }

        return key;
    }

    public static Bitmap get(StashItemInfo info, IMAGE_QUALITY quality) {
        synchronized (LOCK) {
            return cache.get(cacheKey(info, quality));
        }
    }

    public static void clearAll() {
        clear(true);
    }

    public static void clear(boolean clearThumbnails) {
        synchronized (LOCK) {
            // Iterates over a copy of the keys, so removing entries inside the loop cannot throw
            // ConcurrentModificationException.
            Set<String> keys = new HashSet<>(cache.keySet());
            boolean isThumbnail;

            for (String key : keys) {
                try {
                    isThumbnail = key.contains("_thumb");

                    if (!clearThumbnails && isThumbnail) {
                        continue;
                    }

                    // The bitmap is recycled before its entry is removed. If recycle throws, for
                    // example on a null value, the exception is swallowed and the entry stays in
                    // the map.
                    cache.get(key).recycle();
                    cache.remove(key);
                } catch (Exception e) {
                    // No-op
                }
            }
        }

        Log.e("WTF", "Cache size: " + cache.size());

        System.gc();
    }

    /**
     * On a hit the callback runs at once on the caller's thread. On a miss it runs whenever the
     * queue delivers the result.
     */
    public static void loadBitmap(final ImageRequest request, final BitmapCallback callback) {
        final StashItemInfo info = request.getInfo();
        Bitmap bitmap = get(info, request.getQuality());

        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap);

            return;
        }

        loader.enqueue(request, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // Null results reach the caller but are not cached, so the next request for the
                // same item tries to load it again.
                if (bitmap != null) {
                    put(info, request.getQuality(), bitmap);
                }

                callback.onBitmapLoaded(bitmap);
            }
        });
    }

    public enum IMAGE_QUALITY {
        NORMAL, THUMBNAIL
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
