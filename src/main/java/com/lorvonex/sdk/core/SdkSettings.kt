package com.lorvonex.sdk.core

import com.lorvonex.sdk.content.ContentStore
import com.lorvonex.sdk.content.ContentUpdater
import com.lorvonex.sdk.content.EContentType
import com.lorvonex.sdk.content.EContentUpdaterStatus
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

/**
 * The SdkSettings class holds various SDK settings.
 *
 * The [networkProvider] allows configuring of a custom implementation of the connection to the networking services provided by GEM SDK.
 *
 * The [unitSystem] allows you to set the unit of measurement used in various parts of the SDK.
 *
 * The [allowConnection] flag allows you to choose if you allow or deny connection to various types of services.
 *
 * Use the [getAllowOffboardServiceOnExtraChargedNetwork] and the [setAllowOffboardServiceOnExtraChargedNetwork] methods to allow or deny connection to different services independent of the [allowConnection] global flag.
 *
 * The [tilesMaxSpace] property allows you to configure max space on disk for each type of data type.
 */
@Suppress("RedundantNullableReturnType")
object SdkSettings : GemNativeObj() {

    /**
     * Property which allows sdk users to define custom networking client.
     *
     * If value is not specified sdk will use internal networking implementation.
     */
    var networkProvider: NetworkProvider? = null
        set(value) {
            // The field is stored before the native call. Null hands networking back to the
            // internal implementation.
            field = value
            nSetNetworkProvider(value)
        }

