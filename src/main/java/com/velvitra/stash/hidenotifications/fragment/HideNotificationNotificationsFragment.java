/*
 * Lists the results of the store's getNotificationCounts as GROUPED rows and runs a selection mode
 * shared with the host activity through SelectionListener. Each resume loads the data on an
 * AsyncTask while a loading indicator shows, then pushes it into the adapter on the main thread
 * and switches between the list layout and the empty layout. A long press enters selection mode,
 * after which taps toggle rows and report the count. Outside selection mode, a tap opens the
 * detail screen for the row's package. dismissSelected deletes the stored notifications of every
 * selected package and reloads the list.
 */
package com.velvitra.stash.hidenotifications.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.R;
import com.velvitra.stash.analytics.trackers.HideNotificationTrackerHelper;
import com.velvitra.stash.hidenotifications.activity.HideNotificationDetailActivity;
import com.velvitra.stash.hidenotifications.adapter.HideNotificationAdapter;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;

import java.util.ArrayList;

import unnamed.AppInfoHelper;
import unnamed.FragmentMessenger;
import unnamed.HideNotificationStore;
import unnamed.LaunchHelper;
import unnamed.NotificationData;
import unnamed.NotificationItem;

public class HideNotificationNotificationsFragment extends BaseFragment implements HideNotificationAdapter.OnItemActionListener {

	@BindView(R.id.fragment_stash_hidenotification_notifications_layout)
	RelativeLayout mLayoutHasNotifications;

	@BindView(R.id.fragment_stash_hidenotification_notifications_empty_layout)
	RelativeLayout mLayoutWithoutNotifications;

	private RecyclerView recyclerView;
	private Context context;
	private HideNotificationStore store;
	private HideNotificationAdapter adapter;
	private ArrayList<NotificationData> notifications;

