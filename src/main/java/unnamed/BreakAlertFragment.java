/*
 * Lists stored intruder photos and lets the user open or delete them. On each resume the photo
 * files are read on a background thread, sorted oldest first by modification time and decoded into
 * small thumbnails with a relative-time title. They then replace the contents of the shared alerts
 * list on the main thread, and a new AlertAdapter is attached. Taps come back through
 * AlertListener: a delete removes the file and then the list entry, and after every change
 * updateEmptyState switches between the list and the empty placeholder. Camera permission is
 * requested when the view is created; the result either leaves the screen or records setup and
 * moves on to another fragment.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.breakalert.activity.BreakAlertViewerActivity;
import com.velvitra.stash.util.PermissionHelper;
import com.velvitra.stash.util.ThreadHelper;
import com.velvitra.stash.widgets.SafeImageView;

import org.ocpsoft.prettytime.PrettyTime;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class BreakAlertFragment extends BaseFragment implements AlertListener {
    private AlertAdapter adapter;
    /**
     * Maps view ids to views found in the current view hierarchy. Keys are boxed Integers, filled
     * lazily by findViewCached and emptied in onDestroyView.
     */
    private HashMap mViewCache;
    /**
     * Loaded on a background thread, but changed and read only on the main thread by the adapter;
     * the list is not synchronized.
     */
    private final List<PhotoAttachment> alerts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_break_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Asks for camera access only when it is missing; the answer is handled in
        // onRequestPermissionsResult.
        if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.CAMERA)) {
            PermissionHelper.requestPermissions(PermissionHelper.SOURCE.INTRUDER_ALERT,
                    this, 10002,
                    new PermissionHelper.PERMISSION[]{PermissionHelper.PERMISSION.CAMERA});
        }

        ((RecyclerView) findViewCached(R.id.recyclerPhotos)).setHasFixedSize(true);

        // A vertical list. The RecyclerView comes from the same cache entry as the line above, so
        // both calls configure one view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerPhotos = (RecyclerView) findViewCached(R.id.recyclerPhotos);
        recyclerPhotos.setLayoutManager(layoutManager);

        // Resets the stored photo counter to zero each time the view is created, using the
        // application context when a context exists.
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getContext() != null ? getContext().getApplicationContext() : null);
        sharedPreferencesHelper.setPhotoNumber(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitleRes(R.string.break_alert_title);

        // Reloads on every resume so photos stored while the screen was away appear.
        loadAlerts();
    }

    private void loadAlerts() {
        ThreadHelper.runInBackground(new Runnable() {
            @Override public void run() {
                // Collected into a fresh list that replaces the shown one on the main thread, so a
                // reload replaces the list rather than appending to it.
                final List<PhotoAttachment> loaded = new ArrayList<>();
                File[] files = IntruderCamera.storage.getFiles(mContext);
                // Used only when PrettyTime throws; it is built once per load rather than once per
                // file.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                if (files.length != 0) {
                    File[] sortedFiles = files;
                    // Sorts the listed array in place, since sortedFiles is the same array and not
                    // a copy. The comparator orders ascending, so the oldest file comes first and
                    // is shown at the top.
                    Arrays.sort(sortedFiles, new ModifiedTimeComparator());
                    for (File file : sortedFiles) {
                        // Entries that no longer exist when the loop reaches them get no row.
                        if (file.exists()) {
                            // Decodes a reduced bitmap aimed at a 40dp by 40dp thumbnail,
                            // converted to pixels for the device's density.
                            Bitmap bitmap = IntruderCamera.storage.decodeSampled(file,
                                    DimenUtils.converter.dpToPx(mContext, 40.0F),
                                    DimenUtils.converter.dpToPx(mContext, 40.0F));
                            try {
                                // If reading the orientation data fails, the thumbnail keeps its
                                // uncorrected bitmap rather than being dropped.
                                bitmap = FileHelper.correctOrientation(bitmap, file.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Date date = new Date(file.lastModified());
                            String dateStr = null;
                            try {
                                // The title is relative text from PrettyTime; any exception falls
                                // back to the dd/MM/yyyy form of the file's modification time.
                                PrettyTime prettyTimeFormatter = new PrettyTime();
                                dateStr = prettyTimeFormatter.format(date);
                            } catch (Exception e) {
                                dateStr = dateFormat.format(date);
                            }

                            PhotoAttachment photoAttachment = new PhotoAttachment();
                            photoAttachment.setFile(file);
                            photoAttachment.setBitmap(bitmap);
                            photoAttachment.setTitle(dateStr);
                            loaded.add(photoAttachment);
                        }
                    }
                    // The list change and adapter setup run on the main thread, where the
                    // RecyclerView reads alerts. Each load creates a new adapter and sets it on
                    // the view.
                    ThreadHelper.runInMain(new Runnable() {
                        @Override
                        public void run() {
                            alerts.clear();
                            alerts.addAll(loaded);
                            adapter = new AlertAdapter(alerts, BreakAlertFragment.this);
                            RecyclerView recyclerPhotos = (RecyclerView) findViewCached(R.id.recyclerPhotos);
                            recyclerPhotos.setAdapter(adapter);
                            updateEmptyState();
                        }
                    });
                } else {
                    // When storage is empty, the adapter from an earlier load, if there is one, is
                    // told its data changed so the stale rows go away.
                    ThreadHelper.runInMain(new Runnable() {
                        @Override
                        public void run() {
                            alerts.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            updateEmptyState();
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes every stored photo off the main thread. Then, on the main thread, it empties the
     * list, refreshes the view and resets the photo counter. The context argument is used only for
     * the deletion.
     */
    public void clearAll(final Context context) {
        ThreadHelper.runInBackground(new Runnable() {
            @Override public void run() {
                IntruderCamera.storage.deleteAll(context);

                ThreadHelper.runInMain(new Runnable() {
                    @Override public void run() {
                        alerts.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        updateEmptyState();

                        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
                        sharedPreferencesHelper.setPhotoNumber(0);
                    }
                });
            }
        });
    }

    /**
     * Posting to the RecyclerView runs the change on the main thread. If the view is gone, nothing
     * is removed from the list. The entry is removed by object, and the adapter is told about the
     * position captured at bind time.
     */
    private void removeAlert(final PhotoAttachment alert, final int position) {
        RecyclerView recyclerPhotos = (RecyclerView) findViewCached(R.id.recyclerPhotos);
        if (recyclerPhotos != null) {
            recyclerPhotos.post(new Runnable() {
                @Override public void run() {
                    alerts.remove(alert);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(position);
                    }
                    updateEmptyState();
                }
            });
        }
    }

    /**
     * Shows the list when alerts has at least one entry, and otherwise shows the icon and text
     * placeholder. Each view is null-checked because findViewCached returns null once the fragment
     * has no view.
     */
    private void updateEmptyState() {
        SafeImageView iconBreakAlert = (SafeImageView) findViewCached(R.id.iconBreakAlert);
        TextView textBreakAlert = (TextView) findViewCached(R.id.textBreakAlert);
        RecyclerView recyclerPhotos = (RecyclerView) findViewCached(R.id.recyclerPhotos);
        if (alerts.size() > 0) {
            if (iconBreakAlert != null) iconBreakAlert.setVisibility(View.GONE);
            if (textBreakAlert != null) textBreakAlert.setVisibility(View.GONE);
            if (recyclerPhotos != null) recyclerPhotos.setVisibility(View.VISIBLE);
        } else {
            if (iconBreakAlert != null) iconBreakAlert.setVisibility(View.VISIBLE);
            if (textBreakAlert != null) textBreakAlert.setVisibility(View.VISIBLE);
            if (recyclerPhotos != null) recyclerPhotos.setVisibility(View.GONE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper handles the result first; the check below then reads the current permission
        // state rather than grantResults.
        PermissionHelper.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.CAMERA)) {
            if (getActivity() != null) {
                // Without camera access the screen is left through the activity's back handling.
                getActivity().onBackPressed();
            }
        } else {
            // With camera access, the break-alert setting is turned on, a setup success is
            // tracked, and the container switches to PermissionDeniedFragment.
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getContext());
            sharedPreferencesHelper.setBreakAlertSecurity(true);

            new IntruderAlertTracker(requireContext()).trackSetupSuccess();
            replaceFragmentByName(PermissionDeniedFragment.class.getName(), R.id.fragment_container, true);
        }
    }

    @Override
    public void onDeleteAlert(PhotoAttachment alert, int position) {
        // The file is deleted first and the result of that delete is ignored, so the row is
        // removed even if the delete fails. An attachment with no file only loses its row.
        File file = alert.getFile();
        if (file != null) {
            file.delete();
        }
        removeAlert(alert, position);
    }

    @Override
    public void onOpenAlert(PhotoAttachment alert, int position) {
        // Passes the whole list and the tapped position so the viewer can start at that photo.
        BreakAlertViewerActivity.Companion.start(mContext, alerts, position);
    }

    /**
     * Returns the view with id i from the fragment's current view and caches the lookup. When
     * there is no view it returns null and caches nothing. An id that finds nothing is stored as
     * null, so it is looked up again on the next call.
     */
    public View findViewCached(int i) {
        if (mViewCache == null) {
            mViewCache = new HashMap();
        }
        View view = (View) mViewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            mViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public void clearViewCache() {
        if (mViewCache != null) {
            mViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here stops findViewCached from returning views of a destroyed
        // hierarchy once the view is recreated.
        clearViewCache();
    }
}
