/*
 * Gives the whole process one wrapper around a single private SharedPreferences file, built lazily
 * from the application context. Typed getters read with defaults and typed putters write through
 * apply. The named accessors below fix the key and default for each app setting, so callers that
 * share a key must agree on its type.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.velvitra.stash.gallery.core.LayoutGallery;

public class SharedPreferencesHelper {

  private static SharedPreferencesHelper instance;
  private SharedPreferences prefs;

  public static SharedPreferencesHelper getInstance(Context context) {
    // Only the first call builds the instance; the lock is taken only while none exists, and
    // contexts passed later are ignored.
    if (instance == null) {
      synchronized (SharedPreferencesHelper.class) {
        if (instance == null) {
          instance = new SharedPreferencesHelper(context.getApplicationContext());
        }
      }
    }

    return instance;
  }

  private SharedPreferencesHelper(Context context) {
    prefs = context.getSharedPreferences("com.velvitra.stash", Context.MODE_PRIVATE);
  }

  public boolean contains(String key) {
    return prefs.contains(key);
  }

  @Nullable
  public String getString(String key) {
    return prefs.getString(key, null);
  }

  public String getStringOrDefault(String key, String defaultVal) {
    try {
      // A value of another type under this key makes getString throw ClassCastException, which is
      // caught here so the default is returned.
      return prefs.getString(key, defaultVal);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defaultVal;
  }

  public void putString(String key, String value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    // apply updates the in-memory values at once and writes to disk in the background, so no
    // result is reported.
    editor.apply();
  }

  public int getIntOrNegative(String key) {
    return prefs.getInt(key, -1);
  }

  public int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  /**
   * The Integer is unboxed, so a null value throws NullPointerException.
   */
  public void putInt(String key, Integer value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  public long getLongOrNegative(String key) {
    return prefs.getLong(key, -1);
  }

  public long getLong(String key, long defaultValue) {
    return prefs.getLong(key, defaultValue);
  }

  public void putLong(String key, Long value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }

  public boolean getBooleanOrFalse(String key) {
    return getBoolean(key, false);
  }

  public void putBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  /** Whether a shared file is imported at once, without the delete-after-import question. */
  public boolean shouldImportWithoutAsking() {
    // Reads confirm_import, which is false until it has been saved.
    return getBooleanOrFalse("confirm_import");
  }

  public void saveLastOpenTime() {
    putLong("key_last_time_stash_opened", System.currentTimeMillis());
  }

  public long getLastOpenTime() {
    // With no saved time the default is now, so a caller measuring time since the last open gets
    // about zero.
    return getLong("key_last_time_stash_opened", System.currentTimeMillis());
  }

  public void setBreakAlertSecurity(boolean enabled) {
    putBoolean("key_break_alert_security_options", enabled);
  }

  public boolean isBreakAlertSecurityEnabled() {
    // Defaults to true, so the option is on until it is set to false.
    return getBoolean("key_break_alert_security_options", true);
  }

  /** Local notifications are on unless the preference was turned off. */
  public boolean isNotificationEnabled() {
    return getBoolean("key_notification_enabled", true);
  }

  public void setPhotoNumber(int imageNumber) {
    putInt("key_photo_number", imageNumber);
  }

  public int getPhotoNumber() {
    return getInt("key_photo_number", 0);
  }

  public void setCreativeSource(String source) {
    putString("key_creative_source", source);
  }

  /**
   * The creative, campaign and ad group sources are written here but have no getter in this class.
   */
  public void setCampaignSource(String source) {
    putString("key_campaign_source", source);
  }

  public void setAdGroupSource(String source) {
    putString("key_adgroup_source", source);
  }

  public void setInstallPublisher(String publisher) {
    putString("key_install_publisher", publisher);
  }

  public String getInstallPublisher() {
    return getStringOrDefault("key_install_publisher", "");
  }

  public void setInstallCampaign(String campaign) {
    putString("key_install_campaign", campaign);
  }

  public String getInstallCampaign() {
    return getStringOrDefault("key_install_campaign", "");
  }

  public void setInstallSubPublisher(String subPublisher) {
    putString("key_install_sub_publisher", subPublisher);
  }

  public String getInstallSubPublisher() {
    return getStringOrDefault("key_install_sub_publisher", "");
  }

  public void setScreenshotEnabled(boolean enabled) {
    putBoolean("key_screenshot_enabled", enabled);
  }

  public boolean isScreenshotEnabled() {
    return getBooleanOrFalse("key_screenshot_enabled");
  }

  //last backup report in less than 6 hours?
  public boolean isCloudBackupRecent() {
    // The window is 1000 × 60 × 60 × 6 = 21,600,000 ms; with no saved report the default 0 makes
    // the difference the full current time, far over the window, so the answer is false.
    return (System.currentTimeMillis() - getLong("key_cloud_backup_report", 0l)) < 1000l * 60 * 60 * 6;
  }

  public void saveCloudBackupTime() {
    putLong("key_cloud_backup_report", System.currentTimeMillis());
  }

  public LayoutGallery getGalleryLayout() {
    // A missing key gives -1, which is passed to fromOrdinal unchanged.
    int layoutType = getIntOrNegative("key_gallery_layout");
    return LayoutGallery.Companion.fromOrdinal(layoutType);
  }

  public void setGalleryLayout(LayoutGallery layoutGallery) {
    // Stored by ordinal, so reordering the LayoutGallery constants changes what saved values mean.
    putInt("key_gallery_layout", layoutGallery.ordinal());
  }

  public boolean isPremium() {
    return false;
  }

  public boolean isAdsEnabled() {
    return true;
  }

}
