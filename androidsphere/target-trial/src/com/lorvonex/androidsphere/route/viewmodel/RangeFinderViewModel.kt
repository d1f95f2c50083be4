package com.lorvonex.androidsphere.route.viewmodel

import com.lorvonex.androidsphere.route.GEMRangeFinderView

/**
 * Unlike the data class copy(), thingsToAvoid gets its own list, so adding to or removing from the
 * copy's list leaves the source unchanged.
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
