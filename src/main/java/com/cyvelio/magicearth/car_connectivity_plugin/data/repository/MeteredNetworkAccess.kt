/*
 * Describes which download kinds may use a metered network, built by a factory that gates each
 * kind's own switch behind one master switch.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

data class MeteredNetworkAccess(
    val traffic: Boolean,
    val mapData: Boolean,
    val terrain: Boolean,
    val content: Boolean,
) {
    companion object {
        fun of(
            isAllowed: Boolean,
            allowTraffic: Boolean,
            allowMapData: Boolean,
            allowTerrain: Boolean,
            allowDownloadableContent: Boolean,
            isBundledWorldMapUpdateRunning: Boolean,
        ): MeteredNetworkAccess {
            // Master switch false turns every flag off except content, which a running bundled
            // world map update still sets true.
            return MeteredNetworkAccess(
                isAllowed && allowTraffic,
                isAllowed && allowMapData,
                isAllowed && allowTerrain,
                (isAllowed && allowDownloadableContent)  ||
                        isBundledWorldMapUpdateRunning, // Always true while the bundled world map update is running.
            )
        }
    }
}
