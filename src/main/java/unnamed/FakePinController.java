/*
 * Stores a fake PIN and two session flags in SharedPreferencesHelper under fixed keys, and reads
 * them back on every call instead of caching them. Setting the session flag also records, under
 * "change_last_session_pin", whether the session kind differs from the one stored before.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class FakePinController {

    private Context context;

    public FakePinController(Context context) {
        // Keeps only the application context, so the controller never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public void savePin(String pin) {
        SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance(context);
        pref.putString("fake_pin", pin);
    }

    public boolean matchesPin(String pin) {
        // With no PIN stored, loadPin returns "", so an empty input matches; this is why callers
        // check hasPin first.
        return TextUtils.equals(pin, loadPin());
    }

    private String loadPin() {
        SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance(context);
        return pref.getStringOrDefault("fake_pin", "");
    }

    public boolean hasPin() {
        return !TextUtils.isEmpty(loadPin());
    }

    public void clearPin() {
        // Clearing writes "" instead of removing the key, and hasPin treats that value as no PIN.
        savePin("");
    }

    public boolean isFakePinSession() {
        SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance(context);
        return pref.getBoolean("fake_pin_session", false);
    }

    public void setFakePinSession(boolean isFakePinSession) {
        // This must run before the new value is written. With false stored and true passed, the
        // change flag becomes true; calling again with true resets it to false.
        setChangeLastSessionPin(isFakePinSession != isFakePinSession());

        SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance(context);
        pref.putBoolean("fake_pin_session", isFakePinSession);
    }

    public void setChangeLastSessionPin(boolean changeLastSessionPin) {
        SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance(context);
        pref.putBoolean("change_last_session_pin", changeLastSessionPin);
    }

    public boolean isChangeLastSessionPin() {
        SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance(context);
        return pref.getBoolean("change_last_session_pin", false);
    }

}
