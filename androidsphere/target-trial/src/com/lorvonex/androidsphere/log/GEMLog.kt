package com.lorvonex.androidsphere.log

import android.util.Log

/**
 * The app's log: each entry goes to logcat, tagged with the class of its source.
 */
object GEMLog {

    private fun tag(source: Any): String = (source as? Class<*> ?: source::class.java).simpleName.ifEmpty { "GEM" }

    fun error(source: Any, msg: String?) {
        Log.e(tag(source), msg ?: "")
    }

    fun debug(source: Any, msg: String?) {
        Log.d(tag(source), msg ?: "")
    }
}
