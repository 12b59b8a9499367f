/*
 * Base dialog for the details of one folder, identified by a required folder id argument. It shows
 * the folder name and per-type counts drawn as three cumulative progress bars. It also shows and
 * dismisses a loading alert through FragmentMessenger under a single tag. Subclasses decide when
 * to call these FolderDetailsView methods and may hide the owner-only rows with showContent. Views
 * are found through a per-fragment cache that is cleared when the view is destroyed.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velvitra.stash.widgets.SafeImageView;

import java.util.HashMap;

import unnamed.FolderDetailsContract.FolderDetailsView;

public abstract class FolderDetailsFragment extends ConfigurableDialogFragment implements FolderDetailsView {
    /**
     * Set once in onCreate from the "arg_folder_id" argument; stays 0 if the arguments turn out to
     * be null.
     */
    private long folderId;

    protected final long getFolderId() {
        return this.folderId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creation fails with IllegalArgumentException when the argument is absent, so callers
        // must put it in the arguments before the fragment is created.
        if(!FragmentExtensionsKt.hasArgument(this, "arg_folder_id")) {
            throw new IllegalArgumentException("Folder ID should be included.");
        } else {
            Bundle arguments = this.getArguments();
            this.folderId = arguments != null?arguments.getLong("arg_folder_id"):0L;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // The view is not attached here; the framework adds the returned view.
        return inflater.inflate(2131492965, container, false);
    }

    public void showLoading() {
        // hideLoading dismisses by the "loadingAlert" tag, so both methods must keep the same tag.
        FragmentMessenger.INSTANCE.showLoadingResource(this.requireContext(), 0, true, "loadingAlert");
    }

    public void hideLoading() {
        FragmentMessenger.INSTANCE.dismiss("loadingAlert");
    }

    public void close() {
        this.dismiss();
    }

    public void showFolderName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        AppCompatTextView folderName = (AppCompatTextView)this.findCachedView(ViewIds.id.folderName);
        Intrinsics.checkExpressionValueIsNotNull(folderName, "folderName");
        folderName.setText((CharSequence)name);
    }

    /**
     * Each bar's progress is cumulative. With 3 photos, 2 videos, 1 document and a total of 6,
     * every bar gets max 6, then photosBar shows 3, videosBar 5 and filesBar 6. The gap between
     * two bars is therefore one type's count.
     */
    public void showCounts(int imgCount, int videoCount, int docCount, int total) {
        AppCompatTextView tvPhotos = (AppCompatTextView)this.findCachedView(ViewIds.id.tvPhotos);
        Intrinsics.checkExpressionValueIsNotNull(tvPhotos, "tvPhotos");
        // One string resource is used when the count is exactly 1 and another otherwise, so 0 and
        // 2 get the same form; the count fills the format argument.
        tvPhotos.setText((CharSequence)this.getString(imgCount == 1 ?2131755463 : 2131755462, new Object[]{Integer.valueOf(imgCount)}));
        AppCompatTextView tvVideos = (AppCompatTextView)this.findCachedView(ViewIds.id.tvVideos);
        Intrinsics.checkExpressionValueIsNotNull(tvVideos, "tvVideos");
        tvVideos.setText((CharSequence)this.getString(videoCount == 1 ?2131755465 : 2131755464, new Object[]{Integer.valueOf(videoCount)}));
        AppCompatTextView tvDocuments = (AppCompatTextView)this.findCachedView(ViewIds.id.tvDocuments);
        Intrinsics.checkExpressionValueIsNotNull(tvDocuments, "tvDocuments");
        tvDocuments.setText((CharSequence)this.getString(docCount == 1 ?2131755461 : 2131755460, new Object[]{Integer.valueOf(docCount)}));
        ProgressBar filesBar = (ProgressBar)this.findCachedView(ViewIds.id.filesBar);
        Intrinsics.checkExpressionValueIsNotNull(filesBar, "filesBar");
        // All three bars share total as their max. ProgressBar clamps progress to max, so a total
        // smaller than the summed counts leaves filesBar full.
        filesBar.setMax(total);
        ProgressBar videosBar = (ProgressBar)this.findCachedView(ViewIds.id.videosBar);
        Intrinsics.checkExpressionValueIsNotNull(videosBar, "videosBar");
        videosBar.setMax(total);
        ProgressBar photosBar = (ProgressBar)this.findCachedView(ViewIds.id.photosBar);
        Intrinsics.checkExpressionValueIsNotNull(photosBar, "photosBar");
        photosBar.setMax(total);
        // These look up the same bars again, and the cache returns the instances already fetched
        // above.
        ProgressBar photosProgress = (ProgressBar)this.findCachedView(ViewIds.id.photosBar);
        Intrinsics.checkExpressionValueIsNotNull(photosProgress, "photosBar");
        photosProgress.setProgress(imgCount);
        ProgressBar videosProgress = (ProgressBar)this.findCachedView(ViewIds.id.videosBar);
        Intrinsics.checkExpressionValueIsNotNull(videosProgress, "videosBar");
        videosProgress.setProgress(imgCount + videoCount);
        ProgressBar filesProgress = (ProgressBar)this.findCachedView(ViewIds.id.filesBar);
        Intrinsics.checkExpressionValueIsNotNull(filesProgress, "filesBar");
        filesProgress.setProgress(imgCount + videoCount + docCount);
    }

    /**
     * Removes editing, sharing, inviting, deleting and leaving (GONE). The views must
     * exist, so call it after onCreateView.
     */
    protected final void showContent() {
        RelativeLayout nameDetails = (RelativeLayout)this.findCachedView(ViewIds.id.nameDetails);
        Intrinsics.checkExpressionValueIsNotNull(nameDetails, "nameDetails");
        // Unlike the rows below, this row stays visible; only its clickability is turned off.
        nameDetails.setClickable(false);
        SafeImageView nameEditIcon = (SafeImageView)this.findCachedView(ViewIds.id.nameEditIcon);
        Intrinsics.checkExpressionValueIsNotNull(nameEditIcon, "nameEditIcon");
        nameEditIcon.setVisibility(View.GONE);
        RelativeLayout shareAlbum = (RelativeLayout)this.findCachedView(ViewIds.id.shareAlbum);
        Intrinsics.checkExpressionValueIsNotNull(shareAlbum, "shareAlbum");
        shareAlbum.setVisibility(View.GONE);
        RelativeLayout inviteFriend = (RelativeLayout)this.findCachedView(ViewIds.id.inviteFriend);
        Intrinsics.checkExpressionValueIsNotNull(inviteFriend, "inviteFriend");
        inviteFriend.setVisibility(View.GONE);
        RelativeLayout deleteAlbum = (RelativeLayout)this.findCachedView(ViewIds.id.deleteAlbum);
        Intrinsics.checkExpressionValueIsNotNull(deleteAlbum, "deleteAlbum");
        deleteAlbum.setVisibility(View.GONE);
        RelativeLayout leaveAlbum = (RelativeLayout)this.findCachedView(ViewIds.id.leaveAlbum);
        Intrinsics.checkExpressionValueIsNotNull(leaveAlbum, "leaveAlbum");
        leaveAlbum.setVisibility(View.GONE);
    }

    public static final FolderDetailsFragment.Companion companion = new Companion((DefaultConstructorMarker)null);

    private HashMap viewCache;
    /**
     * Returns null when the fragment has no view yet or no longer has one, and caches nothing
     * then. A cached null is searched for again on the next call.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Emptied so that views of a destroyed hierarchy are not returned if the dialog's view is
        // created again.
        this.clearViewCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
