/*
 * Mirrors the settings form of a native range finder view, identified by viewId, in plain fields
 * for the UI. The init block reads labels, spinner entries and transport mode icons inside
 * GEMSdkCall.execute. It then loads both seek bars, the current settings profile and the travel
 * mode list, and each step reads what the one before it set. User actions first change
 * currentRangeSettingsProfile and the spinner positions locally, then report the chosen value to
 * the native view through GEMSdk.post. Spinner positions are enum ordinals, except economic travel
 * for bicycles, which sits one slot lower in the two-entry bicycle list.
 */
package com.lorvonex.androidsphere.route.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.route.GEMRangeFinderView
import com.lorvonex.androidsphere.route.GEMRangeFinderView.EAvoidParameters
import com.lorvonex.androidsphere.route.GEMRangeFinderView.TBikeType
import com.lorvonex.androidsphere.route.GEMRangeFinderView.TRangeFinderText
import com.lorvonex.androidsphere.route.GEMRangeFinderView.TTransportMode
import com.lorvonex.androidsphere.utils.AppUtils

class RangeFinderViewModel constructor(val viewId: Long) : ViewModel() {

    // region Variables --------------------------------------------------------------------------

    // | Variables from view ------------------------------------------
    var title = ""
    var transportModeText = ""
    /**
     * Filled in init with the car, lorry, pedestrian and bicycle labels.
     * getTransportModeCurrentItemString indexes it by TTransportMode ordinal, so the two orders
     * must match.
     */
    val transportModeSpinnerList = arrayListOf<String>()
    var travelModeText = ""
    var bikeTypeText = ""
    /**
     * Follows the same rule for road, cross, city and mountain, indexed by TBikeType ordinal.
     */
    val bikeTypeSpinnerList = arrayListOf<String>()
    var hillsText = ""
    var avoidText = ""
    var rangeValueText = ""

    // | Spinner vars -------------------------------------------------
    var currentSpinner = CurrentSpinner.TRANSPORT
    /**
     * Rebuilt by setTravelModeStringItemList from the current transport mode, using the fastest,
     * shortest and economic strings read in init.
     */
    var travelModeSpinnerList = arrayListOf<String>()
    var bikeTypeSpinnerPosition = 0
    var transportModeSpinnerPosition = 0
    var travelModeSpinnerPosition = 0

    // | Strings for travel mode spinner ------------------------------
    private var economic = ""
    private var fastest = ""
    private var shortest = ""

    // | Avoid parameters ---------------------------------------------
    var avoidParametersList = mutableListOf<AvoidParameterListItem>()

    // | Range Seek Bar -----------------------------------------------
    var rangeMinValue = 0F
    var rangeMinValueText = ""
    /**
     * Overwritten by loadDefaultRangeSeekBarData during init.
     */
    var rangeMaxValue = 10000F
    var rangeMaxValueText = ""
    var rangeCurrentValue = 0F
    var rangeCurrentValueText = ""

    // | Hills Seek Bar -----------------------------------------------
    var hillsMinValue = 0F
    var hillsMinValueText = ""
    var hillsCurrentValue = 0F
    var hillsCurrentValueText = ""
    var hillsMaxValue = 0F
    var hillsMaxValueText = ""

    // | Ranges list --------------------------------------------------
    val rangeProfilesList = mutableListOf<RangeSettingsProfile>()

    // | Route calculation state --------------------------------------
    var isCalculatingRoute = false
    var recalculatingRangeIndex = -1

    // | Night mode ---------------------------------------------------
    var nightModeOn = false

    // | Range current settings profile -------------------------------
    var currentRangeSettingsProfile = RangeSettingsProfile()

    // | Transport mode icons -----------------------------------------
    var iconsList = mutableListOf<Bitmap?>()

    // endregion

    // region Constructor ------------------------------------------------------------------------

