// Stand-in for Stripe's Android SDK (com.stripe:stripe-android, not served by Maven Central); see PaymentConfiguration.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity

/**
 * A payment sheet for a PaymentIntent. This stand-in reaches no payment service: a sheet ends as
 * PaymentSheetResult.Canceled (nothing paid).
 */
class PaymentSheet(
    private val activity: ComponentActivity,
    private val callback: (PaymentSheetResult) -> Unit
) {
    class Configuration(
        private val merchantDisplayName: String,
        private val googlePay: GooglePayConfiguration?,
        private val allowsDelayedPaymentMethods: Boolean,
        private val allowsPaymentMethodsRequiringShippingAddress: Boolean,
        private val appearance: Appearance,
        private val shippingDetails: Any?
    )

    class GooglePayConfiguration(
        private val environment: Environment,
        private val countryCode: String,
        private val currencyCode: String?
    ) {
        enum class Environment { Production, Test }
    }

    class Appearance(
        private val colorsLight: Colors,
        private val colorsDark: Colors
    )

    class Colors private constructor(private val dark: Boolean) {
        companion object {
            val defaultLight = Colors(false)
            val defaultDark = Colors(true)
        }
    }

    /** Presents nothing: the result goes to the callback on the main thread. */
    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration?) {
        Handler(Looper.getMainLooper()).post { callback(PaymentSheetResult.Canceled) }
    }
}
