/*
 * Holds one range finder settings profile and defines equality over the settings that shape a
 * range. Label, color, isDisplayed and isChecked are ignored, and bike type counts only for
 * bicycles.
 */
package com.lorvonex.androidsphere.route.viewmodel

import com.lorvonex.androidsphere.route.GEMRangeFinderView

data class RangeSettingsProfile(
    var label: String = "",
    var transportMode: GEMRangeFinderView.TTransportMode = GEMRangeFinderView.TTransportMode.ECar,
    var bikeType: GEMRangeFinderView.TBikeType = GEMRangeFinderView.TBikeType.ERoad,
    var travelMode: GEMRangeFinderView.TRangeType = GEMRangeFinderView.TRangeType.EFastest,
    var rangeValue: Float = 0f,
    var hillsFactor: Float = 0f,
    var thingsToAvoid: MutableList<GEMRangeFinderView.EAvoidParameters> = arrayListOf(),
    var color: Int = 0,
    var isDisplayed: Boolean = true,
    var isChecked: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other == null) return false
        if (other::class.java != this::class.java) return false
        other as RangeSettingsProfile

        // Bike type is compared only when both profiles are bicycles. For example, two car
        // profiles that differ only in bikeType are equal.
        val areBikeTypesEquals = if (transportMode == GEMRangeFinderView.TTransportMode.EBicycle &&
            transportMode == other.transportMode) bikeType == other.bikeType
        else true

        // rangeValue and hillsFactor are compared as Float values, so 0f equals -0f, and
        // thingsToAvoid must match in the same order.
        return rangeValue == other.rangeValue &&
                transportMode == other.transportMode &&
                areBikeTypesEquals &&
                travelMode == other.travelMode &&
                hillsFactor == other.hillsFactor &&
                thingsToAvoid == other.thingsToAvoid
    }

    override fun hashCode(): Int {
        // Uses only the fields that equals compares; adding 0f folds -0f into 0f.
        var result = (rangeValue + 0f).hashCode()
        result = 31 * result + transportMode.hashCode()
        // Hashes bikeType only for bicycles, so profiles that equals treats as equal also get the
        // same hash.
        result = 31 * result + (if (transportMode == GEMRangeFinderView.TTransportMode.EBicycle) bikeType.hashCode() else 0)
        result = 31 * result + travelMode.hashCode()
        result = 31 * result + (hillsFactor + 0f).hashCode()
        result = 31 * result + thingsToAvoid.hashCode()
        return result
    }
}
