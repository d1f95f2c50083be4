package com.lorvonex.androidsphere.pager

import com.lorvonex.androidsphere.app.GEMSdk

/**
 * Every query and notification takes the viewId of the view it targets. Flat lists address an item
 * by page and index. Chapter lists add a chapter argument between page and index.
 */
open class PagerView {

    enum class TPagerViewType {
        EHistory,
        EMaps,
        EVoices,
        EMapStyles,
        ERouteDescription
    }

    enum class TPagerListType {
        EOneChapterList,
        EManyChaptersList
    }

    enum class TTabImageType {
        EUnknown,
        EOnlineContent,
        ELocalContent,
        EAll,
        ERoutes,
        EPlaces
    }

    enum class TPagerItemImageType {
        EUnknown,
        ETransportMode,
        EMapPlace
    }

    enum class TPagerEditButtonType {
        EPen,
        EDone,
        ESelectAll,
        EDeselectAll,
        EDelete
    }

    enum class TItemStatusType {
        EUnavailable,
        ECompleted,
        EPaused,
        EDownloadQueued,
        EDownloadWaiting,
        EDownloadWaitingFreeNetwork,
        EDownloadRunning,
        EUpdateWaiting,
        EChecked,
        EDayColors,
        ENightColors,
        EUnknown
    }

    enum class TPagerActionType {
        EATDelete,
        EATEdit,
        EATUpload,
        EATCancelUpload,
        EATSave,
        EATRename,
        EATShare,
        EATCheckForUpdate
    }

    /**
     * Passed to getItemPreview as a mutable holder. Because height is a var, the callee can write
     * into the same instance the caller supplied. A null holder is also accepted.
     */
    class TImageHeight(var height: Int = 0)

    // Native methods
    external fun getListType(viewId: Long): Int

    external fun getViewType(viewId: Long): Int

    external fun getPagesCount(viewId: Long): Int

    external fun getChaptersCount(viewId: Long, page: Int): Int

    /**
     * Text and image getters return nullable values, so callers must handle null for any page,
     * chapter or item.
     */
    external fun getChapterText(viewId: Long, page: Int, chapter: Int): String

    external fun getChapterItemsCount(viewId: Long, page: Int, chapter: Int): Int

    external fun getChapterItemText(viewId: Long, page: Int, chapter: Int, index: Int): String

    external fun getChapterItemImageStringId(viewId: Long, page: Int, chapter: Int, index: Int): String

    external fun getChapterItemImage(viewId: Long, page: Int, chapter: Int, index: Int,
                                     width: Int, height: Int): ByteArray?

    external fun getChapterItemDescription(viewId: Long, page: Int, chapter: Int, index: Int): String

    external fun getChapterItemProgress(viewId: Long, page: Int, chapter: Int, index: Int): Float

    external fun getChapterItemStatusText(viewId: Long, page: Int, chapter: Int, index: Int): String

    external fun getChapterItemStatusTextDescription(viewId: Long, page: Int,
                                                     chapter: Int, index: Int): String?

    external fun getChapterItemStatusImage(viewId: Long, page: Int, chapter: Int, index: Int,
                                           width: Int, height: Int): ByteArray?

    external fun getChapterItemStatusImageColor(viewId: Long, page: Int, chapter: Int, index: Int): Int

    external fun getChapterItemStatusType(viewId: Long, page: Int, chapter: Int, index: Int): Int

    external fun getTitle(viewId: Long, page: Int): String

    external fun getFilterHint(viewId: Long, page: Int): String

    external fun getNoDataText(viewId: Long, page: Int): String

    external fun getNoDataDescription(viewId: Long, page: Int): String

    external fun getTabImageType(viewId: Long, page: Int): Int

    external fun getTabImage(viewId: Long, page: Int, size: Int): ByteArray?

    external fun getItemsCount(viewId: Long, page: Int): Int

    external fun getItemText(viewId: Long, page: Int, index: Int): String

    external fun getItemTextDisplayMaxRowsCount(viewId: Long, page: Int): Int

    external fun getItemDescription(viewId: Long, page: Int, index: Int): String

    external fun getItemDescriptionColor(viewId: Long, page: Int, index: Int): Int

    external fun getItemDescriptionDisplayMaxRowsCount(viewId: Long, page: Int): Int

    external fun getItemImageType(viewId: Long, page: Int, index: Int): Int

    external fun getItemImageStringId(viewId: Long, page: Int, index: Int): String

    external fun getItemImageIntId(viewId: Long, page: Int, index: Int): Int

    external fun getItemSecondImageIntId(viewId: Long, page: Int, index: Int): Int

    /**
     * Keyed by id alone instead of by page and index.
     */
    external fun getItemSecondImageById(viewId: Long, id: Int,
                                        width: Int, height: Int): ByteArray?

    external fun getItemImageAspectRatio(viewId: Long, page: Int, index: Int): Float

    external fun getItemImage(viewId: Long, page: Int, index: Int,
                              width: Int, height: Int): ByteArray?

    external fun getItemPreview(viewId: Long, page: Int, index: Int,
                                width: Int, height: TImageHeight?): ByteArray?

    external fun getEditButtonsCount(viewId: Long, page: Int): Int

