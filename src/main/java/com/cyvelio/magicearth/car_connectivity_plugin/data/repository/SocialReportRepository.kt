/*
 * Wraps the map SDK's social reporting as a two-step flow. prepareReport asks SocialOverlay for a
 * reporting id and keeps it in prepareId, then sendReport submits a chosen subcategory under that
 * id, so prepareReport must run first. Results go out as SocialReportEvent values on a shared flow
 * that the UI collects. Category lists are read through GemCall.execute for the country at the
 * current position.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import com.cyvelio.magicearth.car_connectivity_plugin.ui.social.SocialReportEvent
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.NavigationSoundManager
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.MapDetails
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.SocialOverlay
import com.lorvonex.sdk.core.SocialReportsOverlayCategory
import com.lorvonex.sdk.core.SoundPlayingService
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

object SocialReportRepository {

    /**
     * A missing country code, missing overlay info or a null result all give an empty list, and
     * null entries are dropped.
     */
    val socialCategories: List<SocialReportsOverlayCategory>
        get() = GemCall.execute {
            SocialOverlay.reportsOverlayInfo?.getCategories(
                MapDetails().isoCodeForCurrentPosition
                    ?: return@execute emptyList()
            )?.filterNotNull()
        } ?: emptyList()

    fun getSubcategories(category: SocialReportsOverlayCategory): List<SocialReportsOverlayCategory>? =
        GemCall.execute { category.subcategories }

    /**
     * Stores the id from the last prepareReporting call; zero or negative means preparation
     * failed, and sendReport then does nothing.
     */
    private var prepareId: Int = 0

    fun prepareReport(): Unit? = GemCall.execute {
        prepareId = SocialOverlay.prepareReporting()
        if (prepareId <= 0) {
            // -11 and -17 are answered with a spoken GPS accuracy warning instead of an error event
            if (prepareId != -11 && prepareId != -17)
                // Emitting suspends, so the error event is sent from a new coroutine on the
                // default dispatcher.
                CoroutineScope(Dispatchers.Default).launch {
                    _socialReportEvents.emit(
                        SocialReportEvent.Error(
                            GemError.getMessage(prepareId)
                        )
                    )
                }
            else
                SoundPlayingService.playText(
                    AppStrings.gpsAccuracyNotGoodEnough,
                    NavigationSoundManager.soundPlayingListener,
                    NavigationSoundManager.preferencesForVolume(NavigationSoundManager.voiceVolume)
                )
        }
    }

    fun sendReport(subcategoryId: Int): Unit? = GemCall.execute {
        // Without a positive id from prepareReport, no report is sent and no event is emitted.
        if (prepareId <= 0)
            return@execute

        val socialErrorCode = SocialOverlay.report(
            prepareId,
            subcategoryId,
            ProgressListener.create()
        )
        // Codes that GemError.isError flags become an Error event with the SDK message; every
        // other code yields Success.
        if (GemError.isError(socialErrorCode))
            CoroutineScope(Dispatchers.Default).launch {
                _socialReportEvents.emit(
                    SocialReportEvent.Error(
                        GemError.getMessage(
                            socialErrorCode
                        )
                    )
                )
            }
        else
            CoroutineScope(Dispatchers.Default).launch {
                _socialReportEvents.emit(
                    SocialReportEvent.Success
                )
            }
    }

    /**
     * Built with no replay or buffer, so an event emitted while nothing collects is lost, and a
     * late subscriber never sees earlier results.
     */
    private val _socialReportEvents = MutableSharedFlow<SocialReportEvent>()
    val socialReportEvents: SharedFlow<SocialReportEvent> = _socialReportEvents
}
