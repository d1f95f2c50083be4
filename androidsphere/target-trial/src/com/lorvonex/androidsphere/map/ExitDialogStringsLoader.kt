package com.lorvonex.androidsphere.map

import com.lorvonex.androidsphere.native_.Native

import kotlin.jvm.internal.Ref

/**
 * Fills the caller's refs with UI strings. Callers should read them only after this has run.
 */
internal class ExitDialogStringsLoader(
    private val exitApp: Ref.ObjectRef<String>,
    private val yes: Ref.ObjectRef<String>,
    private val no: Ref.ObjectRef<String>,
) : () -> Unit {
    override fun invoke() {
        exitApp.element = Native.getUIString(Native.TUIString.EExitApplication.ordinal)
        yes.element = Native.getUIString(Native.TUIString.EYes.ordinal)
        no.element = Native.getUIString(Native.TUIString.ENo.ordinal)
    }
}
