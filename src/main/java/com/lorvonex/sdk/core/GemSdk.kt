package com.lorvonex.sdk.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.lorvonex.internal.GpNativeObj
import com.lorvonex.sdk.core.defaults.DefaultTimerService
import com.lorvonex.sdk.core.defaults.network.DefaultNetworkManager
import com.lorvonex.sdk.core.defaults.network.DefaultNetworkProvider
import com.lorvonex.sdk.sensordatasource.DataSource
import com.lorvonex.sdk.sensordatasource.DataSourceFactory
import com.lorvonex.sdk.sensordatasource.ESensorDelay
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.ResourcesManager
import com.lorvonex.sdk.util.Util
import com.lorvonex.sound.SoundUtils
import java.io.File
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * @class GemSdk
 * @brief Singleton class used for general SDK management.
 * It is responsible for the SDk initialization and release. Also, it provides few common methods related to app life cycle states.
 */
object GemSdk : SoundUtils.ITTSPlayerInitializationListener {

    /**
     * Kept so release can stop listening for connection changes; it is set to null there.
     */
    private var defaultNetworkManager: DefaultNetworkManager? = null

    /**
     * Each capability is a distinct bit, so several combine into one mask. Offline is 1, Search is
     * 2, Mapping is 8, Projection is 16384, and Search together with Mapping gives 10.
     */
    enum class ESdkCapabilities(val value: Int) {
        Offline(1),
        Search(1 shl 1),
        Navigation(1 shl 2),
        Mapping(1 shl 3),
        Social(1 shl 4),
        Adas(1 shl 5),
        Content(1 shl 6),
        Dashcam(1 shl 7),
        Weather(1 shl 8),
        Vrp(1 shl 9),
        Sense(1 shl 10),
        Places(1 shl 11),
        Timezone(1 shl 12),
        Sound(1 shl 13),
        Projection(1 shl 14);

        /**
         * Returns the numeric value, not the constant name, so string conversion yields the native
         * code.
         */
        override fun toString(): String {
            return value.toString()
        }
    }

    enum class ESdCardEvent(val value: Int) {
        SdCardInserted(0),
        SdCardRemoved(1);

        override fun toString(): String {
            return value.toString()
        }
    }

    enum class EDataSavePolicy(val value: Int) {
        UseInternalOnly(0),
        UseExternalOnly(1),
        UseBothPreferInternal(2),
        UseBothPreferExternal(3),
        UseDefault(4);

        override fun toString(): String {
            return value.toString()
        }
    }

    enum class EBackgroundEvent(val value: Int) {
        EnterBackground(0),
        LeaveBackground(1);

        override fun toString(): String {
            return value.toString()
        }
    }

    enum class ENativeConfiguration(val value: Int) {
        Android(0),
        IOS(1),
        Linux(2),
        Win(3),
        Generic(4);

        override fun toString(): String {
            return value.toString()
        }
    }

    /**
     * Set to logs/applog.txt under the app's private directory at the start of every
     * initialization attempt that is not skipped, even one that later fails.
     */
    var appLogPath: String? = null

    init {
        // Runs on first access to GemSdk, so the native library is loaded before any external
        // function below can be called.
        System.loadLibrary("GEM")
    }

    /**
     * Passed to releaseUnreachable during release, in milliseconds.
     */
    private const val RELEASE_FINALIZATION_WAIT_MS = 500L

    /**
     * TTS language applied once the TTS player is initialized.
     */
    private var ttsLanguage = ""

    /**
     * The internal path used by the sdk for storage.
     */
    var internalStoragePath: String = ""

    /**
     * The external path used by the sdk for storage.
     */
    var externalStoragePath: String = ""

    /**
     * Called if the sdk was not activated.
     * See also {@code onSdkActivated}.
     */
    var onSdkNotActivated: (reason: ESdkNotActivatedReason) -> Unit = {}

