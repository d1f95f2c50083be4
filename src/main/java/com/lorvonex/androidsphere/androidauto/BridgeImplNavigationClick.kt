/*
 * Provides a no-argument callback object whose invocation does nothing.
 */
package com.lorvonex.androidsphere.androidauto

internal object BridgeImplNavigationClick : () -> Unit {
    override fun invoke() {
    }

}
