package com.lorvonex.androidsphere.androidauto.menu

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.list.ListView

/**
 * The car's main menu: a list view that the engine opens with its view id; its items
 * are read through the list externals.
 */
object GEMAndroidAutoMenuView : ListView() {

    /**
     *  Executes on UI thread: the main screen takes the menu's view id and shows its items.
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            GEMApplication.androidAutoBridge.initMainScreen(viewId)
        }
    }

}
