/*
 * Forwards a settings row's boolean toggle to the screen's model view, tagged with view, chapter
 * and row indices.
 */
package com.lorvonex.androidsphere.androidauto

class BoolValueChangeHandler(private val screen: SettingsScreen, private val viewId: Long, private val chapterIndex: Int, private val index: Int) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        screen.modelView.didChooseNewBoolValue(viewId, chapterIndex, index, value)
    }
}
