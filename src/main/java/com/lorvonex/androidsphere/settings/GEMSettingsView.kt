/*
 * Connects native settings logic to Android settings screens. The external methods let a screen
 * read its title, chapters, items and values by view id and by chapter and item index, and report
 * the user's choices back. The private open, close and refresh helpers work the other way: each
 * posts its work to the UI handler, so it runs later on that thread. A screen must call
 * registerActivity with its id before it can receive refreshes or a close request. It must also
 * call unregisterActivity before onViewClosed, because native code hears that the view has gone
 * only once the id has left the map.
 */
package com.lorvonex.androidsphere.settings

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

object GEMSettingsView {

    /**
     * Kinds of setting rows. Each constant carries an explicit integer, and toString returns that
     * integer as text, so EHeader prints as "10" rather than as its name.
     */
    enum class TSettingItemType(value: Int) {
        EBoolean(0),
        EInt(1),
        EDouble(2),
        EText(3),
        EOptionsList(4),
        EBoolOptionsList(5),
        EDoubleOptionsList(6),
        EPTDateTimePicker(7),
        ETextWithStatusImage(8),
        EColorPicker(9),
        EHeader(10);

        val value: Int

        init {
            this.value = value
        }

        override fun toString(): String {
            return value.toString()
        }
    }

    /**
     * Icon categories for items, numbered from ENone as 0 to EDonate as 11. As with
     * TSettingItemType, toString returns the number and not the name.
     */
    enum class TSettingImageType(value: Int) {
        ENone(0),
        EMobileData(1),
        EGeneral(2),
        EWarnings(3),
        EAIDashCam(4),
        EMaps(5),
        ENavigation(6),
        EAdvancedSettings(7),
        ESupport(8),
        EGPSInformation(9),
        EAbout(10),
        EDonate(11);

        val value: Int
        override fun toString(): String {
            return value.toString()
        }

        init {
            this.value = value
        }
    }

    /**
     * No explicit values here, so open matches pViewType against the ordinals: EFullScreen is 0,
     * EDialog is 1 and EAndroidAuto is 2.
     */
    enum class TSettingsViewType {
        EFullScreen,
        EDialog,
        EAndroidAuto
    }

    /**
     * Mutable holder passed to getOptionsListImage. Because height is a var starting at 0, the
     * callee can write a value into the object the caller still holds.
     */
    class TImageHeight(var height: Int = 0)

    /**
     * Screens that can currently receive calls, keyed by view id. Only one screen is kept per id,
     * so registering the same id again replaces the earlier screen.
     */
    private val settingsActivitiesMap = HashMap<Long, ISettingsView>()

    fun registerActivity(pViewId: Long, pBaseSettingActivity: ISettingsView) {
        settingsActivitiesMap[pViewId] = pBaseSettingActivity
    }

    fun unregisterActivity(pViewId: Long) {
        settingsActivitiesMap.remove(pViewId)
    }

