/*
 * Represents one file entry of an update manifest. The constructor reads the entry's names,
 * timestamp and hash, and evaluates its version and A/B test filters. isUpdateNeeded compares the
 * entry's timestamp with the installed copies. download fetches the file through a Volley queue,
 * and a background task checks its SHA-1 before installing it and reporting to the callback.
 * logUpdate writes a debug line naming the file and any A/B test.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvitra.updatemanager.AbTestData;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FileUpdate {
    private static final String TAG = "fph";
    /**
     * A name must start with a word character or hyphen, followed only by word characters, dots
     * and hyphens. So "a.txt" passes, while "../x", ".x" or "x/y" are rejected.
     */
    public static final Pattern FILE_NAME_PATTERN = Pattern.compile("[\\w\\-][\\.\\w\\-]*");
    private JSONObject abTest;
    private boolean abTestMatches;
    private boolean cancelled = false;
    private Context context;
    private boolean filterMatches;
    private String fileName;
    private String hash;
    private Request<?> request = null;
    private String serverFileName;
    private long timestamp;

    public interface UpdateCallback {
        void onFailure();

        void onSuccess(String str);
    }

    /**
     * Verifies and installs off the main thread; onPostExecute then reports the result to the
     * callback on the main thread.
     */
    class FileVerifyTask extends AsyncTask<File, Void, Boolean> {
        private UpdateCallback callback;

        public FileVerifyTask(UpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(File... files) {
            return verifyFile(files);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }

        /**
         * Compares the expected hash with the file's SHA-1, ignoring case, and installs only on a
         * match. A mismatch or any exception returns false. Whatever the outcome, the downloaded
         * file is deleted afterwards if it still exists.
         */
        protected Boolean verifyFile(File... tempFiles) {
            File file = tempFiles[0];
            try {
                String actualHash = FileUtils.computeSha1(file);
                if (TextUtils.equals(FileUpdate.this.hash.toLowerCase(), actualHash.toLowerCase())) {
                    FileUtils.installFile(FileUpdate.this.context, file, FileUpdate.this.fileName, FileUpdate.this.timestamp);
                    return Boolean.valueOf(true);
                }
                throw new Exception("The hash does not match for file " + FileUpdate.this.fileName);
            } catch (Exception e) {
                Log.e(FileUpdate.getTag(), "", e);
                return Boolean.valueOf(false);
            } finally {
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        protected void notifyResult(Boolean success) {
            if (success.booleanValue()) {
                this.callback.onSuccess(FileUpdate.this.fileName);
            } else {
                this.callback.onFailure();
            }
        }
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Throws if file, timestamp or hash is missing, if package info cannot be read, or if the name
     * fails FILE_NAME_PATTERN. serverFile defaults to the local name. Both filters are evaluated
     * once, here. The name check runs last, so applyIfInDistribution may already have recorded a
     * variant in abTestData when it throws.
     */
    public FileUpdate(Context context, JSONObject fileObj, AbTestData abTestData) throws Exception {
        this.context = context;
        this.fileName = fileObj.getString("file");
        this.serverFileName = fileObj.optString("serverFile", this.fileName);
        this.timestamp = fileObj.getLong("timestamp");
        this.hash = fileObj.getString("hash");
        this.abTest = fileObj.optJSONObject("abTest");
        int appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        this.filterMatches = VersionFilter.matchesVersion(fileObj.optJSONObject("filter"), appVersion);
        this.abTestMatches = AbTestFilter.applyIfInDistribution(abTestData, this.abTest);
        if (!FILE_NAME_PATTERN.matcher(this.fileName).matches()) {
            throw new Exception("Invalid file name");
        }
    }

    /**
     * Requires both filters to match and a timestamp newer than the later of the cached and
     * bundled copies. For example, with cached 100 and asset 120, a manifest timestamp of 130
     * updates but 120 does not.
     */
    public boolean isUpdateNeeded() {
        return this.filterMatches && this.abTestMatches && this.timestamp > Math.max(FileUtils.readCachedTimestamp(this.context, this.fileName), FileUtils.readAssetTimestamp(this.context, this.fileName));
    }

    /**
     * The URL is baseUrl followed directly by serverFileName with no separator added, so any slash
     * must already end baseUrl. A downloaded file goes to FileVerifyTask on the shared thread
     * pool. A network error calls onFailure directly. Volley response caching is turned off.
     */
    public void download(RequestQueue queue, String baseUrl, final UpdateCallback callback) {
        this.request = new FileRequest(this.context, baseUrl + this.serverFileName, new Response.Listener<File>() {
            @Override
            public void onResponse(File file) {
                FileUpdate.this.request = null;
                if (FileUpdate.this.cancelled) {
                    file.delete();
                } else {
                    new FileVerifyTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[]{file});
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FileUpdate.this.request = null;
                callback.onFailure();
            }
        });
        this.request.setShouldCache(false);
        queue.add(this.request);
    }

    /**
     * Builds the message only when debug logging is on; the bracketed A/B test part appears only
     * for entries that have one.
     */
    public void logUpdate(AbTestData abTestData) {
        if (UpdateHelper.isDebugEnabled()) {
            StringBuilder s = new StringBuilder();
            s.append("Updating file ");
            s.append(this.fileName);
            if (this.abTest != null) {
                s.append(" [");
                AbTestFilter.appendDescription(this.abTest, s);
                s.append("]");
            }
            UpdateHelper.logDebug(s.toString());
        }
    }
}
