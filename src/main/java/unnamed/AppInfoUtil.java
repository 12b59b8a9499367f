/*
 * Reads install and update times, the version name and the advertising identifier for an app
 * through the package manager and the advertising-ID client. The date methods take any package
 * name, and their one-argument forms use the caller's own package. Failures are logged under
 * logTag: a missing package gives null for dates and an empty string for the version name, and any
 * advertising-ID failure gives an empty string. The advertising-ID methods are marked for worker
 * threads because the client call blocks.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;

public class AppInfoUtil {

    /**
     * Shared, mutable log tag used by every catch block in this class.
     */
    public static String logTag = "fps";

    /**
     * Goes through the application context, so the result is the same whichever component's
     * Context is passed in.
     */
    private static String getPackageName2(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    public static Date getLastUpdateTime(String packageName, Context context) {
        try {
            PackageInfo info = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            // lastUpdateTime is epoch milliseconds, so it maps straight onto a Date.
            return new Date(info.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "", e);
            return null;
        }
    }

    public static Date getLastUpdateTime(Context context) {
        return getLastUpdateTime(getPackageName2(context), context);
    }


    @WorkerThread
    public static String getAdvertisingIdHash(Context context) {
        // A failed lookup hashes the empty string returned below, and a null id becomes an empty
        // string inside hashString rather than a hash.
        return Md5Util.hashString(getAdvertisingId(context));
    }

    public static Date getFirstInstallTime(String packageName, Context context) {
        try {
            PackageInfo info = context.getApplicationContext()
                    .getPackageManager().getPackageInfo(packageName, 0);
            return new Date(info.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "", e);
            return null;
        }
    }

    public static Date getFirstInstallTime(Context context) {
        return getFirstInstallTime(getPackageName2(context), context);
    }

    @WorkerThread
    public static String getAdvertisingId(Context context) {
        String id;
        try {
            // Every exception from the client is caught, whether checked or not, so callers only
            // ever see an id or an empty string.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            id = idInfo.getId();
        } catch (Exception e) {
            Log.e(logTag, "", e);
            return "";

        }
        return id;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getPackageName2(context), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "", e);
            return "";
        }
    }
}
