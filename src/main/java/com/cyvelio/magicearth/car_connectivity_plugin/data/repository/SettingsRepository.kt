/*
 * Keeps one shared settings store for the car plugin: reads and writes typed values in the
 * Settings.ini file, and pushes some stored choices into the SDK. The store must be created by
 * initialize or reload before any read or write, because the settingsService getter throws until
 * then. The plain getters and setters wrap each call in GemCall.execute, while the Unchecked
 * variants call the store directly. Helpers built on top of these assemble unit, mobile data,
 * vehicle-dependent general settings and route drawing options. Style writes also emit a signal on
 * styleSettingsChanged so listeners can re-read the style values.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import android.graphics.Color

import androidx.core.graphics.ColorUtils

import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.model.SettingsWithValue
import com.lorvonex.sdk.core.EServiceGroupType
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.core.SettingsService
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.RouteRenderSettings
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Repository for settings data
 */
object SettingsRepository {

    /**
     * The key and its default are used only by favoritesSorting; the meaning of each stored number
     * is decided by its callers.
     */
    private const val FAVORITES_SORT_TYPE_KEY = "favorites sort type"
    private const val FAVORITES_SORT_TYPE_DEFAULT = 2

    /**
     * The same path is passed by both initialize and reload, so both always open the same settings
     * file.
     */
    private const val SETTINGS_FILE_PATH = "Settings.ini"

    /**
     * Stays null until initialize or reload stores a service; isInitialized and initialize both
     * test this field.
     */
    private var _settingsService: SettingsService? = null

    /**
     * Every getter and setter goes through this property, so any of them called before
     * initialization throws IllegalStateException instead of working on a null service.
     */
    private val settingsService: SettingsService
        get() = _settingsService
            ?: throw IllegalStateException("SettingsService not initialized. Call init() first.")

    /**
     * With replay 0, a collector that subscribes late gets no earlier signal. The one-slot extra
     * buffer lets tryEmit succeed without suspending while a collector is still busy.
     */
    private val _styleSettingsChanged = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val styleSettingsChanged: SharedFlow<Unit> = _styleSettingsChanged

    /**
     * Volatile so a change made on one thread is seen by applyMobileDataSettingsUnchecked running
     * on another.
     */
    @Volatile
    private var isBundledWorldMapUpdateRunning = false

    /**
     * Calling it more than once does nothing after the first success. If GemCall.execute yields
     * null, the field stays null and a later call tries again.
     */
    fun initialize() {
        if (_settingsService != null) {
            return
        }

        _settingsService = GemCall.execute {
            SettingsService.produce(SETTINGS_FILE_PATH)
        }
    }

    /**
     * Unlike initialize, it always replaces the current service, even with null if GemCall.execute
     * returns null, which makes isInitialized false again.
     */
    fun reload() {
        _settingsService = GemCall.execute {
            SettingsService.produce(SETTINGS_FILE_PATH)
        }
    }

    /**
     * Callers can check this first to avoid the IllegalStateException thrown by the
     * settingsService getter.
     */
    val isInitialized: Boolean
        get() = _settingsService != null

    // region Getters

    /**
     * Get boolean value from settings, with default return value
     * @param key the settings key to get the value from
     * @param defaultValue default return value, if the key is not found in settings
     */
    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean {
        // The default is used twice: the store returns it when the key is missing, and the elvis
        // returns it when GemCall.execute yields null. The other wrapped getters below follow the
        // same pattern.
        return GemCall.execute {
            settingsService.getBooleanValue(key, defaultValue)
        } ?: defaultValue
    }

    fun getDoubleValue(key: String, defaultValue: Double): Double {
        return GemCall.execute {
            settingsService.getDoubleValue(key, defaultValue)
        } ?: defaultValue
    }

    fun getIntValue(key: String, defaultValue: Int): Int {
        return GemCall.execute {
            settingsService.getIntValue(key, defaultValue)
        } ?: defaultValue
    }

