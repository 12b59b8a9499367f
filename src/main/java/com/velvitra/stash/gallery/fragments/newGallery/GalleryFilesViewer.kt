/*
 * A RelativeLayout that shows gallery files in a RecyclerView, with a filter toolbar and a
 * grid/list toggle. Its init inflates the layout and sends the two toolbar clicks to the
 * presenter. attachPresenter must run before setGalleryLayout, because it builds the grid layout
 * manager and the adapter from the presenter and the stored layout preference. After that, the
 * presenter drives the view through the setters, which swap icon, label and tint and toggle the
 * empty placeholder against the list.
 */
package com.velvitra.stash.gallery.fragments.newGallery

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.velvitra.stash.gallery.core.LayoutGallery
import com.velvitra.stash.gallery.fragments.newGallery.adapter.FilesViewerAdapter
import kotlinx.android.synthetic.main.new_gallery_files_viewer.view.*
import unnamed.R
import unnamed.SharedPreferencesHelper

class GalleryFilesViewer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : RelativeLayout(context, attributeSet) {

    var presenter: FilesViewerContract.FilesPresenter? = null
    private var adapter: FilesViewerAdapter? = null
    private var galleryLayout = LayoutGallery.GRID
    /**
     * This is set only in initRecyclerView, so reading it before attachPresenter throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gridLayoutManager: CustomGridLayoutManager

    init {
        inflate(context, R.layout.new_gallery_files_viewer, this)

        // Both handlers use presenter?., so clicks before a presenter is attached do nothing.
        layoutViewTools.setOnClickListener { presenter?.onReset() }
        layoutLayoutConfiguration.setOnClickListener { presenter?.onRefresh() }
    }

    fun attachPresenter(filesPresenter: FilesViewerContract.FilesPresenter?) {
        presenter = filesPresenter
        initRecyclerView()
    }

    /**
     * Both refresh methods do nothing until attachPresenter has created the adapter.
     */
    fun refreshItem(position: Int) {
        adapter?.notifyItemChanged(position)
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    private fun initRecyclerView() {
        // The column count comes from the saved layout's maxItemsInEachRow, so the grid opens in
        // the last persisted layout.
        galleryLayout = SharedPreferencesHelper
            .getInstance(context)
            .galleryLayout

        gridLayoutManager = CustomGridLayoutManager(context, galleryLayout.maxItemsInEachRow)
        adapter = createAdapter()

        recyclerView.adapter = adapter
        recyclerView.layoutManager = gridLayoutManager
    }

    /**
     * The presenter must implement both FilesViewerAdapter.Presenter and ItemListener. A presenter
     * that lacks either one, or a null presenter, makes the cast throw.
     */
    private fun createAdapter() = FilesViewerAdapter(
        (presenter as FilesViewerAdapter.Presenter),
        gridLayoutManager,
        (presenter as FilesViewerAdapter.ItemListener)
    )

    fun setGalleryLayout(newLayout: LayoutGallery) {
        galleryLayout = newLayout

        // Changing spanCount re-lays the existing rows; no new adapter is needed.
        gridLayoutManager.spanCount = galleryLayout.maxItemsInEachRow

        // LIST selects ic_layout_grid and the gallery_list label. Any other layout selects
        // ic_layout and gallery_grid.
        val drawable = ContextCompat
            .getDrawable(context, if (galleryLayout == LayoutGallery.LIST) R.drawable.ic_layout_grid else R.drawable.ic_layout)
        drawable?.apply {
            setTint(ContextCompat.getColor(context, R.color.new_gallery_results_visibilitiy_altern_color))
            imageLayoutConfiguration.setImageDrawable(drawable)
        }
        textLayoutConfiguration.setText(if (galleryLayout == LayoutGallery.LIST) R.string.gallery_list else R.string.gallery_grid)
    }

    fun setFiltersVisible(visible: Boolean) {
        layoutFilters.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setFilterState(filter: FilesViewerContract.FilterView) {
        // Only FILTER_APPLIED gets the clear label and the alternate tint. Every other value gets
        // the filter label and the default colour.
        if (filter == FilesViewerContract.FilterView.FILTER_APPLIED) {
            textViewTools.setText(R.string.gallery_clear)
            textViewTools.setTextColor(ContextCompat.getColor(context, R.color.new_gallery_results_visibilitiy_altern_color))
            imageViewTools.imageTintList = AppCompatResources.getColorStateList(context, R.color.new_gallery_results_visibilitiy_altern_color)
        } else {
            textViewTools.setText(R.string.app_filter_text)
            textViewTools.setTextColor(ContextCompat.getColor(context, R.color.new_gallery_results_visibilitiy_default_color))
            imageViewTools.imageTintList = AppCompatResources.getColorStateList(context, R.color.new_gallery_results_visibilitiy_default_color)
        }
    }

    fun setResultsVisibility(galleryVisibility: FilesViewerContract.ResultsVisibility) {
        // Exactly one of the empty placeholder and the list is shown. Any value other than
        // DATA_VIEW shows the placeholder.
        if (galleryVisibility == FilesViewerContract.ResultsVisibility.DATA_VIEW) {
            emptyGalleryLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            emptyGalleryLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    inner class CustomGridLayoutManager(context: Context, spanCount: Int)
        : GridLayoutManager(context, spanCount) {

        /**
         * Vertical scrolling needs this flag and the base manager's own check to both be true.
         */
        private var verticalScrollEnabled: Boolean = true

        override fun canScrollVertically(): Boolean {
            return verticalScrollEnabled && super.canScrollVertically()
        }
    }
}
