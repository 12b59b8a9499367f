/*
 * Handles the first setup step for hiding notifications. Opening the screen starts a tracking
 * session and records STEP1. The grant button opens the system notification access settings and
 * records STEP2, and the deny button closes the screen. Both buttons reach these methods through
 * the listeners set by ButterKnife.bind.
 */
package com.velvitra.stash.hidenotifications.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.analytics.trackers.HideNotificationTrackerHelper;
import com.velvitra.stash.util.PermissionHelper;

public class HideNotificationPermissionActivity extends RequireLoginActivity {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stash_hidenotifications_permission);
		ButterKnife.bind(this);

		HideNotificationTrackerHelper.getInstance().setLaunchIntent(getIntent());
		HideNotificationTrackerHelper.getInstance().startSession();
		HideNotificationTrackerHelper.getInstance().trackSetup(HideNotificationTrackerHelper.Event.STEP1);
	}

	@OnClick(R.id.button_grant_access)
	public void grantAccess() {
		PermissionHelper.openNotificationAccessSettings(getBaseContext());

		// STEP2 is recorded as soon as the settings screen is opened, whether or not access is
		// then granted.
		HideNotificationTrackerHelper.getInstance().trackSetup(HideNotificationTrackerHelper.Event.STEP2);
	}

	@OnClick(R.id.button_deny_access)
	public void denyAccess() {
		finish();
	}
}
