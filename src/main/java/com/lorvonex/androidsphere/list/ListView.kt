/*
 * Connects list screens to native list logic, and every call is keyed by a viewId. Wrappers at the
 * top read the title, filter hint and filter image through GEMSdkCall.execute. Other wrappers
 * forward item taps, status-image taps, action choices, header button taps and filter text to
 * private native callbacks through GEMSdk.post. onCloseView is the one handler that goes through
 * GEMSdkCall.execute instead. The nested enums name kinds of actions, chapters, images, views and
 * buttons, while the native methods exchange plain Int codes. The remaining public native methods
 * can be called directly, without a wrapper.
 */
package com.lorvonex.androidsphere.list

import android.graphics.Bitmap
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.utils.AppUtils

open class ListView
{
    // A null result becomes an empty string instead of an error.
    fun title(viewId: Long): String = GEMSdkCall.execute { this.getTitle(viewId) } ?: ""
    // Like title, this never returns null, so a missing hint reads as an empty string.
    fun filterHint(viewId: Long): String = GEMSdkCall.execute { this.getFilterHint(viewId) } ?: ""

    // The filter image is requested and built square, size by size pixels.
    fun filterBitmap(viewId: Long, size: Int): Bitmap? = GEMSdkCall.execute {
        // The native getter returns raw bytes, and AppUtils.createBitmap builds the Bitmap from
        // them at the same size. The result stays nullable because GEMSdkCall.execute can yield
        // null, as the elvis fallbacks above show.
        AppUtils.createBitmap(this.getFilterImage(viewId, size, size), size, size)
    }

    // Forwards a tap on an item in a list without chapters to the native didTapItem through
    // GEMSdk.post. Nothing is returned to the caller.
    fun onItemClick(viewId: Long, position: Int) {
        GEMSdk.post {
            didTapItem(viewId, position)
        }
    }

    // Overload for lists with chapters. The chapter index comes before the item position, which
    // matches the parameter order of didTapChapterItem.
    fun onItemClick(viewId: Long, chapter: Int, position: Int) {
        GEMSdk.post {
            didTapChapterItem(viewId, chapter, position)
        }
    }

    // Taps on an item's status image are routed separately from taps on the item itself, to
    // didTapStatusImage.
    fun onStatusImageClick(viewId: Long, position: Int) {
        GEMSdk.post { didTapStatusImage(viewId, position) }
    }

    fun onStatusImageClick(viewId: Long, chapter: Int, position: Int) {
        GEMSdk.post { didTapChapterItemStatusImage(viewId, chapter, position) }
    }

    // The argument order is chapter, then position, then action. The overload below has no chapter
    // and takes position before action.
    fun onActionClick(viewId: Long, chapter: Int, position: Int, action: Int) {
        GEMSdk.post {
            didChooseChapterItemAction(viewId, chapter, position, action)
        }
    }

    fun onActionClick(viewId: Long, position: Int, action: Int) {
        GEMSdk.post {
            didChooseAction(viewId, position, action)
        }
    }

    // Header buttons are addressed by index, the same index that getHeaderButtonText and
    // getHeaderButtonImage take.
    fun onHeaderButtonClick(viewId: Long, index: Int) {
        GEMSdk.post {
            didTapHeaderButton(viewId, index)
        }
    }

    // Passes the whole current filter text, not only the change, to didChangeFilterValue.
    fun onTextChanged(viewId: Long, text: String) {
        GEMSdk.post {
            didChangeFilterValue(viewId, text)
        }
    }

    fun onCloseView(viewId: Long) {
        GEMSdkCall.execute {
            didCloseView(viewId)
        }
    }

    enum class TActionType {
        EATDelete,
        EATEdit,
        EATUpload,
        EATCancelUpload,
        EATSave,
        EATRename,
        EATLock,
        EATSetImage,
        EATShare
    }

    enum class TChapterType {
        EText,
        ESort
    }

    enum class THeaderButtonsDisplayStyle {
        ESpreadEvenly,
        EOneAfterAnother
    }

