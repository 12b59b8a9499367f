package com.velvitra.stash.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.analytics.trackers.SecureShareTracking;

import unnamed.FileAddCallbacks;
import unnamed.SharedFileItem;
import unnamed.SharedFolder;
import unnamed.SharedFolderManager;

/**
 * Shows one file of a shared folder: its preview, decrypted from the folder's storage, under its
 * original name.
 */
public class SharedViewerActivity extends RequireLoginActivity {
    /**
     * Callers launch this screen through Companion.launch(context, folderId, uniqueKey).
     */
    public static final Launcher Companion = new Launcher();

    private static final String EXTRA_FOLDER_ID = "folderId";
    private static final String EXTRA_UNIQUE_KEY = "uniqueKey";

    public static final class Launcher {
        private Launcher() {
        }

        public void launch(Context context, int folderId, String uniqueKey) {
            Intent intent = new Intent(context, SharedViewerActivity.class);
            intent.putExtra(EXTRA_FOLDER_ID, folderId);
            intent.putExtra(EXTRA_UNIQUE_KEY, uniqueKey);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_viewer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ImageView preview = findViewById(R.id.shared_viewer_image);
        final ProgressBar progress = findViewById(R.id.shared_viewer_progress);
        final TextView error = findViewById(R.id.shared_viewer_error);

        // A missing folder id reads as -1, and a missing key as null.
        int folderId = getIntent().getIntExtra(EXTRA_FOLDER_ID, -1);
        String uniqueKey = getIntent().getStringExtra(EXTRA_UNIQUE_KEY);
        SharedFolderManager manager = SharedFolderManager.getInstance(this);
        SharedFolder folder = manager.getFolder(folderId);
        SharedFileItem item = null;
        if (folder != null) {
            // The first file with the matching key wins. A null key matches no file.
            for (SharedFileItem file : folder.listAllFiles()) {
                if (file.getUniqueKey().equals(uniqueKey)) {
                    item = file;
                    break;
                }
            }
        }
        // A missing folder or file shows the error instead of a preview and is tracked as
        // "not_found".
        if (item == null) {
            progress.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
            SecureShareTracking.Companion.sendFileViewed(false, "not_found");
            return;
        }

        // The title is set from the file before its preview has loaded.
        setTitle(item.getOriginalName());
        manager.loadPreview(folderId, item, new FileAddCallbacks.BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String path) {
                progress.setVisibility(View.GONE);
                preview.setImageBitmap(bitmap);
                // Success is tracked with an empty reason; a failed load is tracked as
                // "preview_error".
                SecureShareTracking.Companion.sendFileViewed(true, "");
            }

            @Override
            public void onError() {
                progress.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                SecureShareTracking.Companion.sendFileViewed(false, "preview_error");
            }
        });
    }
}
