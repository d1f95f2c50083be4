/*
 * Two search modes: a plain search and a search along a route.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.search

enum class ESearchViewType {
    TSearch,
    TSearchAlongRoute,
}
