/*
 * Defines a closed set of typed setting keys. Each singleton object pairs a string settingId with
 * a default value whose type is fixed by its intermediate subclass: Boolean, Double, Int or
 * String. The marker subclass carries only an id. Because the hierarchy is sealed, a `when` over
 * Settings or one of its typed branches can be exhaustive, so code that reads a setting picks its
 * typed default by matching the branch. The objects hold no mutable state and can be paired with a
 * value through SettingsWithValue.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

/**
 * settingId is the string that identifies a setting. The compiler does not force these strings to
 * be distinct, so a new object must use an id not already taken, as each one below does.
 */
sealed class Settings(val settingId: String) {

    /// Boolean settings
    sealed class BoolSetting(settingId: String, val defaultValue: Boolean) :
        Settings(settingId)

    /// Double settings
    sealed class DoubleSetting(settingId: String, val defaultValue: Double) :
        Settings(settingId)

    /// IntSettings
    sealed class IntSetting(settingId: String, val defaultValue: Int) :
        Settings(settingId)

    /// String settings
    sealed class StringSetting(settingId: String, val defaultValue: String) :
        Settings(settingId)

    // Marker settings
    sealed class MarkerSetting(settingId: String) : Settings(settingId)


    /**
     * The mobile-data keys share an id prefix. Only the terrain and satellite key defaults to
     * false; the other four default to true.
     */
    object UseMobileData : BoolSetting(
        settingId = "use mobile data",
        defaultValue = true
    )

    object UseMobileDataForMapAndWikipedia : BoolSetting(
        settingId = "use mobile data for map and wikipedia",
        defaultValue = true
    )

    object UseMobileDataForDownloadableContent : BoolSetting(
        settingId = "use mobile data for downloadable content",
        defaultValue = true
    )

    object UseMobileDataForTerrainAndSatellite : BoolSetting(
        settingId = "use mobile data for terrain and satellite",
        defaultValue = false
    )

    object UseMobileDataForTraffic : BoolSetting(
        settingId = "use mobile data for traffic",
        defaultValue = true
    )

    /**
     * Avoidance keys come in car and truck pairs with matching defaults. Their ids differ only in
     * the final word, e.g. "avoid toll roads car" versus "avoid toll roads truck".
     */
    object AvoidTollRoadsCar : BoolSetting(
        settingId = "avoid toll roads car",
        defaultValue = false
    )

    object AvoidMotorwaysCar : BoolSetting(
        settingId = "avoid motorways car",
        defaultValue = false
    )

    object AvoidFerriesCar : BoolSetting(
        settingId = "avoid ferries car",
        defaultValue = false
    )

    object AvoidTollRoadsTruck : BoolSetting(
        settingId = "avoid toll roads truck",
        defaultValue = false
    )

    object AvoidMotorwaysTruck : BoolSetting(
        settingId = "avoid motorways truck",
        defaultValue = false
    )

    object AvoidFerriesTruck : BoolSetting(
        settingId = "avoid ferries truck",
        defaultValue = false
    )

    /**
     * Unpaved roads are the only Boolean avoidance keys here that default to true, for both car
     * and truck.
     */
    object AvoidUnpavedRoadsCar : BoolSetting(
        settingId = "avoid unpaved roads car",
        defaultValue = true
    )

    object AvoidUnpavedRoadsTruck : BoolSetting(
        settingId = "avoid unpaved roads truck",
        defaultValue = true
    )

    /**
     * Traffic avoidance is an IntSetting rather than a BoolSetting, so a reader must match the
     * IntSetting branch to get its default of 1.
     */
    object AvoidTrafficCar : IntSetting(
        settingId = "avoid traffic car",
        defaultValue = 1
    )

    object AvoidTrafficTruck : IntSetting(
        settingId = "avoid traffic truck",
        defaultValue = 1
    )

    /**
     * Unlike its truck partner, this car key's id has no "car" suffix, so the id cannot be formed
     * by appending a vehicle word to a shared stem.
     */
    object NavigateInNorthUpModeCar : BoolSetting(
        settingId = "navigate in north up mode",
        defaultValue = false
    )

    object NavigateInNorthUpModeTruck : BoolSetting(
        settingId = "navigate in north up mode truck",
        defaultValue = false
    )

    /**
     * This is a separate key from PreferredVehicle below, with its own id, although both default
     * to 0.
     */
    object AndroidAutoPreferredVehicle : IntSetting(
        settingId = "android auto preferred vehicle type",
        defaultValue = 0
    )

    object NavigationAutostart : IntSetting(
        settingId = "navigation autostart",
        defaultValue = 0
    )

    /**
     * Both speed warning tolerances are DoubleSetting keys defaulting to 0.0. The sealed branch
     * fixes the value kind, so they are never matched as IntSetting.
     */
    object SpeedWarningToleranceInBuiltUpAreas : DoubleSetting(
        settingId = "speed warning tolerance in built up areas",
        defaultValue = 0.0
    )

    object SpeedWarningToleranceOutsideBuiltUpAreas : DoubleSetting(
        settingId = "speed warning tolerance outside built up areas",
        defaultValue = 0.0
    )

    object IsCurrentVoiceTTS : BoolSetting(
        settingId = "is current voice tts",
        defaultValue = true
    )

    object PlaySoundToPhoneSpeaker : BoolSetting(
        settingId = "play sound to phone speaker",
        defaultValue = false
    )