    fun getLongValue(key: String, defaultValue: Long): Long {
        return GemCall.execute {
            settingsService.getLongValue(key, defaultValue)
        } ?: defaultValue
    }

    fun getStringValue(key: String, defaultValue: String): String {
        return GemCall.execute {
            settingsService.getStringValue(key, defaultValue)
        } ?: defaultValue
    }
    
    // Unchecked getters - read the settings service directly, without going through GemCall.
    
    fun getBooleanValueUnchecked(key: String, defaultValue: Boolean): Boolean {
        // No fallback here: an uninitialized store throws to the caller, which
        // getPreferredVehicleUnchecked relies on catching.
        return settingsService.getBooleanValue(key, defaultValue)
    }
    
    fun getIntValueUnchecked(key: String, defaultValue: Int): Int {
        return settingsService.getIntValue(key, defaultValue)
    }
    
    fun getStringValueUnchecked(key: String, defaultValue: String): String {
        // Only the string variant adds an elvis, for a null string coming back from the store.
        return settingsService.getStringValue(key, defaultValue) ?: defaultValue
    }

    /**
     * These overloads take the key and default from a Settings entry, so call sites can't pair a
     * key with the wrong default.
     */
    fun getIntValue(setting: Settings.IntSetting): Int = getIntValue(setting.settingId, setting.defaultValue)

    fun getBooleanValue(setting: Settings.BoolSetting): Boolean = getBooleanValue(setting.settingId, setting.defaultValue)

    fun getDoubleValue(setting: Settings.DoubleSetting): Double = getDoubleValue(setting.settingId, setting.defaultValue)

    fun getStringValue(setting: Settings.StringSetting): String = getStringValue(setting.settingId, setting.defaultValue)

    fun getIntValueUnchecked(setting: Settings.IntSetting): Int = getIntValueUnchecked(setting.settingId, setting.defaultValue)

    fun getBooleanValueUnchecked(setting: Settings.BoolSetting): Boolean = getBooleanValueUnchecked(setting.settingId, setting.defaultValue)

    fun getStringValueUnchecked(setting: Settings.StringSetting): String = getStringValueUnchecked(setting.settingId, setting.defaultValue)

    // endregion

    // region Canonical setters - persist via SDK SettingsService + flush

    /**
     * Set boolean value in settings
     */
    fun setBooleanValue(key: String, value: Boolean) = GemCall.execute {
        // The flush after each write puts the change into the file at once, rather than leaving it
        // only in the service.
        settingsService.setBooleanValue(key, value)
        settingsService.flush()
    }

    /**
     * Set int and boolean values in settings
     */
    fun setValues(ints: List<Pair<String, Int>> = listOf(), bools: List<Pair<String, Boolean>> = listOf()) =
        GemCall.execute {
            // All ints are written before all bools, and a single flush covers the whole batch.
            // With both lists empty, the only call made is the flush.
            ints.forEach { settingsService.setIntValue(it.first, it.second) }
            bools.forEach { settingsService.setBooleanValue(it.first, it.second) }
            settingsService.flush()
        }

    fun setDoubleValue(key: String, value: Double) = GemCall.execute {
        settingsService.setDoubleValue(key, value)
        settingsService.flush()
    }

    /**
     * Set int value in settings
     */
    fun setIntValue(key: String, value: Int) = GemCall.execute {
        settingsService.setIntValue(key, value)
        settingsService.flush()
    }

    /**
     * Same write-then-flush pattern as the other setters, for 64-bit values that the int setter
     * would truncate.
     */
    fun setLongValue(key: String, value: Long) = GemCall.execute {
        settingsService.setLongValue(key, value)
        settingsService.flush()
    }

    fun setStringValue(key: String, value: String) = GemCall.execute {
        settingsService.setStringValue(key, value)
        settingsService.flush()
    }

    // endregion

