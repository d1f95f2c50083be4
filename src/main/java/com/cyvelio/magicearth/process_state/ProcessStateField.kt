package com.cyvelio.magicearth.process_state

// Where each field lives in ProcessState's bytes. A 1-byte field owns the bits of byteMask within its
// byte; the rest of that byte belongs to other fields. A multi-byte field takes size whole bytes,
// most significant first.
enum class ProcessStateField(
        val key: String?, // the key Dart reports it under, null if native-owned
        val offset: Int,
        // For the 1-byte fields: which bits of the byte are theirs. The bits form one run, and
        // shift is where that run starts.
        val byteMask: Int,
        val size: Int = 1,
) {
    /**
     * Offsets run 0..39, matching ProcessState.SIZE.
     */
    FORMAT(null, 0, 0xFF),
    // APP_STATUS and PAGE hold indices, so they use ProcessState.NOT_REPORTED as "not reported".
    APP_STATUS("appStatus", 1, 0xFF), // NOT_REPORTED until reported
    PREVIOUS_APP_STATUS(null, 2, 0xFF), // NOT_REPORTED until the status has changed
    /**
     * Byte 3 packs eight 1-bit flags; the masks must never overlap.
     */
    SDK_LOADED("sdkLoaded", 3, 0x80),
    SCREEN_ON(null, 3, 0x40),
    MAP_LOADED("mapLoaded", 3, 0x20),
    ANDROID_AUTO(null, 3, 0x10),
    DEBUG_MODE("debugMode", 3, 0x08),
    MAP_ON_SCREEN("mapOnScreen", 3, 0x04),
    PREMIUM("premium", 3, 0x02),
    ONLINE(null, 3, 0x01),
    /**
     * 4-byte fields are never clamped, and they may hold negative values.
     */
    BUILD(null, 4, 0xFF, 4),
    PROCESS_START(null, 8, 0xFF, 4),
    PAGE("page", 12, 0xFF), // NOT_REPORTED until reported
    PREVIOUS_PAGE(null, 13, 0xFF), // NOT_REPORTED until the page has changed
    HEAVY_WORK("heavyWork", 14, 0xFF, 2),
    OPEN_PANELS("openPanels", 16, 0xFF, 2),
    PERMISSIONS(null, 18, 0xFF, 2),
    /**
     * Mask 0xE0 gives shift 5 and a range of 0..7.
     */
    THERMAL_STATUS(null, 20, 0xE0),
    BATTERY_SAVER(null, 20, 0x10),
    SD_CARD_PRESENT(null, 20, 0x08),
    MAPS_ON_SD_CARD("mapsOnSdCard", 20, 0x04),
    MEMORY_TRIM(null, 21, 0xFF),
    FAVOURITES("favourites", 22, 0xF0),
    POI_STORES("poiStores", 22, 0x0F),
    ROUTE_KM("routeKm", 23, 0xFF),
    /**
     * Three bytes give a range of 0..16777215.
     */
    UPTIME_AT_LAST_CHANGE(null, 24, 0xFF, 3),
    TRANSPORT_MODE("transportMode", 27, 0xE0),
    NAVIGATION_PERSPECTIVE("navigationPerspective", 27, 0x18),
    APP_BATTERY_MODE("appBatteryMode", 27, 0x06),
    SOUND("sound", 28, 0xC0),
    VOICE_OUTPUT("voiceOutput", 28, 0x30),
    VOICE_TTS("voiceTts", 28, 0x08),
    SPEED_LIMIT_WARNINGS("speedLimitWarnings", 28, 0x04),
    WARNING_BEEP("warningBeep", 28, 0x02),
    DRIVER_BEHAVIOUR("driverBehaviour", 28, 0x01),
    SPEED_CAMERA_WARNINGS("speedCameraWarnings", 29, 0xC0),
    LAYER_TRAFFIC("layerTraffic", 29, 0x20),
    LAYER_3D_BUILDINGS("layer3dBuildings", 29, 0x10),
    LAYER_SPEED_CAMERAS("layerSpeedCameras", 29, 0x08),
    LAYER_FAVOURITES("layerFavourites", 29, 0x04),
    MAP_STYLE("mapStyle", 30, 0xC0),
    ELEVATION("elevation", 30, 0x20),
    AUTO_STYLE_MODE("autoStyleMode", 30, 0x18),
    MOBILE_DATA_ALLOWED("mobileDataAllowed", 31, 0x80),
    MOBILE_DATA_TRAFFIC("mobileDataTraffic", 31, 0x40),
    MOBILE_DATA_MAP("mobileDataMap", 31, 0x20),
    MOBILE_DATA_TERRAIN("mobileDataTerrain", 31, 0x10),
    MOBILE_DATA_CONTENT("mobileDataContent", 31, 0x08),
    START_REASON(null, 32, 0xFF),
    FOREGROUND_SERVICE(null, 33, 0x80),
    ACTIVITY_RECORDING("activityRecording", 33, 0x40),
    FLUTTER_ATTACHED(null, 33, 0x20), // native-owned, cleared by clearDartFields
    LANDSCAPE(null, 34, 0x80),
    MULTI_WINDOW(null, 34, 0x40),
    TABLET(null, 34, 0x20),
    DARK_THEME("darkTheme", 34, 0x10),
    /**
     * Mask 0x0E gives shift 1 and a range of 0..7.
     */
    FONT_SCALE(null, 34, 0x0E, 1),
    FREE_INTERNAL_STORAGE(null, 35, 0xF0),
    FREE_SD_CARD_STORAGE(null, 35, 0x0F),
    MAP_VERSION_MAJOR("mapVersionMajor", 36, 0xFF, 2),
    MAP_VERSION_MINOR("mapVersionMinor", 38, 0xFF, 2),
    ;

    /**
     * The shift is the number of trailing zero bits of the mask. 0xE0 gives 5 and 0x01 gives 0.
     * Multi-byte fields ignore byteMask.
     */
    internal val shift = if (size == 1) byteMask.countTrailingZeroBits() else 0
    /**
     * For example, 0x18 gives 3 and a 2-byte field gives 65535. The -1 for 4-byte fields is never
     * used, because set() skips clamping for them.
     */
    internal val maxValue = if (size == 1) byteMask ushr shift else if (size == 4) -1 else (1 shl (size * 8)) - 1

    // Whether a change to this field stamps the uptime; the free-space fields do not.
    val stampsUptime: Boolean
        get() = this != FREE_INTERNAL_STORAGE && this != FREE_SD_CARD_STORAGE

    companion object {
        /**
         * Keys must be unique; with a duplicate key, toMap keeps the later field.
         */
        private val byKey = entries.mapNotNull { field -> field.key?.let { it to field } }.toMap()

        /**
         * Returns null for unknown keys.
         */
        fun fromKey(key: String) = byKey[key]
    }
}