    init {

        // Getting strings from view -------------------------------------------------------------

        GEMSdkCall.execute {

            // Each label is read by passing a TRangeFinderText ordinal as the field index.
            title = GEMRangeFinderView.getText(viewId, TRangeFinderText.ETitle.ordinal)
            transportModeText = GEMRangeFinderView.getText(viewId, TRangeFinderText.ETransportMode.ordinal)
            travelModeText = GEMRangeFinderView.getText(viewId, TRangeFinderText.ERangeType.ordinal)
            fastest = GEMRangeFinderView.getText(viewId, TRangeFinderText.EFastest.ordinal)
            shortest = GEMRangeFinderView.getText(viewId, TRangeFinderText.EShortest.ordinal)
            economic = GEMRangeFinderView.getText(viewId, TRangeFinderText.EEconomic.ordinal)

            with(transportModeSpinnerList) {
                add(GEMRangeFinderView.getText(viewId, TRangeFinderText.ECar.ordinal))
                add(GEMRangeFinderView.getText(viewId, TRangeFinderText.ELorry.ordinal))
                add(GEMRangeFinderView.getText(viewId, TRangeFinderText.EPedestrian.ordinal))
                add(GEMRangeFinderView.getText(viewId, TRangeFinderText.EBicycle.ordinal))
            }

            bikeTypeText = GEMRangeFinderView.getText(viewId, TRangeFinderText.EBikeType.ordinal)
            with(bikeTypeSpinnerList) {
                add(GEMRangeFinderView.getText(viewId, TRangeFinderText.ERoad.ordinal))
                add(GEMRangeFinderView.getText(viewId, TRangeFinderText.ECross.ordinal))
                add(GEMRangeFinderView.getText(viewId, TRangeFinderText.ECity.ordinal))
                add(GEMRangeFinderView.getText(viewId, TRangeFinderText.EMountain.ordinal))
            }

            hillsText = GEMRangeFinderView.getText(viewId, TRangeFinderText.EHills.ordinal)
            avoidText = GEMRangeFinderView.getText(viewId, TRangeFinderText.EAvoid.ordinal)
            rangeValueText = GEMRangeFinderView.getText(viewId, TRangeFinderText.ERangeValue.ordinal)

            // iconsList starts empty, so the icon for index i lands at position i.
            // getTransportModeIcon reads that position by TTransportMode ordinal. Each bitmap is
            // 50 by 50.
            repeat(TTransportMode.values().size) { i ->
                GEMRangeFinderView.getTransportModeImage(viewId, i, 50).apply {
                    val bitmap = AppUtils.createBitmap(this, 50, 50)
                    iconsList.add(bitmap)
                }
            }
        }

        // Prefetching necessary data ------------------------------------------------------------

        loadDefaultRangeSeekBarData()
        loadDefaultHillsSeekBarData()
        refreshCurrentSettingsProfile()
        // Must follow refreshCurrentSettingsProfile, because the list it builds depends on the
        // transport mode that refresh reads.
        setTravelModeStringItemList()
    }

    // endregion

    // region GenericSettingsList ----------------------------------------------------------------

    fun refreshCurrentSettingsProfile() {

        // Pulls the native view's current values into currentRangeSettingsProfile. The transport
        // mode, bike type and travel mode values are used as enum indices, so a value outside its
        // enum throws.
        GEMSdkCall.execute {

            currentRangeSettingsProfile.apply {
                label = GEMRangeFinderView.getValueText(viewId, TRangeFinderText.ERangeValue.ordinal)
                transportMode = TTransportMode.values()[GEMRangeFinderView.getValue(
                    viewId,
                    TRangeFinderText.ETransportMode.ordinal
                ).toInt()]
                bikeType = TBikeType.values()[GEMRangeFinderView.getValue(viewId, TRangeFinderText.EBikeType.ordinal).toInt()]
                travelMode = getCurrentTravelMode()
                rangeValue = GEMRangeFinderView.getValue(viewId, TRangeFinderText.ERangeValue.ordinal).toFloat()
                hillsFactor = GEMRangeFinderView.getValue(viewId, TRangeFinderText.EHills.ordinal).toFloat()
                color = getCurrentRangeColor()
            }
        }

        // loadAvoidParameters must run before setCurrentAvoidParameters, which filters the freshly
        // built list by the transport mode set above.
        loadAvoidParameters()
        setCurrentAvoidParameters()

        // Spinner position
        transportModeSpinnerPosition = currentRangeSettingsProfile.transportMode.ordinal
        // Uses the travel mode set above and shifts bicycle economic one position down.
        setTravelModeSpinnerPosition()
        bikeTypeSpinnerPosition = currentRangeSettingsProfile.bikeType.ordinal
    }

