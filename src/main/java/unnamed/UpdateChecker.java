/*
 * Decides whether the update configuration must be downloaded and turns it into the list of file
 * updates that are needed. checkForUpdate records the local timestamp of update.cfg and requests
 * the remote timestamp at the base URL plus .timestamp. A newer remote value triggers a download
 * of the base URL itself. In both cases a ParseTask installs any download off the main thread,
 * reads the signed config, keeps the entries whose update is needed and reports through the
 * Callback. The callback and both timestamp fields are instance state, so a second check on the
 * same instance overwrites them.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvitra.updatemanager.AbTestData;
import com.velvitra.updatemanager.UpdateVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker {

    private static final String LOG_TAG = "fpk";

    private Context context;
    private UpdateFactory factory;
    private Callback callback;

    private long cachedTimestamp;
    private long remoteTimestamp;

    public UpdateChecker(Context context, UpdateFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    public void checkForUpdate(final RequestQueue requestQueue, final String baseUrl, Callback callback) {
        this.callback = callback;

        // Without the config file the stored timestamp is ignored. Any positive remote timestamp
        // then forces a fresh download.
        if (getConfigFile().exists()) {
            cachedTimestamp = FileUtils.readCachedTimestamp(context, "update.cfg");
        } else {
            cachedTimestamp = 0L;
        }

        fetchTimestamp(requestQueue, baseUrl);
    }

    private File getConfigFile() {
        return new File(FileUtils.getUpdateDir(context), "update.cfg");
    }

    private void fetchTimestamp(final RequestQueue requestQueue, final String baseUrl) {
        String timestampUrl = baseUrl + ".timestamp";

        Request<?> request = new StringRequest(timestampUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleTimestamp(response);
            }

            public void handleTimestamp(String response) {
                try {
                    // Surrounding whitespace such as a trailing newline is trimmed. A non-numeric
                    // body throws and reports failure.
                    remoteTimestamp = Long.parseLong(response.trim());
                    if (remoteTimestamp == 0) {
                        // a zero timestamp is reported as "no updates" and nothing is stored
                        callback.onSuccess(Collections.<FileUpdate>emptyList(), new UpdateVersion(context));
                        return;
                    }

                    // For example, cached 100 and remote 150 downloads. Remote 100 or 90 re-parses
                    // the installed config to recompute which files are needed.
                    if (remoteTimestamp > cachedTimestamp) {
                        downloadPackage(requestQueue, baseUrl);
                    } else {
                        new ParseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getConfigFile());
                    }
                } catch (Exception e) {
                    callback.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        });

        // Response caching is off so every check sees the server's current timestamp.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void downloadPackage(final RequestQueue requestQueue, final String baseUrl) {
        Request<?> request = new FileRequest(context, baseUrl, new Response.Listener<File>() {
            @Override
            public void onResponse(File response) {
                parseDownloaded(response);
            }

            public void parseDownloaded(File response) {
                new ParseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        });

        // Caching is off here too, so the package body is always fetched from the network.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    public interface Callback {
        public void onSuccess(List<FileUpdate> updates, UpdateVersion updateVersion);
        public void onFailure();
    }

    class ParseTask extends AsyncTask<File, Object, Pair<List<FileUpdate>, UpdateVersion>> {
        @Override
        protected Pair<List<FileUpdate>, UpdateVersion> doInBackground(File... params) {
            return parseFiles(params);
        }

        @Override
        protected void onPostExecute(Pair<List<FileUpdate>, UpdateVersion> result) {
            deliverResult(result);
        }

        protected Pair<List<FileUpdate>, UpdateVersion> parseFiles(File... params) {
            try {
                File downloaded = params[0];
                // Repeats the comparison from handleTimestamp. Only a task started from
                // downloadPackage installs params[0]; the task given the existing config file
                // skips this step.
                if (remoteTimestamp > cachedTimestamp) {
                    FileUtils.installFile(context, downloaded, "update.cfg", remoteTimestamp);
                }

                SignedJsonReader settings = factory.createSettings();
                // Reads whichever of the installed config or the bundled asset is not older, so a
                // newer asset still wins after an install.
                JSONObject json = settings.readSignedJson(UpdateHelper.openConfigStream(context, "update.cfg"));

                // A missing files array throws, and the whole check ends in failure.
                JSONArray files = json.getJSONArray("files");
                List<FileUpdate> updates = new ArrayList<FileUpdate>();

                // Loaded once, passed to every FileUpdate and logged against for each needed
                // update, then saved once after the loop.
                AbTestData abTestData = AbTestData.load(context);

                for (int i = 0; i < files.length(); ++i) {
                    JSONObject fileJson = files.getJSONObject(i);
                    FileUpdate update = new FileUpdate(context, fileJson, abTestData);

                    if (update.isUpdateNeeded()) {
                        updates.add(update);
                        update.logUpdate(abTestData);
                    }
                }

                abTestData.save(context);
                UpdateVersion.saveCache(context, json.getJSONObject("updateVersion"));
                return new Pair<List<FileUpdate>, UpdateVersion>(updates, new UpdateVersion(context));
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }

            // Null tells deliverResult to call onFailure instead of onSuccess.
            return null;
        }

        protected void deliverResult(Pair<List<FileUpdate>, UpdateVersion> result) {
            if (result != null) {
                callback.onSuccess(result.first, result.second);
            } else {
                callback.onFailure();
            }
        }
    }

}
