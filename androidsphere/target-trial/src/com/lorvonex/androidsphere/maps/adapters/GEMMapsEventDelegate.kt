package com.lorvonex.androidsphere.maps.adapters

import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.maps.GEMMapsPagerView
import com.lorvonex.androidsphere.maps.GEMMapsView
import com.lorvonex.androidsphere.maps.MapsImageLoader
import com.lorvonex.androidsphere.pager.PagerView

/**
 * Routes item events of the view identified by viewId to the pager or plain maps view calls.
 */
class GEMMapsEventDelegate (private val viewId: Long, private val hasPages: Boolean) {

    enum class EMapsEvent {
        EOnItemClick,
        EOnActionClick,
        EOnItemSelected,
        EOnItemDeselected,
        EOnInquireAction,
        EOnStatusImageClick,
        ERequestImage,
    }

    /**
     * Holds the answer of the most recent EOnInquireAction. No other event changes it, so read it
     * right after that fireEvent call.
     */
    var hasDeleteAction = false

    /**
     * Uses the pager view when hasPages is set, otherwise the plain view, which ignores page.
     * Always returns Unit.
     */
    fun fireEvent(ev: EMapsEvent, page: Int, sectionIndex: Int, itemIndex: Int): Any {
        if (hasPages) {
            when (ev) {
                EMapsEvent.EOnItemClick -> GEMMapsPagerView.onItemClick(
                    viewId,
                    page,
                    sectionIndex,
                    itemIndex
                )

                EMapsEvent.EOnActionClick -> GEMMapsPagerView.onActionClick(
                    viewId,
                    page,
                    sectionIndex,
                    itemIndex,
                    PagerView.TPagerActionType.EATDelete.ordinal
                )

                // Selection changes are posted rather than run in place, so fireEvent may return
                // before they take effect.
                EMapsEvent.EOnItemSelected -> GEMSdk.post {
                    GEMMapsPagerView.didSelectChapterItem(viewId, page, sectionIndex, itemIndex)
                }

                EMapsEvent.EOnItemDeselected -> GEMSdk.post {
                    GEMMapsPagerView.didDeselectChapterItem(viewId, page, sectionIndex, itemIndex)
                }

                EMapsEvent.EOnInquireAction -> {
                    // A null result counts as false, so a failed query reads as no delete action.
                    hasDeleteAction = GEMSdkCall.execute {
                        GEMMapsPagerView.chapterItemHasAction(
                            viewId,
                            page,
                            sectionIndex,
                            itemIndex,
                            PagerView.TPagerActionType.EATDelete.ordinal
                        )
                    } ?: false
                }

                EMapsEvent.EOnStatusImageClick -> GEMMapsPagerView.onStatusImageClick(viewId, page, sectionIndex, itemIndex)

                EMapsEvent.ERequestImage -> GEMMapsPagerView.addImageLoaderRequest(
                    viewId,
                    page,
                    sectionIndex,
                    itemIndex
                )
            }
            // Returning here keeps a paged view from also running the plain-view dispatch below.
            return Unit
        }

        when (ev) {
            EMapsEvent.EOnItemClick -> GEMMapsView.onItemClick(
                viewId,
                sectionIndex,
                itemIndex
            )

            EMapsEvent.EOnActionClick -> GEMMapsView.onActionClick(
                viewId,
                sectionIndex,
                itemIndex,
                ListView.TActionType.EATDelete.ordinal
            )

            // Without pages, selection changes do nothing.
            EMapsEvent.EOnItemSelected -> Unit
            EMapsEvent.EOnItemDeselected -> Unit
            EMapsEvent.EOnInquireAction -> {
                hasDeleteAction = GEMSdkCall.execute {
                    GEMMapsView.chapterItemHasAction(
                        viewId,
                        sectionIndex,
                        itemIndex,
                        PagerView.TPagerActionType.EATDelete.ordinal
                    )
                } ?: false
            }
            EMapsEvent.EOnStatusImageClick -> GEMMapsView.onStatusImageClick(viewId, sectionIndex, itemIndex)
            // This request carries only section and item, not viewId.
            EMapsEvent.ERequestImage -> MapsImageLoader.addRequest(
                sectionIndex,
                itemIndex
            )
        }
        return Unit
    }
}
