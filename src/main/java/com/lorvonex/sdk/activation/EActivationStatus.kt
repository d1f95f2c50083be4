/*
 * Maps integer status codes to named activation states; fromInt returns NA for any code no
 * constant holds, and toString yields the bare code, e.g. "1".
 */
package com.lorvonex.sdk.activation

/**
 * An enum which describes the status of an activation.
 */
enum class EActivationStatus(val value: Int) {

    NA(0),

    Activated(1),

    Expired(2),

    Revoked(3),

    PendingActivation(4),

    Deactivated(5),

    PendingDeactivation(6);

    override fun toString(): String {
        return value.toString()
    }

    companion object {

        @JvmStatic
        fun fromInt(v: Int): EActivationStatus {
            return EActivationStatus.values().firstOrNull { it.value == v } ?: NA
        }

    }

}