    // region Typed getters
    val unitSystem: EUnitSystem
        get() = EnumHelp.fromInt<EUnitSystem>(getIntValue(Settings.UnitsSystem))

    /**
     * Reads the raw number under FAVORITES_SORT_TYPE_KEY and falls back to 2 when the key is
     * missing or the call yields null.
     */
    val favoritesSorting: Int
        get() {
            return getIntValue(FAVORITES_SORT_TYPE_KEY, FAVORITES_SORT_TYPE_DEFAULT)
        }

    /**
     * Get the user's preferred vehicle for Android Auto.
     * Defaults to Car if the value can't be read.
     */
    val preferredVehicle: ERouteTransportMode
        get() = GemCall.execute {
            // If the read or the enum conversion yields null through GemCall.execute, the property
            // returns Car.
            EnumHelp.fromInt<ERouteTransportMode>(getIntValue(Settings.AndroidAutoPreferredVehicle))
        } ?: ERouteTransportMode.Car
    
    /**
     * Get the user's preferred vehicle for Android Auto using the unchecked getter.
     * Falls back to Car on any error.
     */
    fun getPreferredVehicleUnchecked(): ERouteTransportMode {
        // Catching Throwable also covers the IllegalStateException from an uninitialized store, so
        // this never throws. The trace is printed and Car is returned.
        return try {
            EnumHelp.fromInt<ERouteTransportMode>(getIntValueUnchecked(Settings.AndroidAutoPreferredVehicle))
        } catch (t: Throwable) {
            t.printStackTrace()
            ERouteTransportMode.Car
        }
    }

    fun applyMobileDataSettings() = GemCall.execute { applyMobileDataSettingsUnchecked() }

    fun setBundledWorldMapUpdateRunning(isRunning: Boolean) = GemCall.execute {
        setBundledWorldMapUpdateRunningUnchecked(isRunning)
    }

    fun setBundledWorldMapUpdateRunningUnchecked(isRunning: Boolean) {
        // Returning early on an unchanged value avoids duplicate log lines and needless reapplying
        // of the SDK network flags.
        if (isRunning == isBundledWorldMapUpdateRunning) return

        isBundledWorldMapUpdateRunning = isRunning
        GEMLog.info(
            "SettingsRepository",
            if (isRunning) "[MobileData] bundled world map update started, content may use mobile data"
            else "[MobileData] bundled world map update ended, content follows the Mobile Data settings"
        )

        // The reapply reads stored values through settingsService, which would throw before
        // initialization. Before that point only the flag is recorded, and a later
        // applyMobileDataSettings call picks it up.
        if (isInitialized) {
            applyMobileDataSettingsUnchecked()
        }
    }

    private fun applyMobileDataSettingsUnchecked() {
        // Combines the five stored mobile data switches and the bundled update flag into
        // per-service permissions. Each one is then passed to the SDK under its own service group
        // type.
        val meteredNetworkAccess = MeteredNetworkAccess.of(
            isAllowed = getBooleanValueUnchecked(Settings.UseMobileData),
            allowTraffic = getBooleanValueUnchecked(Settings.UseMobileDataForTraffic),
            allowMapData = getBooleanValueUnchecked(Settings.UseMobileDataForMapAndWikipedia),
            allowTerrain = getBooleanValueUnchecked(Settings.UseMobileDataForTerrainAndSatellite),
            allowDownloadableContent = getBooleanValueUnchecked(Settings.UseMobileDataForDownloadableContent),
            isBundledWorldMapUpdateRunning = isBundledWorldMapUpdateRunning,
        )

        // These flags control whether offboard services can use networks the SDK considers extra charged.
        SdkSettings.setAllowOffboardServiceOnExtraChargedNetwork(
            type = EServiceGroupType.TrafficService,
            allow = meteredNetworkAccess.traffic,
        )
        SdkSettings.setAllowOffboardServiceOnExtraChargedNetwork(
            type = EServiceGroupType.MapDataService,
            allow = meteredNetworkAccess.mapData,
        )
        SdkSettings.setAllowOffboardServiceOnExtraChargedNetwork(
            type = EServiceGroupType.TerrainService,
            allow = meteredNetworkAccess.terrain,
        )
        SdkSettings.setAllowOffboardServiceOnExtraChargedNetwork(
            type = EServiceGroupType.ContentService,
            allow = meteredNetworkAccess.content,
        )
    }

