package com.lorvonex.androidsphere.maps.model

import android.graphics.Bitmap
import com.lorvonex.androidsphere.utils.decoration.SectionedItem

/**
 * Every field has a default, so an empty row can be built and filled in later. All fields are
 * mutable and feed equals/hashCode, so changing one after storing the item in a hash set loses it.
 */
data class MapsListItem (var itemImageId: String = "",
                         var bmp: Bitmap? = null,
                         var text: String = "",
                         var description: String = "",
                         var itemStatus: Int = 0,
                         var statusBmp: Bitmap? = null,
                         var statusColor: Int = 0,
                         var statusProgress: Int = 0,
                         var statusVisible: Boolean = false,
                         var hasDeleteAction: Boolean = false,
                         var itemIsSelectable: Boolean = false,
                         var isSelected: Boolean = false,
                         override var isBottomOfChapter: Boolean = false,
                         override var isTopOfChapter: Boolean = false,
                         override var sectionIndex: Int = 0,
                         override var itemIndex: Int = 0) : SectionedItem(sectionIndex, itemIndex)
