/*
 * Shows a GEMDialogView dialog, keyed by viewId, as a car screen. onCreate registers this screen
 * for viewId and onDestroy reports the view closed. updateData reads the message, title and
 * buttons inside GEMSdkCall.execute and turns each button into an action that reports its index to
 * the model and then pops through impl. Pressing back reports the last button as tapped, and
 * dismiss simply finishes the screen.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.screens.DialogScreen
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.dialog.GEMDialogView
import com.lorvonex.androidsphere.dialog.IDialogView

class DialogMessageScreen(private val viewId: Long, private val impl: BridgeImpl, context: CarContext) :
    DialogScreen(context), IDialogView {

    override fun release() {
    }

    override fun dismiss() {
        finish()
    }

    override fun refreshProgress(progress: Int) {
    }

    /**
     * This points to the shared GEMDialogView object rather than creating an instance, so every
     * dialog screen reaches it only through its own viewId.
     */
    val modelView = GEMDialogView

    override fun onCreate() {
        super.onCreate()

        modelView.registerView(viewId, this)
    }

    override fun onDestroy() {
        super.onDestroy()

        modelView.onViewClosed(viewId)
    }

    override fun updateData() {
        headerAction = UIActionModel.backModel()

        GEMSdkCall.execute {
            message = modelView.getMessage(viewId)
            title = modelView.getTitle(viewId)
            val numberOfButtons = modelView.getButtonsCount(viewId)

            // An empty message becomes a single space, so the screen never gets empty message
            // text.
            if (message.isEmpty()) {
                message = " "
            }

            // With three buttons, actions for indices 0, 1 and 2 are appended to actionsList in
            // that order.
            for (buttonIndex in 0 until numberOfButtons) {

                val title = modelView.getButtonText(viewId, buttonIndex)
                val listAction = UIActionModel()

                listAction.text = title
                // The handler captures buttonIndex and reports the tap inside its own
                // GEMSdkCall.execute, then calls impl.pop() outside that call.
                listAction.onClicked = {
                    GEMSdkCall.execute {
                        modelView.onTapButton(viewId, buttonIndex)
                    }
                    impl.pop()
                }

                actionsList.add(listAction)
            }
        }
    }

    override fun onBackPressed() {
        // Going back counts as a tap on the last button.
        GEMSdkCall.execute {
            val numberOfButtons = modelView.getButtonsCount(viewId)
            // With no buttons, no tap is reported. With three buttons, the tap goes to index 2.
            if (numberOfButtons > 0) {
                modelView.onTapButton(viewId, numberOfButtons - 1)
            }
        }

        super.onBackPressed()
    }

}
