package com.lorvonex.androidsphere.list

import android.graphics.Bitmap
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication

abstract class ListEditButtonsViewModel : ViewModel() {
    @JvmField protected var selectAllBmp: Bitmap? = null
    @JvmField protected var deselectAllBmp: Bitmap? = null

    var toolbarButtonsList = mutableListOf<Bitmap?>()
    var searchBarHint = ""

    abstract fun getButtonsCount(): Int
    abstract fun getEditButtonType(index: Int): Int
    abstract fun loadBitmaps()

    fun getSelectAllBmp() = selectAllBmp

    fun setSelectAllBmp(selectAllBmp: Bitmap?) {
        this.selectAllBmp = selectAllBmp
    }

    fun getDeselectAllBmp() = deselectAllBmp

    fun setDeselectAllBmp(deselectAllBmp: Bitmap?) {
        this.deselectAllBmp = deselectAllBmp
    }

    /**
     * Calls loadBitmaps first so the select-all and deselect-all bitmaps are set before the loop
     * copies them into slots.
     */
    open fun getToolbarButtons() {
        loadBitmaps()

        val buttonsCount = getButtonsCount()
        // A negative count leaves the previous list in place; a count of zero gives an empty list.
        if (buttonsCount < 0) return

        // Start from a fresh list holding one slot per button
        toolbarButtonsList = mutableListOf()
        // Pre-filling with null makes the indexed assignments below valid; a type code that
        // matches no case keeps its null slot.
        for (index in 0 until buttonsCount) {
            toolbarButtonsList.add(null)
        }

        for (index in 0 until buttonsCount) {
            // Codes are compared with TEditButtonType ordinals, so they must follow that enum's
            // declaration order.
            when (getEditButtonType(index)) {
                ListView.TEditButtonType.EPen.ordinal ->
                    toolbarButtonsList[index] = AppCompatResources.getDrawable(
                        GEMApplication.applicationContext,
                        R.drawable.ic_mode_edit_white,
                    )?.toBitmap()

                ListView.TEditButtonType.EDelete.ordinal ->
                    toolbarButtonsList[index] = AppCompatResources.getDrawable(
                        GEMApplication.applicationContext,
                        R.drawable.ic_trash_white,
                    )?.toBitmap()

                ListView.TEditButtonType.EDone.ordinal ->
                    toolbarButtonsList[index] = AppCompatResources.getDrawable(
                        GEMApplication.applicationContext,
                        R.drawable.ic_done_white,
                    )?.toBitmap()

                // Reuses the stored bitmaps instead of loading a drawable; the slot stays null if
                // loadBitmaps set none.
                ListView.TEditButtonType.ESelectAll.ordinal ->
                    toolbarButtonsList[index] = selectAllBmp

                ListView.TEditButtonType.EDeselectAll.ordinal ->
                    toolbarButtonsList[index] = deselectAllBmp
            }
        }
    }
}
