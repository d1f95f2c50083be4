package com.lorvonex.androidsphere.settings

import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.settings.model.OptionsListItem
import com.lorvonex.androidsphere.utils.AppUtils

class OptionsListViewModel(var viewId: Long) : ViewModel() {
    /**
     * The preview width is the dimension in pixels, truncated to an int.
     */
    private val imageWidth = GEMApplication.appResources.getDimension(R.dimen.nav_top_panel_min_height).toInt()

    var viewType: Int = 0
    var title = ""
    var configured = false
    var optionsList: List<OptionsListItem> = ArrayList()

    init {
        GEMSdkCall.execute {
            this.viewType = GEMOptionsListView.getViewType(viewId)

            this.fetchTitle()
        }
    }

    fun loadTitle() {
        GEMSdkCall.execute {
            this.fetchTitle()
        }
    }

    fun load() {
        GEMSdkCall.execute {
            this.getList()
        }
    }

    private fun fetchTitle() {
        this.title = GEMOptionsListView.getTitle(viewId)
    }

    private fun getList() {
        val itemCount = GEMOptionsListView.getItemsCount(viewId)
        // A negative count keeps the previous list; zero yields an empty list.
        if (itemCount >= 0) {
            optionsList = mutableListOf<OptionsListItem>().apply {
                for (i in 0 until itemCount) {
                    this.add(OptionsListItem())
                }
            }
            for (i in 0 until itemCount) {
                val item = optionsList[i]
                item.apply {
                    text = GEMOptionsListView.getItemText(viewId, i)
                    description = GEMOptionsListView.getItemDescription(viewId, i)
                    // The selected index belongs to the view, so every item gets the same value.
                    selectedItemIndex = GEMOptionsListView.getSelectedItemIndex(viewId)
                    // Passed to getItemPreview and read afterwards, so the bitmap uses the
                    // requested width and the height found in it.
                    val imageHeight = ListView.TImageHeight()
                    val imageByteArray = GEMOptionsListView.getItemPreview(viewId, i, imageWidth, imageHeight)
                    icon = AppUtils.createBitmap(imageByteArray, imageWidth, imageHeight.height)
                }
            }
        }
    }
}
