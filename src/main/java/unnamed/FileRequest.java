/*
 * Fetches a URL with a GET request and gives the listener a temporary file holding the response
 * body instead of the bytes. parseNetworkResponse writes the body to a new file in the app cache
 * directory and returns it with cache headers parsed from the response. deliverResponse then
 * passes that file to the listener, which owns it from then on.
 */
package unnamed;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;

public class FileRequest extends Request<File> {

    private Context context;
    private Response.Listener<File> listener;

    public FileRequest(Context context, String url, Response.Listener<File> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);

        this.context = context;
        this.listener = listener;
    }

    @Override
    public Response<File> parseNetworkResponse(NetworkResponse response) {
        // Only 200 is accepted, so a 204 or 304 response is also reported as an error and no file
        // is created.
        if (response.statusCode != 200) {
            return Response.error(new VolleyError("Server returned status code " + response.statusCode));
        }

        File dest = null;
        FileOutputStream out = null;

        try {
            dest = File.createTempFile("update", ".download", context.getCacheDir());
            out = new FileOutputStream(dest);
            out.write(response.data, 0, response.data.length);
            return Response.success(dest, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // A partly written temporary file is removed so a failed write leaves nothing behind.
            // The file is null when createTempFile itself threw.
            if (dest != null) {
                dest.delete();
            }

            return Response.error(new VolleyError(e));
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    @Override
    public void deliverResponse(File result) {
        listener.onResponse(result);
    }

}
