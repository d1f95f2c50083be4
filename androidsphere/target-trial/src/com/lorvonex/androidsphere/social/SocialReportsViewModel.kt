package com.lorvonex.androidsphere.social

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.utils.AppUtils

class SocialReportsViewModel(val viewId: Long) : ViewModel() {

    var title : String? = ""
    var socialReportsList: List<SocialReportItem> = ArrayList()
    /**
     * The maps_item_height dimension, truncated to whole pixels, is used as both width and height
     * of each icon.
     */
    private val iconSize = GEMApplication.appResources.getDimension(R.dimen.maps_item_height).toInt()

    fun load()
    {

        GEMSdkCall.execute {
            title = GEMSocialReportsView.getTitle(viewId)
            val count = GEMSocialReportsView.getItemsCount(viewId)
            // A count of zero or less leaves the list as the initial empty one.
            if(count>0)
            {
                // The list is first filled with default items, then each index gets its text and a
                // square iconSize bitmap.
                socialReportsList = ArrayList(List(count){
                    SocialReportItem()
                })

                for(index in 0 until count)
                {
                    socialReportsList[index]?.apply {
                        text = GEMSocialReportsView.getItemText(viewId,index)
                        val imgData = GEMSocialReportsView.getItemImage(viewId,index,iconSize,iconSize)
                        icon = AppUtils.createBitmap(imgData, iconSize, iconSize)
                    }
                }
            }
        }
    }

}