    /**
     * Apply unit system setting
     */
    fun applyUnitSystem() = GemCall.execute {
        // Reads the raw stored number, converts it to the SDK enum, and assigns it globally. The
        // log shows the value read back from SdkSettings, so a mismatch between the written and
        // the applied unit system is visible.
        val unitSystem = EnumHelp.fromInt<EUnitSystem>(getIntValueUnchecked(Settings.UnitsSystem))
        SdkSettings.unitSystem = unitSystem
        GEMLog.info("SettingsRepository", "[AndroidAuto][units] Applied SDK unit system: $unitSystem (SDK readback: ${SdkSettings.unitSystem})")
    }
    // endregion

    // region General settings
    fun loadGeneralSettingsList(): List<SettingsWithValue<*>> {
        // The list order is fixed: the preferred vehicle entry first, then that vehicle's seven
        // options, then the style entry last.
        val settingsList = mutableListOf<SettingsWithValue<*>>()

        settingsList.add(
            SettingsWithValue(Settings.AndroidAutoPreferredVehicle, getIntValue(Settings.AndroidAutoPreferredVehicle))
        )

        // Only Car and Lorry add vehicle options. Any other mode leaves the list with just the
        // vehicle and style entries.
        val preferredVehicle = this.preferredVehicle
        when (preferredVehicle) {
            ERouteTransportMode.Car -> {
                settingsList.addAll(
                    listOf(
                        SettingsWithValue(Settings.TravelModeCar, getIntValue(Settings.TravelModeCar)),
                        SettingsWithValue(Settings.AvoidTrafficCar, getIntValue(Settings.AvoidTrafficCar)),
                        SettingsWithValue(Settings.NavigateInNorthUpModeCar, getBooleanValue(Settings.NavigateInNorthUpModeCar)),
                        SettingsWithValue(Settings.AvoidMotorwaysCar, getBooleanValue(Settings.AvoidMotorwaysCar)),
                        SettingsWithValue(Settings.AvoidTollRoadsCar, getBooleanValue(Settings.AvoidTollRoadsCar)),
                        SettingsWithValue(Settings.AvoidFerriesCar, getBooleanValue(Settings.AvoidFerriesCar)),
                        SettingsWithValue(Settings.AvoidUnpavedRoadsCar, getBooleanValue(Settings.AvoidUnpavedRoadsCar)),
                    )
                )
            }
            ERouteTransportMode.Lorry -> {
                settingsList.addAll(
                    listOf(
                        SettingsWithValue(Settings.TravelModeTruck, getIntValue(Settings.TravelModeTruck)),
                        SettingsWithValue(Settings.AvoidTrafficTruck, getIntValue(Settings.AvoidTrafficTruck)),
                        SettingsWithValue(Settings.NavigateInNorthUpModeTruck, getBooleanValue(Settings.NavigateInNorthUpModeTruck)),
                        SettingsWithValue(Settings.AvoidMotorwaysTruck, getBooleanValue(Settings.AvoidMotorwaysTruck)),
                        SettingsWithValue(Settings.AvoidTollRoadsTruck, getBooleanValue(Settings.AvoidTollRoadsTruck)),
                        SettingsWithValue(Settings.AvoidFerriesTruck, getBooleanValue(Settings.AvoidFerriesTruck)),
                        SettingsWithValue(Settings.AvoidUnpavedRoadsTruck, getBooleanValue(Settings.AvoidUnpavedRoadsTruck)),
                    )
                )
            }
            else -> {}
        }

        // The style entry carries Unit instead of a stored value, so its position is the only
        // information it gives.
        settingsList.add(SettingsWithValue(Settings.Style, Unit))

        return settingsList
    }
    // endregion