    external fun getEditButtonType(viewId: Long, page: Int, index: Int): Int

    /**
     * Keyed by button type instead of by page and index.
     */
    external fun getEditButtonImage(viewId: Long, type: Int, size: Int): ByteArray?

    external fun getItemProgress(viewId: Long, page: Int, index: Int): Float

    external fun getItemStatusText(viewId: Long, page: Int, index: Int): String

    external fun getItemStatusTextDescription(viewId: Long, page: Int, index: Int): String

    external fun getItemStatusImage(viewId: Long, page: Int, index: Int,
                                    width: Int, height: Int): ByteArray?

    external fun getItemStatusImageColor(viewId: Long, page: Int, index: Int): Int

    external fun getItemStatusType(viewId: Long, page: Int, index: Int): Int

    external fun getHeaderButtonsCount(viewId: Long, page: Int): Int

    external fun getHeaderButtonText(viewId: Long, page: Int, index: Int): String

    external fun isHeaderButtonEnabled(viewId: Long, page: Int, index: Int): Boolean

    external fun canSelectItem(viewId: Long, page: Int, index: Int): Boolean

    external fun isItemSelected(viewId: Long, page: Int, index: Int): Boolean

    external fun isChapterItemSelected(viewId: Long, page: Int, chapter: Int, index: Int): Boolean

    external fun itemHasAction(viewId: Long, page: Int, index: Int, action: Int): Boolean

    external fun chapterItemHasAction(viewId: Long, page: Int, chapter: Int,
                                      index: Int, action: Int): Boolean

    /**
     * The text depends only on the action value, not on any page or item.
     */
    external fun getActionText(viewId: Long, action: Int): String

    external fun didCreateView(viewId: Long)

    external fun didCloseView(viewId: Long)

    external fun didChangeViewSize(viewId: Long)

    external fun didSelectItem(viewId: Long, page: Int, index: Int)

    external fun didDeselectItem(viewId: Long, page: Int, index: Int)

    external fun didSelectChapterItem(viewId: Long, page: Int, chapter: Int, index: Int)

    external fun didDeselectChapterItem(viewId: Long, page: Int, chapter: Int, index: Int)

    /**
     * These notifications are private, so outside code reaches them only through the callbacks at
     * the bottom, which go through GEMSdk.post. didSelectItem, didTapEditButton and the other
     * public ones above are invoked directly by whoever calls them.
     */
    private external fun didTapItem(viewId: Long, page: Int, index: Int)

    private external fun didTapChapterItem(viewId: Long, page: Int,
                                           chapter: Int, index: Int)

    private external fun didTapChapterItemStatusImage(viewId: Long, page: Int,
                                                      chapter: Int, index: Int)

    private external fun didTapStatusImage(viewId: Long, page: Int, index: Int)

    private external fun didChangeFilterValue(viewId: Long, page: Int, filter: String)

    private external fun didChooseChapterItemAction(viewId: Long, page: Int, chapter: Int,
                                                    index: Int, action: Int)

    private external fun didChooseAction(viewId: Long, page: Int, index: Int, action: Int)

    external fun didTapEditButton(viewId: Long, page: Int, index: Int)

    private external fun didTapHeaderButton(viewId: Long, page: Int, index: Int)

    // Callbacks
    fun onItemClick(viewId: Long, page: Int, position: Int) {
        // The tap is handed to GEMSdk.post instead of calling the native method in place, so
        // didTapItem does not run on the caller's stack. Every callback below follows the same
        // pattern.
        GEMSdk.post { didTapItem(viewId, page, position) }
    }

    /**
     * This overload differs from the one above only by the chapter argument, which selects
     * didTapChapterItem instead of didTapItem.
     */
    fun onItemClick(viewId: Long, page: Int, chapter: Int, position: Int) {
        GEMSdk.post { didTapChapterItem(viewId, page, chapter, position) }
    }

    fun onStatusImageClick(viewId: Long, page: Int, position: Int) {
        GEMSdk.post { didTapStatusImage(viewId, page, position) }
    }

    /**
     * The chapter argument selects the chapter variant of the status-image tap.
     */
    fun onStatusImageClick(viewId: Long, page: Int, chapter: Int, position: Int) {
        GEMSdk.post { didTapChapterItemStatusImage(viewId, page, chapter, position) }
    }

    /**
     * The chapter argument selects didChooseChapterItemAction. The three-index overload below goes
     * to didChooseAction.
     */
    fun onActionClick(viewId: Long, page: Int, chapter: Int, position: Int, action: Int) {
        GEMSdk.post { didChooseChapterItemAction(viewId, page, chapter, position, action) }
    }

    fun onActionClick(viewId: Long, page: Int, position: Int, action: Int) {
        GEMSdk.post { didChooseAction(viewId, page, position, action) }
    }

    /**
     * The text is forwarded as given, together with its page.
     */
    fun onTextChanged(viewId: Long, page: Int, text: String) {
        GEMSdk.post { didChangeFilterValue(viewId, page, text) }
    }

    fun onHeaderButtonClick(viewId: Long, page: Int, index: Int) {
        GEMSdk.post { didTapHeaderButton(viewId, page, index) }
    }
}