    /**
     * Rebuilds avoidParametersList with five entries. Each entry holds a label, a type, a selected
     * flag that is true when the native value is 1, and the transport modes the option applies to.
     * Ferries and unpaved roads apply to all four modes; motorways, toll roads and traffic apply
     * only to car and lorry. Returns the same list, or null when GEMSdkCall.execute yields null.
     */
    fun loadAvoidParameters(): MutableList<AvoidParameterListItem>? {

        return GEMSdkCall.execute {
            avoidParametersList.apply {
                clear()

                add(
                    AvoidParameterListItem(
                        GEMRangeFinderView.getText(viewId, TRangeFinderText.EAvoidFerries.ordinal),
                        EAvoidParameters.EAvoidFerries,
                        GEMRangeFinderView.getValue(viewId, TRangeFinderText.EAvoidFerries.ordinal).toInt() == 1,
                        mutableListOf(
                            TTransportMode.ECar,
                            TTransportMode.ELorry,
                            TTransportMode.EPedestrian,
                            TTransportMode.EBicycle
                        )
                    )
                )

                add(
                    AvoidParameterListItem(
                        GEMRangeFinderView.getText(viewId, TRangeFinderText.EAvoidMotorways.ordinal),
                        EAvoidParameters.EAvoidMotorways,
                        GEMRangeFinderView.getValue(viewId, TRangeFinderText.EAvoidMotorways.ordinal).toInt() == 1,
                        mutableListOf(TTransportMode.ECar, TTransportMode.ELorry)
                    )
                )

                add(
                    AvoidParameterListItem(
                        GEMRangeFinderView.getText(viewId, TRangeFinderText.EAvoidUnpavedRoads.ordinal),
                        EAvoidParameters.EAvoidUnpavedRoads,
                        GEMRangeFinderView.getValue(viewId, TRangeFinderText.EAvoidUnpavedRoads.ordinal).toInt() == 1,
                        mutableListOf(
                            TTransportMode.ECar,
                            TTransportMode.ELorry,
                            TTransportMode.EPedestrian,
                            TTransportMode.EBicycle
                        )
                    )
                )

                add(
                    AvoidParameterListItem(
                        GEMRangeFinderView.getText(viewId, TRangeFinderText.EAvoidTollRoads.ordinal),
                        EAvoidParameters.EAvoidTollRoads,
                        GEMRangeFinderView.getValue(viewId, TRangeFinderText.EAvoidTollRoads.ordinal).toInt() == 1,
                        mutableListOf(TTransportMode.ECar, TTransportMode.ELorry)
                    )
                )

                add(
                    AvoidParameterListItem(
                        GEMRangeFinderView.getText(viewId, TRangeFinderText.EAvoidTraffic.ordinal),
                        EAvoidParameters.EAvoidTraffic,
                        GEMRangeFinderView.getValue(viewId, TRangeFinderText.EAvoidTraffic.ordinal).toInt() == 1,
                        mutableListOf(TTransportMode.ECar, TTransportMode.ELorry)
                    )
                )

            }


            return@execute avoidParametersList
        }

    }

    /**
     * Reads the native travel mode value as a TRangeType index. The result falls back to EFastest
     * if GEMSdkCall.execute returns null.
     */
    fun getCurrentTravelMode() = GEMSdkCall.execute {
        return@execute GEMRangeFinderView.TRangeType.values()[GEMRangeFinderView.getValue(
            viewId,
            TRangeFinderText.ERangeType.ordinal
        ).toInt()]
    } ?: GEMRangeFinderView.TRangeType.EFastest

