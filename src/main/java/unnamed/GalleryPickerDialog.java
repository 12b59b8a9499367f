/*
 * Dialog with camera, photos and files options. Once write-storage permission is held, a tap opens
 * GalleryActivity with a file-picker flag and a gallery_fragment extra; without that permission, a
 * tap requests it instead. show() is the entry point: it removes any dialog already under the same
 * tag and pushes the new one onto the back stack. Permission results go back to PermissionHelper,
 * so a tap made after granting takes the normal path.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;
import com.velvitra.stash.util.PermissionHelper;

public class GalleryPickerDialog extends DialogFragment implements View.OnClickListener {
    public GalleryPickerDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first argument 0 equals DialogFragment.STYLE_NORMAL; the second is a theme resource
        // id given as a literal.
        setStyle(0, 16973830);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.velvitra.stash.R.layout.gallery_dialog, container, false);
        view.findViewById(com.velvitra.stash.R.id.camera_option).setOnClickListener(this);
        view.findViewById(com.velvitra.stash.R.id.photos_option).setOnClickListener(this);
        view.findViewById(com.velvitra.stash.R.id.files_option).setOnClickListener(this);
        // The close control only dismisses. The state-loss variant avoids an exception when
        // dismissal happens after the host has saved its state.
        view.findViewById(com.velvitra.stash.R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryPickerDialog.this.dismissAllowingStateLoss();
            }
        });
        return view;
    }

    /**
     * A null manager is ignored. A fragment already tagged "dialog" is removed in the same
     * transaction, so a repeated call replaces the earlier dialog instead of stacking a second
     * one. Adding to the back stack lets Back undo the transaction.
     */
    public static void show(FragmentManager manager) {
        if (manager == null) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        GalleryPickerDialog dialogFragment = new GalleryPickerDialog();
        // DialogFragment.show with a transaction commits that transaction itself, so no separate
        // commit is needed.
        dialogFragment.show(ft, "dialog");
    }

    @Override
    public void onClick(View view) {
        // Permission is checked on every tap, not once when the dialog opens.
        if (this.hasStoragePermission()) {
            Intent intent = LaunchHelper.createIntent(
                    this.getContext(),
                    LaunchType.DIRECT_FEATURE, new LaunchTrackData(LaunchSource.HOME_SECONDARY), GalleryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("open_file_picker", true);
            // All three option ids store the same gallery_fragment value, so the extras do not
            // record which option was tapped. Any other view id leaves that key unset and sends
            // only open_file_picker.
            switch (view.getId()) {
                case com.velvitra.stash.R.id.camera_option:
                case com.velvitra.stash.R.id.photos_option:
                    bundle.putSerializable("gallery_fragment", GalleryAdapter.DATA.ALL_FILES);
                    break;
                case com.velvitra.stash.R.id.files_option:
                    bundle.putSerializable("gallery_fragment", GalleryAdapter.DATA.ALL_FILES);
                    break;
            }

            intent.putExtras(bundle);
            startActivity(intent);
            // The dialog is dismissed only on the permitted path, after the activity starts. The
            // denied path keeps it open so the user can tap again after answering the prompt.
            dismissAllowingStateLoss();
        } else {
            this.requestStoragePermission();
        }
    }

    @Override
    @RequiresApi(api = 23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded together with the host activity; the request code matches the 10001 sent by
        // requestStoragePermission.
        PermissionHelper.onRequestPermissionsResult(this.getActivity(), requestCode, permissions, grantResults);
    }

    private boolean hasStoragePermission() {
        return PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE);
    }

    private void requestStoragePermission() {
        PermissionHelper.requestPermissions(PermissionHelper.SOURCE.ADD_FILES_DIALOG, this, 10001,
                new PermissionHelper.PERMISSION[]{PermissionHelper.PERMISSION.WRITE_STORAGE});
    }

}