    /**
     * Called if the sdk was activated.
     * See also {@code onSdkNotActivated}.
     */
    var onSdkActivated: () -> Unit = {}

    /**
     * Called if the sdk is about to expire in <expirationTime> seconds.
     */
    var onSdkActivationAboutToExpire: (reason: ESdkActivationAboutToExpireReason, expirationTime: Long) -> Unit = { _, _ -> }

    /**
     * The sdk native configuration.
     */
    val nativeConfiguration: ENativeConfiguration
        get() = EnumHelp.fromInt(nNativeConfiguration())

    /**
     * The sdk data save policy.
     *
     * Usage (example):
     *      GemSdk.dataSavePolicy = GemSdk.EDataSavePolicy.UseDefault
     */
    var dataSavePolicy: EDataSavePolicy
        get() {
            // Converts the native integer back to the matching EDataSavePolicy constant.
            return EnumHelp.fromInt(nDataSavePolicy())
        }
        set(dataSavePolicy) {
            nSetDataSavePolicy(dataSavePolicy.value)
        }

    /**
     * Notifies the event of an SD card to be inserted or removed.
     */
    fun notifySDCardEvent(event: ESdCardEvent) {
        nNotifySDCardEvent(event.value)
    }

    /**
     * Notifies the event of app to enter/leave the background.
     */
    fun notifyBackgroundEvent(event: EBackgroundEvent) {
        nNotifyBackgroundEvent(event.value)
    }

    /**
     * Gets the sdk capabilities.
     */
    private external fun capabilities(): Long

    /**
     * Informs the sdk run-time that the app entered or left the background.
     */
    private external fun nNotifyBackgroundEvent(event: Int)

    /**
     * Informs the sdk run-time if an SD card has been inserted or removed from the OS storage structure.
     */
    private external fun nNotifySDCardEvent(event: Int)

    /**
     * Gets the sdk native configuration.
     *
     * @return The sdk native configuration as an int (ENativeConfiguration).
     */
    private external fun nNativeConfiguration(): Int

    /**
     * Gets the sdk data save policy.
     *
     * @return The policy as an int.
     */
    private external fun nDataSavePolicy(): Int

    /**
     * Sets the SDK data save policy.
     */
    private external fun nSetDataSavePolicy(policy: Int)

    /**
     * @internal
     * Sets the sdk initialization parameters.
     */
    internal external fun nInitialize(
        aContext: Context?,
        activity: Activity?,
        apTimer: TimerService,
        aAppToken: String,
        aStoragePathInternal: String,
        aStoragePathExternal: String,
        aTextLanguage: String,
        aTextLanguageTTS: String,
        aTousandsSeparator: Char,
        aDecimalPointSeparator: Char,
        aDataSavePolicy: Int,
        apProgressListener: ProgressListener?,
        aAppVariant: Int,
        aUseOsExceptions: Boolean,
        aGenerateGPSLog: Boolean,
        apLogger: ApiCallLogger,
        apExceptionsLogCallback: ((Int, String) -> Unit)?
    ): Int

    private external fun sdkVersion(): com.lorvonex.sdk.core.SdkVersion

    /**
     * The sdk version.
     */
    val sdkVersion: SdkVersion
        get() = sdkVersion()

    /**
     * Notifies the sdk run-time about the existence of a native engine.
     */
    external fun notifyEngineInit(): Boolean

    /**
     * @brief Releases the native sdk.
     */
    private external fun nRelease()

    /**
     * @brief Checks if sdk is initialized.
     */
    external fun isInitialized(): Boolean

    /**
     * Sets the native library directory.
     */
    external fun setNativeLibraryDir(nativeLibraryDir: String)

    /**
     * @brief Returns a simple string description for the determined error code.
     * @param[in] error The error code.
     */
    external fun getErrorDetailsInt(error: Int): String?

    /**
     * @brief Returns a simple string description for the determined error code.
     * @param[in] error The error code.
     */
    fun getErrorDetails(error: Int): String {
        // A null description from native code becomes an empty string, so callers never see null.
        return getErrorDetailsInt(error) ?: ""
    }

