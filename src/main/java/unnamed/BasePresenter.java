/*
 * Shared presenter base for folder details screens. It holds the model and, on attach, pushes the
 * folder name to the view, then the photo, video and document counts with the folder size. It then
 * hands control to the subclass hook.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class BasePresenter implements FolderDetailsContract.FolderDetailsScreen {
    private FolderDetailsContract.FolderDetailsView view;
    private final FolderDetailsContract.FolderDetailsModel repository;

    public BasePresenter(FolderDetailsContract.FolderDetailsModel repository) {
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        this.repository = repository;
    }

    @Override
    public void attachView(FolderDetailsContract.FolderDetailsView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        FolderDetailsContract.FolderDetailsModel repository = this.repository;
        FolderSummary folder = repository.getFolder();
        view.showFolderName(folder.getName());
        view.showCounts(repository.getPhotoCount(), repository.getVideoCount(), repository.getDocumentCount(), folder.getSize());
        // Runs last, so the subclass sees a view that already shows the name and counts.
        onViewAttached();
    }

    // Called once the view has received the folder name and counts.
    public abstract void onViewAttached();

    @Override
    public void onDone() {
        this.view = (FolderDetailsContract.FolderDetailsView) null;
    }
}
