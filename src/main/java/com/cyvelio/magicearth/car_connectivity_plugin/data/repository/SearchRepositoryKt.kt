package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

// Returns null when the results are not to be published at all.
fun <T> completedSearchResults(results: List<T>, errorCode: Int): List<T>? {
    // Code 0 and -16 keep the results, -3 publishes nothing, and any other code publishes an empty
    // list.
    return when (errorCode) {
        0 -> results
        -3 -> null
        -16 -> results
        else -> emptyList()
    }
}
