/*
 * Immutable record of one active alarm; as a data class, equals, hashCode and copy cover all eight
 * fields.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap

data class ActiveAlarmData(
    val uid: Long,
    val name: String,
    val icon: Bitmap?,
    val isSocialReport: Boolean,
    val isSafety: Boolean,
    val ttsText: String,
    val allowThumb: Boolean,
    val isOwn: Boolean
)
