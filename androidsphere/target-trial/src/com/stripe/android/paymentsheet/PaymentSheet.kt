// Stand-in for Stripe's Android SDK (com.stripe:stripe-android, not served by Maven Central); see PaymentConfiguration.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity

/**
 * A payment sheet for a PaymentIntent. This stand-in reaches no payment service: a sheet ends as
 * PaymentSheetResult.Canceled (nothing paid), or with the result a test set through [resultForTests].
 */
class PaymentSheet(
    private val activity: ComponentActivity,
    private val callback: (PaymentSheetResult) -> Unit
) {
    class Configuration(
        val merchantDisplayName: String,
        val googlePay: GooglePayConfiguration? = null,
        val allowsDelayedPaymentMethods: Boolean = false,
        val allowsPaymentMethodsRequiringShippingAddress: Boolean = false,
        val appearance: Appearance = Appearance(),
        val shippingDetails: Any? = null
    )

    class GooglePayConfiguration(
        val environment: Environment,
        val countryCode: String,
        val currencyCode: String? = null
    ) {
        enum class Environment { Production, Test }
    }

    class Appearance(
        val colorsLight: Colors = Colors.defaultLight,
        val colorsDark: Colors = Colors.defaultDark
    )

    class Colors private constructor(val dark: Boolean) {
        companion object {
            val defaultLight = Colors(false)
            val defaultDark = Colors(true)
        }
    }

    /** Presents nothing: the result goes to the callback on the main thread. */
    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        val result = resultForTests ?: PaymentSheetResult.Canceled
        Handler(Looper.getMainLooper()).post { callback(result) }
    }

    companion object {
        /** Only a test sets this; otherwise every sheet ends unpaid. */
        @JvmStatic
        var resultForTests: PaymentSheetResult? = null
    }
}
