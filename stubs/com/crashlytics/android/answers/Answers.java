// Stand-in for Fabric Answers (com.crashlytics.sdk.android:answers), which no registry serves: the
// purchase events the app reports are written to the system log instead of the Fabric backend.

package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, "purchase " + event);
    }
}
