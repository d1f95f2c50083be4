package com.lorvonex.androidsphere.utils

import android.content.Context

/**
 * Resolves string resources through the given Context, using its current configuration.
 */
class DefaultResourceProvider (private val context: Context) : ResourceProvider {
    override fun getString(id: Int): String = context.getString(id)
}
