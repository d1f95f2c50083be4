/*
 * Opens the selectable options for one settings row, but only while its screen is on top;
 * otherwise the click does nothing.
 */
package com.lorvonex.androidsphere.androidauto

class OpenSelectableSettingsAction(private val screen: SettingsScreen, private val bridgeImpl: BridgeImpl, private val viewId: Long, private val chapterIndex: Int, private val index: Int) : Function0<Unit> {
    override fun invoke() {
        if (Service.topScreen != screen)
            return

        bridgeImpl.openSelectableSettings(screen.context, viewId, chapterIndex, index)
    }
}
