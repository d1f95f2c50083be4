package com.lorvonex.androidsphere.history

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.pager.PagerView

object GEMHistoryView : PagerView() {
    /**
     * Holds one activity per view id; a later registration for the same id replaces the earlier
     * one.
     */
    private val historyActivitiesMap = HashMap<Long, HistoryActivity>()

    fun registerActivity(viewId: Long, historyActivity: HistoryActivity) {
        // The check runs before the insert, so didCreateView is posted only the first time an id
        // is registered. An activity re-registering an existing id gets no second create notice.
        if (!historyActivitiesMap.containsKey(viewId))
            GEMSdk.post {
                didCreateView(viewId)
            }

        historyActivitiesMap[viewId] = historyActivity
    }

    fun unregisterActivity(viewId: Long) {
        historyActivitiesMap.remove(viewId)
    }

    @Suppress
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, HistoryActivity::class.java)
            // The started activity reads its view id back from the "viewId" extra.
            intent.putExtra("viewId", viewId)

            // If there is no top activity, nothing is started.
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    @Suppress
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // The activity is looked up only when the task runs on the UI thread, so an id that is
            // unregistered by then is silently skipped. The forwarders below behave the same way.
            historyActivitiesMap[viewId]?.finish()
        }
    }

    fun onViewClosed(viewId: Long) {
        // didCloseView is sent only when the id is no longer registered, so unregisterActivity has
        // to run first.
        if (!historyActivitiesMap.containsKey(viewId))
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
    }

    @Suppress
    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.showBusyIndicator()
        }
    }

    @Suppress
    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.hideBusyIndicator()
        }
    }

    @Suppress
    private fun refreshItemsInAllPages(viewId: Long) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.refreshItemsInAllPages()
        }
    }

    @Suppress
    private fun refreshItems(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.refreshItems(page)
        }
    }

    @Suppress
    private fun refreshItemsSelection(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.refreshItemsSelection(page)
        }
    }

    @Suppress
    private fun refreshItem(viewId: Long, page: Int, index: Int) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.refreshItem(page, index)
        }
    }

    @Suppress
    private fun refreshEditButtons(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.refreshEditButtons(page)
        }
    }

    @Suppress
    private fun enableItemsSelection(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.enableItemsSelection(page)
        }
    }

    @Suppress
    private fun disableItemsSelection(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.disableItemsSelection(page)
        }
    }

    @Suppress
    private fun popToView(viewId: Long) {
        GEMApplication.uiHandler.post {
            historyActivitiesMap[viewId]?.popToView()
        }
    }
}