    /**
     * Native code calls this listener, which is registered through nSetAllowConnection. Each event
     * is forwarded to the matching public lambda with Util.postOnMain, so user handlers run on the
     * main thread while the flags below are written on the calling thread.
     */
    private val lambdaOffboardListener = object : OffboardListener() {
        var mapUpdater: ContentUpdater? = null

        @Volatile
        var isConnected: Boolean = false

        @Volatile
        var isMapDataReady: Boolean = false

        @Volatile
        var isApiTokenRejected: Boolean = false

        var roadMapAutoUpdateListener: ProgressListener? = null
        var allowRoadMapAutoUpdate: Boolean = true
        var allowRoadMapUpdateChargeNetwork: Boolean = true
        // Only runtime state is cleared. The auto-update settings and the listener survive an SDK
        // release.
        fun reset() {
            mapUpdater = null
            isConnected = false
            isMapDataReady = false
            isApiTokenRejected = false
        }

        override fun onConnectionStatusUpdated(connected: Boolean) {
            // The flag is set before posting, so isConnected() already reflects the change when
            // the posted handlers run.
            isConnected = connected
            Util.postOnMain { SdkSettings.onConnectionStatusUpdated(connected) }
            // onConnected is posted only for a connect, and after the status handler is posted.
            if (!connected) return
            Util.postOnMain(SdkSettings.onConnected)
        }

        override fun onConnectionStatusUpdated(svc: EServiceGroupType, connected: Boolean) {
            Util.postOnMain { SdkSettings.onServiceStatusUpdated(svc, connected) }
        }

        override fun onWorldwideRoadMapSupportDisabled(reason: EOffboardListenerReason) {
            Util.postOnMain { SdkSettings.onWorldwideRoadMapSupportDisabled(reason) }
        }

        override fun onWorldwideRoadMapSupportEnabled() {
            Util.postOnMain { SdkSettings.onWorldwideRoadMapSupportEnabled() }
        }

        override fun onWorldwideRoadMapSupportStatus(state: EOffboardListenerStatus, checkOnDemand: Boolean) {
            // The user callback is posted before any auto-update starts. The update itself is
            // started on the calling thread, not on main.
            Util.postOnMain { SdkSettings.onWorldwideRoadMapSupportStatus(state, checkOnDemand) }
            when (state) {
                EOffboardListenerStatus.OldData, EOffboardListenerStatus.ExpiredData -> {
                    // Auto-update is on by default. When it is turned off, stale data is still
                    // reported but no update starts.
                    if (!allowRoadMapAutoUpdate) return
                    val errorCode = updateRoadMap(allowRoadMapUpdateChargeNetwork, roadMapAutoUpdateListener)
                    // Failures here are only logged. They are not passed to
                    // roadMapAutoUpdateListener.
                    if (errorCode != 0) GEMLog.error(
                        this,
                        "onWorldwideRoadMapSupportStatus(): error = ${GemError.getMessage(errorCode)}"
                    )
                }

                EOffboardListenerStatus.UpToDate -> {
                    // The first UpToDate status marks map data as ready. Later UpToDate statuses
                    // change nothing.
                    if (!isMapDataReady) {
                        isMapDataReady = true
                        return
                    }
                }

                else -> {}
            }
        }

        override fun onResourcesReadyToDeploy() {
            Util.postOnMain { SdkSettings.onResourcesReadyToDeploy() }
        }

        // This is not posted, because native code needs the answer right away. The user lambda
        // runs on whatever thread native code calls from.
        override fun isResourcesUpdateAllowed(): Boolean {
            return SdkSettings.isResourcesUpdateAllowed()
        }

        override fun onOnlineCacheSizeChange(size: Int) {
            Util.postOnMain { SdkSettings.onOnlineCacheSizeChange(size) }
        }

        override fun onWorldwideRoadMapVersionUpdated() {
            Util.postOnMain { SdkSettings.onWorldwideRoadMapVersionUpdated() }
        }

        override fun onWorldwideRoadMapUnsupportedCapabilities() {
            Util.postOnMain { SdkSettings.onWorldwideRoadMapUnsupportedCapabilities() }
        }

        override fun onApiTokenRejected() {
            // Only reset() clears this flag. onApiTokenUpdated leaves it set.
            isApiTokenRejected = true
            Util.postOnMain { SdkSettings.onApiTokenRejected() }
        }

        override fun onApiTokenUpdated() {
            Util.postOnMain { SdkSettings.onApiTokenUpdated() }
        }

        /**
         * Starts an automatic road map update. Returns 0 on success or a negative error code.
         */
        private fun updateRoadMap(
            allowChargedNetwork: Boolean,
            listener: ProgressListener?
        ): Int {
            // An update is already in progress.
            if (mapUpdater != null)
                // This is returned while mapUpdater is non-null. At most one automatic road map
                // update runs at a time.
                return GemError.Busy

            // A null result or a null updater becomes -1. A non-zero second value is returned as
            // the error code unchanged.
            val updaterResult = ContentStore().createContentUpdater(EContentType.RoadMap) ?: return GemError.General
            if (updaterResult.second != 0) return updaterResult.second
            val updater = updaterResult.first ?: return GemError.General
            // The slot is claimed before update() starts, so a status callback fired during the
            // call already sees this updater. It is freed on completion, after apply() on a ready
            // status, or when update() fails.
            mapUpdater = updater
            val errorCode = updater.update(
                allowChargedNetwork,
                ProgressListener.create(
                    onProgress = { p -> listener?.notifyProgress(p) },
                    onCompleted = { error, result ->
                        if (mapUpdater == updater)
                            mapUpdater = null
                        listener?.notifyComplete(error, result)
                    },
                    onStatusChanged = { newStatus ->
                        listener?.notifyStatusChanged(newStatus)
                        val status = EnumHelp.fromInt<EContentUpdaterStatus>(newStatus)!!
                        when (status) {
                            // Fully and partially ready data are both applied at once, and the
                            // slot is freed so the next OldData or ExpiredData status can start a
                            // new update.
                            EContentUpdaterStatus.FullyReady,
                            EContentUpdaterStatus.PartiallyReady,
                                -> {
                                updater.apply()
                                this.mapUpdater = null
                            }

                            else -> {}
                        }
                    },
                    postOnMain = false
                )
            )
            // If the update fails to start, the slot is freed so a later stale-data status can
            // retry.
            if (errorCode != 0)
                if (mapUpdater == updater)
                    mapUpdater = null
            return errorCode
        }
    }

    /**
     * The UnitSystem property holds the selected unit of system.
     */
    var unitSystem: EUnitSystem
        get() {
            val unitsystem = nGetUnitSystem()
            // The !! throws if native code returns a value with no EUnitSystem entry.
            return EnumHelp.fromInt<EUnitSystem>(unitsystem)!!
        }
        set(value) {
            nSetUnitSystem(value.value)
        }

    /**
     * Property which specifies which character to use when formatting double variables as text.
     * If this variable is not set it will be automatically deducted based on current locale.
     */
    var decimalSeparator: Char
        get() = decimalSeparator()
        set(value) {
            nSetDecimalSeparator(value)
        }

    /**
     * Property which specifies which character to use as digit group separator when formatting numbers as text.
     * If this variable is not set it will be automatically deducted based on current locale.
     */
    var digitGroupSeparator: Char
        get() = digitGroupSeparator()
        set(value) {
            nSetDigitGroupSeparator(value)
        }

    /**
     * Property which allows you to deny or allow all GEM SDK services requests to the network.
     */
    var allowConnection: Boolean
        get() = allowConnection()
        set(value) {
            // The listener is passed again on every change. The custom provider is told to connect
            // only when connections are allowed; it is not told when they are denied.
            nSetAllowConnection(value, lambdaOffboardListener)
            if (value)
                networkProvider?.connect()
        }

