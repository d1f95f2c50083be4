package com.lorvonex.androidsphere.app

import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel

/**
 * Every method here is a no-op, so callers can invoke any screen action without a check;
 * subclasses override only the ones they support.
 */
open class AndroidAutoBridge {

    companion object {
        /**
         * A getter, so each access returns a new instance rather than a shared one.
         */
        val empty: AndroidAutoBridge get() = AndroidAutoBridge()
    }

    open fun initMainScreen(viewId: Long = -1) {}

    open fun openListView(viewId: Long) {}

    open fun openQuickListView(viewId: Long) {}

    open fun openDialogMessageScreen(viewId: Long) {}

    open fun openSearchView(viewId: Long) {}

    open fun openSettingsView(viewId: Long) {}

    open fun openReportEventView(viewId: Long) {}

    open fun invalidateTop() {}

    open fun openPickDestinationMapView() {}

    open fun openRoutesPreview() {}

    open fun isLoadingTop(isLoading: Boolean) {}

    open fun openNavigationScreen(viewId: Long = -1) {}

    open fun openFreeNavigationScreen() {}

    open fun onNavigationInfoUpdated(model: NavInfoViewModel) {}

    open fun refreshNavInfo() {}

    open fun pop() {}

    open fun popToRoot() {}

    open fun popToMap() {}
}
