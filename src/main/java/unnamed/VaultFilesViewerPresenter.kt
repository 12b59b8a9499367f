/*
 * Presenter for picking vault files in a grid, built on FilesViewerPresenter2. On top of the base
 * view, it keeps a second reference to the view only when that view also implements
 * FilesViewerCallbacks.FilesViewerView, and clears it in onDone. On start, item click and reload,
 * it pushes extra state to that view: a grid layout, no empty state, a loading flag that follows
 * whether anything is selected, and the keys of the selected files.
 */
package unnamed

import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.gallery.core.LayoutGallery
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract

class VaultFilesViewerPresenter(
    stashFileController: StashFileController,
    sharedPreferencesHelper: SharedPreferencesHelper,
    repository: FilesViewerContract.FilesDataSource,
    fakePINController: FakePinController,
    filtersRepository: FilterRepository
) : FilesViewerPresenter2(stashFileController, sharedPreferencesHelper, repository, fakePINController, filtersRepository,
    true), FilesViewerCallbacks.ReloadListener {

    override fun onReload() {
        if (repository.selectedSet.isNotEmpty())
            // Only StashItem entries are kept, and each is mapped to its info.uniqueKey. An empty
            // selection shows nothing at all, rather than an empty list.
            filesViewerView?.showFiles(ArrayList(repository.selectedSet.filterIsInstance<StashItem>().map { it.info.uniqueKey }))
    }

    private var filesViewerView: FilesViewerCallbacks.FilesViewerView? = null

    override fun attachView(view: FilesViewerContract.FilesView) {
        super.attachView(view)

        if (view is FilesViewerCallbacks.FilesViewerView) {
            filesViewerView = view
        }
    }

    override fun onDone() {
        super.onDone()

        filesViewerView = null
    }

    override fun onItemClicked(position: Int) {
        super.onItemClicked(position)
        // This runs after the base class has handled the click, so the flag matches the selection
        // as it stands after the toggle.
        filesViewerView?.setLoading(repository.selectedSet.isNotEmpty())
    }

    override fun onStart() {
        super.onStart()
        // Each start forces the grid layout and hides the empty state, whatever the base class
        // showed.
        filesViewerView?.showGallery(LayoutGallery.GRID)
        filesViewerView?.setEmptyState(false)
        filesViewerView?.setLoading(repository.selectedSet.isNotEmpty())
    }
}