    /**
     * @brief Gets the sdk statistics.
     * @return The sdk statistics.
     */
    val transferStatistics: TransferStatistics
        get() = transferStatistics()

    private external fun transferStatistics(): TransferStatistics

    /**
     * Bit mask of ESdkCapabilities values. Test a capability with `capabilities and
     * ESdkCapabilities.X.value.toLong() != 0L`.
     */
    val capabilities: Long
        get() = capabilities()

    private external fun appVariant(): Int

    val appVariant: Int
        get() = appVariant()

    private external fun nDumpOSException(aExceptionType: Int, aStackTraceString: String)

    /**
     * @brief Details for an OS level exceptions before the process terminate.
     * @param[in] type OS exception type.
     * @param[in] info stack trace string.
     */
    fun dumpOSException(type: EOSExceptionType, info: String) {
        nDumpOSException(type.value, info)
    }

    external fun generateGPSLog(generate: Boolean)

    /**
     * Sets the default network provider and starts listening for connection type changes.
     */
     internal fun setDefaultNetworkProvider(context: Context, lambdaAllowConnection: Boolean? = null) {
         // Any exception is only printed. If the manager cannot be built,
         // SdkSettings.networkProvider is left unchanged.
         try {
             // The manager keeps the application context, which lives as long as the process,
             // rather than the context passed in.
             val appContext = context.applicationContext
             val networkProvider = DefaultNetworkProvider()

             defaultNetworkManager = DefaultNetworkManager(appContext)

             defaultNetworkManager?.onConnectionTypeChangedCallback = { type: DefaultNetworkManager.EConnectionType, https: ProxyDetails, http: ProxyDetails, extra: String? ->
                 networkProvider.onNetworkConnectionTypeChanged(
                     type,
                     https,
                     http,
                     extra
                 )
             }

             SdkSettings.networkProvider = networkProvider
             // A null argument leaves SdkSettings.allowConnection as it was.
             lambdaAllowConnection?.let {
                 SdkSettings.allowConnection = it
             }
         } catch (e: Exception) {
             e.printStackTrace()
         }
    }

    /**
     * Generic method to initialize the sdk with default parameters.
     * Initialization implies the following steps:
     *    - initialize the sdk
     *    - set the default network provider
     */
    fun initSdkWithDefaults(
        context: Context,
        token: String? = null,
        timer: TimerService? = null,
        internalPath: String? = null,
        externalPath: String? = null,
        language: String? = null,
        languageTts: String? = null,
        savePolicy: EDataSavePolicy? = null,
        listener: ProgressListener? = null,
        appVariant: Int? = null,
        useApiExceptions: Boolean = false,
        logger: ApiCallLogger = ApiCallLogger(),
        autoInitLiveDataSource: Boolean? = null,
        exceptionCallback: ((errorCode: Int, exceptionInfo: String) -> Unit)? = null,
        allowOnline: Boolean = true,
        generateGPSLog: Boolean = false,
        groupingSeparator: Char? = null,
        decimalSeparator: Char? = null,
    ): Int {
        // A null result from GemCall.execute is reported as -1.
        return GemCall.execute {
            // Make sure the engine is not already initialized.
            // If that is already initialized just return success.
            if (GemSdk.isInitialized()) {
                // An already initialized sdk returns 0 at once. The token, paths and network
                // provider given here are then ignored.
                return@execute 0
            }

            // Obtain a token value (the one set as parameter is kept with higher priority)
            var appToken = token

            // If no token was provided check if one exists in the manifest
            if (appToken == null || appToken == DEFAULT_TOKEN) {
                // A token that is null or equal to the placeholder falls back to the manifest
                // value. If that is also missing or the placeholder, null is passed on, and
                // initialize turns it into an empty string.
                appToken = getTokenFromManifest(context)

                // Make sure the token is set.
                if (appToken == null || appToken == DEFAULT_TOKEN) {
                    appToken = null
                }
            }

            // Initialize the sdk
            val success = initialize(
                context = context,
                activity = null,
                timer = timer,
                token = appToken,
                internalPath = internalPath,
                externalPath = externalPath,
                language = language,
                languageTts = languageTts,
                savePolicy = savePolicy,
                listener = listener,
                appVariant = appVariant,
                useApiExceptions = useApiExceptions,
                logger = logger,
                autoInitLiveDataSource = autoInitLiveDataSource,
                exceptionCallback = exceptionCallback,
                generateGPSLog = generateGPSLog,
                groupingSeparator = groupingSeparator,
                decimalSeparator = decimalSeparator,
            )

            // The default network provider is installed only after a successful initialization.
            // allowOnline is always passed, so it always overwrites SdkSettings.allowConnection.
            if (success == 0) {
                setDefaultNetworkProvider(context, allowOnline)
            }

            success
        } ?: -1
    }

