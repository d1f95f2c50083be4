/*
 * Pairs a turn image with its text labels, whose joined form is rebuilt on each read of label,
 * e.g. ["Exit", "5"] gives "Exit 5".
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap

data class TurnBadge(
    val image: Bitmap, // Turn image
    val labels: List<String>, // Turn labels
) {
    /**
     * An empty labels list yields an empty string.
     */
    val label: String
        get() = labels.joinToString(" ")
}
