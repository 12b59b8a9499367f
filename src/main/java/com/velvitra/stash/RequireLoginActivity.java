package com.velvitra.stash;

/**
 * An activity of the vault: when the vault is locked (first open, or back after the pause
 * timeout) it asks for the unlock method before showing itself.
 */
public class RequireLoginActivity extends BaseActivity {
}
