package com.lorvonex.androidsphere.map

import android.view.View
import com.lorvonex.androidsphere.databinding.LocationDetailsPanelBinding

internal class WikiScrollRunnable(
    private val binding: LocationDetailsPanelBinding
) : Runnable {
    override fun run() {
        // Resets the wiki text so it starts at its top.
        binding.wikiScrollContainer.fullScroll(View.FOCUS_UP)
    }
}
