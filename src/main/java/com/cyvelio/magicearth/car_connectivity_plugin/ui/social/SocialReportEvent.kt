/*
 * Outcome of a social report: success, or an error with a message.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.social

sealed class SocialReportEvent {
    object Success : SocialReportEvent()
    data class Error(val message: String) : SocialReportEvent()
}
