/*
 * Names the endpoints that events and states point to, each with a numeric id and an EndPointType,
 * and reads per-endpoint settings from the psafebi.cfg configuration. Every settings getter goes
 * through loadConfig on each call, so nothing is cached here.
 */
package com.velvitra.stash.analytics.bi;

import android.content.Context;

import com.velvitra.psafebi.EndPointInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;

public enum EndPoint implements EndPointInfo {
    PROFILE(1, EndPointType.PROFILE),
    STATE(2, EndPointType.STATE),
    /**
     * ACTION and APPBOX share the EVENT type but differ in id and in the configuration entry they
     * read.
     */
    ACTION(3, EndPointType.EVENT),
    APPBOX(4, EndPointType.EVENT);
    public static final String CONFIG_FILE = "psafebi.cfg";
    private int mId;
    private EndPointType mType;

    EndPoint(int id, EndPointType endPointType) {
        mId = id;
        mType = endPointType;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public EndPointType getType() {
        return mType;
    }

    @Override
    public String getUrl(Context context) {
        try {
            return loadConfig(context).getString("url");
        } catch (JSONException e) {
            // A missing or mistyped key surfaces as an unchecked RuntimeException wrapping the
            // JSONException, and the same holds for the two time getters below.
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getReportSendTime(Context context) {
        try {
            return loadConfig(context).getLong("reportSendTime");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getFullReportSendTime(Context context) {
        try {
            return loadConfig(context).getLong("fullReportSendTime");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getEventCountLimit(Context context) {
        // Unlike the other getters, this one returns -1 instead of throwing when eventCountLimit
        // is missing or cannot be converted to an int.
        return loadConfig(context)
                .optInt("eventCountLimit", -1);
    }

    /**
     * Looks up the entry under "endpoints" keyed by this constant's name, so renaming a constant
     * changes which entry is read.
     */
    private JSONObject loadConfig(Context context) {
        return AppConfig2.get(context, CONFIG_FILE)
                .getJsonObject("endpoints", getName());
    }
}
