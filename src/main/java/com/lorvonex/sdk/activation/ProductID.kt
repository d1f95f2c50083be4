package com.lorvonex.sdk.activation

/**
 * Contains predefined products IDs.
 */
object ProductID {
    /**
     * The ID for the trial version of the SDK.
     */
    const val TRIAL: String = "core-trial"

    /**
     * The ID for the full version of the SDK.
     */
    const val CORE: String = "core-yearly"
}
