package com.lorvonex.androidsphere.settings

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.settings.model.DialogListItem
import com.lorvonex.androidsphere.settings.model.SettingsListItem
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Holds the rows of one SDK settings view (viewId) as a flat list: each non-empty chapter becomes
 * a header row followed by its items.
 */
class SettingsViewModel(val viewId: Long) : ViewModel() {
    var searchHint: String = ""
    var title: String = ""
    var hasSearchBar: Boolean = false

    var settingsList = mutableListOf<SettingsListItem>()
    val chaptersSizes = mutableListOf<Int>()

    /**
     * Dimension in pixels truncated to Int; used as the requested width for every option and
     * status image.
     */
    var imageWidth: Int = GEMApplication.appResources.getDimension(R.dimen.nav_top_panel_min_height).toInt()
    var ptDateTimePickerSelectedItemIndexAtStartup: Int = -1
    var ptDateTimePickerSelectedItemIndex: Int = -1
    var ptDateTimePickerReferenceTimeYear: Int = 0
    var ptDateTimePickerReferenceTimeMonth: Int = 0
    var ptDateTimePickerReferenceTimeDay: Int = 0
    var ptDateTimePickerReferenceTimeHour: Int = 0
    var ptDateTimePickerReferenceTimeMinute: Int = 0

    var itemsHaveImages: Boolean = false

    /**
     * Toolbar data is read before the list is loaded.
     */
    init {
        loadToolbarData()
        load()
    }

    private fun loadToolbarData() {
        GEMSdkCall.execute {
            hasSearchBar = GEMSettingsView.hasSearchBar(viewId)
            // Only one of searchHint and title is filled; the other stays empty.
            if (hasSearchBar) {
                searchHint = GEMSettingsView.getSearchHint(viewId)
            } else {
                title = GEMSettingsView.getTitle(viewId)
            }
        }
    }

