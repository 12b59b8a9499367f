package com.velvitra.stash.cloud.utils;

import android.support.annotation.DrawableRes;

import com.velvitra.stash.R;
import com.velvitra.stash.cloud.managers.DropBoxProvider;
import com.velvitra.stash.cloud.managers.GoogleDriveProvider;
import com.velvitra.stash.cloud.managers.OneDriveProvider;
import com.velvitra.stash.cloud.managers.VelviTraCloudProvider;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.fileprovider.LocalFileProvider;

/**
 * Ties each storage backend to a stable numeric id, a FileProvider implementation class, a short
 * alias, a display title and an icon resource. fromId maps stored ids back to constants,
 * getProviderInstance builds a fresh provider object by reflection, and getCloudProviders lists
 * the selectable cloud backends in a fixed order.
 */
public enum ProviderType {

    LOCAL(0, LocalFileProvider.class, "Local", "Local", 2131623937),
    ONE_DRIVE(1, OneDriveProvider.class, "One Drive", "OneDrive", R.drawable.ic_onedrive),
    GOOGLE_DRIVE(2, GoogleDriveProvider.class, "Google Drive", "Google Drive", R.drawable.ic_googledrive),
    DROP_BOX(3, DropBoxProvider.class, "Drop Box", "Dropbox", R.drawable.ic_dropbox),
    /**
     * VELVITRA and LOCAL are excluded from getCloudProviders.
     */
    VELVITRA(4, VelviTraCloudProvider.class, "VelviTra", "Velvitra", R.drawable.ic_velvitra_bonus_dialog);

    /**
     * Lookup key for fromId; ids 0 to 4 are each used once.
     */
    private final int mId;
    private String mAlias, mTitle;
    private Class<? extends FileProvider> mManagerClass;

    @DrawableRes
    private final int mProviderIcon;

    ProviderType(int id, Class<? extends FileProvider> managerClass, String alias, String title, @DrawableRes int providerIcon) {
        this.mId = id;
        this.mAlias = alias;
        this.mTitle = title;
        this.mManagerClass = managerClass;
        this.mProviderIcon = providerIcon;
    }

    public int getId() {
        return mId;
    }

    /**
     * Calls the class's no-argument constructor, so each call returns a new instance. Any
     * reflection failure is printed and turned into a null return, so callers must check for null.
     */
    public FileProvider getProviderInstance() {
        try {
            return mManagerClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * A new array is built on every call, so callers may modify it without affecting other
     * callers.
     */
    public static ProviderType[] getCloudProviders() {
        return new ProviderType[]{
                ProviderType.ONE_DRIVE,
                ProviderType.GOOGLE_DRIVE,
                ProviderType.DROP_BOX
        };
    }

    @DrawableRes
    public int getProviderIcon() {
        return mProviderIcon;
    }

    public Class<? extends FileProvider> getManagerClass() {
        return mManagerClass;
    }

    /**
     * A linear scan over values(); an id with no matching constant, such as 5, returns null rather
     * than throwing.
     */
    public static ProviderType fromId(int id) {
        for (ProviderType f : values()) {
            if (f.getId() == id) {
                return f;
            }
        }
        return null;
    }
}
