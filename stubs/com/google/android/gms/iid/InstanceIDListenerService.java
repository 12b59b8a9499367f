// Stand-in for Google Play services instance ID (com.google.android.gms:play-services-iid), which no
// registry serves: the service Play services binds to deliver token refreshes. Nothing binds to it on
// this host, so no refresh is ever delivered.

package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