    /**
     * Falls back to color 0 when GEMSdkCall.execute returns null.
     */
    fun getCurrentRangeColor() = GEMSdkCall.execute {
        return@execute AppUtils.getColor(GEMRangeFinderView.getCurrentRangeColor(viewId))
    } ?: 0

    /**
     * Keeps only options that are selected and apply to the current transport mode, in list order.
     * For example, a pedestrian profile with ferries and motorways selected gets only ferries,
     * because motorways applies only to car and lorry.
     */
    fun setCurrentAvoidParameters() {

        currentRangeSettingsProfile.thingsToAvoid =
            avoidParametersList.filter { it.isSelected && it.transportTypes.contains(currentRangeSettingsProfile.transportMode) }
                .map { it.type }.toMutableList()

    }

    /**
     * The spinner position equals the TRangeType ordinal, except for bicycles with economic
     * travel. The bicycle list is fastest then economic, so economic is shown one slot below its
     * ordinal.
     */
    fun setTravelModeSpinnerPosition() {
        travelModeSpinnerPosition = currentRangeSettingsProfile.travelMode.ordinal
        if (currentRangeSettingsProfile.transportMode == GEMRangeFinderView.TTransportMode.EBicycle) {
            if (currentRangeSettingsProfile.travelMode == GEMRangeFinderView.TRangeType.EEconomic) {
                travelModeSpinnerPosition = GEMRangeFinderView.TRangeType.EEconomic.ordinal - 1
            }
        }
    }

    /**
     * Reads the minimum, current and maximum of the range value with their display texts. It runs
     * in init and overwrites the default bounds.
     */
    fun loadDefaultRangeSeekBarData() = GEMSdkCall.execute {

        rangeMinValue =
            GEMRangeFinderView.getMinValue(viewId, TRangeFinderText.ERangeValue.ordinal).toFloat()
        rangeMinValueText = GEMRangeFinderView.getMinValueText(viewId, TRangeFinderText.ERangeValue.ordinal)

        rangeCurrentValue = GEMRangeFinderView.getValue(viewId, TRangeFinderText.ERangeValue.ordinal).toFloat()
        rangeCurrentValueText = GEMRangeFinderView.getValueText(viewId, TRangeFinderText.ERangeValue.ordinal)

        rangeMaxValue =
            GEMRangeFinderView.getMaxValue(viewId, TRangeFinderText.ERangeValue.ordinal).toFloat()
        rangeMaxValueText = GEMRangeFinderView.getMaxValueText(viewId, TRangeFinderText.ERangeValue.ordinal)
    }

    /**
     * Follows the same pattern as the range seek bar, for the hills factor.
     */
    fun loadDefaultHillsSeekBarData() = GEMSdkCall.execute {

        hillsMinValue = GEMRangeFinderView.getMinValue(viewId, TRangeFinderText.EHills.ordinal).toFloat()
        hillsMinValueText = GEMRangeFinderView.getMinValueText(viewId, TRangeFinderText.EHills.ordinal)

        hillsCurrentValue = GEMRangeFinderView.getValue(viewId, TRangeFinderText.EHills.ordinal).toFloat()
        hillsCurrentValueText = GEMRangeFinderView.getValueText(viewId, TRangeFinderText.EHills.ordinal)

        hillsMaxValue = GEMRangeFinderView.getMaxValue(viewId, TRangeFinderText.EHills.ordinal).toFloat()
        hillsMaxValueText = GEMRangeFinderView.getMaxValueText(viewId, TRangeFinderText.EHills.ordinal)
    }

    fun getTransportModeCurrentItemString(): String {
        return transportModeSpinnerList[currentRangeSettingsProfile.transportMode.ordinal]
    }

    fun getBikeTypeCurrentItemString(): String {
        return bikeTypeSpinnerList[currentRangeSettingsProfile.bikeType.ordinal]
    }

