/*
 * Deletes files from the update directory that the current signed update manifest no longer lists
 * for this app version. The work runs as a background AsyncTask, and the cleanup callback is
 * called on the main thread afterwards. The manifest is read from update.cfg and decoded by the
 * SignedJsonReader obtained from the UpdateFactory.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObsoleteFileCleaner extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "fpj";
    private CleanupCallback callback;
    private Context context;
    private final UpdateFactory loader;

    public interface CleanupCallback {
        void onCleanupFinished();
    }

    public ObsoleteFileCleaner(Context context, UpdateFactory loader) {
        this.context = context;
        this.loader = loader;
    }

    /**
     * The callback is stored before execution because onFinished calls it. Like any AsyncTask, an
     * instance can be started only once.
     */
    public void start(CleanupCallback callback) {
        this.callback = callback;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runInBackground(params);
    }

    /**
     * Files to keep are collected before anything is deleted. So any failure, such as a missing or
     * unverifiable manifest, is logged and nothing is deleted, and the callback still fires.
     */
    protected Void runInBackground(Void... params) {
        try {
            deleteUnlisted(collectKeptFiles());
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        onFinished(v);
    }

    protected void onFinished(Void v) {
        this.callback.onCleanupFinished();
    }

    /**
     * update.cfg itself is always kept. An entry whose version filter rejects this app version is
     * left out of the set, so its file gets deleted.
     */
    private Set<String> collectKeptFiles() throws Exception {
        int appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        SignedJsonReader reader = this.loader.createSettings();
        InputStream is = UpdateHelper.openConfigStream(this.context, "update.cfg");
        JSONArray fileList = reader.readSignedJson(is).getJSONArray("files");
        Set<String> keptFiles = new HashSet();
        keptFiles.add("update.cfg");
        int i = 0;
        while (i < fileList.length()) {
            JSONObject fileEntry = fileList.getJSONObject(i);
            if (VersionFilter.matchesVersion(fileEntry.optJSONObject("filter"), appVersion)) {
                keptFiles.add(fileEntry.optString("file"));
            }
            i++;
        }
        return keptFiles;
    }

    /**
     * Names ending in .timestamp or .cache are never deleted on their own. A .timestamp sidecar is
     * removed together with its file by deleteFiles; for example, deleting old.dat also removes
     * old.dat.timestamp.
     */
    private void deleteUnlisted(Set<String> keptFiles) {
        File updateDir = FileUtils.getUpdateDir(this.context);
        for (String existingFile : updateDir.list()) {
            if (!(existingFile.endsWith(".timestamp") || existingFile.endsWith(".cache"))) {
                if (!keptFiles.contains(existingFile)) {
                    deleteFiles(updateDir, existingFile);
                }
            }
        }
    }

    private void deleteFiles(File updateDir, String existingFile) {
        new File(updateDir, existingFile).delete();
        new File(updateDir, existingFile + ".timestamp").delete();
    }
}
