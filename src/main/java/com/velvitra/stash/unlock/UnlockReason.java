/*
 * Distinguishes unlocking to set up a method from verifying access.
 */
package com.velvitra.stash.unlock;

public enum UnlockReason {
    SETUP_UNLOCK_METHOD, VERIFY_ACCESS
}
