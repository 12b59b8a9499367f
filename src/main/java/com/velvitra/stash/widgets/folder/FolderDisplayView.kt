/*
 * Shows a folder's items in a two-column grid, and swaps in an empty-state view when the presenter
 * calls showEmpty. A subclass supplies the repository through createModel(). initialize() wraps
 * that repository in a FolderPresenterImpl, builds the adapter over the presenter and attaches
 * this view. It must therefore run before loadFolder(), refresh() or refresh2(), which rely on the
 * lateinit fields. The presenter then drives the view through the FolderView callbacks, and
 * editFolder passes a selected id on to the registered Listener.
 */
package com.velvitra.stash.widgets.folder

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.velvitra.stash.R
import com.velvitra.stash.util.ThreadHelper
import unnamed.FolderContract2
import unnamed.FolderListAdapter
import unnamed.FolderPresenterImpl
import unnamed.ViewIds

abstract class FolderDisplayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RelativeLayout(context, attrs), FolderContract2.FolderView {
    private lateinit var adapter: FolderListAdapter

    private var listener: Listener? = null
    private lateinit var presenter: FolderContract2.FolderScreen

    init {
        inflate(context, R.layout.folder_view_layout, this)
    }

    fun initialize() {
        setupRecyclerView()
    }

    fun loadFolder() {
        loadItems()
    }

    fun refresh2() {
        refresh()
    }

    /**
     * Open so subclasses can replace the lookup; the default does a plain findViewById on every
     * call.
     */
    open fun findViewCached(viewId: Int): View? = findViewById(viewId)

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun showEmpty() {
        findViewById<RecyclerView>(ViewIds.recyclerView).visibility = GONE
        findViewById<LinearLayout>(ViewIds.emptyFolderImg).visibility = VISIBLE
    }

    override fun hideEmpty() {
        findViewById<RecyclerView>(ViewIds.recyclerView).visibility = VISIBLE
        findViewById<LinearLayout>(ViewIds.emptyFolderImg).visibility = GONE
    }

    override fun refresh() {
        adapter.notifyDataSetChanged()
    }

    override fun editFolder(id: Long) {
        // With no Listener registered, the selection is dropped.
        if (listener != null) {
            listener!!.onItemSelected(id)
        }
    }

    /**
     * Unlike refresh(), these notifications go through ThreadHelper.runInMain rather than running
     * directly. updateCount reports the item at position as removed.
     */
    override fun updateCount(position: Int) {
        ThreadHelper.runInMain { adapter.notifyItemRemoved(position) }
    }

    override fun onFolderLongPress(index: Int) {
        ThreadHelper.runInMain { adapter.notifyItemChanged(index) }
    }

    private fun setupRecyclerView() {
        val presenterImpl = FolderPresenterImpl(
            createModel(),
        )
        presenter = presenterImpl
        adapter = FolderListAdapter(presenterImpl)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(context, 2)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        findViewById<RecyclerView>(ViewIds.recyclerView).addItemDecoration(BottomSpaceDecoration())

        // This runs last, after the adapter is set on the RecyclerView, so a callback made during
        // attachView can already reach the adapter.
        presenter.attachView(this)
    }

    private fun loadItems() {
        presenter.onDone()
    }

    protected abstract fun createModel(): FolderContract2.FolderRepository

    interface Listener {
        fun onItemSelected(id: Long)
    }

    // Adds bottom spacing to the items of the last grid row
    inner class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
        /**
         * Items fewer than spanCount positions from the end get a bottom offset of grid_25. With 5
         * items and 2 spans, position 4 gets it (5-4=1<2), while position 3 does not (5-3=2).
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemCount = state.itemCount
            val childPosition = parent.getChildAdapterPosition(view)
            val layoutManager = parent.layoutManager as GridLayoutManager
            val margin = context.resources.getDimension(R.dimen.grid_25).toInt()
            val spanCount = layoutManager.spanCount
            if (itemCount - childPosition < spanCount) {
                // The indexed assignment calls Rect.set(left, top, right, bottom), so only the
                // bottom offset carries the margin.
                outRect[0, 0, 0] = margin
            } else {
                outRect[0, 0, 0] = 0
            }
        }
    }
}