    /**
     * Android Auto goes to the bridge and stops there. Any other value picks an activity: EDialog
     * (1) gives DialogSettingsActivity, and everything else, such as 0 or an out-of-range 7, gives
     * FullScreenSettingsActivity.
     */
    private fun open(pViewId: Long, pViewType: Int) {
        GEMApplication.uiHandler.post {
            //Automotive Settings
            if (pViewType == TSettingsViewType.EAndroidAuto.ordinal) {
                GEMApplication.androidAutoBridge.openSettingsView(pViewId)
                return@post
            }

            //Full Screen or Dialog Settings
            val intent: Intent
            if (pViewType == TSettingsViewType.EDialog.ordinal) {
                intent = Intent(
                    GEMApplication.applicationContext,
                    DialogSettingsActivity::class.java
                )
            } else {
                intent = Intent(
                    GEMApplication.applicationContext,
                    FullScreenSettingsActivity::class.java
                )
            }
            // The started activity receives the id and the type through these extras, under the
            // keys "viewId" and "viewType".
            intent.putExtra("viewId", pViewId)
            intent.putExtra("viewType", pViewType)
            // Before a dialog starts, the top GEMActivity is marked as covered, and close clears
            // the mark again. If topActivity is null, the flag is not set and the safe call skips
            // startActivity.
            if (pViewType == TSettingsViewType.EDialog.ordinal) {
                val topActivity = GEMApplication.topActivity
                if (topActivity is GEMActivity) topActivity.isDialogOnTop(true)
            }
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /**
     * Clears the dialog flag on the top GEMActivity whatever kind the view was, then finishes the
     * registered screen. For an unknown id, only the flag is cleared.
     */
    private fun close(pViewId: Long) {
        GEMApplication.uiHandler.post {
            val topActivity = GEMApplication.topActivity
            if (topActivity is GEMActivity) topActivity.isDialogOnTop(false)
            if (settingsActivitiesMap.containsKey(pViewId)) {
                val settingsActivity = settingsActivitiesMap[pViewId]
                settingsActivity?.finish()
            }
        }
    }

    /**
     * The lookup happens inside the posted block, so it runs after the post. If the id is not
     * registered by then, the request is dropped with no error, and the same holds for every
     * refresh helper below.
     */
    private fun refresh(pViewId: Long) {
        GEMApplication.uiHandler.post {
            if (settingsActivitiesMap.containsKey(pViewId)) {
                val settingsActivity = settingsActivitiesMap[pViewId]
                settingsActivity?.refresh()
            }
        }
    }

    /**
     * Chapter and item indices are passed straight to the screen without checks, so they must
     * match the positions the screen built from getChaptersCount and getItemsCount.
     */
    private fun refreshItemState(
        pViewId: Long,
        pChapterIndex: Int,
        pItemIndex: Int,
        pEnable: Boolean
    ) {
        GEMApplication.uiHandler.post {
            val settingsActivity = settingsActivitiesMap[pViewId]
            settingsActivity?.refreshItemState(pChapterIndex, pItemIndex, pEnable)
        }
    }

    /**
     * This helper and refreshTextItemValue both call the overloaded refreshItemValue. Whether
     * pValue is a Boolean or a String decides which overload runs.
     */
    private fun refreshBoolItemValue(
        pViewId: Long,
        pChapterIndex: Int,
        pItemIndex: Int,
        pValue: Boolean
    ) {
        GEMApplication.uiHandler.post {
            val settingsActivity = settingsActivitiesMap[pViewId]
            settingsActivity?.refreshItemValue(pChapterIndex, pItemIndex, pValue)
        }
    }

    private fun refreshTextItemValue(
        pViewId: Long,
        pChapterIndex: Int,
        pItemIndex: Int,
        pValue: String
    ) {
        GEMApplication.uiHandler.post {
            val settingsActivity = settingsActivitiesMap[pViewId]
            settingsActivity?.refreshItemValue(pChapterIndex, pItemIndex, pValue)
        }
    }

    private fun refreshItemDescription(
        pViewId: Long,
        pChapterIndex: Int,
        pItemIndex: Int,
        pValue: String
    ) {
        GEMApplication.uiHandler.post {
            val settingsActivity = settingsActivitiesMap[pViewId]
            settingsActivity?.refreshItemDescription(pChapterIndex, pItemIndex, pValue)
        }
    }

    /**
     * No value is passed here. The screen is expected to fetch the new image itself through
     * getItemStatusImage.
     */
    private fun refreshItemStatusImage(
        pViewId: Long,
        pChapterIndex: Int,
        pItemIndex: Int
    ) {
        GEMApplication.uiHandler.post {
            val settingsActivity = settingsActivitiesMap[pViewId]
            settingsActivity?.refreshItemStatusImage(pChapterIndex, pItemIndex)
        }
    }

    private fun refreshItemStatusBadge(
        pViewId: Long,
        pChapterIndex: Int,
        pItemIndex: Int,
        pBadge: String
    ) {
        GEMApplication.uiHandler.post {
            val settingsActivity = settingsActivitiesMap[pViewId]
            settingsActivity?.refreshItemStatusBadge(pChapterIndex, pItemIndex, pBadge)
        }
    }

    private fun refreshItemStatusProgress(
        pViewId: Long,
        pChapterIndex: Int,
        pItemIndex: Int,
        pProgress: Float
    ) {
        GEMApplication.uiHandler.post {
            val settingsActivity = settingsActivitiesMap[pViewId]
            settingsActivity?.refreshItemStatusProgress(pChapterIndex, pItemIndex, pProgress)
        }
    }

    //Cpp interface
    external fun didChangeFilterView(pViewId: Long, pFilter: String?)

    external fun getSearchHint(pViewId: Long): String

    external fun getTitle(pViewId: Long): String

    external fun hasSearchBar(pViewId: Long): Boolean

    external fun getChaptersCount(pViewId: Long): Int

    external fun getChapterText(pViewId: Long, pChapterView: Int): String

    external fun itemsHaveImages(pViewId: Long): Boolean

    external fun getItemsCount(pViewId: Long, pChapterView: Int): Int

    external fun getItemType(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getItemText(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun getItemDescription(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun isItemEnabled(pViewId: Long, chapterIndex: Int, itemIndex: Int): Boolean

    external fun getItemTextValue(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun getItemStatusImage(
        pViewId: Long,
        chapterIndex: Int,
        itemIndex: Int,
        maxSize: Int
    ): ByteArray?

    external fun getItemStatusBadge(pViewId: Long, chapterIndex: Int, itemIndex: Int): String

    external fun getItemStatusProgress(pViewId: Long, chapterIndex: Int, itemIndex: Int): Float

    external fun getItemBoolText(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun getBoolValue(pViewId: Long, pChapterView: Int, pItemView: Int): Boolean

    external fun getIntValue(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getIntTextValue(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun getIntMinValue(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getIntMinTextValue(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun getIntMaxValue(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getIntMaxTextValue(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun getDoubleValue(pViewId: Long, pChapterView: Int, pItemView: Int): Double

    external fun getDoubleTextValue(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun getDoubleMinValue(pViewId: Long, pChapterView: Int, pItemView: Int): Double

    external fun getDoubleMinTextValue(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun getDoubleMaxValue(pViewId: Long, pChapterView: Int, pItemView: Int): Double

    external fun getDoubleMaxTextValue(pViewId: Long, pChapterView: Int, pItemView: Int): String

    external fun getItemImageType(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getOptionsListCount(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getOptionsListSelectedItemIndex(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getOptionsListText(
        pViewId: Long,
        pChapterView: Int,
        pItemView: Int,
        pOptionsListIndex: Int
    ): String

    /**
     * The result is nullable, so callers must handle the case where an option has no image.
     * pImageHeight is the writable holder described above.
     */
    external fun getOptionsListImage(
        pViewId: Long,
        pChapterView: Int,
        pItemView: Int,
        pOptionsListIndex: Int,
        pWidth: Int,
        pImageHeight: TImageHeight
    ): ByteArray?

    external fun getOptionsListDescription(pViewId: Long, pChapterView: Int, pItemView: Int, pOptionsListIndex: Int): String

    external fun getPTSelectedItemIndex(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getPTReferenceTimeDay(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getPTReferenceTimeMonth(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getPTReferenceTimeYear(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getPTReferenceTimeHour(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun getPTReferenceTimeMinute(pViewId: Long, pChapterView: Int, pItemView: Int): Int

    external fun setPTDepartureTime(
        pViewId: Long, pChapterView: Int, pItemView: Int,
        pTime: Long
    )

    external fun setPTArrivalTime(
        pViewId: Long, pChapterView: Int, pItemView: Int,
        pTime: Long, pLast: Boolean
    )

    external fun didTapItem(pViewId: Long, pChapterView: Int, pItemView: Int)

    external fun didTapOptionsListItem(
        pViewId: Long,
        pChapterView: Int,
        pItemView: Int,
        pOptionsListIndex: Int
    )

    external fun didChooseNewBoolValue(
        pViewId: Long,
        pChapterView: Int,
        pItemView: Int,
        pValue: Boolean
    )

    external fun didChooseNewIntValue(pViewId: Long, pChapterView: Int, pItemView: Int, pValue: Int)

    external fun didChooseNewDoubleValue(
        pViewId: Long, pChapterView: Int,
        pItemView: Int, pValue: Double
    )

    external fun didCloseView(pViewId: Long)

    /**
     * Native code is notified through GEMSdkCall only when the id is no longer registered. Calling
     * this while the screen is still in the map does nothing, so unregisterActivity must come
     * first: after unregisterActivity(5), onViewClosed(5) runs didCloseView(5).
     */
    fun onViewClosed(pViewId: Long) {
        if (settingsActivitiesMap.containsKey(pViewId)) return
        GEMSdkCall.execute { didCloseView(pViewId) }
    }
}
