package com.lorvonex.androidsphere.settings.model

import android.graphics.Bitmap

/**
 * One row of a settings list: a chapter header (itemType EHeader, itemIndex -1) or an item of a chapter, with
 * the values its item type shows (text, switch, int or double slider, options list, colour, status image).
 * Rows are compared by value, and a changed row is replaced by a copy.
 */
data class SettingsListItem(
    var itemType: Int = 0,
    var text: String = "",
    var description: String = "",
    var sectionIndex: Int = -1,
    var itemIndex: Int = -1,
    var enabled: Boolean = true,
    var imageType: Int = 0,
    var textValue: String = "",
    var switchChecked: Boolean = false,
    var switchText: String = "",
    var seekBarMinInt: Int = 0,
    var seekBarProgressInt: Int = 0,
    var seekBarMaxInt: Int = 0,
    var seekBarMinIntText: String = "",
    var seekBarProgressIntText: String = "",
    var seekBarMaxIntText: String = "",
    var seekBarMinDouble: Double = 0.0,
    var seekBarProgressDouble: Double = 0.0,
    var seekBarMaxDouble: Double = 0.0,
    var seekBarMinDoubleText: String = "",
    var seekBarProgressDoubleText: String = "",
    var seekBarMaxDoubleText: String = "",
    var optionsListCount: Int = 0,
    var optionsList: MutableList<DialogListItem> = mutableListOf(),
    var optionsListSelectedItemIndex: Int = -1,
    var color: Int = 0,
    var image: Bitmap? = null,
    var progress: Float = 0f,
    var badge: String = "",
    var topOfChapter: Boolean = false,
    var bottomOfChapter: Boolean = false
) {
    val isEnabled: Boolean get() = enabled

    @set:JvmName("setIsSwitchChecked")
    var isSwitchChecked: Boolean
        get() = switchChecked
        set(value) { switchChecked = value }

    val isTopOfChapter: Boolean get() = topOfChapter

    val isBottomOfChapter: Boolean get() = bottomOfChapter
}
