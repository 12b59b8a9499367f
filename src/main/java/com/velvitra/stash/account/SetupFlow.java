/*
 * Enum of three setup flow constants, with no fields or methods of its own.
 */
package com.velvitra.stash.account;

public enum SetupFlow {
    SOCIAL_NETWORK,
    SIGNUP,
    LOGIN
}
