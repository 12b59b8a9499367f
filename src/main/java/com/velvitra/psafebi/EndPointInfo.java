package com.velvitra.psafebi;

import android.content.Context;

/**
 * A BI reporting endpoint: where its reports go and how often they may be sent.
 */
public interface EndPointInfo {

    /**
     * PROFILE sends the user profile, STATE the changed states and EVENT the stored events, as
     * BiReportService does.
     */
    enum EndPointType {
        PROFILE,
        STATE,
        EVENT
    }

    int getId();

    String getName();

    EndPointType getType();

    String getUrl(Context context);

    long getReportSendTime(Context context);

    long getFullReportSendTime(Context context);

    int getEventCountLimit(Context context);
}
