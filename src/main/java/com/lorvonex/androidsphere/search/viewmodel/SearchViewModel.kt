/*
 * Copies the state of one SDK search view, picked by viewId, into plain Kotlin fields and bitmaps
 * that the UI can read. Each loader runs its SDK reads inside GEMSdkCall.execute and fills its own
 * fields: the title, header buttons, action labels, list rows and, for free-text views, recent
 * searches. initialLoad must run before loadRecentsList, because it sets isFreeTextSearchView, and
 * recents are only queried when that flag is set. A row holds either its own bitmap or an image id
 * whose bitmap is shared through imagesMap, so readers must check both places. Item indices sent
 * to the SDK are positions in the one-chapter layout, while the many-chapter layout mixes chapter
 * header rows in with the items.
 */
package com.lorvonex.androidsphere.search.viewmodel

import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.search.GEMSearchView
import com.lorvonex.androidsphere.search.model.SearchListItem
import com.lorvonex.androidsphere.utils.AppUtils.createBitmap
import com.lorvonex.sdk.util.EnumHelp
import java.util.HashMap

/**
 * Holds no SDK handle of its own, and every query passes viewId, so one instance reads exactly one
 * search view. The load methods write public vars that the view layer then reads.
 */
class SearchViewModel(val viewId: Long) : ViewModel() {
    /** The title text to be displayed in the header of the search view. */
    var title: String? = ""
    /** Display style of the header buttons. */
    var headerButtonsDisplayStyle = 0
    /** The images displayed on the header buttons. */
    var buttonsImages: Array<Bitmap?> = arrayOf()
    /** The number of header buttons. */
    var buttonsCount = 0
    /** Items of the search list. */
    var searchList = mutableListOf<SearchListItem>()
    /** Recents search list, only loaded on free text search. */
    var recentsList = mutableListOf<SearchListItem>()
    /** Visibility of the recents list. */
    val recentsListVisibility by lazy {
        MutableLiveData(false)
    }
    /** Returns the text action assigned to the item action typed as [ListView.TActionType.EATDelete]. */
    var deleteText = ""
    /** Returns the text action assigned to the item action typed as [ListView.TActionType.EATEdit]. */
    var editText = ""
    /** Returns the text action assigned to the item action typed as [ListView.TActionType.EATSetImage]. */
    var setImageText = ""


    /** The search filter string; empty if no search filter was specified. */
    var searchFilterString = ""
    /** Indicates whether the list items are allowed to change their location in the list. */
    var canMoveItems = false
    /** The search list type to be displayed by the search view window. */
    var searchListType = 0
    /** Whether the list items use typed images instead of image ids. */
    var itemsHaveTypedImages = false
    /** The free text search view is handled differently because it contains the recent list. */
    var isFreeTextSearchView = false
    /**
     * Action flags for the single item last passed to loadActions. They belong to the whole view
     * model, so a later call for another position overwrites them.
     */
    var hasDeleteAction = false
    var hasEditAction = false
    var hasSetImageAction = false
    /** Holds all different images from the search list. */
    val imagesMap = HashMap<Int, Bitmap?>()
    /** Holds the number of recents items on free text search. */
    var recentsListCount = 0

    /**
     * Header button bitmaps are this many pixels high. The dimension is read in pixels and
     * truncated to an Int.
     */
    private val headerButtonsImageSize = GEMApplication.appResources.getDimension(R.dimen.nav_speed_panel_sign_size).toInt()
    /**
     * Height in pixels of every list and recent item bitmap. Each width is scaled from this height
     * by the image's aspect ratio.
     */
    private val iconSize = GEMApplication.appResources.getDimension(R.dimen.map_style_progress_size).toInt()


    /**
     * Reads the list type and header buttons, then records whether the view is the free-text kind,
     * which loadRecentsList checks before it queries recents.
     */
    fun initialLoad() = GEMSdkCall.execute {
        searchListType = GEMSearchView.getListType(viewId)

        getButtons()

        // The SDK returns the view type as an ordinal, which EnumHelp maps back to the enum before
        // the comparison.
        isFreeTextSearchView =
            EnumHelp.fromOrdinal<ListView.TViewType>(GEMSearchView.getViewType(viewId)) == ListView.TViewType.EFreeTextSearch
    }

