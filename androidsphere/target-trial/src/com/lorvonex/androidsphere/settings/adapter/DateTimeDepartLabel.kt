package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.native_.Native

/**
 * Reordering TUIString changes the index handed to the native string lookup.
 */
object DateTimeDepartLabel : () -> String {
    override fun invoke(): String {
        return Native.getUIString(Native.TUIString.EDepart.ordinal)
    }
}
