package com.lorvonex.androidsphere.route

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Handles Range Finder View.
 * JNI methods names are specific. if the name changes then you need to change them in cpp file as well.
 */
object GEMRangeFinderView {

    /**
     * map to store range view finder implementations
     */
    private val rangeViewFinderMap: HashMap<Long, RangeFinderFragment> = HashMap()


    /**
     * stores range view finder with ID as key
     */
    fun registerView(viewId: Long, fragmentView: RangeFinderFragment) {
        // The map holds the fragment itself, keeping it reachable until onViewClosed removes it.
        // The same id registered twice keeps only the later fragment.
        rangeViewFinderMap[viewId] = fragmentView

    }

    /**
     * Remove storage for range view finder with ID as key
     */
    private fun unregisterActivity(viewId: Long) {
        // Removing an id that is not in the map leaves it unchanged.
        rangeViewFinderMap.remove(viewId)
    }


    /**
     * Asks the host to present the view.
     * @param viewId can be used to access this from cpp
     */
    private fun open(viewId: Long) {
        // Each call builds a new fragment on uiHandler's thread. Without a base map activity
        // nothing is created.
        GEMApplication.uiHandler.post {
            GEMApplication.baseMapActivity?.apply {
                val tag = "RangeFragment"
                // The fragment gets only the activity and viewId. It is not registered here, so
                // the forwarding functions below do nothing for this id until registerView is
                // called.
                val fragment = RangeFinderFragment.newInstance(this, viewId)
                this.fragmentDispatcher.dispatchFragment(fragment, tag)
            }
        }

    }

