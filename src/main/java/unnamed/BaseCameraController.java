/*
 * Abstract base for camera back ends: it holds the Context given at construction and a
 * CameraListener, which subclasses read through getListener and which stays null until setListener
 * is called.
 */
package unnamed;

import android.content.Context;

public abstract class BaseCameraController {

    private final Context context;
    private CameraListener listener;

    public BaseCameraController(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected final CameraListener getListener() {
        return listener;
    }

    protected abstract void initialize();

    public final void setListener(CameraListener listener) {
        this.listener = listener;
    }

    public abstract void start();

    public abstract void stop();

    public abstract boolean isAvailable();
}