    /**
     * The setAllowOffboardServiceOnExtraChargedNetwork method allows you to set if request to a specific service group can be done on a charged extra network (e.g. data roaming)
     */
    fun setAllowOffboardServiceOnExtraChargedNetwork(type: EServiceGroupType, allow: Boolean) {
        nSetAllowOffboardServiceOnExtraChargedNetwork(type.value, allow)
    }

    /**
     * The getAllowOffboardServiceOnExtraChargedNetwork method returns if request to a specific service group can be done on a charged extra network (e.g. data roaming)
     */
    fun getAllowOffboardServiceOnExtraChargedNetwork(type: EServiceGroupType): Boolean =
        nGetAllowOffboardServiceOnExtraChargedNetwork(type.value)

    /**
     * The GetTransferStatistics method allows you to get the amount of charged and non charged data transferred for a given service.
     */
    fun getTransferStatistics(type: EServiceGroupType): TransferStatistics {
        return nGetTransferStatistics(type.value)
    }

    /**
     * The language property allows you to set the language of the SDK.
     */
    var language: Language?
        get() = language()
        set(value) {
            nSetLanguage(value)
        }

    /**
     * The method returns the list of Language objects which hold the language information.
     */
    val languagesList: ArrayList<Language>
        get() = languageList()

    /**
     * Gets the map language
     */
    var mapLanguage: EMapLanguage
        get() {
            val map = mapLanguage()
            // The !! throws if native code returns a value with no EMapLanguage entry.
            return EnumHelp.fromInt<EMapLanguage>(map)!!
        }
        set(value) {
            nSetMapLanguage(value.value)
        }

    /**
     * The voice property allows you to set the voice used for the SDK.
     * You can get a list of available voices by using the [getBestVoiceMatch] method.
     */
    var voice: Voice?
        get() = voice()
        set(value) {
            nSetVoice(value)
        }

    /**
     * The maximum space available on disk for tiles
     */
    var tilesMaxSpace: Int
        get() = tilesMaxSpace()
        set(value) {
            nSetTilesMaxSpace(value)
        }

    /**
     * The name of the application that is using the SDK
     */
    var applicationName: String?
        get() = applicationName()
        set(value) {
            // Native code takes a non-null string, so null is sent as an empty string. The same
            // applies to the device name, model and authorization setters.
            nSetApplicationName(value ?: "")
        }

    /**
     * Property which allows the setting of a custom device name
     */
    var deviceName: String?
        get() = deviceName()
        set(value) {
            nSetDeviceName(value ?: "")
        }

    /**
     * This property represents the model of the device where the SDK is running.
     */
    var deviceModel: String?
        get() = deviceModel()
        set(value) {
            nSetDeviceModel(value ?: "")
        }

    /**
     * For secure usage of the SDK, you can use a custom authorization token when perforning a connection with the API.
     */
    var appAuthorization: String?
        get() = appAuthorization()
        set(value) {
            nSetAppAuthorization(value ?: "")
        }

    /**
     * This property represents the Id assigned to the application
     */
    val applicationId: String
        get() = applicationId()

    /**
     * Connection, map-ready and token-rejected state all read false again after this.
     */
    internal fun onSdkReleased() {
        lambdaOffboardListener.reset()
    }

    /**
     * Every callback below except isResourcesUpdateAllowed is invoked on the main thread through
     * Util.postOnMain.
     */
    var onConnectionStatusUpdated: (connected: Boolean) -> Unit = { _ -> }

    var onServiceStatusUpdated: (serviceGroup: EServiceGroupType, connected: Boolean) -> Unit = { _, _ ->
    }

    var onConnected: () -> Unit = {}

    var onWorldwideRoadMapSupportDisabled: (reason: EOffboardListenerReason) -> Unit = { _ -> }

    var onWorldwideRoadMapSupportEnabled: () -> Unit = {}

    var onWorldwideRoadMapSupportStatus: (status: EOffboardListenerStatus, checkOnDemand: Boolean) -> Unit = { _, _ ->
    }

    var onResourcesReadyToDeploy: () -> Unit = {}

    /**
     * By default resource updates are allowed. Unlike the other callbacks, this one is called
     * synchronously off the main thread.
     */
    var isResourcesUpdateAllowed: () -> Boolean = { true }

    var onOnlineCacheSizeChange: (sizeKB: Int) -> Unit = { _ -> }

    var onWorldwideRoadMapVersionUpdated: () -> Unit = {}

