/*
 * Hands out the current Session and starts a new numbered one when the app has been paused longer
 * than the configured timeout. Activity lifecycle callbacks record when the app pauses, and
 * pausedAt is -1 while an activity is resumed. The next session id is persisted so numbering
 * continues across launches. start must run before getSession, because getSession reads config and
 * storage.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class SessionTracker {
    public static final Session NO_SESSION = new Session(-1);
    private Application application;
    private LifecycleCallbacks callbacks;
    private Clock clock = new Clock();
    private SessionConfig config;
    /**
     * 0 counts as a pause at the epoch, so the first getSession before any resume sees an expired
     * pause. session is NO_SESSION at that point anyway.
     */
    private long pausedAt = 0;
    private int nextSessionId;
    private Session session = NO_SESSION;
    private PrefsStore storage;

    public void start(Application application, SessionConfig config) {
        this.application = application;
        this.config = config;
        storage = new PrefsStore(application.getApplicationContext());
        nextSessionId = storage.getInt2("next_session_id", 1);
        callbacks = new LifecycleCallbacks();
        this.application.registerActivityLifecycleCallbacks(callbacks);
    }

    public synchronized Session getSession() {
        long timeNow = clock.getCurrentTimeMillis();
        // The session ends when the pause has outlasted the timeout or when the clock has moved
        // behind pausedAt. With a timeout of 120000 and a pause at 1000, a call at 121001 starts a
        // new session, while a call at 121000 keeps the current one.
        if (pausedAt != -1 && (timeNow > pausedAt + config.getPauseTimeout() || timeNow < pausedAt)) {
            session = NO_SESSION;
        }

        if (session == NO_SESSION) {
            session = new Session(nextSessionId++);
            // The advanced id is stored at once, so a restart reads the new value.
            storage.putInt2("next_session_id", nextSessionId);
        }

        if (pausedAt != -1) {
            // While paused, each call moves the pause time forward, so tracking in the background
            // keeps the session alive. After a resume, pausedAt stays -1.
            pausedAt = timeNow;
        }

        return session;
    }

    class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private LifecycleCallbacks() {
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
            // Locks on the tracker so this update cannot interleave with getSession.
            synchronized (SessionTracker.this) {
                pausedAt = -1;
            }
        }

        public void onActivityPaused(Activity activity) {
            synchronized (SessionTracker.this) {
                pausedAt = clock.getCurrentTimeMillis();
            }
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
