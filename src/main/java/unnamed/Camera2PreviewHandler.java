package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Intruder photo through the camera2 API (Android M and later): opens the front camera (else the
 * first one), takes one still JPEG into an {@link ImageReader} and hands its bytes to the listener.
 */
@TargetApi(Build.VERSION_CODES.M)
public final class Camera2PreviewHandler extends BaseCameraController {

    /**
     * Size of the JPEG stills the reader takes.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private final CameraManager cameraManager;
    /**
     * Camera, session and reader callbacks all run on the main looper through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private ImageReader imageReader;

    public Camera2PreviewHandler(Context context) {
        super(context);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        initialize();
    }

    @Override
    protected void initialize() {
        // maxImages 1: the reader holds a single image, which must be closed before another can be
        // acquired.
        imageReader = ImageReader.newInstance(WIDTH, HEIGHT, ImageFormat.JPEG, 1);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // acquireLatestImage returns null when no image is ready; the callback then does
                // nothing.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // A JPEG image has one plane holding the whole compressed file.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                // Closed only after the bytes are copied out, as the buffer belongs to the image.
                image.close();
                // Camera and session are closed before the listener runs.
                stop();
                if (getListener() != null) {
                    getListener().onPhotoTaken(bytes);
                }
            }
        }, handler);
    }

    private String findCameraId() throws CameraAccessException {
        String[] ids = cameraManager.getCameraIdList();
        for (String id : ids) {
            Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            // The first front lens wins; with none, the first listed camera; null only when the
            // device lists no camera.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                return id;
            }
        }
        return ids.length > 0 ? ids[0] : null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        try {
            String cameraId = findCameraId();
            // With no camera nothing is opened and the listener is never called.
            if (cameraId == null) {
                return;
            }
            // The steps chain through callbacks: opened, then session configured, then capture.
            // Disconnect, error or a failed configure closes everything.
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    createSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    stop();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    stop();
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            Logger.logError("Camera2PreviewHandler", e);
        }
    }

    private void createSession() {
        try {
            // The session's only output is the reader's surface, which must also be the capture
            // request's target.
            cameraDevice.createCaptureSession(Collections.singletonList(imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession captureSession) {
                            session = captureSession;
                            capture();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession captureSession) {
                            stop();
                        }
                    }, handler);
        } catch (CameraAccessException e) {
            Logger.logError("Camera2PreviewHandler", e);
        }
    }

    private void capture() {
        try {
            CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            request.addTarget(imageReader.getSurface());
            // No capture callback: the photo arrives only through the reader's listener.
            session.capture(request.build(), null, handler);
        } catch (CameraAccessException e) {
            Logger.logError("Camera2PreviewHandler", e);
        }
    }

    @Override
    public void stop() {
        // The session is closed before the device it came from; the fields are nulled so a second
        // stop does nothing.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public boolean isAvailable() {
        try {
            // Available means some camera id is listed; the permission is not checked here.
            return findCameraId() != null;
        } catch (CameraAccessException e) {
            return false;
        }
    }
}
