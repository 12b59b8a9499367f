/*
 * Pairs each fingerprint-scan state with an icon, a message text and a message colour, all held as
 * Android resource ids and read through getters.
 */
package com.velvitra.stash.unlock.fingerprint;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public enum FingerprintState {
    /**
     * SCAN_SHOW_SUCCESS and SCAN_SUCCESS use identical resources, and READY_TO_SCAN shares their
     * message, so only the state itself tells them apart.
     */
    READY_TO_SCAN(2131230992, 2131755394, 2131099783),
    SCAN_ERROR(2131230994, 2131755393, 2131099792),
    SCAN_LOCKOUT(2131231094, 2131755395, 2131099792),
    SCAN_SHOW_SUCCESS(2131230993, 2131755394, 2131099779),
    SCAN_SUCCESS(2131230993, 2131755394, 2131099779);

    @DrawableRes
    private final int icon;
    @StringRes
    private final int msg;
    @ColorRes
    private final int msgColor;

    FingerprintState(@DrawableRes int icon, @StringRes int msg, @ColorRes int msgColor) {
        this.icon = icon;
        this.msg = msg;
        this.msgColor = msgColor;
    }

    public final int getIcon() {
        return icon;
    }

    public final int getMsg() {
        return msg;
    }

    public final int getMsgColor() {
        return msgColor;
    }
}
