/*
 * Shows the hidden notifications stored for one app package as a list titled with that app's
 * label. onCreate reads the package from the launch intent, binds the toolbar views, sets up a
 * popup menu whose delete item clears every stored notification for the package, and builds the
 * adapter from the store. onResume reads the store again each time the screen returns. Tapping a
 * row launches the app that posted it, if that app has a launch intent, and deletes that
 * notification from the store by its ticker.
 */
package com.velvitra.stash.hidenotifications.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.analytics.trackers.HideNotificationTrackerHelper;
import com.velvitra.stash.hidenotifications.adapter.HideNotificationAdapter;

import java.util.ArrayList;

import unnamed.AppInfoHelper;
import unnamed.HideNotificationStore;
import unnamed.NotificationData;
import unnamed.NotificationItem;

public class HideNotificationDetailActivity extends RequireLoginActivity implements
		HideNotificationAdapter.OnItemActionListener {

	/**
	 * Extra key for the package name; the notifications fragment sets it when it opens this
	 * screen.
	 */
	public static String PACKAGE_NAME_KEY = "package_name";

	private String mPackageName;

	@BindView(R.id.activity_base_toolbar_menu_image)
	ImageView mToolbarMenu;

	@BindView(R.id.activity_base_toolbar)
	Toolbar mToolbar;

	@BindView(R.id.activity_base_toolbar_text)
	TextView mToolbarText;

	private PopupMenu popupMenu;
	private HideNotificationAdapter adapter;
	private HideNotificationStore notificationStore;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stash_hidenotifications_detail);

		// A null or empty package name shows a toast and calls onBackPressed.
		mPackageName = getIntent().getExtras().getString(PACKAGE_NAME_KEY);
		if (mPackageName == null || mPackageName.equals("")) {
			Toast.makeText(this, "Internal error. package_name_not_found",
					Toast.LENGTH_LONG).show();
			onBackPressed();
		}

		// Binding must come before setSupportActionBar and setupToolbarMenu, because mToolbar and
		// mToolbarMenu stay null until bound.
		ButterKnife.bind(this);

		setSupportActionBar(mToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		setupToolbarMenu();

		// The store is shared by reloadNotifications, clearNotifications and onItemClick, so it
		// must be set before any of them runs.
		notificationStore = HideNotificationStore.getInstance(this);
		RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_view);
		recycler.setLayoutManager(new LinearLayoutManager(this));
		DividerItemDecoration itemDecoration = new DividerItemDecoration(
				getBaseContext(), DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(getResources().getDrawable(
				R.drawable.recyclerview_history_divider));
		recycler.addItemDecoration(itemDecoration);

		String appName = AppInfoHelper.getAppLabel(this, mPackageName);
		mToolbarText.setText(appName);

		// On a new instance the adapter is still null, so this branch builds it with UNITARY rows
		// and this activity as the row click listener.
		if (adapter == null) {
			ArrayList<NotificationData> notifications = notificationStore
					.getHiddenNotifications(mPackageName);
			adapter = new HideNotificationAdapter(this, notifications,
					HideNotificationAdapter.NOTIFICATION_TYPE.UNITARY, this);
			recycler.setAdapter(adapter);
		} else {
			reloadNotifications();
		}

		// The launch intent is recorded before the VIEW event, which is tagged with the app label.
		HideNotificationTrackerHelper.getInstance().setLaunchIntent(getIntent());
		HideNotificationTrackerHelper.getInstance().trackAppEvent(HideNotificationTrackerHelper.Event.VIEW, appName);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-reading on every resume picks up notifications hidden or deleted while the screen was
		// away.
		reloadNotifications();
	}

	/**
	 * Replaces the adapter contents with a fresh read of the store for mPackageName; setItems
	 * rebuilds the row wrappers and redraws the list.
	 */
	private void reloadNotifications() {
		ArrayList<NotificationData> notifications = notificationStore
				.getHiddenNotifications(mPackageName);

		adapter.setItems(notifications);
	}

	private void setupToolbarMenu() {
		popupMenu = new PopupMenu(this, mToolbarMenu);
		MenuInflater inflater = popupMenu.getMenuInflater();

		inflater.inflate(R.menu.menu_stash_hiddenotification_detail,
				popupMenu.getMenu());
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.menu_delete) {
							clearNotifications();
						}
						// Returning false reports the menu item as not consumed.
						return false;
					}
				});

		mToolbarMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
			}
		});
	}

	/**
	 * Clears the stored notifications for the package, then shows an empty list directly instead
	 * of reading the store again.
	 */
	private void clearNotifications() {
		notificationStore.deleteNotificationsForPackage(mPackageName);
		adapter.setItems(new ArrayList<NotificationData>());
	}

	/**
	 * A long press does nothing on this screen.
	 */
	@Override
	public void onItemLongClick(NotificationItem notification) {
	}

	@Override
	public void onItemClick(NotificationItem notification) {
		// getLaunchIntentForPackage returns null for a package with no launchable activity; in
		// that case only the launch is skipped, and the notification is deleted from the store
		// either way.
		Intent intent = getPackageManager()
				.getLaunchIntentForPackage(
						notification.getInfo().getPackageName());
		if (intent != null) {
			startActivity(intent);
		}
		notificationStore.deleteNotification(notification.getInfo()
				.getTicker());
	}
}
