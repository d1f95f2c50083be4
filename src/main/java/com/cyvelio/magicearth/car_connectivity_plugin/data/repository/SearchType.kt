/*
 * Names the two result channels that search results are published to.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

enum class SearchType {
    FreeTextSearch,
    PoiCategorySearch,
}
