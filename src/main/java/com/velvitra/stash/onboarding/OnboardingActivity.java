/*
 * Hosts the welcome fragment and records onboarding analytics through OnboardingTracker. It
 * collects picked files in importedFiles, which survives recreation through the saved state. The
 * terms buttons either open account setup or lead on to onChooseFiles, which asks for storage
 * permission before starting the picker and resumes from onRequestPermissionsResult once access is
 * granted. A picker result rebuilds the list and opens account setup with its size. A successful
 * setup result clears the first-access flag, opens the gallery with the list and closes this
 * screen.
 */
package com.velvitra.stash.onboarding;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.account.SetupFlow;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.gallery.core.GenericFile;
import com.velvitra.stash.util.PermissionHelper;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.Contract;
import unnamed.FileChooserIntents;
import unnamed.FileHelper;

/**
 * The first screen of a new user: the welcome page with the terms, then either the files to
 * import or account setup straight away. Account setup comes back with request code 1783 and the
 * setup flow; the user then reaches the gallery with the files picked here.
 */
public final class OnboardingActivity extends BaseActivity implements Contract.NavigatorProvider {

    /**
     * Request code of this screen's storage prompt; only this code restarts the picker once access
     * is granted.
     */
    private static final int REQUEST_STORAGE = 10001;

    private ActivityNavigator navigator;
    private OnboardingTracker tracker;
    /**
     * Files picked so far; the list is cleared on each new picker result and handed to the gallery
     * at the end.
     */
    private final ArrayList<GenericFile> importedFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        navigator = new ActivityNavigator(this);
        tracker = new OnboardingTracker(this);

        // The fragment and the welcome event happen only on a first start; a recreated activity
        // keeps its restored fragment and restores only the list.
        if (savedInstanceState == null) {
            navigator.showFragment(R.id.onboardingContainer);
            tracker.trackWelcomeScreen();
        } else {
            ArrayList<GenericFile> saved = savedInstanceState.getParcelableArrayList("imported_files");
            if (saved != null) {
                importedFiles.addAll(saved);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("imported_files", importedFiles);
    }

    @Override
    public Contract.Navigator getNavigator() {
        return navigator;
    }

    public void onImportNow() {
        // Records the click and the landing view only; this method does no navigation.
        tracker.trackAcceptTerms(OnboardingTracker.OriginClick.IMPORT_NOW);
        tracker.trackGrantAccessLanding();
    }

    public void onImportLater() {
        tracker.trackAcceptTerms(OnboardingTracker.OriginClick.IMPORT_LATER);
        // Passes the current list size, which is 0 when nothing has been picked.
        getNavigator().openSetupAccount(importedFiles.size());
    }

    public void onLogIn() {
        tracker.trackAcceptTerms(OnboardingTracker.OriginClick.LOG_IN);
        getNavigator().openSetupAccount(importedFiles.size());
    }

    /** The grant-access landing: storage access first (the files are encrypted there), then the picker. */
    public void onChooseFiles() {
        // Without write access the request is started and the method returns;
        // onRequestPermissionsResult resumes from there.
        if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            PermissionHelper.requestPermission(PermissionHelper.SOURCE.ADD_FILES_DIALOG, this, REQUEST_STORAGE, PermissionHelper.PERMISSION.WRITE_STORAGE);
            return;
        }
        FileChooserIntents.startFilePicker(this, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper sees every result first; the picker restarts only for REQUEST_STORAGE,
        // and only if access now holds.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            FileChooserIntents.startFilePicker(this, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11000 && resultCode == RESULT_OK && data != null) {
            // A new pick replaces the earlier list instead of adding to it.
            importedFiles.clear();
            // A single pick arrives in getData and several arrive in ClipData; both are read, and
            // addFile skips nulls and entries equal to one already listed.
            addFile(data.getData(), data.getFlags());
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    // The grant flags of the whole result are applied to every item.
                    addFile(clipData.getItemAt(i).getUri(), data.getFlags());
                }
            }
            // If no usable file was picked, the user stays on this screen.
            if (!importedFiles.isEmpty()) {
                getNavigator().openSetupAccount(importedFiles.size());
            }
        } else if (requestCode == 1783 && resultCode == RESULT_OK && data != null) {
            SetupFlow flow = (SetupFlow) data.getSerializableExtra("arg_setup_flow_type");
            tracker.trackImportSuccess(importedFiles.size(), flow);
            // The first-access flag is cleared before the gallery opens; finish then takes
            // onboarding off the back stack.
            AuthenticationController.getInstance().clearFirstAccess(getApplicationContext());
            getNavigator().openGallery(importedFiles);
            finish();
        }
    }

    private void addFile(Uri uri, int flags) {
        if (uri == null) {
            return;
        }
        // getType can return null for an unknown URI; the type guess gets both the MIME type and
        // the extension.
        String mimeType = getContentResolver().getType(uri);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        GenericFile file = FileHelper.uriToGenericFile(this, uri, FileChooserIntents.guessFileType(extension, mimeType), flags);
        // A null conversion result is skipped, as is a file that equals one already in the list.
        if (file != null && !importedFiles.contains(file)) {
            importedFiles.add(file);
        }
    }
}
