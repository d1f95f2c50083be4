package com.lorvonex.androidsphere.map

internal class WeatherTapAction(
    private val fragment: LocationDetailsFragment
) : () -> Unit {
    override fun invoke() {
        // viewId is taken from the fragment when the action runs.
        GEMLocationDetailsView.didTapWeather(fragment.viewId)
    }
}
