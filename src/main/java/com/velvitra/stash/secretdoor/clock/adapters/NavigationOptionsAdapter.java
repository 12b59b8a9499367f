/*
 * Turns an array of NavigationOptions into RecyclerView tiles, one per element in array order.
 * Each tile is inflated from the option item layout and given the option's drawable and string
 * label. The holder binds its views once when it is created, so rebinding a recycled holder only
 * sets new resources.
 */
package com.velvitra.stash.secretdoor.clock.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvitra.stash.R;
import com.velvitra.stash.secretdoor.clock.ClockActivity;

public class NavigationOptionsAdapter extends RecyclerView.Adapter<NavigationOptionsAdapter.ViewHolder>
{
	private ClockActivity.NavigationOptions[] options;

	public NavigationOptionsAdapter(ClockActivity.NavigationOptions[] options)
	{
		this.options = options;
	}

	@Override public NavigationOptionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Passing the parent without attaching lets the item use the parent's layout parameters
		// while RecyclerView does the attaching.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clock_option_item, parent, false);
		return new ViewHolder(view);
	}

	@Override public void onBindViewHolder(NavigationOptionsAdapter.ViewHolder holder, int position)
	{
		// Positions run from 0 to options.length - 1, as getItemCount reports.
		ClockActivity.NavigationOptions option = options[position];

		holder.mIcon.setImageResource(option.getOptionIcon());
		// getAlias returns a string resource id, so this setText overload loads the localized
		// text.
		holder.mAlias.setText(option.getAlias());
	}

	@Override public int getItemCount()
	{
		return options.length;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.icon) ImageView mIcon;
		@BindView(R.id.alias) TextView mAlias;

		ViewHolder(View itemView)
		{
			super(itemView);
			// Fills mIcon and mAlias through the generated ViewHolder binding.
			ButterKnife.bind(this, itemView);
		}
	}
}
