/*
 * Adapts a list of NotificationData to a RecyclerView by wrapping each entry in a
 * NotificationItem. The NotificationItem creates and binds the row views and carries selection
 * state and the click listener. Setting a new list replaces every wrapper, along with any
 * selection held on the old ones. The selection helpers walk the wrappers and return the data of
 * the selected ones.
 */
package com.velvitra.stash.hidenotifications.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

import unnamed.NotificationData;
import unnamed.NotificationItem;

public class HideNotificationAdapter extends RecyclerView.Adapter {

	/**
	 * UNITARY is used by the detail screen and GROUPED by the notifications tab, whose list comes
	 * from getNotificationCounts.
	 */
	public static enum NOTIFICATION_TYPE {
		UNITARY, GROUPED
	};

	private OnItemActionListener listener;
	private Context context;
	private NOTIFICATION_TYPE type;
	private ArrayList<NotificationData> items;
	private ArrayList<NotificationItem> wrappers;

	public HideNotificationAdapter(Context context,
			ArrayList<NotificationData> items, NOTIFICATION_TYPE type,
			OnItemActionListener listener) {
		this.listener = listener;
		this.context = context;
		this.type = type;
		this.items = items;

		this.rebuildWrappers();
	}

	/**
	 * Each wrapper gets the same context, type and listener; an empty items list gives zero rows.
	 */
	public void rebuildWrappers() {
		wrappers = new ArrayList<NotificationItem>();

		for (NotificationData notification : items) {
			NotificationItem wrapper = new NotificationItem(context,
					notification, type);
			wrapper.setListener(listener);
			wrappers.add(wrapper);
		}
	}

	public void setItems(ArrayList<NotificationData> items) {
		this.items = items;
		this.rebuildWrappers();
		// All rows are redrawn, because the new wrappers have no link to the old positions.
		notifyDataSetChanged();
	}

	public void selectAll() {
		for (NotificationItem i : wrappers) {
			i.setSelected(true);
		}
	}

	public void deselectAll() {
		for (NotificationItem i : wrappers) {
			i.setSelected(false);
		}
	}

	/**
	 * Returns the underlying data in list order, not the wrappers.
	 */
	public ArrayList<NotificationData> getSelectedItems() {
		ArrayList<NotificationData> selected = new ArrayList<NotificationData>();
		for (NotificationItem i : wrappers) {
			if (i.isSelected()) {
				selected.add(i.getInfo());
			}
		}
		return selected;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return wrappers.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		wrappers.get(position).bindViewHolder(holder, position);
	}

	// All rows share one layout, so the first item builds every holder.
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return wrappers.get(0).createViewHolder(parent);
	}

	public interface OnItemActionListener {
		void onItemLongClick(NotificationItem notification);

		void onItemClick(NotificationItem notification);
	}
}