	/**
	 * Set in onAttach only when the host implements SelectionListener; the click, select and
	 * deselect methods call it directly, so the host is expected to implement it.
	 */
	private SelectionListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_stash_hidenotifications_notifications, container, false);
		ButterKnife.bind(this, v);

		// getContext can return null, in which case the activity is used as the context.
		context = getContext();
		if (context == null) {
			context = getActivity();
		}

		recyclerView = (RecyclerView) v.findViewById(2131296326);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		DividerItemDecoration itemDecoration = new DividerItemDecoration(context,
				DividerItemDecoration.VERTICAL);

		itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_history_divider));
		recyclerView.addItemDecoration(itemDecoration);

		// Built once per fragment instance with an empty list and GROUPED rows; the real data
		// arrives later from LoadNotificationsTask, started in onResume.
		if (adapter == null) {
			ArrayList<NotificationData> notifications = new ArrayList<>();
			adapter = new HideNotificationAdapter(context, notifications,
					HideNotificationAdapter.NOTIFICATION_TYPE.GROUPED, this);
			recyclerView.setAdapter(adapter);
		}

		// With the empty starting list, this shows the empty layout until loading finishes.
		updateEmptyState();

		return v;
	}

	// Selection mode: 0 = off, 1 = on.
	@Override
	public void onItemLongClick(NotificationItem notification) {
		if(notification == null) {
			return;
		}

		// Only a long press made outside selection mode starts it: the pressed row is selected and
		// a count of 1 is reported. Long presses made while already in mode 1 are ignored.
		if(listener.getSelectionMode() == 0) {
			listener.setSelectionMode(1);
			notification.setSelected(true);
			listener.setSelectedCount(1);
		}
	}

	@Override
	public void onItemClick(NotificationItem notification) {
		if(notification == null) {
			return;
		}

		// In mode 1 a tap flips the row and recounts across all wrappers; for example, with two
		// rows selected, a tap on a third reports 3.
		if(listener.getSelectionMode() == 1) {
			notification.setSelected(!notification.isSelected());
			listener.setSelectedCount(adapter.getSelectedItems().size());
		} else if(listener.getSelectionMode() == 0) {
			// Opens the detail activity through LaunchHelper with direct-launch tracking data; the
			// package goes under the key the detail screen reads.
			Intent intent = LaunchHelper.createIntent(context, LaunchType.DIRECT_FEATURE,
					new LaunchTrackData(LaunchSource.DIRECT_LAUNCH), HideNotificationDetailActivity.class);
			String packageName = notification.getInfo().getPackageName();
			intent.putExtra(HideNotificationDetailActivity.PACKAGE_NAME_KEY, packageName);
			context.startActivity(intent);
		}
	}

	/**
	 * Implemented by the host activity, which holds the selection mode and shows the selected
	 * count.
	 */
	public interface SelectionListener {
		int getSelectionMode();
		void setSelectedCount(int count);
		void setSelectionMode(int selectionMode);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new task is made on each resume, since an AsyncTask instance can be executed only
		// once.
		new LoadNotificationsTask().execute();
	}

	private void updateEmptyState() {
		// A missing adapter or zero rows shows only the empty layout; otherwise only the list
		// layout is shown.
		if (adapter==null || adapter.getItemCount() <= 0) {
			mLayoutHasNotifications.setVisibility(View.GONE);
			mLayoutWithoutNotifications.setVisibility(View.VISIBLE);
		} else {
			mLayoutHasNotifications.setVisibility(View.VISIBLE);
			mLayoutWithoutNotifications.setVisibility(View.GONE);
		}
	}

	/**
	 * Called on the background thread from runLoad. It assigns notifications and store, which the
	 * main thread reads after onPostExecute. It returns true on every path.
	 */
	public boolean fetchNotifications() {
		notifications = new ArrayList<>();

		store = HideNotificationStore.getInstance(context);

		notifications = store.getNotificationCounts();

		return true;
	}

	class LoadNotificationsTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return runLoad(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onLoadFinished(result);
		}

		@Override
		protected void onPreExecute() {
			// The tag string pairs this loading indicator with the dismiss call in onLoadFinished.
			FragmentMessenger.INSTANCE.showLoadingResource(context, 0, true, "LoadingListHideNotification");
		}

		protected String runLoad(String... params) {
			fetchNotifications();
			return null;
		}

		/**
		 * Called from onPostExecute on the main thread, so the adapter and layouts are only
		 * touched there.
		 */
		protected void onLoadFinished(String result) {
			FragmentMessenger.INSTANCE.dismiss("LoadingListHideNotification");
			refreshAdapter();
		}
	}

	private void refreshAdapter() {
		adapter.setItems(notifications);

		updateEmptyState();
	}

	public void selectAll() {
		// With an empty list nothing changes and no count is reported.
		if(adapter.getItemCount() == 0) {
			return;
		}

		adapter.selectAll();

		// The reported count is the full row count, because every wrapper was just selected.
		listener.setSelectedCount(adapter.getItemCount());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if(context instanceof SelectionListener) {
			listener = (SelectionListener) context;
		}
	}

	public void deselectAll() {
		if(adapter.getItemCount() == 0) {
			return;
		}

		adapter.deselectAll();

		listener.setSelectedCount(0);
	}

	/**
	 * Deletes by package, so dismissing one grouped row removes every stored notification of that
	 * app, and a DISMISS event is logged with the app label for each. The store was set by
	 * fetchNotifications, which has run by the time the adapter holds rows. Returns true on every
	 * path, including when nothing is selected.
	 */
	public boolean dismissSelected() {
		int count = adapter.getItemCount();
		ArrayList<NotificationData> selected = adapter.getSelectedItems();

		if (count == 0 || selected.size() == 0) {
			return true;
		}

		for (NotificationData selectedItem : selected) {
			store.deleteNotificationsForPackage(selectedItem.getPackageName());

			String appName = AppInfoHelper.getAppLabel(
					context, selectedItem.getPackageName());

			HideNotificationTrackerHelper.getInstance().trackAppEvent(HideNotificationTrackerHelper.Event.DISMISS, appName);
		}

		// Re-reading the counts keeps the list in step with the store; setItems also replaces the
		// wrappers, so no row stays selected.
		notifications = store.getNotificationCounts();
		adapter.setItems(notifications);

		updateEmptyState();

		return true;
	}
}
