package com.lorvonex.androidsphere.map.model

import android.graphics.Bitmap
import com.lorvonex.androidsphere.utils.decoration.SectionedItem

/**
 * sectionIndex and itemIndex have no defaults, so callers must pass both; they are forwarded to
 * SectionedItem.
 */
data class MapLayersListItem(
    var image :Bitmap? = null,
    var text  :String = "",
    var isChecked :Boolean = false,
    override var isBottomOfChapter: Boolean = false,
    override var isTopOfChapter: Boolean = false,
    override var sectionIndex: Int,
    override var itemIndex: Int
) : SectionedItem(sectionIndex, itemIndex)
