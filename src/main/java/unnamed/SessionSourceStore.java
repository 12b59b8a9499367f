package unnamed;

import android.content.Context;

/**
 * Persists the session source that {@link Analytics} attaches to events, so it outlives the
 * process.
 */
public final class SessionSourceStore {
    private static final String PREFS = "session_source";

    private SessionSourceStore() {
    }

    public static void save(Context context, String sessionSource) {
        // A later save replaces the earlier source. apply writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("session_source", sessionSource).apply();
    }
}