    enum class TListItemImageType {
        EUnknown,
        EHistory,
        EFavorites,
        EContacts,
        EAddress,
        ECoordinates,
        EVideoLogs,
        EAlerts,
        EDriverBehavior,
        EHome,
        EWork,
        EParkedCar,
        EMap,
        EPointsOfInterest,
        EMyPosition,
        EGPXTracks,
        ERoadblocks
    }

    enum class TListType {
        EOneChapterList,
        EManyChaptersList
    }

    enum class TRecentItemImageType {
        EUnknown,
        ETransportMode,
        EMapPlace
    }

    enum class TSortType {
        EByNameAscending,
        EByNameDescending,
        EByTimeAscending,
        EByTimeDescending,
        EByDistanceAscending,
        EByDistanceDescending
    }

    enum class TToolbarButtonType {
        EShowOverMap,
        EShare,
        EImport
    }

    enum class TViewPresentationMode {
        EFullScreenView,
        EResizableView,
        EHorizontalView,
        EAndroidAutoListView
    }

    enum class TViewType {
        EUnknown,
        EFreeTextSearch,
        EAndroidAutoFreeTextSearch,
        EAndroidAutoFreeTextSearchOnPhone,
        EAndroidAutoFreeTextSearchWithPois,
        EWhatsNearby,
        EPoiCategory,
        EAndroidAutoPoiCategory,
        EAndroidAutoPoiCategoryOnPhone,
        EPoisCategories,
        EAndroidAutoPoisCategories,
        EAndroidAutoPoisCategoriesOnPhone,
        EPoisGroup,
        EFavourites,
        EAndroidAutoFavouritesMain,
        EAndroidAutoFavouritesFolder,
        EHistory,
        EAndroidAutoHistory,
        EVideoLogs,
        ESetHome,
        ESetWork,
        ESetParkedCar,
        EHUDOptionsList,
        EAlerts,
        EMapSearchResults,
        EScreenshotsView,
        EWaypointsView,
        ERoadblocks,
        EUserDefinedRoadblockTransportMode,
        EGPXTrackTransportMode
    }

    // ListEditButtonsViewModel compares getEditButtonType results with these ordinals (EPen 0,
    // EDone 1, ESelectAll 2, EDeselectAll 3, EDelete 4). Reordering or inserting entries therefore
    // changes which icon each code receives.
    enum class TEditButtonType {
        EPen,
        EDone,
        ESelectAll,
        EDeselectAll,
        EDelete
    }

    // Mutable holder whose height defaults to 0. It is passed to getItemPreview in place of a
    // plain Int height, and getItemPreview is the only getter here that takes it.
    class TImageHeight(var height: Int = 0)

    enum class IItemInfoType {
        EImage,
        EText,
        EDescription,
        EStatusText,
        EStatusDescription,
        ECustom
    }

    // The private natives below are reached only through the on* wrappers above, and every one of
    // them is invoked from inside a GEMSdk.post block.
    private external fun didChangeFilterValue(viewId: Long, filter: String)

    private external fun didChooseAction(viewId: Long, index: Int, action: Int)

    private external fun didChooseChapterItemAction(viewId: Long, chapter: Int, index: Int, action: Int)

    private external fun didTapChapterItem(viewId: Long, chapter: Int, index: Int)

    private external fun didTapChapterItemStatusImage(viewId: Long, chapter: Int, index: Int)

    private external fun didTapHeaderButton(viewId: Long, index: Int)

    private external fun didTapItem(viewId: Long, index: Int)

    private external fun didTapStatusImage(viewId: Long, index: Int)

    // From here on, the natives are public and have no wrapper in this class, so each caller
    // decides whether to go through GEMSdkCall.execute or GEMSdk.post.
    external fun canMoveItems(viewId: Long): Boolean

    external fun canSelectChapterItem(viewId: Long, chapter: Int, index: Int): Boolean

    external fun canSelectItem(viewId: Long, index: Int): Boolean

    external fun chapterItemHasAction(viewId: Long, chapter: Int, index: Int, actionType: Int): Boolean

