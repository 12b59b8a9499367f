package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends {@link ServerRequest}s through the {@link ApiSession}. Requests that need a session are
 * held until this device is registered with the server.
 */
public class ServerRequestQueue {
    private static ServerRequestQueue instance;

    private final List<ServerRequest> waiting = new ArrayList<>();

    public static synchronized ServerRequestQueue getInstance() {
        if (instance == null) {
            instance = new ServerRequestQueue();
        }

        return instance;
    }

    public String getServerUid() {
        return ApiSession.getInstance().getUserId();
    }

    public void enqueue(ServerRequest request) {
        synchronized (waiting) {
            // Held only when a session is needed and no user id exists yet. All other requests go
            // out at once.
            if (request.requiresSession() && TextUtils.isEmpty(getServerUid())) {
                waiting.add(request);
                return;
            }
        }

        ApiSession.getInstance().configureRequest(request);
    }

    public void onRegistered() {
        // Refreshed first, so the held requests are configured with the new session.
        ApiSession.getInstance().refresh();

        List<ServerRequest> requests;
        synchronized (waiting) {
            // Copied and cleared under the lock, then sent outside it in the order they were
            // queued.
            requests = new ArrayList<>(waiting);
            waiting.clear();
        }

        for (ServerRequest request : requests) {
            ApiSession.getInstance().configureRequest(request);
        }
    }
}
