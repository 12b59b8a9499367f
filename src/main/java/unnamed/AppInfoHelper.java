/*
 * Wraps PackageManager lookups about installed apps: whether a package exists, its icon, its
 * label, and which packages have a launcher entry. Icons go through a static map of soft
 * references, so a repeat request is served from memory until the garbage collector clears the
 * drawable. Every method takes the Context to use, and a failed lookup gives a fallback value
 * instead of an exception.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AppInfoHelper {

  private static final Intent launchIntent = new Intent("android.intent.action.MAIN");
  /**
   * Public and mutable, so any entry added here is also left out of getLaunchablePackages' result.
   */
  public static final HashSet<String> ignoredPackages;

  static {
    launchIntent.addCategory("android.intent.category.HOME");
    ignoredPackages = new HashSet();
    ignoredPackages.add("com.google.android.gms");
    ignoredPackages.add("com.velvitra.stash");
  }

  /**
   * Keyed by package name; only successful lookups are stored.
   */
  private static HashMap<String, SoftReference<Drawable>> drawableCache = new HashMap();

  public static boolean isPackageInstalled(Context context, String targetPackage) {
    try {
      context.getPackageManager().getPackageInfo(targetPackage, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static Drawable getAppIcon(Context context, String packageName) {
    SoftReference<Drawable> cachedIcon = (SoftReference) drawableCache.get(packageName);

    Drawable appIcon;

    // A cleared soft reference counts as a miss, so the icon is loaded again and the entry
    // replaced.
    if (cachedIcon != null && cachedIcon.get() != null) {
      appIcon = cachedIcon.get();

    } else {
      appIcon = null;
      try {
        appIcon = context.getPackageManager().getApplicationIcon(packageName);
        drawableCache.put(packageName, new SoftReference(appIcon));
      } catch (PackageManager.NameNotFoundException e) {
        // An unknown package yields null and nothing is cached, so the next call tries again.
        e.printStackTrace();
      }
    }

    return appIcon;
  }

  public static String getAppLabel(Context context, String packageName) {
    CharSequence appName;
    // The package name is the label returned when the lookup fails.
    appName = packageName;

    try {
      appName = context.getPackageManager().getApplicationLabel(
          context.getPackageManager().getApplicationInfo(packageName, 0));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return appName.toString();
  }

  public static HashSet<String> getLaunchablePackages(Context context) {
    HashSet<String> launchablePackages = new HashSet();
    List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

    for (int i = 0; i < installedApps.size(); i++) {
      Intent appLaunchIntent = context.getPackageManager().getLaunchIntentForPackage(
          ((ApplicationInfo) installedApps.get(i)).packageName);

      if (appLaunchIntent != null) {
        String packageName = ((ApplicationInfo) installedApps.get(i)).packageName;

        if (!ignoredPackages.contains(packageName)) {
          launchablePackages.add(packageName);
        }
      }
    }

    return launchablePackages;
  }
}
