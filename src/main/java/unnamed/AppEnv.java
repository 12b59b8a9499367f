/*
 * Supplies app environment values: the version name, the package name, a numeric cid read from the
 * cid.dat asset and cached in a static field, and a random UUID generated once and kept in shared
 * preferences.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.velvitra.stash.StashApplication;

import java.io.DataInputStream;
import java.util.UUID;

public class AppEnv {
    private static final String UUID_KEY = "key_uuid";

    private static int cid = -1;

    public static boolean debug = false;

    public static String getVersionName(Context context) {
        String versionName = "Unknown";
        try {
            versionName = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * A positive cached value returns at once, and -1 means not yet read. A failed read or parse
     * leaves -1, so the asset is tried again on the next call and -1 is returned meanwhile. A
     * stored 0 is returned without rereading.
     */
    public static int getCid(Context context) {
        if(cid > 0)
        {
            if(debug) Log.d("AppEnv", "Init CID from play: " + cid);
            return cid;
        }

        if(cid < 0)
        {
            DataInputStream in = null;
            try {
                in = new DataInputStream(context.getAssets().open("cid.dat"));
                // A missing first line makes trim throw, which the catch below logs.
                String line = in.readLine();//first line
                cid = Integer.parseInt(line.trim());

                if(debug) Log.d("AppEnv", "Init CID = " + cid);
            } catch (Exception e) {
                Log.e("AppEnv", "", e);
            }
            finally {
                try {
                    if(in != null)
                    {
                        in.close();
                    }
                } catch (Exception e){
                }
            }
        }
        return cid;
    }

    /**
     * An empty or missing stored value triggers generation and storage, and later calls read the
     * saved value back.
     */
    public static String getOrCreateUuid() {
        String uuid = SharedPreferencesHelper.getInstance(StashApplication.getAppContext()).getStringOrDefault(UUID_KEY, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesHelper.getInstance(StashApplication.getAppContext()).putString(UUID_KEY, uuid);
        }
        return uuid;
    }
}
