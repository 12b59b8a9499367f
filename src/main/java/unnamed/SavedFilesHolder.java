/*
 * Stores and reads a GenericFile list in the "arg_saved_files" extra of an activity's own Intent,
 * so the list lasts as long as that Intent object does. The activity is held weakly. Once it has
 * been collected, or has no Intent, setSavedFiles does nothing and getSavedFiles returns an empty
 * list.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.velvitra.stash.gallery.core.GenericFile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class SavedFilesHolder {

    public static final Companion Companion = new Companion(null);
    private final WeakReference<FragmentActivity> activityRef;

    public SavedFilesHolder(WeakReference<FragmentActivity> activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        activityRef = activity;
    }

    public final void setSavedFiles(ArrayList<GenericFile> fileList) {
        Intrinsics.checkParameterIsNotNull(fileList, "fileList");
        FragmentActivity activity = activityRef.get();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // Changes the current Intent in place and replaces any earlier list under the key.
                // If the activity later calls setIntent with a new Intent, the stored list is no
                // longer reachable here.
                intent.putParcelableArrayListExtra("arg_saved_files", fileList);
            }
        }
    }

    public final ArrayList<GenericFile> getSavedFiles() {
        ArrayList<GenericFile> arrayList;
        FragmentActivity activity = activityRef.get();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                arrayList = intent.getParcelableArrayListExtra("arg_saved_files");
                if (arrayList != null) {
                    return arrayList;
                }
            }
        }
        // The caller never gets null. This fallback is a fresh list, though, so adding to it
        // stores nothing unless it is passed to setSavedFiles.
        return new ArrayList<>();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
