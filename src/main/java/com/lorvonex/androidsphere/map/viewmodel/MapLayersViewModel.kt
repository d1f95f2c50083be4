/*
 * Builds at construction a flat list of map layer entries for one view id, reading the title,
 * chapters and items from GEMMapLayersView inside GEMSdkCall.execute. Each non-empty chapter
 * yields a header entry (itemIndex -1) followed by its items. loadSection must store a chapter's
 * count in chapterSizes before getMapLayersListItem reads it, and the refresh methods only update
 * isChecked on existing entries.
 */
package com.lorvonex.androidsphere.map.viewmodel

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.GEMMapLayersView
import com.lorvonex.androidsphere.map.model.MapLayersListItem
import com.lorvonex.androidsphere.utils.AppUtils

class MapLayersViewModel(val viewId: Long) : ViewModel() {

    private var sectionCount = 0

    var mapLayersList: MutableList<MapLayersListItem> = mutableListOf()

    val chapterSizes = mutableListOf<Int>()

    /**
     * Used as both the width and the height of each requested item image, with the pixel dimension
     * truncated to Int.
     */
    private val iconSize = GEMApplication.appResources.getDimension(R.dimen.map_style_progress_size).toInt()

    var title: String? = ""

    init {
        loadTitle()
        getItemsList()
    }

    private fun loadTitle() = GEMSdkCall.execute {
        title = GEMMapLayersView.getTitle(viewId)
    }

    private fun getItemsList() {
        mapLayersList.clear()
        chapterSizes.clear()

        GEMSdkCall.execute {
            sectionCount = GEMMapLayersView.getChaptersCount(viewId)
            // A negative count adds nothing and leaves both lists empty.
            if (sectionCount >= 0) {
                for (i in 0 until sectionCount)
                    mapLayersList.addAll(loadSection(i))
            }
        }
    }

    fun loadSection(sectionIndex: Int): MutableList<MapLayersListItem> {
        val items = mutableListOf<MapLayersListItem>()

        val chapterCount = GEMMapLayersView.getChapterItemsCount(viewId, sectionIndex)
        // An empty chapter adds no header and records no size, so later chapter indexes may run
        // past the end of chapterSizes.
        if (chapterCount <= 0) return mutableListOf()

        // Pads with zeros so the count lands at its chapter index: if chapter 0 was empty and
        // chapter 1 has 3 items, chapterSizes becomes [0, 3]. An existing entry is replaced,
        // keeping one entry per chapter.
        while (chapterSizes.size < sectionIndex)
            chapterSizes.add(0)
        if (sectionIndex < chapterSizes.size)
            chapterSizes.removeAt(sectionIndex)
        chapterSizes.add(sectionIndex, chapterCount)

        for (i in 0 until chapterCount)
            items.add(getMapLayersListItem(sectionIndex, i))

        items[0].isTopOfChapter = true
        items[chapterCount - 1].isBottomOfChapter = true

        // Section header entry
        items.add(0, MapLayersListItem(sectionIndex = sectionIndex, itemIndex = -1))

        return items
    }

    fun getMapLayersListItem(chapter: Int, index: Int): MapLayersListItem {
        val imageData = GEMMapLayersView.getChapterItemImage(viewId, chapter, index, iconSize, iconSize)
        val bitmap = AppUtils.createBitmap(imageData, iconSize, iconSize)
        val text = GEMMapLayersView.getChapterItemText(viewId, chapter, index)
        return MapLayersListItem(image = bitmap,
                                 text = text,
                                 isChecked = GEMMapLayersView.isChapterItemSelected(viewId, chapter, index),
                                 isBottomOfChapter = index == (chapterSizes[chapter] - 1),
                                 isTopOfChapter = index == 0,
                                 sectionIndex = chapter,
                                 itemIndex = index)
    }

    fun refreshSectionSelection(chapter: Int) = GEMSdkCall.execute {
        mapLayersList.forEach {
            if (it.sectionIndex == chapter)
                it.isChecked = GEMMapLayersView.isChapterItemSelected(viewId, chapter, it.itemIndex)
        }
    }

    fun refreshItemSelection(chapter: Int, index: Int) = GEMSdkCall.execute {
        // indexOfFirst gives -1 when no entry matches, and the check then leaves the list
        // unchanged.
        val listItemIndex = mapLayersList.indexOfFirst { it.sectionIndex == chapter && it.itemIndex == index }
        if (listItemIndex >= 0 && listItemIndex < mapLayersList.size)
            mapLayersList[listItemIndex].isChecked = GEMMapLayersView.isChapterItemSelected(viewId, chapter, index)
    }
}
