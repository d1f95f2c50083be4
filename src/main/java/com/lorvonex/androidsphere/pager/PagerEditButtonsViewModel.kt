/*
 * Builds, for each page, the list of toolbar button bitmaps that
 * PagerEditButtonsActivity.setToolbarEditButtons reads, and holds the tab icons and search hint.
 * Subclasses supply the button count, each button's type as an ordinal of
 * PagerView.TPagerEditButtonType, and the select/deselect bitmaps through loadBitmaps.
 * getToolbarButtons combines these and stores the result in toolbarButtonsMap.
 */
package com.lorvonex.androidsphere.pager

import android.graphics.Bitmap
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication

abstract class PagerEditButtonsViewModel : ViewModel() {
    val toolbarButtonsMap = HashMap<Int, List<Bitmap?>>()
    var tabsIconsList: MutableList<Bitmap?> = ArrayList()
    var searchBarHint = ""

    protected var selectAllBmp: Bitmap? = null

    protected var deselectAllBmp: Bitmap? = null

    abstract fun getButtonsCount(page: Int): Int
    abstract fun loadBitmaps()
    abstract fun loadTabIcons()

    protected fun getToolbarButtons(page: Int) {
        // Runs first so that selectAllBmp and deselectAllBmp are set before the loop copies them.
        loadBitmaps()
        val buttonsCount = getButtonsCount(page)
        // Slots are pre-filled with null so they can be assigned by index; a type matching no
        // branch stays null. For example, a null slot at index 1 hides select-all, while one at
        // index 2 shows delete without a new icon.
        val tmpList = ArrayList<Bitmap?>(buttonsCount)
        for (i in 0..<buttonsCount) {
            tmpList.add(null)
        }

        for (i in 0..<buttonsCount) {
            val buttonType = getEditButtonType(page, i)
            when (buttonType) {
                PagerView.TPagerEditButtonType.EPen.ordinal -> {
                    val pen = AppCompatResources.getDrawable(GEMApplication.applicationContext, R.drawable.ic_mode_edit_green)
                    tmpList[i] = pen?.toBitmap()
                }

                PagerView.TPagerEditButtonType.EDelete.ordinal -> {
                    val trash = AppCompatResources.getDrawable(GEMApplication.applicationContext, R.drawable.ic_trash_green)
                    tmpList[i] = trash?.toBitmap()
                }

                PagerView.TPagerEditButtonType.EDone.ordinal -> {
                    val done = AppCompatResources.getDrawable(GEMApplication.applicationContext, R.drawable.ic_done_green)
                    tmpList[i] = done?.toBitmap()
                }

                PagerView.TPagerEditButtonType.ESelectAll.ordinal -> {
                    tmpList[i] = selectAllBmp
                }

                PagerView.TPagerEditButtonType.EDeselectAll.ordinal -> {
                    tmpList[i] = deselectAllBmp
                }
            }
        }
        // Replaces any earlier list for the page; the toolbar changes only when
        // setToolbarEditButtons runs again.
        toolbarButtonsMap[page] = tmpList
    }

    abstract fun getEditButtonType(page: Int, index: Int): Int
}
