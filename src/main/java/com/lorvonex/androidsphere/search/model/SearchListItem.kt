/*
 * Row model for GenericExpandableAdapter. It is either a header built from chapterText, or an item
 * of type 1001 that holds an image, text, status strings and its position within a chapter.
 */
package com.lorvonex.androidsphere.search.model

import android.graphics.Bitmap
import com.lorvonex.androidsphere.adapters.expandablelist.GenericExpandableAdapter

class SearchListItem : GenericExpandableAdapter.ExpandableListItem {
    var imageType = 0
    var isSelected = false
    var imageId = -1
    var text = ""
    var description = ""
    var statusText = ""
    var statusDescription = ""
    var chapterText = ""
    var bmp: Bitmap? = null

    /**
     * Item row with every field at its default and no chapter position.
     */
    constructor() : super(1001)

    constructor(chapterText: String) : super(GenericExpandableAdapter.TYPE_HEADER) {
        this.chapterText = chapterText
    }

    /**
     * chapterIndex and positionInChapter go only to the superclass. Because imageId has a default
     * but the later parameters do not, a caller who skips imageId must pass the rest as named
     * arguments.
     */
    constructor(
        imageId: Int = -1,
        bmp: Bitmap?,
        text: String,
        description: String,
        statusText: String,
        statusDescription: String,
        chapterIndex: Int,
        positionInChapter: Int
    ) : super(
        1001,
        chapterIndex,
        positionInChapter
    ) {
        this.imageId = imageId
        this.bmp = bmp
        this.text = text
        this.description = description
        this.statusText = statusText
        this.statusDescription = statusDescription
    }
}
