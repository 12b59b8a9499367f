/*
 * Base for a POST to the single server URL, sent through a Volley queue. Subclasses name an action
 * and add values either to the data object or to the plain params, then implement onPrepare,
 * onSuccess and onError. The data object is encrypted with the key and iv from setKeys and sent as
 * hex. execute builds and queues the request on a background thread. The nested request decrypts
 * the reply and hands it to onSuccess. Failures are mapped from the server's status code to
 * exception types. The cancelled flag is checked before sending and again before delivery.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvitra.stash.server.exceptions.InvalidSessionException;
import com.velvitra.stash.server.exceptions.MissingDataException;
import com.velvitra.stash.server.exceptions.MissingParamsException;
import com.velvitra.stash.server.exceptions.ServerDeniedException;
import com.velvitra.stash.server.exceptions.ServerException;
import com.velvitra.stash.util.ThreadHelper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerRequestBase implements Response.ErrorListener, Response.Listener<String> {
    /**
     * Volatile because cancel may come from any thread while the background task in execute and
     * Volley's parsing read it.
     */
    private volatile boolean cancelled = false;
    // data params
    private JSONObject data = new JSONObject();
    /**
     * Set through setKeys; needed before execute whenever data is non-empty, and for decrypting
     * replies while isEncrypted is true.
     */
    private String key;
    private String iv;
    // regular params
    private JSONObject params = new JSONObject();

    /**
     * isEncrypted is read during construction, so an override decides where the action goes; with
     * the default it lands in data, so data is never empty and every request is encrypted.
     */
    public ServerRequestBase(String action) {
        addParam("action", action, isEncrypted());
    }

    /**
     * By default the values are encrypted when the request is
     */
    public void addParam(String key, Object value) {
        addParam(key, value, isEncrypted());
    }

    /**
     * Adds the value to the encrypted data when encrypt is true, otherwise to the plain params
     */
    public void addParam(String key, Object value, boolean encrypt) {
        // JSON put errors are only printed, so a rejected value is dropped and the request is
        // still sent without it.
        try {
            if (encrypt) {
                data.put(key, value);
            } else {
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * By default the values are encrypted
     */
    public void addParam(String key, int value) {
        // Unlike the Object overload, int and long values always go to the encrypted data,
        // whatever isEncrypted returns.
        addParam(key, value, true);
    }

    /**
     * Adds the value to the encrypted data when encrypt is true, otherwise to the plain params
     */
    public void addParam(String key, int value, boolean encrypt) {
        try {
            if (encrypt) {
                data.put(key, value);
            } else {
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * By default the values are encrypted
     */
    public void addParam(String key, long value) {
        addParam(key, value, true);
    }

    /**
     * Adds the value to the encrypted data when encrypt is true, otherwise to the plain params
     */
    public void addParam(String key, long value, boolean encrypt) {
        try {
            if (encrypt) {
                data.put(key, value);
            } else {
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        // Only sets the flag: a queued request still runs and its errors still reach onError, but
        // onSuccess is skipped.
        cancelled = true;
    }

    public void execute(final RequestQueue queue) {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the background thread before anything is read, so a subclass can add
                    // params, call setKeys or cancel here.
                    onPrepare();

                    if (cancelled) {
                        return;
                    }

                    JSONObject requestParams;

                    // Example: params {sessionToken} and data {action, id} become {sessionToken,
                    // data: hex of the encrypted JSON text of {action, id}}; with empty data the
                    // plain params are sent as they are.
                    if (data.length() > 0) {
                        requestParams = new JSONObject();

                        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                            String key = it.next();
                            requestParams.put(key, params.get(key));
                        }


                        CryptoHelper crypto = new CryptoHelper();

                        String dataString = data.toString();
                        byte[] encData = crypto.encrypt(key, iv, dataString.getBytes(StandardCharsets.UTF_8));

                        String encDataString = StashUtils.toHex(encData);

                        requestParams.put("data", encDataString);
                    } else {
                        requestParams = params;
                    }

                    ServerStringRequest request = new ServerStringRequest(ServerRequestBase.this, ServerConfig.getServerUrl(),
                            requestParams, getTimeout(), useCache(), ServerRequestBase.this, ServerRequestBase.this);

                    queue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }
        });
    }

    /**
     * @return request timeout in ms. Default 5000 ms
     */
    protected int getTimeout() {
        return 5 * 1000;
    }

    protected abstract void onPrepare();

    /**
     * Override the {@link ServerRequestBase} to allow the response caching
     *
     * @return should cache response? Default false
     */
    protected boolean useCache() {
        return false;
    }

    /**
     * Override the {@link ServerRequestBase} to encrypt/decrypt the request/response
     *
     * @return Should encrypt conversation? default true
     */
    protected boolean isEncrypted() {
        return true;
    }

    /**
     * Left empty: onSuccess is called from parseNetworkResponse, so the listener callback adds
     * nothing.
     */
    public final void onResponseReceived(String response) {
    }

    @Override
    public void onResponse(String response) {
        onResponseReceived(response);
    }

    public abstract void onSuccess(String response);

    @Override
    public final void onErrorResponse(VolleyError error) {
        boolean handled = false;
        // check if was a server error with an attached error object error
        if (error instanceof ServerError) {
            // parses the raw data on the error object
            try {
                String strData = new String(error.networkResponse.data, "UTF-8");

                // parse the error object into a json so we can tell which code it is
                try {
                    JSONObject errorMessage = new JSONObject(strData);

                    // A missing status reads as -1. Codes 1, 2, 4, 3, 6 and 7 map to typed
                    // exceptions; any other code leaves handled false for the generic path below.
                    // Example: status 4 with text "x" gives InvalidSessionException("x").
                    int code = errorMessage.optInt("status", -1);
                    String message = errorMessage.optString("message");

                    Exception exception = null;
                    switch (code) {
                        case 1:
                            exception = new MissingParamsException(message);
                            break;
                        case 2:
                            exception = new MissingDataException(message);
                            break;
                        case 4:
                            exception = new InvalidSessionException(message);
                            break;
                        case 3:
                        case 6:
                            exception = new ServerException(message);
                            break;
                        case 7:
                            exception = new ServerDeniedException(message);
                            break;
                    }

                    if (exception != null) {
                        onError(exception);
                        handled = true;
                    }
                } catch (Exception e) {
                    // A body that is not JSON is logged, then reported by the generic path.
                    Log.d(getClass().getName(), strData);
                    e.printStackTrace();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // for other kind of error calls the common error handler
        if (!handled) {
            if (error.getCause() != null) {
                onError(error.getCause());
            } else {
                // if there is no cause create a new throwable with description message so consumer can
                // use custom prints
                onError(new Throwable(error.getMessage()));
            }
        }
    }

    public abstract void onError(Throwable error);

    public void setSessionToken(String sessionToken) {
        // the session token is only sent with encrypted requests, as a plain param
        if (isEncrypted()) {
            addParam("sessionToken", sessionToken, false);
        }
    }

    public void setKeys(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    /**
     * An inner class, so isEncrypted, key and iv come from the enclosing request; owner is that
     * same request passed explicitly.
     */
    class ServerStringRequest extends StringRequest {
        /**
         * Despite its name, getParams returns this map, so the whole JSON travels as one form
         * parameter named data in the POST body.
         */
        private Map<String, String> headers = new HashMap<>();
        private final ServerRequestBase owner;

        public ServerStringRequest(ServerRequestBase owner, String url, JSONObject params, int timeoutMs,
                                   boolean shouldCache, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, listener, errorListener);

            this.owner = owner;

            headers.put("data", params.toString());
            setShouldCache(shouldCache);
            // Allows one retry after the first attempt, starting from the getTimeout value.
            setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0F));
        }

        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            return headers;
        }

        @Override
        public Response<String> parseNetworkResponse(NetworkResponse response) {
            // Runs on a Volley worker thread; StringRequest decodes the body to a string first.
            Response<String> r = super.parseNetworkResponse(response);

            if (owner.cancelled) {
                return r;
            }

            String strResult = r.result;

            // Decryption follows isEncrypted, not whether this request's data was encrypted; the
            // reply is read as hex.
            if (isEncrypted()) {
                byte[] data = StashUtils.fromHex(strResult);

                CryptoHelper crypto = new CryptoHelper();

                byte[] raw = crypto.decrypt(key, iv, data);

                strResult = new String(raw, StandardCharsets.UTF_8);
            }

            // onSuccess runs on the worker thread unless marked for the UI thread; a posted call
            // checks cancelled again, since cancel may happen while it waits.
            if (isCallbackOnUiThread("onSuccess", String.class)) {
                final String fStrResult = strResult;

                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!owner.cancelled) {
                            owner.onSuccess(fStrResult);
                        }
                    }
                });
            } else {
                owner.onSuccess(strResult);
            }

            return r;
        }

        private void postToMain(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        /**
         * Returns whether the owner's method with the given name and parameters carries a
         * {@link UiThreadCallback} annotation asking for the callback to run on the UI thread.
         * Default value is false.
         *
         * @return true if callbacks should occur on UI thread
         */
        private boolean isCallbackOnUiThread(String method, Class<?>... parameters) {
            // getMethod sees only public methods, which includes a subclass override of the public
            // onSuccess.
            try {
                java.lang.reflect.Method onResultMethod = owner.getClass().getMethod(method, parameters);
                UiThreadCallback annotation = onResultMethod.getAnnotation(UiThreadCallback.class);

                if (annotation != null) {
                    return annotation.onUiThread();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
