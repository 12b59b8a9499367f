package com.velvitra.stash.gallery.viewer

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.velvitra.stash.R
import com.velvitra.stash.RequireLoginActivity
import unnamed.ThumbAdapter
import unnamed.ThumbnailAdapter
import unnamed.ThumbnailPagerAdapter
import unnamed.ThumbnailRequest

/**
 * Base of the full-screen viewers: a pager of pages (ThumbnailRequest) over a strip of their
 * thumbnails. Subclasses add the pages and load the bitmaps; the page shown is reported to
 * loadItem.
 */
abstract class ViewerActivity : RequireLoginActivity(), ThumbnailRequest.ThumbnailRequestLoader,
    ThumbnailAdapter.ThumbnailAdapterLoader, ThumbAdapter.OnItemClickListener {

    private val pagerAdapter = ThumbnailPagerAdapter()
    private val thumbAdapter = ThumbAdapter()
    private lateinit var viewPager: ViewPager
    private lateinit var thumbList: RecyclerView

    /** Index of the page on screen. */
    var currentPosition: Int = 0
        private set

    /** Small bitmap of the page at position, for the strip and the page until its preview loads. */
    abstract fun loadBitmap(reference: ThumbnailRequest, position: Int, listener: (Bitmap?) -> Unit)

    /** Full content of the page at position (a bitmap, or what the page plays). */
    abstract fun loadPreview(reference: ThumbnailRequest, position: Int, listener: (Any) -> Unit)

    /** The page now on screen. */
    abstract fun loadItem(item: ThumbnailRequest)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewer)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        thumbAdapter.setOnItemClickListener(this)
        thumbList = findViewById(R.id.recyclerView)
        thumbList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        thumbList.adapter = thumbAdapter

        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = pagerAdapter
        // Swipes reach showPage through this listener.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPage(position)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun addItem(item: ThumbnailRequest) {
        item.setLoader(this)
        pagerAdapter.addItem(item)
        // The strip and the pager are kept the same length and order; a position indexes both.
        thumbAdapter.addItem(ThumbnailAdapter(this))
        pagerAdapter.notifyDataSetChanged()
        thumbAdapter.notifyDataSetChanged()
    }

    fun selectPosition(position: Int) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= pagerAdapter.count) {
            return
        }
        // setCurrentItem does not report the page already shown through onPageSelected, so
        // showPage is called directly to still report it.
        if (viewPager.currentItem == position) {
            showPage(position)
        } else {
            viewPager.setCurrentItem(position, false)
        }
    }

    /** Shows the page whose tag equals reference. */
    fun showReference(reference: Any) {
        selectPosition(pagerAdapter.findPosition(reference))
    }

    /** Drops the page at position; the viewer closes with its last page. */
    fun removeItem(position: Int) {
        pagerAdapter.removeItem(position)
        thumbAdapter.removeItem(position)
        pagerAdapter.notifyDataSetChanged()
        thumbAdapter.notifyDataSetChanged()
        if (pagerAdapter.count == 0) {
            finish()
            return
        }
        // After the removal the same index holds the next page; removing the last of 5 pages,
        // index 4, shows index 3.
        showPage(Math.min(position, pagerAdapter.count - 1))
    }

    private fun showPage(position: Int) {
        // Set before loadItem so subclasses already see the new position there.
        currentPosition = position
        thumbAdapter.setSelected(position)
        thumbAdapter.notifyDataSetChanged()
        thumbList.scrollToPosition(position)
        loadItem(pagerAdapter.getItem(position))
    }

    override fun onItemClick(item: ThumbnailAdapter, position: Int) {
        selectPosition(position)
    }

    override fun loadThumbnail(request: ThumbnailRequest, position: Int, callback: (Bitmap?) -> Unit) {
        loadBitmap(request, position, callback)
    }

    override fun load(request: ThumbnailRequest, position: Int, callback: (Any) -> Unit) {
        loadPreview(request, position, callback)
    }

    override fun loadThumbnail(thumbnailAdapter: ThumbnailAdapter, position: Int, callback: (Bitmap?) -> Unit) {
        loadBitmap(pagerAdapter.getItem(position), position, callback)
    }
}
