/*
 * Gives each auth error the string resource ids for a dialog: title, message, positive button and
 * negative button. All constants share the same positive button label and pass -1 as the negative
 * button. The getters return the stored ids unchanged.
 */
package com.velvitra.stash.account.auth;

import android.support.annotation.StringRes;

import com.velvitra.stash.R;

/**
 * List of all possible auth errors that can occur.
 */
public enum AuthError {

    //@formatter:off
    PASSWORD_DOES_NOT_MATCH(R.string.setup_account_error_wrong_password_title, R.string.setup_account_error_wrong_password_msg, R.string.setup_account_error_button, -1),
    LOGIN_DOES_NOT_MATCH(R.string.setup_account_error_wrong_login_title, R.string.setup_account_error_wrong_login_msg, R.string.setup_account_error_button, -1),
    CONNECTION_ERROR(R.string.setup_account_error_connection_title, R.string.setup_account_error_connection_msg, R.string.setup_account_error_button, -1),
    MISSING_PERMISSIONS(R.string.setup_account_error_missing_permission_title, R.string.setup_account_error_missing_permission_msg, R.string.setup_account_error_button, -1),
    UNKNOWN(R.string.setup_account_error_unknown_title, R.string.setup_account_error_unknown_msg, R.string.setup_account_error_button, -1);
    //@formatter:on

    private final int title;

    private final int msg;

    private final int positiveBtn;

    private final int negativeBtn;

    @StringRes
    public final int getTitle() {
        return this.title;
    }

    @StringRes
    public final int getMsg() {
        return this.msg;
    }

    @StringRes
    public final int getPositiveBtn() {
        return this.positiveBtn;
    }

    @StringRes
    public final int getNegativeBtn() {
        return this.negativeBtn;
    }

    /**
     * Enum constructor, run once per constant; the ids stay fixed after that.
     */
    AuthError(@StringRes int title, @StringRes int msg, @StringRes int positiveBtn,
            @StringRes int negativeBtn) {
        this.title = title;
        this.msg = msg;
        this.positiveBtn = positiveBtn;
        this.negativeBtn = negativeBtn;
    }
}
