/*
 * Lists the options of one setting, picked out by view, chapter and setting indices, as a
 * selectable list whose highlighted row comes from GEMSettingsView. updateData rebuilds the whole
 * list on each call. A tap passes the chosen index back to the model through
 * didTapOptionsListItem.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext

import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.screens.ListScreen
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.utils.AppUtils

class SelectableSettingsScreen(context: CarContext, private val viewId: Long, private val chapterIndex: Int, private val indexSetting: Int) : ListScreen(context) {

    val modelView = GEMSettingsView

    override fun updateData() {
        GEMSdkCall.execute {
            // This object is passed to getOptionsListImage, and its height field is then used for
            // the bitmap, so the icon takes whatever height it holds after that call.
            val height = GEMSettingsView.TImageHeight()
            headerAction = UIActionModel.backModel()
            listItemModelList = ArrayList<GenericListItemModel>()
            selectableList = true

            selectedItemIndex = modelView.getOptionsListSelectedItemIndex(viewId, chapterIndex, indexSetting)

            val count = modelView.getOptionsListCount(viewId, chapterIndex, indexSetting)
            for (i in 0 until count) {
                val text = modelView.getOptionsListText(viewId, chapterIndex, indexSetting, i)
                val image = modelView.getOptionsListImage(viewId, chapterIndex, indexSetting, i, 100, height)
                val description = modelView.getOptionsListDescription(viewId, chapterIndex, indexSetting, i)

                val model = GenericListItemModel()

                model.title = text
                model.description = description
                // Width 100 matches the width requested from getOptionsListImage above.
                model.icon = AppUtils.createBitmap(image, 100, height.height)

                listItemModelList.add(model)
            }
        }
    }

    override fun didSelectItem(index: Int) {
        GEMSdkCall.execute {
            modelView.didTapOptionsListItem(viewId, chapterIndex, indexSetting, index)
        }
    }
}
