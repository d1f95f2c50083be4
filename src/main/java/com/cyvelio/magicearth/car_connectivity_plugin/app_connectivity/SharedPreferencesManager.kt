/*
 * Reads the applied map style from a private preferences store, falling back to style type 1
 * without elevation when either key is missing.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity

import android.content.Context
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.model.MapStyle

object SharedPreferencesManager {
    fun getMapStyle(context: Context) : MapStyle {
        val sharedPreferences = context.getSharedPreferences("android_auto_shared_preferences", Context.MODE_PRIVATE)
        // The value is stored as a Long, so the toInt call below keeps only its low 32 bits when
        // it falls outside the Int range.
        val styleType = sharedPreferences.getLong("applied_map_style_type", 1)
        val withElevation = sharedPreferences.getBoolean("applied_map_style_with_elevation", false)
        return MapStyle(styleType.toInt(), withElevation)
    }
}
