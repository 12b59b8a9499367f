/*
 * Swaps the app's launcher icon among disguises by enabling one activity alias per theme and
 * disabling the rest through the package manager, and records the choice in shared preferences.
 * applyTheme enables the chosen alias, stores its path under the selected key and disables every
 * other alias, while turning the feature off falls back to the default theme. On its first call
 * isSecretDoorEnabled runs a one-time scan that reads which alias the system reports as enabled
 * and saves it, so the preferences follow the real launcher state. Each Theme pairs an alias class
 * suffix with a display name.
 */
package com.velvitra.stash.secretdoor;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velvitra.stash.AppLaunchActivity;

import unnamed.SettingsStore;
import unnamed.SharedPreferencesHelper;

public class SecretDoorController
{
	/**
	 * Holds three keys: the selected theme path, the on/off status, and a flag that records
	 * whether the launcher state has already been scanned.
	 */
	private final SharedPreferencesHelper preferences;

	private Context context;

	public SecretDoorController(Context context)
	{
		this.context = context;
		preferences = SharedPreferencesHelper.getInstance(this.context);
	}

	/**
	 * SettingsStore is told first, then the new alias is enabled before the loop disables the
	 * others, so the loop never has every alias switched off at once; the preference is written
	 * only for the matching theme.
	 */
	public void applyTheme(Theme newTheme)
	{
		SettingsStore.onThemeChanged(context, newTheme);
		setThemeEnabled(context, newTheme, true);
		for (final Theme theme : Theme.values())
		{
			if (theme.equals(newTheme))
			{
				preferences.putString("secretdoor_selected", theme.toString());
			}
			else
			{
				setThemeEnabled(context, theme, false);
			}
		}
	}

	public void resetToDefault()
	{
		applyTheme(Theme.DEFAULT);
	}

	// Each theme is a launcher activity alias; only the selected one stays enabled.
	private void setThemeEnabled(Context context, Theme theme, boolean isEnabled)
	{
		try
		{
			// The package name is read through this.context while the setting is applied through
			// the context parameter; for CLOCK the component is AppLaunchActivity's package
			// com.velvitra.stash plus ".AppLaunchActivitySecretClock".
			final PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			final ComponentName componentName = new ComponentName(packageInfo.packageName, AppLaunchActivity.class.getPackage()
					.getName() + theme.toString());
			// DONT_KILL_APP keeps the running process alive while the component state changes.
			context.getPackageManager().setComponentEnabledSetting(componentName, isEnabled
					? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// A failed package lookup is only logged, and the alias keeps its current state.
			e.printStackTrace();
		}
	}


	// Stores the theme whose launcher alias is currently enabled, then marks the check as done.
	private void detectEnabledTheme()
	{
		// When more than one alias is enabled, the last one in enum order ends up in the selected
		// key.
		for (final Theme theme : Theme.values())
		{
			try
			{
				final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				final ComponentName componentName = new ComponentName(packageInfo.packageName, AppLaunchActivity.class.getPackage()
						.getName() + theme.toString());
				// An alias never changed since install reports the default state rather than
				// enabled, so a fresh install stores nothing and getSelectedPath falls back to
				// DEFAULT.
				final int componentEnabledSetting = context.getPackageManager().getComponentEnabledSetting(componentName);
				if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
				{
					preferences.putString("secretdoor_selected", theme.toString());
					if (!theme.equals(Theme.DEFAULT))
					{
						// Passing true only sets the status flag, because the reset branch in
						// setSecretDoorEnabled runs only for false.
						setSecretDoorEnabled(true);
					}
				}
			}
			catch (final PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		// The flag is set even if lookups threw, so the scan runs at most once per preference
		// store.
		preferences.putBoolean("secretdoor_force_check", true);
	}

	public boolean isSecretDoorEnabled()
	{
		if (!preferences.getBoolean("secretdoor_force_check", false))
		{
			detectEnabledTheme();
		}

		return preferences.getBoolean("secretdoor_status", false);
	}

	public void setSecretDoorEnabled(boolean isEnabled)
	{
		preferences.putBoolean("secretdoor_status", isEnabled);
		// Switching off also applies the default theme, which rewrites the selected key.
		if (!isEnabled)
		{
			resetToDefault();
		}
	}

	public String getSelectedPath()
	{
		return preferences.getStringOrDefault("secretdoor_selected", Theme.DEFAULT.toString());
	}

	public Theme getSelectedTheme()
	{
		// Returns null when the stored path matches no theme.
		return Theme.fromPath(getSelectedPath());
	}

	public enum Theme
	{
		/**
		 * The constructor takes the path first and the alias second, so
		 * ".AppLaunchActivitySecretClock" is CLOCK's path and "Clock" its alias.
		 */
		DEFAULT(".AppLaunchActivitySecretDefault", "none"), BROWSER(".AppLaunchActivitySecretBrowser", "Browser"), CALCULATOR(
				".AppLaunchActivitySecretCalculator", "Calculator"), SETTINGS(".AppLaunchActivitySecretSettings", "Settings"), CLOCK(".AppLaunchActivitySecretClock",
				"Clock");


		private final String mAlias;
		private final String mPath;

		/**
		 * The path is what gets stored in preferences and appended to component names, so changing
		 * it changes both.
		 */
		@Override
		public String toString()
		{
			return mPath;
		}

		public String getAlias()
		{
			return mAlias;
		}

		Theme(String path, String alias)
		{
			mAlias = alias;
			mPath = path;
		}

		/**
		 * TextUtils.equals treats a null path as unequal to every non-null path, so a null input
		 * returns null.
		 */
		public static Theme fromPath(final String path)
		{
			for (final Theme theme : Theme.values())
			{
				if (TextUtils.equals(theme.mPath, path))
				{
					return theme;
				}
			}
			return null;
		}
	}
}
