/*
 * Posts one report string to an endpoint. The string is encoded as UTF-8 and gzip-compressed, the
 * compressed bytes are Base64-encoded, and the UTF-8 bytes of that Base64 text become the POST
 * body, sent with the given headers. send returns true when post completes without throwing, and
 * false after logging any exception.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.velvitra.psafebi.EndPointInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class EventSender {
    protected static final String TAG = "evk";

    public boolean send(Context context, EndPointInfo endPoint, String eventString, Map<String, String> headers) {
        if (BiReportManager.Companion.getInstance().getDebugEnabled()) {
            BiReporter biReporter = BiReporter.INSTANCE;
            Log.d(BiReporter.getTag(), "Sending report to [" + endPoint.getName() + ']' + ":\n" + eventString + "");
        }

        try {
            HttpClient client = new HttpClient();
            // 60000 ms is a one-minute connect timeout.
            client.setConnectTimeout(60000);
            String url = endPoint.getUrl(context);
            byte[] gzipped = gzipBase64(eventString).getBytes("utf-8");
            client.post(url, gzipped, headers);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }
    }

    private String gzipBase64(String string) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(baos);
        try {
            gos.write(string.getBytes("utf-8"));
            // finish writes the gzip trailer before baos is read. close in finally releases the
            // stream even if write throws.
            gos.finish();
        } finally {
            gos.close();
        }
        // Flag 2 is Base64.NO_WRAP, so the output text contains no line breaks.
        return Base64.encodeToString(baos.toByteArray(), 2);
    }
}
