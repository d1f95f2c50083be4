/*
 * Holds the display state of one favourites list row: its text, selection flags, chapter type,
 * optional sort bitmaps and the section position fields that SectionedItem requires.
 */
package com.lorvonex.androidsphere.favourites.model

import android.graphics.Bitmap

import com.lorvonex.androidsphere.utils.decoration.SectionedItem

/**
 * Every property is a var with a default value, so a row can be built empty and filled in field by
 * field afterwards.
 */
data class FavouritesListItem(
    var imageId: Int = 0,
    var text: String = "",
    var description: String = "",
    var statusText: String = "",
    var statusDescription: String = "",
    var isSelected: Boolean = false,
    var isSelectable: Boolean = false,
    var chapterType: Int = -1,
    var sortImages: MutableList<Bitmap?>? = null,
    var sortSelectedButtonIndex: Int = 0,
    override var sectionIndex: Int = -1,
    override var itemIndex: Int = -1,
    override var isBottomOfChapter: Boolean = false,
    override var isTopOfChapter: Boolean = false
) : SectionedItem()