    // region Style settings
    data class StyleSettingsState(
        val hasElevation: Boolean,
        val satelliteInDayMode: Boolean
    )

    /**
     * The wrapped version returns each setting's default if a read yields null. The Unchecked
     * version below throws instead if the store is not initialized.
     */
    fun loadStyleSettings(): StyleSettingsState = StyleSettingsState(
        hasElevation = getBooleanValue(Settings.StyleHasElevation),
        satelliteInDayMode = getBooleanValue(Settings.StyleSatelliteInDayMode)
    )

    fun loadStyleSettingsUnchecked(): StyleSettingsState = StyleSettingsState(
        hasElevation = getBooleanValueUnchecked(Settings.StyleHasElevation),
        satelliteInDayMode = getBooleanValueUnchecked(Settings.StyleSatelliteInDayMode)
    )

    fun setStyleHasElevation(enabled: Boolean) {
        setBooleanValue(Settings.StyleHasElevation.settingId, enabled)
        /**
         * The signal carries no data, so collectors must call loadStyleSettings to see which value
         * changed. It is emitted after the write call, never before.
         */
        _styleSettingsChanged.tryEmit(Unit)
    }

    fun setStyleSatelliteInDayMode(enabled: Boolean) {
        setBooleanValue(Settings.StyleSatelliteInDayMode.settingId, enabled)
        _styleSettingsChanged.tryEmit(Unit)
    }

    /**
     * Type value 1 selects the stored custom width or colors. Any other value selects the built-in
     * defaults for that part. For example, lineColorType 0 with turnArrowColorType 1 gives the
     * default line colors but the stored arrow colors.
     */
    fun getCarRouteRenderSettings(isMainRoute: Boolean): RouteRenderSettings {
        val settings = RouteRenderSettings()

        val lineWidthType = getIntValue(Settings.RouteLineWidthTypeCar)
        val lineWidth = getDoubleValue(Settings.RouteLineWidthCar)

        val lineColorType = getIntValue(Settings.RouteLineColorTypeCar)
        // Colors are stored as Int and widened to Long. convertLongColorToRgba narrows them back
        // with toInt, so the 32 bits come out unchanged: a stored -1 returns as 255 for every
        // channel.
        val innerCustomColor = getIntValue(Settings.RouteLineInnerColorCar).toLong()
        val outerCustomColor = getIntValue(Settings.RouteLineOuterColorCar).toLong()

        val turnArrowColorType = getIntValue(Settings.TurnArrowColorTypeCar)
        val innerArrowCustomColor = getIntValue(Settings.TurnArrowInnerColorCar).toLong()
        val outerArrowCustomColor = getIntValue(Settings.TurnArrowOuterColorCar).toLong()

        val defaultRouteLineColorInner = 0xFF7682FFL
        val defaultRouteLineColorOuter = 0xFF000000L
        val defaultArrowInnerColor = 0xFFFFFFFFL
        val defaultArrowOuterColor = 0xFF000000L

        // -1.0 is assigned whenever the width type is not 1, and the stored width is then ignored.
        settings.innerSize = if (lineWidthType == 1) lineWidth else -1.0
        settings.innerColor =
            convertLongColorToRgba(
                if (lineColorType == 1) innerCustomColor else defaultRouteLineColorInner
            )
        settings.outerColor =
            if (lineColorType == 1) convertLongColorToRgba(outerCustomColor) else convertLongColorToRgba(
                defaultRouteLineColorOuter
            )
        settings.turnArrowInnerColor =
            convertLongColorToRgba(
                if (turnArrowColorType == 1) innerArrowCustomColor else defaultArrowInnerColor
            )
        settings.turnArrowOuterColor =
            convertLongColorToRgba(
                if (turnArrowColorType == 1) outerArrowCustomColor else defaultArrowOuterColor
            )

        // Only the inner color of an alternative route is lightened. The outer color and the arrow
        // colors match the main route.
        if (!isMainRoute) {
            settings.innerColor?.let { settings.innerColor = interpolateWithWhite(it) }
        }

        return settings
    }