    /**
     * Initialize the sdk.
     * Initialization implies the following steps:
     *    - initialize timer
     *    - initialize native libs
     */
    fun initialize(
        context: Context,
        activity: Activity?,
        timer: TimerService? = null,
        internalPath: String? = null,
        externalPath: String? = null,
        language: String? = null,
        languageTts: String? = null,
        savePolicy: EDataSavePolicy? = null,
        listener: ProgressListener? = null,
        appVariant: Int? = null,
        useApiExceptions: Boolean = false,
        logger: ApiCallLogger = ApiCallLogger(),
        autoInitLiveDataSource: Boolean? = null,
        exceptionCallback: ((errorCode: Int, exceptionInfo: String) -> Unit)? = null,
        token: String? = null,
        generateGPSLog: Boolean = false,
        groupingSeparator: Char? = null,
        decimalSeparator: Char? = null,
    ): Int {
        return GemCall.execute {
            // Already initialized means success.
            if (GemSdk.isInitialized()) {
                return@execute GemError.NoError
            }

            // Generate new session id.
            GemNativeObj.beginNewSession()

            // App log filename.
            appLogPath = context.getDir("logs", Context.MODE_PRIVATE).absolutePath + File.separator + "applog.txt"

            // Without an explicit timer, a default timer service runs on GemCall.sdkHandler. Its
            // timer listener is cleared in release.
            val apTimer = timer ?: (DefaultTimerService(GemCall.sdkHandler))
            val aAppToken = token ?: ""
            val aStoragePathInternal = internalPath ?: Util.getAppDirInternalPath(context)
            val aStoragePathExternal = externalPath ?: Util.getAppFilesDirExternalPath(
                context
            )
            // The three-letter ISO 639-2 code of the default locale, for example "eng" for
            // English.
            val aTextLanguage = language ?: Locale.getDefault().isO3Language
            val aTextLanguageTTS = languageTts ?: ""
            // Defaults used when an argument is null: the internal storage is preferred, and the
            // TTS language stays empty, which skips TTS setup.
            val aDataSavePolicy = savePolicy ?: EDataSavePolicy.UseBothPreferInternal
            val aAppVariant = appVariant ?: 0x00FFFFF0

            val aAutoInitDataSource = autoInitLiveDataSource ?: true
            val aTousandsSeparator = groupingSeparator ?: getGroupingSeparator(context)
            val aDecimalPointSeparator = decimalSeparator ?: getDecimalSeparator(context)

            // Wrapped in a lambda so the same native call can be repeated for the single retry
            // below. The application context is preferred when one exists.
            val sdkInitializeFn = {
                nInitialize(
                    aContext = context.applicationContext ?: context,
                    activity = null,
                    apTimer = apTimer,
                    aAppToken = aAppToken,
                    aStoragePathInternal = aStoragePathInternal,
                    aStoragePathExternal = aStoragePathExternal,
                    aTextLanguage = aTextLanguage,
                    aTextLanguageTTS = aTextLanguageTTS,
                    aTousandsSeparator = aTousandsSeparator,
                    aDecimalPointSeparator = aDecimalPointSeparator,
                    aDataSavePolicy = aDataSavePolicy.value,
                    apProgressListener = listener,
                    aAppVariant = aAppVariant,
                    aUseOsExceptions = useApiExceptions,
                    aGenerateGPSLog = generateGPSLog,
                    apLogger = logger,
                    apExceptionsLogCallback = exceptionCallback
                )
            }

            // Fails with GemError.InvalidInput before any path is stored or any resource is
            // extracted. One non-empty path is enough to continue.
            if (aStoragePathInternal.isEmpty() && aStoragePathExternal.isEmpty()) {
                return@execute GemError.InvalidInput// Failed
            }

            // Save storage paths.
            internalStoragePath = aStoragePathInternal
            externalStoragePath = aStoragePathExternal

            // Set the native libs patch.
            GemSdk.setNativeLibraryDir(context.applicationInfo.nativeLibraryDir)

            // Extract resources from assets to cache dir based on sdk version.
            ResourcesManager.prepareResources(
                context,
                aStoragePathInternal,
                aStoragePathExternal,
                false
            )

            // Initialize the sdk
            var result = sdkInitializeFn()

            // On GemError.ResourceMissing prepare the resources again and retry once.
            if (result == GemError.ResourceMissing) {
                // Only one retry is made, with true instead of false for the last argument. The
                // second result is returned as is, even if it is ResourceMissing again.
                ResourcesManager.prepareResources(
                    context,
                    aStoragePathInternal,
                    aStoragePathExternal,
                    true
                )
                result = sdkInitializeFn()
            }

            // If the method succeeded
            if (result == GemError.NoError) {
                // Only on success. With the default of true, this replaces
                // PositionService.dataSource, which may become null if no live source can be
                // produced.
                if (aAutoInitDataSource) {
                    PositionService.dataSource = produceDefaultLiveDataSource()
                }

                // Initialize the tts player
                if (aTextLanguageTTS.isNotEmpty()) {
                    // Obtain the awaiter.
                    GemSdk.ttsLanguage = aTextLanguageTTS
                    // The listener is registered only for a non-empty TTS language. The language
                    // itself is applied later in onTTSPlayerInitialized, which also unregisters
                    // this one-shot listener.
                    SoundUtils.addTTSPlayerInitializationListener(this)
                }

                // Runs on every successful initialization, whether or not a TTS language was
                // given.
                SoundPlayingService.initialize()
            }

            // Return the result.
            result
        } ?: GemError.General
    }

