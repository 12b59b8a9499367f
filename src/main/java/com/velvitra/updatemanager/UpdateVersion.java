/*
 * Describes the app's update state: the version code and name, plus flags for update available,
 * notify and force. The Context constructor prefers a cached JSON document written by saveCache
 * and falls back to the installed package's own version info. It also falls back when the cache is
 * missing, unreadable or older than the installed build. Instances travel between components as a
 * Parcelable, which writes the five fields in a fixed order.
 */
package com.velvitra.updatemanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FileUtils;
import unnamed.VersionFilter;

public class UpdateVersion implements Parcelable {
    public static final String UPDATE_VERSION_CACHE_FILE = "update_version.cache";
    private static final String TAG = "UpdateVersion";
    public static final Creator<UpdateVersion> CREATOR = new Creator<UpdateVersion>() {
        @Override
        public UpdateVersion createFromParcel(Parcel parcel) {
            return new UpdateVersion(parcel);
        }

        @Override
        public UpdateVersion[] newArray(int i) {
            return new UpdateVersion[i];
        }
    };
    private boolean forceFlag;
    private boolean notifyFlag;
    private boolean updateAvailable;
    private int versionCode;
    private String version;

    /**
     * Writes the JSON as UTF-8 text, replacing any earlier cache. I/O errors are thrown to the
     * caller, and the stream is closed either way.
     */
    public static void saveCache(Context context, JSONObject json) throws IOException, UnsupportedEncodingException {
        File cacheFile = FileUtils.getCacheFile(context, UPDATE_VERSION_CACHE_FILE);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(cacheFile);
            outputStream.write(json.toString().getBytes("UTF8"));
        } finally {
            FileUtils.closeQuietly(outputStream);
        }
    }

    public UpdateVersion(Context context) {
        try {
            File cacheFile = FileUtils.getCacheFile(context, UPDATE_VERSION_CACHE_FILE);
            if (cacheFile.exists()) {
                parseCache(context, new JSONObject(FileUtils.readFileText(cacheFile)));
                // A cached version code below the installed one means the cache is stale. For
                // example, cache 40 with install 42 resets everything from the package. With cache
                // 45 the parsed values stay.
                if (this.versionCode < context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                    loadFromPackage(context);
                }
                return;
            }
            loadFromPackage(context);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            loadFromPackage(context);
        }
    }

    private UpdateVersion(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Fills the fields from the cached JSON and works out which flags apply to the version code
     * installed now.
     */
    private void parseCache(Context context, JSONObject json) {
        try {
            int installedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            this.versionCode = json.getInt("versionCode");
            this.version = json.getString("version");
            // For example, cached 45 against installed 42 gives true. Equal codes give false.
            this.updateAvailable = this.versionCode > installedVersionCode;
            JSONArray notifyOldVersions = json.optJSONArray("notifyOldVersions");
            if (notifyOldVersions != null) {
                int index = 0;
                while (index < notifyOldVersions.length()) {
                    JSONObject entry = notifyOldVersions.getJSONObject(index);
                    if (VersionFilter.matchesVersion(entry.optJSONObject("filter"), installedVersionCode)) {
                        this.notifyFlag = true;
                        // OR-accumulated, so any matching entry with force true makes force stick,
                        // whatever later entries say. Entries whose filter does not match change
                        // nothing.
                        this.forceFlag |= entry.optBoolean("force", false);
                    }
                    index++;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            // Resets the fields set before the error, so partly parsed cache data never survives a
            // failure.
            loadFromPackage(context);
        }
    }

    private void loadFromPackage(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
            this.version = packageInfo.versionName;
            // Clears all three flags, since the installed build is by definition current.
            this.updateAvailable = false;
            this.forceFlag = false;
            this.notifyFlag = false;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            // Only the version fields are reset here. The flags keep whatever values they already
            // had.
            this.version = "";
            this.versionCode = 0;
        }
    }

    public boolean hasUpdate() {
        return this.updateAvailable;
    }

    public boolean isNotifyUpdate() {
        return this.notifyFlag;
    }

    public boolean isForceUpdate() {
        // Force only counts when notify is also set. Force alone, which parseCache cannot produce,
        // would still report false.
        return this.notifyFlag && this.forceFlag;
    }

    public String getVersion() {
        return this.version;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    private void readFromParcel(Parcel parcel) {
        // The read order must exactly mirror writeToParcel: int, string, then three flag bytes.
        this.versionCode = parcel.readInt();
        this.version = parcel.readString();
        this.updateAvailable = parcel.readByte() != 0;
        this.notifyFlag = parcel.readByte() != 0;
        this.forceFlag = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.versionCode);
        parcel.writeString(this.version);
        // Each boolean is written as one byte, 1 or 0, and read back as "non-zero means true".
        parcel.writeByte((byte) (this.updateAvailable ? 1 : 0));
        parcel.writeByte((byte) (this.notifyFlag ? 1 : 0));
        parcel.writeByte((byte) (this.forceFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
