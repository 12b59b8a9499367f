/*
 * Lists the tracked state items, each binding the STATE endpoint and a feature id, and exposes
 * them through StateInfo. The ids run from 1001 for SOCIAL_CONNECTION to 1022 for
 * HIDE_NOTIFICATION with no gaps or repeats. Nothing is computed: each getter returns what the
 * constructor stored.
 */
package com.velvitra.stash.analytics.bi;

import com.velvitra.psafebi.EndPointInfo;

import unnamed.StateInfo;

public enum BiState implements StateInfo {
    SOCIAL_CONNECTION(EndPoint.STATE, 1001),
    EMAIL_CONFIRMED(EndPoint.STATE, 1002),
    ACCOUNT_STATUS(EndPoint.STATE, 1003),
    POWER_PRO_INSTALLED(EndPoint.STATE, 1004),
    DFNDR_PERFORMANCE_INSTALLED(EndPoint.STATE, 1005),
    DFNDR_SECURITY_INSTALLED(EndPoint.STATE, 1006),
    FINGERPRINT(EndPoint.STATE, 1007),
    DEVICE_ADMIN(EndPoint.STATE, 1008),
    USAGE_ACCESS(EndPoint.STATE, 1009),
    STORAGE_PERMISSION(EndPoint.STATE, 1010),
    CAMERA_PERMISSION(EndPoint.STATE, 1011),
    PHONE_PERMISSION(EndPoint.STATE, 1012),
    AUTHENTICATION(EndPoint.STATE, 1013),
    AUTO_SIGN_OUT(EndPoint.STATE, 1014),
    VAULT_GALLERY(EndPoint.STATE, 1015),
    APP_LOCK(EndPoint.STATE, 1016),
    SECRET_DOOR(EndPoint.STATE, 1017),
    FACIAL_RECOGNITION(EndPoint.STATE, 1018),
    CLOUD_BACKUP(EndPoint.STATE, 1019),
    FAKE_PIN(EndPoint.STATE, 1020),
    INTRUDER_ALERT(EndPoint.STATE, 1021),
    HIDE_NOTIFICATION(EndPoint.STATE, 1022);

    private EndPointInfo mEndPoint;
    private int mFeatureId;

    BiState(EndPointInfo endPoint, int featureId) {
        mEndPoint = endPoint;
        mFeatureId = featureId;
    }

    @Override
    public EndPointInfo getEndPoint() {
        return mEndPoint;
    }

    @Override
    public String getName() {
        // Returns the Java identifier, so renaming a constant changes its name but not its feature
        // id.
        return name();
    }

    @Override
    public int getFeatureId() {
        return mFeatureId;
    }
}
