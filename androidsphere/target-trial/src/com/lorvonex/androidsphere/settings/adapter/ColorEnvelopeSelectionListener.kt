package com.lorvonex.androidsphere.settings.adapter

import android.graphics.Color
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.settings.model.SettingsListItem
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener

class ColorEnvelopeSelectionListener(
    private val item: SettingsListItem,
    private val adapter: SettingsAdapter,
    private val vh: SettingsAdapter.ColorPickerVH
) : ColorEnvelopeListener {
    /**
     * Runs whether or not fromUser is set. Alpha stays first, the rest reversed: argb [255, 16,
     * 32, 48] gives Color.argb(255, 48, 32, 16).
     */
    override fun onColorSelected(envelope: ColorEnvelope?, fromUser: Boolean) {
        if (envelope != null && envelope.argb.size == 4) {
            val newColor =
                Color.argb(envelope.argb[0], envelope.argb[3], envelope.argb[2], envelope.argb[1])
            GEMSdk.post(ColorSelectedAction(adapter, item, newColor))
            // The item keeps the envelope's color unchanged, not newColor.
            item.color = envelope.color
            adapter.notifyItemChanged(vh.bindingAdapterPosition)
        }
    }
}
