package com.lorvonex.sdk.activation

import com.lorvonex.sdk.core.Time

/**
 * Simple class which contains information about licenses.
 *
 * @property status The activation status. Can be Activated, Deactivated, PendingActivation, PendingDeactivation, Revoked.
 * @property expiry The expiration time of the product for which the license has been generated.
 * @property licenseKey The generated license key.
 * @property appToken The App token.
 * @property deviceFingerprint The device fingerprint used to generate the activation blob.
 * @property id The unique id of the activation in storage.
 */
data class ActivationInfo(
    val status: EActivationStatus,
    val expiry: Time,
    val licenseKey: String,
    val appToken: String,
    val deviceFingerprint: String,
    val id: String
)
