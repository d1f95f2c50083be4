package com.lorvonex.sdk.d3scene

/**
 * isEmpty holds only while every field keeps its default: empty lists, zero numbers and shapes
 * false.
 */
class PTStopScheduleFilter(
    val routeIds: List<Long> = listOf(),
    val lineNames: List<String> = listOf(),
    val headings: List<String> = listOf(),
    val maxRows: Int = 0,
    val window: Int = 0,
    val time: Long = 0,
    val shapes: Boolean = false)
{

    /**
     * @brief Check if the filter is empty i.e. no filtering will be applied.
     *
     * @return True if the filter is empty, false otherwise.
     */
    val isEmpty: Boolean
        get() = routeIds.isEmpty() && lineNames.isEmpty() && headings.isEmpty() && maxRows == 0 && window == 0 && time == 0L && !shapes
}
