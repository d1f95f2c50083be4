package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import android.graphics.Bitmap
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.speedSectionAlarmModel
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toAlarmModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActiveAlarmData
import com.cyvelio.magicearth.car_connectivity_plugin.model.AlarmModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationSoundSettings
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation.AlarmEvent
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.NavigationSoundManager
import com.cyvelio.magicearth.car_connectivity_plugin.utils.SoundUtils
import com.cyvelio.magicearth.car_connectivity_plugin.utils.WarningTone
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.core.SocialOverlay
import com.lorvonex.sdk.d3scene.ECommonOverlayId
import com.lorvonex.sdk.d3scene.OverlayInfo
import com.lorvonex.sdk.d3scene.OverlayItem
import com.lorvonex.sdk.d3scene.OverlayService
import com.lorvonex.sdk.routesandnavigation.AlarmListener
import com.lorvonex.sdk.routesandnavigation.AlarmService
import com.lorvonex.sdk.routesandnavigation.SpeedSectionAlarm
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class AlarmRepository private constructor() {
    companion object {
        @Volatile
        private var instance: AlarmRepository? = null

        /**
         * Throws until initialize() has run once.
         */
        fun getInstance(): AlarmRepository {
            return instance
                ?: throw IllegalStateException("AlarmRepository not initialized. Call initialize() first.")
        }

        fun initialize() {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AlarmRepository()
                    }
                }
            }
        }

        /**
         * Bucketing the remaining distance keeps small changes between updates
         * from re-sending the same alert while still following the countdown.
         */
        private const val DISTANCE_BUCKET_METERS = 50.0

        /** Overlay uid of alarms that are treated like speed cameras. */
        private const val SPEED_CAMERA_SOCIAL_CATEGORY_UID = 512
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * With no replay, events emitted while nobody collects are lost. Emits are queued to one
     * coroutine, so listeners never block on a slow collector and events keep their order.
     */
    private val _alarmEvents = MutableSharedFlow<AlarmEvent>(extraBufferCapacity = 1)

    private val pendingEvents = Channel<AlarmEvent>(Channel.UNLIMITED).also { events ->
        scope.launch { for (event in events) _alarmEvents.emit(event) }
    }

    /** Hot feed of the latest alarm to show, or the fact it passed over. */
    val alarmEvents: SharedFlow<AlarmEvent> = _alarmEvents

    private val dismissedAlarm = mutableSetOf<Long>()
    private val currentAlarms = mutableListOf<OverlayItem>()

    private var alarmImageSize = 0
    private var unitSystem: EUnitSystem = EUnitSystem.Metric
    private var shouldWarnAboutSpeedCameras: Boolean = true

    /** The alarm currently shown in the overlay, decoded once and cached. */
    private var activeAlarm: ActiveAlarmData? = null

    /** What was last emitted, so the same alert isn't re-sent on every update. */
    private var lastEmittedKey: AlertKey? = null

    /** The overlay item that last gave its icon to the speed-section card. */
    private var sectionIcon: Pair<Long, Bitmap?>? = null

    /**
     * Whether an overlay alert is on screen right now, so the speed-section
     * countdown only takes over once it is gone.
     */
    private var isOverlayAlarmShowable: Boolean = false

    /** The section now ahead of the car, for the early speed warning. */
    private var approachingSection: SpeedSectionAlarm? = null

    /** The section the car is driving through, for the "now checking" cue. */
    private var activeSection: SpeedSectionAlarm? = null

    /**
     * Whether a section lies ahead that has not been entered yet; read when
     * navigation instructions update.
     */
    @Volatile
    private var hasSectionAhead: Boolean = false

    /** Identifies one alert, so an identical run of updates sends it only once. */
    private data class AlertKey(
        val uid: Long,
        val distanceBucket: Int,
        val averageSpeed: String? = null,
        val isSpeedSection: Boolean = false
    )

    private val overlaysDownloadListener: ProgressListener by lazy {
        ProgressListener.create(
            onCompleted = { error, _ ->
                // 0: no error
                if (error == 0) {
                    // Register the downloaded overlays from the GEM thread.
                    GemCall.postAsync {
                        val result = OverlayService().getAvailableOverlays()
                        addSafetyAndSocialOverlays(result?.first)
                    }
                }
            }
        )
    }

    private val alarmListener: AlarmListener = object : AlarmListener() {

        override fun onOverlayItemAlarmsUpdated() {
            val alarms = alarmService?.overlayItemAlarms
            val freshAlarms = (0 until (alarms?.size ?: 0)).mapNotNull { alarms?.getItem(it) }

            // Entries the fresh list no longer holds have been passed, overtaken or
            // recalculated away: forget them so they never compete for the card again.
            val stillShowing = reconcileRemovedAlarms(freshAlarms.mapTo(mutableSetOf()) { it.uid })

            val showIndex = freshAlarms.indexOfFirst { isShowable(it) }
            isOverlayAlarmShowable = showIndex >= 0
            // Passed is emitted only when an announced alarm actually left the list. Otherwise an
            // empty list that never held anything would still clear the card.
            if (showIndex < 0) {
                activeAlarm = null
                // A section on screen keeps its own countdown, and only its own run ends.
                if (!showSpeedSection() && stillShowing) emitPassed()
                return
            }

            val alarmItem = freshAlarms[showIndex]
            val active = activeAlarmFor(alarmItem)
            announceNewAlarm(alarmItem, active)

            // A section alert holds the card until it is passed.
            if (showSpeedSection()) return

            // The distance is read at the same index as the chosen alarm. Bucketing by 50 m means
            // 730 m and 710 m share bucket 14, while 699 m moves to bucket 13 and re-emits.
            val distance = alarms?.getDistance(showIndex)?.toDouble() ?: 0.0
            val key = AlertKey(alarmItem.uid, (distance / DISTANCE_BUCKET_METERS).toInt())
            if (key != lastEmittedKey) {
                lastEmittedKey = key
                emitReceived(active.toAlarmModel(unitSystem, distance))
            }
        }

        override fun onOverlayItemAlarmsPassedOver() {
            val alarms = alarmService?.overlayItemAlarmsPassedOver ?: return
            if (alarms.size == 0) return

            // Forget every passed alarm.
            for (i in 0 until alarms.size) {
                val passedAlarm = alarms.getItem(i) ?: continue
                currentAlarms.removeIf { it.uid == passedAlarm.uid }
                if (activeAlarm?.uid == passedAlarm.uid) activeAlarm = null
            }

            val alarmItem = alarms.getItem(0) ?: return
            // A dismissed alarm's card is already gone, so passing it emits nothing. Only the
            // first passed item is checked, and its uid leaves the dismissed set here.
            if (dismissedAlarm.contains(alarmItem.uid)) {
                dismissedAlarm.remove(alarmItem.uid)
                return
            }

            isOverlayAlarmShowable = false
            // A section may take the card straight away.
            if (!showSpeedSection()) emitPassed()
        }

        override fun onApproachingSpeedSectionAlarms() = readSpeedSections()

        override fun onEnterSpeedSectionAlarms() = readSpeedSections()

        override fun onTravelSpeedSectionAlarms() {
            // Travel updates only reread the active section and keep the last approaching one, so
            // no new "ahead" warning fires mid-section.
            updateSpeedSections(approaching = approachingSection, active = readActiveSection())
        }

        override fun onExitSpeedSectionAlarms() {
            val exited = alarmService?.exitedSpeedSectionAlarms ?: emptyList()

            // A section exited with no distance left has been driven to its end.
            if (exited.any { it.remainingDistance == 0 }) {
                warnAboutSpeedSection(AppStrings.exitingSpeedCheckArea, beeps = false)
            }
            readSpeedSections()
        }
    }

    // Produced lazily on the GEM thread
    private val alarmService: AlarmService? by lazy {
        GemCall.execute {
            AlarmService.produce(alarmListener)?.also { alarms ->
                getSpeedCameraAlertDistance().takeIf { it > 0.0 }?.let { alarms.alarmDistance = it }
                alarms.speedSectionAlarmEnabled = true
            }
        }
    }

    fun onSessionStarted() {
        GemCall.postAsync {
            // During a session, alarms are monitored even with no route.
            alarmService?.monitorWithoutRoute = true
            watchSafetyAndSocialOverlays()
        }
    }

    fun onSessionEnded() {
        GemCall.postAsync {
            alarmService?.monitorWithoutRoute = false
        }
    }

    fun onNavigationStarted() {
        GemCall.execute { watchSafetyAndSocialOverlays() }
    }

    /**
     * Clears all alarm and section state so the next navigation starts with nothing announced or
     * dismissed.
     */
    fun onNavigationStopped() {
        dismissedAlarm.clear()
        currentAlarms.clear()
        lastEmittedKey = null
        activeAlarm = null
        approachingSection = null
        activeSection = null
        hasSectionAhead = false
        isOverlayAlarmShowable = false
        sectionIcon = null
    }

    /** Refreshes the countdown to a section ahead when a new instruction arrives. */
    fun onNavigationInstructionUpdated() {
        // The flag is @Volatile because it is read here and the refresh is posted to the GEM
        // thread.
        if (hasSectionAhead) GemCall.postAsync { refreshSpeedSectionAlert() }
    }

    fun onRouteUpdated() {
        GemCall.postAsync { readSpeedSections() }
    }

    fun refreshFromSettings() {
        // Before settings exist, the defaults of metric units and camera warnings on stay.
        if (!SettingsRepository.isInitialized) return
        unitSystem = SettingsRepository.unitSystem
        shouldWarnAboutSpeedCameras = WarningsSettingsRepository.shouldWarnAboutSpeedCameras()
    }

    fun dismissAlarm(alarmId: Long) {
        dismissedAlarm.add(alarmId)
    }

    /**
     * Only alarms already announced can be reported on. activeAlarm is cleared either way, so the
     * next update decodes the item again.
     */
    fun confirmEvent(alarmId: Long) = GemCall.execute {
        currentAlarms.firstOrNull { it.uid == alarmId }?.let { alarm ->
            SocialOverlay.confirmReport(alarm, ProgressListener.create())
            dismissAlarm(alarmId)
        }
        activeAlarm = null
    }

    fun denyEvent(alarmId: Long) = GemCall.execute {
        currentAlarms.firstOrNull { it.uid == alarmId }?.let { alarm ->
            SocialOverlay.denyReport(alarm, ProgressListener.create())
            dismissAlarm(alarmId)
        }
        activeAlarm = null
    }

    fun deleteEvent(alarmId: Long) = GemCall.execute {
        currentAlarms.firstOrNull { it.uid == alarmId }?.let { alarm ->
            SocialOverlay.deleteReport(alarm, ProgressListener.create())
            dismissAlarm(alarmId)
        }
        activeAlarm = null
    }

    fun setAlarmImageSize(size: Int) {
        alarmImageSize = size
    }

    /** The configured warning distance, or 0 when the setting is -1. */
    private fun getSpeedCameraAlertDistance(): Double =
        when (SettingsRepository.getIntValue(Settings.SpeedCamerasTiming)) {
            -1 -> 0.0
            // Setting index to metres: 0 is 750, 1 is 500, 2 is 250. Any other value falls back to
            // 500.
            0 -> 750.0
            1 -> 500.0
            2 -> 250.0
            else -> 500.0
        }

    private fun watchSafetyAndSocialOverlays() {
        // The listener registers overlays that finish downloading later. The immediate result
        // covers those already present.
        val result = OverlayService().getAvailableOverlays(overlaysDownloadListener)
        addSafetyAndSocialOverlays(result?.first)
    }

    private fun addSafetyAndSocialOverlays(overlays: List<OverlayInfo>?) {
        val alarms = alarmService ?: return
        overlays?.forEach { info ->
            if (info.uid == ECommonOverlayId.Safety.value || info.uid == ECommonOverlayId.SocialReports.value) {
                // Only the Safety and SocialReports overlays are monitored.
                alarms.overlays?.add(info.uid)
            }
        }
    }

    /**
     * Forgets the alarms the fresh list no longer holds: passed, overtaken or
     * recalculated away. Returns whether any was forgotten, i.e. whether an alarm
     * that was announced has genuinely gone.
     */
    private fun reconcileRemovedAlarms(freshUids: Set<Long>): Boolean {
        val active = activeAlarm
        if (active != null && active.uid !in freshUids) activeAlarm = null

        // Forgotten uids also leave dismissedAlarm, so the set only holds alarms still in the
        // fresh list.
        val removed = currentAlarms.filter { it.uid !in freshUids }
        if (removed.isEmpty()) return false

        currentAlarms.removeAll(removed)
        removed.forEach { dismissedAlarm.remove(it.uid) }
        return true
    }

    private fun isShowable(
        alarm: OverlayItem,
    ): Boolean {
        // Speed camera alarms are skipped entirely when camera warnings are off, and dismissed
        // alarms always are.
        return alarm.uid !in dismissedAlarm && (!isSpeedCameraAlarm(alarm) || shouldWarnAboutSpeedCameras)
    }

    private fun announceNewAlarm(alarm: OverlayItem, active: ActiveAlarmData) {
        // Speech plays once per uid. It plays again only after the alarm is forgotten by a pass or
        // removal.
        if (currentAlarms.any { it.uid == alarm.uid }) return
        currentAlarms.add(alarm)
        if (active.isSocialReport || active.isSafety) {
            if (areWarningsAudible()) {
                val subject = spokenSubjectFor(active)
                // With an empty subject, an empty text goes to playWarning instead of the caution
                // sentence.
                val text = if (subject.isNotEmpty())
                    String.format(AppStrings.caution, subject)
                else ""
                SoundUtils.playWarning(WarningTone.HIGH, text)
            }
        }
    }

    // Warnings are audible unless sound is off or the warnings volume is zero.
    private fun areWarningsAudible(): Boolean =
        NavigationRepository.getInstance().getNavigationSoundSettingUnchecked() != NavigationSoundSettings.SoundOff &&
            NavigationSoundManager.warningsVolume > 0

    /**
     * The subject spoken in the caution warning: the speed camera label for
     * safety alarms, the report text (or a generic warning) for social reports.
     */
    private fun spokenSubjectFor(active: ActiveAlarmData): String {
        // Safety alarms always speak the speed camera label, whatever ttsText holds. For other
        // non-social alarms ttsText is empty.
        if (active.isSafety) return AppStrings.speedCamera
        if (!active.isSocialReport) return active.ttsText

        val spoken = active.ttsText.ifEmpty { AppStrings.warning }
        // Log the voice and UI languages the spoken noun was chosen for.
        val passengerLanguage = SdkSettings.voice?.language?.languageCode
        val appLanguage = SdkSettings.language?.languageCode
        GEMLog.info(
            "AlarmRepository",
            "[AndroidAuto][voice] Social report noun (voice=[$passengerLanguage] ui=[$appLanguage] tts=[${active.ttsText}]) -> spoken=[$spoken]",
        )
        return spoken
    }

    private fun emitReceived(model: AlarmModel) {
        pendingEvents.trySend(AlarmEvent.Received(model))
    }

    private fun emitPassed() {
        // The key is cleared so the same alarm, if it shows again, is emitted afresh rather than
        // suppressed as a repeat.
        lastEmittedKey = null
        pendingEvents.trySend(AlarmEvent.Passed)
    }

    private fun activeAlarmFor(alarm: OverlayItem): ActiveAlarmData {
        // The decoded data is reused while the same uid stays on top, so the icon isn't
        // re-rendered each update.
        activeAlarm?.let { if (it.uid == alarm.uid) return it }
        return decodeActiveAlarm(alarm).also { activeAlarm = it }
    }

    /** Decodes the fields the overlay card needs from the alarm item. */
    private fun decodeActiveAlarm(alarm: OverlayItem): ActiveAlarmData {
        val isSocialReport = alarm.overlayUid == ECommonOverlayId.SocialReports.value
        val isSafety = alarm.overlayUid == ECommonOverlayId.Safety.value
        val previewData: ArrayList<Parameter>? = alarm.getPreviewData()

        val ttsText = if (isSocialReport) {
            (previewData?.find { it.key == "tts" })?.valueString ?: ""
        } else ""

        // A missing key reads as false.
        val isPositive = previewData?.find { it.key == "allow_thumb" }?.valueBoolean == true
        val canConfirmDeny = previewData?.find { it.key == "own_report" }?.valueBoolean == true

        return ActiveAlarmData(
            uid = alarm.uid,
            name = alarm.name ?: "",
            icon = iconFor(alarm),
            isSocialReport = isSocialReport,
            isSafety = isSafety,
            ttsText = ttsText,
            allowThumb = isPositive,
            isOwn = canConfirmDeny
        )
    }

    private fun readSpeedSections() {
        val approaching = alarmService?.approachingSpeedSectionAlarms?.firstOrNull()
        updateSpeedSections(approaching = approaching, active = readActiveSection())
    }

    /**
     * With several sections, the one with the least remaining distance is the one counted down.
     */
    private fun readActiveSection(): SpeedSectionAlarm? =
        alarmService?.speedSectionAlarms?.minByOrNull { it.remainingDistance }

    private fun updateSpeedSections(
        approaching: SpeedSectionAlarm?,
        active: SpeedSectionAlarm?,
    ) {
        // Sections are told apart by their entry uid. Each section is announced once, not on every
        // update.
        if (isNewSection(approachingSection, approaching)) {
            warnAboutSpeedSection(AppStrings.speedCheckAreaAhead, beeps = true)
        }
        if (isNewSection(activeSection, active)) {
            warnAboutSpeedSection(AppStrings.enteringSpeedCheckArea, beeps = false)
        }

        approachingSection = approaching
        activeSection = active
        // True only while a section is ahead and the car is not inside one. This is the only case
        // where instruction updates refresh the countdown.
        hasSectionAhead = approaching != null && active == null
        refreshSpeedSectionAlert()
    }

    private fun refreshSpeedSectionAlert() {
        // A running section run ends as soon as nothing will show it again, or the
        // card keeps an exit nobody passes.
        if (!showSpeedSection() && lastEmittedKey?.isSpeedSection == true) emitPassed()
    }

    private fun isNewSection(
        previous: SpeedSectionAlarm?,
        current: SpeedSectionAlarm?,
    ): Boolean =
        current != null && current.entry?.uid != previous?.entry?.uid

    /**
     * Shows the countdown to the entry of a section ahead — or to its exit once
     * entered — whenever no overlay alert is on screen. Returns whether that card
     * is now in charge of the overlay.
     */
    private fun showSpeedSection(): Boolean {
        // An active section shows its exit countdown even while an overlay alert is showable. An
        // approaching section yields to any overlay alert.
        val activeAlarm = activeSection?.takeIf { isShowableSection(it.exit) }
        val approachingAlarm = approachingSection?.takeIf {
            !isOverlayAlarmShowable && isShowableSection(it.entry)
        }
        // Inside a section the exit gantry is counted down to; ahead of one, the entry gantry is.
        val alarm = activeAlarm?.exit ?: approachingAlarm?.entry ?: return false

        val remainingDistance = activeAlarm?.remainingDistance ?: distanceToEntry(alarm)
        // The average is shown only when its text parses to more than 0. An unparsable text counts
        // as 0 and is dropped.
        val averageSpeed = activeAlarm?.let { GemUtil.getSpeedText(it.speedAvg.toDouble(), unitSystem) }
            ?.takeIf { (it.first.toIntOrNull() ?: 0) > 0 }

        // The key also holds the average speed text, so a changed average re-emits even within the
        // same 50 m bucket. isSpeedSection lets refreshSpeedSectionAlert tell a section run from
        // an overlay alert.
        val key = AlertKey(
            uid = alarm.uid,
            distanceBucket = (remainingDistance / DISTANCE_BUCKET_METERS).toInt(),
            averageSpeed = averageSpeed?.first,
            isSpeedSection = true
        )
        if (key != lastEmittedKey) {
            lastEmittedKey = key
            // Over-limit can only be flagged inside a section, where an average exists.
            val overLimit = activeAlarm != null && averageSpeed != null &&
                isOverSpeedLimit(averageSpeed, activeAlarm.speedLimit)

            emitReceived(
                speedSectionAlarmModel(
                    gantryUid = alarm.uid,
                    icon = sectionIconFor(alarm),
                    distance = remainingDistance,
                    averageSpeed = averageSpeed,
                    isOverSpeedLimit = overLimit,
                    unitSystem = unitSystem
                )
            )
        }
        return true
    }

    /** Whether the average speed reads above the section's speed limit. */
    private fun isOverSpeedLimit(average: Pair<String, String>, limitMps: Float): Boolean {
        // Limit and average are compared as whole numbers in the current unit system. A limit that
        // reads as 0 or fails to parse never flags.
        val limit = GemUtil.getSpeedText(limitMps.toDouble(), unitSystem).first.toIntOrNull() ?: 0
        val speed = average.first.toIntOrNull() ?: 0
        return limit > 0 && speed > limit
    }

    /** Distance along the current route to a section entry. */
    private fun distanceToEntry(entry: OverlayItem): Int =
        entry.coordinates?.let { entryCoordinates ->
            NavigationRepository.getInstance().currentRoute
                ?.getDistanceOnRoute(entryCoordinates, true)
                ?.coerceAtLeast(0)
        } ?: 0

    /**
     * A dismissed gantry hides its section countdown too.
     */
    private fun isShowableSection(gantry: OverlayItem?): Boolean =
        gantry != null && shouldWarnAboutSpeedCameras && gantry.uid !in dismissedAlarm

    private fun warnAboutSpeedSection(text: String, beeps: Boolean) {
        // Section warnings follow the camera setting and stay silent when warnings aren't audible.
        if (!shouldWarnAboutSpeedCameras || !areWarningsAudible()) return
        // Spoken-only warnings are skipped when beeps are selected.
        if (!beeps && SoundUtils.isBeepSelected()) return
        SoundUtils.playWarning(WarningTone.HIGH, text)
    }

    private fun sectionIconFor(gantry: OverlayItem): Bitmap? {
        // The icon is cached per gantry uid, so countdown updates reuse one bitmap. A null bitmap
        // is cached too.
        sectionIcon?.let { (uid, bitmap) -> if (uid == gantry.uid) return bitmap }
        return iconFor(gantry).also {
            sectionIcon = gantry.uid to it
        }
    }

    /** Renders the item's image to fit alarmImageSize, keeping its aspect ratio. */
    private fun iconFor(alarm: OverlayItem): Bitmap? {
        val image = alarm.image ?: return null

        val aspect = image.aspectRatio
        if (aspect != null && maxOf(aspect.width, aspect.height) > 0f) {
            val longest = maxOf(aspect.width, aspect.height)
            // Example: with size 96 and aspect 4:3 the icon is 96x72. coerceAtLeast(1) keeps a
            // very thin image from reaching 0 px.
            return image.asBitmap(
                (alarmImageSize * aspect.width / longest).roundToInt().coerceAtLeast(1),
                (alarmImageSize * aspect.height / longest).roundToInt().coerceAtLeast(1)
            )
        }
        // Without a usable aspect ratio the image is rendered square.
        return image.asBitmap(alarmImageSize, alarmImageSize)
    }

    private fun isSpeedCameraAlarm(alarm: OverlayItem): Boolean {
        return alarm.overlayUid == ECommonOverlayId.Safety.value || alarm.overlayUid == SPEED_CAMERA_SOCIAL_CATEGORY_UID
    }
}
