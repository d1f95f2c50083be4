/*
 * Builds and refreshes a flat list of map entries for one map view, reading chapter and item data
 * from GEMMapsView inside GEMSdkCall.execute blocks. loadList rebuilds mapsListItems, chapterSizes
 * and itemsSkipped together, placing a header entry before each chapter's items.
 * refreshItemProgress and refreshItemStatus later update single entries found by chapter and item
 * index. Status bitmaps are cached per status type in statusMap, and the init block hands the view
 * id and the item list to MapsImageLoader, so that list object is shared with it.
 */
package com.lorvonex.androidsphere.maps.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.maps.GEMMapsView
import com.lorvonex.androidsphere.maps.MapsImageLoader
import com.lorvonex.androidsphere.maps.model.MapsListItem
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.maps.viewmodel.MapsViewModel.Companion.deleteText
import com.lorvonex.androidsphere.maps.viewmodel.MapsViewModel.Companion.emptyPreviewBmp
import com.lorvonex.androidsphere.maps.viewmodel.MapsViewModel.Companion.iconSize
import com.lorvonex.androidsphere.maps.viewmodel.MapsViewModel.Companion.statusIconSize

class MapsActivityViewModel(val viewId: Long) : ViewModel(), MapsViewModel {
    var isHeaderButtonEnabled = false
    /**
     * Set by loadList from the chapter count reported for this view.
     */
    var sectionCount = 0
    /**
     * One entry per loaded chapter, in chapter order, holding its item count without the header
     * entry.
     */
    val chapterSizes = mutableListOf<Int>()
    var headerButtonText = ""
    var noDataText =""
    var noDataDescription=""
    var mapsListItems = mutableListOf<MapsListItem>()
    /**
     * Running start offsets of each chapter in mapsListItems, counting one header entry per
     * chapter; with chapter sizes 3 and 2 it becomes [0, 4, 7], the last value being the total
     * list size.
     */
    var itemsSkipped = mutableListOf(0)
    /**
     * Caches one status bitmap per status type, so items sharing a status reuse the same bitmap
     * instead of fetching it again.
     */
    val statusMap = HashMap<Int,Bitmap?>()

    init{
        // MapsImageLoader keeps a reference to this list, so later loads clear and refill it in
        // place rather than replacing it.
        MapsImageLoader.viewId = viewId
        MapsImageLoader.items = mapsListItems
        if(emptyPreviewBmp==null){
            // Built only while the shared value is still null: iconSize squared pixels at four
            // bytes each, every byte set to 255.
            emptyPreviewBmp = AppUtils.createBitmap(ByteArray(iconSize * iconSize * 4).apply { fill(255.toByte()) }, iconSize, iconSize)
        }
    }
    
    /**
     * Returns the position in mapsListItems, or -1 if no entry matches; an index of -1 matches the
     * chapter's header entry.
     */
    fun findMapListItem(section: Int,index:Int):Int{
        return mapsListItems.indexOfFirst { it.sectionIndex==section && it.itemIndex==index }
    }

    /** Load the header buttons list
     *
     */
    fun loadHeaderButtons(){
        GEMSdkCall.execute {
            val count = GEMMapsView.getHeaderButtonsCount(viewId)
            if(count>0){
                for(i in 0 until count){
                    // Only the first header button's text and enabled state are kept; a null text
                    // becomes an empty string.
                    if(i==0){
                        headerButtonText = GEMMapsView.getHeaderButtonText(viewId,i)?:""
                        isHeaderButtonEnabled = GEMMapsView.isHeaderButtonEnabled(viewId,i)
                    }
                }
            }
        }
    }

    /** Load the list
     *
     */
    fun loadList(){
        GEMSdkCall.execute {
            // The delete label is fetched only while the shared companion value is empty, and it
            // is kept there for later loads.
            if(deleteText.isEmpty()){
                deleteText = GEMMapsView.getActionText(viewId,ListView.TActionType.EATDelete.ordinal)?:""
            }
            mapsListItems.clear()
            chapterSizes.clear()
            itemsSkipped.clear()
            // Re-seeds the offsets with 0 so that loadSection can always read last().
            itemsSkipped.add(0)
            sectionCount = GEMMapsView.getChaptersCount(viewId)
            // A negative count loads no chapters, which leaves the list empty.
            if(sectionCount>=0){
                for(chapter in 0 until sectionCount)
                    loadSection(chapter)

            }
        }
    }

