/*
 * Shows the options for one folder and forwards taps to a FolderOptionsPresenter, built in
 * onViewCreated over a FolderRepository for that folder. The presenter drives the fragment back
 * through the view interface: it shows details, opens the rename and delete dialogs, reports
 * errors and forwards the new count to the CountListener supplied by the Factory. Views are found
 * through a per-id cache, which onDestroyView clears after detaching the presenter. Presenter
 * access before onViewCreated throws, since the field is set only there.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment;
import com.velvitra.stash.widgets.SafeImageView;

import java.util.HashMap;

public final class FolderOptionsFragment extends FolderDetailsFragment implements FolderOptionsContract.FolderContractView {
    public static final Factory factory = new Factory(null);
    /**
     * Maps a view id to the found View; it is created lazily and emptied when the view is
     * destroyed.
     */
    private HashMap viewCache;
    private FolderOptionsContract.FolderContractPresenter presenter;
    /**
     * Set only by the Factory and kept outside the arguments bundle, so it may be null and is
     * checked before use.
     */
    private CountListener countListener;

    public interface CountListener {
        void onCountChanged(int newCount);
    }

    @Override
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        // On a miss the id is looked up in the current root view. With no root view the method
        // returns null and caches nothing, so a later call can still succeed.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        HashMap map = this.viewCache;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // The presenter must exist before attachView, since attaching calls straight back into
        // showFolderName, showCounts and showDetails on this fragment.
        this.presenter = createPresenter();
        FolderOptionsContract.FolderContractPresenter folderContractPresenter = this.presenter;
        if (folderContractPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        folderContractPresenter.attachView((FolderOptionsContract.FolderContractView) this);
        ((RelativeLayout) findCachedView(AppR.id.nameDetails)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A tap on the name row goes to onShareClick, which in the presenter opens the
                // rename dialog through hideOwnerActions.
                FolderOptionsFragment.getPresenter(FolderOptionsFragment.this).onShareClick();
            }
        });
        ((RelativeLayout) findCachedView(AppR.id.shareAlbum)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The share row calls onInviteClick, which imports the folder's items and then
                // deletes the folder.
                FolderOptionsFragment.getPresenter(FolderOptionsFragment.this).onInviteClick();
            }
        });
        ((RelativeLayout) findCachedView(AppR.id.deleteAlbum)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The delete row calls onLeaveClick, which asks for confirmation through
                // showDeleteDialog.
                FolderOptionsFragment.getPresenter(FolderOptionsFragment.this).onLeaveClick();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FolderOptionsContract.FolderContractPresenter folderContractPresenter = this.presenter;
        if (folderContractPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        // onDone drops the presenter's view references, so later presenter callbacks are skipped.
        // Clearing the cache keeps a recreated layout from being served views of the destroyed
        // one.
        folderContractPresenter.onDone();
        clearViewCache();
    }

    @Override
    public void hideOwnerActions() {
        // Opens a rename dialog; the entered name goes to presenter.renameFolder, which saves it
        // and updates the shown title.
        NameFolderAlertFragment newDialog = NameFolderAlertFragment.Companion.newInstance(NameFolderAlertFragment.AlertType.RENAME_REGULAR_FOLDER, new NameFolderAlertFragment.OnFinishListener() {
            @Override
            public void onFinish(String name) {
                Intrinsics.checkParameterIsNotNull(name, "name");
                FolderOptionsContract.FolderContractPresenter presenter = FolderOptionsFragment.getPresenter(FolderOptionsFragment.this);
                presenter.renameFolder(name);
            }
        });
        // The dialog is shown only while isFragmentActive holds; otherwise it is dropped without
        // notice.
        if (FragmentExtensionsKt.isFragmentActive(this)) {
            newDialog.show(getFragmentManager(), "renameTag");
        }
    }

    private FolderOptionsContract.FolderContractPresenter createPresenter() {
        // Looks up the folder by getFolderId and the shared-folder manager for this context, and
        // wires them into a new repository and presenter on every call.
        StashFileController fileController = StashFileController.getInstance(requireContext());
        StashFolder folder = fileController.getFolder(getFolderId());
        SharedFolderManager sharedController = SharedFolderManager.getInstance(requireContext());
        Intrinsics.checkExpressionValueIsNotNull((Object) fileController, "fileController");
        // A null folder lookup fails here with an exception instead of producing a repository
        // without a folder.
        Intrinsics.checkExpressionValueIsNotNull((Object) folder, "folder");
        Intrinsics.checkExpressionValueIsNotNull((Object) sharedController, "sharedController");
        return new FolderOptionsPresenter(new FolderRepository(fileController, folder, sharedController));
    }

    @Override
    public void showDeleteDialog() {
        GalleryDeleteDialog deleteDialog = new GalleryDeleteDialog();
        // Only confirmation has an effect, asking the presenter to delete the folder and close;
        // dismiss and cancel do nothing.
        deleteDialog.setCallback(new ConfirmDialogFragment.DialogCallback() {
            @Override
            public void onConfirm() {
                FolderOptionsContract.FolderContractPresenter presenter = FolderOptionsFragment.this.presenter;
                if (presenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                }
                presenter.onFolderDeleted();
            }

            @Override
            public void onDismissed() {
            }

            @Override
            public void onCancel() {
            }
        });
        if (FragmentExtensionsKt.isFragmentActive(this)) {
            deleteDialog.show(getFragmentManager(), "deleteTag");
        }
    }

    /**
     * Static accessor used by the listener classes; it throws UninitializedPropertyAccessException
     * when called before onViewCreated has set the presenter.
     */
    public static final FolderOptionsContract.FolderContractPresenter getPresenter(FolderOptionsFragment fragment) {
        FolderOptionsContract.FolderContractPresenter folderContractPresenter = fragment.presenter;
        if (folderContractPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        return folderContractPresenter;
    }

    public static final void setCountListener(FolderOptionsFragment fragment, CountListener countListener) {
        fragment.countListener = countListener;
    }

    @Override
    public void showDetails() {
        // Reveals the content, makes the name row tappable and shows the edit icon, share row and
        // delete row; each findCachedView result is asserted non-null first.
        showContent();
        RelativeLayout relativeLayout = (RelativeLayout) findCachedView(AppR.id.nameDetails);
        Intrinsics.checkExpressionValueIsNotNull((Object) relativeLayout, "nameDetails");
        relativeLayout.setClickable(true);
        SafeImageView safeImageView = (SafeImageView) findCachedView(AppR.id.nameEditIcon);
        Intrinsics.checkExpressionValueIsNotNull((Object) safeImageView, "nameEditIcon");
        safeImageView.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayout2 = (RelativeLayout) findCachedView(AppR.id.shareAlbum);
        Intrinsics.checkExpressionValueIsNotNull((Object) relativeLayout2, "shareAlbum");
        relativeLayout2.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayout3 = (RelativeLayout) findCachedView(AppR.id.deleteAlbum);
        Intrinsics.checkExpressionValueIsNotNull((Object) relativeLayout3, "deleteAlbum");
        relativeLayout3.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyCountChanged(int newCount) {
        // Forwards the folder count reported after an import; does nothing when no listener was
        // supplied.
        CountListener countListener = this.countListener;
        if (countListener != null) {
            countListener.onCountChanged(newCount);
        }
    }

    @Override
    public void showError() {
        Toast.makeText(requireContext(), 2131755579, 1).show();
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Public constructor taking the marker so the static factory field can be created; the
         * marker is ignored.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds a cancelable full-screen instance. The folder id travels in the arguments under
         * arg_folder_id, while the listener is set directly on the field.
         */
        public final FolderOptionsFragment newInstance(long folderId, CountListener countListener) {
            Intrinsics.checkParameterIsNotNull(countListener, "listener");
            FolderOptionsFragment fragment = new FolderOptionsFragment();
            fragment.setDialogCancelable(true);
            fragment.setGravity(80);
            fragment.setFullScreen(true);
            Bundle args = new Bundle();
            args.putLong("arg_folder_id", folderId);
            fragment.setArguments(args);
            FolderOptionsFragment.setCountListener(fragment, countListener);
            return fragment;
        }
    }
}
