/*
 * Provides two tabs, APPS and NOTIFICATIONS, whose order, count and titles come from
 * HIDE_NOTIFICATION_FRAGMENT_TYPES. It keeps each tab's fragment in an array indexed by the enum
 * ordinal, filled by both getItem and instantiateItem, so toolbar actions can reach the fragments
 * actually shown. Filtering goes to the apps tab, and select, deselect and dismiss go to the
 * notifications tab. Each of these forwarding methods does nothing while its fragment slot is
 * null.
 */
package com.velvitra.stash.hidenotifications.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.R;
import com.velvitra.stash.hidenotifications.fragment.HideNotificationNotificationsFragment;

import unnamed.HideNotificationFragment;

public class HideNotificationPageAdapter extends FragmentStatePagerAdapter {

	private Context context;
	/**
	 * The array length equals the number of enum constants, so tab positions 0 and 1 index it
	 * directly.
	 */
	private Fragment[] fragments = new Fragment[HIDE_NOTIFICATION_FRAGMENT_TYPES
			.values().length];

	public HideNotificationPageAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments[position] == null) {
			BaseFragment frag = null;

			// Position 1, the NOTIFICATIONS ordinal, gets the notifications fragment; any other
			// position, here 0 for APPS, gets HideNotificationFragment.
			if (position == HIDE_NOTIFICATION_FRAGMENT_TYPES.NOTIFICATIONS
					.ordinal()) {
				frag = new HideNotificationNotificationsFragment();
			} else {
				frag = new HideNotificationFragment();
			}

			fragments[position] = frag;
		}
		return fragments[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// FragmentStatePagerAdapter can return a fragment restored from saved state instead of
		// calling getItem, so storing its result keeps the array pointing at the fragment on
		// screen.
		Object item = super.instantiateItem(container, position);
		fragments[position] = (Fragment) item;
		return item;
	}

	@Override
	public int getCount() {
		return HIDE_NOTIFICATION_FRAGMENT_TYPES.values().length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// mTitle holds a string resource id, which is resolved through the context given to the
		// constructor.
		return context.getResources().getString(
				HIDE_NOTIFICATION_FRAGMENT_TYPES.values()[position].mTitle);
	}

	public void filterApps(String s) {
		if (getAppsFragment() != null) {
			getAppsFragment().filterApps(s);
		}
	}

	public void selectAllNotifications() {
		if (getNotificationsFragment() != null) {
			getNotificationsFragment().selectAll();
		}
	}

	public void deselectAllNotifications() {
		if (getNotificationsFragment() != null) {
			getNotificationsFragment().deselectAll();
		}
	}

	/**
	 * dismissSelected returns true on every path, so a present notifications fragment always
	 * triggers notifyDataSetChanged here.
	 */
	public void notifyIfDismissed() {
		if (getNotificationsFragment() != null) {
			boolean dismissed = getNotificationsFragment().dismissSelected();

			if (dismissed) {
				this.notifyDataSetChanged();
			}
		}
	}

	public HideNotificationFragment getAppsFragment() {
		return fragments[HIDE_NOTIFICATION_FRAGMENT_TYPES.APPS.ordinal()] != null ? ((HideNotificationFragment) fragments[HIDE_NOTIFICATION_FRAGMENT_TYPES.APPS
				.ordinal()]) : null;
	}

	public HideNotificationNotificationsFragment getNotificationsFragment() {
		return fragments[HIDE_NOTIFICATION_FRAGMENT_TYPES.NOTIFICATIONS
				.ordinal()] != null ? ((HideNotificationNotificationsFragment) fragments[HIDE_NOTIFICATION_FRAGMENT_TYPES.NOTIFICATIONS
				.ordinal()]) : null;
	}

	/**
	 * Ordinals double as tab positions, so reordering these constants changes which tab gets which
	 * fragment and title.
	 */
	public static enum HIDE_NOTIFICATION_FRAGMENT_TYPES {
		APPS(R.string.fragment_stash_hidenotification_tab_apps), NOTIFICATIONS(
				R.string.fragment_stash_hidenotification_tab_notifications);

		private int mTitle;

		private HIDE_NOTIFICATION_FRAGMENT_TYPES(int title) {
			mTitle = title;
		}
	}
}
