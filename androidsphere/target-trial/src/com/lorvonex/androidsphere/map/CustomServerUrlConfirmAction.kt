package com.lorvonex.androidsphere.map

import android.widget.EditText

internal class CustomServerUrlConfirmAction(
    private val input: EditText,
    private val activity: MapActivity
) : Function0<Unit> {
    override fun invoke() {
        val url = input.text.toString()
        // An empty field is ignored, so setCustomServerUrl is not called.
        if (url.isNotEmpty()) {
            activity.setCustomServerUrl(url)
        }
    }
}
