/*
 * Loads named JSON configuration files and caches one instance per name in a static map, then
 * serves typed lookups by section and key. Loading runs on a single-thread background executor.
 * Callers either block in get until the load finishes, or register a listener through whenLoaded,
 * which is called on the main thread. Once loading reaches the normal sources, broadcast receivers
 * watch for update and locale broadcasts, reload, and then re-announce the change with the local
 * broadcast named by getConfigChangeAction. Dev mode prefers a .dev asset or a file in a dev
 * directory, and setting it drops all cached instances.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppConfig2 {
    /**
     * Shared fallback that getSection returns for a missing or non-object section, so the optX
     * lookups yield their defaults instead of failing.
     */
    private static final JSONObject EMPTY = new JSONObject();
    private static final Executor EXECUTOR;
    private static final String TAG = "fpf";
    /**
     * One instance per config name, created lazily by getInstance.
     */
    private static Map<String, AppConfig2> instances = new HashMap();
    private static boolean devMode = false;
    private static String devDirectory = null;
    private JSONObject config;
    private ConfigChangeReceiver configChangeReceiver;
    private String configName;
    private Context context;
    private Handler handler;
    private ConfigChangeReceiver localeReceiver;
    private boolean loaded;
    /**
     * True from the moment startLoading submits a task until notifyLoaded clears it; both
     * transitions happen while holding the instance monitor.
     */
    private volatile boolean loading;
    /**
     * Listeners waiting for the current or next load. notifyLoaded swaps in a fresh list and hands
     * the old one to the main thread.
     */
    private List<ConfigLoadListener> pendingListeners = new ArrayList();

    public interface ConfigLoadListener {
        void onLoaded(AppConfig2 appConfig2);
    }

    /**
     * Used both for the local update and locale broadcasts and for the platform locale broadcast.
     * Each receipt queues a listener that re-broadcasts the config change action after the reload,
     * then requests a reload. If a load is already running, that request is ignored and the
     * listener joins the running load.
     */
    class ConfigChangeReceiver extends BroadcastReceiver {
        ConfigChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppConfig2.this.addPendingListener(new ConfigLoadListener() {
                @Override
                public void onLoaded(AppConfig2 config) {
                    LocalBroadcastManager.getInstance(AppConfig2.this.context).sendBroadcast(new Intent(AppConfig2.getConfigChangeAction(AppConfig2.this.configName)));
                }
            });
            AppConfig2.this.startLoading();
        }
    }

    static {
        // One worker with a queue of 32 runs all loads for all instances one at a time;
        // allowCoreThreadTimeOut lets the thread exit after 30 idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(32));
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    /**
     * Unregisters every cached instance's receivers and clears the cache, so the next get or
     * whenLoaded builds a fresh instance that loads with the new settings. References obtained
     * earlier keep their old config.
     */
    public static void setDevMode(boolean enabled, String devDirectory) {
        AppConfig2.devMode = enabled;
        AppConfig2.devDirectory = devDirectory;
        for (AppConfig2 config : instances.values()) {
            config.unregisterReceivers();
        }
        instances.clear();
    }

    /**
     * Does not block. The listener runs immediately if the config is already loaded, otherwise
     * after the load on the main thread. A null listener only triggers the load.
     */
    public static void whenLoaded(Context context, String configName, @Nullable ConfigLoadListener listener) {
        getInstance(context, configName).dispatchListener(listener);
    }

    public static AppConfig2 getDefault(Context context) {
        return get(context, "config.cfg");
    }

    /**
     * Blocks the calling thread while a load is in progress, starting one first if none has run
     * yet.
     */
    public static AppConfig2 get(Context context, String configName) {
        AppConfig2 config = getInstance(context, configName);
        config.awaitLoad();
        return config;
    }

    private static synchronized AppConfig2 getInstance(Context context, String configName) {
        AppConfig2 config;
        synchronized (AppConfig2.class) {
            config = (AppConfig2) instances.get(configName);
            if (config == null) {
                config = new AppConfig2(context, configName);
                instances.put(configName, config);
            }
        }
        return config;
    }

    public static String getConfigChangeAction(String configName) {
        return "com.velvitra.updatemanager.CONFIGURATION_CHANGE." + configName;
    }

    private AppConfig2(Context context, String configName) {
        // The application context is kept, so cached static instances do not hold an activity.
        this.context = context.getApplicationContext();
        this.configName = configName;
        // A handler on the main looper, so load listeners are delivered on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The null check on configChangeReceiver makes repeated loads register only once. The update
     * and custom locale actions go through LocalBroadcastManager, while the platform
     * LOCALE_CHANGED broadcast needs a receiver registered on the context.
     */
    private synchronized void registerReceivers() {
        if (this.configChangeReceiver == null) {
            this.configChangeReceiver = new ConfigChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(UpdateHelper.updatedAction(this.configName));
            filter.addAction("com.velvitra.updatemanager.LOCALE_CHANGED");
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this.configChangeReceiver, filter);
            this.localeReceiver = new ConfigChangeReceiver();
            this.context.registerReceiver(this.localeReceiver, new IntentFilter("android.intent.action.LOCALE_CHANGED"));
        }
    }

    /**
     * Undoes registerReceivers; the null check makes a second call do nothing.
     */
    private synchronized void unregisterReceivers() {
        if (this.configChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.configChangeReceiver);
            this.configChangeReceiver = null;
            this.context.unregisterReceiver(this.localeReceiver);
            this.localeReceiver = null;
        }
    }

    private synchronized void addPendingListener(ConfigLoadListener listener) {
        this.pendingListeners.add(listener);
    }

    /**
     * Only a call made while not loading submits a task. Later calls are ignored until
     * notifyLoaded clears the flag, so concurrent triggers share one load.
     */
    private synchronized void startLoading() {
        if (!this.loading) {
            this.loading = true;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AppConfig2.this.loadFromSources();
                    AppConfig2.this.notifyLoaded();
                    return null;
                }
            }.executeOnExecutor(EXECUTOR, new Void[0]);
        }
    }

    /**
     * Inside the monitor, clearing loading and calling notifyAll wakes threads blocked in
     * awaitLoad. The pending list is swapped out under the lock, so the posted batch is not
     * changed by later additions. The listeners are then run on the main thread, outside the lock.
     */
    private void notifyLoaded() {
        List<ConfigLoadListener> listeners = null;
        this.loaded = true;
        synchronized (this) {
            this.loading = false;
            notifyAll();
            if (!this.pendingListeners.isEmpty()) {
                listeners = this.pendingListeners;
                this.pendingListeners = new ArrayList();
            }
        }
        if (listeners != null) {
            final List<ConfigLoadListener> toNotify = listeners;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConfigLoadListener listener : toNotify) {
                        listener.onLoaded(AppConfig2.this);
                    }
                }
            });
        }
    }

    /**
     * Handles three cases under the lock. While loading, the listener is queued. If never loaded,
     * it is queued and the load starts. If already loaded, control falls through and the listener
     * is called synchronously on the caller's thread, outside the lock.
     */
    private void dispatchListener(ConfigLoadListener listener) {
        synchronized (this) {
            if (this.loading) {
                if (listener != null) {
                    addPendingListener(listener);
                }
                return;
            } else if (!this.loaded) {
                if (listener != null) {
                    addPendingListener(listener);
                }
                startLoading();
                return;
            }
        }
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    /**
     * Starts a load if none has happened, then waits on the monitor that notifyLoaded signals.
     * Waiting releases the lock, which is what lets notifyLoaded enter. An interrupt is only
     * logged and the method returns.
     */
    private synchronized void awaitLoad() {
        if (!(this.loading || this.loaded)) {
            startLoading();
        }
        if (this.loading) {
            if (devMode) {
                Log.d(TAG, "Waiting for file " + this.configName);
            }
            try {
                wait();
            } catch (InterruptedException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Tries sources in priority order: in dev mode, the asset named configName.dev, then
     * configName inside devDirectory; after that, the localized config from UpdateHelper, then the
     * bundled asset. An IOException from a dev source just moves on to the next source. Receivers
     * are registered only when the normal sources are reached. If both normal sources fail, a
     * RuntimeException is thrown on the loader thread.
     */
    private void loadFromSources() {
        try {
            if (devMode && parseStream(this.context.getAssets().open(this.configName + ".dev"))) {
                return;
            }
        } catch (IOException e) {
        }
        try {
            if (devMode && devDirectory != null) {
                File devFile = new File(devDirectory, this.configName);
                if (devFile.exists() && parseStream(new FileInputStream(devFile))) {
                    return;
                }
            }
        } catch (IOException e2) {
        }
        registerReceivers();
        if (!parseStream(UpdateHelper.openLocalizedConfigStream(this.context, this.configName))) {
            try {
                if (!parseStream(this.context.getAssets().open(this.configName))) {
                    throw new RuntimeException("Failed to load AppConfig " + this.configName);
                }
            } catch (IOException e3) {
                throw new RuntimeException("Failed to load AppConfig " + this.configName);
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 with line endings normalised to newline, and replaces config
     * only on a successful parse. A null stream, a read error or invalid JSON returns false and
     * leaves the previous config in place. The stream is always closed.
     */
    private boolean parseStream(InputStream in) {
        if (in == null) {
            return false;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append('\n');
            }
            this.config = new JSONObject(sb.toString());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    @Nullable
    public JSONObject getJsonObject(String block, String key) {
        return getSection(block).optJSONObject(key);
    }

    @Nullable
    public JSONObject getRoot() {
        return this.config;
    }

    @Nullable
    public String getString(String block, String key) {
        // Returns null for a missing or JSON null value. Present values go through optString, so a
        // number 5 becomes "5".
        JSONObject obj = getSection(block);
        if (obj.isNull(key)) {
            return null;
        }
        return obj.optString(key);
    }

    /**
     * Missing, null or non-numeric values give 0.
     */
    public int getInt(String block, String key) {
        return getSection(block).optInt(key);
    }

    public long getLong(String block, String key) {
        return getSection(block).optLong(key);
    }

    /**
     * Never returns null: a missing or non-object section maps to the shared EMPTY object.
     * Requires config to have been set by a successful parse.
     */
    @NonNull
    private JSONObject getSection(String block) {
        JSONObject obj = this.config.optJSONObject(block);
        return obj == null ? EMPTY : obj;
    }
}
