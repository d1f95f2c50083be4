/*
 * Creates a SocialReportViewModel with the given image size for any class asked for, through an
 * unchecked cast.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.social

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SocialReportViewModelFactory(private val socialReportImageSize: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SocialReportViewModel(socialReportImageSize) as T
}
