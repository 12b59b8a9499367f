/*
 * Base for user-profile sources. Subclasses list their required and optional keys and implement
 * refresh. Values are persisted in a PrefsStore under keys prefixed with "profile_".
 */
package unnamed;

import android.content.Context;

import com.velvitra.psafebi.profile.ProfileInfoUtils;

import java.util.List;

public abstract class ProfileProvider {
    protected Context context;
    protected ProfileInfoUtils profileInfo;
    private PrefsStore storage;

    public abstract List<String> getOptionalKeys();

    public abstract List<String> getRequiredKeys();

    public abstract void refresh();

    public ProfileProvider(Context context) {
        // Keeps the application context, so the provider never holds on to an activity context.
        this.context = context.getApplicationContext();
        profileInfo = new ProfileInfoUtils(this.context);
        storage = new PrefsStore(this.context);
    }

    public String getProfileValue(String key) {
        // A missing key reads as an empty string. For example, key "age" is stored as
        // "profile_age".
        return storage.getString2("profile_" + key, "");
    }

    public void setProfileValue(String key, String value) {
        storage.putString2("profile_" + key, value);
    }
}
