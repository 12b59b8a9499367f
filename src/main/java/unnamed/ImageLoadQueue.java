/*
 * Serializes image loads for ImageRequest: callers add a request with its callback, and a
 * background worker takes them oldest first. The worker answers from GalleryContentCache when it
 * can and otherwise asks the shared GalleryContentOpener. Full-quality images are decoded for the
 * screen size, then scaled to fit it while keeping their aspect ratio; thumbnails are passed
 * through as loaded. The queue and the running flag are guarded by this object's monitor, and the
 * worker restarts itself if items arrive while it is shutting down.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.content.GalleryContentCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Serial image loader. One worker thread drains the queue, taking items under the loader's lock.
 */
public class ImageLoadQueue {

    /**
     * Pending requests, oldest first; touched only while holding this object's lock.
     */
    private List<Pair<ImageRequest, GalleryContentCache.BitmapCallback>> queue = new ArrayList<>();
    /**
     * True from thread start until the worker has finished its last pass; read and written under
     * the lock.
     */
    private boolean running = false;
    private Thread worker;

    public synchronized void enqueue(ImageRequest request, GalleryContentCache.BitmapCallback callback){
        queue.add(new Pair(request, callback));
        startWorker();
    }

    /**
     * Must be called while holding the lock, as both callers do. A new thread is started only when
     * no worker is running, so requests are drained by a single worker.
     */
    private void startWorker(){
        if (worker != null && running){
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {

                // The opener and screen size are read once per worker thread; the screen size is
                // the target for every full-quality decode.
                final GalleryContentOpener opener = StashFileController.getInstance(StashApplication.getAppContext()).getFileOperations();

                final int width;
                final int height;
                Resources res = StashApplication.getAppContext().getResources();
                DisplayMetrics metrics = res.getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;

                // The counter drops after every pass, with or without work, so the worker makes
                // five drain passes 200 ms apart and then exits.
                int emptyQueueChecks = 5;

                while(emptyQueueChecks > 0) {
                    try{
                        Pair<ImageRequest, GalleryContentCache.BitmapCallback> next;
                        // Full-quality decoding happens on the opener's handler thread, so its
                        // callback may arrive after this loop has moved on.
                        while ((next = pollTask()) != null) {
                            final Pair<ImageRequest, GalleryContentCache.BitmapCallback> task = next;

                            final ImageRequest request = task.first;
                            final GalleryContentCache.BitmapCallback callback = task.second;

                            final StashItemInfo info = request.getInfo();

                            GalleryContentCache.IMAGE_QUALITY quality = request.getQuality();

                            //first we try to load from cache
                            Bitmap cached = GalleryContentCache.get(info, quality);

                            // A cache hit is delivered on the worker thread without touching the
                            // opener.
                            if (cached != null) {
                                // found in the current cache, return it
                                callback.onBitmapLoaded(cached);
                            } else {
                                // not found in the current cache, construct and decide a task to load the image
                                if (quality == GalleryContentCache.IMAGE_QUALITY.NORMAL) {
                                    // The screen width and height are passed as the requested
                                    // size, so the decode is sampled down by powers of two before
                                    // being scaled here.
                                    opener.decodeImage(info, GalleryContentCache.IMAGE_QUALITY.NORMAL, width, height, new GalleryContentOpener.ContentListener() {
                                        @Override
                                        public void onImageLoaded(StashItemInfo info, GalleryContentCache.IMAGE_QUALITY quality, Bitmap bitmap) {

                                            //we need to scale if necessary
                                            Bitmap scaled = bitmap;
                                            int resizedHeight = height;
                                            int resizedWidth = width;

                                            float w = bitmap.getWidth();
                                            float h = bitmap.getHeight();

                                            boolean scale = false;

                                            // Fits the bitmap along its longer side. On a 1080 by
                                            // 1920 screen, a 4000 by 3000 landscape image becomes
                                            // 1080 by 810, and a 3000 by 4000 portrait image keeps
                                            // a height of 1920 with a width of 1920 / 1.333, about
                                            // 1440.
                                            if (w != width || h != height) {
                                                if (w > h) {
                                                    //landscape
                                                    float ratio = w / h;
                                                    resizedHeight = (int) (resizedWidth / ratio);
                                                    scale = true;
                                                } else {
                                                    //portrait
                                                    float ratio = h / w;
                                                    resizedWidth = (int) (resizedHeight / ratio);
                                                    scale = true;
                                                }
                                            }

                                            // No scaling happens when the computed size already
                                            // equals the bitmap's size.
                                            if (resizedWidth == w && resizedHeight == h)
                                                scale = false;

                                            if (scale) {
                                                scaled = null;

                                                boolean tryAgain = true;
                                                while (tryAgain) {
                                                    tryAgain = false;

                                                    try {
                                                        scaled = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
                                                        // The source is recycled only after a successful
                                                        // scale, so the fallback below can still deliver it.
                                                        bitmap.recycle();

                                                    } catch (OutOfMemoryError e) {

                                                        // Each out-of-memory failure is logged to Firebase
                                                        // Analytics together with the face recognition
                                                        // setting.
                                                        Bundle toFewMemoryEvent = new Bundle();
                                                        toFewMemoryEvent.putBoolean("facial_recogniton", FaceRecognitionSettings.isFaceRecognitionEnabled(StashApplication.getAppContext()));
                                                        FirebaseAnalytics.getInstance(StashApplication.getAppContext()).logEvent("dev_out_of_memory", toFewMemoryEvent);

                                                        // While the height is above 100, the target is
                                                        // halved and retried, for example from 1080 by 810
                                                        // to 540 by 405. At 100 or below, the unscaled
                                                        // bitmap is delivered instead.
                                                        if (resizedHeight > 100 && resizedHeight > 100) {
                                                            tryAgain = true;
                                                            resizedHeight = resizedHeight / 2;
                                                            resizedWidth = resizedWidth / 2;
                                                            continue;
                                                        }
                                                        scaled = bitmap;
                                                    }
                                                }
                                            }
                                            deliver(task, scaled);
                                        }

                                        @Override
                                        public void onImageError(StashItemInfo info, GalleryContentCache.IMAGE_QUALITY quality, Exception error) {
                                            deliver(task, null);
                                        }
                                    });
                                } else {
                                    opener.loadImage(info, GalleryContentCache.IMAGE_QUALITY.THUMBNAIL, new GalleryContentOpener.ContentListener() {
                                        @Override
                                        public void onImageLoaded(StashItemInfo info, GalleryContentCache.IMAGE_QUALITY quality, Bitmap bitmap) {
                                            deliver(task, bitmap);
                                        }

                                        @Override
                                        public void onImageError(StashItemInfo info, GalleryContentCache.IMAGE_QUALITY quality, Exception error) {
                                            deliver(task, null);
                                        }
                                    });
                                }
                            }
                        }
                        // Exceptions thrown during a pass, including interruption of this sleep,
                        // are swallowed and still count as a pass.
                        Thread.sleep(200);
                    } catch (Exception e){
                        // ignore
                    }
                    emptyQueueChecks--;
                }

                // Clearing the flag and checking the queue under one lock closes the gap in which
                // enqueue sees a running worker that is about to exit; leftover items get a fresh
                // worker.
                synchronized (ImageLoadQueue.this) {
                    running = false;
                    if (!queue.isEmpty()) {
                        startWorker();
                    }
                }
            }
        });

        this.running = true;
        this.worker.start();

    }

    /**
     * Removes the head under the lock, returning null when the queue is empty.
     */
    private synchronized Pair<ImageRequest, GalleryContentCache.BitmapCallback> pollTask(){
        return queue.isEmpty() ? null : queue.remove(0);
    }

    private void deliver(Pair<ImageRequest, GalleryContentCache.BitmapCallback> task, Bitmap bitmap){
        task.second.onBitmapLoaded(bitmap);
    }
}
