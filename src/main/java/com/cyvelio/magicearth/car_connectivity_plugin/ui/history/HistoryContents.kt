/*
 * Maps each history screen entry to a fixed string id and resolves ids back to their entries.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.history

sealed class HistoryContents(val contentId: String) {
    object Back : HistoryContents("back")
    object Locations : HistoryContents("locations")
    object Routes : HistoryContents("routes")

    companion object {
        private val allTemplates by lazy {
            listOf(
                Back,
                Locations,
                Routes
            )
        }

        /**
         * Returns null for any unknown id, and the match is exact and case-sensitive.
         */
        fun fromContentId(id: String) =
            allTemplates.firstOrNull { it.contentId == id }
    }
}
