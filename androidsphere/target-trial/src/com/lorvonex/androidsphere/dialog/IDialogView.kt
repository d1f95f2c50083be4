package com.lorvonex.androidsphere.dialog

/**
 * Progress arrives as a plain Int; nothing here enforces a range.
 */
interface IDialogView {
    /**
     * This method should be used to dismiss the dialog.
     */
    fun dismiss()

    /**
     * This method should be used to release the existing resources.
     */
    fun release()

    /**
     * This method should be used to send the current progress to its components.
     */
    fun refreshProgress(progress: Int)
}