    object ShowSafetyCameras : BoolSetting(
        settingId = "show safety cameras",
        defaultValue = true
    )

    object SpeedCamerasAreInstalled : BoolSetting(
        settingId = "speed cameras are installed",
        defaultValue = true
    )

    object SpeedCamerasTiming : IntSetting(
        settingId = "speed cameras timing",
        defaultValue = 1
    )

    object WarningType : IntSetting(
        settingId = "warning type",
        defaultValue = 0
    )

    object SoundEnableType : IntSetting(
        settingId = "sound enable type",
        defaultValue = 0
    )

    /**
     * The voice and warnings volume keys both default to 8.
     */
    object VoiceVolume : IntSetting(
        settingId = "voice volume",
        defaultValue = 8
    )

    object WarningsVolume : IntSetting(
        settingId = "warnings volume",
        defaultValue = 8
    )

    /**
     * This is the only MarkerSetting. It has no defaultValue, so a `when` over Settings must
     * handle this branch without reading a default.
     */
    object Style : MarkerSetting(
        settingId = "android auto style"
    )

    object VoicePath : StringSetting(
        settingId = "voice path",
        defaultValue = ""
    )

    object VoiceLanguage : StringSetting(
        settingId = "voice language",
        defaultValue = ""
    )

    /**
     * These style keys are typed values separate from the Style marker. Only this one shares its
     * "android auto style" id prefix.
     */
    object StyleSatelliteInDayMode : BoolSetting(
        settingId = "android auto style satellite in day mode",
        defaultValue = false
    )

    object StyleHasElevation : BoolSetting(
        settingId = "style has elevation",
        defaultValue = false
    )

    /**
     * The trailing comma after defaultValue is legal in a Kotlin argument list and changes
     * nothing.
     */
    object SelectedStyleType : IntSetting(
        settingId = "selected style type",
        defaultValue = 0,
    )

    object PreferredVehicle : IntSetting(
        settingId = "preferred vehicle type",
        defaultValue = 0
    )

    object TravelModeCar : IntSetting(
        settingId = "travel mode car",
        defaultValue = 0
    )

    object TravelModeTruck : IntSetting(
        settingId = "travel mode truck",
        defaultValue = 0
    )

    /**
     * The traffic delay threshold keys default to 2 for both car and truck.
     */
    object ShowTrafficDelaysLongerThanCar : IntSetting(
        settingId = "show traffic delays longer than car",
        defaultValue = 2
    )

    object ShowTrafficDelaysLongerThanTruck : IntSetting(
        settingId = "show traffic delays longer than truck",
        defaultValue = 2
    )

    object UnitsSystem : IntSetting(
        settingId = "units system",
        defaultValue = 0
    )

    /**
     * Turn-arrow colours are split into inner, outer and colour-type Int keys for each vehicle,
     * each defaulting to 0.
     */
    object TurnArrowInnerColorCar : IntSetting(
        settingId = "turn arrow inner color car",
        defaultValue = 0
    )

    object TurnArrowOuterColorCar : IntSetting(
        settingId = "turn arrow outer color car",
        defaultValue = 0
    )

    object TurnArrowInnerColorTruck : IntSetting(
        settingId = "turn arrow inner color truck",
        defaultValue = 0
    )

    object TurnArrowOuterColorTruck : IntSetting(
        settingId = "turn arrow outer color truck",
        defaultValue = 0
    )

    object TurnArrowColorTypeCar : IntSetting(
        settingId = "turn arrow color type car",
        defaultValue = 0
    )

    object TurnArrowColorTypeTruck : IntSetting(
        settingId = "turn arrow color type truck",
        defaultValue = 0
    )

    object SpeedLimits : BoolSetting(
        settingId = "speed limits",
        defaultValue = true
    )

    /**
     * Route-line colours follow the same inner, outer and colour-type split per vehicle as the
     * turn-arrow keys, each defaulting to 0.
     */
    object RouteLineInnerColorCar : IntSetting(
        settingId = "route line inner color car",
        defaultValue = 0
    )

    object RouteLineOuterColorCar : IntSetting(
        settingId = "route line outer color car",
        defaultValue = 0
    )

    object RouteLineInnerColorTruck : IntSetting(
        settingId = "route line inner color truck",
        defaultValue = 0
    )

    object RouteLineOuterColorTruck : IntSetting(
        settingId = "route line outer color truck",
        defaultValue = 0
    )


    /**
     * Route line widths are Doubles defaulting to -1.0, the only negative defaults in this class.
     */
    object RouteLineWidthCar : DoubleSetting(
        settingId = "route line width car",
        defaultValue = -1.0
    )

    object RouteLineWidthTruck : DoubleSetting(
        settingId = "route line width truck",
        defaultValue = -1.0
    )

    object RouteLineColorTypeCar : IntSetting(
        settingId = "route line color type car",
        defaultValue = 0
    )

    object RouteLineColorTypeTruck : IntSetting(
        settingId = "route line color type truck",
        defaultValue = 0
    )

    /**
     * The width-type keys sit beside the Double widths as separate Int keys, one per vehicle.
     */
    object RouteLineWidthTypeCar : IntSetting(
        settingId = "route line width type car",
        defaultValue = 0
    )

    object RouteLineWidthTypeTruck : IntSetting(
        settingId = "route line width type truck",
        defaultValue = 0
    )
}
