/*
 * Copies the repository's icon and title into the view once, when the view is attached; onDone
 * only drops the view reference.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class InfoItemPresenterImpl implements InfoItemContract.InfoItemPresenter {

    private final InfoItemContract.InfoItemRepository repository;
    private InfoItemContract.InfoItemView view;

    @Override
    public void attachView(@NotNull InfoItemContract.InfoItemView view) {
        this.view = view;
        // The repository is read again on every attach, so attaching again refreshes the icon and
        // title.
        view.setIcon(this.repository.getIcon());
        view.setTitle(this.repository.getTitle());
    }

    @Override
    public void onDone() {
        this.view = (InfoItemContract.InfoItemView) null;
    }

    public InfoItemPresenterImpl(@NotNull InfoItemContract.InfoItemRepository repository) {
        this.repository = repository;
    }
}
