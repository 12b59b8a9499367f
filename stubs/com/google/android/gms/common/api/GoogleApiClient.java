// Stand-in for Google Play services base (com.google.android.gms:play-services-base): the client
// of Play services APIs. Here the services are on the device itself, so connecting always
// succeeds; the callbacks come on the main thread, as from Play services.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks;
    private FragmentActivity autoManageActivity;
    private boolean connected;

    GoogleApiClient(Context context, Map<Api<?>, Object> apis, List<ConnectionCallbacks> callbacks, FragmentActivity autoManageActivity) {
        this.context = context;
        this.apis = apis;
        this.callbacks = callbacks;
        this.autoManageActivity = autoManageActivity;
        // Connects once at build; the library connects and disconnects with the activity's start
        // and stop.
        if (autoManageActivity != null) {
            connect();
        }
    }

    public Context getContext() {
        return context;
    }

    /** The options the client was built with for the given API, or null. */
    public Object getOptions(Api<?> api) {
        return apis.get(api);
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                        callback.onConnected(null);
                    }
                }
            }
        });
    }

    /** Connects; the sign-in mode is not needed here, the services being on the device. */
    public void connect(int signInMode) {
        connect();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (autoManageActivity != activity) {
            throw new IllegalStateException("Client is not auto-managed by this activity");
        }
        autoManageActivity = null;
        disconnect();
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.autoManageActivity = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addApi(Api<? extends Api.ApiOptions> api) {
            apis.put(api, null);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // The listener is dropped: connecting never fails here, so it would never be called.
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis, callbacks, autoManageActivity);
        }
    }
}
