/*
 * Shows one shared folder's files in a three-column grid and lets the user add files, invite
 * someone, leave the album or unshare selected files. The activity is the view for a presenter
 * built in onCreate: taps and menu actions go to the presenter, and the presenter answers through
 * the view methods (loading, mode changes, import flow, folder gone). Between onResume and onPause
 * an inner broadcast listener reloads the grid when the folder repository reports changes, and
 * uses the shared needsRefresh flag and a pending position to carry work from one callback to the
 * next. The "autoShare" and "force_update" extras each trigger a single action and are removed
 * from the intent once used.
 */
package com.velvitra.stash.share.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.support.v7.widget.GridLayoutManager

import com.velvitra.stash.R
import com.velvitra.stash.RequireLoginActivity
import com.velvitra.stash.analytics.InstallTracker
import com.velvitra.stash.analytics.trackers.SecureShareTracking
import com.velvitra.stash.fab.FabAction
import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.gallery.core.GenericFile
import com.velvitra.stash.gallery.widget.FabOverlayView
import com.velvitra.stash.launch.LaunchSource
import com.velvitra.stash.premium.upgrade.UpgradeActivity
import com.velvitra.stash.profile.database.UserProfile
import com.velvitra.stash.server.actions.ServerRequestShare
import com.velvitra.stash.share.broadcast.SharedFolderBroadcast
import com.velvitra.stash.share.data.SharedFolderChange
import com.velvitra.stash.share.fragment.PickNicknameAlertFragment
import com.velvitra.stash.util.PermissionHelper
import com.velvitra.stash.util.ScreenMode
import com.velvitra.stash.util.ThreadHelper
import com.velvitra.stash.util.ToolbarScreen
import com.velvitra.stash.widgets.VaultSimpleDialog

import kotlinx.android.synthetic.main.activity_shared_folder.*

import unnamed.ActivityExtensionsKt.isActivityActive
import unnamed.DeleteAfterImportDialog
import unnamed.MediaCaptureHelper
import unnamed.UserProfileManager
import unnamed.PermissionListener
import unnamed.SharedFolderContract
import unnamed.SharedFolderManager
import unnamed.SharedFolderAddFilePresenter
import unnamed.SharedFolderAdapter
import unnamed.SharedFolder
import unnamed.SharedFileItem
import unnamed.CreateInviteErrorFragment
import unnamed.ResourceIdsFragment
import unnamed.ConfirmDialogFragment2
import unnamed.FragmentMessenger
import unnamed.ScreenModeController
import unnamed.SharedPreferencesHelper
import unnamed.DimenUtils
import unnamed.FolderDetailsDialog

