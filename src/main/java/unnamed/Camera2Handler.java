package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;

import java.io.IOException;

/**
 * Intruder photo through the legacy camera API (before Android M): opens the front camera (else
 * the first one), previews into an off-screen texture and takes one JPEG for the listener.
 */
@SuppressWarnings("deprecation")
public final class Camera2Handler extends BaseCameraController {

    private Camera camera;
    private int cameraId = -1;

    public Camera2Handler(Context context, View parent) {
        super(context);
        initialize();
    }

    @Override
    protected void initialize() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // The first camera is taken as the fallback; any front camera replaces it, so the last
            // front-facing one wins.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT || cameraId < 0) {
                cameraId = i;
            }
        }
    }

    @Override
    public void start() {
        // No camera found, or one already open: start does nothing until stop releases it.
        if (cameraId < 0 || camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            // The legacy API needs a preview target before startPreview; an unattached texture
            // serves as one and shows nothing.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    // The camera is released before the listener runs, so the listener may call
                    // start again.
                    stop();
                    if (getListener() != null) {
                        getListener().onPhotoTaken(data);
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            Logger.logError("Camera2Handler", e);
            stop();
        }
    }

    @Override
    public void stop() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean isAvailable() {
        return cameraId >= 0;
    }
}
