/*
 * Static helpers with no shared state: install age, readable sizes, email and network checks, a
 * memory budget, and Base64 object deserialization. They also cover device naming, activity
 * liveness, package lookup, hex and MD5 encoding, an integer percentage, operator comparison and
 * HTML parsing. Each method stands alone. Several recover from failure by returning a default such
 * as 0, null, false or an empty string.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StashUtils {

    /**
     * Uppercase digits, so toHex returns uppercase text while md5 returns lowercase.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static long getFirstInstallTime(Context context) {
        // Stays 0 when the package lookup fails, which makes getDaysSinceInstall count from the
        // epoch.
        long installed = 0;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .firstInstallTime;
        } catch (Exception e) {
            Logger.logError("Utils", e);
        }
        return installed;
    }

    public static long getDaysSinceInstall(Context context) {
        long currentTime = System.currentTimeMillis();
        // Whole days, truncated, at 86,400,000 ms per day; 36 hours since install gives 1.
        return (currentTime - getFirstInstallTime(context)) / (1000 * 60 * 60 * 24);
    }

    public static String formatSize(long sizeInBytes) {
        // Get size in each unit and report the largest non-zero one.
        long kiloBytes = sizeInBytes / 1024;
        long megaBytes = kiloBytes / 1024;
        long gigaBytes = megaBytes / 1024;
        if (gigaBytes > 0) {
            return gigaBytes + " GB";
        }
        if (megaBytes > 0) {
            return megaBytes + " MB";
        }
        // Integer division truncates: 1,572,864 bytes gives 1536 KB, 1 MB and 0 GB, so "1 MB";
        // anything under 1024 bytes reads "0 KB".
        return kiloBytes + " KB";
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input fails before the match against Android's built-in email pattern.
        return !TextUtils.isEmpty(email) &&
                Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static long getAppMemoryLimit() {
        int memoryClass = ((ActivityManager) StashApplication.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
        float percentage = 0.2f;
        // Takes 20% of the memory class in whole megabytes, then converts to bytes: a 256 MB class
        // gives 51.2, truncated to 51, so 53,477,376 bytes.
        return (int) (memoryClass * percentage) * 1024 * 1024;
    }

    /**
     * Expects a Java serialized object encoded as Base64 without line breaks; any decode, read or
     * cast failure is logged and returns null, and the stream is closed either way.
     */
    public static Serializable deserialize(String serializable) {
        Object object = null;
        ObjectInputStream in = null;
        try {
            byte[] data = Base64.decode(serializable, Base64.NO_WRAP);
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            object = in.readObject();
            return (Serializable) object;
        } catch (Exception e) {
            Log.e("Utils","", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Do Nothing.
                }
            }
        }
        return null;
    }

    public static String getDeviceName() {
        // Capitalizes the manufacturer's first letter; a null or one-character manufacturer is
        // dropped, which leaves the model after a leading space.
        String manufacturer =
                ((Build.MANUFACTURER == null || Build.MANUFACTURER.length() <= 1) ?
                        "" : Build.MANUFACTURER.substring(0, 1).toUpperCase(Locale.US) +
                        Build.MANUFACTURER.substring(1));
        return manufacturer + " " + Build.MODEL;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Log.i("FController/Network", (activeNetwork != null && activeNetwork.isConnected()) + "");
        // An active network that is present but not connected counts as offline.
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Log.i("FController/Network_Wifi", (activeNetwork != null && activeNetwork.isConnected()) + "");

        // Also requires the active network to be Wi-Fi, so mobile data alone returns false.
        return (activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static void showErrorToast(Context context) {
        Toast.makeText(context, R.string.error_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Alive means non-null, not finishing, not destroyed and, for BaseActivity subclasses only,
     * not stopped; other activities skip the stop check.
     */
    public static boolean isActivityAlive(Activity activity) {
        boolean isStopped = false;
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            isStopped = baseActivity.isStopped();
        }
        return (activity != null) && !activity.isFinishing() &&
                !activity.isDestroyed() &&
                !isStopped;
    }

    public static Object getSystemServiceByName(Context context, String name) {
        // Looks the service up on the application context rather than on the context passed in.
        return context.getApplicationContext().getSystemService(name);
    }

    /**
     * A NameNotFoundException means not installed, and a null PackageManager also returns false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) return false;

        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return info != null;
    }

    /**
     * Two characters per byte, high nibble first; masking with 0xFF stops negative bytes from
     * sign-extending, so -91 becomes "A5".
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Expects an even-length hex string in either case; each pair of digits becomes one byte, e.g.
     * "a5" gives 0xA5.
     */
    public static byte[] fromHex(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            // BigInteger drops leading zeros, so the loop pads the result back to the 32 hex
            // characters of a 16-byte digest.
            String pre = new BigInteger(1, messageDigest).toString(16);
            while (pre.length() < 32) {
                pre = "0" + pre;
            }
            hexString.append(pre);
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    public static int percentage(int totalStorage, int totalUsed) {
        // The integer result is truncated: 3 used of 8 gives 37, and a totalStorage of 0 throws
        // ArithmeticException.
        return ((totalUsed * 100)/totalStorage);
    }

    public static boolean compare(int v1, int v2, String operator) {
        // Supports =, <, >, >= and <=; null, empty or any other operator, such as !=, gives false.
        if (TextUtils.isEmpty(operator)) {
            return false;
        }

        boolean result;
        switch (operator) {
            case "=":
                result = v1 == v2;
                break;
            case "<":
                result = v1 < v2;
                break;
            case ">":
                result = v1 > v2;
                break;
            case ">=":
                result = v1 >= v2;
                break;
            case "<=":
                result = v1 <= v2;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String string) {
        // Nougat and later take an explicit mode, and FROM_HTML_MODE_LEGACY matches the older
        // one-argument parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(string);
        }
    }
}
