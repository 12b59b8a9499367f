/*
 * Describes a launch as a stack of activity classes with an action, extras, tracking data and an
 * optional callback class, and carries it inside intents. writeToIntent stores a Bundle of class
 * names under "launch_data". fromIntent reads that Bundle or a Base64-serialized map, and the
 * readers rebuild the classes by name. A reading failure resets the plan to a single
 * GalleryActivity. toIntents expands the plan into one intent per activity, while toIntent sends
 * the whole plan through AppLaunchActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.velvitra.stash.AppLaunchActivity;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.launch.LaunchTrackData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchPlan {
    private static final String TAG = "ffn";

    private ArrayList<Class<? extends Activity>> activities;
    private String action;
    private Bundle extras;
    private Class<? extends ActivityCallback> fragmentClass;

    private LaunchTrackData trackData;

    /**
     * Lookup from a stored class name that fails to load to the activity class used in its place;
     * only findRemovedActivity reads it.
     */
    private static Map<String, Class<? extends Activity>> removedActivities = new HashMap<>();

    /**
     * Returns null for a null intent, or when neither the "launch_data" Bundle nor the
     * "launch_data_base64" extra yields data; if both are present, the Bundle is used.
     */
    public static LaunchPlan fromIntent(Intent i) {
        if (i == null) {
            return null;
        }

        Bundle b = i.getBundleExtra("launch_data");
        if (b != null) {
            return new LaunchPlan(b);
        } else {
            HashMap<String, Serializable> m;
            String base64 = i.getStringExtra("launch_data_base64");
            if (base64 != null) {
                //noinspection unchecked
                m = (HashMap<String, Serializable>) StashUtils.deserialize(base64);
            } else {
                m = null;
            }

            return m != null ? new LaunchPlan(m) : null;
        }
    }

    public LaunchPlan (ArrayList<Class<? extends Activity>> activities, String action, Bundle extras, LaunchTrackData trackData) {
        this.activities = activities;
        this.action = action;
        this.extras = extras;
        this.trackData = trackData;
    }

    private LaunchPlan (Bundle b) {
        readFromBundle(b);
    }

    private LaunchPlan (HashMap<String, Serializable> map) {
        readFromMap(map);
    }

    public void writeToIntent (Intent i) {
        Bundle b = new Bundle();
        writeToBundle(b);
        i.putExtra("launch_data", b);
    }

    public LaunchTrackData getTrackData() {
        return trackData;
    }

    /**
     * The callback class needs an accessible no-argument constructor; a failure is logged and
     * yields null, as does having no callback class.
     */
    public ActivityCallback createFragment () {
        try {
            return fragmentClass != null ? fragmentClass.newInstance() : null;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return null;
    }

    /**
     * NEW_TASK lets this intent be started from a non-activity context.
     */
    public Intent toIntent (Context context) {
        Intent i = new Intent(context, AppLaunchActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        writeToIntent(i);
        return i;
    }

    /**
     * Needs a non-null activities list. Only the first intent gets NEW_TASK, and only the last
     * gets the action, extras, "intent_data" Uri and tracking data. For [A, B], A opens the task
     * and B carries the payload; a one-element list puts everything on one intent.
     */
    public Intent[] toIntents (Context context) {
        Intent[] intents = new Intent[activities.size()];
        for (int i = 0; i < intents.length; i++) {
            Intent in = new Intent(context, activities.get(i));
            if (i == 0) {
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (i == activities.size() - 1) {
                in.setAction(action);

                if (extras != null) {
                    in.putExtras(extras);
                    if (extras.containsKey("intent_data")) {
                        in.setData(Uri.parse(extras.getString("intent_data")));
                    }
                }

                in.putExtra("launch_track_data", trackData);
            }

            intents[i] = in;
        }

        return intents;
    }

    /**
     * Classes are stored as names because the readers rebuild them with Class.forName; the
     * callback class goes under the "launchAction" key.
     */
    private void writeToBundle (Bundle b) {
        ArrayList<String> names = null;

        if (activities != null) {
            names = new ArrayList<>();
            for (Class<? extends Activity> a : activities) {
                names.add(a.getName());
            }
        }

        b.putSerializable("activities", names);
        b.putString("action", action);
        b.putBundle("extras", extras);
        b.putString("launchAction", fragmentClass != null ? fragmentClass.getName() : null);

        b.putSerializable("launch_track_data", trackData);
    }

    /**
     * Any failure, such as a cast error or a callback class that will not load, triggers
     * resetToDefault. A trackData value read before the failure is kept, because resetToDefault
     * leaves it alone.
     */
    @SuppressWarnings("unchecked")
    private void readFromBundle (Bundle b) {
        try {
            List<String> names = b.getStringArrayList("activities");
            action = b.getString("action");
            extras = b.getBundle("extras");
            String fragmentClassName = b.getString("launchAction");
            trackData = (LaunchTrackData) b.getSerializable("launch_track_data");

            restoreActivities(names);

            if (fragmentClassName != null) {
                fragmentClass = (Class<? extends ActivityCallback>) Class.forName(fragmentClassName);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);

            resetToDefault();
        }
    }

    /**
     * Mirrors readFromBundle for the map form, except that extras start null, so only
     * findRemovedActivity can add them.
     */
    @SuppressWarnings("unchecked")
    private void readFromMap (HashMap<String, Serializable> map) {
        try {
            List<String> names = (ArrayList<String>) map.get("activities");
            action = (String) map.get("action");
            extras = null;
            String fragmentClassName = (String) map.get("launchAction");
            trackData = (LaunchTrackData) map.get("launch_track_data");

            restoreActivities(names);

            if (fragmentClassName != null) {
                fragmentClass = (Class<? extends ActivityCallback>) Class.forName(fragmentClassName);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);

            resetToDefault();
        }
    }

    /**
     * A null list leaves activities untouched. Names load in order, and the first name
     * Class.forName cannot find ends the loop. That name is replaced by a removedActivities entry
     * if one exists. For ["A", "Missing", "C"], A is added, Missing is replaced or dropped, and C
     * is never tried.
     */
    @SuppressWarnings("unchecked")
    private void restoreActivities(List<String> activityNames) {
        if (activityNames != null) {
            activities = new ArrayList<>();

            Class<? extends Activity> a;
            String requiredClass = "";
            try {
                for (String activity : activityNames) {
                    requiredClass = activity;
                    a = (Class<? extends Activity>) Class.forName(requiredClass);
                    if (a != null) {
                        activities.add(a);
                    } else {
                        Log.w(TAG, "Error getting class " + requiredClass);
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "", e);

                a = findRemovedActivity(requiredClass);
                if (a != null) {
                    activities.add(a);
                }
            }

            // An empty result, from an empty list or an unresolvable first name with no
            // replacement, falls back to GalleryActivity so at least one target remains.
            if (activities.isEmpty()) {
                activities.add(GalleryActivity.class);
            }
        }
    }

    /**
     * On a hit, records the requested name under "launch_from_removed_activity" in extras,
     * creating extras when null, so the launched activity can see the substitution.
     */
    private Class<? extends Activity> findRemovedActivity(String className) {
        Class<? extends Activity> activity = removedActivities.get(className);
        if (activity != null) {
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putString("launch_from_removed_activity", className);
        }
        return activity;
    }

    private void resetToDefault() {
        activities = new ArrayList<>();
        activities.add(GalleryActivity.class);

        action = null;
        extras = null;
        fragmentClass = null;
    }
}