    fun getTravelModeCurrentItemString(): String {
        return when (currentRangeSettingsProfile.travelMode) {
            GEMRangeFinderView.TRangeType.EFastest -> fastest
            GEMRangeFinderView.TRangeType.EShortest -> shortest
            GEMRangeFinderView.TRangeType.EEconomic -> economic
        }
    }

    /**
     * Returns the icon for the profile at index, chosen by its transport mode. An index outside
     * rangeProfilesList gives null rather than throwing.
     */
    fun getTransportModeIcon(index: Int): Bitmap? {
        if (index in rangeProfilesList.indices) {
            return iconsList[rangeProfilesList[index].transportMode.ordinal]
        }

        return null
    }

    fun getStepSize(): Float {
        return when (currentRangeSettingsProfile.travelMode) {
            GEMRangeFinderView.TRangeType.EFastest -> 1F
            GEMRangeFinderView.TRangeType.EShortest -> 100F
            GEMRangeFinderView.TRangeType.EEconomic -> 10F
        }
    }

    /**
     * Pedestrian gets an empty list, and bicycles offer economic in place of shortest. This is why
     * bicycle spinner positions differ from TRangeType ordinals.
     */
    fun setTravelModeStringItemList() {
        travelModeSpinnerList = when (currentRangeSettingsProfile.transportMode) {
            GEMRangeFinderView.TTransportMode.ECar -> arrayListOf(fastest, shortest)
            GEMRangeFinderView.TTransportMode.ELorry -> arrayListOf(fastest, shortest)
            GEMRangeFinderView.TTransportMode.EPedestrian -> arrayListOf()
            GEMRangeFinderView.TTransportMode.EBicycle -> arrayListOf(fastest, economic)
        }
    }

    // endregion

    // region User actions -----------------------------------------------------------------------

    fun setCurrentSettingsProfileSpinnerOption(
        currentSpinner: CurrentSpinner,
        dialogAdapterPosition: Int
    ) {
        // Applies a dialog choice to the local profile only; nothing reaches the native view until
        // the matching selectedNew call. Choosing a transport mode does not rebuild
        // travelModeSpinnerList, which setTravelModeStringItemList derives from it.
        when (currentSpinner) {
            CurrentSpinner.TRANSPORT -> {
                transportModeSpinnerPosition = dialogAdapterPosition
                currentRangeSettingsProfile.transportMode =
                    GEMRangeFinderView.TTransportMode.values()[dialogAdapterPosition]
            }
            CurrentSpinner.TRAVEL_MODE -> {
                travelModeSpinnerPosition = dialogAdapterPosition
                // For bicycles, any position past fastest means economic, matching the two-entry
                // bicycle list. For other modes the position is used directly as a TRangeType
                // index, so their spinner lists must follow the enum order.
                currentRangeSettingsProfile.travelMode =
                    if (currentRangeSettingsProfile.transportMode == GEMRangeFinderView.TTransportMode.EBicycle &&
                        dialogAdapterPosition > GEMRangeFinderView.TRangeType.EFastest.ordinal
                    ) {
                        GEMRangeFinderView.TRangeType.EEconomic
                    } else {
                        GEMRangeFinderView.TRangeType.values()[dialogAdapterPosition]
                    }
            }
            CurrentSpinner.BIKE -> {
                bikeTypeSpinnerPosition = dialogAdapterPosition
                currentRangeSettingsProfile.bikeType =
                    GEMRangeFinderView.TBikeType.values()[dialogAdapterPosition]
            }
        }
    }

    /**
     * Sends the locally chosen transport mode ordinal to the native view as a Double through
     * GEMSdk.post.
     */
    fun selectedNewTransportMode() = GEMSdk.post {
        GEMRangeFinderView.didChooseNewValue(
            viewId,
            TRangeFinderText.ETransportMode.ordinal,
            currentRangeSettingsProfile.transportMode.ordinal.toDouble()
        )
    }