    /**
     * Releases sdk and drop all Gem objects.
     */
    fun release(): Unit? {
        // Does nothing when the sdk is not initialized. The nullable Unit is whatever
        // GemCall.execute yields.
        return GemCall.execute {
            if (isInitialized()) {
                // First stop listening for network changes
                defaultNetworkManager?.uninitialize?.invoke()
                defaultNetworkManager = null

                // Stop handling network events
                SdkSettings.networkProvider?.let {
                    it.uninitialize()
                    SdkSettings.networkProvider = null
                }

                SoundUtils.removeTTSPlayerInitializationListener(this)
                SoundPlayingService.uninitialize()

                // Releases all unreachable GemNativeAPI objects.
                GemNativeObj.releaseUnreachable(RELEASE_FINALIZATION_WAIT_MS)

                // Releases all Gem object (looking inside the cache).
                GemNativeObj.releaseAll()

                // Releases all Gp object (looking inside the cache).
                GpNativeObj.releaseAll()

                // Begin a new session for the objects created from now on.
                GemNativeObj.beginNewSession()

                // Release the sdk.
                nRelease()

                // Reset network and timer listeners
                SdkSettings.onSdkReleased()

                // Last step, after nRelease and the SdkSettings reset.
                GemCall.sdkHandler.clearTimerListener()
            }
        }
    }