    fun loadTitle() {
        GEMSdkCall.execute {
            title = GEMSearchView.getTitle(viewId)
        }
    }

    /**
     * Re-reads the header buttons without touching the list type or the view kind.
     */
    fun loadButtons() = GEMSdkCall.execute {
        getButtons()
    }


    /**
     * Queries the three item actions for position pos. The results go into the class-level
     * has*Action fields, not onto the item.
     */
    fun loadActions(pos: Int) {
        GEMSdkCall.execute {
            searchList[pos]?.apply {
                hasDeleteAction = GEMSearchView.itemHasAction(viewId, pos, ListView.TActionType.EATDelete.ordinal)
                hasEditAction = GEMSearchView.itemHasAction(viewId, pos, ListView.TActionType.EATEdit.ordinal)
                hasSetImageAction = GEMSearchView.itemHasAction(viewId, pos, ListView.TActionType.EATSetImage.ordinal)
            }
        }
    }


    /**
     * Rebuilds searchList from the SDK according to the current list type, and also refreshes the
     * action labels, the move permission and the shared images.
     */
    fun loadList() {
        GEMSdkCall.execute {
            // Each action label is fetched only while it is still empty, so a non-empty label is
            // kept across reloads. A null result is stored as empty and requested again on the
            // next load.
            if(deleteText.isEmpty()) {
                deleteText = GEMSearchView.getActionText(viewId, ListView.TActionType.EATDelete.ordinal) ?: ""
            }
            if(editText.isEmpty()) {
                editText = GEMSearchView.getActionText(viewId, ListView.TActionType.EATEdit.ordinal) ?: ""
            }
            if(setImageText.isEmpty()) {
                setImageText = GEMSearchView.getActionText(viewId, ListView.TActionType.EATSetImage.ordinal) ?: ""
            }

            canMoveItems = GEMSearchView.canMoveItems(viewId)

            // The list type is re-read on every load because the branch below depends on it. A
            // type that matches neither branch leaves searchList as it was.
            searchListType = GEMSearchView.getListType(viewId)

            when (searchListType) {
                ListView.TListType.EOneChapterList.ordinal -> {
                    val arraySize = GEMSearchView.getItemsCount(viewId)

                    // A count of zero gives an empty list. A negative count skips the rebuild and
                    // keeps the previous list.
                    if (arraySize >= 0) {
                        // Rows are created up front so the loop can fill each one in place at its
                        // SDK index j.
                        searchList = MutableList(arraySize) { SearchListItem() }

                        for (j in 0 until arraySize) {
                            itemsHaveTypedImages = GEMSearchView.itemsHaveTypedImages(viewId)

                            searchList[j]?.apply {
                                text = GEMSearchView.getItemText(viewId, j)
                                description = GEMSearchView.getItemDescription(viewId, j)
                                statusText = GEMSearchView.getItemStatusText(viewId, j)
                                statusDescription = GEMSearchView.getItemStatusTextDescription(viewId, j)
                                isSelected = GEMSearchView.isItemSelected(viewId, j)

                                // Typed images map a category ordinal to a bundled drawable drawn
                                // as an iconSize square. An unknown category gives 0 and leaves
                                // bmp at its default.
                                if (itemsHaveTypedImages) {
                                    val resourceId: Int = when (GEMSearchView.getItemImageType(viewId, j))
                                    {
                                        ListView.TListItemImageType.EHistory.ordinal -> R.drawable.ic_history_24
                                        ListView.TListItemImageType.EFavorites.ordinal -> R.drawable.ic_star_24
                                        ListView.TListItemImageType.EContacts.ordinal -> R.drawable.ic_contacts_24
                                        ListView.TListItemImageType.EAddress.ordinal -> R.drawable.ic_address_24
                                        ListView.TListItemImageType.ECoordinates.ordinal -> R.drawable.ic_coordinates_24
                                        ListView.TListItemImageType.EVideoLogs.ordinal -> R.drawable.ic_video_logs_24
                                        ListView.TListItemImageType.EAlerts.ordinal -> R.drawable.ic_alerts_24
                                        ListView.TListItemImageType.EDriverBehavior.ordinal -> R.drawable.ic_driver_behavior_24
                                        ListView.TListItemImageType.EGPXTracks.ordinal -> R.drawable.ic_route_24
                                        ListView.TListItemImageType.ERoadblocks.ordinal -> R.drawable.ic_add_roadblock_24
                                        else -> 0
                                    }
                                    if (resourceId != 0) {
                                        ContextCompat.getDrawable(GEMApplication.applicationContext, resourceId)?.toBitmap(iconSize, iconSize)
                                            .also {
                                                bmp = it
                                            }
                                    }
                                } else {
                                    imageId = GEMSearchView.getItemImageId(viewId, j)
                                    // An id of -1 means the image belongs to this row alone, so
                                    // its bitmap is stored on the row. Any other id is shared: the
                                    // bitmap goes into imagesMap and the row keeps only imageId.
                                    if (imageId == -1) {
                                        val imageAspectRatio = GEMSearchView.getItemImageAspectRatio(viewId, j)
                                        // The width follows the aspect ratio at a fixed height.
                                        // With iconSize 48 and ratio 1.5, the image is requested
                                        // as 72 by 48. toInt truncates, so a ratio of 1.49 gives
                                        // 71.
                                        val imageWidth = (iconSize * imageAspectRatio).toInt()
                                        bmp = createBitmap(
                                            GEMSearchView.getItemImage(viewId, j, imageWidth, iconSize),
                                            imageWidth,
                                            iconSize
                                        )
                                    } else {
                                        // Only the first row with a given id renders the bitmap.
                                        // Nothing in this class clears imagesMap, so an id keeps
                                        // that bitmap across later loads.
                                        if (!imagesMap.containsKey(imageId)) {
                                            val imageAspectRatio = GEMSearchView.getItemImageAspectRatio(viewId, j)
                                            val imageWidth = (iconSize * imageAspectRatio).toInt()
                                            imagesMap[imageId] = createBitmap(
                                                GEMSearchView.getItemImage(viewId, j, imageWidth, iconSize),
                                                imageWidth,
                                                iconSize
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Flattens the chapters into one list. Each chapter adds a header row built from
                // its title, followed by its items tagged with chapter index i and item index j.
                // For example, two chapters of 2 and 3 items give 7 rows, with the second header
                // at position 3.
                ListView.TListType.EManyChaptersList.ordinal -> {
                    val chapterCount = GEMSearchView.getChaptersCount(viewId)
                    // With no chapters, searchList is emptied.
                    searchList = mutableListOf()
                    if (chapterCount > 0) {
                        for (i in 0 until chapterCount) {
                            val chapterText = GEMSearchView.getChapterText(viewId, i)
                            searchList.add(SearchListItem(chapterText))

                            val chapterItemCount = GEMSearchView.getChapterItemsCount(viewId, i)
                            if (chapterItemCount > 0) {
                                for (j in 0 until chapterItemCount) {
                                    val text = GEMSearchView.getChapterItemText(viewId, i, j)
                                    val description = GEMSearchView.getChapterItemDescription(viewId, i, j)
                                    val statusText = GEMSearchView.getChapterItemStatusText(viewId, i, j)
                                    val statusDescription =
                                        GEMSearchView.getChapterItemStatusTextDescription(viewId, i, j)

                                    // Uses the same image rule as the one-chapter branch, except
                                    // the image is passed to the item constructor instead of being
                                    // set afterwards.
                                    val imageId = GEMSearchView.getChapterItemImageId(viewId, i, j)
                                    val image =
                                        if (imageId == -1) {
                                            val imageAspectRatio = GEMSearchView.getChapterItemImageAspectRatio(viewId,i,j)
                                            val imageWidth = (iconSize * imageAspectRatio).toInt()
                                            createBitmap(
                                                GEMSearchView.getChapterItemImage(viewId, i, j, imageWidth, iconSize),
                                                imageWidth,
                                                iconSize
                                            )
                                        } else {
                                            if (!imagesMap.containsKey(imageId)) {
                                                val imageAspectRatio = GEMSearchView.getChapterItemImageAspectRatio(viewId,i,j)
                                                val imageWidth = (iconSize * imageAspectRatio).toInt()
                                                imagesMap[imageId] = createBitmap(
                                                    GEMSearchView.getChapterItemImage(viewId, i, j, imageWidth, iconSize),
                                                    imageWidth,
                                                    iconSize
                                                )
                                            }
                                            // Rows with a shared id get a null image, and their
                                            // bitmap is looked up in imagesMap by imageId.
                                            null
                                        }

                                    searchList.add(SearchListItem(imageId, image, text, description, statusText, statusDescription, i, j))
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Loads recent searches only for free-text views, so it depends on initialLoad having set
     * isFreeTextSearchView.
     */
    fun loadRecentsList() = GEMSdkCall.execute {
        if (!isFreeTextSearchView) {
            // For other views only the count is reset and the SDK is not queried. recentsList
            // itself is not cleared here.
            recentsListCount = 0
            return@execute
        }

        recentsListCount = GEMSearchView.getRecentsCount(viewId)
        // The list is cleared before refilling so repeated loads do not add duplicates. Each
        // recent gets its own bitmap and never uses imagesMap.
        recentsList.clear()
        for (i in 0 until recentsListCount) {
            recentsList.add(SearchListItem().apply {
                text = GEMSearchView.getRecentText(viewId, i)
                description = GEMSearchView.getRecentDescription(viewId, i)
                imageType = GEMSearchView.getRecentImageType(viewId, i)
                val recentImageAspectRatio = GEMSearchView.getRecentImageAspectRatio(viewId,i)
                // Same sizing rule as the list rows: fixed iconSize height, with the width scaled
                // by the recent's aspect ratio and truncated.
                val imageWidth = (iconSize * recentImageAspectRatio).toInt()
                bmp = createBitmap(GEMSearchView.getRecentImage(viewId, i, imageWidth, iconSize), imageWidth, iconSize)
            })
        }
    }


    /**
     * Re-reads one row's texts, image and selection from the SDK, using pos as the item index.
     * This matches the one-chapter layout, where row and item positions are the same.
     */
    fun refreshItem(pos: Int) {
        // Positions outside the list are ignored without any error.
        if (pos in 0 until searchList.size) {
            searchList[pos]?.apply {
                text = GEMSearchView.getItemText(viewId, pos)
                description = GEMSearchView.getItemDescription(viewId, pos)
                statusText = GEMSearchView.getItemStatusText(viewId, pos)
                statusDescription = GEMSearchView.getItemStatusTextDescription(viewId, pos)

                // The image is always fetched for the row itself here, whatever imageId the row
                // holds, and it replaces bmp.
                val imageAspectRatio = GEMSearchView.getItemImageAspectRatio(viewId, pos)
                val imageWidth = (iconSize * imageAspectRatio).toInt()
                bmp = createBitmap(GEMSearchView.getItemImage(viewId, pos, imageWidth, iconSize), imageWidth, iconSize)

                isSelected = GEMSearchView.isItemSelected(viewId, pos)
            }
        }
    }

    /**
     * Updates only the selection flag of each row, querying the SDK with the row's position in the
     * list.
     */
    fun refreshItemsSelection() {
        GEMSdkCall.execute {
            for (i in searchList.indices) {
                searchList[i]?.apply {
                    isSelected = GEMSearchView.isItemSelected(viewId, i)
                }
            }
        }
    }


    /**
     * Stores the header button count. When the count is positive, it renders one bitmap per button
     * at headerButtonsImageSize height and reads the display style.
     */
    private fun getButtons() {
        // The count is stored before the check below, so buttonsCount can read 0 while
        // buttonsImages and headerButtonsDisplayStyle still hold values from an earlier load.
        GEMSearchView.getHeaderButtonsCount(viewId).also {
            buttonsCount = it
        }

        // the host application has added header buttons to the view
        if (buttonsCount > 0) {
            buttonsImages = Array(buttonsCount) { i ->
                val headerButtonImageAspectRatio = GEMSearchView.getHeaderButtonImageAspectRatio(viewId,i)
                // The button width scales with the image's aspect ratio at a fixed height and is
                // truncated to whole pixels.
                val buttonImageWidth = (headerButtonsImageSize * headerButtonImageAspectRatio).toInt()
                createBitmap(GEMSearchView.getHeaderButtonImage(viewId, i, buttonImageWidth, headerButtonsImageSize), buttonImageWidth, headerButtonsImageSize)
            }

            // The display style is read only when buttons exist, and it stays as the SDK's raw
            // integer.
            headerButtonsDisplayStyle = GEMSearchView.getHeaderButtonsDisplayStyle(viewId)
        }
    }
}