    /**
     *  No data found Warning
     *
     */
    fun loadNoDataWarning(){
        noDataText = GEMMapsView.getNoDataText(viewId)
        noDataDescription =  GEMMapsView.getNoDataDescription(viewId)
    }
    /** Load a section of items
     * @param sectionIndex the chapter index
     */
    private fun loadSection(sectionIndex: Int){
        // Header entry for the chapter, marked by itemIndex -1 and placed before its items.
        var item = MapsListItem(text = "", sectionIndex = sectionIndex, itemIndex = -1)
        mapsListItems.add(item)
        val chapterSize = GEMMapsView.getChapterItemsCount(viewId,sectionIndex)
        chapterSizes.add(chapterSize)
        // Next chapter's offset is this chapter's start plus its items plus the header; starting
        // at 0 with 3 items gives 4.
        itemsSkipped.add(itemsSkipped.last()+chapterSize+1)
        for(index in 0 until chapterSize) {
            val title = GEMMapsView.getChapterItemText(viewId,sectionIndex,index)
            val desc = GEMMapsView.getChapterItemDescription(viewId,sectionIndex,index)
            val hasAction = GEMMapsView.chapterItemHasAction(viewId,sectionIndex,index,ListView.TActionType.EATDelete.ordinal)
            val statusType = GEMMapsView.getChapterItemStatusType(viewId,sectionIndex,index)
            val statusColor = AppUtils.getColor(GEMMapsView.getChapterItemStatusImageColor(viewId,sectionIndex,index))
            val imageId = GEMMapsView.getChapterItemImageStringId(viewId,sectionIndex,index)

            item = MapsListItem(
                sectionIndex = sectionIndex,
                itemIndex = index,
                text = title,
                description = desc,
                statusColor=statusColor,
                hasDeleteAction = hasAction,
                itemStatus = statusType,
                itemImageId = imageId
            )

            // Only the first item with a given status type fetches its image; later items with
            // that type take the cached bitmap.
            if(statusMap.containsKey(item.itemStatus)){
                item.statusBmp = statusMap[item.itemStatus]
            }
            else {
                statusMap[item.itemStatus]= AppUtils.createBitmap(GEMMapsView.getChapterItemStatusImage(viewId,sectionIndex,index,statusIconSize,statusIconSize),statusIconSize,
                    statusIconSize)
                item.statusBmp = statusMap[item.itemStatus]
            }

            // Reuses the bitmap of the most recently fetched image when the image id repeats and
            // the item index is at least 3; otherwise the image is fetched and recorded as the new
            // previous one.
            if(item.itemImageId==MapsImageLoader.previousImageId&&index>=3){
                item.bmp = MapsImageLoader.previousImageBitmap
            }
            else {
                item.bmp= AppUtils.createBitmap(GEMMapsView.getChapterItemImage(viewId,sectionIndex,index,iconSize,iconSize),iconSize,iconSize)
                MapsImageLoader.previousImageId=item.itemImageId
                MapsImageLoader.previousImageBitmap=item.bmp
            }
            mapsListItems.add(item)
        }
        // mark the first and last items of this chapter, which follow its header item
        if (chapterSize > 0) {
            // After the loop, this chapter's items are the last chapterSize entries; with its
            // header at 0 and three items, firstIndex is 1 and the bottom entry is 3.
            val firstIndex = mapsListItems.size - chapterSize
            mapsListItems[firstIndex].isTopOfChapter = true
            mapsListItems[firstIndex + chapterSize - 1].isBottomOfChapter = true
        }
    }

    fun refreshItemProgress(chapter:Int,index:Int,progress:Float){
        val itemObj =  mapsListItems.firstOrNull {
            it.sectionIndex == chapter && it.itemIndex == index
        }
        itemObj?.let{
            GEMSdkCall.execute {
            // The progress fraction is scaled to a whole percent and truncated, so 0.426 becomes
            // 42.
            it.statusProgress = (progress*100).toInt()
            if(!it.statusVisible){
                it.statusVisible = true
            }
        }}
    }
    
    fun refreshItemStatus(chapter: Int, index: Int){
        val itemObj =  mapsListItems.firstOrNull {
            it.sectionIndex == chapter && it.itemIndex == index
        }
        itemObj?.let {
            GEMSdkCall.execute {
                it.statusColor =
                    AppUtils.getColor(GEMMapsView.getChapterItemStatusImageColor(viewId,chapter,index))
                it.hasDeleteAction =
                    GEMMapsView.chapterItemHasAction(viewId,chapter,index,ListView.TActionType.EATDelete.ordinal)
                // Hides the progress shown by refreshItemProgress and re-reads the item's status
                // type from the view.
                it.statusVisible = false
                it.itemStatus = GEMMapsView.getChapterItemStatusType(viewId,chapter,index)
                if (statusMap.containsKey(it.itemStatus)) {
                    it.statusBmp = statusMap[it.itemStatus]
                } else {
                    statusMap[it.itemStatus] = AppUtils.createBitmap(
                        GEMMapsView.getChapterItemStatusImage(
                            viewId,
                            chapter,
                            index,
                            statusIconSize,
                            statusIconSize
                        ), statusIconSize,
                        statusIconSize
                    )
                    it.statusBmp = statusMap[it.itemStatus]
                }
            }
        }
    }

    override fun loadActions(
        map: Int,
        name: Int,
        serverAdvise: Int
    ): Boolean {
        return super.loadActions(map, name, serverAdvise)
    }

    override fun loadActions(sectionIndex: Int, itemIndex: Int): Boolean {
        // Starts false; the result is whatever the execute block has assigned by the time of the
        // return.
        var hasAction = false
        GEMSdkCall.execute {
        hasAction = GEMMapsView.chapterItemHasAction(
            viewId,
            sectionIndex,
            itemIndex,
            ListView.TActionType.EATDelete.ordinal
        )}
        return hasAction
    }

}
