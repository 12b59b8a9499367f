/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as bytes. Each
 * attempt gets its own performance metric and its own connection. An IOException moves on to the
 * next attempt, and the last one is wrapped in HttpClientException once all attempts fail. A
 * status other than 200 raises HttpServerException carrying the status and message. Headers must
 * be set before the body is written, and the response is read only after the status code is
 * checked.
 */
package unnamed;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.velvitra.utils.http.HttpClientException;
import com.velvitra.utils.http.HttpException;
import com.velvitra.utils.http.HttpServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClient {
    /**
     * Total attempts per request, not extra retries: the loop runs at most three times.
     */
    private int maxRetries = 3;
    /**
     * Both timeouts are in milliseconds: 20 seconds each. Only the connect timeout has a setter.
     */
    private int connectTimeout = 20 * 1000;
    private int readTimeout = 20 * 1000;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public byte[] post(String url, byte[] data, Map<String, String> headers) throws HttpException {
        return send(url, "POST", data, headers);
    }

    protected byte[] send(String url, String method, byte[] data, Map<String, String> headers) throws HttpException {
        IOException lastException = null;
        PerfHttpMetric metric;
        byte [] response = null;

        for (int i = 0; i < maxRetries; i++) {
            HttpURLConnection connection = null;
            // A new metric per attempt, so each try is started, measured and stopped separately.
            metric = new PerfHttpMetric();
            metric.createMetric(url, method);
            metric.start();

            try {
                URL iUrl = new URL(url);
                // The connection is wrapped for performance monitoring before it is configured.
                // The cast assumes an HTTP or HTTPS URL.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(iUrl.openConnection());
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                // Caching is off, so each attempt goes to the network.
                connection.setUseCaches(false);
                connection.setRequestMethod(method);
                writeHeaders(connection, headers);
                writeBody(connection, data);

                // Payload size is recorded only after the body is written. Null data counts as 0
                // bytes.
                metric.setRequestPayloadSize(data != null ? data.length : 0);

                // getResponseCode sends the request if nothing has triggered it yet, and it blocks
                // up to the read timeout.
                int statusCode = connection.getResponseCode();

                metric.setHttpResponseCode(statusCode);

                if (statusCode != 200) {
                    throw new HttpServerException(statusCode, connection.getResponseMessage());
                }

                response = readResponse(connection);

                return response;

            } catch (IOException e) {
                // Only the most recent IOException is kept and becomes the cause of the final
                // exception.
                lastException = e;
            } finally {
                // Runs after success or failure, so every attempt releases its connection and
                // closes its metric, including the one that returns.
                if (connection != null) {
                    connection.disconnect();
                }

                if (metric != null) {
                    metric.stop();
                }
            }
        }


        // Reached only when every attempt ended in an IOException. With maxRetries at zero the
        // loop is skipped and the cause is null.
        throw new HttpClientException(lastException);
    }

    private void writeHeaders(HttpURLConnection connection, Map<String, String> headers) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    private void writeBody(HttpURLConnection connection, byte[] data) throws IOException {
        if (data != null) {
            // Enabling output is what lets getOutputStream send a request body. It is skipped when
            // data is null, so a request without a body sends none.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();

            try {
                out.write(data);
                out.flush();
            } finally {
                FileUtils.closeQuietly(out);
            }
        }
    }

    private byte[] readResponse(HttpURLConnection connection) throws IOException {
        byte[] buffer = new byte[1024];
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            int n;
            // Reads in 1 KB chunks until read returns -1, which marks the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }

        // Closing a ByteArrayOutputStream does not discard its bytes, so reading them after the
        // finally block is valid.
        return out.toByteArray();
    }
}
