package com.lorvonex.androidsphere.utils

interface IOrientationChangeListener {
    /**
     * true for landscape, false for any other orientation.
     */
    fun onOrientationChanged(isLandscapeOrientation: Boolean)
}
