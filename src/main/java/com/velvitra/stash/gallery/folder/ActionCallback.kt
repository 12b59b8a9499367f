/*
 * Adapts a no-argument lambda to VaultSimpleDialog.ButtonListener, running it only on confirm and
 * ignoring toggle and cancel.
 */
package com.velvitra.stash.gallery.folder

import com.velvitra.stash.widgets.VaultSimpleDialog

class ActionCallback(private val action: () -> Unit) : VaultSimpleDialog.ButtonListener {
    override fun onConfirm() {
        action.invoke()
    }

    override fun onToggle(isChecked: Boolean) {

    }

    override fun onCancel() {

    }
}