class SharedFolderActivity : RequireLoginActivity(), ServerRequestShare.CreateInviteCallback,
        SharedFolderContract.View, SharedFolderAdapter.ItemListener,
        ScreenModeController.OnModeChangeListener {

    /**
     * Each launcher builds the same explicit intent with the folder id and differs only in which
     * one-shot flag it sets; at most one of "autoShare" and "force_update" is true, and the screen
     * reads them in onCreate and onResume.
     */
    companion object {

        @JvmStatic
        fun open(context: Context, folderId: Int) {
            val intent = Intent(context, SharedFolderActivity::class.java)
            intent.putExtra("folderId", folderId)
            intent.putExtra("autoShare", false)
            intent.putExtra("force_update", false)
            context.startActivity(intent)
        }

        fun openWithAutoShare(context: Context, folderId: Int) {
            val intent = Intent(context, SharedFolderActivity::class.java)
            intent.putExtra("folderId", folderId)
            intent.putExtra("autoShare", true)
            intent.putExtra("force_update", false)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openWithForceUpdate(context: Context, folderId: Int) {
            val intent = Intent(context, SharedFolderActivity::class.java)
            intent.putExtra("folderId", folderId)
            intent.putExtra("autoShare", false)
            intent.putExtra("force_update", true)
            context.startActivity(intent)
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so repository broadcasts reach this
     * screen only while it is in the foreground.
     */
    private val broadcastListener = BroadcastListener()

    /**
     * Set only by loadFolder; reading it before a successful load throws, which is why onCreate
     * checks the result of loadFolder before anything that needs the folder.
     */
    private lateinit var folder: SharedFolder
    private lateinit var presenter: SharedFolderAddFilePresenter

    /**
     * Set by the presenter through onNeedsRefresh and cleared by the next repository load, which
     * also dismisses the loading dialog.
     */
    private var needsRefresh = false
    /**
     * Kept so that onResume and onFolderGone can close a details dialog left open.
     */
    private var detailsDialog: FolderDetailsDialog? = null
    private var adapter: SharedFolderAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 is the fallback when the extra is missing, so a launch without an id takes the finish
        // branch.
        val folderId = intent.getIntExtra("folderId", -1)
        val initialFolder = SharedFolderManager.getInstance(applicationContext).getFolder(folderId)
        if (folderId == -1 || initialFolder == null) {
            // finish() does not return from onCreate; the rest of the setup still runs, and the
            // loadFolder check further down keeps the folder-dependent calls from running when no
            // folder exists.
            finish()
        }

        setContentView(R.layout.activity_shared_folder)

        toolbar.title = ""
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val modeController = ScreenModeController(toolbar,
                ToolbarScreen.SHARED_FOLDER,
                this)

        val captureHelper = MediaCaptureHelper(applicationContext)
        val fileController = StashFileController.getInstance(applicationContext)
        val manager = SharedFolderManager.getInstance(applicationContext)
        val profileManager = UserProfileManager(baseContext)
        // The presenter has to exist before loadFolder runs, because loadFolder calls
        // updateInviteBars, which asks the presenter whether selection mode is active.
        presenter = SharedFolderAddFilePresenter(folderId, modeController, captureHelper,
                fileController, manager, profileManager)
        presenter.attachView(this)

        adapter = SharedFolderAdapter(this, folderId, this)
        // Left 2, top 16, right 5 and bottom 0, given in dp and converted to pixels for the
        // current screen density.
        recyclerView.setPadding(
                DimenUtils.toPx(baseContext, 2f),
                DimenUtils.toPx(baseContext, 16f),
                DimenUtils.toPx(baseContext, 5f),
                0
        )
        recyclerView.layoutManager = GridLayoutManager(baseContext, 3)
        recyclerView.adapter = adapter

        if (!loadFolder(folderId)) {
            finish()
        } else {
            updateEmptyState()
            setupFabOverlay()
            setupButtons()

            // A null bundle means a fresh launch, so the album-opened event is not sent again when
            // the activity is recreated from saved state.
            if (savedInstanceState == null) {
                SecureShareTracking.Companion.sendAlbumOpened(folder.listAllFiles().size)
            }

            handleAutoShare()
        }
    }

    override fun onResume() {
        super.onResume()

        broadcastListener.register(baseContext)

        // Any details dialog still open from before the pause is dropped, and the reference is
        // cleared so it is not dismissed twice.
        detailsDialog?.dismissAllowingStateLoss()
        detailsDialog = null

        adapter?.reloadItems()
        updateEmptyState()

        // A missing nickname takes priority; in that case the force update waits, because its
        // extra is read only here and stays in the intent until a later resume finds no nickname
        // is needed.
        if (presenter.needsNickname()) {
            showNicknameDialog()
        } else {
            handleForceUpdate()
        }
    }

    private fun handleAutoShare() {
        if (intent.getBooleanExtra("autoShare", false)) {
            // Removing the extra makes any later read of this intent skip the automatic share.
            intent.removeExtra("autoShare")
            shareFolder()
        }
    }

    private fun handleForceUpdate() {
        if (intent.getBooleanExtra("force_update", false)) {
            intent.removeExtra("force_update")
            // The loading dialog stays up until a presenter callback such as onActionDone or
            // onActionCancelled, or a repository load after onNeedsRefresh, dismisses it.
            showLoadingDialog(false)
            presenter.forceUpdate()
        }
    }

    override fun onPause() {
        super.onPause()
        broadcastListener.unregister(baseContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The menu is cleared and rebuilt on every call, so in selection mode it ends up empty;
        // onModeChanged calls invalidateOptionsMenu so this runs again on each mode switch.
        menu?.clear()
        if (!presenter.isSelectionMode()) {
            menuInflater.inflate(R.menu.menu_shared_folder, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_shared_folder_selection -> presenter.onMenuAction()
        }
        // The call falls through to the superclass for every item, so the home/up button keeps its
        // default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // In selection mode Back only leaves selection; the screen closes on a second Back.
        when (presenter.isSelectionMode()) {
            true -> presenter.clearSelection()
            else -> super.onBackPressed()
        }
    }

    private fun loadFolder(folderId: Int): Boolean {
        // The return inside apply exits loadFolder with true once a folder is found; a null lookup
        // skips the block and yields false.
        SharedFolderManager.getInstance(applicationContext).getFolder(folderId)?.apply {
            folder = this
            setAlbumName(folder.name)
            updateInviteBars()
            return true
        }
        return false
    }

    private fun updateEmptyState() {
        // A null adapter counts as zero items. INVISIBLE rather than GONE keeps each view's space
        // in the layout, and exactly one of the two is visible.
        val hasFiles = (adapter?.itemCount ?: 0) > 0
        recyclerView.visibility = if (hasFiles) View.VISIBLE else View.INVISIBLE
        emptyLayout.visibility = if (hasFiles) View.INVISIBLE else View.VISIBLE
    }

    private fun setupButtons() {
        inviteButton.setOnClickListener { inviteFromButton() }
        leaveAlbum.setOnClickListener { showLeaveDialog() }
        unshareButton.setOnClickListener { unshareSelected() }
    }

    private fun setupFabOverlay() {
        fabOverlayView.addFourthAction()
        fabOverlayView.setListener(object : FabOverlayView.Listener {
            override fun canCollapse(): Boolean {
                // Returns true only when write permission is already granted; otherwise the
                // request starts and the overlay gets false.
                return ensureWritePermission()
            }

            override fun onOverlayStatusChanged(overlayNewStatus: FabOverlayView.OverlayStatus) {
                // no-op
            }

            override fun onActionSelected(action: FabAction) {
                when (action) {
                    FabAction.SHARED_FOLDER_IMPORT_FROM_DEVICE -> {
                        presenter.importFromDevice(this@SharedFolderActivity)
                    }
                    FabAction.SHARED_FOLDER_ADD_FROM_GALLERY -> {
                        presenter.addFromGallery(this@SharedFolderActivity)
                    }
                    FabAction.RECORD_VIDEO -> {
                        presenter.recordVideo(this@SharedFolderActivity)
                    }
                    FabAction.TAKE_PHOTO -> {
                        presenter.takePhoto(this@SharedFolderActivity)
                    }
                    else -> Log.e("", "WILL NOT HAPPEN")
                }
            }
        })
    }

    private fun setAlbumName(name: String) {
        albumName.text = name
    }

    private fun updateInviteBars() {
        // At most one of the three bars is visible. Selection mode hides all of them; a folder
        // with no other member shows the invite bar to its owner and the alone bar to anyone else;
        // otherwise the participants bar is shown.
        when {
            presenter.isSelectionMode() -> {
                inviteBar.visibility = View.GONE
                participantsBar.visibility = View.GONE
                aloneBar.visibility = View.GONE
            }
            folder.isAlone(baseContext) -> when {
                isOwner() -> {
                    inviteBar.visibility = View.VISIBLE
                    participantsBar.visibility = View.GONE
                    aloneBar.visibility = View.GONE
                }
                else -> {
                    inviteBar.visibility = View.GONE
                    participantsBar.visibility = View.GONE
                    aloneBar.visibility = View.VISIBLE
                }
            }
            else -> {
                inviteBar.visibility = View.GONE
                participantsBar.visibility = View.VISIBLE
                aloneBar.visibility = View.GONE

                // Takes the first member of the list, so the non-alone branch relies on that list
                // holding at least one entry.
                val participantId = folder.getMembers(baseContext)[0]
                presenter.findFriend(participantId, object : UserProfileManager.FindFriendListener {

                    override fun onFound(userProfile: UserProfile) {
                        // runOnUiThread keeps the text update on the main thread, whichever thread
                        // the lookup reports from.
                        runOnUiThread {
                            participantsTextView.text = userProfile.nickname
                        }
                    }

                    override fun onNotFound() {
                        runOnUiThread {
                            participantsTextView.text = resources.getString(R.string.shared_folder_you_are_alone)
                        }
                    }
                })
            }
        }
    }

    private fun ensureWritePermission(): Boolean {
        if (PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            return true
        }
        // Request code 10001 is passed to PermissionHelper and names this request in the
        // permission result.
        PermissionHelper.requestPermission(PermissionHelper.SOURCE.SHARED_FOLDER,
                this,
                10001,
                PermissionHelper.PERMISSION.WRITE_STORAGE)
        return false
    }

    private fun inviteFromButton() {
        SecureShareTracking.Companion.sendInviteBarClicked(folder.listAllFiles().size)
        shareFolder()
    }

    private fun shareFolder() {
        showLoadingDialog(false)
        // The activity is passed as the CreateInviteCallback, so the result comes back through
        // onSuccess or onError below, and both dismiss the loading dialog.
        presenter.createInvite(this)
    }

    private fun showLeaveDialog() {
        val dialog = ResourceIdsFragment()
        dialog.setListener(object : ConfirmDialogFragment2.Listener {

            override fun onPositiveClick() {
                leaveAlbum()
                dialog.dismiss()
            }

            override fun onNegativeClick() {
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "alert_dialog")
    }

    private fun unshareSelected() {
        // A null adapter gives an empty list, so tracking reports 0 and the presenter gets an
        // empty selection.
        val selected = adapter?.getSelectedItems() ?: arrayListOf()
        SecureShareTracking.Companion.sendFilesUnshared(
                SecureShareTracking.SharedFolderUnshareOrigin.MULTIPLE_SELECTION,
                resolveUserType(),
                selected.size
        )
        presenter.unshareFiles(selected)
        // The selection is cleared only after the presenter has been given the list read above.
        presenter.clearSelection()
    }

    private fun leaveAlbum() {
        showLoadingDialog(false)
        presenter.leaveAlbum(object : PermissionListener {
            override fun onSuccess() {
                SecureShareTracking.Companion.sendLeaveAlbum(resolveUserType(), folder.listAllFiles().size, folder.members.size)
                dismissLoading()
                // Guards against calling finish again if the activity is already closing.
                if (!isFinishing) {
                    finish()
                }
            }

            override fun onFailure() {
                dismissLoading()
                Toast.makeText(this@SharedFolderActivity, R.string.shared_folder_leave_a_problem, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun showNicknameDialog() {
        val dialog = PickNicknameAlertFragment()
        dialog.setNicknameListener(object : PickNicknameAlertFragment.NicknameListener {

            override fun onNicknameSelected(nickname: String) {
                presenter.updateNickname(nickname, object : UserProfileManager.NicknameListener {

                    // This path does not run handleForceUpdate; a pending "force_update" extra is
                    // handled on a later onResume.
                    override fun onSuccess() {
                        updateEmptyState()
                        dialog.dismiss()
                    }

                    override fun onError() {
                        dialog.dismiss()
                        val msg = R.string.shared_folder_nickname_generic_error
                        Toast.makeText(this@SharedFolderActivity, msg, Toast.LENGTH_LONG).show()
                    }
                })
            }
        })
        dialog.show(supportFragmentManager, "alert_dialog")
    }

    private fun buildInviteMessage(link: String, code: String): String {
        // The format string receives the code first and the link second, the reverse of this
        // method's parameter order.
        return String.format(resources.getString(R.string.shared_folder_invite_message), code, link)
    }

    private fun setActionBarTitle(title: String) {
        supportActionBar?.title = title
    }

    private fun updateSelectionTitle() {
        val size = adapter?.getSelectedCount() ?: 0
        // The selected count fills the title's format argument; with three files selected, the
        // template is formatted with 3.
        setActionBarTitle(String.format(resources.getString(R.string.shared_folder_select_title), size))
    }

    private fun trackInstall() {
        val tracker = InstallTracker.getInstance(this)
        tracker.trackProtectedFiles()
    }

    private fun showHeader() {
        val params = header.layoutParams as ViewGroup.MarginLayoutParams
        // The bottom margin goes from minus the measured header height to 0 over the given
        // duration of 400; for a 120 px header it runs from -120 to 0. Assigning layoutParams on
        // each update makes the view lay out again with the new margin.
        DimenUtils.animateMargin(-header.measuredHeight, 0, 400,
                object : DimenUtils.AnimationListener {
            override fun onUpdate(size: Int) {
                params.bottomMargin = size
                header.layoutParams = params
            }

            override fun onEnd() {
                // no-op
            }
        })
    }

    private fun hideHeader() {
        val params = header.layoutParams as ViewGroup.MarginLayoutParams
        // The reverse of showHeader: the bottom margin goes from 0 to minus the measured height.
        DimenUtils.animateMargin(0, -header.measuredHeight, 400,
                object : DimenUtils.AnimationListener {
            override fun onUpdate(size: Int) {
                params.bottomMargin = size
                header.layoutParams = params
            }

            override fun onEnd() {
                // no-op
            }
        })
    }

    private fun expandUnshareButton() {
        val params = unshareButton.layoutParams as ViewGroup.LayoutParams
        // The margin animator is reused to drive the button's height from 0 to 80 dp in pixels; at
        // a density of 2 that means 0 to 160 px.
        DimenUtils.animateMargin(0, DimenUtils.toPx(baseContext, 80f), 400,
                object : DimenUtils.AnimationListener {
            override fun onUpdate(size: Int) {
                params.height = size
                unshareButton.layoutParams = params
            }

            override fun onEnd() {
                // no-op
            }
        })
    }

    private fun collapseUnshareButton() {
        val params = unshareButton.layoutParams as ViewGroup.LayoutParams
        // The reverse of expandUnshareButton: the height shrinks from 80 dp in pixels back to 0.
        DimenUtils.animateMargin(DimenUtils.toPx(baseContext, 80f), 0, 400,
                object : DimenUtils.AnimationListener {
            override fun onUpdate(size: Int) {
                params.height = size
                unshareButton.layoutParams = params
            }

            override fun onEnd() {
                // no-op
            }
        })
    }

    private fun showInfoDialog() {
        val dialog = CreateInviteErrorFragment()
        dialog.show(supportFragmentManager, "alert_dialog")
    }

    private fun resolveUserType(): SecureShareTracking.SharedFolderUserType {
        // The value is used as the user type in analytics events: OWNER when the folder reports
        // this user as owner, otherwise RECIPIENT.
        return if (isOwner()) {
            SecureShareTracking.SharedFolderUserType.OWNER
        } else {
            SecureShareTracking.SharedFolderUserType.RECIPIENT
        }
    }

    private fun showImportConfirmDialog(selection: List<GenericFile>) {
        val dialog = DeleteAfterImportDialog().apply {
            setListener(object : VaultSimpleDialog.ButtonListener {
                // Only a confirm imports the files; cancel and toggle do nothing, so the selection
                // is dropped.
                override fun onConfirm() {
                    presenter.importFiles(selection)
                }

                override fun onCancel() {
                }

                override fun onToggle(enabled: Boolean) {
                }
            })
        }

        // The dialog is shown only while the activity is active, so no fragment transaction is
        // started on a screen that is going away.
        if (isActivityActive(this)) {
            dialog.show(supportFragmentManager, "delete_after_import")
        }
    }

    override fun onSuccess(code: String, link: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildInviteMessage(link, code))
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject")
        sendIntent.type = "text/plain"
        // The loading dialog is closed before the system chooser opens over this screen.
        dismissLoading()
        startActivity(Intent.createChooser(sendIntent,
                resources.getString(R.string.shared_folder_invite_title)))
    }

    override fun onError() {
        dismissLoading()
        showInfoDialog()
    }

    override fun showDetailsDialog(folderId: Int) {
        // The int id is widened to the Long that the dialog's factory takes; the dialog is stored
        // even when it is not shown.
        detailsDialog = FolderDetailsDialog.companion.open(folderId.toLong())
        if (isActivityActive(this)) {
            detailsDialog?.show(supportFragmentManager, "details_alert")
        }
    }

    override fun isOwner(): Boolean {
        return folder.isOwner(baseContext)
    }

    override fun refreshDelayed() {
        // Runs on the main thread after a delay of 100, then reloads the grid and updates the
        // empty state together.
        ThreadHelper.runInMainDelayed({
            adapter?.reloadItems()
            updateEmptyState()
        }, 100)
    }

    override fun openUpgrade() {
        UpgradeActivity.launch(this, LaunchSource.SHARED_FOLDER)
    }

    override fun requestPermission(requestCode: Int, permission: PermissionHelper.PERMISSION) {
        PermissionHelper.requestPermission(PermissionHelper.SOURCE.SHARED_FOLDER,
                this,
                requestCode, permission)
    }

    override fun showLoading() {
        // The tag given here must match the one onFilesSelected passes to dismiss to close this
        // dialog.
        FragmentMessenger.INSTANCE.showLoadingResource(baseContext,
                1,
                false,
                "shared_folder_loading_dialog")
    }

    override fun setLoadingProgress(progress: Float) {
        // toInt drops the fraction, so a progress of 42.9 is shown as 42.
        FragmentMessenger.INSTANCE.updateProgress(progress.toInt())
    }

    override fun onFilesSelected(selection: List<GenericFile>, importFile: Boolean) {
        trackInstall()
        FragmentMessenger.INSTANCE.dismiss("shared_folder_loading_dialog")
        refreshDelayed()
        // Files are imported at once when the caller requests it or the stored preference says not
        // to ask; otherwise the user confirms in a dialog first.
        if (importFile || SharedPreferencesHelper.getInstance(this).shouldImportWithoutAsking()) {
            presenter.importFiles(selection)
        } else {
            showImportConfirmDialog(selection)
        }
    }

    override fun onImportError() {
        Toast.makeText(baseContext, R.string.shared_folder_error_shared_with_exterior, Toast.LENGTH_LONG).show()
    }

    override fun onShareError() {
        Log.e(javaClass.name, "error on share file")
        Toast.makeText(baseContext, "Error", Toast.LENGTH_LONG).show()
    }

    override fun onFolderReady(folderId: Int) {
        // The folder is looked up again; if it no longer exists the screen closes.
        if (!loadFolder(folderId)) {
            finish()
        }
    }

    override fun onFolderGone() {
        // Returns early when the activity is already closing, so finish and the dialog cleanup run
        // only once.
        if (isFinishing) {
            return
        }
        // dismissAllowingStateLoss lets the dialog close even if this callback arrives after the
        // activity state was saved.
        detailsDialog?.dismissAllowingStateLoss()
        detailsDialog = null
        finish()
    }

    override fun onNeedsRefresh() {
        needsRefresh = true
    }

    override fun onEmpty() {
        // no-op
    }

    override fun onActionDone() {
        dismissLoading()
    }
    override fun onActionCancelled() {
        dismissLoading()
    }

    override fun onSelectionChanged() {
        updateSelectionTitle()
    }

    override fun onItemLongClick(item: SharedFileItem): Boolean {
        // Returning true consumes the long press, so no further click handling follows it.
        presenter.startSelection()
        return true
    }

    override fun onModeChanged(screenMode: ScreenMode) {
        when (screenMode) {
            // Normal mode shows the add-file menu and the header, hides the unshare button and
            // clears the title; selection mode does the reverse and shows the selected count.
            ScreenMode.SHARED_FOLDER_NORMAL -> {
                fabOverlayView.actionsMenu.visibility = View.VISIBLE
                adapter?.disableSelection()
                showHeader()
                collapseUnshareButton()
                invalidateOptionsMenu()
                setActionBarTitle("")
            }
            ScreenMode.SHARED_FOLDER_SELECTION -> {
                fabOverlayView.actionsMenu.visibility = View.GONE
                adapter?.enableSelection()
                hideHeader()
                expandUnshareButton()
                invalidateOptionsMenu()
                updateSelectionTitle()
            }
            else -> {
                // no-op
            }
        }
    }

    /**
     * Broadcast hooks that turn repository events into presenter calls and adapter reloads while
     * the screen is registered.
     */
    inner class BroadcastListener : SharedFolderBroadcast() {

        /**
         * -1 means no change is waiting; any other value is a position saved by onFolderChanged
         * for the next repository load.
         */
        private var pendingPosition: Int = -1

        override fun unregister(context: Context) {
            super.unregister(context)
            // Resetting on unregister means a change seen before a pause is not applied after the
            // next resume.
            pendingPosition = -1
        }

        override fun onRepositoryLoaded() {
            // A pending membership or rename change is given to the presenter on this load and
            // then cleared; otherwise a waiting needsRefresh flag only closes the loading dialog.
            // Both paths reload the grid.
            if (pendingPosition != -1) {
                presenter.onFolderRemoved(pendingPosition)
                pendingPosition = -1
                adapter?.reloadItems()
                updateEmptyState()
            } else {
                if (needsRefresh) {
                    needsRefresh = false
                    dismissLoading()
                }
                adapter?.reloadItems()
                updateEmptyState()
            }
        }

        override fun onFolderChanged(position: Int, change: SharedFolderChange?) {
            if (change == null) {
                return
            }
            when (change) {
                // Insertions and deletions go to the presenter at once, while joins, leaves and
                // renames are held until the repository finishes loading.
                SharedFolderChange.DELETION, SharedFolderChange.INSERTION -> {
                    presenter.onFolderChanged(position)
                }
                SharedFolderChange.USER_JOINED,
                SharedFolderChange.USER_LEFT,
                SharedFolderChange.FOLDER_RENAMED -> {
                    pendingPosition = position
                }
                else -> {
                    // no-op
                }
            }
        }

        override fun onUploadStart(key: String?) {
            // Each upload event refreshes only the item matching the key; the key may be null.
            adapter?.notifyItemByKey(key)
        }

        override fun onUploadError(key: String?) {
            adapter?.notifyItemByKey(key)
        }

        override fun onUploadSuccess(key: String?) {
            adapter?.notifyItemByKey(key)
        }
    }
}
