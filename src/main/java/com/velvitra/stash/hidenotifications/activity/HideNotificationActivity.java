package com.velvitra.stash.hidenotifications.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.hidenotifications.adapter.HideNotificationPageAdapter;
import com.velvitra.stash.hidenotifications.fragment.HideNotificationNotificationsFragment;
import com.velvitra.stash.util.PermissionHelper;

/**
 * Hosts the hide-notifications tabs (protected apps, hidden notifications). Without
 * notification-listener access it sends the user to the permission screen first.
 */
public class HideNotificationActivity extends RequireLoginActivity implements
		HideNotificationNotificationsFragment.SelectionListener {

	private HideNotificationPageAdapter pageAdapter;
	/**
	 * 1 means selecting; any other value is normal mode.
	 */
	private int selectionMode;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stash_hidenotifications);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		pageAdapter = new HideNotificationPageAdapter(getSupportFragmentManager(), this);
		ViewPager pager = findViewById(R.id.view_pager);
		pager.setAdapter(pageAdapter);
		((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);

		// Checked only on create; the tabs are built either way and sit behind the permission
		// screen.
		if (!PermissionHelper.hasNotificationAccess(this)) {
			startActivity(new Intent(this, HideNotificationPermissionActivity.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_stash_hidenotifications, menu);
		// setSelectionMode calls invalidateOptionsMenu, so the menu is rebuilt and these
		// visibilities follow the mode.
		boolean selecting = selectionMode == 1;
		menu.findItem(R.id.menu_search).setVisible(!selecting);
		menu.findItem(R.id.menu_select_all).setVisible(selecting);
		menu.findItem(R.id.menu_delete).setVisible(selecting);
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				pageAdapter.filterApps(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters on every keystroke as well as on submit.
				pageAdapter.filterApps(newText);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_select_all) {
			pageAdapter.selectAllNotifications();
			return true;
		} else if (id == R.id.menu_delete) {
			// Leaving selection mode afterwards also resets the title.
			pageAdapter.notifyIfDismissed();
			setSelectionMode(0);
			return true;
		} else if (id == android.R.id.home) {
			// Up goes through onBackPressed, so it also leaves selection mode first.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode, then the screen.
		if (selectionMode == 1) {
			pageAdapter.deselectAllNotifications();
			setSelectionMode(0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public int getSelectionMode() {
		return selectionMode;
	}

	@Override
	public void setSelectedCount(int count) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(selectionMode == 1 ? String.valueOf(count) : getString(R.string.hide_notifications_title));
		}
	}

	@Override
	public void setSelectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
		// Resetting the count to 0 sets the title for the new mode: the screen title, or 0 when
		// selecting.
		setSelectedCount(0);
		invalidateOptionsMenu();
	}
}
