/*
 * Keeps the settings screen state as StateFlows backed by SettingsRepository: a user choice is
 * written to the repository, then the matching flow is updated or the general list is reloaded.
 * Settings sent from the phone arrive through FlutterMessageBus, and applyPhoneSettings writes
 * them to the car or truck variant of each setting. serializeSettings builds the reverse map under
 * the same keys. Travel mode has a UI list position and a separate persisted value, and two lookup
 * maps convert between them. Label maps are filled during construction, but the selected indices
 * stay at 0 until the loadInitial methods or a selection set them.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.AvoidTrafficSettings
import com.cyvelio.magicearth.car_connectivity_plugin.model.PreferredVehicleSettings
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.model.SettingsWithValue
import com.cyvelio.magicearth.car_connectivity_plugin.model.TravelModeSettings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.util.EnumHelp
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SettingsViewModel : ViewModel() {
    /**
     * Replaced as a whole by each loadGeneralSettingsListItems call, and stays empty until the
     * first load finishes.
     */
    private val _generalSettingsListItems = MutableStateFlow<List<SettingsWithValue<*>>>(emptyList())
    val generalSettingsListItems: StateFlow<List<SettingsWithValue<*>>> = _generalSettingsListItems

    /**
     * Car and truck variants of a setting share one label. The map is filled once in
     * setupUIStrings and is not observable.
     */
    val generalSettingsDisplayMap: HashMap<Settings, String> = HashMap()

    /**
     * A position in this list is the selected index. onPreferredVehicleSelected stores that index
     * unchanged, and serializeSettings reads it back through EnumHelp.fromInt as an
     * ERouteTransportMode, so the positions here are tied to those enum values.
     */
    val preferredVehicleSettingsListItems = listOf(
        PreferredVehicleSettings.Car,
        PreferredVehicleSettings.Truck,
    )

    val preferredVehicleSettingsDisplayMap = HashMap<PreferredVehicleSettings, String>()

    /**
     * Stays at 0 until loadInitialPreferredVehicleSettings runs or a vehicle is selected.
     */
    private val _preferredVehicleSelectedIndex = MutableStateFlow(0)
    val preferredVehicleSelectedIndex: StateFlow<Int> = _preferredVehicleSelectedIndex

    // List order = UI order; the persisted values are mapped separately below.
    val travelModelSettingsListItems = listOf(
        TravelModeSettings.Fastest,
        TravelModeSettings.Shortest,
        TravelModeSettings.Scenic,
    )

    /**
     * Persisted values are not contiguous: Scenic is at list position 2 but is stored as 3, and no
     * item is stored as 2.
     */
    private val travelModePersistIndexByItem = mapOf(
        TravelModeSettings.Fastest to 0,
        TravelModeSettings.Shortest to 1,
        TravelModeSettings.Scenic to 3,
    )

    /**
     * Built from the forward map so the two stay consistent. The stored values are distinct, so no
     * entry is lost when keys and values swap.
     */
    private val travelModeItemByPersistIndex = travelModePersistIndexByItem.entries.associate { (k, v) -> v to k }

    val travelModeSettingsDisplayMap = HashMap<TravelModeSettings, String>()

    /**
     * Holds a list position, not a persisted value.
     */
    private val _travelModeSelectedIndex = MutableStateFlow(0)
    val travelModeSelectedIndex: StateFlow<Int> = _travelModeSelectedIndex

    /**
     * Unlike travel mode, the position here is stored and emitted unchanged, so list order must
     * match the persisted values.
     */
    val avoidTrafficSettingsListItems = listOf(
        AvoidTrafficSettings.Off,
        AvoidTrafficSettings.Current,
        AvoidTrafficSettings.Faster,
    )

    val avoidTrafficSettingsDisplayMap = HashMap<AvoidTrafficSettings, String>()

    private val _avoidTrafficSelectedIndex = MutableStateFlow(0)
    val avoidTrafficSelectedIndex: StateFlow<Int> = _avoidTrafficSelectedIndex

    /**
     * With replay = 1, a collector that subscribes after a reload signal still receives the latest
     * one. Only onPreferredVehicleSelected emits it.
     */
    val generalSettingsNotifyReload = MutableSharedFlow<Unit>(replay = 1)

    /**
     * False until loadStyleSettings or onStyleHasElevationChanged sets it.
     */
    private val _styleHasElevation = MutableStateFlow(false)
    val styleHasElevation: StateFlow<Boolean> = _styleHasElevation

    /**
     * False until loadStyleSettings or onStyleSatelliteInDayModeChanged sets it.
     */
    private val _styleSatelliteInDayMode = MutableStateFlow(false)
    val styleSatelliteInDayMode: StateFlow<Boolean> = _styleSatelliteInDayMode

    init {
        loadGeneralSettingsListItems()

        // Collection runs in viewModelScope, so it continues until the ViewModel is cleared and is
        // cancelled with it.
        viewModelScope.launch {
            FlutterMessageBus.onSettingsUpdated.collect { settingsJson ->
                applyPhoneSettings(settingsJson)
            }
        }

        // The launches above only start coroutines. The label maps are still filled synchronously
        // before the constructor returns.
        setupUIStrings()
    }

    private fun setupUIStrings() {
        generalSettingsDisplayMap[Settings.Style] = AppStrings.style
        generalSettingsDisplayMap[Settings.AndroidAutoPreferredVehicle] = AppStrings.preferredVehicle
        generalSettingsDisplayMap[Settings.TravelModeCar] = AppStrings.travelMode
        generalSettingsDisplayMap[Settings.TravelModeTruck] = AppStrings.travelMode
        generalSettingsDisplayMap[Settings.AvoidTrafficCar] = AppStrings.avoidTraffic
        generalSettingsDisplayMap[Settings.AvoidTrafficTruck] = AppStrings.avoidTraffic
        generalSettingsDisplayMap[Settings.AvoidMotorwaysCar] = AppStrings.avoidMotorways
        generalSettingsDisplayMap[Settings.AvoidMotorwaysTruck] = AppStrings.avoidMotorways
        generalSettingsDisplayMap[Settings.AvoidTollRoadsCar] = AppStrings.avoidTollRoads
        generalSettingsDisplayMap[Settings.AvoidTollRoadsTruck] = AppStrings.avoidTollRoads
        generalSettingsDisplayMap[Settings.AvoidFerriesCar] = AppStrings.avoidFerries
        generalSettingsDisplayMap[Settings.AvoidFerriesTruck] = AppStrings.avoidFerries
        generalSettingsDisplayMap[Settings.AvoidUnpavedRoadsCar] = AppStrings.avoidUnpavedRoads
        generalSettingsDisplayMap[Settings.AvoidUnpavedRoadsTruck] = AppStrings.avoidUnpavedRoads
        generalSettingsDisplayMap[Settings.NavigateInNorthUpModeCar] = AppStrings.northUp
        generalSettingsDisplayMap[Settings.NavigateInNorthUpModeTruck] = AppStrings.northUp

        preferredVehicleSettingsDisplayMap[PreferredVehicleSettings.Car] = AppStrings.car
        preferredVehicleSettingsDisplayMap[PreferredVehicleSettings.Truck] = AppStrings.truck

        travelModeSettingsDisplayMap[TravelModeSettings.Fastest] = AppStrings.fastest
        travelModeSettingsDisplayMap[TravelModeSettings.Shortest] = AppStrings.shortest
        travelModeSettingsDisplayMap[TravelModeSettings.Scenic] = AppStrings.scenic

        avoidTrafficSettingsDisplayMap[AvoidTrafficSettings.Faster] = AppStrings.preferFasterRoute
        avoidTrafficSettingsDisplayMap[AvoidTrafficSettings.Current] = AppStrings.preferCurrentRoute
        avoidTrafficSettingsDisplayMap[AvoidTrafficSettings.Off] = AppStrings.off
    }

    /**
     * Reads the repository on every call, so it reflects the latest write from
     * onPreferredVehicleSelected.
     */
    fun getPreferredVehicle(): ERouteTransportMode {
        return SettingsRepository.preferredVehicle
    }

    fun onToggleCheckChanged(setting: Settings, checked: Boolean) {
        SettingsRepository.setBooleanValue(setting.settingId, checked)
        // Reloads the whole list so the list items carry the newly stored value.
        loadGeneralSettingsListItems()
    }

    /**
     * Keys that are missing or have another type are skipped by the safe casts. For example, a
     * Long sent for travelMode is ignored.
     */
    fun applyPhoneSettings(settingsJson: Map<String, Any?>) {
        (settingsJson["preferredVehicle"] as? Int)?.let { pv -> onPreferredVehicleSelected(pv) }
        // The preferredVehicle key is applied first, so this read already sees the new vehicle.
        // That vehicle then decides whether car or truck settings receive the values below.
        val vehicle = getPreferredVehicle()

        // For any other transport mode, only preferredVehicle from the map takes effect.
        if ((vehicle == ERouteTransportMode.Car) || (vehicle == ERouteTransportMode.Lorry)) {
            val isTruck = vehicle == ERouteTransportMode.Lorry

            // Updates are collected here so they can be written in one setValues call.
            val intUpdates = mutableListOf<Pair<String, Int>>()
            val boolUpdates = mutableListOf<Pair<String, Boolean>>()

            (settingsJson["travelMode"] as? Int)?.let { travelModePersistIndex ->
                intUpdates.add(
                    (if (isTruck) Settings.TravelModeTruck else Settings.TravelModeCar).settingId to travelModePersistIndex,
                )
                // The incoming value is the persisted travel mode, so it is converted to a list
                // position. For example, 3 maps to Scenic and position 2, and an unknown value
                // gives 0.
                viewModelScope.launch {
                    _travelModeSelectedIndex.emit(listIndexForPersistIndex(travelModePersistIndex))
                }
            }

            (settingsJson["avoidTraffic"] as? Int)?.let { avoidTraffic ->
                intUpdates.add(
                    (if (isTruck) Settings.AvoidTrafficTruck else Settings.AvoidTrafficCar).settingId to avoidTraffic,
                )
                // The avoid-traffic value serves as both the stored value and the list position.
                viewModelScope.launch {
                    _avoidTrafficSelectedIndex.emit(avoidTraffic)
                }
            }

            (settingsJson["avoidMotorways"] as? Boolean)?.let { avoidMotorways ->
                boolUpdates.add(
                    (if (isTruck) Settings.AvoidMotorwaysTruck else Settings.AvoidMotorwaysCar).settingId to avoidMotorways,
                )
            }

            (settingsJson["avoidTollRoads"] as? Boolean)?.let { avoidTollRoads ->
                boolUpdates.add(
                    (if (isTruck) Settings.AvoidTollRoadsTruck else Settings.AvoidTollRoadsCar).settingId to avoidTollRoads,
                )
            }

            (settingsJson["avoidFerries"] as? Boolean)?.let { avoidFerries ->
                boolUpdates.add(
                    (if (isTruck) Settings.AvoidFerriesTruck else Settings.AvoidFerriesCar).settingId to avoidFerries,
                )
            }

            (settingsJson["avoidUnpavedRoads"] as? Boolean)?.let { avoidUnpavedRoads ->
                boolUpdates.add(
                    (if (isTruck) Settings.AvoidUnpavedRoadsTruck else Settings.AvoidUnpavedRoadsCar).settingId to avoidUnpavedRoads,
                )
            }

            (settingsJson["northUp"] as? Boolean)?.let { northUp ->
                boolUpdates.add(
                    (if (isTruck) Settings.NavigateInNorthUpModeTruck else Settings.NavigateInNorthUpModeCar).settingId to northUp,
                )
            }

            // Writes and reloads only if at least one recognised key was present.
            if (intUpdates.isNotEmpty() || boolUpdates.isNotEmpty()) {
                SettingsRepository.setValues(intUpdates, boolUpdates)
                loadGeneralSettingsListItems()
            }
        }
    }

    /**
     * The same index is written to both the AndroidAutoPreferredVehicle and PreferredVehicle
     * settings.
     */
    fun onPreferredVehicleSelected(index: Int) {
        SettingsRepository.setValues(
            listOf(
                Settings.AndroidAutoPreferredVehicle.settingId to index,
                Settings.PreferredVehicle.settingId to index,
            ),
        )

        viewModelScope.launch {
            // The index is emitted before the reload signal in the same coroutine, so collectors
            // see them in that order.
            _preferredVehicleSelectedIndex.emit(index)
            generalSettingsNotifyReload.emit(Unit)
        }
    }

    /**
     * Persists the travel mode value for the given vehicle and selects the matching list entry.
     */
    fun onTravelModeSelected(persistIndex: Int, mode: ERouteTransportMode = getPreferredVehicle()) {
        val modeSetting = when (mode) {
            ERouteTransportMode.Car -> Settings.TravelModeCar
            ERouteTransportMode.Lorry -> Settings.TravelModeTruck
            else -> return
        }

        // persistIndex is the stored value (0, 1 or 3), not the list position. Callers holding a
        // position should convert it with persistIndexForListIndex first.
        SettingsRepository.setIntValue(modeSetting.settingId, persistIndex)

        viewModelScope.launch {
            _travelModeSelectedIndex.emit(listIndexForPersistIndex(persistIndex))
        }
    }

    /** Returns the persisted travel mode value for a list index, or null if the list index is invalid. */
    fun persistIndexForListIndex(listIndex: Int): Int? {
        // For example, position 2 gives Scenic, which gives 3. A negative or too-large position
        // gives null.
        val item = travelModelSettingsListItems.getOrNull(listIndex) ?: return null
        return travelModePersistIndexByItem[item]
    }

    /**
     * A stored value with no item, such as 2, falls back to position 0, which is Fastest.
     */
    private fun listIndexForPersistIndex(persistIndex: Int): Int {
        val item = travelModeItemByPersistIndex[persistIndex] ?: return 0
        // coerceAtLeast turns an indexOf result of -1 into 0.
        return travelModelSettingsListItems.indexOf(item).coerceAtLeast(0)
    }

    fun onAvoidTrafficSelected(index: Int, mode: ERouteTransportMode = getPreferredVehicle()) {
        // Any mode other than Car or Lorry returns without storing or emitting.
        val avoidTrafficSetting = when (mode) {
            ERouteTransportMode.Car -> Settings.AvoidTrafficCar
            ERouteTransportMode.Lorry -> Settings.AvoidTrafficTruck
            else -> return
        }

        // The index is stored unchanged, matching how applyPhoneSettings and
        // loadInitialAvoidTrafficSettings treat this setting.
        SettingsRepository.setIntValue(avoidTrafficSetting.settingId, index)

        viewModelScope.launch {
            _avoidTrafficSelectedIndex.emit(index)
        }
    }

    // Collects the stored settings of the preferred vehicle under the keys read by applyPhoneSettings.
    fun serializeSettings(): Map<String, Any> {
        // This reads AndroidAutoPreferredVehicle, not PreferredVehicle. If EnumHelp.fromInt
        // returns null for the stored int, the !! throws.
        val preferredVehicleToStore = SettingsRepository.getIntValue(Settings.AndroidAutoPreferredVehicle)
        val mode = EnumHelp.fromInt<ERouteTransportMode>(preferredVehicleToStore)!!

        // travelMode is returned as the persisted value, not a list position, which matches what
        // applyPhoneSettings expects.
        return mapOf(
            "preferredVehicle" to preferredVehicleToStore,
            "travelMode" to when (mode) {
                ERouteTransportMode.Lorry -> SettingsRepository.getIntValue(Settings.TravelModeTruck)
                else -> SettingsRepository.getIntValue(Settings.TravelModeCar) // Default to car settings
            },
            "avoidTraffic" to when (mode) {
                ERouteTransportMode.Lorry -> SettingsRepository.getIntValue(Settings.AvoidTrafficTruck)
                else -> SettingsRepository.getIntValue(Settings.AvoidTrafficCar) // Default to car settings
            },
            "avoidMotorways" to when (mode) {
                // Every mode except Lorry reads the car variants, including modes that
                // applyPhoneSettings ignores.
                ERouteTransportMode.Lorry -> SettingsRepository.getBooleanValue(Settings.AvoidMotorwaysTruck)
                else -> SettingsRepository.getBooleanValue(Settings.AvoidMotorwaysCar)
            },
            "avoidTollRoads" to when (mode) {
                ERouteTransportMode.Lorry -> SettingsRepository.getBooleanValue(Settings.AvoidTollRoadsTruck)
                else -> SettingsRepository.getBooleanValue(Settings.AvoidTollRoadsCar)
            },
            "avoidFerries" to when (mode) {
                ERouteTransportMode.Lorry -> SettingsRepository.getBooleanValue(Settings.AvoidFerriesTruck)
                else -> SettingsRepository.getBooleanValue(Settings.AvoidFerriesCar)
            },
            "avoidUnpavedRoads" to when (mode) {
                ERouteTransportMode.Lorry -> SettingsRepository.getBooleanValue(Settings.AvoidUnpavedRoadsTruck)
                else -> SettingsRepository.getBooleanValue(Settings.AvoidUnpavedRoadsCar)
            },
            "northUp" to when (mode) {
                ERouteTransportMode.Lorry -> SettingsRepository.getBooleanValue(Settings.NavigateInNorthUpModeTruck)
                else -> SettingsRepository.getBooleanValue(Settings.NavigateInNorthUpModeCar)
            },
        )
    }

    /**
     * Returns the launched Job. The list is read from the repository inside the coroutine, not on
     * the calling thread.
     */
    fun loadGeneralSettingsListItems() = viewModelScope.launch {
        val items = SettingsRepository.loadGeneralSettingsList()
        _generalSettingsListItems.emit(items)
    }

    /**
     * The stored vehicle int is emitted directly as the list position.
     */
    fun loadInitialPreferredVehicleSettings() = viewModelScope.launch {
        _preferredVehicleSelectedIndex.emit(
            SettingsRepository.getIntValue(Settings.AndroidAutoPreferredVehicle),
        )
    }

    fun loadInitialTravelModeSettings() = viewModelScope.launch {
        val vehicle = getPreferredVehicle()
        // The stored value is converted to a list position below. For any other vehicle, the
        // coroutine ends without emitting, and the previous selection stays.
        val persist = when (vehicle) {
            ERouteTransportMode.Car -> SettingsRepository.getIntValue(Settings.TravelModeCar)
            ERouteTransportMode.Lorry -> SettingsRepository.getIntValue(Settings.TravelModeTruck)
            else -> return@launch
        }

        _travelModeSelectedIndex.emit(listIndexForPersistIndex(persist))
    }

    fun loadStyleSettings() {
        // Read synchronously on the caller's thread. Only the emissions happen in the coroutine.
        val style = SettingsRepository.loadStyleSettings()

        viewModelScope.launch {
            _styleHasElevation.emit(style.hasElevation)
            _styleSatelliteInDayMode.emit(style.satelliteInDayMode)
        }
    }

    fun onStyleHasElevationChanged(enabled: Boolean) {
        // Persisted before the flow is updated, so a later loadStyleSettings returns the same
        // value.
        SettingsRepository.setStyleHasElevation(enabled)

        viewModelScope.launch {
            _styleHasElevation.emit(enabled)
        }
    }

    fun onStyleSatelliteInDayModeChanged(enabled: Boolean) {
        // Persisted before the flow is updated, so a later loadStyleSettings returns the same
        // value.
        SettingsRepository.setStyleSatelliteInDayMode(enabled)

        viewModelScope.launch {
            _styleSatelliteInDayMode.emit(enabled)
        }
    }

    fun loadInitialAvoidTrafficSettings() = viewModelScope.launch {
        // The stored value is emitted directly as the list position. For vehicles other than Car
        // or Lorry, nothing is emitted.
        when (getPreferredVehicle()) {
            ERouteTransportMode.Car -> _avoidTrafficSelectedIndex.emit(
                SettingsRepository.getIntValue(Settings.AvoidTrafficCar),
            )
            ERouteTransportMode.Lorry -> _avoidTrafficSelectedIndex.emit(
                SettingsRepository.getIntValue(Settings.AvoidTrafficTruck),
            )
            else -> {}
        }
    }
}
