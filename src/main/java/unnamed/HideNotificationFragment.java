/*
 * Screen that lists launchable apps so the user can toggle which ones are protected. onResume
 * starts LoadAppsTask. Its background step builds the full app list and the subset with a positive
 * popularity score from HideNotificationStore. Icons are then loaded one by one on a private
 * HandlerThread, and each app is pushed into the adapter on the UI thread. Tapping a row flips the
 * app's blocked flag and writes the change to the store, and filterApps narrows the visible list
 * by name prefix.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.data.model.GenericApp;
import com.velvitra.stash.data.model.VaultApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HideNotificationFragment extends BaseFragment {
    private Context appContext;
    private HideNotificationStore store;
    /**
     * Package names read from protected_apps during loadApps. They are checked on the UI thread to
     * mark apps as blocked when they reach the adapter.
     */
    private HashSet<String> blockedPackages;
    private ArrayList<VaultApp> blockedApps;
    private ArrayList<VaultApp> allApps;
    private ListView listView;
    private VaultAppAdapter adapter;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Used as a scratch value in loadApps. After a load it holds the score of the last package
     * visited, not a total.
     */
    private int hiddenCount;

    public HideNotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(com.velvitra.stash.R.layout.view_fragment_hide_notification_list, container, false);
        this.listView = rootView.findViewById(com.velvitra.stash.R.id.hide_notification_fragment_list);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (HideNotificationFragment.this.adapter != null) {
                    Object o = HideNotificationFragment.this.adapter.getItem(position);
                    if (o instanceof VaultApp) {
                        VaultApp app = (VaultApp) o;
                        HideNotificationFragment.this.toggleBlocked(app);
                        HideNotificationFragment.this.adapter.notifyDataSetChanged();
                    }

                }
            }
        });
        // The adapter is built once per fragment instance and kept when the view is re-created.
        if (adapter == null) {
            this.adapter = new VaultAppAdapter(getContext());
            this.listView.setAdapter(this.adapter);
        }
        appContext = getContext();
        // Worker thread whose Handler queues the per-app icon loads so they run one after another,
        // off the UI thread.
        thread = new HandlerThread("HideNotificationThread");
        thread.start();
        Looper looper = thread.getLooper();
        handler = new Handler(looper);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The only excluded package passed is an empty string, which loadApps skips, so this call
        // protects no app.
        new LoadAppsTask().execute("");
    }

    public void updateVisibleApps(ArrayList<VaultApp> items) {
        if (adapter != null) {
            adapter.setOtherApps(items);
        }
    }

    public void updateBlockedApps(List<VaultApp> items){
        if (adapter != null) {
            adapter.setPopularApps(items);
        }
    }

    class LoadAppsTask extends AsyncTask<String, Void, String> {
        private LoadAppsTask() {
        }

        @Override
        protected void onPreExecute() {
            // The tag given here is the one dismissed in onLoadComplete, so the two must stay
            // equal.
            FragmentMessenger.INSTANCE.showLoadingResource(appContext, 0, true, "LoadingListHideNotification");
        }

        @Override
        protected String doInBackground(String... params) {
            return runLoad(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadComplete(result);
        }

        protected String runLoad(String... params) {
            HideNotificationFragment.this.loadApps(params);
            return null;
        }

        protected void onLoadComplete(String result) {
            HideNotificationFragment.this.loadAppIcons();
            FragmentMessenger.INSTANCE.dismiss("LoadingListHideNotification");
        }
    }

    public void removeApp(VaultApp app) {
        if (adapter != null) {
            adapter.addOtherApp(app);
        }
    }

    public void addApp(VaultApp app) {
        if (adapter != null) {
            adapter.addPopularApp(app);
        }
    }

    /**
     * Runs on the AsyncTask worker thread. Non-empty entries of excludedPackage are saved as
     * protected apps first. Then every launchable package becomes a GenericApp carrying its
     * popularity score, and any app with a score above zero also goes into blockedApps. For
     * example, a score of 3 puts the app in both lists, while a score of 0 puts it in allApps
     * only.
     */
    public boolean loadApps(String[] excludedPackage) {
        hiddenCount = 0;
        allApps = new ArrayList<>();
        blockedApps = new ArrayList<>();
        store = HideNotificationStore.getInstance(appContext);
        for (String pkg : excludedPackage) {
            if (!pkg.equals("")) {
                store.addProtectedApp(new GenericApp(pkg, true));
            }
        }
        HashSet<String> packages = HideNotificationStore.getNotifiablePackages(appContext);
        blockedPackages = store.getProtectedPackages();

        for (String pkgName: packages) {
            hiddenCount = store.getPackageScore(appContext, pkgName);
            GenericApp app = new GenericApp(pkgName, false, hiddenCount);
            if (hiddenCount > 0) {
                blockedApps.add(app);
            }
            allApps.add(app);
        }
        return true;
    }


    /**
     * Clears both adapter sections, then posts one job per app to the handler thread. Each job
     * loads the icon there and then switches to the UI thread. There it marks the app blocked if
     * its package is protected, adds it to the popular section if its popularity is positive, and
     * adds it to the other section through removeApp in every case.
     */
    private void loadAppIcons() {
        adapter.setPopularApps(new ArrayList<VaultApp>());
        adapter.setOtherApps(new ArrayList<VaultApp>());
        for (final VaultApp app : allApps) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.loadIcon();
                    // When the activity is not usable, the icon is still loaded but the app never
                    // reaches the adapter.
                    if (isActivityUsable()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (blockedPackages.contains(app.getPkgName())) {
                                    app.setBlocked(true);
                                }
                                if (app.getPopularity() > 0) {
                                    addApp(app);
                                }
                                removeApp(app);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Depends on store having been assigned by loadApps. The in-memory flag changes before the
     * database write.
     */
    public void toggleBlocked(VaultApp app) {
        boolean blocked = !app.isBlocked();
        app.setBlocked(blocked);
        if (blocked) {
            store.addProtectedApp(app);
        } else {
            store.removeProtectedApp(app);
        }
    }

    /**
     * A one-character query returns without changing the lists. An empty query restores allApps
     * and blockedApps. Two or more characters keep the apps whose display name starts with the
     * text, ignoring case, and leave the popular section empty; for example, "ca" keeps "Camera"
     * and "Calendar" and drops "Chat".
     */
    public void filterApps(String text) {
        ArrayList<VaultApp> showing = new ArrayList<>();
        ArrayList<VaultApp> popular = new ArrayList<>();

        if (text.length() == 1) {
            return;
        }

        if (text.isEmpty()) {
            showing = this.allApps;
            popular = this.blockedApps;
        } else if (text.length() >= 2) {
            for (VaultApp app : this.allApps) {
                if (app.getDisplayName().toLowerCase().startsWith(text.toLowerCase())) {
                    showing.add(app);
                }
            }
        }
        updateBlockedApps(popular);
        updateVisibleApps(showing);
    }

}
