/*
 * Drives a car-screen map surface and the overlay painted over it. Every map operation goes
 * through the GL surface adapter held in gemMapSurfaceAdapter and, with few exceptions, runs
 * inside GemCall.execute or is queued with GemCall.postAsync; helpers whose names end in Unchecked
 * expect to already be inside such a block. Each frame, the callback installed by
 * initCustomDrawing reads currentOverlayState and paints a map pin, a speedometer with a street or
 * road-code label, or a logo, using the BasicShapeDrawer made by initBasicShapeDrawer; the show*
 * methods replace that state and invalidate the map so the next frame picks it up. Speed, limit,
 * street, road code, city and panel sizes arrive through update* setters and are read only at draw
 * time, while follow-position hooks keep perspective, north-up mode and landmark-category
 * filtering in step. setGemMapSurfaceAdapter must come first, since nearly every method returns
 * early or null without an adapter.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.FavoritesRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.ImportedStoresRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.WarningsSettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.ForecastItem
import com.cyvelio.magicearth.car_connectivity_plugin.model.LorvoNexLogoData
import com.cyvelio.magicearth.car_connectivity_plugin.model.MapPinData
import com.cyvelio.magicearth.car_connectivity_plugin.model.OverlayState
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.model.SpeedometerData
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.androidauto.GemGlSurfaceAdapter
import com.lorvonex.sdk.core.EGenericCategoriesIDs
import com.lorvonex.sdk.core.GenericCategories
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.ImageDatabase
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.core.Size
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.core.XyF
import com.lorvonex.sdk.d3scene.Animation
import com.lorvonex.sdk.d3scene.BasicShapeDrawer
import com.lorvonex.sdk.d3scene.EAnimation
import com.lorvonex.sdk.d3scene.EBuildingsVisibility
import com.lorvonex.sdk.d3scene.EColorFormat
import com.lorvonex.sdk.d3scene.ECommonOverlayId
import com.lorvonex.sdk.d3scene.EFollowPositionMapRotationMode
import com.lorvonex.sdk.d3scene.EHighlightOptions
import com.lorvonex.sdk.d3scene.EMapViewPerspective
import com.lorvonex.sdk.d3scene.ERouteDisplayMode
import com.lorvonex.sdk.d3scene.ETextAlignment
import com.lorvonex.sdk.d3scene.ETextStyle
import com.lorvonex.sdk.d3scene.HighlightRenderSettings
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.d3scene.MapViewPreferences
import com.lorvonex.sdk.d3scene.OverlayService
import com.lorvonex.sdk.d3scene.TextState
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.EAddressField
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkStoreService
import com.lorvonex.sdk.places.LandmarkStoresCollection
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.ETrafficUsage
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RouteRenderSettings
import com.lorvonex.sdk.routesandnavigation.Traffic
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemUtil
import java.nio.ByteBuffer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

/**
 * Lives as long as its ViewModel owner; onCleared releases the surface adapter and recycles the
 * road-code bitmaps, and the coroutines launched on viewModelScope end with it.
 */
class MapViewModel : ViewModel() {

    companion object {
        /**
         * Wait before the first applyMapLayersSettings run started by scheduleInitialMapSetup.
         */
        private const val INITIAL_MAP_SETUP_DELAY_MS = 2000L
        /**
         * Thresholds form a hysteresis band for updateMovement: moving starts only at or above
         * START_MOVING_MPS and ends only at or below STOP_MOVING_MPS, so a speed between the two
         * keeps whatever state was already set.
         */
        private const val START_MOVING_MPS = 2.78   // 10 km/h
        private const val STOP_MOVING_MPS = 1.39    // 5 km/h
        /**
         * A stable area at least this share of the viewport width counts as full screen and the
         * pin goes to the viewport centre. With a viewport 1000 wide, an area 820 wide uses the
         * viewport centre, while one 600 wide uses the area's own centre.
         */
        private const val FULL_SCREEN_AREA_WIDTH_RATIO = 0.8

        /**
         * Keys read from SettingsRepository by the apply*Layer methods; each has its own default
         * at the call site.
         */
        private const val TRAFFIC_SETTING_KEY = "show traffic"
        private const val BUILDINGS_VISIBILITY_SETTING_KEY = "buildings visibility"
        private const val FAVORITES_SETTING_KEY = "show favorites"
        private const val POI_CATEGORIES_SETTING_KEY = "points of interest categories"
        private const val SPEED_CAMERA_CATEGORY_UID = 512 // speed camera report category
        private const val OVERLAY_WHOLE = -1 // enable/disable the whole overlay
        /**
         * Fallback value handed to getStringValueUnchecked when reading the enabled POI category
         * ids; readEnabledPoiCategoryIdsUnchecked parses it the same way as a stored value.
         */
        private const val DEFAULT_POI_CATEGORIES_CSV =
            "1000,1022,1001,1002,1003,1004,1005,1006,1007,1023,1024,1014,1008,1009,1010,1011,1012,1013,1015,1017,1016,1019,1020,1021,1018"

        /**
         * Visible outside the class; each id names its own highlight group, so the weather and
         * traffic highlights can be activated and deactivated without touching each other.
         */
        const val WEATHER_HIGHLIGHT_ID = 1000
        const val TRAFFIC_HIGHLIGHT_ID = 2000
    }

    /**
     * Packed colour ints taken from Rgba.value, in the form the drawer calls expect; the label and
     * city backgrounds have alpha below 255, so the map shows through them.
     */
    private object OverlayColors {
        val black = Rgba.black().value
        val white = Rgba.white().value
        val red = Rgba.red().value
        val panel = Rgba(51, 52, 56, 255).value
        val labelBackground = Rgba(51, 52, 56, 200).value
        val cityBackground = Rgba(0, 0, 255, 150).value
    }

    /**
     * Immutable bundle of text styles built for one combination of the four sizes;
     * overlayTextStyles() keeps it only while all four still match the current panel sizes.
     */
    private class OverlayTextStyles(
        val speedSize: Int,
        val unitSize: Int,
        val limitSize: Int,
        val streetSize: Int,
    ) {
        private val speedColor = Rgba(241, 240, 245, 255)
        private val overSpeedColor = Rgba(235, 90, 111, 255)

        /**
         * Every style built here is centred; only street differs, using CenterBottom alignment and
         * a white outer colour.
         */
        private fun centered(color: Rgba, size: Int, style: ETextStyle) =
            TextState(innerColor = color, fontSize = size, style = style, alignment = ETextAlignment.Center)

        val speed: TextState = centered(speedColor, speedSize, ETextStyle.BoldStyle)
        val overSpeed: TextState = centered(overSpeedColor, speedSize, ETextStyle.BoldStyle)
        val speedUnit: TextState = centered(speedColor, unitSize, ETextStyle.NormalStyle)
        val overSpeedUnit: TextState = centered(overSpeedColor, unitSize, ETextStyle.NormalStyle)
        val limit: TextState = centered(Rgba.black(), limitSize, ETextStyle.BoldStyle)
        /**
         * Uses a font five units smaller than limit, chosen in drawSpeedometer for limits of 100
         * or more, e.g. limitSize 30 draws "120" at 25.
         */
        val threeDigitLimit: TextState = centered(Rgba.black(), limitSize - 5, ETextStyle.BoldStyle)
        val street: TextState = TextState(
            innerColor = Rgba.white(),
            outerColor = Rgba.white(),
            fontSize = streetSize,
            style = ETextStyle.BoldStyle,
            alignment = ETextAlignment.CenterBottom
        )
    }

    /**
     * The single entry point to the map; set by setGemMapSurfaceAdapter and cleared by releaseMap
     * and onCleared, after which map calls here return early or yield null.
     */
    private var gemMapSurfaceAdapter: GemGlSurfaceAdapter? = null

    /**
     * Starts listening for map-layer change events as soon as the ViewModel exists; the collection
     * lasts as long as viewModelScope.
     */
    init {
        startMapLayersBridgeCollector()
    }

    /**
     * Internal so code in the same module can emit directly; outside readers get the read-only
     * flow from isMapTouched().
     */
    internal val _isMapTouched = MutableStateFlow(false)
    private val isMapTouched: StateFlow<Boolean> = _isMapTouched
    /**
     * Starts true; follow-mode zooms set it false and startFollowingPosition sets it true again.
     */
    private val _isDefaultCameraState = MutableStateFlow(true)
    private val isDefaultCameraState: StateFlow<Boolean> = _isDefaultCameraState
    /**
     * Written only by updateMovement, which changes it solely when the hysteresis band is crossed.
     */
    private val _isMoving = MutableStateFlow(false)
    private val isMoving: StateFlow<Boolean> = _isMoving

    // True while a top-screen navigation template is shown; changes the speed panel margins.
    private var isTopScreenNavigationTemplate: Boolean = false

    /**
     * Cache for overlayTextStyles(); initBasicShapeDrawer clears it so the next draw builds fresh
     * TextState objects.
     */
    private var overlayTextStyles: OverlayTextStyles? = null

    /**
     * Written inside a GemCall.postAsync block by onStableAreaChanged and read by
     * pinScreenPosition during drawing and selection; null or empty makes the pin fall back to the
     * viewport centre.
     */
    @Volatile
    private var stableArea: Rect? = null

    /**
     * Chooses which single overlay the frame callback paints; showSpeedometer refuses to replace a
     * MapPin, whereas showLorvoNexLogo and disableCustomOverlay replace anything.
     */
    private var currentOverlayState: OverlayState = OverlayState.None

    /**
     * Inputs the current road-code texture was built from; drawStreetOrRoadCodeLabel rebuilds the
     * texture when the bitmap identity or the available space no longer match, and -1 means no
     * texture has been sized yet.
     */
    private var textureRoadCodeSource: Bitmap? = null
    private var textureAvailableSpace: Int = -1
    private var cachedRoadCodeBitmap: Bitmap? = null
    private var currentRoadCodeBitmap: Bitmap? = null
    /**
     * Int.MAX_VALUE marks that no road-code texture exists; every create, delete and draw path
     * checks for this marker first.
     */
    private var currentRoadCodeTextureId: Int = Int.MAX_VALUE
    /**
     * The unscaled bitmap last passed to updateCurrentRoadCodeBitmap, compared by identity so that
     * repeating the same object skips rescaling.
     */
    private var lastRoadCodeBitmapSource: Bitmap? = null
    /**
     * Written by updateCurrentCityName and inside the posted block of setCurrentCityName, and read
     * while drawing the label.
     */
    @Volatile
    private var currentCityName = ""
    /**
     * Memo for resolveCurrentCityName: the fallback city is recomputed only when the street name
     * differs from the last one that needed a fallback.
     */
    private var lastFallbackStreetName: String? = null
    private var lastFallbackCity = ""