    external fun didAddNewItem(viewId: Long, path: String)

    external fun didChangeViewSize(viewId: Long)

    external fun didCloseView(viewId: Long)

    external fun didCreateView(viewId: Long)

    external fun didDeselectChapterItem(viewId: Long, chapter: Int, index: Int)

    external fun didDeselectItem(viewId: Long, index: Int)

    external fun didMoveItem(viewId: Long, source: Int, destination: Int)

    external fun didScrollToItem(viewId: Long, index: Int)

    external fun didSelectChapterItem(viewId: Long, chapter: Int, index: Int)

    external fun didSelectItem(viewId: Long, index: Int)

    external fun didSetItemImage(viewId: Long, index: Int, path: String)

    external fun didTapEditButton(viewId: Long, index: Int)

    external fun didTapRecent(viewId: Long, index: Int)

    external fun didTapSortButton(viewId: Long, chapter: Int, index: Int)

    external fun didTapToolbarButton(viewId: Long, type: Int)

    external fun getActionText(viewId: Long, actionType: Int): String

    external fun getChapterItemDescription(viewId: Long, chapter: Int, index: Int): String

    // Image getters return raw bytes for the requested width and height. filterBitmap shows how
    // such bytes are turned into a Bitmap with AppUtils.createBitmap, given the same dimensions.
    external fun getChapterItemImage(viewId: Long, chapter: Int, index: Int, width: Int, height: Int): ByteArray

    external fun getChapterItemImageAspectRatio(viewId: Long, chapter: Int, index: Int): Float

    external fun getChapterItemImageId(viewId: Long, chapter: Int, index: Int): Int

    external fun getChapterItemImageStringId(viewId: Long, chapter: Int, index: Int): String

    external fun getChapterItemImageType(viewId: Long, chapter: Int, index: Int): Int

    external fun getChapterItemProgress(viewId: Long, chapter: Int, index: Int): Float

    external fun getChapterItemStatusImage(viewId: Long, chapter: Int, index: Int, width: Int, height: Int): ByteArray

    external fun getChapterItemStatusImageColor(viewId: Long, chapter: Int, index: Int): Int

    external fun getChapterItemStatusText(viewId: Long, chapter: Int, index: Int): String

    external fun getChapterItemStatusTextDescription(viewId: Long, chapter: Int, index: Int): String

    external fun getChapterItemStatusType(viewId: Long, chapter: Int, index: Int): Int

    external fun getChapterItemText(viewId: Long, chapter: Int, index: Int): String

    // Item counts are given per chapter, and getChaptersCount gives the number of chapters to
    // iterate over.
    external fun getChapterItemsCount(viewId: Long, chapter: Int): Int

    external fun getChapterText(viewId: Long, chapter: Int): String

    external fun getChapterType(viewId: Long, chapter: Int): Int

    external fun getChaptersCount(viewId: Long): Int

    // Takes an edit button type code, not a button index. getEditButtonType maps an index to that
    // code.
    external fun getEditButtonImage(viewId: Long, type: Int, preferableIconSize: Int): ByteArray

    // ListEditButtonsViewModel matches results from this method against TEditButtonType ordinals,
    // so only codes 0 to 4 get an icon there.
    external fun getEditButtonType(viewId: Long, index: Int): Int

    external fun getEditButtonsCount(viewId: Long): Int

    external fun getFilterHint(viewId: Long): String

    // filterBitmap calls this with the width and height both set to its size argument, so the
    // requested filter image is square.
    external fun getFilterImage(viewId: Long, width: Int, height: Int): ByteArray

    external fun getFilterText(viewId: Long): String

    external fun getHeaderButtonImage(viewId: Long, index: Int, width: Int, height: Int): ByteArray

    external fun getHeaderButtonImageAspectRatio(viewId: Long, index: Int): Float

    external fun getHeaderButtonText(viewId: Long, index: Int): String

    external fun getHeaderButtonsCount(viewId: Long): Int

    external fun getHeaderButtonsDisplayStyle(viewId: Long): Int