    var onWorldwideRoadMapUnsupportedCapabilities: () -> Unit = {}

    var onApiTokenRejected: () -> Unit = {}

    var onApiTokenUpdated: () -> Unit = {}

    /**
     * This is false until the first connected status arrives, and again after onSdkReleased.
     */
    fun isConnected(): Boolean {
        return lambdaOffboardListener.isConnected
    }

    /**
     * These values are read on the next OldData or ExpiredData status; this call does not start an
     * update. An update already running keeps the network choice and the listener it started with.
     */
    fun setAllowAutoMapUpdate(
        value: Boolean,
        allowChargeNetwork: Boolean = true,
        roadMapAutoUpdateListener: ProgressListener? = null
    ) {
        lambdaOffboardListener.apply {
            allowRoadMapAutoUpdate = value
            allowRoadMapUpdateChargeNetwork = allowChargeNetwork
            this.roadMapAutoUpdateListener = roadMapAutoUpdateListener
        }
    }

    /**
     * This becomes true on the first UpToDate road map status.
     */
    fun isMapDataReady(): Boolean {
        return lambdaOffboardListener.isMapDataReady
    }

    fun isApiTokenRejected(): Boolean {
        return lambdaOffboardListener.isApiTokenRejected
    }

    /**
     * Returns the application id contained in the given token.
     */
    external fun getApplicationIdFromToken(token: String): String

    /**
     * The application version used with the SDK.
     */
    external fun getApplicationVersion(): ArrayList<Int>

    /**
     * The getBestLanguageMatch method returns the object which holds the language information.
     * @param lang ISO 639-1 language code.
     * @param region ISO 3166-1 country code.
     * @param script ISO 15924 script code.
     * @param variant Language variant
     * @return The language object.
     */
    external fun getBestLanguageMatch(
        lang: String,
        region: String,
        script: String,
        variant: Int = 0
    ): Language

    /**
     * The method returns the list of Voice objects based on best voice matching which hold the voices information.
     * @param lang ISO 639-1 language code.
     * @param region ISO 3166-1 country code.
     * @return The list of voice objects.
     */
    external fun getBestVoiceMatch(lang: String, region: String): ArrayList<Voice>

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    /**
     * Set the application version
     * @param version major version number
     * @param subVersion minor version number
     * @param revision revision version number
     */
    external fun setApplicationVersion(version: Int, subVersion: Int, revision: Int)

    /**
     * Method that allows you to set the language for the SDK.
     *
     * @param lang           the language argument must be of type: @LanguageCode.
     * @param region         the region argument must be of type: @RegionCode.
     * @param script         the script argument must be of type: @ScriptCode.
     * @param variant        the variant argument must be of type: @Variant.
     */
    external fun setLanguageBasedOnIsoCodes(lang: String, region: String, script: String, variant: Int = 0)

    external fun setVoiceByPath(filepath: String)

    /**
     * Sets the language only by its name
     */
    external fun setLanguageAsString(languageName: String)

    external fun verifyAppAuthorization(token: String, listener: ProgressListener)

    private external fun allowConnection(): Boolean

    private external fun deviceModel(): String

    private external fun deviceName(): String

    private external fun applicationId(): String

    private external fun applicationName(): String

    private external fun appAuthorization(): String

    private external fun tilesMaxSpace(): Int

    private external fun mapLanguage(): Int

    private external fun voice(): Voice

    private external fun language(): Language

    private external fun languageList(): ArrayList<Language>

    private external fun digitGroupSeparator(): Char

    private external fun decimalSeparator(): Char

    private external fun nSetDeviceModel(value: String)

    private external fun nSetDeviceName(value: String)

    private external fun nSetApplicationName(value: String)

    private external fun nSetAppAuthorization(value: String)

    private external fun nSetTilesMaxSpace(value: Int)

    private external fun nGetUnitSystem(): Int

    private external fun nSetAllowConnection(value: Boolean, listener: OffboardListener)

    private external fun nSetAllowOffboardServiceOnExtraChargedNetwork(type: Int, allow: Boolean)

    private external fun nGetAllowOffboardServiceOnExtraChargedNetwork(type: Int): Boolean

    private external fun nGetTransferStatistics(type: Int): TransferStatistics

    private external fun nSetVoice(voice: Voice?)

    private external fun nSetMapLanguage(value: Int)

    private external fun nSetLanguage(value: Language?)

    private external fun nSetDigitGroupSeparator(value: Char)

    private external fun nSetDecimalSeparator(value: Char)

    private external fun nSetUnitSystem(value: Int)

    private external fun nSetNetworkProvider(provider: NetworkProvider?)
}