    /**
     * Both held in metres per second; showSpeedometer turns them into display text in the user's
     * unit system, so an update shows only after the next showSpeedometer call.
     */
    private var currentSpeed: Double = 0.0
    private var currentSpeedLimit: Double = 0.0

    // Texture ids, created on first draw.
    private var defaultPinTextureId: Int? = null
    private var lorvoNexLogoTextureId: Int? = null

    /**
     * Made by initBasicShapeDrawer; every draw method returns without painting while it is null.
     */
    private var shapesDrawer: BasicShapeDrawer? = null

    /**
     * Panel geometry from updateSpeedPanelDimensions; all start at 0, so before that call the
     * speedometer circles and texts have zero size.
     */
    private var currentSpeedOuterCircleRadius: Int = 0
    private var currentSpeedInnerCircleRadius: Int = 0
    private var currentSpeedTextSize: Int = 0
    private var currentSpeedUnitTextSize: Int = 0
    private var speedLimitOuterCircleRadius: Int = 0
    private var speedLimitInnerCircleRadius: Int = 0
    private var speedLimitTextSize: Int = 0
    private var speedPanelMargin: Int = 0
    private var currentStreetNameTextSize: Int = 0

    /**
     * A non-empty street name takes the label slot; only when it is empty is the road-code bitmap
     * drawn instead.
     */
    private var currentStreetName = ""
    /**
     * Normalised vertical camera focus (0 at top, 1 at bottom of the viewport) for follow mode,
     * stored by adjustGpsPositionOnScreenUnchecked, read lazily by the label code and cleared by
     * initBasicShapeDrawer.
     */
    private var cameraFocusY: Float? = null
    /**
     * Last follow-position perspective chosen or observed; onEnterFollowingPosition applies it
     * again so a 2D or 3D choice survives leaving and re-entering follow mode.
     */
    @Volatile
    private var followPositionPerspective: EMapViewPerspective? = null
    private var isFollowingPosition: Boolean = false
    /**
     * True for about 250 ms while startFollowingPosition stops and restarts following, so the exit
     * hook that fires in between keeps the filtered landmark categories.
     */
    internal var isRestartingFollowPosition: Boolean = false
    private var isRouteOverviewActive: Boolean = false
    @Volatile
    private var keepMenuVisibleWhileMoving: Boolean = false
    /**
     * Set by showMapPin so the next exit from follow mode keeps the pin overlay;
     * onExitFollowingPosition resets it after every exit, so it covers one exit only.
     */
    private var shouldKeepOverlayOnExit: Boolean = false
    /**
     * Gate for filterLandmarkCategories and restoreLandmarkCategories; both do nothing while it is
     * false.
     */
    private var shouldFilterPOIs: Boolean = false

    fun getGemMapSurfaceAdapter(): GemGlSurfaceAdapter? = gemMapSurfaceAdapter

    fun setGemMapSurfaceAdapter(gemMapSurfaceAdapter: GemGlSurfaceAdapter?) {
        this.gemMapSurfaceAdapter = gemMapSurfaceAdapter
    }

    fun isMapTouched(): StateFlow<Boolean> {
        return isMapTouched
    }

    fun isDefaultCameraState(): StateFlow<Boolean> {
        return isDefaultCameraState
    }

    fun isMoving(): StateFlow<Boolean> {
        return isMoving
    }

    fun getKeepMenuVisibleWhileMoving(): Boolean = keepMenuVisibleWhileMoving

    fun setKeepMenuVisibleWhileMoving(keepMenuVisibleWhileMoving: Boolean) {
        this.keepMenuVisibleWhileMoving = keepMenuVisibleWhileMoving
    }

    fun isRouteOverviewActive(): Boolean = isRouteOverviewActive

    fun setRouteOverviewActive(isRouteOverviewActive: Boolean) {
        this.isRouteOverviewActive = isRouteOverviewActive
    }

    /**
     * Marks follow mode, narrows the POI categories when filtering is on, then reapplies the
     * remembered perspective. If no perspective is remembered, or the preferences chain is null so
     * nothing was applied, it instead reads the current follow perspective into the cache.
     */
    fun onEnterFollowingPosition() {
        isFollowingPosition = true
        filterLandmarkCategories()

        GemCall.execute {
            val preferredPerspective = followPositionPerspective
            if (preferredPerspective != null) {
                val applied = gemMapSurfaceAdapter?.mapView?.getPreferences()?.followPositionPreferences?.apply {
                    setPerspective(preferredPerspective)
                } != null
                if (applied) return@execute
            }

            followPositionPerspective = gemMapSurfaceAdapter?.mapView?.getPreferences()?.followPositionPreferences?.perspective
        }
    }

