/*
 * Checked exception carrying no message or cause; only its type signals the condition.
 */
package com.velvitra.stash.cloud.managers.onedrive;

public class TokenNotFoundException extends Exception {

    public TokenNotFoundException() {
    }
}
