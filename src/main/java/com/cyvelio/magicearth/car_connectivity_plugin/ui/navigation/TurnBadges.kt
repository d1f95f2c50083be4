package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import com.lorvonex.sdk.routesandnavigation.EDriveSide
import com.lorvonex.sdk.routesandnavigation.ESignpostItemType

/**
 * Pure helpers for the turn banner's route-number badges and exit plates.
 */
object TurnBadges {
    /**
     * One entry may hold several numbers separated by ';', and null entries add nothing. For
     * example, ["12;13", null, " 14 "] gives [12, 13, 14].
     */
    fun exitNumbers(exitNumberTexts: List<String?>): List<String> =
        exitNumberTexts
            .flatMap { it.orEmpty().split(';') }
            .map { it.trim() }
            .filter { it.isNotEmpty() }

    /** Which side the exit plate's arrow points to, from the maneuver type;
     * exits without a side follow the road's drive side; null when unknown. */
    fun exitArrowOnLeft(
        maneuverType: Int,
        isExitWithoutSide: Boolean,
        roadDriveSide: EDriveSide,
    ): Boolean? {
        // A sided maneuver type wins over the drive side.
        if (maneuverType in LEFT_MANEUVERS) return true
        if (maneuverType in RIGHT_MANEUVERS) return false
        return if (isExitWithoutSide) roadDriveSide == EDriveSide.Left else null
    }

    /**
     * A banner title beginning with the maneuver's route-number badges gives
     * the remainder of the text — empty when nothing remains (text is badges only).
     */
    fun textAfterBadges(text: String, badgeLabels: List<String>): String {
        val labels = badgeLabels.map { it.trim() }.filter { it.isNotEmpty() }
        var remaining = text.trim()
        // Labels are stripped in list order and only from the front. A label that doesn't match is
        // skipped, and later labels are still tried.
        for (label in labels) {
            if (remaining.equals(label, ignoreCase = true)) {
                remaining = ""
            } else if (remaining.startsWith("$label ", ignoreCase = true)) {
                remaining = remaining.substring(label.length + 1).trimStart()
            }
        }
        return remaining
    }

    /** True if every item is a route or exit number; false for an empty list. */
    fun isNumberOnlySign(itemTypes: List<ESignpostItemType>): Boolean =
        itemTypes.isNotEmpty() && itemTypes.all {
            it == ESignpostItemType.RouteNumber || it == ESignpostItemType.ExitNumber
        }

    // Maneuver types whose exit is on the left, and on the right.
    private val LEFT_MANEUVERS = setOf(5, 7, 9, 21, 23, 3, 25)
    private val RIGHT_MANEUVERS = setOf(6, 8, 10, 22, 24, 4, 26)
}
