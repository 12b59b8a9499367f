/*
 * Static facade that forwards setup, event tracking, state changes, debug logging and flushing to
 * the single BiReportManager instance fetched through Companion.getInstance(). init passes the
 * manager the application, endpoint list, profile provider and session config. The public
 * overloads of track and setState fill in missing maps with null before delegating. Required
 * arguments are checked with Intrinsics, which throws when one is null.
 */
package unnamed;

import android.app.Application;

import com.velvitra.psafebi.EndPointInfo;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

final public class BiReporter {
    public static final BiReporter INSTANCE = new BiReporter();
    public static final String TAG = BiReporter.class.getSimpleName();

    private BiReporter() {
    }

    public static final String getTag() {
        return TAG;
    }

    public static final void init(Application application, EndPointInfo[] endPoints, ProfileProvider userProfile, SessionConfig config) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        Intrinsics.checkParameterIsNotNull(endPoints, "endPoints");
        Intrinsics.checkParameterIsNotNull(userProfile, "userProfile");
        Intrinsics.checkParameterIsNotNull(config, "config");
        BiReportManager.Companion.getInstance().init(application, endPoints, userProfile, config);
    }

    public static final void setEnabled(boolean enabled) {
        BiReportManager.Companion.getInstance().setDebugEnabled(enabled);
    }

    /**
     * Default-argument bridge: mask bit 2 replaces map with null and bit 4 replaces map2 with
     * null, and obj is ignored. For example, track(e) passes mask 6, so both maps become null.
     */
    public static void track(BiEvent2 biEvent2, Map map, Map map2, int i, Object obj) {
        track(biEvent2, (i & 2) != 0 ? (Map) null : map, (i & 4) != 0 ? (Map) null : map2);
    }

    public static final void track(BiEvent2 event, Map<String, ? extends Object> map, Map<String, ? extends Object> extraParams) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Either map may be null; only the event itself is checked.
        BiReportManager.Companion.getInstance().logEvent(event, map, extraParams);
    }

    public static final void setState(StateInfo stateInfo, boolean active) {
        Intrinsics.checkParameterIsNotNull(stateInfo, "stateInfo");
        // Passes null params, so this form is the same as calling the three-argument setState
        // without params.
        BiReportManager.Companion.getInstance().setState(stateInfo, active, null);
    }

    public static final void setState(StateInfo stateInfo, boolean active, Map<String, ? extends Object> params) {
        Intrinsics.checkParameterIsNotNull(stateInfo, "stateInfo");
        BiReportManager.Companion.getInstance().setState(stateInfo, active, params);
    }

    public static final void flush() {
        // Flushing is delegated to the manager's job scheduling.
        BiReportManager.Companion.getInstance().scheduleJob();
    }

    public static final void track(BiEvent2 biEvent2) {
        track(biEvent2, null, null, 6, null);
    }

    public static final void track(BiEvent2 biEvent2, Map<String, ? extends Object> map) {
        // Mask 4 keeps map and sets extraParams to null.
        track(biEvent2, map, null, 4, null);
    }
}
