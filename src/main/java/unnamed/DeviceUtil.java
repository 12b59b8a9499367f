/*
 * Gathers device traits from Android system services and resources: hardware and telephony
 * identifiers (some MD5-hashed through Md5Util), form factor, active network type, app version and
 * screen density. Each method reads its service on demand and keeps no state. Identifier reads
 * swallow errors and fall back to an empty string or null. The form-factor checks build on one
 * another: getDeviceType tests tablet, then phone-capable tablet, then phone, in that order. The
 * density checks match exact densityDpi values, and getDensityName tries them from lowest to
 * highest.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class DeviceUtil {
    private static final String TAG = "fqg";

    /**
     * Build.SERIAL goes through hashString, so a null serial gives an empty string instead of a
     * hash.
     */
    public static String getSerialHash() {
        return Md5Util.hashString(getSerial());
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";

        try {
            // Any exception from the telephony service, such as a permission error, is swallowed
            // and leaves the empty default. A null from getDeviceId is passed back as is.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
        }

        return deviceId;
    }

    public static String getDeviceIdHash(Context context) {
        String deviceId = getDeviceId(context);

        // Only non-empty ids are hashed, so an empty or null id comes back unchanged.
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = Md5Util.hashString(deviceId);
        }

        return deviceId;
    }

    public static String getAndroidId(Context context) {
        String androidId = null;

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (androidId != null) {
                // The id is lowercased so the same device always gives the same casing. Null is
                // returned when the setting is missing or the read throws.
                androidId = androidId.toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    private static String getSerial() {
        return Build.SERIAL;
    }

    public static boolean isTablet(Context context) {
        // The value comes from a boolean resource, so it follows whichever resource qualifiers
        // match the current configuration.
        return context.getResources().getBoolean(ResourceIds.BoolIds.isTablet);
    }

    /**
     * A GSM phone type combined with the tablet resource flag; false without a telephony service.
     */
    public static boolean isPhoneCapableTablet(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM && isTablet(context);
    }

    public static boolean isPhone(Context context) {
        // True only when neither the tablet flag nor the GSM-tablet check holds.
        return !isTablet(context) && !isPhoneCapableTablet(context);
    }

    public static String getDeviceType(Context context) {
        if (isTablet(context)) {
            return "Tablet";
        }
        else if (isPhoneCapableTablet(context)) {
            return "Phablet";
        }
        else if (isPhone(context)) {
            return "Phone";
        }
        return "Unknown";
    }

    public static String getNetworkType(Context context) {
        // A null active network means no connection. Otherwise only the Wi-Fi and mobile
        // transports are named.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) {
            return "No Connection";
        }
        else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The cellular subtype is bucketed by generation: HSPA, EVDO, eHRPD and UMTS variants
            // count as 3G, LTE as 4G, and GPRS, EDGE, CDMA, 1xRTT and iDEN as 2G. Any other
            // subtype is "Unknown".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
            }
            return "Unknown";
        }
        else {
            return "Unknown";
        }
    }

    public static String getAppVersionName(Context context) {
        // Stays "Unknown" only if the package lookup throws; a null versionName from the package
        // manager is returned as null.
        String appVersion = "Unknown";

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    public static boolean isLdpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Exact match only: 120 dpi, and nothing near it.
        switch (metrics.densityDpi) {
            case 120:
                return true;
        }

        return false;
    }

    public static boolean isMdpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            case 160:
                return true;
        }

        return false;
    }

    public static boolean isHdpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            case 240:
                return true;
        }

        return false;
    }

    public static boolean isXhdpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            // Both 320 and 400 dpi count as xhdpi here.
            case 320:
            case 400:
                return true;
        }

        return false;
    }

    @TargetApi(16)
    public static boolean isXxhdpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            // Both 480 and 560 dpi count as xxhdpi here.
            case 480:
            case 560:
                return true;
        }

        return false;
    }

    @TargetApi(18)
    public static boolean isXxxhdpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            case 640:
                return true;
        }

        return false;
    }

    public static String getDensityName(Context context) {
        // All checks read the application context's display metrics. A density outside every
        // listed value, such as 420 dpi, ends in "Unknown".
        Context appContext = context.getApplicationContext();

        if (isLdpi(appContext)) {
            return "LDPI";
        }
        else if (isMdpi(appContext)) {
            return "MDPI";
        }
        else if (isHdpi(appContext)) {
            return "HDPI";
        }
        else if (isXhdpi(appContext)) {
            return "XHDPI";
        }
        else if (isXxhdpi(appContext)) {
            return "XXHDPI";
        }
        else if (isXxxhdpi(appContext)) {
            return "XXXHDPI";
        }
        else {
            return "Unknown";
        }
    }
}
