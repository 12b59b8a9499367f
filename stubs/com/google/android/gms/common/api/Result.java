// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which no registry serves: the result of an API call.

package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
