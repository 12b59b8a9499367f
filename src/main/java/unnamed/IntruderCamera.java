/*
 * Wraps a camera controller that takes photos and saves each one in a stash folder under the app's
 * private files directory. The constructor picks the controller by API level and registers itself
 * as its listener. Each photo the controller delivers then arrives in onPhotoTaken, which writes
 * it to a timestamped file, raises a stored photo count and forwards the bytes to listener when
 * one is set. The nested IntruderStorage, shared through a static field, lists, counts, deletes
 * and decodes those saved files.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import com.velvitra.stash.util.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class IntruderCamera implements CameraListener {

    private final Context context;
    private final BaseCameraController controller;

    private CameraListener listener;

    public static final IntruderStorage storage = new IntruderStorage();

    public IntruderCamera(Context context, View parent) {
        this.context = context;
        // Android M and later get Camera2PreviewHandler; older versions get Camera2Handler, which
        // also needs the parent view.
        this.controller = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                new Camera2PreviewHandler(this.context) : new Camera2Handler(this.context, parent);
        this.controller.setListener(this);
    }

    public void start() {
        controller.start();
    }

    /**
     * True only when the camera permission is granted, the controller reports the camera
     * available, and the break-alert security setting is enabled.
     */
    public boolean shouldCapture() {
        return PermissionHelper.hasPermission(PermissionHelper.PERMISSION.CAMERA)
                && controller.isAvailable()
                && SharedPreferencesHelper.getInstance(context).isBreakAlertSecurityEnabled();
    }

    public void stop() {
        controller.stop();
    }

    public static int getIntruderCount(Context context) {
        return storage.countFiles(context);
    }

    @Override
    public void onPhotoTaken(byte[] png) {
        // The millisecond field gives shots taken within the same second different names, and
        // Locale.US keeps the digits ASCII.
        String picname = "Intruder_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(storage.ensureStashDir(context), picname);

        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(png);
            outputStream.close();
            Logger.logInfo("AppCamera", "New Image saved: " + picname);
            // The count rises only after a successful write; on failure the error is only logged,
            // and the listener is still called below.
            SharedPreferencesHelper.getInstance(context).setPhotoNumber(
                    SharedPreferencesHelper.getInstance(context).getPhotoNumber() + 1);
        } catch (Exception error) {
            Logger.logInfo("AppCamera", "File " + file + " not saved: "
                    + error.getMessage());
        }

        if (listener != null) {
            listener.onPhotoTaken(png);
        }
    }

    public static final class IntruderStorage {
        /**
         * Creates the stash folder on demand and returns its path whether or not creation
         * succeeded.
         */
        private File ensureStashDir(Context context) {
            File stashDir = new File(context.getFilesDir(), "stash");
            if (!stashDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                stashDir.mkdirs();
            }
            return stashDir;
        }

        public int countFiles(Context context) {
            // Counts every entry in the folder, not only files with the Intruder_ prefix.
            return ensureStashDir(context).listFiles().length;
        }

        public File[] getFiles(Context context) {
            File[] files = ensureStashDir(context).listFiles();

            return files;
        }

        public void deleteAll(Context context) {
            File[] files = ensureStashDir(context).listFiles();

            for (File it : files) {
                if (it.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    it.delete();
                }
            }
        }

        /**
         * Two-pass decode: the first pass reads only the image size, and the second decodes with
         * the largest power-of-two inSampleSize that keeps both sides at least the requested size;
         * an IOException returns null.
         */
        public Bitmap decodeSampled(File path, int width, int height) {
            try {
                // decodeStream with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (FileInputStream boundsStream = new FileInputStream(path)) {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                }

                // Calculate inSampleSize
                int inSampleSize = 1;

                // e.g. a 4000x3000 image with a 1000x750 target: 2000>=1000 and 1500>=750 gives 2,
                // then 1000>=1000 and 750>=750 gives 4, then 500<1000 stops, so the image decodes
                // at 1000x750.
                while (options.outWidth / inSampleSize / 2 >= width
                        && options.outHeight / inSampleSize / 2 >= height) {
                    inSampleSize *= 2;
                }

                // decodeStream with inSampleSize set
                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                scaledOptions.inSampleSize = inSampleSize;
                try (FileInputStream scaledStream = new FileInputStream(path)) {
                    return BitmapFactory.decodeStream(scaledStream, null, scaledOptions);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
