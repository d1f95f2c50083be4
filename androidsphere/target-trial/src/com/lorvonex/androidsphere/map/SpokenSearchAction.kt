package com.lorvonex.androidsphere.map

import com.lorvonex.androidsphere.native_.Native

/**
 * Execute spoken search action.
 */
internal class SpokenSearchAction(private val spokenText: String) : () -> Unit {
    /**
     * The spoken text is passed on unchanged, and empty text is not filtered.
     */
    override fun invoke() {
        Native.search(spokenText)
    }
}
