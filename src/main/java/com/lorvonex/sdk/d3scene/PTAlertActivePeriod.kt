package com.lorvonex.sdk.d3scene

import java.util.Date

/**
 * Represents periods of time during which a public transport alert should be active.
 * @property start The public transport alert active start time.
 * @property end The public transport alert active period end time.
 */
class PTAlertActivePeriod(
    val start: Date? = null,
    val end: Date? = null
)
