/*
 * Tracks the selected gallery section and keeps one fragment per GalleryAdapter.DATA value,
 * created on first use. It tells the attached view which section to mark and which fragment to
 * show. It also drives the privacy red dot: the dot is shown on MORE_SETTINGS when a view
 * attaches, and recorded as seen once that section is opened.
 */
package unnamed

import com.velvitra.stash.gallery.core.GalleryAdapter

class GalleryTutorialPresenter(
    private val tutorialController: GalleryPreferences,
    data: GalleryAdapter.DATA?
) : GalleryContract.GalleryPresenter {

    private var view: GalleryContract.ItemCallbacks? = null
    private val openFragments: MutableMap<GalleryAdapter.DATA, GalleryFragment> = HashMap()
    /**
     * Falls back to ALL_FILES when no section is passed in.
     */
    private var currentData = data ?: GalleryAdapter.DATA.ALL_FILES

    override fun attachView(callback: GalleryContract.ItemCallbacks) {
        view = callback
        if (tutorialController.shouldShowPrivacyRedDot()) {
            view?.showRedDot(GalleryAdapter.DATA.MORE_SETTINGS)
        }
    }

    override fun onDone() {
        view = null
    }

    override fun clearSelection() {
        selectItem(currentData)
    }

    /**
     * This actually selects data: it creates the fragment if needed, then marks and shows it.
     * Unlike selectItem, it does not send onItemSelected.
     */
    override fun deselectItem(data: GalleryAdapter.DATA) {
        if (!openFragments.containsKey(data)) {
            openFragments[data] = createFragment(data)
        }

        currentData = data
        view?.markSelected(data)
        view?.showFragment(openFragments[data]!!)

        if (data == GalleryAdapter.DATA.MORE_SETTINGS && tutorialController.shouldShowPrivacyRedDot()) {
            tutorialController.setPrivacyRedDotShown(true)
        }
    }

    override fun getSelectedItem(): GalleryAdapter.DATA = currentData

    override fun selectItem(data: GalleryAdapter.DATA) {
        deselectItem(data)
        view?.onItemSelected(data)
    }

    /**
     * Returns false until a fragment exists for the current section.
     */
    override fun hasSelection(): Boolean = openFragments[currentData]?.hasSelection() ?: false

    override fun isSelectionMode(): Boolean = openFragments[currentData]?.isSelectionMode() ?: false

    private fun createFragment(data: GalleryAdapter.DATA): GalleryFragment = data.dataClass.newInstance() as GalleryFragment
}
