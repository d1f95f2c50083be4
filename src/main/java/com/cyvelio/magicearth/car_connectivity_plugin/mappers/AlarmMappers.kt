package com.cyvelio.magicearth.car_connectivity_plugin.mappers

import android.graphics.Bitmap

import com.cyvelio.magicearth.car_connectivity_plugin.model.ActiveAlarmData
import com.cyvelio.magicearth.car_connectivity_plugin.model.AlarmModel
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.util.GemUtil

/**
 * Maps an [ActiveAlarmData] into an [AlarmModel].
 *
 * Additional fields such as [AlarmModel.allowThumb] and [AlarmModel.isOwnAvatar]
 * are copied directly from the source model.
 *
 * Distance is formatted using the current unit system (metric / imperial).
 */
fun ActiveAlarmData.toAlarmModel(
    unitSystem: EUnitSystem,
    distance: Double
): AlarmModel {
    // The distance is truncated toward zero before formatting, so 1234.9 m is formatted as 1234 m.
    return AlarmModel(
        alertId = uid,
        image = icon,
        name = name,
        distance = distanceText(distance.toInt(), unitSystem),
        hasThumbsUpAction = allowThumb,
        isOwn = isOwn
    )
}

/**
 * Creates an [AlarmModel] representing a speed check section
 * (e.g. average speed enforcement zone).
 *
 * The [gantryUid] is used as the alarm identifier.
 * An optional [averageSpeed] (value and unit) may be supplied and
 * is shown as the speed text.
 *
 * The distance is formatted using the provided [unitSystem].
 */


fun speedSectionAlarmModel(
    gantryUid: Long,
    icon: Bitmap?,
    distance: Int,
    averageSpeed: Pair<String, String>?,
    isOverSpeedLimit: Boolean,
    unitSystem: EUnitSystem
): AlarmModel {

    // Every speed section uses the same fixed name, whatever the gantry.
    val speedName = AppStrings.speedCheckArea
    val distanceStr = distanceText(distance, unitSystem)

    // speedStr stays null when no average speed is given. Pair("87", "km/h") becomes "87 km/h".
    val avgText = averageSpeed?.let {
        "${it.first} ${it.second}"
    }

    return AlarmModel(
        alertId = gantryUid,
        distance = distanceStr,
        averageSpeed = avgText,
        isOverSpeedLimit = isOverSpeedLimit,
        image = icon,
        name = speedName
    )
}




/**
 * Formats a raw distance value (in meters) into a human-readable string.
 *
 * The value and unit parts are produced by [GemUtil] for the given unit system
 * and joined with a space.
 *
 * @param meters The distance to be formatted, expressed in meters.
 * @param unitSystem The current system of measurement (e.g., METRIC or IMPERIAL).
 * @return A formatted string like "500 m" or "1.2 km", ready for UI display.
 */
private fun distanceText(meters: Int, unitSystem: EUnitSystem): String {
    val raw = GemUtil.getDistText(
        meters.toInt(),
        unitSystem
    )
    // The value and unit are joined with one space, so ("500", "m") becomes "500 m".
    return "${raw.first} ${raw.second}"
}
