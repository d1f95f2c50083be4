/*
 * When invoked, closes the main screen's model view for BridgeImpl's current main view id.
 */
package com.lorvonex.androidsphere.androidauto


internal class OnDestroyAction(private val screen: MainScreen,private val impl: BridgeImpl) : Function0 <Unit> {

    override fun invoke() {
        screen.modelView.onCloseView(impl.mainViewId)
    }
}
