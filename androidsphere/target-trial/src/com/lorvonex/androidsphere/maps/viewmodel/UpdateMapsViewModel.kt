package com.lorvonex.androidsphere.maps.viewmodel

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.maps.GEMUpdateMapsView
import com.lorvonex.androidsphere.maps.model.UpdateMapsItem
import com.lorvonex.androidsphere.utils.AppUtils

class UpdateMapsViewModel(val viewId: Long) : ViewModel()
{
    val iconSize                = GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
    private val statusIconSize  = GEMApplication.appResources.getDimension(R.dimen.status_icon_size).toInt()

    // variables
    var headerButtonText:       String              = ""
    var noDataText:             String              = ""
    var noDataDescription:      String              = ""
    var updateMapsList:     List<UpdateMapsItem>    = ArrayList()

    fun loadHeaderButtons()
    {
        GEMSdkCall.execute {

            // get header buttons count
            val headerButtonsCount   = GEMUpdateMapsView.getHeaderButtonsCount(viewId)

            // Only the first header button's text is stored; a null text becomes an empty string.
            if (headerButtonsCount > 0)
            {
                for (i in 0 until headerButtonsCount)
                {
                    if (i == 0)
                    {
                        headerButtonText = GEMUpdateMapsView.getHeaderButtonText(viewId, 0) ?: ""
                    }
                }
            }
        }
    }

    fun load(firstTime: Boolean)
    {
        GEMSdkCall.execute {

            // get the number of maps
            val itemsCount = GEMUpdateMapsView.getItemsCount(viewId)
            // A negative count is treated as failure, and the previous list is left unchanged.
            if (itemsCount < 0) return@execute

            // create the list with the new maps
            updateMapsList   = ArrayList(itemsCount)
            // Items are created first so list positions match the view's item indexes while
            // filling.
            for (i in 0 until itemsCount) {
                updateMapsList += UpdateMapsItem()
            }

            // fill the list
            for (i in 0 until itemsCount) {
                updateMapsList[i]?.apply {
                    // image
                    bmp = AppUtils.createBitmap(GEMUpdateMapsView.getItemImage(viewId, i ,iconSize, iconSize), iconSize, iconSize)
                    // text
                    text = GEMUpdateMapsView.getItemText(viewId, i)
                    // description
                    description = GEMUpdateMapsView.getItemDescription(viewId, i)
                    // status image
                    statusBmp = AppUtils.createBitmap(GEMUpdateMapsView.getItemStatusImage(viewId, i, statusIconSize, statusIconSize), statusIconSize, statusIconSize)
                }
            }

            // texts shown when the list is empty
            if (firstTime) {
                // Only fetched on the first load; later reloads keep these texts.
                noDataText          = GEMUpdateMapsView.getNoDataText(viewId)
                noDataDescription   = GEMUpdateMapsView.getNoDataDescription(viewId)
            }
        }
    }

    fun refreshItemProgress(index: Int, progress: Float) {
        if (index < 0 || index >= updateMapsList.size) return
        // Converts a 0..1 fraction to a truncated percent, e.g. 0.427 gives 42.
        updateMapsList[index]?.statusProgress = (progress * 100).toInt()
        // The first progress update makes the status visible.
        if (updateMapsList[index]?.statusVisible == false) {
            updateMapsList[index]?.statusVisible = true
        }
    }

    fun refreshItemStatus(index: Int) {
        // The index is checked before the SDK call, against the list as it is at that moment.
        if (index < 0 || index >= updateMapsList.size) return
        GEMSdkCall.execute {
            updateMapsList[index]?.apply {
                statusBmp = AppUtils.createBitmap(GEMUpdateMapsView.getItemStatusImage(viewId, index, statusIconSize, statusIconSize), statusIconSize, statusIconSize)
                // Progress has finished, so the status image is refreshed and the progress display
                // hidden.
                statusVisible = false
            }
        }
    }
}