    /**
     * Asks the host to close the view.
     * @param viewId can be used to access this from cpp
     */
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // The lookup runs when the posted block runs. An unknown or already removed id turns
            // this and every forwarding function below into a no-op.
            rangeViewFinderMap[viewId]?.close()
        }
    }

    /**
     * Asks the host to display the view while busy operations.
     * @param viewId can be used to access this from cpp
     */
    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            rangeViewFinderMap[viewId]?.showBusyIndicator()
        }
    }

    /**
     * Asks the host to hide the busy indicator.
     * @param viewId can be used to access this from cpp
     */
    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            rangeViewFinderMap[viewId]?.hideBusyIndicator()
        }
    }

    /**
     * Asks the host to add a new range.
     * @param viewId can be used to access this from cpp
     */
    private fun addRange(viewId: Long) {
        GEMApplication.uiHandler.post {
            rangeViewFinderMap[viewId]?.addRange()
        }
    }

    /**
     * Asks the host to handle the view when entering edit mode.
     * @param viewId can be used to access this from cpp
     * @param editButtonEnabled whether the edit button is enabled
     */
    private fun enterEditMode(viewId: Long, editButtonEnabled: Boolean) {
        GEMApplication.uiHandler.post {
            rangeViewFinderMap[viewId]?.enterEditMode(editButtonEnabled)
        }
    }

    /**
     * Asks the host to handle the view when exiting edit mode.
     * @param viewId can be used to access this from cpp
     * @param mActionAddIsEnabled whether the add range button is enabled
     */
    private fun exitEditMode(viewId: Long, mActionAddIsEnabled: Boolean) {
        GEMApplication.uiHandler.post {
            rangeViewFinderMap[viewId]?.exitEditMode(mActionAddIsEnabled)
        }
    }

    /**
     * Asks the host to handle the state of the edit button.
     * @param viewId can be used to access this from cpp
     * @param mActionEditIsEnabled whether the edit button is enabled
     */
    private fun refreshEditButtonState(viewId: Long, mActionEditIsEnabled: Boolean) {
        GEMApplication.uiHandler.post {
            rangeViewFinderMap[viewId]?.refreshEditButtonState(mActionEditIsEnabled)
        }
    }

    /**
     * Asks the host to handle the state of the add range button.
     * @param viewId can be used to access this from cpp
     * @param mActionAddIsEnabled whether the add range button is enabled
     */
    private fun refreshAddRangeButtonState(viewId: Long, mActionAddIsEnabled: Boolean) {
        GEMApplication.uiHandler.post {
            rangeViewFinderMap[viewId]?.refreshAddRangeButtonState(mActionAddIsEnabled)
        }
    }

    /**
     * Asks the host to hide the add range button.
     * @param viewId can be used to access this from cpp
     */
    private fun hideAddRangeButton(viewId: Long) {
        GEMApplication.uiHandler.post {
            rangeViewFinderMap[viewId]?.hideAddRangeButton()
        }
    }

    /**
     * Should be used directly by the container after it'll remove the view.
     * @param viewId can be used to access this from cpp
     */
    fun onViewClosed(viewId: Long) {

        // Unregistering first keeps UI blocks still queued for this id from reaching the fragment
        // that is going away.
        unregisterActivity(viewId)
        // Just after the removal the id is absent here, so the native close is requested through
        // GEMSdkCall.execute.
        if (!rangeViewFinderMap.containsKey(viewId)) GEMSdkCall.execute { didCloseView(viewId) }
    }

    /**
     * Gets a string with the title, transport mode, range type and range value.
     * @param viewId can be used to access this from cpp
     */
    external fun getText(viewId: Long, text: Int): String

    /**
     * Handles the view's tapping events from the add range button.
     * @param viewId can be used to access this from cpp
     */
    external fun didTapAddButton(viewId: Long)

    /**
     * Handles the view's closing process.
     * @param viewId can be used to access this from cpp
     */
    external fun didCloseView(viewId: Long)

    /**
     * Handles the view's tapping events from the edit button.
     * @param viewId can be used to access this from cpp
     */
    external fun didTapEditButton(viewId: Long)

    /**
     * Handles the change of the view's size.
     * @param viewId can be used to access this from cpp
     */
    external fun didChangeViewSize(viewId: Long)

    /**
     * Gets an image for the given transport mode at the specified size.
     * @param viewId can be used to access this from cpp
     * @param iTransportMode transport mode
     * @param size size of the image
     * @return ByteArray from image
     */
    external fun getTransportModeImage(viewId: Long, iTransportMode: Int, size: Int): ByteArray

    /**
     * Gets the image corresponding to the current transport mode set in the Navigation Preferences.
     * @param viewId can be used to access this from cpp
     * @param size size of the image
     * @return ByteArray from image
     */
    external fun getCurrentRangeTransportModeImage(viewId: Long, size: Int): ByteArray

    /**
     * Handles the range finder interaction with the map.
     * @param viewId can be used to access this from cpp
     * @param index range index position
     */
    external fun didTapRange(viewId: Long, index: Int)

    /**
     * Handles the changing of a new value.
     * @param viewId can be used to access this from cpp
     * @param iText text field the value belongs to
     * @param value the new value
     */
    external fun didChooseNewValue(viewId: Long, iText: Int, value: Double)

    /**
     * Gets the minimum range value in the host app units.
     * @param viewId can be used to access this from cpp
     * @param iText text field the value belongs to
     */
    external fun getMinValue(viewId: Long, iText: Int): Double

    /**
     * Gets the maximum range value in the host app units.
     * @param viewId can be used to access this from cpp
     * @param iText text field the value belongs to
     */
    external fun getMaxValue(viewId: Long, iText: Int): Double

    /**
     * Gets the current range value in the host app units.
     * @param viewId can be used to access this from cpp
     * @param iText text field the value belongs to
     */
    external fun getValue(viewId: Long, iText: Int): Double

    /**
     * Gets the minimum range value text in the host app units.
     * @param viewId can be used to access this from cpp
     * @param iText text field the value belongs to
     */
    external fun getMinValueText(viewId: Long, iText: Int): String

    /**
     * Gets the maximum range value text in the host app units.
     * @param viewId can be used to access this from cpp
     * @param iText text field the value belongs to
     */
    external fun getMaxValueText(viewId: Long, iText: Int): String

    /**
     * Gets the current range value text in the host app units.
     * @param viewId can be used to access this from cpp
     * @param iText text field the value belongs to
     */
    external fun getValueText(viewId: Long, iText: Int): String

    /**
     * Gets the current range color in the host app.
     * @param viewId can be used to access this from cpp
     */
    external fun getCurrentRangeColor(viewId: Long): Int

    /**
     * Asks whether the transport mode is supported or not.
     * @param viewId can be used to access this from cpp
     * @param transportMode transport mode
     */
    external fun isTransportModeSupported(viewId: Long, transportMode: Int): Boolean

    /**
     * Zooms to the given range.
     * @param viewId can be used to access this from cpp
     * @param index range index position
     */
    external fun zoomToRange(viewId: Long, index: Int)

    /**
     * Handles the change of the range's visibility.
     * @param viewId can be used to access this from cpp
     * @param index range visibility position
     */
    external fun didTapRangeVisibilityButton(viewId: Long, index: Int)

    /**
     * Handles the remove of the range.
     * @param viewId can be used to access this from cpp
     * @param index range remove position
     */
    external fun didRemoveRange(viewId: Long, index: Int)

    /**
     * Supported map transport modes
     */
    enum class TTransportMode {
        // These ordinals differ from the same-named TRangeFinderText entries. ECar is 0 here but
        // 11 there, so a value from one enum cannot stand in for the other.
        ECar,
        ELorry,
        EPedestrian,
        EBicycle
    }

    /**
     * Supported bike types
     */
    enum class TBikeType {
        /**
         * ERoad is 0 here but 5 in TRangeFinderText, and EMountain is 3 here but 8 there.
         */
        ERoad,
        ECross,
        ECity,
        EMountain
    }

    /**
     * Supported range types
     */
    enum class TRangeType {
        /**
         * EFastest is 0 here but 15 in TRangeFinderText.
         */
        EFastest,
        EShortest,
        EEconomic
    }

    /**
     * Different avoid parameters used in the range routing
     */
    enum class EAvoidParameters {
        /**
         * EAvoidFerries is 0 here but 18 in TRangeFinderText. The order matches the avoid entries
         * there.
         */
        EAvoidFerries,
        EAvoidMotorways,
        EAvoidUnpavedRoads,
        EAvoidTollRoads,
        EAvoidTraffic
    }

    /**
     * Stores information about view
     */
    enum class TRangeFinderText {
        /**
         * Ordinals count from ETitle 0 through EAvoid 25. The blank lines only group entries and
         * do not affect numbering. Inserting an entry shifts every later ordinal, moving ECar off
         * 11, for example.
         */
        ETitle,
        ETransportMode,
        ERangeType,

        /**
         * ERangeValue is 3. The bike group from EBikeType to EBikerWeight follows at 4 to 10.
         */
        ERangeValue,
        EBikeType,
        ERoad,
        ECross,
        ECity,
        EMountain,
        EBikeWeight,
        EBikerWeight,

        /**
         * These transport-mode labels sit at 11 to 14, in the same order as TTransportMode.
         */
        ECar,
        ELorry,
        EPedestrian,
        EBicycle,

        /**
         * These sit at 15 to 17, in the same order as TRangeType.
         */
        EFastest,
        EShortest,
        EEconomic,

        /**
         * These sit at 18 to 22, in the same order as EAvoidParameters.
         */
        EAvoidFerries,
        EAvoidMotorways,
        EAvoidUnpavedRoads,
        EAvoidTollRoads,
        EAvoidTraffic,
        /**
         * EHills, EAdd and EAvoid, at 23 to 25, have no counterpart in the enums above.
         */
        EHills,
        EAdd,
        EAvoid,
    }

}
