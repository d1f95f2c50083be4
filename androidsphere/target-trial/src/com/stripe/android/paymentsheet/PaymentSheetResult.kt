// Stand-in for Stripe's Android SDK (com.stripe:stripe-android, not served by Maven Central); see PaymentConfiguration.
package com.stripe.android.paymentsheet

/** How a payment sheet ended. */
sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}