    /**
     * Same steps as getCarRouteRenderSettings, but every value is read from the Truck variants of
     * the settings.
     */
    fun getTruckRouteRenderSettings(isMainRoute: Boolean): RouteRenderSettings {
        val settings = RouteRenderSettings()

        val lineWidthType = getIntValue(Settings.RouteLineWidthTypeTruck)
        val lineWidth = getDoubleValue(Settings.RouteLineWidthTruck)

        val lineColorType = getIntValue(Settings.RouteLineColorTypeTruck)
        val innerCustomColor = getIntValue(Settings.RouteLineInnerColorTruck).toLong()
        val outerCustomColor = getIntValue(Settings.RouteLineOuterColorTruck).toLong()

        val turnArrowColorType = getIntValue(Settings.TurnArrowColorTypeTruck)
        val innerArrowCustomColor = getIntValue(Settings.TurnArrowInnerColorTruck).toLong()
        val outerArrowCustomColor = getIntValue(Settings.TurnArrowOuterColorTruck).toLong()

        val defaultRouteLineColorInner = 0xFF7682FFL
        val defaultRouteLineColorOuter = 0xFF000000L
        val defaultArrowInnerColor = 0xFFFFFFFFL
        val defaultArrowOuterColor = 0xFF000000L

        settings.innerSize = if (lineWidthType == 1) lineWidth else -1.0
        settings.innerColor =
            convertLongColorToRgba(
                if (lineColorType == 1) innerCustomColor else defaultRouteLineColorInner
            )
        settings.outerColor =
            if (lineColorType == 1) convertLongColorToRgba(outerCustomColor) else convertLongColorToRgba(
                defaultRouteLineColorOuter
            )
        settings.turnArrowInnerColor =
            convertLongColorToRgba(
                if (turnArrowColorType == 1) innerArrowCustomColor else defaultArrowInnerColor
            )
        settings.turnArrowOuterColor =
            convertLongColorToRgba(
                if (turnArrowColorType == 1) outerArrowCustomColor else defaultArrowOuterColor
            )

        if (!isMainRoute) {
            settings.innerColor?.let { settings.innerColor = interpolateWithWhite(it) }
        }

        return settings
    }

    /**
     * Reads the low 32 bits as an ARGB int and splits them with android.graphics.Color. For
     * example, 0x80FF0000 gives red 255, green 0, blue 0, alpha 128.
     */
    fun convertLongColorToRgba(value: Long): Rgba {
        val int = value.toInt()
        return Rgba(
            red = Color.red(int),
            green = Color.green(int),
            blue = Color.blue(int),
            alpha = Color.alpha(int)
        )
    }

    /**
     * Moves every channel, alpha included, halfway toward white. Opaque black (0, 0, 0, 255)
     * becomes (127, 127, 127, 255), because blendARGB truncates 127.5 when converting to int.
     */
    fun interpolateWithWhite(rgba: Rgba): Rgba {
        val originalColorInt =
            Color.argb(rgba.alpha, rgba.red, rgba.green, rgba.blue)
        val whiteColorInt = Color.WHITE
        val blendedColorInt = ColorUtils.blendARGB(originalColorInt, whiteColorInt, 0.5f)
        return Rgba(
            red = Color.red(blendedColorInt),
            green = Color.green(blendedColorInt),
            blue = Color.blue(blendedColorInt),
            alpha = Color.alpha(blendedColorInt)
        )
    }
    // endregion
}
