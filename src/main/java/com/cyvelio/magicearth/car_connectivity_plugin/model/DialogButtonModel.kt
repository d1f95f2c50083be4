/*
 * Pairs a button label with a no-argument callback; data-class equality compares the lambdas by
 * reference.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

data class DialogButtonModel(val buttonMessage: String, val buttonAction: () -> Unit)
