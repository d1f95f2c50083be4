package com.lorvonex.androidsphere.utils

interface IThemeListener {
    /**
     * true when the night theme is now active.
     */
    fun onThemeChanged(isNightTheme: Boolean)
}
