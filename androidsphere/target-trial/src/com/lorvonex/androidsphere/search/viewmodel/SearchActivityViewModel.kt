package com.lorvonex.androidsphere.search.viewmodel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListEditButtonsViewModel
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.search.GEMSearchView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.sdk.util.EnumHelp

class SearchActivityViewModel internal constructor(val viewId: Long) : ListEditButtonsViewModel() {
    /**
     * Pixel size truncated to Int; used as both width and height of each toolbar bitmap.
     */
    private val toolbarIconSize = GEMApplication.appResources.getDimension(R.dimen.small_icon_size).toInt()

    var hasSearchByVoiceButton = false
    var hasShowOverMapButton = false
    var isShowOverMapButtonEnabled = false
    var hasImportButton = false
    var title: String? = ""
    var searchBarText = ""

    /**
     * Computed once at construction: voice search is offered only for the EFreeTextSearch view
     * type.
     */
    init {
        GEMSdkCall.execute {
            hasSearchByVoiceButton = EnumHelp.fromOrdinal<ListView.TViewType>(GEMSearchView.getViewType(viewId)) == ListView.TViewType.EFreeTextSearch
        }
    }

    override fun getButtonsCount() = GEMSearchView.getEditButtonsCount(viewId)

    override fun getEditButtonType(index: Int): Int = GEMSearchView.getEditButtonType(viewId, index)

    override fun loadBitmaps() {
        // Each bitmap is built only while null, so later calls reuse the cached one.
        selectAllBmp ?: run {
            selectAllBmp = AppUtils.createBitmap(
                GEMSearchView.getEditButtonImage(viewId, ListView.TEditButtonType.ESelectAll.ordinal, toolbarIconSize),
                toolbarIconSize, toolbarIconSize
            )
        }
        deselectAllBmp ?: run {
            deselectAllBmp = AppUtils.createBitmap(
                GEMSearchView.getEditButtonImage(viewId, ListView.TEditButtonType.EDeselectAll.ordinal, toolbarIconSize),
                toolbarIconSize, toolbarIconSize
            )
        }
    }

    fun loadToolbarData() {
        GEMSdkCall.execute {
            title = GEMSearchView.getTitle(viewId)
            hasShowOverMapButton = GEMSearchView.hasToolbarButton(viewId, ListView.TToolbarButtonType.EShowOverMap.ordinal)
            hasImportButton = GEMSearchView.hasToolbarButton(viewId, ListView.TToolbarButtonType.EImport.ordinal)
            isShowOverMapButtonEnabled = GEMSearchView.isToolbarButtonEnabled(viewId, ListView.TToolbarButtonType.EShowOverMap.ordinal)

            // Runs in the same SDK call, after the flags above are read.
            getToolbarButtons()
        }
    }

    /**
     * Refreshes only the buttons; title and toolbar flags keep their last values.
     */
    fun loadToolbarButtons() = GEMSdkCall.execute { getToolbarButtons() }

    fun loadSearchBarHintAndText() {
        GEMSdkCall.execute {
            // A null hint or text becomes an empty string.
            searchBarHint = GEMSearchView.getFilterHint(viewId) ?: ""
            searchBarText = GEMSearchView.getFilterText(viewId) ?: ""
        }
    }
}
