package com.velvitra.psafebi.profile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device, the install and the user's network that the BI profile and support
 * tickets report.
 */
public class ProfileInfoUtils {
    private static final String PREFS = "psafebi_profile";

    public enum DeviceType {
        PHONE(1),
        TABLET(2);

        public final int id;

        DeviceType(int id) {
            this.id = id;
        }
    }

    private final Context context;

    public ProfileInfoUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A random id made on first use and kept for the install. */
    public String getUuid() {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public String getVelvitraId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device id, or "" without the phone-state permission. */
    @SuppressWarnings("deprecation")
    public String getImei() {
        try {
            String id = telephony() != null ? telephony().getDeviceId() : null;
            return id != null ? id : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public String getSerial() {
        return Build.SERIAL;
    }

    /** The advertising id: this build has no advertising id service, so none is reported. */
    public String getGaid() {
        return "";
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public String getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getTypeName().toLowerCase(Locale.US) : "none";
    }

    public Date getInstallDate() {
        PackageInfo info = packageInfo();
        return new Date(info != null ? info.firstInstallTime : 0);
    }

    public Date getLastUpdateDate() {
        PackageInfo info = packageInfo();
        return new Date(info != null ? info.lastUpdateTime : 0);
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getAppVersion() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : "";
    }

    public String getCountry() {
        String country = telephony() != null ? telephony().getSimCountryIso() : null;
        return country != null && !country.isEmpty() ? country : Locale.getDefault().getCountry();
    }

    public String getSimCode() {
        String operator = telephony() != null ? telephony().getSimOperator() : null;
        return operator != null ? operator : "";
    }

    public String getMcc() {
        String operator = getSimCode();
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public String getMnc() {
        String operator = getSimCode();
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public String getSubscriptionId() {
        return String.valueOf(SubscriptionManager.getDefaultSubscriptionId());
    }

    public DeviceType getDeviceType() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DeviceType.TABLET : DeviceType.PHONE;
    }

    public long getRam() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public long getStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public long getFreeStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
