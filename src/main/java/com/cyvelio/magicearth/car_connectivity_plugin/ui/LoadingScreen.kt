/*
 * Shows a loading-only pane under a header titled with the given message, and hands back presses
 * to the caller's lambda.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Template
import androidx.activity.addCallback

class LoadingScreen(
    carContext: CarContext,
    val message: String,
    val onBackPressed: () -> Unit,
) : GemScreen(carContext) {

    override fun onCreate() {
        super.onCreate()

        // Registered against this screen's lifecycle, so it is removed on destroy; while enabled
        // it takes the back press ahead of the default pop.
        carContext.onBackPressedDispatcher.addCallback(this) {
            onBackPressed()
        }
    }

    override fun onGetTemplate(): Template = PaneTemplate.Builder(
        Pane.Builder().setLoading(true).build()
    )
        .setHeader(
            Header.Builder()
                .setTitle(message)
                .setStartHeaderAction(Action.BACK)
                .build()
        )
        .build()
}
