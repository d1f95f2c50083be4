package com.lorvonex.androidsphere.route.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates only RouteDescriptionViewModel, passing through the view id and the image-loader flag.
 */
class RouteDescriptionVMFactory(
    private val viewId: Long, private val shouldStartImageLoader: Boolean
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches supertypes, so asking for ViewModel itself yields a
        // RouteDescriptionViewModel.
        if (modelClass.isAssignableFrom(RouteDescriptionViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RouteDescriptionViewModel(viewId, shouldStartImageLoader) as T
        }
        // Any unrelated class is rejected.
        throw IllegalArgumentException(
            "Cannot instantiate modelClass " + modelClass.canonicalName + "." + modelClass.simpleName + " is not assignable to " + RouteDescriptionViewModel::class.simpleName
        )
    }
}