    /**
     * Called from native code when the sdk was not activated.
     */
    @JvmStatic
    private fun nOnSdkNotActivated(aReason: Int) {
        // Native callbacks are posted to the main thread, so the public handlers never run on the
        // calling native thread.
        Util.postOnMain { onSdkNotActivated(EnumHelp.fromInt<ESdkNotActivatedReason>(aReason)) }
    }

    /**
     * Called from native code when the sdk was activated.
     */
    @JvmStatic
    private fun nOnSdkActivated() {
        Util.postOnMain { onSdkActivated() }
    }

    /**
     * Called from native code when the sdk activation is about to expire.
     */
    @JvmStatic
    private fun nOnSdkActivationAboutToExpire(aReason: Int, aRemaingingTimeInSeconds: Long) {
        Util.postOnMain {
            // The reason is converted inside the posted block, on the main thread.
            val reason = EnumHelp.fromInt<ESdkActivationAboutToExpireReason>(aReason)
            onSdkActivationAboutToExpire(reason, aRemaingingTimeInSeconds)
        }
    }

    /**
     * Retrieve internal system locale.
     */
    fun getSystemLocale(context: Context): Locale? {
        val locales = context.resources.configuration.locales
        // An empty locale list falls back to the default JVM locale.
        return if (locales.isEmpty) Locale.getDefault() else locales[0]
    }

    /**
     * Retrieve internal system numbers group separator character.
     */
    internal fun getGroupingSeparator(context: Context): Char {
        val locale = getSystemLocale(context)
        return locale?.let {
            // Locale-dependent. US English gives ',' here and '.' as the decimal separator, while
            // German gives '.' and ','.
            DecimalFormatSymbols.getInstance(it).groupingSeparator
        } ?: '.'
    }

    /**
     * Retrieve internal system numbers decimal separator character.
     */
    internal fun getDecimalSeparator(context: Context): Char {
        val locale = getSystemLocale(context)
        return locale?.let {
            DecimalFormatSymbols.getInstance(it).decimalSeparator
        } ?: ','
    }

    fun produceDefaultLiveDataSource(): DataSource? {
        // May return null. In that case both preference calls are skipped and null is returned.
        val dataSource = DataSourceFactory.produceLive()

        val lAccelPrefs = arrayListOf<Parameter>()
        // Accelerometer and gyroscope are both requested at SENSOR_DELAY_GAME, passed as its
        // string form under the "frequency" key.
        lAccelPrefs.add(Parameter("frequency", ESensorDelay.SENSOR_DELAY_GAME.toString()))

        val lGyroPrefs = arrayListOf<Parameter>()
        lGyroPrefs.add(Parameter("frequency", ESensorDelay.SENSOR_DELAY_GAME.toString()))

        dataSource?.setPreferences(EDataType.Acceleration, lAccelPrefs)
        dataSource?.setPreferences(EDataType.Gyroscope, lGyroPrefs)

        return dataSource
    }

    /**
     * Placeholder token that is treated the same as no token at all.
     */
    private const val DEFAULT_TOKEN = "YOUR_TOKEN"

    /**
     * Retrieve MapsSDK token from application metadata.
     */
    fun getTokenFromManifest(context: Context): String? {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )

            // metaData is null when the manifest declares no meta-data. The resulting exception is
            // caught and null is returned, as for a missing key.
            val token = applicationInfo.metaData.getString("com.lorvonex.sdk.token")

            return token
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Tts player initialization callbacks.
     */
    override fun onTTSPlayerInitialized() {
        // Remove this initialization listener.
        SoundUtils.removeTTSPlayerInitializationListener(this)

        // Set the TTS language
        SoundPlayingService.setTTSLanguage(ttsLanguage)
    }

    /**
     * Tts player initialization callbacks.
     */
    override fun onTTSPlayerInitializationFailed() {
        // Remove this initialization listener.
        SoundUtils.removeTTSPlayerInitializationListener(this)
    }
}
