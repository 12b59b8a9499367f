// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher.Driver).
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);

    boolean isAvailable();
}
