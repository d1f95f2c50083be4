// Stand-in for Stripe's Android SDK (com.stripe:stripe-android, not served by Maven Central): only the members that
// the donation screen calls. Its API is Kotlin (named arguments), so it is written in Kotlin and compiled in the
// Android module that uses it. It takes no payment: every sheet ends unpaid (Canceled).
package com.stripe.android

import android.content.Context

/** The publishable key that payment sheets use. */
class PaymentConfiguration private constructor(private val publishableKey: String) {
    companion object {
        private var instance: PaymentConfiguration? = null

        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }
    }
}