    external fun getItemDescription(viewId: Long, index: Int): String

    external fun getItemDescriptionColor(viewId: Long, index: Int): Int

    external fun getItemDescriptionDisplayMaxRowsCount(viewId: Long): Int

    external fun getItemDistanceInMeters(viewId: Long, index: Int): Int

    external fun getItemImage(viewId: Long, index: Int, width: Int, height: Int): ByteArray

    external fun getItemImageAspectRatio(viewId: Long, index: Int): Float

    external fun getItemImageId(viewId: Long, index: Int): Int

    external fun getItemImageStringId(viewId: Long, index: Int): String

    external fun getItemImageType(viewId: Long, index: Int): Int

    external fun getItemIsBrowsable(viewId: Long, index: Int): Boolean

    external fun getItemLatitude(viewId: Long, index: Int): Double

    external fun getItemLongitude(viewId: Long, index: Int): Double

    external fun getItemPreview(viewId: Long, index: Int, width: Int, height: TImageHeight): ByteArray

    external fun getItemProgress(viewId: Long, index: Int): Float

    external fun getItemSecondImageById(viewId: Long, id: Int, width: Int, height: Int): ByteArray

    external fun getItemSecondImageId(viewId: Long, index: Int): Int

    external fun getItemStatusImage(viewId: Long, index: Int, width: Int, height: Int): ByteArray

    external fun getItemStatusImageColor(viewId: Long, index: Int): Int

    external fun getItemStatusText(viewId: Long, index: Int): String

    external fun getItemStatusTextDescription(viewId: Long, index: Int): String

    external fun getItemStatusType(viewId: Long, index: Int): Int

    external fun getItemText(viewId: Long, index: Int): String

    external fun getItemTextDisplayMaxRowsCount(viewId: Long): Int

    // This is the count for lists without chapters. Lists with chapters use getChaptersCount and
    // getChapterItemsCount instead.
    external fun getItemsCount(viewId: Long): Int

    external fun getListType(viewId: Long): Int

    external fun getNoDataDescription(viewId: Long): String

    external fun getNoDataText(viewId: Long): String

    external fun getPath(viewId: Long, index: Int): String

    external fun getRecentDescription(viewId: Long, index: Int): String

    external fun getRecentImage(viewId: Long, index: Int, width: Int, height: Int): ByteArray

    external fun getRecentImageAspectRatio(viewId: Long, index: Int): Float

    external fun getRecentImageType(viewId: Long, index: Int): Int

    external fun getRecentText(viewId: Long, index: Int): String

    external fun getRecentsCount(viewId: Long): Int

    external fun getSelectedItemIndex(viewId: Long): Int

    external fun getSelectedSortIndex(viewId: Long, chapter: Int): Int

    external fun getSortImage(viewId: Long, sortType: Int, preferableIconSize: Int): ByteArray

    external fun getSortType(viewId: Long, chapter: Int, index: Int): Int

    // Read by title through GEMSdkCall.execute, where a null result falls back to an empty string.
    external fun getTitle(viewId: Long): String

    external fun getToolbarButtonImage(viewId: Long, type: Int, size: Int): ByteArray

    external fun getViewType(viewId: Long): Int

    external fun hasToolbarButton(viewId: Long, type: Int): Boolean

    external fun isChapterItemSelected(viewId: Long, chapter: Int, index: Int): Boolean

    external fun isHeaderButtonEnabled(viewId: Long, index: Int): Boolean

    external fun isItemSelected(viewId: Long, index: Int): Boolean

    external fun isSelectableList(viewId: Long): Boolean

    external fun isShareButtonVisible(viewId: Long): Boolean

    external fun isToolbarButtonEnabled(viewId: Long, type: Int): Boolean

    // Takes an Int action code for an item in a list without chapters. chapterItemHasAction is the
    // counterpart that adds a chapter index.
    external fun itemHasAction(viewId: Long, index: Int, action: Int): Boolean

    external fun itemsHaveTypedImages(viewId: Long): Boolean
}
