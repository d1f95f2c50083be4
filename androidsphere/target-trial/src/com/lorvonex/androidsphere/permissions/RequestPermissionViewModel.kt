package com.lorvonex.androidsphere.permissions

import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * ViewModel holding the title and message of a native permission request view
 *
 */
class RequestPermissionViewModel(val viewId: Long) : ViewModel() {

    /**
     * Both stay empty until load() assigns the native title and message for viewId.
     */
    var title: String = ""
    var message: String = ""

    fun load() {
        GEMSdkCall.execute {
            title = GEMRequestPermissionView.getTitle(viewId)
            message = GEMRequestPermissionView.getMessage(viewId)
        }
    }

}
