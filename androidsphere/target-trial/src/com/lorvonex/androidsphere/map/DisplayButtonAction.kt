package com.lorvonex.androidsphere.map

import android.view.View
import android.widget.RelativeLayout

import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.app.GEMSdk

internal class DisplayButtonAction(
    private val setButton: Function1<MaterialButton, MaterialButton?>,
    private val type: Int,
    private val activity: MapActivity
) : Function2<RelativeLayout, MaterialButton, Unit> {
    override fun invoke(
        buttonContainer: RelativeLayout,
        button: MaterialButton
    ) {
        // setButton styles the inner button. The container then carries the type tag and handles
        // the clicks, posting each one through GEMSdk.post.
        setButton(button)
        buttonContainer.setTag(type)
        buttonContainer.setVisibility(View.VISIBLE)
        buttonContainer.setOnClickListener { view ->
            GEMSdk.post(DisplayButtonClickAction(view, activity))
        }
    }
}