    /**
     * Reloads from the SDK; settingsList and chaptersSizes are both cleared first, so calling it
     * again replaces the rows instead of appending.
     */
    fun load() {
        settingsList.clear()

        GEMSdkCall.execute {
            itemsHaveImages = GEMSettingsView.itemsHaveImages(viewId)
            val chaptersCount = GEMSettingsView.getChaptersCount(viewId)

            chaptersSizes.clear()

            for (i in 0 until chaptersCount) {
                val itemsCount = GEMSettingsView.getItemsCount(viewId, i)

                // Empty chapters get no header and no chaptersSizes entry, so chaptersSizes
                // positions stop matching chapter index i once one is skipped; rows keep the SDK
                // index in sectionIndex.
                if (itemsCount <= 0) continue

                val list = MutableList(itemsCount) { SettingsListItem() }
                val chapter = list.apply {
                    val chapterText = GEMSettingsView.getChapterText(viewId, i)

                    this.forEach {
                        // indexOf compares with equals, so j equals the loop position only while
                        // no earlier item in this chapter is equal to this one.
                        val j = this.indexOf(it)

                        it.itemType = GEMSettingsView.getItemType(viewId, i, j)
                        it.text = GEMSettingsView.getItemText(viewId, i, j)
                        it.description = GEMSettingsView.getItemDescription(viewId, i, j)
                        it.sectionIndex = i
                        it.itemIndex = this.indexOf(it)
                        it.enabled = GEMSettingsView.isItemEnabled(viewId, i, j)

                        // Without images, imageType keeps its default value.
                        if (itemsHaveImages) {
                            it.imageType = GEMSettingsView.getItemImageType(viewId, i, j)
                        }

                        val type = it.itemType

                        // Item types are compared by enum ordinal, so TSettingItemType must stay
                        // in the same order as the SDK's integer types.
                        if (type == GEMSettingsView.TSettingItemType.EText.ordinal) {
                            it.textValue = GEMSettingsView.getItemTextValue(viewId, i, j)
                        } else if (type == GEMSettingsView.TSettingItemType.EDouble.ordinal) {
                            it.seekBarMinDouble = GEMSettingsView.getDoubleMinValue(viewId, i, j)
                            it.seekBarProgressDouble = GEMSettingsView.getDoubleValue(viewId, i, j)
                            it.seekBarMaxDouble = GEMSettingsView.getDoubleMaxValue(viewId, i, j)
                            it.seekBarMinDoubleText =
                                GEMSettingsView.getDoubleMinTextValue(viewId, i, j)
                            it.seekBarProgressDoubleText =
                                GEMSettingsView.getDoubleTextValue(viewId, i, j)
                            it.seekBarMaxDoubleText =
                                GEMSettingsView.getDoubleMaxTextValue(viewId, i, j)
                        } else if (type == GEMSettingsView.TSettingItemType.EInt.ordinal) {
                            it.seekBarMinInt = GEMSettingsView.getIntMinValue(viewId, i, j)
                            it.seekBarProgressInt = GEMSettingsView.getIntValue(viewId, i, j)
                            it.seekBarMaxInt = GEMSettingsView.getIntMaxValue(viewId, i, j)
                            it.seekBarMinIntText = GEMSettingsView.getIntMinTextValue(viewId, i, j)
                            it.seekBarProgressIntText = GEMSettingsView.getIntTextValue(viewId, i, j)
                            it.seekBarMaxIntText = GEMSettingsView.getIntMaxTextValue(viewId, i, j)
                        } else if (type == GEMSettingsView.TSettingItemType.EOptionsList.ordinal) {
                            it.optionsListCount =
                                GEMSettingsView.getOptionsListCount(viewId, i, j)

                            // Allocated with the reported count and filled by index below; a count
                            // of 0 leaves an empty list.
                            it.optionsList =
                                MutableList(it.optionsListCount) { DialogListItem() }

                            for (optionIndex in 0 until it.optionsListCount) {
                                val optionsListText =
                                    GEMSettingsView.getOptionsListText(viewId, i, j, optionIndex)
                                val optionsListDescription =
                                    GEMSettingsView.getOptionsListDescription(
                                        viewId, i, j, optionIndex
                                    )
                                // Passed to getOptionsListImage, which reports the image height in
                                // it; read only after that call.
                                val imageHeight = GEMSettingsView.TImageHeight()
                                val imageData = GEMSettingsView.getOptionsListImage(
                                    viewId, i, j, optionIndex, imageWidth, imageHeight
                                )
                                val optionsListBitmap = AppUtils.createBitmap(
                                    imageData, imageWidth, imageHeight.height
                                )

                                it.optionsList[optionIndex] = DialogListItem(
                                    optionsListBitmap, optionsListText, optionsListDescription
                                )
                            }

                            it.optionsListSelectedItemIndex =
                                GEMSettingsView.getOptionsListSelectedItemIndex(viewId, i, j)
                        } else if (type == GEMSettingsView.TSettingItemType.EBoolean.ordinal) {
                            it.switchChecked = GEMSettingsView.getBoolValue(viewId, i, j)
                        } else if (type == GEMSettingsView.TSettingItemType.EPTDateTimePicker.ordinal) {

                            // Stored on the view model, not the item, so with several picker items
                            // the last one read wins.
                            ptDateTimePickerSelectedItemIndex = GEMSettingsView.getPTSelectedItemIndex(viewId, i, j)
                            // Only load() writes this copy, so it keeps the index read here while
                            // the selected index is changed later.
                            ptDateTimePickerSelectedItemIndexAtStartup = ptDateTimePickerSelectedItemIndex

                            ptDateTimePickerReferenceTimeYear = GEMSettingsView.getPTReferenceTimeYear(viewId, i, j)
                            ptDateTimePickerReferenceTimeMonth = GEMSettingsView.getPTReferenceTimeMonth(viewId, i, j)
                            ptDateTimePickerReferenceTimeDay = GEMSettingsView.getPTReferenceTimeDay(viewId, i, j)
                            ptDateTimePickerReferenceTimeHour = GEMSettingsView.getPTReferenceTimeHour(viewId, i, j)
                            ptDateTimePickerReferenceTimeMinute = GEMSettingsView.getPTReferenceTimeMinute(viewId, i, j)
                        } else if (type == GEMSettingsView.TSettingItemType.ETextWithStatusImage.ordinal) {
                            val imageData =
                                GEMSettingsView.getItemStatusImage(viewId, i, j, imageWidth)
                            // Status images are square, imageWidth on both sides.
                            it.image = AppUtils.createBitmap(imageData, imageWidth, imageWidth)
                            it.progress =
                                GEMSettingsView.getItemStatusProgress(viewId, i, j)
                            it.badge =
                                GEMSettingsView.getItemStatusBadge(viewId, i, j)
                        } else if (type == GEMSettingsView.TSettingItemType.EDoubleOptionsList.ordinal) {
                            it.seekBarMinDouble = GEMSettingsView.getDoubleMinValue(viewId, i, j)
                            it.seekBarProgressDouble = GEMSettingsView.getDoubleValue(viewId, i, j)
                            it.seekBarMaxDouble = GEMSettingsView.getDoubleMaxValue(viewId, i, j)
                            it.seekBarMinDoubleText =
                                GEMSettingsView.getDoubleMinTextValue(viewId, i, j)
                            it.seekBarProgressDoubleText =
                                GEMSettingsView.getDoubleTextValue(viewId, i, j)
                            it.seekBarMaxDoubleText =
                                GEMSettingsView.getDoubleMaxTextValue(viewId, i, j)

                            it.optionsListCount =
                                GEMSettingsView.getOptionsListCount(viewId, i, j)
                            it.optionsList =
                                MutableList(it.optionsListCount) { DialogListItem() }

                            for (optionIndex in 0 until it.optionsListCount) {
                                val optionsListText =
                                    GEMSettingsView.getOptionsListText(viewId, i, j, optionIndex)
                                val optionsListDescription =
                                    GEMSettingsView.getOptionsListDescription(
                                        viewId, i, j, optionIndex
                                    )
                                val imageHeight = GEMSettingsView.TImageHeight()
                                val imageData = GEMSettingsView.getOptionsListImage(
                                    viewId, i, j, optionIndex, imageWidth, imageHeight
                                )
                                val optionsListBitmap = AppUtils.createBitmap(
                                    imageData, imageWidth, imageHeight.height
                                )

                                it.optionsList[optionIndex] = DialogListItem(
                                    optionsListBitmap, optionsListText, optionsListDescription
                                )
                            }

                            it.optionsListSelectedItemIndex =
                                GEMSettingsView.getOptionsListSelectedItemIndex(viewId, i, j)
                        } else if (type == GEMSettingsView.TSettingItemType.EBoolOptionsList.ordinal) {
                            it.switchChecked = GEMSettingsView.getBoolValue(viewId, i, j)
                            it.switchText = GEMSettingsView.getItemBoolText(viewId, i, j)

                            it.optionsListCount =
                                GEMSettingsView.getOptionsListCount(viewId, i, j)

                            it.optionsList = MutableList(it.optionsListCount) { DialogListItem() }

                            for (optionIndex in 0 until it.optionsListCount) {
                                val optionsListText =
                                    GEMSettingsView.getOptionsListText(viewId, i, j, optionIndex)
                                val optionsListDescription =
                                    GEMSettingsView.getOptionsListDescription(
                                        viewId, i, j, optionIndex
                                    )
                                val imageHeight = GEMSettingsView.TImageHeight()
                                val imageData = GEMSettingsView.getOptionsListImage(
                                    viewId, i, j, optionIndex, imageWidth, imageHeight
                                )
                                val optionsListBitmap = AppUtils.createBitmap(
                                    imageData, imageWidth, imageHeight.height
                                )

                                it.optionsList[optionIndex] = DialogListItem(
                                    optionsListBitmap, optionsListText, optionsListDescription
                                )
                            }

                            it.optionsListSelectedItemIndex =
                                GEMSettingsView.getOptionsListSelectedItemIndex(viewId, i, j)
                        } else if (type == GEMSettingsView.TSettingItemType.EColorPicker.ordinal) {
                            // Color items keep their value in the int getter and are turned into a
                            // color here.
                            val colorValue = GEMSettingsView.getIntValue(viewId, i, j)
                            it.color = AppUtils.getColor(colorValue)
                        }
                    }

                    if (this.isNotEmpty()) {
                        this[0].topOfChapter = true
                        // Size is still itemsCount here because the header is not inserted yet, so
                        // the flags land on real items and never on the header.
                        this[itemsCount - 1].bottomOfChapter = true
                    }

                    // Chapter header goes in front of the chapter's items
                    this.add(
                        0,
                        SettingsListItem(
                            itemType = GEMSettingsView.TSettingItemType.EHeader.ordinal,
                            text = chapterText,
                            sectionIndex = i,
                            itemIndex = -1
                        )
                    )
                }
                // apply returns the same list, header included.
                settingsList.addAll(chapter)
                // Counts items without the header: chapters of 3 and 2 items add 7 rows to
                // settingsList but [3, 2] to chaptersSizes.
                chaptersSizes.add(itemsCount)
            }
        }
    }

    /**
     * Re-reads one status image at imageWidth; the cast throws if execute returns null or
     * something that is not a ByteArray.
     */
    fun getImageData(sectionIndex: Int, itemIndex: Int): ByteArray =
        GEMSdkCall.execute {
            GEMSettingsView.getItemStatusImage(
                viewId, sectionIndex, itemIndex, imageWidth
            )
        } as ByteArray
}
