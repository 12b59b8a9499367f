// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher.JobParameters).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    int[] getConstraints();

    boolean isRecurring();

    Bundle getExtras();
}
