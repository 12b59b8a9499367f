/*
 * Enum of two reason constants with no fields or behaviour.
 */
package com.velvitra.stash.account.auth;

public enum Reason {
    CREATE_ACCOUNT,
    RESET_UNLOCK_RESET
}
