package com.lorvonex.androidsphere.utils

object ThemeManager {
    /**
     * Held strongly until removed.
     */
    private val listeners = mutableListOf<IThemeListener>()
    private val lock = Any()
    var isNightModeOn = false

    fun addListener(listener: IThemeListener) {
        synchronized(lock) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: IThemeListener) {
        synchronized(lock) {
            listeners.remove(listener)
        }
    }

    /**
     * Callbacks run under the lock; they must not add or remove listeners meanwhile.
     */
    fun notifyListeners(isNightMode: Boolean) {
        synchronized(lock) {
            listeners.forEach { listener ->
                listener.onThemeChanged(isNightMode)
            }
        }
    }
}