    /**
     * The order matters: isFollowingPosition is cleared first, categories are restored unless this
     * exit is part of a restart, the overlay is dropped unless a pin asked to stay, and the
     * current perspective is saved for the next entry.
     */
    fun onExitFollowingPosition() {
        isFollowingPosition = false

        if (!isRestartingFollowPosition) {
            restoreLandmarkCategories()
        }

        if (!shouldKeepOverlayOnExit) {
            disableCustomOverlay()
        }
        shouldKeepOverlayOnExit = false

        followPositionPerspective = GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.getPreferences()?.followPositionPreferences?.perspective
        }
    }

    /**
     * Clears the routes and every active highlight but keeps the overlay state and camera.
     */
    fun resetInitialMapState() =
        GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.let {
                it.hideRoutes()
                it.deactivateAllHighlights()
                Unit
            }
        }

    /**
     * Returns the cursor's WGS position, or a default Coordinates when there is no map or the
     * cursor position is null.
     */
    fun getMapPositionReference(): Coordinates {
        return GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.getCursorWgsPosition()
        } ?: Coordinates()
    }

    fun adjustGpsPositionOnScreen() =
        GemCall.execute { adjustGpsPositionOnScreenUnchecked() }

    /**
     * Computes the follow-mode camera focus as fractions of the viewport. x is the visible area's
     * centre divided by the viewport width; y sits 55% down the visible area in north-up mode and
     * 75% otherwise. For a 480-high viewport with a visible area whose top is 80 and height 400,
     * heading mode gives (80 + 300) / 480 ≈ 0.79. A visible area of zero size leaves the focus
     * unchanged.
     */
    private fun adjustGpsPositionOnScreenUnchecked() {
        val adapter = gemMapSurfaceAdapter ?: return
        if (adapter.visibleArea.width == 0 || adapter.visibleArea.height == 0) return
        val mapView = adapter.mapView ?: return
        val viewport = mapView.viewport ?: return
        val center = adapter.visibleArea.center ?: return
        val cx = center.x.toFloat() / viewport.width
        val vertFraction = if (isNorthUpModeUnchecked()) 0.55f else 0.75f
        val cy = (adapter.visibleArea.top + adapter.visibleArea.height * vertFraction) /
                viewport.height.toFloat()
        mapView.getPreferences()?.followPositionPreferences?.apply {
            cameraFocus = XyF(cx, cy)
            cameraFocusY = cameraFocus?.y
        }
    }

    fun setHeadingMode() =
        GemCall.execute { setHeadingModeUnchecked() }

    private fun setHeadingModeUnchecked() {
        gemMapSurfaceAdapter?.mapView?.getPreferences()?.followPositionPreferences
            ?.setMapRotationMode(EFollowPositionMapRotationMode.PositionHeading)
    }

    /**
     * In follow mode, raises the follow zoom by 5 only when it stays at least 5 below the maximum,
     * e.g. maximum 100 with level 92 gives 97, which is skipped; a zoom that is applied marks the
     * camera as non-default. Outside follow mode, it zooms the map by 5 around zoomAnchor(), which
     * is the pin position while a pin is shown.
     */
    fun zoomIn(): Any? =
        GemCall.execute {
            val mapView = gemMapSurfaceAdapter?.mapView ?: return@execute null
            if (isFollowingPosition) {
                val followPositionPreferences =
                    mapView.getPreferences()?.followPositionPreferences ?: return@execute null
                val newZoom = followPositionPreferences.zoomLevel + 5
                if (mapView.getMaxZoomLevel() - newZoom >= 5) {
                    followPositionPreferences.setZoomLevel(newZoom, 25)
                    setCameraState(false)
                }
                Unit
            } else {
                mapView.setZoomLevel(mapView.getZoomLevel() + 5, 25, zoomAnchor())
            }
        }

    /**
     * Mirror of zoomIn: in follow mode a step that would go below 0 is skipped, e.g. level 3 stays
     * 3; outside follow mode the map zoom drops by 5 around zoomAnchor() with no bound checked
     * here.
     */
    fun zoomOut(): Any? =
        GemCall.execute {
            val mapView = gemMapSurfaceAdapter?.mapView ?: return@execute null
            if (isFollowingPosition) {
                val followPositionPreferences =
                    mapView.getPreferences()?.followPositionPreferences ?: return@execute null
                val newZoom = followPositionPreferences.zoomLevel - 5
                if (newZoom >= 0) {
                    followPositionPreferences.setZoomLevel(newZoom, 25)
                    setCameraState(false)
                }
                Unit
            } else {
                mapView.setZoomLevel(mapView.getZoomLevel() - 5, 25, zoomAnchor())
            }
        }

    /**
     * Emits from a launched coroutine, so the flow changes after this call returns, not during it.
     */
    fun setIsMapTouched(value: Boolean) {
        viewModelScope.launch { _isMapTouched.emit(value) }
    }

    fun setCameraState(value: Boolean) {
        viewModelScope.launch { _isDefaultCameraState.emit(value) }
    }

    /**
     * Binds to the adapter present at call time; the three callback arguments are dropped, and a
     * later adapter swap needs this called again.
     */
    fun setScaleCallback(callback: () -> Unit) {
        gemMapSurfaceAdapter?.onScaleCallback = { _, _, _ -> callback() }
    }

    fun setIsTopScreenNavigationTemplate(value: Boolean) {
        isTopScreenNavigationTemplate = value
    }

    fun removeScaleCallback() {
        gemMapSurfaceAdapter?.onScaleCallback = null
    }

    /**
     * Changes the free map's perspective; the follow-mode perspective is separate and set by the
     * set*FollowingPositionPerspective methods.
     */
    fun set2DMapPerspective() =
        GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.getPreferences()?.let {
                it.setMapViewPerspective(EMapViewPerspective.TwoDimensional)
                Unit
            }
        }

    fun set3DMapPerspective() =
        GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.getPreferences()?.let {
                it.setMapViewPerspective(EMapViewPerspective.ThreeDimensional)
                Unit
            }
        }

    fun set2DFollowingPositionPerspective() =
        GemCall.execute { set2DFollowingPositionPerspectiveUnchecked() }

    /**
     * Animates the switch linearly over 100 and records TwoDimensional so the next
     * onEnterFollowingPosition reapplies it.
     */
    private fun set2DFollowingPositionPerspectiveUnchecked() {
        val mapView = gemMapSurfaceAdapter?.mapView ?: return
        mapView.getPreferences()?.followPositionPreferences?.setPerspective(
            EMapViewPerspective.TwoDimensional, Animation(EAnimation.Linear, 100)
        )
        followPositionPerspective = EMapViewPerspective.TwoDimensional
    }

    fun set3DFollowingPositionPerspective() =
        GemCall.execute {
            val mapView = gemMapSurfaceAdapter?.mapView ?: return@execute null
            mapView.getPreferences()?.followPositionPreferences?.setPerspective(
                EMapViewPerspective.ThreeDimensional,
                Animation(EAnimation.Linear, 100)
            )
            followPositionPerspective = EMapViewPerspective.ThreeDimensional
            Unit
        }

    /**
     * Must run inside a GemCall block because it calls Unchecked helpers. Without active
     * navigation it always uses heading mode. During navigation, north-up applies only for Car or
     * Lorry with the matching setting on; any other transport mode uses heading. The perspective
     * is forced to 2D only when north-up is newly entered or forcePerspective is true, so a user's
     * 3D choice made while already north-up is kept.
     */
    internal fun applyNorthUpModeFromSettings(forcePerspective: Boolean = false) {
        val navigationRepository = NavigationRepository.getInstance()
        val isRouting = navigationRepository.isNavigationActive()

        if (!isRouting) {
            setHeadingModeUnchecked()
            return
        }

        val enableNorthUp = when (navigationRepository.getNavigationTransportMode()) {
            ERouteTransportMode.Car -> SettingsRepository.getBooleanValueUnchecked(
                Settings.NavigateInNorthUpModeCar
            )
            ERouteTransportMode.Lorry -> SettingsRepository.getBooleanValueUnchecked(
                Settings.NavigateInNorthUpModeTruck
            )
            else -> false
        }

        if (!enableNorthUp) {
            setHeadingModeUnchecked()
            return
        }

        val wasNorthUp = isNorthUpModeUnchecked()
        setNorthUpModeUnchecked()
        if (forcePerspective || !wasNorthUp) {
            set2DFollowingPositionPerspectiveUnchecked()
        }
    }

    /**
     * Focus is recomputed after the rotation mode because adjustGpsPositionOnScreenUnchecked uses
     * a different vertical fraction in north-up mode.
     */
    fun refreshNorthUpMode() =
        GemCall.execute {
            if (gemMapSurfaceAdapter?.mapView == null) return@execute Unit
            applyNorthUpModeFromSettings(forcePerspective = false)
            adjustGpsPositionOnScreenUnchecked()
            Unit
        }

    /**
     * Rotation mode is set before the focus for the same reason as in refreshNorthUpMode. If
     * following is already on, it is stopped and started again with isRestartingFollowPosition
     * raised, so the exit hook in between skips restoring categories. With shouldRestore, after
     * 250 ms the zoom snaps to 150 at navigation start or 75 otherwise, but only when it differs
     * by 5 or more: 72 stays, 60 becomes 75.
     */
    fun startFollowingPosition(shouldRestore: Boolean = false, isNavigationStart: Boolean = false) =
        GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.let { mapView ->
                applyNorthUpModeFromSettings(isNavigationStart)
                adjustGpsPositionOnScreenUnchecked()

                if (isFollowingPosition) {
                    isRestartingFollowPosition = true
                    mapView.stopFollowingPosition()
                    mapView.startFollowingPosition()
                    viewModelScope.launch {
                        delay(250)
                        isRestartingFollowPosition = false
                    }
                } else {
                    mapView.startFollowingPosition()
                }

                if (shouldRestore) {
                    viewModelScope.launch {
                        delay(250)
                        GemCall.execute {
                            mapView.getPreferences()?.followPositionPreferences?.apply {
                                val niceZoomLevel = if (isNavigationStart) 150 else 75
                                if (niceZoomLevel - zoomLevel >= 5 || zoomLevel - niceZoomLevel >= 5) {
                                    setZoomLevel(niceZoomLevel, 25)
                                }
                            }
                        }
                    }
                }
            }
            // Runs even when there is no map view, so the camera is reported as default in every
            // case.
            setCameraState(true)
        }

    fun stopFollowingPosition() =
        GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.let {
                it.stopFollowingPosition()
                Unit
            }
        }

    fun isFollowingPosition(): Boolean {
        return isFollowingPosition
    }

    /**
     * Serves the cached value when present; otherwise it queries the map and caches a non-null
     * answer.
     */
    fun getMapViewFollowingPositionPerspective(): EMapViewPerspective? {
        followPositionPerspective?.let { return it }

        val perspective = GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.getPreferences()?.followPositionPreferences?.perspective
        }
        return perspective?.also { followPositionPerspective = it }
    }

    fun getMapViewPerspective(): EMapViewPerspective? {
        return GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.getPreferences()?.mapViewPerspective
        }
    }

    //region Position
    /** Returns the pin screen position, or the viewport centre while no stable area is known. */
    private fun pinScreenPosition(): Xy? {
        // Returns null only when there is no map view or viewport; every other case yields a
        // position.
        val mapView = gemMapSurfaceAdapter?.mapView ?: return null
        val viewport = mapView.viewport ?: return null
        val area = stableArea?.takeIf { !it.isEmpty } ?: return viewport.center
        val isFullScreen = area.width() >= (viewport.width * FULL_SCREEN_AREA_WIDTH_RATIO)
        return if (isFullScreen) {
            viewport.center
        }
        else {
            Xy(area.centerX(), area.centerY())
        }
    }

    /**
     * Copies the Rect so later changes to the caller's object do not reach stableArea. While a pin
     * is shown, the map scrolls by the pin's screen shift so the same map point stays under it,
     * e.g. a pin moving from (400,240) to (500,240) scrolls by (100,0).
     */
    fun onStableAreaChanged(area: Rect) {
        GemCall.postAsync {
            val prev = if (currentOverlayState is OverlayState.MapPin) pinScreenPosition() else null
            stableArea = Rect(area)
            if (prev == null) return@postAsync
            val newPos = pinScreenPosition() ?: return@postAsync
            gemMapSurfaceAdapter?.mapView?.scroll((newPos.x - prev.x).toFloat(), (newPos.y - prev.y).toFloat())
        }
    }

    /** Returns the pin-anchored zoom position when a pin is active, otherwise falls back to SDK default. */
    private fun zoomAnchor() = if (currentOverlayState is OverlayState.MapPin) pinScreenPosition() else null

    /**
     * Moves the map cursor to the pin position and returns the first landmark under it, or null
     * when none is found.
     */
    fun selectLandmark(): Landmark? {
        return GemCall.execute {
            val adapter = gemMapSurfaceAdapter
            val mapView = adapter?.mapView ?: return@execute null
            val screenPosition = pinScreenPosition() ?: return@execute null
            mapView.setCursorScreenPosition(screenPosition)
            val selectedLandmarks = mapView.getCursorSelectionLandmarks()
            if (!selectedLandmarks.isNullOrEmpty())
                return@execute selectedLandmarks[0]
            null
        }
    }

    /**
     * Builds a new landmark at the cursor under the pin. It is named after the first street there,
     * or AppStrings.destination when there is none, and address info is filled from the map. The
     * street-name address field is then overwritten, blank when the street is "Unnamed street",
     * although the landmark's name keeps that text.
     */
    fun selectPoint(): Landmark? {
        return GemCall.execute {
            val adapter = gemMapSurfaceAdapter
            val mapView = adapter?.mapView ?: return@execute null
            val screenPosition = pinScreenPosition() ?: return@execute null
            mapView.setCursorScreenPosition(screenPosition)
            val coords = mapView.getCursorWgsPosition()
            val streets = mapView.getCursorSelectionStreets()
            val streetName =
                (if (!streets.isNullOrEmpty()) mapView.getCursorSelectionStreets()?.get(0)?.name else null).orEmpty()
            val landmarkName = streetName.ifEmpty { AppStrings.destination }
            val landmark = Landmark(landmarkName, coords ?: Coordinates())
            landmark.image = ImageDatabase.getSearchResultsPin()
            GemUtil.fillLandmarkAddressInfo(mapView, landmark, true)
            landmark.addressInfo?.setField(
                if (streetName != "Unnamed street") streetName else "",
                EAddressField.StreetName
            )
            landmark
        }
    }

    /**
     * Uses the improved position when valid, otherwise the raw one, and centres it at the pin
     * position without animation; an invalid or missing position leaves the camera unchanged.
     */
    fun centerOnMyPosition() =
        GemCall.execute {
            val currentPos = getMyPosition() ?: return@execute Unit
            val adapter = gemMapSurfaceAdapter
            val mapView = adapter?.mapView ?: return@execute Unit
            if (!currentPos.isValid()) return@execute Unit
            mapView.centerOnCoordinates(
                coords = currentPos.coordinates,
                xy = pinScreenPosition(),
                animation = Animation(EAnimation.None)
            )
            Unit
        }

    /**
     * Existing routes are hidden first, so an empty list simply clears the map. The primary index
     * is clamped, e.g. 5 with three routes becomes 2 and -1 becomes 0, and the visible area is
     * inset by padding on all four sides before routes are centred inside it; traffic highlights
     * follow the presentation.
     */
    fun showRoutes(routeList: List<Route>, primaryRouteIndex: Int = 0, padding: Int = 0) {
        GemCall.postAsync({
            val adapter = gemMapSurfaceAdapter
            val mapView = adapter?.mapView ?: return@postAsync
            mapView.hideRoutes()
            if (routeList.isEmpty()) return@postAsync
            val mainRouteIndex = min(max(0, primaryRouteIndex), routeList.size - 1)
            val visibleArea = gemMapSurfaceAdapter?.visibleArea ?: return@postAsync
            val left = visibleArea.left + padding
            val top = visibleArea.top + padding
            val right = visibleArea.right - padding
            val bottom = visibleArea.bottom - padding
            presentRoutes(arrayListOf<Route>(
                *routeList.toTypedArray()), routeList[mainRouteIndex],
                displayBubble = true,
                animation = Animation(EAnimation.None, 0),
                edgeAreaInsets = com.lorvonex.sdk.core.Rect(left, top, right, bottom)
            )
            highlightTraffic(routeList)
        }, 200L)
    }

    /**
     * Fits the route into a rectangle that starts at the visible area's origin with width and
     * height each reduced by padding.
     */
    fun centerOnRoute(route: Route, padding: Int = 0) =
        GemCall.execute {
            val adapter = gemMapSurfaceAdapter ?: return@execute null
            val rect = com.lorvonex.sdk.core.Rect(
                Xy(adapter.visibleArea.x, adapter.visibleArea.y),
                Size(adapter.visibleArea.width - padding, adapter.visibleArea.height - padding)
            )
            val mapView = adapter.mapView ?: return@execute null
            mapView.centerOnRoute(
                route,
                rect,
                Animation(EAnimation.Linear, 500)
            )
            Unit
        }

    /**
     * Frames only the part of the route between the travelled distance and the total.
     * getTimeDistance(false) gives the total and getTimeDistance(true) gives what remains, e.g.
     * 12000 and 5000 frame 7000 to 12000. A missing value for either skips centring.
     */
    fun centerOnRouteActivePart(route: Route, padding: Int) =
        GemCall.execute {
            val adapter = gemMapSurfaceAdapter ?: return@execute
            val rect = com.lorvonex.sdk.core.Rect(
                Xy(adapter.visibleArea.x, adapter.visibleArea.y),
                Size(adapter.visibleArea.width - padding, adapter.visibleArea.height - padding)
            )
            val totalDist = route.getTimeDistance(false)?.totalDistance ?: return@execute
            val activeDist = route.getTimeDistance(true)?.totalDistance ?: return@execute
            // Assumes the active distance never exceeds the total; equal values frame from the end
            // of the route.
            val traveledDist = totalDist - activeDist
            adapter.mapView?.centerOnDistRoute(
                route, traveledDist, totalDist,
                rect,
                Animation(EAnimation.Linear, 500)
            )
            Unit
        }

    //endregion Position

    //region Init

    fun initBasicShapeDrawer(mapView: MapView) {
        // Must run before any overlay draws, since every draw method returns early without a
        // drawer; the drawer is bound to the first canvas of the map screen, and the previous
        // drawer is kept when no canvas is present.
        overlayTextStyles = null // text sizes may have changed; force fresh TextState objects
        cameraFocusY = null
        mapView.screen?.canvases?.get(0)?.let { shapesDrawer = BasicShapeDrawer.produce(it) }
    }

    /**
     * Installs the per-frame hook; the overlay is chosen anew on every frame from
     * currentOverlayState, so changing that state plus an invalidate is enough to switch what is
     * painted.
     */
    fun initCustomDrawing() {
        gemMapSurfaceAdapter?.onDrawFrameCustom = {
            when (val overlay = currentOverlayState) {
                is OverlayState.LorvoNexLogo -> drawLorvoNexLogo(overlay.data)
                is OverlayState.MapPin -> drawMapPin(overlay.data)
                is OverlayState.Speedometer -> drawSpeedometer(overlay.data)
                OverlayState.None -> {}
            }
        }
    }

    /**
     * Only the Fixed rotation mode counts as north-up; missing preferences read as heading mode.
     */
    private fun isNorthUpModeUnchecked(): Boolean {
        val rotationMode =
            gemMapSurfaceAdapter?.mapView?.getPreferences()?.followPositionPreferences?.mapRotationMode?.first
                ?: return false
        return rotationMode == EFollowPositionMapRotationMode.Fixed
    }

    /**
     * Fixed rotation with angle 0.0 is what isNorthUpModeUnchecked later recognises as north-up.
     */
    private fun setNorthUpModeUnchecked() {
        gemMapSurfaceAdapter?.mapView?.getPreferences()?.followPositionPreferences
            ?.setMapRotationMode(EFollowPositionMapRotationMode.Fixed, 0.0, false)
    }

    /**
     * Resolution order: city from the improved road address; else the memoised fallback for the
     * same street; else a formatted nearby city from the closest address within 2000; else the
     * nearest location's name; else "". Without adapter, map or position it returns "" without
     * touching the memo.
     */
    private fun resolveCurrentCityName(streetName: String): String {
        val adapter = gemMapSurfaceAdapter ?: return ""
        val mapView = adapter.mapView ?: return ""
        val position = AppUtils.getMyPosition() ?: return ""
        val geocodedCity = AppUtils.improvedRoadAddressUnchecked()
            ?.getField(EAddressField.City).orEmpty()
        if (geocodedCity.isNotEmpty()) return geocodedCity
        // The memo is keyed on the street name only, so driving into another city on a street with
        // the same name keeps the old fallback until geocoding yields a city.
        if (streetName == lastFallbackStreetName) return lastFallbackCity
        lastFallbackStreetName = streetName
        val coordinates = position.coordinates
        // lastFallbackStreetName is set before these lookups, so a street whose lookups find
        // nothing is memoised with "" as its city.
        val nearAddress = mapView.getClosestAddress(coordinates, 2000, false)
        val cityFromAddress = nearAddress?.addressInfo?.getField(EAddressField.City).orEmpty()
        lastFallbackCity = if (cityFromAddress.isNotEmpty()) {
            String.format(AppStrings.nodeNearby, cityFromAddress)
        } else {
            mapView.getNearestLocations(coordinates)?.firstOrNull()?.name ?: ""
        }
        return lastFallbackCity
    }

    /**
     * Prefers the improved position when it is valid, falls back to the raw position, and returns
     * null when neither is valid.
     */
    private fun getMyPosition() = GemCall.execute {
        val improvedPosition = PositionService.improvedPosition
        if (improvedPosition != null && improvedPosition.isValid())
            return@execute PositionService.improvedPosition
        val position = PositionService.position
        if (position != null && position.isValid())
            PositionService.position
        else
            null
    }

    //endregion Init

    //region Custom drawing

    private fun drawMapPin(data: MapPinData) {
        // Paints the pin image centred on the pin position; a missing viewport or drawer skips the
        // frame.
        val position = pinScreenPosition() ?: return
        val drawer = shapesDrawer ?: return
        val x = position.x.toFloat()
        val y = position.y.toFloat()
        val pinImage = data.pinImage
        val imgWidth = pinImage.width
        val imgHeight = pinImage.height
        // Four bytes per pixel: the bitmap must use that layout for copyPixelsToBuffer to fit the
        // buffer.
        val buffer = ByteBuffer.allocate(imgWidth * imgHeight * 4)
        pinImage.copyPixelsToBuffer(buffer)
        val pixels = buffer.array()
        // The texture is made from the pin bitmap on the first draw and the stored id is used on
        // later frames.
        var textureId = defaultPinTextureId
        if (textureId == null) {
            textureId = drawer.createTexture(pixels, imgWidth, imgHeight, EColorFormat.RGBA32_8_8_8_8)
            defaultPinTextureId = textureId
        }
        textureId?.let {
            // Half-size offsets centre the image on the position, e.g. a 48x64 pin at (400,240)
            // spans (376,208) to (424,272).
            val halfW = (data.pinImage.width / 2).toFloat()
            val halfH = (data.pinImage.height / 2).toFloat()
            drawer.drawTexturedRectangle(
                it,
                x - halfW, y - halfH,
                x + halfW, y + halfH,
                Rgba.white().value, true, 0.0f
            )
        }
        drawer.renderShapes(null, null)
    }

    private fun drawSpeedometer(data: SpeedometerData) {
        val drawer = shapesDrawer ?: return
        val adapter = gemMapSurfaceAdapter ?: return
        val mapView = adapter.mapView ?: return

        val viewport = mapView.viewport ?: return
        // The viewport object is released after its height is read, even if reading throws.
        val screenH = try { viewport.height } finally { viewport.release() }
        val visibleArea = adapter.visibleArea
        val styles = overlayTextStyles()

        // margin = speedPanelMargin, marginHalf = margin / 2, marginQuart = marginHalf / 2
        val margin = speedPanelMargin.toFloat()
        val marginHalf = margin * 0.5f
        val marginQuart = marginHalf * 0.5f

        // On the top-screen navigation template the panel sits on the bottom edge
        // with a smaller side margin.
        val verticalMargin = if (isTopScreenNavigationTemplate) 0f else margin
        val horizontalMargin = if (isTopScreenNavigationTemplate) marginQuart else margin

        // Layout runs from the bottom-right of the visible area. With margin 16, marginHalf is 8;
        // a visible area with right 800 and bottom 480 gives panelRight 776 and panelBottom 464.
        // On the top-screen navigation template the vertical margin is 0 and the side margin 4,
        // giving 788 and 480.
        val panelRight = visibleArea.right - horizontalMargin - marginHalf
        val panelBottom = visibleArea.bottom - verticalMargin

        val outerRadius = currentSpeedOuterCircleRadius
        // The speed circle's bottom touches panelBottom and its right edge sits marginHalf left of
        // panelRight, e.g. radius 40 puts its centre at (728, 424) in the example above.
        val speedCircleX = panelRight - outerRadius - marginHalf
        val speedCircleY = panelBottom - outerRadius

        drawFilledCircle(drawer, speedCircleX, speedCircleY, outerRadius.toFloat(), OverlayColors.black)
        drawFilledCircle(
            drawer, speedCircleX, speedCircleY, currentSpeedInnerCircleRadius.toFloat(), OverlayColors.panel
        )

        val currentSpeed = data.speed
        val speedLimit = data.limit
        // A limit of 0 means none is known and never counts as over-speed; strictly greater
        // counts, so driving exactly at the limit does not.
        val isOverSpeed = speedLimit != 0 && currentSpeed > speedLimit
        val speedText = currentSpeed.toString()

        // The number is lifted by half the unit text size and the unit lowered by half the number
        // size, so the two stack around the circle centre.
        drawer.drawText(
            speedText, speedCircleX,
            speedCircleY - currentSpeedUnitTextSize * 0.5f,
            if (isOverSpeed) styles.overSpeed else styles.speed
        )
        drawer.drawText(
            data.speedUnitText, speedCircleX,
            speedCircleY + currentSpeedTextSize * 0.5f,
            if (isOverSpeed) styles.overSpeedUnit else styles.speedUnit
        )

        // The limit sign sits above the speed circle: x is panelRight minus marginHalf, y is the
        // speed circle centre minus the limit radius and one margin, e.g. 424 - 30 - 16 = 378.
        if (speedLimit > 0) {
            val limitCircleX = panelRight - marginHalf
            val limitCircleY = speedCircleY - speedLimitOuterCircleRadius - margin
            drawFilledCircle(
                drawer, limitCircleX, limitCircleY, speedLimitOuterCircleRadius.toFloat(), OverlayColors.red
            )
            drawFilledCircle(
                drawer, limitCircleX, limitCircleY, speedLimitInnerCircleRadius.toFloat(), OverlayColors.white
            )
            drawer.drawText(
                speedLimit.toString(), limitCircleX, limitCircleY,
                if (speedLimit >= 100) styles.threeDigitLimit else styles.limit
            )
        }

        // The label is drawn only when the visible area is at least 40% of the viewport height,
        // e.g. 200 of 480 (0.42) draws it while 150 of 480 (0.31) does not.
        val visibleHeightRatio = visibleArea.height.toFloat() / screenH.toFloat()
        if (visibleHeightRatio >= 0.4f) {
            drawStreetOrRoadCodeLabel(
                drawer, adapter, styles.street,
                screenH, visibleArea,
                panelBottom, verticalMargin, margin, marginHalf,
                panelBottom - currentSpeedOuterCircleRadius * 2
            )
        }

        // Shapes queued by the calls above are put on screen by this render call.
        drawer.renderShapes()
    }

    private fun drawFilledCircle(d: BasicShapeDrawer, x: Float, y: Float, r: Float, color: Int) {
        d.drawCircle(x, y, r, color, true)
    }

    private fun overlayTextStyles(): OverlayTextStyles {
        // Reuses the cached styles only while all four sizes match the current panel fields;
        // otherwise it builds and caches a new set.
        val styles = overlayTextStyles?.takeIf {
            it.speedSize == currentSpeedTextSize &&
                it.unitSize == currentSpeedUnitTextSize &&
                it.limitSize == speedLimitTextSize &&
                it.streetSize == currentStreetNameTextSize
        } ?: OverlayTextStyles(
            currentSpeedTextSize,
            currentSpeedUnitTextSize,
            speedLimitTextSize,
            currentStreetNameTextSize
        )
        overlayTextStyles = styles
        return styles
    }

    private fun textWidth(drawer: BasicShapeDrawer, textState: TextState, text: String): Int =
        drawer.getTextWidth(text, textState)

    /**
     * Drops one character at a time from the end and appends "...", measuring each candidate,
     * until one fits. It returns "" when even the first character plus "..." is too wide, and the
     * text itself when it already fits.
     */
    private fun truncate(drawer: BasicShapeDrawer, textState: TextState, text: String, maxWidth: Int): String {
        if (textWidth(drawer, textState, text) <= maxWidth) return text
        for (length in text.length - 1 downTo 1) {
            val candidate = text.take(length) + "..."
            if (textWidth(drawer, textState, candidate) <= maxWidth) return candidate
        }
        return ""
    }

    private fun drawStreetOrRoadCodeLabel(
        drawer: BasicShapeDrawer, adapter: GemGlSurfaceAdapter, textState: TextState,
        viewportHeight: Int, visibleArea: com.lorvonex.sdk.core.Rect,
        boxBottom: Float, navTopMargin: Float, margin: Float, smallMargin: Float,
        speedCircleTopY: Float
    ) {
        val textAscent = drawer.getTextAscent(textState)
        val textDescent = drawer.getTextDescent(textState)
        val textHeight = textAscent + textDescent

        // The label is centred horizontally on the visible area.
        val alignX = visibleArea.x + visibleArea.width / 2.0f
        // Twice the distance from the centre to the area reserved for the speed panel, so a
        // centred label never reaches it. With x 0, width 800, right 800, radius 40, margin 16 and
        // navTopMargin 16: 2 × (800 - 80 - 32 - 16 - 400) = 544.
        val maxTextWidth =
            (2 * (visibleArea.right - currentSpeedOuterCircleRadius * 2 - 2 * margin - navTopMargin - alignX)).toInt()

        // The focus is read from preferences once and cached only when non-null; 0 is used
        // meanwhile, which puts the followed position at the top and lets the city show whenever
        // its name is set. The city line is added only when the followed position in pixels lies
        // above speedCircleTopY plus smallMargin, e.g. 0.75 × 480 = 360 is above 384 + 8.
        val cameraYNormalized = cameraFocusY ?: run {
            val value = adapter.mapView?.getPreferences()?.followPositionPreferences?.cameraFocus?.y
            if (value != null) cameraFocusY = value
            value ?: 0f
        }
        // Show the city too when the followed position is drawn above the label area.
        val showCity = currentCityName.isNotEmpty() &&
                cameraYNormalized * viewportHeight < speedCircleTopY + smallMargin

        // Shared rounded, filled background; the default colour is the translucent label panel.
        fun drawBgRect(
            x1: Float,
            y1: Float,
            x2: Float,
            y2: Float,
            color: Int = OverlayColors.labelBackground
        ) =
            drawer.drawRoundedRectangle(x1, y1, x2, y2, color, true)

        // Draws the city text over its own blue background box sized to width and centred on
        // alignX, on top of whichever box was drawn before.
        fun drawCity(text: String, width: Int, y: Float) {
            val halfWidth = width / 2.0f
            val halfHeight = textHeight / 2.0f
            drawBgRect(
                alignX - halfWidth,
                y - halfHeight - textAscent,
                alignX + halfWidth,
                halfHeight + y + textDescent,
                OverlayColors.cityBackground
            )
            drawer.drawText(text, alignX, y, textState)
        }

        // Street names take priority; the road-code branch runs only when the street name is
        // empty.
        if (currentStreetName.isNotEmpty()) {
            val streetName = truncate(drawer, textState, currentStreetName, maxTextWidth)
            val padding = textDescent * 2
            val streetWidth = textWidth(drawer, textState, streetName) + padding

            // With a city, one background box spans both lines; the street sits in the upper line
            // and the city below it with its own box, and the box width follows the wider of the
            // two.
            if (showCity) {
                val city = truncate(drawer, textState, currentCityName, maxTextWidth)
                val cityWidth = textWidth(drawer, textState, city) + padding
                val width = maxOf(streetWidth, cityWidth)
                // Leaves room under the street line for one text line plus a quarter of
                // smallMargin.
                val streetBottom = boxBottom - textHeight - textAscent - textDescent - smallMargin / 4.0f
                val halfWidth = width / 2.0f
                val halfPadding = smallMargin / 2.0f
                drawBgRect(
                    alignX - halfWidth - halfPadding,
                    streetBottom - textHeight - textAscent - textDescent,
                    halfWidth + alignX + halfPadding,
                    boxBottom
                )
                val halfTextHeight = textHeight / 2.0f
                drawer.drawText(streetName, alignX, streetBottom - halfTextHeight - textDescent, textState)
                drawCity(city, cityWidth, streetBottom - halfPadding + halfTextHeight + textAscent + textDescent)
            } else {
                // Without a city, the single street line is placed so its background's bottom sits
                // at boxBottom.
                val streetCenterY = boxBottom - textHeight / 2.0f - textDescent
                val yTop = streetCenterY - textHeight / 2.0f - textAscent
                val yBottom = textHeight / 2.0f + streetCenterY + textDescent
                val halfWidth = streetWidth / 2.0f
                bgRectStreet(drawer, alignX, halfWidth, smallMargin, yTop, yBottom)
                drawer.drawText(streetName, alignX, streetCenterY, textState)
            }
        } else {
            // When no road code is set, any old texture is deleted and the cache fields reset, so
            // a later bitmap always builds a fresh texture.
            val code = currentRoadCodeBitmap
            if (code == null) {
                if (currentRoadCodeTextureId != Int.MAX_VALUE) {
                    drawer.deleteTexture(currentRoadCodeTextureId)
                    currentRoadCodeTextureId = Int.MAX_VALUE
                    cachedRoadCodeBitmap = null
                    textureRoadCodeSource = null
                    textureAvailableSpace = -1
                }
                return
            }

            // The space never drops below the bitmap's own height; scaleBitmapToFit only shrinks
            // bitmaps wider than this, keeping their aspect ratio.
            val availableSpace = maxOf(maxTextWidth, code.height)
            // Rebuilds when the source bitmap is a different object, the space changed, or no
            // texture exists; the old texture is deleted before the new one replaces its id.
            if (code !== textureRoadCodeSource || availableSpace != textureAvailableSpace ||
                currentRoadCodeTextureId == Int.MAX_VALUE
            ) {
                val cropped = scaleBitmapToFit(code, availableSpace) ?: return
                if (currentRoadCodeTextureId != Int.MAX_VALUE)
                    drawer.deleteTexture(currentRoadCodeTextureId)
                val size = cropped.width * cropped.height * 4
                val buffer = ByteBuffer.allocate(size)
                cropped.copyPixelsToBuffer(buffer)
                val pixels = buffer.array()
                currentRoadCodeTextureId =
                    drawer.createTexture(pixels, cropped.width, cropped.height, EColorFormat.RGBA32_8_8_8_8)
                cachedRoadCodeBitmap = cropped
                textureRoadCodeSource = code
                textureAvailableSpace = availableSpace
            }

            // Drawing uses the scaled bitmap's size, which may be smaller than the source when it
            // had to fit the space.
            val texId = currentRoadCodeTextureId
            if (texId != Int.MAX_VALUE) {
                val cached = cachedRoadCodeBitmap ?: return
                val roadCodeWidth = cached.width
                val roadCodeHeight = cached.height
                val city = truncate(drawer, textState, currentCityName, maxTextWidth)
                val cityWidth = textWidth(drawer, textState, city) + textDescent * 2
                val width = maxOf(roadCodeWidth, cityWidth)

                // Same two-line layout as the street case, with the road-code image in the upper
                // line and the city underneath.
                if (showCity) {
                    val quarterMargin = smallMargin / 4.0f
                    val codeBottom = boxBottom - textHeight - textAscent - textDescent - quarterMargin
                    val codeTop = codeBottom - roadCodeHeight
                    val halfWidth = width / 2.0f
                    drawBgRect(
                        alignX - halfWidth - smallMargin,
                        codeTop - quarterMargin,
                        halfWidth + alignX + smallMargin,
                        boxBottom + quarterMargin
                    )
                    val halfCodeWidth = roadCodeWidth / 2.0f
                    drawer.drawTexturedRectangle(
                        texId, alignX - halfCodeWidth, codeTop,
                        alignX + halfCodeWidth, codeBottom,
                        OverlayColors.white, true
                    )
                    // The city line is positioned from the bottom of the road-code image rather
                    // than from boxBottom.
                    drawCity(city, cityWidth, codeBottom + textAscent + textHeight / 2.0f)
                } else {
                    // Without a city, the image's bottom sits at boxBottom and its background
                    // extends half of smallMargin on every side.
                    val halfCodeHeight = roadCodeHeight / 2.0f
                    val halfCodeWidth = roadCodeWidth / 2.0f
                    val left = alignX - halfCodeWidth
                    val halfPadding = smallMargin / 2.0f
                    val codeCenterY = boxBottom - halfCodeHeight
                    val top = codeCenterY - halfCodeHeight
                    val right = halfCodeWidth + alignX
                    val bottom = halfCodeHeight + codeCenterY
                    drawBgRect(left - halfPadding, top - halfPadding, right + halfPadding, halfPadding + bottom)
                    drawer.drawTexturedRectangle(
                        texId, left, top,
                        right, bottom,
                        OverlayColors.white, true
                    )
                }
            }
        }
    }

    /**
     * Widens the street background by half of smallMargin on each side; the top and bottom are
     * passed in already computed.
     */
    private fun bgRectStreet(
        drawer: BasicShapeDrawer,
        alignX: Float,
        halfWidth: Float,
        smallMargin: Float,
        yTop: Float,
        yBottom: Float
    ) {
        val halfPadding = smallMargin / 2.0f
        drawer.drawRoundedRectangle(
            alignX - halfWidth - halfPadding, yTop,
            alignX + halfWidth + halfPadding, yBottom,
            OverlayColors.labelBackground, true
        )
    }

    /**
     * Draws the Magic Lane logo centred on a filled background.
     */
    private fun drawLorvoNexLogo(data: LorvoNexLogoData) {
        // Covers the whole surface with an opaque fill and then draws the logo; a missing drawer
        // skips the frame.
        val drawer = shapesDrawer ?: return
        val logoBitmap = data.lorvoNexLogo
        val width = logoBitmap.width
        val height = logoBitmap.height

        val buffer = ByteBuffer.allocate(width * height * 4)
        logoBitmap.copyPixelsToBuffer(buffer)
        val pixels = buffer.array()

        // The texture is created on the first draw and reused; the pixel copy above has the same
        // four-bytes-per-pixel requirement as the pin.
        if (lorvoNexLogoTextureId == null) {
            lorvoNexLogoTextureId = drawer.createTexture(
                pixels, logoBitmap.width, logoBitmap.height, EColorFormat.RGBA32_8_8_8_8
            )
        }

        // Horizontal centre comes from the visible area, vertical centre from half the full
        // surface height.
        val area = gemMapSurfaceAdapter?.visibleArea ?: return
        val center = area.center ?: return
        val cx = center.x.toFloat()
        val cy = (gemMapSurfaceAdapter ?: return).height / 2f

        lorvoNexLogoTextureId?.let { textureId ->
            // Opaque background behind the logo.
            drawer.drawRectangle(
                0f, 0f,
                gemMapSurfaceAdapter?.width?.toFloat() ?: 0f,
                gemMapSurfaceAdapter?.height?.toFloat() ?: 0f,
                Rgba(154, 120, 252, 255).value,
                true
            )
            drawer.drawTexturedRectangle(
                textureId,
                cx - width,
                cy - height,
                cx + width,
                cy + height,
                Rgba.white().value,
                true
            )
        }

        drawer.renderShapes()
    }

    //endregion Custom drawing

    //region Markers / overlay

    fun showMapPin(pinImage: Bitmap) =
        GemCall.execute {
            // Replaces any other overlay and arms shouldKeepOverlayOnExit, so leaving follow mode
            // once does not remove the pin.
            val data = MapPinData(pinImage = pinImage)
            shouldKeepOverlayOnExit = true
            currentOverlayState = OverlayState.MapPin(data = data)
            gemMapSurfaceAdapter
                ?.mapView
                ?.invalidate()
        }

    fun showSpeedometer() {
        GemCall.postAsync {
            // A shown pin always wins; while it is active speed updates do not change the overlay.
            if (currentOverlayState is OverlayState.MapPin) return@postAsync

            // Reuse Gem SDK helpers to get speed text in user's chosen unit system
            val unitSystem = SettingsRepository.unitSystem
            // Each text pair holds the number first and the unit second; a number that does not
            // parse as Int becomes 0, which hides the limit sign and turns off over-speed
            // colouring.
            val curText = GemUtil.getSpeedText(currentSpeed, unitSystem)
            val limitText = GemUtil.getSpeedText(currentSpeedLimit, unitSystem)
            val newState = OverlayState.Speedometer(
                data = SpeedometerData(
                    speed = curText.first.toIntOrNull() ?: 0,
                    speedUnitText = curText.second,
                    limit = limitText.first.toIntOrNull() ?: 0
                )
            )
            // Skips the state write and redraw when the new state equals the current one, so
            // repeated identical speeds do not invalidate the map.
            if (currentOverlayState == newState) return@postAsync
            currentOverlayState = newState
            gemMapSurfaceAdapter?.mapView?.invalidate()
        }
    }

    /**
     * Runs without GemCall and replaces any overlay, a pin included.
     */
    fun showLorvoNexLogo(lorvoNexLogo: Bitmap) {
        val data = LorvoNexLogoData(lorvoNexLogo = lorvoNexLogo)
        currentOverlayState = OverlayState.LorvoNexLogo(data = data)
        gemMapSurfaceAdapter?.mapView?.invalidate()
    }

    fun showRoute(route: Route, isMainRoute: Boolean, attempt: Int = 0) {
        GemCall.postAsync({
            // While the map view is missing, each retry queues a new post with attempt + 1, so up
            // to 10 retries run before giving up.
            val mapView = gemMapSurfaceAdapter?.mapView
            if (mapView == null) {
                // The map view may not exist yet; retry a limited number of times.
                if (attempt < 10) {
                    showRoute(route, isMainRoute, attempt + 1)
                } else {
                    Log.w("[ANDROID AUTO]", "[NAV] showRoute gave up: map view not ready after $attempt retries")
                }
                return@postAsync
            }
            // Adds this one route with main or alternate styling and leaves routes already on the
            // map in place.
            mapView.getPreferences()?.routes?.addWithRenderSettings(route, getRenderSettings(isMainRoute))
        }, 300L)
    }

    fun hideRoutes() =
        GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.hideRoutes()
        }

    fun updateSpeedLimit(newLimitMps: Double) {
        // Stored only; the speedometer reflects it on the next showSpeedometer call.
        currentSpeedLimit = newLimitMps
    }

    fun updateCurrentSpeed(newSpeedMps: Double) {
        // Negative speeds are clamped to 0.
        currentSpeed = if (newSpeedMps < 0) 0.0 else newSpeedMps
    }

    /**
     * Updates the movement state based on the given speed.
     * Uses hysteresis to avoid flickering between moving/stopped states.
     */
    fun updateMovement(speedMps: Double) {
        // Example with thresholds 2.78 and 1.39: stopped at 2.0 stays stopped and at 3.0 starts
        // moving; moving at 2.0 stays moving and at 1.0 stops.
        val currentlyMoving = _isMoving.value
        val newState = if (!currentlyMoving && speedMps >= START_MOVING_MPS) {
            true
        } else if (currentlyMoving && speedMps <= STOP_MOVING_MPS) {
            false
        } else {
            currentlyMoving
        }
        if (newState != currentlyMoving) {
            // Stopping also clears keepMenuVisibleWhileMoving, so that choice lasts for one moving
            // spell only.
            if (!newState) keepMenuVisibleWhileMoving = false
            _isMoving.value = newState
        }
    }

    fun updateCurrentStreetName(streetName: String) {
        // Stored only; the label picks it up on the next frame that is drawn.
        if (currentStreetName == streetName) return
        currentStreetName = streetName
    }

    fun updateCurrentRoadCodeBitmap(roadCodeBitmap: Bitmap?) {
        // Identity, not content, decides whether to rescale, so a new bitmap with the same pixels
        // is scaled again.
        if (roadCodeBitmap === lastRoadCodeBitmapSource) return
        lastRoadCodeBitmapSource = roadCodeBitmap
        // Scales to 38% on both axes, e.g. 200x100 becomes 76x38; null clears the road code so the
        // label falls back to nothing.
        currentRoadCodeBitmap = roadCodeBitmap?.let {
            Bitmap.createScaledBitmap(it, (it.width * 0.38f).toInt(), (it.height * 0.38f).toInt(), true)
        }
    }

    fun updateCurrentCityName(cityName: String) {
        // Sets the city directly without invalidating the map, unlike setCurrentCityName.
        if (currentCityName == cityName) return
        currentCityName = cityName
    }

    fun setCurrentCityName(streetName: String) {
        // Resolves the city from the current position in a posted block and redraws only when the
        // name changed.
        GemCall.postAsync {
            val newCityName = resolveCurrentCityName(streetName)
            if (currentCityName != newCityName) {
                currentCityName = newCityName
                gemMapSurfaceAdapter?.mapView?.invalidate()
            }
        }
    }

    /**
     * Replaces all panel sizes at once; the text style cache notices the new sizes on the next
     * draw.
     */
    fun updateSpeedPanelDimensions(
        currentSpeedOuterCircleRadius: Int,
        currentSpeedInnerCircleRadius: Int,
        currentSpeedTextSize: Int,
        currentSpeedUnitTextSize: Int,
        speedLimitOuterCircleRadius: Int,
        speedLimitInnerCircleRadius: Int,
        speedLimitTextSize: Int,
        speedPanelMargin: Int,
        currentStreetNameTextSize: Int
    ) {
        // Values are stored as given; no check keeps inner radii below outer radii.
        this.currentSpeedOuterCircleRadius = currentSpeedOuterCircleRadius
        this.currentSpeedInnerCircleRadius = currentSpeedInnerCircleRadius
        this.currentSpeedTextSize = currentSpeedTextSize
        this.currentSpeedUnitTextSize = currentSpeedUnitTextSize
        this.speedLimitOuterCircleRadius = speedLimitOuterCircleRadius
        this.speedLimitInnerCircleRadius = speedLimitInnerCircleRadius
        this.speedLimitTextSize = speedLimitTextSize
        this.speedPanelMargin = speedPanelMargin
        this.currentStreetNameTextSize = currentStreetNameTextSize
    }

    //endregion Markers / overlay

    fun adjustMoveEventForRoutePreview(): ((Xy, Xy) -> Job)? =
        GemCall.execute {
            // Wraps the map's current onMove so it still runs and, 200 ms later, flags the map as
            // touched. The touch-move wrapper is built the same way but only returned, so the
            // caller decides where to install it.
            gemMapSurfaceAdapter?.mapView?.apply {
                val prevImpl = getOnMove()

                setOnMove { start, end ->
                    prevImpl?.invoke(start, end)
                    viewModelScope.launch {
                        delay(200)
                        _isMapTouched.emit(true)
                    }
                }
            }

            // Captures the touch-move handler present at this moment; a handler set later is not
            // chained.
            val prevTouchImpl = gemMapSurfaceAdapter?.mapView?.getOnTouchMove()
            val adjustedTouchMove: (Xy, Xy) -> Job = { start, end ->
                prevTouchImpl?.invoke(start, end)
                viewModelScope.launch {
                    delay(200)
                    _isMapTouched.emit(true)
                }
            }
            adjustedTouchMove
        }

    /**
     * Shows the temperature as a highlighted landmark under WEATHER_HIGHLIGHT_ID with bubble and
     * landmark options and large image and text sizes.
     */
    fun presentWeatherForecast(forecast: ForecastItem) =
        GemCall.execute {
            val landmark = Landmark()
            // Image and coordinates are set only when the forecast has an image; otherwise the
            // landmark keeps default coordinates.
            forecast.image?.let {
                landmark.image = it
                landmark.coordinates = forecast.coordinates
            }
            landmark.name = forecast.temperature
            // Options are combined as a bit mask of the enum values.
            val options = EHighlightOptions.Bubble.value or EHighlightOptions.ShowLandmark.value

            val settings =
                HighlightRenderSettings(
                    options,
                    Rgba(255, 255, 255, 255),
                    Rgba(255, 255, 255, 255)
                ).apply {

                    imageSize = 5.0
                    textSize = 2.8
                }

            gemMapSurfaceAdapter?.mapView?.let {
                it.activateHighlightLandmarks(
                    landmark,
                    settings,
                    WEATHER_HIGHLIGHT_ID
                )
                Unit
            }
        }

    /**
     * Deactivates only the weather group, leaving traffic highlights in place.
     */
    fun removeWeatherHighlight() =
        GemCall.execute {
            gemMapSurfaceAdapter?.mapView?.let {
                it.deactivateHighlight(WEATHER_HIGHLIGHT_ID)
                Unit
            }
        }

    // --- Map layers ----------------------------------

    private fun startMapLayersBridgeCollector() {
        // conflate keeps only the latest event while an apply is running, so a burst of changes
        // triggers at most one extra apply. Errors from the flow are logged, after which this
        // collection ends.
        viewModelScope.launch {
            FlutterMessageBus.onMapLayersChanged
                .conflate()
                .catch { e -> Log.e("[ANDROID AUTO]", "Error handling map layers changed", e) }
                .collect { applyMapLayersSettings() }
        }
    }

    /**
     * Applies the map layers settings after a short delay.
     */
    fun scheduleInitialMapSetup() {
        // Applies the layer settings once after a fixed delay, independent of any bus events.
        viewModelScope.launch {
            delay(INITIAL_MAP_SETUP_DELAY_MS)
            applyMapLayersSettings()
        }
    }

    fun applyMapLayersSettings() =
        GemCall.execute {
            // Settings are reloaded first so every layer below reads current values; the method
            // yields null without a map view and Unit otherwise.
            SettingsRepository.reload()
            val mapView = gemMapSurfaceAdapter?.mapView ?: return@execute null
            val preferences = mapView.getPreferences()
            val landmarkStores = preferences?.landmarkStores

            // All layers are skipped together when preferences or landmark stores are unavailable,
            // so no partial update occurs.
            if (preferences != null && landmarkStores != null) {
                // Traffic + buildings + speed cameras go directly into Gem SDK config.
                applyTrafficLayer(preferences)
                applyBuildingsVisibilityLayer(preferences)
                applySpeedCamerasLayer()
                applyFavoritesLayer(landmarkStores)
                applyPoiCategoriesLayer(landmarkStores)

                mapView.invalidate()
            }
            Unit
        }

    private fun applyTrafficLayer(preferences: MapViewPreferences) {
        // Defaults to on; turning it off hides traffic on the map and sets traffic usage to
        // offline.
        val enabled = SettingsRepository.getBooleanValue(TRAFFIC_SETTING_KEY, true)
        // MapView displays traffic info.
        preferences.trafficVisibility = enabled
        // And SDK traffic engine is configured separately.
        val traffic = Traffic()
        traffic.preferences?.useTraffic = if (enabled) ETrafficUsage.UseOnline else ETrafficUsage.UseOffline
    }

    private fun applyBuildingsVisibilityLayer(preferences: MapViewPreferences) {
        // Only the value 3, also the default, shows 3D buildings; any other stored value hides
        // them.
        val value = SettingsRepository.getIntValue(BUILDINGS_VISIBILITY_SETTING_KEY, 3)
        preferences.buildingsVisibility = (
            if (value == 3) {
                EBuildingsVisibility.ThreeDimensional
            } else {
                EBuildingsVisibility.Hide
            }
        )
    }

    /**
     * Both the user setting and installed speed-camera data are required. The whole Safety overlay
     * and only the speed-camera category of social reports are switched together.
     */
    private fun applySpeedCamerasLayer() {
        val enabled = SettingsRepository.getBooleanValue(Settings.ShowSafetyCameras) &&
            WarningsSettingsRepository.areSpeedCamerasInstalled()
        val overlayService = OverlayService()
        if (enabled) {
            overlayService.enableOverlay(ECommonOverlayId.Safety.value, OVERLAY_WHOLE)
            overlayService.enableOverlay(ECommonOverlayId.SocialReports.value, SPEED_CAMERA_CATEGORY_UID)
        } else {
            overlayService.disableOverlay(ECommonOverlayId.Safety.value, OVERLAY_WHOLE)
            overlayService.disableOverlay(ECommonOverlayId.SocialReports.value, SPEED_CAMERA_CATEGORY_UID)
        }
    }

    private fun applyFavoritesLayer(landmarkStores: LandmarkStoresCollection) {
        val enabled = SettingsRepository.getBooleanValue(FAVORITES_SETTING_KEY, true)
        // Without a favourites store id nothing changes, whatever the setting says.
        val favoriteStoreId = FavoritesRepository.getFavoritesStoreId() ?: return
        if (enabled) {
            landmarkStores.addAllStoreCategories(favoriteStoreId)
        } else {
            landmarkStores.removeAllStoreCategories(favoriteStoreId)
        }
    }

    private fun readEnabledPoiCategoryIdsUnchecked(): Set<Int> {
        // Entries that are not integers are dropped and duplicates collapse, e.g.
        // "1000,x,1000,1022" gives {1000, 1022}; an empty string yields an empty set, enabling no
        // categories.
        val csv = SettingsRepository.getStringValueUnchecked(
            POI_CATEGORIES_SETTING_KEY,
            DEFAULT_POI_CATEGORIES_CSV
        )
        return csv.split(',')
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    private fun applyPoiCategoriesLayer(landmarkStores: LandmarkStoresCollection) {
        // Rebuilds POI visibility from the user's selection; with no generic categories at all it
        // returns before touching any store.
        val enabled = readEnabledPoiCategoryIdsUnchecked()

        // The first generic category gives the store id used for all of them.
        val allCategories = GenericCategories().categories.orEmpty()
        val firstCategory = allCategories.firstOrNull() ?: return
        // The first generic category's store id is used for all of them.
        val storeId = firstCategory.landmarkStoreId
        val categoriesToAdd = allCategories.filter { it.id in enabled }.toCollection(ArrayList())

        val importedStores = ImportedStoresRepository.getStoresUnchecked()

        // Reset our managed store and re-add selected categories.
        landmarkStores.removeAllStoreCategories(storeId)
        // Imported stores are taken off as well, so only the selected ones come back below.
        importedStores.forEach { landmarkStores.remove(it) }

        landmarkStores.addStoreCategoryList(storeId, categoriesToAdd)
        // Imported stores are matched by store id against the same enabled set as category ids.
        importedStores.filter { it.getId() in enabled }.forEach { landmarkStores.add(it) }
    }

    fun startFilterLandmarkCategoriesInFollowPositionMode() {
        // Only raises the flag; filtering happens on the next onEnterFollowingPosition.
        shouldFilterPOIs = true
    }

    fun stopFilterLandmarkCategoriesInFollowPositionMode() {
        // Restore runs before the flag is cleared because restoreLandmarkCategories does nothing
        // once the flag is false.
        restoreLandmarkCategories()
        shouldFilterPOIs = false
    }

    /**
     * Clears any overlay and redraws, leaving routes and highlights as they are.
     */
    fun disableCustomOverlay() =
        GemCall.execute {
            currentOverlayState = OverlayState.None
            gemMapSurfaceAdapter?.mapView?.invalidate()
        }

    /**
     * Releases the adapter and clears the reference, after which map calls here do nothing until a
     * new adapter is set.
     */
    fun releaseMap() =
        GemCall.execute {
            gemMapSurfaceAdapter?.release()
            gemMapSurfaceAdapter = null
        }

    /**
     * Adds every route with a bubble text and icon list, styles the main route apart, and
     * optionally fits all routes in view. It returns false when GemCall.execute yields null.
     */
    private fun presentRoutes(
        routes: ArrayList<Route>,
        mainRoute: Route?,
        displayBubble: Boolean = false,
        displayRouteName: Boolean = true,
        displayFerryIcon: Boolean = true,
        displayTollIcon: Boolean = true,
        centerMapView: Boolean = true,
        animation: Animation = Animation(EAnimation.Linear, 1000),
        displayMode: ERouteDisplayMode = ERouteDisplayMode.Full,
        edgeAreaInsets: com.lorvonex.sdk.core.Rect? = null
    ): Any = GemCall.execute {
        val adapter = gemMapSurfaceAdapter
        val mapView = adapter?.mapView ?: return@execute
        val routesOnMap = mapView.getPreferences()?.routes ?: return@execute

        var mainRoute = mainRoute

        // A null main route defaults to the first route in the list.
        if (mainRoute == null && routes.isNotEmpty())
            mainRoute = routes[0]

        for (route in routes) {
            val imageList = ArrayList<Image>()

            var bubbleText = ""
            // Toll and ferry icons are collected per route. The format strings in formatRouteName,
            // after String.format halves each doubled percent sign, give tokens of the same
            // "%%0%%" form that are passed to the map alongside imageList.
            if (displayBubble) {
                if (displayTollIcon) {
                    if (route.hasTollRoads()) {
                        ImageDatabase.getTollImage()
                            ?.let { imageList.add(it) }
                    }
                }
                if (displayFerryIcon) {
                    if (route.hasFerryConnections()) {
                        ImageDatabase.getFerryImage()
                            ?.let { imageList.add(it) }
                    }
                }
                if (displayRouteName) {
                    bubbleText =
                        formatRouteName(
                            route,
                            imageList
                        )

                } else
                    bubbleText = "%%0%%"
            }

            // Routes are matched by equality with the main route; only styling differs between
            // branches.
            if (route == mainRoute) {
                val renderSettings = getRenderSettings(true)

                routesOnMap.addWithRenderSettings(route, renderSettings, bubbleText, imageList)
            } else {
                val renderSettings = getRenderSettings(false)

                routesOnMap.addWithRenderSettings(route, renderSettings, bubbleText, imageList)
            }
        }
        // Setting mainRoute after adding marks which route the map treats as main.
        routesOnMap.mainRoute = mainRoute

        // Routes are centred inside edgeAreaInsets when given, with the display mode and animation
        // passed in.
        if (centerMapView)
            mapView.centerOnRoutes(routes, displayMode, edgeAreaInsets, animation)
    } ?: false

    /**
     * Collects, across routes, every traffic event whose delay exceeds the configured threshold,
     * labels it with delay and distance, and shows the collected landmarks under
     * TRAFFIC_HIGHLIGHT_ID with bubble, landmark and grouping options.
     */
    private fun highlightTraffic(routes: List<Route>) {
        GemCall.execute {
            val adapter = gemMapSurfaceAdapter
            val mapView = adapter?.mapView ?: return@execute

            val landmarks = arrayListOf<Landmark>()
            for (route in routes) {
                val trafficEvents = route.trafficEvents
                    ?: continue

                val settings = HighlightRenderSettings(
                    EHighlightOptions.ShowLandmark.value or EHighlightOptions.Bubble.value or EHighlightOptions.Group.value,
                    Rgba(255, 50, 50, 255),
                    Rgba(240, 240, 240, 255),
                    1.5,
                    0.0
                ).apply {
                    textColor = Rgba.white()
                }
                val unitSystem = SettingsRepository.unitSystem

                // The vehicle's setting is multiplied by 60 before comparing with
                // trafficEvent.delay, e.g. 5 gives 300 and only delays above 300 show; other
                // vehicle types use 0, so any positive delay shows.
                val maxDelay = when (SettingsRepository.preferredVehicle) {
                    ERouteTransportMode.Car -> SettingsRepository.getIntValue(Settings.ShowTrafficDelaysLongerThanCar)
                    ERouteTransportMode.Lorry -> SettingsRepository.getIntValue(Settings.ShowTrafficDelaysLongerThanTruck)
                    else -> 0
                } * 60
                // Events without a landmark are skipped rather than stopping the loop.
                trafficEvents.forEach { trafficEvent ->
                    if (trafficEvent.delay > maxDelay) {
                        val landmark = trafficEvent.toLandmark?.first ?: return@forEach
                        val timeText = GemUtil.getTimeText(trafficEvent.delay)
                        val distText = GemUtil.getDistText(
                            trafficEvent.distanceToDestination, unitSystem
                        )
                        // Label format is "Traffic", a line break, then "+", the time text and the
                        // distance text.
                        landmark.name =
                            "Traffic \n+${timeText.first}${timeText.second} ${distText.first}${distText.second}"
                        landmark.image = trafficEvent.image
                        landmarks.add(landmark)
                    }
                }

                // The landmark list is not cleared between routes, so each activation includes
                // events from the routes before it.
                mapView.activateHighlightLandmarks(landmarks, settings, TRAFFIC_HIGHLIGHT_ID)
            }
        }
    }

    /**
     * Builds bubble text of distance and time; an empty string comes back when the route has no
     * time and distance data.
     */
    private fun formatRouteName(route: Route, imageList: ArrayList<Image>): String {
        val timeDistance = route.getTimeDistance(true)
            ?: return ""

        val distance = timeDistance.totalDistance
        val duration = timeDistance.totalTime
        val unitSystem = SettingsRepository.unitSystem
        val distText = GemUtil.getDistText(distance, unitSystem, true)
        val timeText = GemUtil.getTimeText(duration)

        val distDesc = String.format("%s %s", distText.first, distText.second)
        val timeDesc = String.format("%s %s", timeText.first, timeText.second)

        // The layout follows the icon count: two icons go after both lines, one icon is placed
        // with the distance and time tokens, and none gives the two plain lines.
        return when (imageList.size) {
            2 -> {
                String.format(
                    "%s\n%s \n%%%%0%%%% %%%%1%%%%", distDesc, timeDesc
                )
            }
            1 -> {
                String.format("%%%%0%%%% %s \n%%%%-1%%%% %s", distDesc, timeDesc)
            }
            else -> {
                String.format("%s\n%s", distDesc, timeDesc)
            }
        }
    }

    /**
     * While follow mode is filtered, hides all map address categories and limits generic POIs to
     * the five driving-related categories the user has also enabled.
     */
    private fun filterLandmarkCategories() {
        GemCall.execute {
            // Filtering happens only after startFilterLandmarkCategoriesInFollowPositionMode
            // raised the flag.
            if (!shouldFilterPOIs) return@execute

            //region initialization
            val desiredCategoryIds = listOf(
                EGenericCategoriesIDs.GasStation.value,
                EGenericCategoriesIDs.Parking.value,
                EGenericCategoriesIDs.FoodAndDrink.value,
                EGenericCategoriesIDs.Accommodation.value,
                EGenericCategoriesIDs.Roadside.value
            )
            // Only categories present in both lists survive, e.g. parking disabled by the user
            // stays hidden here too.
            val enabled = readEnabledPoiCategoryIdsUnchecked()

            val genericStoreId = GenericCategories().categories?.firstOrNull()?.landmarkStoreId ?: 0

            val mapAddressLandmarkStoreId = LandmarkStoreService().getMapAddressLandmarkStoreId()

            // A null category list skips the generic-store step, leaving the user's POI selection
            // as it was.
            val categoriesToAdd = GenericCategories().categories
                ?.filter { it.id in desiredCategoryIds && it.id in enabled }
                ?.toCollection(ArrayList())
            //endregion

            //region hide the map address store categories while following position
            var map = gemMapSurfaceAdapter?.mapView
            // Address store categories are hidden even when the generic categories cannot be read.
            var landmarksStores = map?.getPreferences()?.landmarkStores
            landmarksStores?.removeAllStoreCategories(mapAddressLandmarkStoreId)
            //endregion

            //region show only the enabled driving-related categories
            if (categoriesToAdd != null) {

                // The generic store is emptied before the filtered list is added, so categories
                // outside the list disappear.
                map = gemMapSurfaceAdapter?.mapView
                landmarksStores = map?.getPreferences()?.landmarkStores
                landmarksStores?.removeAllStoreCategories(genericStoreId)

                map = gemMapSurfaceAdapter?.mapView
                landmarksStores = map?.getPreferences()?.landmarkStores
                landmarksStores?.addStoreCategoryList(genericStoreId, categoriesToAdd)
            }
            //endregion
        }
    }

    /**
     * Undoes filterLandmarkCategories: adds back all map address categories, then rebuilds the
     * user's POI selection with applyPoiCategoriesLayer.
     */
    private fun restoreLandmarkCategories() {
        GemCall.execute {
            if (!shouldFilterPOIs) return@execute

            val mapAddressLandmarkStoreId = LandmarkStoreService().getMapAddressLandmarkStoreId()

            //region Add back all map address store categories
            val map = gemMapSurfaceAdapter?.mapView
            val landmarksStores = map?.getPreferences()?.landmarkStores
            // Runs only with the flag set, matching the filter's gate.
            landmarksStores?.addAllStoreCategories(mapAddressLandmarkStoreId)

            if (landmarksStores != null) {
                // Reuses the same rebuild as a settings change, so imported stores are restored
                // too.
                applyPoiCategoriesLayer(landmarksStores)
            }
            //endregion
        }
    }

    /**
     * Releases the surface adapter and recycles both road-code bitmaps when the ViewModel is
     * destroyed.
     */
    override fun onCleared() {
        gemMapSurfaceAdapter?.release()
        gemMapSurfaceAdapter = null

        // The cached scaled bitmap may be the same object as the current road code when no
        // shrinking was needed.
        cachedRoadCodeBitmap?.recycle()
        cachedRoadCodeBitmap = null

        currentRoadCodeBitmap?.recycle()
        currentRoadCodeBitmap = null
    }

    /**
     * Returns the input unchanged unless it is wider than maxWidth; null comes back only for a
     * null or recycled bitmap, which makes the label skip that frame.
     */
    private fun scaleBitmapToFit(bitmap: Bitmap?, maxWidth: Int): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) return null
        if (maxWidth <= 0) return bitmap
        if (bitmap.width <= 0 || bitmap.height <= 0) return bitmap
        if (bitmap.width <= maxWidth) return bitmap

        // Width and height shrink by the same factor, e.g. 300x60 into 200 gives a scale of 0.667
        // and 200x40.
        val scale = maxWidth.toFloat() / bitmap.width.toFloat()
        // Validate float values
        if (java.lang.Float.isNaN(scale) || java.lang.Float.isInfinite(scale) || scale <= 0.0f) {
            return bitmap
        }
        val scaledHeight = (bitmap.height * scale).toInt()
        if (scaledHeight <= 0) return bitmap
        // On a scaling failure, including running out of memory, the unscaled bitmap is used
        // instead.
        return try {
            Bitmap.createScaledBitmap(bitmap, maxWidth, scaledHeight, true)
        } catch (_: IllegalArgumentException) {
            bitmap
        } catch (_: OutOfMemoryError) {
            bitmap
        }
    }

    /**
     * Picks truck or car route styling from the preferred vehicle, then fixes text, outline and
     * turn-arrow sizes.
     */
    private fun getRenderSettings(isMainRoute: Boolean): RouteRenderSettings {
        val saved = if (SettingsRepository.preferredVehicle == ERouteTransportMode.Lorry) {
            SettingsRepository.getTruckRouteRenderSettings(isMainRoute)
        } else {
            SettingsRepository.getCarRouteRenderSettings(isMainRoute)
        }
        // Main routes get white text and alternates black; these values replace whatever the
        // stored settings held.
        saved.apply {
            textSize = 2.8
            outerSize = 0.3
            turnArrowInnerSize = 1.9
            turnArrowOuterSize = 0.5
            textColor = if (isMainRoute) Rgba(255, 255, 255, 255) else Rgba(0, 0, 0, 255)
        }
        return saved
    }
}
