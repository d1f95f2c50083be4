package com.lorvonex.androidsphere.androidauto

import com.lorvonex.androidsphere.androidauto.menu.GEMAndroidAutoMenuView

internal class MenuItemClickAction(private val impl: BridgeImpl, private val itemIndex: Int) : Function0 <Unit> {
    /**
     * The view id is read at click time; itemIndex is the menu item index.
     */
    override fun invoke() {
        GEMAndroidAutoMenuView.onItemClick(impl.mainViewId, itemIndex)
    }
}
