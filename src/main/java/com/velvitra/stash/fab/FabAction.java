package com.velvitra.stash.fab;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

import com.velvitra.stash.R;
import com.velvitra.stash.widgets.fab.FloatingActionButton;

/**
 * The actions of the add (+) menu and the sets each screen offers: the gallery home (first), a
 * folder with the vault's own files (second), a folder (third), a shared folder (fourth).
 */
public enum FabAction {
    IMPORT_FROM_DEVICE(R.id.fab_import_from_device, R.string.fab_import_from_device, R.drawable.ic_fab_import),
    IMPORT_FROM_VAULT_GALLERY(R.id.fab_import_from_vault_gallery, R.string.fab_import_from_vault_gallery, R.drawable.ic_fab_vault),
    TAKE_PHOTO(R.id.fab_take_photo, R.string.fab_take_photo, R.drawable.ic_fab_photo),
    RECORD_VIDEO(R.id.fab_record_video, R.string.fab_record_video, R.drawable.ic_fab_video),
    SHARED_FOLDER_IMPORT_FROM_DEVICE(R.id.fab_shared_folder_import_from_device, R.string.fab_import_from_device, R.drawable.ic_fab_import),
    SHARED_FOLDER_ADD_FROM_GALLERY(R.id.fab_shared_folder_add_from_gallery, R.string.fab_import_from_vault_gallery, R.drawable.ic_fab_vault);

    @IdRes
    private final int id;
    @StringRes
    private final int title;
    @DrawableRes
    private final int icon;

    FabAction(@IdRes int id, @StringRes int title, @DrawableRes int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public FloatingActionButton createButton(Context context) {
        FloatingActionButton button = new FloatingActionButton(context);
        button.setId(id);
        button.setIcon(icon);
        button.setTitle(context.getString(title));
        return button;
    }

    public static FabAction[] firstActions() {
        return new FabAction[]{IMPORT_FROM_DEVICE, TAKE_PHOTO, RECORD_VIDEO};
    }

    public static FabAction[] secondActions() {
        return new FabAction[]{IMPORT_FROM_DEVICE, IMPORT_FROM_VAULT_GALLERY};
    }

    public static FabAction[] thirdActions() {
        return new FabAction[]{IMPORT_FROM_DEVICE, IMPORT_FROM_VAULT_GALLERY, TAKE_PHOTO, RECORD_VIDEO};
    }

    public static FabAction[] fourthActions() {
        return new FabAction[]{SHARED_FOLDER_IMPORT_FROM_DEVICE, SHARED_FOLDER_ADD_FROM_GALLERY, TAKE_PHOTO, RECORD_VIDEO};
    }
}
