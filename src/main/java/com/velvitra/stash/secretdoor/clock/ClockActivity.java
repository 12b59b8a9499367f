/*
 * Shows a clock screen that stands in for the app: a TextClock above a horizontal row of four
 * tiles (alarm, clock, timer, stopwatch) built from the NavigationOptions enum. The tiles only
 * display an icon and a label. The one action wired up is a long press on the clock, which starts
 * AppLaunchActivity through LaunchHelper as a secret-door launch and then finishes this screen.
 * The system bar colours are set in onCreate before the views are bound.
 */
package com.velvitra.stash.secretdoor.clock;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextClock;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvitra.stash.AppLaunchActivity;
import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;
import com.velvitra.stash.secretdoor.clock.adapters.NavigationOptionsAdapter;

import unnamed.EqualWidthItemDecoration;
import unnamed.LaunchHelper;

public class ClockActivity extends BaseActivity
{
	/**
	 * Filled by ClockActivity_ViewBinding during ButterKnife.bind, so it is null before that call.
	 */
	@BindView(R.id.clock) TextClock mClock;

	/**
	 * Constant order sets the tile order from left to right.
	 */
	public enum NavigationOptions
	{
		ALARM(R.drawable.ic_alarm_white_24dp, R.string.clock_alarm),
		CLOCK(R.drawable.ic_access_time_white_24dp, R.string.clock_clock),
		TIMER(R.drawable.ic_timer_white_24dp, R.string.clock_timer),
		STOPWATCH(R.drawable.ic_timer_10_white_24dp, R.string.clock_stopwatch);

		@DrawableRes private final int mIcon;
		@StringRes private final int mAlias;

		NavigationOptions(@DrawableRes final int optionIcon, @StringRes final int optionAlias)
		{
			mIcon = optionIcon;
			mAlias = optionAlias;
		}

		@StringRes
		public int getAlias()
		{
			return mAlias;
		}

		public int getOptionIcon()
		{
			return mIcon;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_activity);

		styleSystemBars();
		ButterKnife.bind(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		RecyclerView list = (RecyclerView)findViewById(R.id.options);
		EqualWidthItemDecoration itemDecorator = new EqualWidthItemDecoration(this);
		// The list's size does not depend on its contents, which lets RecyclerView skip extra
		// layout passes.
		list.setHasFixedSize(true);
		list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		list.setAdapter(new NavigationOptionsAdapter(ClockActivity.NavigationOptions.values()));
		// Turning off nested scrolling keeps the horizontal row from taking part in a parent's
		// scrolling.
		list.setNestedScrollingEnabled(false);
		list.addItemDecoration(itemDecorator);

		mClock.setOnLongClickListener(createLaunchListener());
	}

	// A long press on the clock opens the real app and closes the disguise.
	@NonNull
	private View.OnLongClickListener createLaunchListener()
	{
		return new View.OnLongClickListener()
		{
			@Override public boolean onLongClick(View view)
			{
				// Tags the launch as external and as coming from the secret door.
				Intent i = LaunchHelper.createIntent(ClockActivity.this, LaunchType.EXTERNAL,
						new LaunchTrackData(LaunchSource.SECRET_DOOR), AppLaunchActivity.class);
				startActivity(i);

				// Finishing takes the clock screen off the back stack, so pressing back in the app
				// does not return to it.
				ClockActivity.this.finish();
				// Returning false reports the long click as not consumed.
				return false;
			}
		};
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void styleSystemBars()
	{
		Window window = getWindow();

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// The status bar and the navigation bar get the same purple.
		window.setStatusBarColor(Color.parseColor("#2A0863"));
		window.setNavigationBarColor(Color.parseColor("#2A0863"));
	}
}
