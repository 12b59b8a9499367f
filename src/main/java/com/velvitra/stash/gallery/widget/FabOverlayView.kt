/*
 * A view that stacks a floating actions menu over an overlay, inflating both from one layout and
 * subscribing itself to the menu's expand and collapse updates. Each add call swaps the menu's
 * buttons for one set of FabAction entries, maps each action by its view id, and registers every
 * button with the overlay. A button click looks the action up by view id, hands it to the
 * listener, and then collapses the menu and hides the overlay. Expand and collapse updates show or
 * hide the overlay 100 ms later and report the new status, and the listener can block toggling
 * through canCollapse.
 */
package com.velvitra.stash.gallery.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.velvitra.stash.fab.FabAction
import com.velvitra.stash.widgets.OverlayView
import com.velvitra.stash.widgets.fab.FloatingActionButton
import com.velvitra.stash.widgets.fab.FloatingActionsMenu
import unnamed.R

class FabOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs),
    FloatingActionsMenu.UpdateListener {

    enum class OverlayStatus {
        COLLAPSED, EXPANDED
    }

    interface Listener {
        fun canCollapse(): Boolean
        fun onOverlayStatusChanged(status: OverlayStatus)
        fun onActionSelected(action: FabAction)
    }

    /**
     * Resolved with findViewById on every access, so it only works after init has inflated the
     * layout.
     */
    val actionsMenu: FloatingActionsMenu get() = findViewById(R.id.actionsMenu)
    val menuButton: FloatingActionButton get() = actionsMenu.menuButton
    private val overlayView: OverlayView get() = findViewById(R.id.overlayView)

    /**
     * Keyed by the button's view id, which addButton takes from the action's id, so a click can be
     * traced back to its FabAction.
     */
    private val actions = mutableMapOf<Int, FabAction>()

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    // The menu is only closed when a listener handled the selected action
    private val clickListener = OnClickListener { view ->
        actions[view.id]?.also { action ->
            listener?.let { currentListener ->
                currentListener.onActionSelected(action)
                closeMenu()
            }
        }
    }

    /**
     * The layout is inflated with this view as its root, so the menu and overlay lookups resolve
     * among this view's children.
     */
    init {
        val layout = R.layout.fab_overlay_view
        LayoutInflater.from(context).inflate(layout, this, true)

        // In the layout editor preview, listener wiring and attribute reading are skipped, and
        // only the inflated layout is shown.
        if (!isInEditMode) {
            actionsMenu.setOnFloatingActionsMenuUpdateListener(this)
            // Passes the actions menu as the view the overlay clicks when a touch lands outside.
            overlayView.setViewToClickWhenTouchOutside(actionsMenu)

            context.theme.obtainStyledAttributes(
                attrs, R.styleable.FabOverlayView, 0, 0
            ).apply {
                try {
                    // Reads index 0 of the FabOverlayView styleable, and with no value given the
                    // default 0f sets a zero bottom margin.
                    setActionsMenuBottomMargin(getDimension(0, 0f))
                } finally {
                    recycle()
                }
            }
        }
    }

    private fun setActionsMenuBottomMargin(margin: Float) {
        // The cast needs the parent to supply MarginLayoutParams, and assigning layoutParams again
        // makes the change take effect.
        actionsMenu.layoutParams = (actionsMenu.layoutParams as MarginLayoutParams).apply {
            bottomMargin = margin.toInt()
        }
    }

    /**
     * Each call replaces all current buttons with one set, for example calling addSecondAction
     * after addFirstAction leaves only the second set.
     */
    fun addFirstAction() = addActions(FabAction.firstActions())
    fun addSecondAction() = addActions(FabAction.secondActions())
    fun addThirdAction() = addActions(FabAction.thirdActions())
    fun addFourthAction() = addActions(FabAction.fourthActions())

    fun closeMenu() {
        actionsMenu.collapse()
        overlayView.hide()
    }

    private fun addActions(actions: Array<FabAction>) {
        clearButtons()
        for (action in actions) {
            addButton(action)
        }
    }

    private fun clearButtons() {
        actionsMenu.removeAllButtons()
    }

    private fun addButton(action: FabAction) {
        val button: FloatingActionButton = action.createButton(context)
        button.setOnClickListener(clickListener)
        actionsMenu.addButton(button)

        // Entries are not removed when buttons are cleared, so an id from an earlier set keeps its
        // entry until an action with the same id overwrites it.
        actions[action.id] = action

        overlayView.addOverrideView(button)
    }

    override fun canToggle(): Boolean {
        // With no listener set, the menu may always toggle.
        return listener?.canCollapse() ?: true
    }

    override fun onMenuExpanded() {
        // The Handler binds to the calling thread's looper, and the status is reported only after
        // the 100 ms delay.
        android.os.Handler().postDelayed({
            overlayView.show()
            listener?.onOverlayStatusChanged(OverlayStatus.EXPANDED)
        }, 100)
    }

    override fun onMenuCollapsed() {
        android.os.Handler().postDelayed({
            overlayView.hide()
            listener?.onOverlayStatusChanged(OverlayStatus.COLLAPSED)
        }, 100)
    }

}
