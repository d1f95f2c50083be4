package com.lorvonex.androidsphere.settings

import com.lorvonex.androidsphere.app.GEMActivity

class OptionsListView(val parent: GEMActivity) {
    companion object {
        var fragment: OptionsListDialogFragment? = null
    }

    private var viewId: Long = 0

    fun open(viewId: Long) {
        this.viewId = viewId
        // Registered before showing so calls for this viewId find this view.
        GEMOptionsListView.registerView(viewId, this)

        val newFragment =
            OptionsListDialogFragment.newInstance(viewId, {
                GEMOptionsListView.onViewClosed(viewId)
            })

        // Show the dialog
        newFragment.show(parent.supportFragmentManager, OptionsListDialogFragment.TAG_2)
        fragment = newFragment
    }

    fun close() {
        // Cancelling runs onCancel, which reports the close; nothing happens when no dialog is
        // shown.
        fragment?.dialog?.cancel()
    }
}