    fun selectedNewBikeType() = GEMSdk.post {
        GEMRangeFinderView.didChooseNewValue(
            viewId,
            TRangeFinderText.EBikeType.ordinal,
            currentRangeSettingsProfile.bikeType.ordinal.toDouble()
        )
    }

    fun selectedNewTravelMode() = GEMSdk.post {
        GEMRangeFinderView.didChooseNewValue(
            viewId,
            TRangeFinderText.ERangeType.ordinal,
            currentRangeSettingsProfile.travelMode.ordinal.toDouble()
        )
    }

    fun clickedAddButton() = GEMSdk.post {
        GEMRangeFinderView.didTapAddButton(viewId)
    }

    /**
     * Updates the local avoid list from isChecked, where 1.0 adds and any other value removes. It
     * then forwards the same value to the native view under that option's TRangeFinderText index.
     */
    fun clickedAvoidParameter(type: EAvoidParameters, isChecked: Double) {

        val thingsToAvoid = currentRangeSettingsProfile.thingsToAvoid
        if (isChecked == 1.toDouble()) {
            thingsToAvoid.add(type)
        } else {
            thingsToAvoid.remove(type)
        }

        // Sorting by ordinal makes the list order independent of click order. This matters because
        // RangeSettingsProfile.equals compares thingsToAvoid as ordered lists.
        if (thingsToAvoid.size > 1) {
            thingsToAvoid.sortBy { it.ordinal }
        }

        GEMSdk.post {
            GEMRangeFinderView.didChooseNewValue(viewId, getAvoidParameterOrdinal(type), isChecked)
        }
    }

    /**
     * Maps each avoid option to the TRangeFinderText entry whose ordinal the native view uses as
     * its field index.
     */
    fun getAvoidParameterOrdinal(type: EAvoidParameters): Int {
        return when (type) {
            EAvoidParameters.EAvoidFerries -> TRangeFinderText.EAvoidFerries
            EAvoidParameters.EAvoidMotorways -> TRangeFinderText.EAvoidMotorways
            EAvoidParameters.EAvoidUnpavedRoads -> TRangeFinderText.EAvoidUnpavedRoads
            EAvoidParameters.EAvoidTollRoads -> TRangeFinderText.EAvoidTollRoads
            EAvoidParameters.EAvoidTraffic -> TRangeFinderText.EAvoidTraffic
        }.ordinal
    }

    /**
     * This and the following chip and button actions pass the index or tap straight to the native
     * view; nothing local changes.
     */
    fun clickedChipCloseButton(index: Int) = GEMSdk.post {
        GEMRangeFinderView.didRemoveRange(viewId, index)
    }

    fun clickedChip(index: Int) = GEMSdk.post {
        GEMRangeFinderView.didTapRange(viewId, index)
    }

    fun longClickedChip(index: Int) = GEMSdk.post {
        GEMRangeFinderView.zoomToRange(viewId, index)
    }

    fun clickedVisibilityButton(index: Int) = GEMSdk.post {
        GEMRangeFinderView.didTapRangeVisibilityButton(viewId, index)
    }

    fun clickedEditButton() = GEMSdk.post {
        GEMRangeFinderView.didTapEditButton(viewId)
    }

    // endregion
}

/**
 * Makes a deep copy of a profile. The data class copy() would share one thingsToAvoid list between
 * both profiles, but this gives the copy its own ArrayList, so adding or removing avoid options on
 * one profile leaves the other untouched.
 */
val RangeSettingsProfile.copy: RangeSettingsProfile
    get() {
        val source = this
        val returnedData = RangeSettingsProfile()
        with(returnedData){
            label = source.label
            transportMode = source.transportMode
            bikeType = source.bikeType
            travelMode = source.travelMode
            rangeValue = source.rangeValue
            hillsFactor = source.hillsFactor
            thingsToAvoid = arrayListOf<GEMRangeFinderView.EAvoidParameters>().apply {
                addAll(source.thingsToAvoid)
            }
            color = source.color
            isDisplayed = source.isDisplayed
            isChecked = source.isChecked
        }
        return returnedData
    }
