/*
 * Drives a gallery list of stored files by asking the repository to load items for the current
 * filter and session type, then pushing the results to an attached view and answering adapter
 * queries from the repository's items. Selection state lives in the repository, while this
 * presenter keeps its own inSelectionMode flag, mirrors it to the repository and applies it again
 * after every load. The repository listener is registered in init and removed in onDone, and every
 * view call is null-checked, so these calls do nothing before attachView and after onDone. A click
 * either toggles selection or opens the file: photos and videos are handed to the view, and
 * documents go through the file controller.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import com.velvitra.stash.data.StashItemInfo
import com.velvitra.stash.encrypt.FileEncryptor
import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.gallery.core.LayoutGallery
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract
import com.velvitra.stash.gallery.fragments.newGallery.adapter.FilesViewerAdapter
import com.velvitra.stash.util.ThreadHelper
import java.io.File

open class FilesViewerPresenter2(
        val stashFileController: StashFileController,
        val sharedPreferencesHelper: SharedPreferencesHelper,
        val repository: FilesViewerContract.FilesDataSource,
        private val fakePINController: FakePinController,
        private val filterRepository: FilterRepository,
        val isReadOnly: Boolean = false) :
        FilesViewerContract.FilesPresenter {

    /**
     * Read once at construction; onRefresh keeps this field and the stored preference in step
     * afterwards.
     */
    private var currentLayout = sharedPreferencesHelper.getGalleryLayout()

    /**
     * Subclasses can read the flag but not set it; changes go through setSelectionMode,
     * hasMoreItems or onDone.
     */
    protected var inSelectionMode = false
        private set

    /**
     * A single-item change redraws one row, while any wider selection change triggers a full
     * reload through the filter.
     */
    private val repositoryListener = object : FilesViewerContract.FilesDataSource.SelectionListener {
        override fun onItemSelected(position: Int) {
            view?.refreshItem(position)
        }

        override fun onSelectionChanged() {
            reloadItems()
        }
    }

    init {
        // The listener stays registered until onDone removes it.
        repository.addSelectionListener(repositoryListener)
    }

    private var view: FilesViewerContract.FilesView? = null

    override fun onStart() {
        // Runs only after a document has been opened, so file operations are shut down before the
        // list reloads.
        if (needsRefresh) stashFileController.shutdownFileOperations()
        reloadItems()
    }

    /**
     * Returns true only when it leaves selection mode, which also updates the repository and
     * redraws the view; outside selection mode it returns false and changes nothing.
     */
    override fun hasMoreItems() = when {
        inSelectionMode -> {
            inSelectionMode = false
            setSelectionMode(false)
            true
        }
        else -> {
            false
        }
    }

    /**
     * Callers pass the inverse of item.isExpanded, so each call flips the item between selected
     * and deselected as that flag reports it.
     */
    private fun setItemSelected(selected: Boolean, item: StashListItem) {
        if (selected) {
            repository.selectItem(item)
        } else {
            repository.deselectItem(item)
        }
    }

    open fun setSelectionMode(selectionMode: Boolean) {
        // The local flag is set first, so a reload started from the repository sees the new mode;
        // setRefreshing then follows the selection mode.
        this.inSelectionMode = selectionMode
        repository.setSelectionMode(selectionMode)
        view?.refreshItems()
        view?.setRefreshing(selectionMode)
    }

    // Set once a document has been opened, so file operations are shut down on the next start
    private var needsRefresh = false

    override fun attachView(view: FilesViewerContract.FilesView) {
        this.view = view
    }

    override fun onDone() {
        // The listener is removed before the selection is cleared, so the clear cannot reach
        // reloadItems through this presenter.
        view = null
        inSelectionMode = false

        repository.removeSelectionListener(repositoryListener)
        repository.clearSelection()
    }

    override fun onRefresh() {
        // Switches between GRID and LIST, then shows and saves the new layout; any other layout
        // value stays unchanged, but items are still redrawn.
        if (currentLayout == LayoutGallery.GRID) {
            currentLayout = LayoutGallery.LIST
            view?.showGallery(LayoutGallery.LIST)
            sharedPreferencesHelper.setGalleryLayout(LayoutGallery.LIST)
        } else if (currentLayout == LayoutGallery.LIST) {
            currentLayout = LayoutGallery.GRID
            view?.showGallery(LayoutGallery.GRID)
            sharedPreferencesHelper.setGalleryLayout(LayoutGallery.GRID)
        }
        view?.refreshItems()
    }

    override fun onReset() {
        // Applying the filter screen reloads with the new filter, and dismissing it leaves the
        // list as it is.
        view?.showFilesState(object : FilterListener {
            override fun onDismiss() {
                // No-op
            }

            override fun onApply() {
                reloadItems()
            }
        })
    }

    open fun reloadItems() {
        // For example, with no selected types in a fake-PIN session, the load uses FILTER_NONE and
        // FAKE.
        val filterView = if (filterRepository.getSelectedTypes().isEmpty()) FilesViewerContract.FilterView.FILTER_NONE
        else FilesViewerContract.FilterView.FILTER_APPLIED
        val sType = if (fakePINController.isFakePinSession()) FilesViewerContract.GallerySessionType.FAKE
        else FilesViewerContract.GallerySessionType.REGULAR
        repository.loadItems(
                filterRepository,
                filterView,
                sType
        ) {
            // Every view update and the selection-mode reset after a load are posted through
            // runInMain.
            ThreadHelper.runInMain {
                // Zero items shows the empty view, and one or more shows the data view.
                val resultsVisibility = if (repository.getItemCount() == 0) {
                    FilesViewerContract.ResultsVisibility.EMPTY_VIEW
                } else {
                    FilesViewerContract.ResultsVisibility.DATA_VIEW
                }

                view?.setResultsVisibility(resultsVisibility)
                view?.showFilter(filterView)
                view?.showGallery(currentLayout)

                // After every load, the selection mode set before the reload is applied again; the
                // read-only picker always stays in selection mode.
                setSelectionMode(isReadOnly || inSelectionMode)
            }
        }
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType having picked the holder from the item at the same
        // position; other holder types are left unbound.
        when (holder) {
            is StashItemViewHolder -> holder.bind(repository.getItem(position) as StashItem, currentLayout)
            is DateHeaderViewHolder -> holder.bind(repository.getItem(position) as StashSection, currentLayout)
        }
    }

    override fun onItemClicked(position: Int) {
        val item = repository.getItem(position)
        if (inSelectionMode) {
            val isStashItem = item is StashItem
            // An item that still needs download cannot be selected, so the view shows an error and
            // the selection stays unchanged.
            if (isStashItem && stashFileController.needsDownload((item as StashItem).info)) {
                view?.showViewerError(FilesViewerContract.FilesViewerError.ITEM_NOT_SYNCED)
                return
            }

            // A section is not a StashItem, so toggling it redraws the whole list, while a file
            // redraws only its own row.
            setItemSelected(!item.isExpanded, item)
            if (isStashItem) {
                view?.refreshItem(position)
            } else {
                view?.refreshItems()
            }
        } else if (item is StashItem) {
            val info = item.info

            when (info.fileType) {
                FileEncryptor.FILE_TYPE.VIDEO, FileEncryptor.FILE_TYPE.PHOTO -> {
                    // Collects the unique keys of selected non-document files, and the set drops
                    // duplicates; these are passed along with the clicked key and the sort order.
                    val filesOnScreen = repository.getSelectedItems()
                            .map {
                                if (it is StashItem && it.info.fileType != FileEncryptor.FILE_TYPE.DOCUMENT) {
                                    it.info.uniqueKey
                                } else {
                                    null
                                }
                            }.filterNotNull()

                    val filteredFilesOnScreen = filesOnScreen.toSet()
                    view?.applySortAndFilter(filteredFilesOnScreen, info.uniqueKey, filterRepository.getSortBy())
                }
                FileEncryptor.FILE_TYPE.DOCUMENT -> {
                    view?.let {
                        // The spinner stays up until the controller reports the file ready.
                        it.showLoading(FilesViewerContract.LoadingStyle.SPINNER, true, FilesViewerContract.LoadingText.DEFAULT)
                    }
                    stashFileController.openItem(info, object : StashCallback() {
                        override fun onCopyFailed() {
                            super.onCopyFailed()
                            view?.showLoading(FilesViewerContract.LoadingStyle.SPINNER, true, FilesViewerContract.LoadingText.DEFAULT)
                            view?.showViewerError(FilesViewerContract.FilesViewerError.EXTERNAL_MEMORY_OUT)
                        }

                        override fun onFileReady(file: File) {
                            super.onFileReady(file)
                            view?.hideLoading()
                            // Causes the next onStart to shut down file operations before
                            // reloading.
                            needsRefresh = true
                        }
                    })
                }
                else -> {}
            }
        }
    }

    override fun onItemLongClicked(position: Int) {
        // A long press enters selection mode and toggles the pressed item; it is ignored when
        // already selecting or in read-only mode.
        if (!inSelectionMode && !isReadOnly) {
            setSelectionMode(true)
            val it = repository.getItem(position)
            setItemSelected(!it.isExpanded, it)
            view?.refreshItem(position)
        }
    }

    /**
     * The month header's select/deselect action toggles its section as a click in selection mode
     * does.
     */
    override fun onSelectionClick(position: Int) {
        onItemClicked(position)
    }

    override fun getItemCount() = repository.getItemCount()

    /**
     * Files take one span, while sections, footers and positions past the end fill a whole row of
     * maxItemsInEachRow spans, so a header always starts on its own row.
     */
    override fun getSpanSize(position: Int) = if (position < repository.getItemCount() && repository.getItem(position) is StashItem) {
        1
    } else {
        currentLayout.maxItemsInEachRow
    }

    override fun getItemId(position: Int) = repository.getItem(position).itemId

    override fun getItemViewType(position: Int) = when (repository.getItem(position)) {
        is StashItem -> FilesViewerAdapter.ViewHolderType.FILE_ITEM
        is StashSection -> FilesViewerAdapter.ViewHolderType.DATE
        is StashFooterItem -> FilesViewerAdapter.ViewHolderType.EMPTY_DATA
        else -> {
            // Any unknown item kind falls back to the file row type.
            FilesViewerAdapter.ViewHolderType.FILE_ITEM
        }
    }

    /**
     * Only files from the selected set are returned; sections and other entries are dropped.
     */
    fun getFileItemInfos(): List<StashItemInfo> = repository.getSelectedSet()
            .filterIsInstance<StashItem>()
            .map(StashItem::getInfo)
}
