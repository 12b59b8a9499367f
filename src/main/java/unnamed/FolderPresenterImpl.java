/*
 * Presenter for the folder list. Between attachView and onDone it holds a FolderView and registers
 * itself and an empty-state observer with the repository. It turns repository changes and row taps
 * into FolderView calls. Row binding and the item count read the repository directly and work
 * without a view. Every callback checks the view for null, so events arriving after onDone are
 * dropped.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class FolderPresenterImpl implements FolderContract2.FolderPresenterHolder.FolderPresenter, FolderContract2.FolderScreen, FolderContract2.FolderRepository.DataObserver {
    private FolderContract2.FolderView view;
    private final FolderContract2.FolderRepository repository;

    public FolderPresenterImpl(FolderContract2.FolderRepository repository) {
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        this.repository = repository;
    }

    // Accessor for the currently attached view.
    public static final FolderContract2.FolderView getView(FolderPresenterImpl presenter) {
        return presenter.view;
    }

    @Override
    public void attachView(FolderContract2.FolderView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        // Each attach registers again, and only onDone's unregisterObservers removes the
        // registrations, so attachView and onDone must be called in pairs.
        repository.registerDataObserver((FolderContract2.FolderRepository.DataObserver)this);
        this.loadFolders();
    }

    @Override
    public void onDone() {
        this.view = (FolderContract2.FolderView)null;
        // Asks the repository to drop the observers registered during attach.
        this.repository.unregisterObservers();
    }

    public void loadFolders() {
        // Each call registers a new observer. That observer shows or hides the empty state and
        // then refreshes the view.
        this.repository.registerEmptyObserver((FolderContract2.FolderRepository.EmptyObserver)(new FolderContract2.FolderRepository.EmptyObserver() {
            public void onEmptyStateChanged(boolean isEmpty) {
                FolderContract2.FolderView view = FolderPresenterImpl.this.view;
                if(view != null) {
                    if(isEmpty) {
                        view.showEmpty();
                    } else {
                        view.hideEmpty();
                    }

                    view.refresh();
                }

            }
        }));
    }

    public void bindView(FolderContract2.FolderItemView view, int position) {
        Intrinsics.checkParameterIsNotNull(view, "item");
        FolderSummary folder = this.repository.getFolder(position);
        // A null folder leaves the row untouched.
        if(folder != null) {
            view.showName(folder.getName());
            view.showItemCount(folder.getItemCount());
            view.loadThumbnail(folder, this.repository.getLoader());
        }

    }

    public int getItemCount() {
        return this.repository.getFolderCount();
    }

    public void onFolderClick(int position) {
        FolderSummary fitem = this.repository.getFolder(position);
        if(fitem != null) {
            FolderContract2.FolderView view = this.view;
            if(view != null) {
                view.openFolder(fitem.getId().longValue());
            }

        }
    }

    public void onFolderLongClick(int position) {
        FolderSummary fitem = this.repository.getFolder(position);
        if(fitem != null) {
            FolderContract2.FolderView view = this.view;
            if(view != null) {
                view.editFolder(fitem.getId().longValue());
            }

        }
    }

    /**
     * updateCount gets the argument, but the empty state follows the repository's current count
     * rather than that argument.
     */
    public void onFolderCountChanged(int count) {
        FolderContract2.FolderView view = this.view;
        if(view != null) {
            view.updateCount(count);
            if(this.repository.getFolderCount() == 0) {
                view.showEmpty();
            } else {
                view.hideEmpty();
            }

        }
    }

    public void onSelectionChanged(int position) {
        FolderContract2.FolderView view = this.view;
        if(view != null) {
            view.onFolderLongPress(position);
        }

    }
}
