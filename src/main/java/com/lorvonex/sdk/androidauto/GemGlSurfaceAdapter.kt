package com.lorvonex.sdk.androidauto

/**
 * Maximum time, in milliseconds, to wait when releasing.
 */
private const val RELEASE_MAX_WAIT_MS = 3_000L
