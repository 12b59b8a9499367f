/*
 * Gallery prompt that nudges a user with no unlock method configured to set one up, until its
 * shown count reaches three and at least a day apart. Eligibility reads a shown count and a
 * last-shown time from shared preferences. show picks the unlock-method dialog for counts 0 and 1
 * and the reminder dialog for count 2. Both stored values advance only from a dialog's toggle
 * callback, and the tracker records which button was pressed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.widgets.VaultSimpleDialog;

import java.util.Date;

public final class UnlockDialogFeature implements FeatureGate {

	public static final Companion COMPANION = new Companion();

	private static final String SHARED_PREF_TIME_LAST_SHOW = "shared_pref_time_last_unlock_show";
	private static final String SHARED_PREF_UNLOCK_DIALOG_SHOWED =
			"shared_pref_unlock_dialog_showed";
	private static final int DAYS_INTERVAL_BETWEEN_SHOW = 1;

	@Override
	public boolean isEligible(@NonNull Context context) {
		LoginController loginController = new LoginController(context);
		// Any configured login method makes the prompt ineligible whatever the counters hold.
		if (loginController.getLoginMethod() != LoginController.LoginMethods.NOT_CONFIGURED) {
			return false;
		}

		long lastShowTime = getLastShownTime(context);
		int showedCount = getShownCount(context);

		// Counts 0 to 2 need more than one day since the last show, and counts of 3 or more are
		// never eligible. With no stored time the default 0 lets the first check pass. Shown at
		// noon, the prompt is eligible again just after noon the next day.
		switch (showedCount) {
			case 0:
			case 1:
			case 2:
				return new Date().getTime() - lastShowTime > DateUtils.daysToMillis(
						DAYS_INTERVAL_BETWEEN_SHOW);
			default:
				return false;
		}
	}

	@Override
	public void show(@NonNull AppCompatActivity activity, @NonNull Bundle arguments) {
		VaultSimpleDialog dialog = null;
		UnlockMethodTracker tracker = new UnlockMethodTracker(activity);
		// A count above 2 leaves dialog null, so nothing is shown.
		switch (getShownCount(activity)) {
			case 0:
			case 1:
				UnlockMethodDialog unlockMethodDialog = new UnlockMethodDialog();
				unlockMethodDialog.setListener(new VaultSimpleDialog.ButtonListener() {
					@Override
					public void onConfirm() {
						tracker.trackSetUpClicked();
						openUnlockSetup(activity);
					}

					@Override
					public void onCancel() {
						tracker.trackNotNowClicked();
					}

					@Override
					public void onToggle(boolean isNoMoreShow) {
						// Rereads the stored count at toggle time and adds one, then stamps the
						// current time that the one-day gap is measured from.
						saveShownCount(activity, getShownCount(activity) + 1);
						saveLastShownTime(activity, new Date().getTime());
					}
				});
				dialog = unlockMethodDialog;
				break;
			case 2:
				UnlockReminderDialog unlockReminderDialog = new UnlockReminderDialog();
				// In the reminder the button roles are swapped: confirm counts as not now, and
				// cancel opens setup.
				unlockReminderDialog.setListener(new VaultSimpleDialog.ButtonListener() {
					@Override
					public void onConfirm() {
						tracker.trackNotNowClicked();
					}

					@Override
					public void onCancel() {
						tracker.trackSetUpClicked();
						openUnlockSetup(activity);
					}

					@Override
					public void onToggle(boolean isNoMoreShow) {
						saveShownCount(activity, getShownCount(activity) + 1);
						saveLastShownTime(activity, new Date().getTime());
					}
				});
				dialog = unlockReminderDialog;
				break;
			default:
				break;
		}
		// Shows only while the activity is active, under the same gallery_dialog tag used by the
		// other prompts.
		if (dialog != null && ActivityExtensionsKt.isActivityActive(activity)) {
			dialog.show(activity.getSupportFragmentManager(), "gallery_dialog");
		}
	}

	/**
	 * Defaults to 0 when nothing has been stored yet.
	 */
	private int getShownCount(@NonNull Context context) {
		return SharedPreferencesHelper.getInstance(context).getInt(SHARED_PREF_UNLOCK_DIALOG_SHOWED, 0);
	}

	private void saveShownCount(@NonNull Context context, int value) {
		SharedPreferencesHelper.getInstance(context).putInt(SHARED_PREF_UNLOCK_DIALOG_SHOWED, value);
	}

	private long getLastShownTime(@NonNull Context context) {
		return SharedPreferencesHelper.getInstance(context).getLong(SHARED_PREF_TIME_LAST_SHOW, 0L);
	}

	private void saveLastShownTime(@NonNull Context context, long millis) {
		SharedPreferencesHelper.getInstance(context).putLong(SHARED_PREF_TIME_LAST_SHOW, millis);
	}

	/**
	 * Starts the unlock method chooser from the given context.
	 */
	private void openUnlockSetup(@NonNull Context context){
		context.startActivity(new Intent(context, ChooseUnlockMethodActivity.class));
	}

	public static final class Companion {

		private Companion() {}
	}

}
