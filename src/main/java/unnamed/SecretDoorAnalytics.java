/*
 * Logs settings analytics events for the secret door switch, the chosen secret door icon and the
 * chosen security option, each under a settings path.
 */
package unnamed;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.login.LoginController;

public class SecretDoorAnalytics extends AnalyticsTracker2 {
    private static SecretDoorAnalytics sInstance;

    public static synchronized SecretDoorAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new SecretDoorAnalytics();
        }

        return sInstance;
    }

    /**
     * The flag becomes the action value: true gives "optin", false gives "optout".
     */
    public void trackSecretDoorToggle(boolean isActive) {
        AnalyticsEvent event = new AnalyticsEvent(new String[]{"settings", "secret_door"});
        addCommonAttributes(event);
        event.addParam("action", isActive ? "optin" : "optout");
        Analytics.getInstance(StashApplication.getAppContext()).logEvent(event);
    }

    public void trackSecretDoorIcon(String iconName) {
        AnalyticsEvent event = new AnalyticsEvent(new String[]{"settings", "secret_door_icon"});
        addCommonAttributes(event);
        event.addParam("icon_name", iconName);
        Analytics.getInstance(StashApplication.getAppContext()).logEvent(event);
    }

    /**
     * Unlike the other two trackers, adds no common attributes, and besides logging it saves the
     * login method through SettingsStore, so calling it changes stored settings.
     */
    public void trackSecurityOption(LoginController.LoginMethods loginMethod) {
        AnalyticsEvent event = new AnalyticsEvent(new String[]{"settings", "security_option"});
        event.addParam("type", loginMethod.getAlias());
        Analytics.getInstance(StashApplication.getAppContext()).logEvent(event);

        SettingsStore.saveLoginMethod(StashApplication.getAppContext(), loginMethod);
    }
}
