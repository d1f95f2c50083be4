/*
 * Shows a car-screen message dialog with one action per entry in dialogButtons, and each action
 * runs its model's buttonAction when clicked. preventScreenPop decides the header's start action.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template

import com.cyvelio.magicearth.car_connectivity_plugin.model.DialogButtonModel

class DialogScreen(
    carContext: CarContext,
    private val dialogMessage: String,
    private val dialogButtons: List<DialogButtonModel>,
    private val preventScreenPop: Boolean
) : Screen(carContext) {

    override fun onGetTemplate(): Template {
        val messageTemplateBuilder = MessageTemplate.Builder(dialogMessage)

        // When popping is allowed, the header gets the standard back action. Otherwise only the
        // app icon is shown, so the header offers no way back.
        if (!preventScreenPop) {
            val screenHeader = Header.Builder().setStartHeaderAction(Action.BACK).build()
            messageTemplateBuilder.setHeader(screenHeader)
        } else {
            val screenHeader = Header.Builder().setStartHeaderAction(Action.APP_ICON).build()
            messageTemplateBuilder.setHeader(screenHeader)
        }


        // Actions are added in list order, so the first model becomes the first button. An empty
        // list gives a message with no buttons.
        for (dialogButton in dialogButtons) {
            messageTemplateBuilder.addAction(
                Action.Builder()
                    .setTitle(dialogButton.buttonMessage)
                    .setOnClickListener { dialogButton.buttonAction.invoke() }
                    .build()
            )
        }
        return messageTemplateBuilder.build()
    }
}
