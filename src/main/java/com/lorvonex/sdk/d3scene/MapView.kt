package com.lorvonex.sdk.d3scene

import android.os.SystemClock

import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.GeographicArea
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.ImageDatabase
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.core.Path
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.RectF
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.core.TransferStatistics
import com.lorvonex.sdk.core.Tuple3d
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.core.XyF
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RouteInstruction
import com.lorvonex.sdk.routesandnavigation.RouteRenderSettings
import com.lorvonex.sdk.routesandnavigation.RouteTrafficEvent
import com.lorvonex.sdk.routesandnavigation.TrafficEvent
import com.lorvonex.sdk.sensordatasource.DataSource
import com.lorvonex.sdk.util.GemUtil
import kotlin.math.roundToInt

/**
 * MapView offers functions to manipulate the view, control animations and render map elements:
 * markers, routes, paths, highlights etc.
 */
public class MapView private constructor(address: Long) : Canvas(address) {
    /**
     * Attached by produce and produceByContext once the native view exists. Before that and after
     * release it is null, and the listener setters below do nothing.
     */
    private var defaultMapViewListener: MapViewListenerLambdaImpl? = null
    /**
     * Set only through setEdgeAreaInsets and kept until replaced. While null, getFreeSpace returns
     * the whole viewport.
     */
    private var edgeAreaInsets: Rect? = null

    // Tracks an in-progress pinch gesture. Consecutive scale() events within PINCH_GESTURE_GAP_MS
    // continue the same pinch; this holds the accumulated fractional zoom and the zoom level reached
    // so far. PINCH_ZOOM_LEVELS_PER_DOUBLING converts a pinch scale factor to a zoom delta.
    private var pinchZoomRemainder = 0.0
    /**
     * -1 means no level has been reached in the current pinch yet. baseZoom then falls back to the
     * followed-position preference or the current zoom. A non-negative value is a level set by
     * scale() itself.
     */
    private var pinchZoomLevel = -1
    /**
     * Time of the last accepted scale() event, in uptime milliseconds. Because it starts at 0, the
     * first event begins a new gesture once uptime exceeds PINCH_GESTURE_GAP_MS.
     */
    private var pinchLastStepTime = 0L
    /**
     * Whether the previous scale() event ran while following the position; a change forces a new
     * gesture.
     */
    private var pinchFollowingPosition = false

    /** Returns a reference to the current MapCamera. */
    public fun getCamera(): MapCamera {
        return camera()
    }

    /** Set a new MapCamera. */
    public fun setCamera(value: MapCamera) {
        nSetCamera(value)
    }

    /** Return a reference to the MapView display preferences. */
    public fun getPreferences(): MapViewPreferences? {
        return this.preferences()
    }

    private external fun camera(): MapCamera

    /**
     * Return a reference to the MapView display preferences.
     */
    private external fun preferences(): MapViewPreferences?

    /**
     * Returns the maximum level of detail that the map scene can achieve (visually).
     */
    public fun getMaxZoomLevel(): Int {
        return maxZoomLevel()
    }

    /** Sets the maximum level of detail that the map scene can achieve (visually). */
    public fun setMaxZoomLevel(value: Int) {
        this.nSetMaxZoomLevel(value)
    }

    /** Gets the maximum slippy zoom level. */
    public fun getMaxSlippyZoomLevel(): Double {
        return maxSlippyZoomLevel()
    }

    /** Set zoom level at a fixed screen location with a transition animation. */
    public fun setZoomLevel(
        zoomLevel: Int,
        duration: Int = 0,
        xy: Xy? = null
    ): Int {
        return nSetZoomLevel(zoomLevel, duration, xy)
    }

    /** Set slippy zoom level at a fixed screen location with a transition animation. */
    public fun setSlippyZoomLevel(
        zoomLevel: Double,
        duration: Int = 0,
        xy: Xy? = null
    ): Double {
        return nSetSlippyZoomLevel(zoomLevel, duration, xy)
    }

    /** Returns the current zoom level. */
    public fun getZoomLevel(): Int {
        return zoomLevel()
    }

    /**
     * Returns the minimum level of detail that the map scene can achieve (visually).
     */
    public fun getMinZoomLevel(): Int {
        return minZoomLevel()
    }

    /** Sets the minimum level of detail that the map scene can achieve (visually). */
    public fun setMinZoomLevel(value: Int) {
        this.nSetMinZoomLevel(value)
    }

    public fun getSlippyZoomLevel(): Double {
        return slippyZoomLevel()
    }

    /** Start following the position with options. */
    public external fun startFollowingPosition(
        animation: Animation = Animation(EAnimation.Linear, 900),
        zoomLevel: Int = -1,
        viewAngle: Double = Double.MAX_VALUE,
        navArrow: MapSceneObject? = null,
        trackMethod: ((Double, Tuple3d?) -> Double)? = null
    )

    /** Stop the MapView from following the user position. */
    public external fun stopFollowingPosition(restoreCameraMode: Boolean = false)

    /** Restore the following position camera mode. */
    public external fun restoreFollowingPosition(animation: Animation? = null)

    public fun activateHighlightLandmarks(
        landmark: Landmark,
        renderSettings: HighlightRenderSettings? = null,
        highlightId: Int = 0
    ) {
        // Wraps the single landmark in a one-element list for the list overload.
        return activateHighlightLandmarks(arrayListOf(landmark), renderSettings, highlightId)
    }

    public fun activateOverlayItemsHighlight(
        overlay: OverlayItem,
        renderSettings: HighlightRenderSettings? = null,
        highlightId: Int = 0
    ) {
        // Wraps the single overlay item in a one-element list for the list overload.
        return activateOverlayItemsHighlight(arrayListOf(overlay), renderSettings, highlightId)
    }

    public external fun deactivateHighlight(highlightId: Int = 0)

    public external fun getHighlightArea(highlightId: Int = 0): RectangleGeographicArea?

    public external fun centerOnCoordinates(
        coords: Coordinates,
        zoomLevel: Int = -1,
        xy: Xy? = null,
        animation: Animation = Animation(EAnimation.Linear),
        mapAngle: Double = Double.MAX_VALUE,
        viewAngle: Double = Double.MAX_VALUE
    )

    public fun centerOnCoordinates(
        latitude: Double,
        longitude: Double,
        zoomLevel: Int = -1,
        xy: Xy? = null,
        animation: Animation = Animation(EAnimation.Linear),
        mapAngle: Double = Double.MAX_VALUE,
        viewAngle: Double = Double.MAX_VALUE
    ) {
        // Builds Coordinates from the two values and forwards every other argument unchanged.
        centerOnCoordinates(
            Coordinates(latitude, longitude),
            zoomLevel,
            xy,
            animation,
            mapAngle,
            viewAngle
        )
    }

    /** Center the map on a given area at a given zoom-level and viewport rectangle (1). */
    public external fun centerOnArea(
        area: GeographicArea,
        zoomLevel: Int = -1,
        xy: Xy? = null,
        animation: Animation = Animation(EAnimation.Linear)
    )

    /** Center the map on a given area at a given zoom-level and viewport rectangle (2). */
    public external fun centerOnRectArea(
        area: GeographicArea,
        zoomLevel: Int = -1,
        viewRc: Rect? = null,
        animation: Animation = Animation(EAnimation.Linear)
    )

    /** Center the map on a given route instruction. */
    public external fun centerOnRouteInstruction(
        instruction: RouteInstruction,
        zoomLevel: Int = -1,
        xy: Xy? = null,
        animation: Animation = Animation(EAnimation.Linear),
        viewAngle: Double = Double.MAX_VALUE
    )

    /** Center the map on a given traffic event. */
    public external fun centerOnRouteTrafficEvent(
        event: RouteTrafficEvent,
        zoomLevel: Int = -1,
        rc: Rect? = null,
        animation: Animation = Animation(EAnimation.Linear),
        viewAngle: Double = Double.MAX_VALUE
    )

    /** Center the MapView on a given location (landmark). */
    public external fun centerOnLocation(
        location: Landmark,
        rc: Rect? = null,
        animation: Animation? = null
    )

    /** Center the MapView on a given route. */
    public external fun centerOnRoute(
        route: Route,
        rc: Rect? = null,
        animation: Animation = Animation(EAnimation.Linear)
    )

    /** Center the MapView on a given route interval. */
    public external fun centerOnDistRoute(
        route: Route,
        startDist: Int,
        endDist: Int,
        viewRc: Rect? = null,
        animation: Animation = Animation(EAnimation.Linear)
    )

    /** Center the MapView on a list of routes. */
    public fun centerOnRoutes(
        routes: ArrayList<Route>,
        displayMode: ERouteDisplayMode = ERouteDisplayMode.Full,
        viewRc: Rect? = null,
        animation: Animation = Animation(EAnimation.Linear)
    ) {
        // The display mode crosses to the native call as its value.
        this.nCenterOnRoutes(routes, displayMode.value, viewRc, animation)
    }

    /** Returns the optimal viewport for centering the highlights. */
    public external fun getOptimalHighlightCenterViewport(viewRc: Rect? = null): Rect?

    /** Returns the WGS position of the cursor. */
    public fun getCursorWgsPosition(): Coordinates? {
        return cursorWgsPosition()
    }

    /** Returns the selected Landmarks list. */
    public fun getCursorSelectionLandmarks(): ArrayList<Landmark> {
        return cursorSelectionLandmarks()
    }

    /** Returns the selected streets list. */
    public fun getCursorSelectionStreets(): ArrayList<Landmark> {
        return cursorSelectionStreets()
    }

    /** Returns the selected Overlay Items list. */
    public fun getCursorSelectionOverlayItems(): ArrayList<OverlayItem> {
        return cursorSelectionOverlayItems()
    }

    /** Returns the selected Traffic Events list. */
    public fun getCursorSelectionTrafficEvents(): ArrayList<TrafficEvent> {
        return cursorSelectionTrafficEvents()
    }

    /** Returns the selected Routes list. */
    public fun getCursorSelectionRoutes(): ArrayList<Route> {
        return cursorSelectionRoutes()
    }

    /** Returns the selected MarkerMatch list. */
    public fun getCursorSelectionMarkers(): ArrayList<MarkerMatch> {
        return cursorSelectionMarkers()
    }

    /** Returns the selected Path. */
    public fun getCursorSelectionPath(): Path? {
        return cursorSelectionPath()
    }

    /** Returns the selected map scene object. */
    public fun getCursorSelectionSceneObject(): MapSceneObject? {
        return cursorSelectionSceneObject()
    }

    /** Set the screen location of the selection marker. */
    public fun setCursorScreenPosition(value: Xy?) {
        nSetCursorScreenPosition(value)
    }

    /** Get the screen location of the selection marker. */
    public fun getCursorScreenPosition(): Xy? {
        return cursorScreenPosition()
    }

    /** Aligns (rotates) the MapView to have North upwards. */
    public external fun alignNorthUp(animation: Animation? = null)

    /**
     * Gets a list of areas corresponding to the given screen rectangle.
     */
    public external fun transformScreenToWgsListArea(rc: Rect? = null): ArrayList<RectangleGeographicArea>

    /** Zoom by a pinch scale factor around the given focus point. */
    public fun scale(focusX: Float, focusY: Float, scaleFactor: Float) {
        // Rejects zero, negative, infinite and NaN factors. The negated comparison is what catches
        // NaN, since every comparison with NaN is false. Any of these would make the logarithm
        // below negative infinity or NaN.
        if (!(scaleFactor > 0f) || scaleFactor.isInfinite()) return
        // uptimeMillis is monotonic and ignores wall-clock changes, so a clock adjustment cannot
        // stretch or shrink the gesture gap.
        val now = SystemClock.uptimeMillis()
        // Read once per event and compared below with the mode of the previous event.
        val followingPosition = isFollowingPosition()
        // start a fresh gesture (or reset after the mode changed) when the gap is too long
        if (followingPosition != pinchFollowingPosition || now - pinchLastStepTime >= PINCH_GESTURE_GAP_MS) {
            // A new gesture drops the leftover fraction and the recorded level, so it starts from
            // the current zoom instead of continuing the previous pinch. A switch between
            // following and not following also resets, because the two modes take their base zoom
            // from different places.
            pinchZoomRemainder = 0.0
            pinchZoomLevel = -1
        }
        // Stored after the reset check, so the next event is compared against this event's mode
        // and time.
        pinchFollowingPosition = followingPosition
        pinchLastStepTime = now

        // while following the position, the zoom is applied to the follow position preferences
        val followPreferences = if (followingPosition) getPreferences()?.followPositionPreferences else null
        // Always null. It is only the fallback anchor used when the given focus point is negative.
        val focusLocation: Xy? = null
        // zoom relative to the zoom reached by the pinch so far (or the followed position
        // preference when following the position, or the current zoom as fallback) so that
        // consecutive per-event diffs accumulate
        val baseZoom = pinchZoomLevel.takeIf { it >= 0 }
            ?: followPreferences?.zoomLevel?.takeIf { it >= 0 }
            ?: getZoomLevel()
        // Converts the pinch factor to fractional zoom levels, log2(scaleFactor) times
        // PINCH_ZOOM_LEVELS_PER_DOUBLING, and adds it to what earlier events left over. A factor
        // of 2 adds 10 levels, 0.5 removes 10, and a small step of 1.05 adds about 0.70. Because
        // the fraction is carried, many small per-event factors add up instead of each being
        // rounded away.
        pinchZoomRemainder += kotlin.math.ln(scaleFactor.toDouble()) / kotlin.math.ln(2.0) * PINCH_ZOOM_LEVELS_PER_DOUBLING
        // roundToInt rounds to the nearest whole level, with halves going toward positive
        // infinity. So 0.70 gives 1 step and 0.45 gives none, and until a step is taken the
        // fraction waits in pinchZoomRemainder.
        val zoomSteps = pinchZoomRemainder.roundToInt()
        if (zoomSteps != 0) {
            // Keeps only the part not yet applied, so the remainder stays within about half a
            // level of zero. After 0.70 rounds to 1 the remainder is -0.30, and the next event
            // starts from there.
            pinchZoomRemainder -= zoomSteps
            // Clamps to the view's current limits; for example, base 14 plus 3 steps with a
            // maximum of 15 gives 15. If getMinZoomLevel() returned more than getMaxZoomLevel(),
            // coerceIn would throw IllegalArgumentException.
            val newZoom = (baseZoom + zoomSteps).coerceIn(getMinZoomLevel(), getMaxZoomLevel())
            // At a limit the clamp returns the base level, so nothing is applied and
            // pinchZoomLevel is left unchanged. The steps were still taken out of the remainder,
            // so pinching past a limit is discarded rather than saved for the way back.
            if (newZoom != baseZoom) {
                // While following the position, the new level is written to the follow position
                // preferences and the camera is not zoomed directly here.
                if (followPreferences != null) {
                    followPreferences.setZoomLevel(newZoom)
                } else {
                    // Duration 0 applies each step at once, since every pinch event produces its
                    // own step. A negative focus coordinate means no focus point; focusLocation is
                    // always null, so no screen anchor is then passed from here.
                    setZoomLevel(newZoom, 0, if (focusX >= 0f && focusY >= 0f) Xy(focusX, focusY) else focusLocation)
                }
                // Later events in the same gesture start from this level rather than reading the
                // view's or the preferences' zoom again, so consecutive steps build on each other.
                pinchZoomLevel = newZoom
            }
        }
    }

    /** Get the transfer statistics for a given service type. */
    public fun getTransferStatistics(serviceType: EViewOnlineServiceType): TransferStatistics {
        // The service type crosses to the native call as its value.
        return nGetTransferStatistics(serviceType.value)
    }

    /** Gets the extensions service. */
    public fun getExtensions(): MapServiceExtensions {
        return extensions()
    }

    public external fun addRouteGeometry(
        dataBuffer: DataBuffer,
        routeInnerColor: Rgba = Rgba(200, 200, 255, 255),
        routeInnerSizeMm: Double = 6.0,
        routeOuterColor: Rgba = Rgba(50, 50, 200, 255),
        routeOuterSizeMm: Double = 1.0,
        routeConnectionsInnerColor: Rgba = Rgba(100, 100, 100, 255),
        routeConnectionsInnerSizeMm: Double = 4.0,
        routeConnectionsOuterColor: Rgba = Rgba(0, 0, 0, 255),
        routeConnectionsOuterSizeMm: Double = 1.0
    )

    public external fun addNavigationInstructionGeometry(
        dataBuffer: DataBuffer,
        navigationInstructionInnerColor: Rgba = Rgba.black(),
        navigationInstructionInnerSizeMm: Double = 6.0,
        navigationInstructionOuterColor: Rgba = Rgba.white(),
        navigationInstructionOuterSizeMm: Double = 1.0
    )

    public fun addGeoJsonAsMarkerCollection(
        path: String,
        listener: ProgressListener,
        filters: ArrayList<String> = ArrayList(),
        prefix: String = "",
        jsonParams: ArrayList<Parameter>? = null,
        importPolygonAsArea: Boolean = false
    ): Pair<ArrayList<MarkerCollection>, Int>? {
        return this.nAddGeoJsonAsMarkerCollectionPath(path, listener, filters, prefix, jsonParams, importPolygonAsArea)
    }

    public fun addGeoJsonAsMarkerCollection(
        data: DataBuffer,
        name: String,
        listener: ProgressListener,
        filters: ArrayList<String> = ArrayList(),
        prefix: String = "",
        jsonParams: ArrayList<Parameter>? = null,
        importPolygonAsArea: Boolean = false
    ): Pair<ArrayList<MarkerCollection>, Int>? {
        return this.nAddGeoJsonAsMarkerCollectionData(data, name, listener, filters, prefix, jsonParams, importPolygonAsArea)
    }

    public fun addGeoJsonAsMarkerCollection(
        grabber: (dataBuffer: DataBuffer) -> Int,
        size: Int,
        name: String,
        listener: ProgressListener,
        filters: ArrayList<String> = ArrayList(),
        prefix: String = "",
        jsonParams: ArrayList<Parameter>? = null,
        importPolygonAsArea: Boolean = false
    ): Pair<ArrayList<MarkerCollection>, Int>? {
        return this.nAddGeoJsonAsMarkerCollectionGrabber(
            grabber,
            size,
            name,
            listener,
            filters,
            prefix,
            jsonParams,
            importPolygonAsArea
        )
    }

    /** Sets the watermark logo properties. */
    public fun setWatermarkLogoProperties(pos: EWatermarkPosition, sizeMM: Float, alpha: Float = .5f) {
        this.nSetWatermarkLogoProperties(pos.value, sizeMM, alpha)
    }

    /** Configure text banner watermark properties. */
    public fun setWatermarkText(
        line1: String,
        line2: String = "",
        scaleFactor: Float = 1f,
        pos: EWatermarkPosition = EWatermarkPosition.EWPCenter
    ) {
        this.nSetWatermarkText(line1, line2, scaleFactor, pos.value)
    }

    /**
     * Releases the default map view listener.
     */
    override fun onReleased() {
        // After release the listener is null, so every setOn... call is ignored and every getOn...
        // returns null.
        defaultMapViewListener?.release()
        defaultMapViewListener = null
    }

    /**
     * Native release function.
     */
    protected override external fun releaseNative(address: Long)

    /** Scrolls the view by the given offsets. */
    public external fun scroll(dx: Float, dy: Float)

    /**
     * Starts a fling with the given velocity.
     *
     * @param velocityX velocity on the x axis
     * @param velocityY velocity on the y axis
     */
    public external fun fling(velocityX: Float, velocityY: Float)

    /**
     * Checks the map's camera state.
     *
     * @return Returns true if MapView animation is in progress.
     */
    public external fun isAnimationInProgress(): Boolean

    /**
     * Check if the map camera is in motion.
     *
     * @return True if the map is currently moving.
     */
    public external fun isCameraMoving(): Boolean

    /**
     * Sets the clipping area rectangle.
     *
     * @param area can be null to disable the clipping.
     */
    public external fun setClippingArea(area: RectF?)

    /** Check if the position is tracked on the map. */
    public external fun isTrackedPositions(): Boolean

    /** Check if the MapView follows the position. */
    public external fun isFollowingPosition(): Boolean

    /**
     * Checks if the following position touch handler is modified.
     */
    public external fun isFollowingPositionTouchHandlerModified(): Boolean

    /**
     * Starts following the position when [following] is true, otherwise stops following it.
     *
     * @param restoreCameraMode passed to [stopFollowingPosition] when [following] is false.
     */
    public fun followPosition(
        following: Boolean = true,
        animation: Animation = Animation(EAnimation.Linear, 900),
        zoomLevel: Int = -1,
        viewAngle: Double = Double.MAX_VALUE,
        navArrow: MapSceneObject? = null,
        trackMethod: ((Double, Tuple3d?) -> Double)? = null,
        restoreCameraMode: Boolean = false
    ) {
        // restoreCameraMode matters only when stopping. The animation, zoom, angles, arrow and
        // track method matter only when starting.
        if (following) {
            startFollowingPosition(
                animation,
                zoomLevel,
                viewAngle,
                navArrow,
                trackMethod
            )
        } else stopFollowingPosition(restoreCameraMode)
    }

    /**
     * Sets the followed position camera focus to the center of the viewport.
     */
    public fun resetFollowPositionCameraFocus() {
        // The focus is half the viewport's width and height, without its x and y offset; a 1080 by
        // 1920 viewport gives (540, 960). Nothing changes when there is no viewport or no follow
        // position preferences.
        val rect = viewportF ?: return
        val x = rect.width * 0.5f
        val y = rect.height * 0.5f
        getPreferences()?.followPositionPreferences?.cameraFocus = XyF(x, y)
    }

    /**
     * Makes paths visible in the MapView with a specified border and fill colors, line widths
     *
     * @param paths The paths to be shown
     * @param border The border color. If null, the border is not displayed.
     * @param fill The fill color. If null, the path is not filled with a color (transparent).
     * @param szBorder The border width. If -1 the default value is considered.
     * @param szInner The inner line's width. If -1 the default value is considered.
     */
    public fun displayPaths(
        paths: ArrayList<Path>,
        border: Rgba? = null,
        fill: Rgba? = null,
        szBorder: Double = -1.0,
        szInner: Double = -1.0
    ) {
        // getPreferences() is fetched again for every path, and the result of each add is ignored.
        // An empty list does nothing.
        return paths.forEach {
            getPreferences()?.paths?.add(it, border, fill, szBorder, szInner)
        }
    }

    /**
     * Makes a path visible in the MapView with a specified border and fill colors, line widths
     *
     * @param path The path to be shown
     * @param border The border color. If null, the border is not displayed.
     * @param fill The fill color. If null, the path is not filled with a color (transparent).
     * @param szBorder The border width. If -1 the default value is considered.
     * @param szInner The inner line's width. If -1 the default value is considered.
     */
    public fun displayPath(
        path: Path,
        border: Rgba? = null,
        fill: Rgba? = null,
        szBorder: Double = -1.0,
        szInner: Double = -1.0
    ): Boolean {
        // Yields true when add returns a non-null result. It yields false when the preferences,
        // the path collection or that result is null.
        return getPreferences()?.paths?.run {
            add(path, border, fill, szBorder, szInner)
        }?.let {
            true
        } ?: false
    }

    /** Hide a previously visible path. */
    public fun hidePath(path: Path) {
        getPreferences()?.paths?.remove(path)
    }

    /**
     * Makes a path visible in the MapView with a specified border and fill colors, line widths and optionally
     * centers the view.
     *
     * @param path The path to be shown
     * @param border The border color. If null, the border is not displayed.
     * @param fill The fill color. If null, the path is not filled with a color (transparent).
     * @param szBorder The border width. If -1 the default value is considered.
     * @param szInner The inner line's width. If -1 the default value is considered.
     * @param doCenterOn If true, the view is centered on the path.
     */
    public fun presentPath(
        path: Path,
        border: Rgba? = null,
        fill: Rgba? = null,
        szBorder: Double = -1.0,
        szInner: Double = -1.0,
        doCenterOn: Boolean = true,
        animation: Animation = Animation(EAnimation.Linear, 1000),
        zoomLevel: Int = -1
    ) {
        // Centering does not depend on whether displayPath succeeded. A path whose area is null is
        // never centered.
        displayPath(path, border, fill, szBorder, szInner)
        if (doCenterOn) {
            path.area?.apply {
                // Falls back to a default Xy when there is no cursor screen position.
                centerOnArea(this, zoomLevel, cursorScreenPosition() ?: Xy(), animation)
            }
        }
    }

    /**
     * Makes a route visible in the MapView and optionally centers the view. Optionally displays a bubble
     * with the route time, length and optionally traffic, ferry or toll icons.
     *
     *  @param route The route to be shown
     *  @param displayBubble Display a bubble on the route containing route time and length
     *  @param displayRouteName True - time and length info displayed on the bubble. False - no info is displayed.
     *  @param displayTrafficIcon True - display traffic info on the route time.
     *  @param displayFerryIcon True - display ferry icon
     *  @param displayTollIcon True - display toll icon
     *  @param centerMapView If true, the view is centered on the route.
     *  @param routeRenderSettings If not null, the route is added with these render settings.
     */
    public fun presentRoute(
        route: Route,
        displayBubble: Boolean = false,
        displayRouteName: Boolean = true,
        displayTrafficIcon: Boolean = true,
        displayFerryIcon: Boolean = true,
        displayTollIcon: Boolean = true,
        centerMapView: Boolean = true,
        animation: Animation = Animation(EAnimation.Linear, 1000),
        displayMode: ERouteDisplayMode = ERouteDisplayMode.Full,
        edgeAreaInsets: Rect? = null,
        routeRenderSettings: RouteRenderSettings? = null
    ): Boolean {
        // With render settings, only this route is added, through addWithRenderSettings, and
        // setMainRoute is not called. Without them the call goes through presentRoutes with a null
        // main route, so this route becomes the main one.
        if (routeRenderSettings != null) {
            return getPreferences()?.routes?.run {
                // Insets are applied only when given. Otherwise the insets set earlier stay in
                // effect for the centering below.
                edgeAreaInsets?.apply {
                    setEdgeAreaInsets(this)
                }
                var bubbleText = ""
                // Icons are appended in traffic, toll, ferry order. One that is disabled or
                // unavailable is left out, and the icons after it move up one position in the
                // list.
                val images = ArrayList<Image>()
                if (displayBubble) {
                    // With the name hidden, the bubble text is only the "%%0%%" placeholder.
                    bubbleText =
                        if (displayRouteName) formatRouteName(route, displayTrafficIcon) else "%%0%%"

                    if (displayTrafficIcon)
                        GemUtil.getTrafficIcon(route)?.apply {
                            images.add(this)
                        }
                    if (displayTollIcon && route.hasTollRoads()) {
                        ImageDatabase.getTollImage()?.apply {
                            images.add(this)
                        }
                    }
                    if (displayFerryIcon && route.hasFerryConnections()) {
                        ImageDatabase.getFerryImage()?.apply {
                            images.add(this)
                        }
                    }
                }
                addWithRenderSettings(route, routeRenderSettings, bubbleText, images)
                if (centerMapView) {
                    // Centers after the route is added, using the viewport minus the stored edge
                    // area insets.
                    centerOnRoutes(arrayListOf(route), displayMode, getFreeSpace(), animation)
                }
                true
            } ?: false
        } else return presentRoutes(
            arrayListOf(route),
            null,
            displayBubble,
            displayRouteName,
            displayTrafficIcon,
            displayFerryIcon,
            displayTollIcon,
            centerMapView,
            animation,
            displayMode,
            edgeAreaInsets
        )
    }

    /**
     * Makes routes visible in the MapView and optionally centers the view. Optionally displays a bubble
     * with the route time, length and optionally traffic, ferry or toll icons.
     *
     *  @param routes The list of routes to be shown
     *  @param mainRoute The main route of the list; the first route is used when null
     *  @param displayBubble Display a bubble on the route containing route time and length
     *  @param displayRouteName True - time and length info displayed on the bubble. False - no info is displayed.
     *  @param displayTrafficIcon True - display traffic info on the route time.
     *  @param displayFerryIcon True - display ferry icon
     *  @param displayTollIcon True - display toll icon
     *  @param centerMapView If true, the view is centered on the routes.
     *  @param animation A valid animation object that defines how the view transitions to the new position.
     *  @param displayMode The display mode used when centering on the routes.
     */
    public fun presentRoutes(
        routes: ArrayList<Route>,
        mainRoute: Route? = null,
        displayBubble: Boolean = false,
        displayRouteName: Boolean = true,
        displayTrafficIcon: Boolean = true,
        displayFerryIcon: Boolean = true,
        displayTollIcon: Boolean = true,
        centerMapView: Boolean = true,
        animation: Animation = Animation(EAnimation.Linear, 1000),
        displayMode: ERouteDisplayMode = ERouteDisplayMode.Full,
        edgeAreaInsets: Rect? = null
    ): Boolean {
        // Returns false only when the preferences or their route collection is unavailable. An
        // empty list still returns true.
        return getPreferences()?.routes?.run {
            edgeAreaInsets?.apply {
                setEdgeAreaInsets(this)
            }
            var mainRt = mainRoute
            // The first route becomes main when none is given. With an empty list and no main
            // route, null is passed to setMainRoute.
            if (mainRt == null && routes.size > 0)
                mainRt = routes[0]
            routes.forEach { route ->
                var bubbleText = ""
                // Same icon order as in presentRoute: traffic, toll, ferry. Skipped icons shift
                // the later ones up.
                val images = ArrayList<Image>()
                if (displayBubble) {
                    bubbleText =
                        if (displayRouteName) formatRouteName(route, displayTrafficIcon) else "%%0%%"

                    if (displayTrafficIcon)
                        GemUtil.getTrafficIcon(route)?.apply {
                            images.add(this)
                        }
                    if (displayTollIcon && route.hasTollRoads()) {
                        ImageDatabase.getTollImage()?.apply {
                            images.add(this)
                        }
                    }
                    if (displayFerryIcon && route.hasFerryConnections()) {
                        ImageDatabase.getFerryImage()?.apply {
                            images.add(this)
                        }
                    }
                }
                // Every route is added with the same false flag. Which route is main is decided
                // once, after the loop, by setMainRoute.
                addWithAttributes(route, false, bubbleText, images)
            }
            this.mainRoute = mainRt
            if (centerMapView) {
                // Centers on all routes together, within the viewport reduced by the stored
                // insets.
                centerOnRoutes(routes, displayMode, getFreeSpace(), animation)
            }
            true
        } ?: false
    }

    /** Returns the viewport reduced by the edge area insets, if any. */
    private fun getFreeSpace(): Rect {
        // Returns an empty Rect when there is no viewport. Otherwise the insets' x and y are added
        // to the viewport's x and y, and the insets' right and bottom are subtracted from the
        // viewport's right and bottom. With no stored insets the viewport is returned as is.
        val rect = viewport ?: return Rect()
        return edgeAreaInsets?.let { insets ->
            Rect(
                rect.x + insets.x,
                rect.y + insets.y,
                rect.right - insets.right,
                rect.bottom - insets.bottom
            )
        } ?: rect
    }

    /**
     * Starts tracking positions received from a data source at the given update period, using the given
     * marker collection render settings.
     */
    public external fun startTrackPositions(
        updatePositionMs: Int,
        settings: MarkerCollectionRenderSettings,
        dataSource: DataSource? = null
    ): Int

    /** Stops tracking positions. */
    public external fun stopTrackPositions(): Int

    /** Returns the tracked positions. */
    public external fun getTrackedPositions(): Pair<
            ArrayList<Coordinates>,
            Int
            >?

    /** Hide current routes. */
    public fun hideRoutes() = getPreferences()?.routes?.clear()

    /**
     * Converts screen coordinates into WGS84 coordinates. A null may be returned if the screen
     * coordinates do not correspond to a geographical location.
     */
    public external fun transformScreenToWgs(xy: Xy?): Coordinates?

    /**
     * Return the screen coordinates corresponding to given WGS84 coordinates.
     * @param coords the WGS84 coordinates
     * @return the screen coordinates
     */
    public external fun transformWgsToScreen(coords: Coordinates): Xy?

    /**
     * Requests a new render of the view.
     */
    public fun invalidate(): Unit? = screen?.openGLContext?.needsRender()

    public external fun getStyleLayerInfo(coords: Coordinates): ArrayList<StyleLayerInfo>

    public external fun removeAllMarkers()

    public external fun removeRouteGeometry()

    public external fun removeNavigationInstructionGeometry()

    public external fun getNearestLocations(coordinates: Coordinates): ArrayList<Landmark>

    public external fun getClosestAddress(
        coordinates: Coordinates,
        radiusInMeters: Int,
        onlyCity: Boolean
    ): Landmark?

    public external fun skipAnimation()

    public external fun canZoom(zoomLevel: Int, xy: Xy): Boolean

    public external fun getOptimalRoutesCenterViewport(
        routesList: ArrayList<Route>,
        viewRc: Rect?,
    ): Rect?

    public external fun highlightHoveredMapLabel(
        pt: Xy?,
        selectMapObjects: Boolean,
    ): Int

    public external fun displayOverlayItemFieldOfView(
        settings: MarkerRenderSettings,
        overlayItem: OverlayItem,
        groupName: String,
    )

    public external fun hideCustomMarkers(groupName: String)

    public external fun getVisibleRouteInterval(
        route: Route,
        clipRect: Rect?,
    ): Xy?

    public external fun activateHighlightLandmarks(
        landmarks: ArrayList<Landmark>,
        renderSettings: HighlightRenderSettings? = null,
        highlightId: Int = 0
    )

    public external fun activateOverlayItemsHighlight(
        overlays: ArrayList<OverlayItem>,
        renderSettings: HighlightRenderSettings? = null,
        highlightId: Int = 0
    )

    public external fun deactivateAllHighlights()

    /** Center the MapView on a list of routes. */
    private external fun nCenterOnRoutes(
        routes: ArrayList<Route>,
        displayMode: Int,
        rc: Rect?,
        animation: Animation
    )

    private external fun maxZoomLevel(): Int

    private external fun nSetMaxZoomLevel(value: Int)

    private external fun nSetZoomLevel(
        zoomLevel: Int,
        duration: Int,
        xy: Xy?
    ): Int

    private external fun maxSlippyZoomLevel(): Double

    private external fun nSetSlippyZoomLevel(
        zoomLevel: Double,
        duration: Int,
        xy: Xy?
    ): Double

    private external fun zoomLevel(): Int

    private external fun minZoomLevel(): Int

    private external fun nSetMinZoomLevel(value: Int)

    private external fun slippyZoomLevel(): Double

    private external fun cursorWgsPosition(): Coordinates?

    private external fun cursorSelectionLandmarks(): ArrayList<Landmark>

    private external fun cursorSelectionStreets(): ArrayList<Landmark>

    private external fun cursorSelectionOverlayItems(): ArrayList<OverlayItem>

    private external fun cursorSelectionTrafficEvents(): ArrayList<TrafficEvent>

    private external fun cursorSelectionRoutes(): ArrayList<Route>

    private external fun cursorSelectionMarkers(): ArrayList<MarkerMatch>

    private external fun cursorSelectionPath(): Path?

    private external fun cursorSelectionSceneObject(): MapSceneObject?

    private external fun nSetCursorScreenPosition(xy: Xy?)

    private external fun cursorScreenPosition(): Xy?

    private external fun nGetTransferStatistics(serviceType: Int): TransferStatistics

    private external fun extensions(): MapServiceExtensions

    private external fun nAddGeoJsonAsMarkerCollectionPath(
        path: String,
        listener: ProgressListener,
        filters: ArrayList<String>,
        prefix: String,
        jsonParams: ArrayList<Parameter>?,
        importPolygonAsArea: Boolean
    ): Pair<ArrayList<MarkerCollection>, Int>?

    private external fun nAddGeoJsonAsMarkerCollectionData(
        data: DataBuffer,
        name: String,
        listener: ProgressListener,
        filters: ArrayList<String>,
        prefix: String,
        jsonParams: ArrayList<Parameter>?,
        importPolygonAsArea: Boolean
    ): Pair<ArrayList<MarkerCollection>, Int>?

    private external fun nAddGeoJsonAsMarkerCollectionGrabber(
        grabber: (dataBuffer: DataBuffer) -> Int,
        size: Int,
        name: String,
        listener: ProgressListener,
        filters: ArrayList<String>,
        prefix: String,
        jsonParams: ArrayList<Parameter>?,
        importPolygonAsArea: Boolean
    ): Pair<ArrayList<MarkerCollection>, Int>?

    private external fun nSetWatermarkLogoProperties(pos: Int, sizeMM: Float, alpha: Float)

    public external fun setWatermarkLogoVisibility(visible: Boolean)

    private external fun nSetWatermarkText(
        line1: String,
        line2: String,
        scaleFactor: Float,
        pos: Int
    )

    private external fun nSetCamera(value: MapCamera)

    /** Sets a rectangle around the view's borders used for centering Routes. */
    public fun setEdgeAreaInsets(rect: Rect) {
        // Only stores the rectangle. It takes effect the next time presentRoute or presentRoutes
        // centers the view.
        edgeAreaInsets = rect
    }

    /**
     * Generates the bubble text of a route: its distance and time, followed by the icon placeholders.
     *
     * @param route The Route object to format
     * @param displayTrafficIcon Set to true to include the traffic icon placeholder
     * @return A formatted string, or an empty string when the route has no time and distance
     */
    private fun formatRouteName(
        route: Route,
        displayTrafficIcon: Boolean
    ): String {
        val timeDistance: TimeDistance? = route.timeDistance

        // A route without time and distance gets an empty bubble text, even when icons are still
        // added.
        if (timeDistance == null)
            return ""

        val lengths: Int = timeDistance.totalDistance
        val time: Int = timeDistance.totalTime

        // Split in value and unit
        val lengthsDetails = GemUtil.getDistText(lengths, SdkSettings.unitSystem, true)

        val timeDetails = GemUtil.getTimeText(time)

        // Format string
        return if (displayTrafficIcon)
            // String.format is called with no arguments, so each "%%" in the template becomes a
            // single "%". "%%%%0%%%%" therefore comes out as "%%0%%", the same form as the literal
            // used when the route name is hidden.
            String.format(
                "%%%%0%%%% ${lengthsDetails.first} ${lengthsDetails.second} \n%%%%-1%%%% ${timeDetails.first} ${timeDetails.second} %%%%1%%%% %%%%2%%%%"
            )
        else String.format(
            "${lengthsDetails.first} ${lengthsDetails.second} \n${timeDetails.first} ${timeDetails.second} %%%%0%%%% %%%%1%%%%"
        )
    }

    @Deprecated("This method is deprecated and will be removed in future versions.")
    public var onReady: (() -> Unit)?
        get() = defaultMapViewListener?.onReady
        set(value) {
            // Ignored when no listener is attached, as with all the setters below.
            defaultMapViewListener?.onReady = value
        }

    public fun setOnRender(value: (() -> Unit)?) {
        defaultMapViewListener?.onRender = value
    }

    public fun getOnRender(): (() -> Unit)? = defaultMapViewListener?.onRender

    public fun setOnViewportResized(value: ((viewRc: Rect) -> Unit)?) {
        defaultMapViewListener?.onViewportResized = value
    }

    public fun getOnViewportResized(): ((viewRc: Rect) -> Unit)? =
        defaultMapViewListener?.onViewportResized

    public fun setOnPointerDown(value: ((id: Long, xy: Xy) -> Unit)?) {
        defaultMapViewListener?.onPointerDown = value
    }

    public fun getOnPointerDown(): ((id: Long, xy: Xy) -> Unit)? =
        defaultMapViewListener?.onPointerDown

    public fun setOnPointerMove(value: ((id: Long, xy: Xy) -> Unit)?) {
        defaultMapViewListener?.onPointerMove = value
    }

    public fun getOnPointerMove(): ((id: Long, xy: Xy) -> Unit)? =
        defaultMapViewListener?.onPointerMove

    public fun setOnPointerUp(value: ((id: Long, xy: Xy) -> Unit)?) {
        defaultMapViewListener?.onPointerUp = value
    }

    public fun getOnPointerUp(): ((id: Long, xy: Xy) -> Unit)? =
        defaultMapViewListener?.onPointerUp

    public fun setOnAllTouchesUp(value: (() -> Unit)?) {
        defaultMapViewListener?.onAllTouchesUp = value
    }

    public fun getOnAllTouchesUp(): (() -> Unit)? =
        defaultMapViewListener?.onAllTouchesUp

    public fun setOnTouch(value: ((xy: Xy) -> Unit)?) {
        defaultMapViewListener?.onTouch = value
    }

    public fun getOnTouch(): ((xy: Xy) -> Unit)? =
        defaultMapViewListener?.onTouch

    public fun setOnLongDown(value: ((xy: Xy) -> Unit)?) {
        defaultMapViewListener?.onLongDown = value
    }

    public fun getOnLongDown(): ((xy: Xy) -> Unit)? =
        defaultMapViewListener?.onLongDown

    public fun setOnDoubleTouch(value: ((xy: Xy) -> Unit)?) {
        defaultMapViewListener?.onDoubleTouch = value
    }

    public fun getOnDoubleTouch(): ((xy: Xy) -> Unit)? =
        defaultMapViewListener?.onDoubleTouch

    public fun setOnTwoTouches(value: ((xy: Xy) -> Unit)?) {
        defaultMapViewListener?.onTwoTouches = value
    }

    public fun getOnTwoTouches(): ((xy: Xy) -> Unit)? =
        defaultMapViewListener?.onTwoTouches

    public fun setOnTwoDoubleTouches(value: ((xy: Xy) -> Unit)?) {
        defaultMapViewListener?.onTwoDoubleTouches = value
    }

    public fun getOnTwoDoubleTouches(): ((xy: Xy) -> Unit)? =
        defaultMapViewListener?.onTwoDoubleTouches

    public fun setOnMove(value: ((xy: Xy, delta: Xy) -> Unit)?) {
        defaultMapViewListener?.onMove = value
    }

    public fun getOnMove(): ((xy: Xy, delta: Xy) -> Unit)? =
        defaultMapViewListener?.onMove

    public fun setOnTouchMove(value: ((xy: Xy, delta: Xy) -> Unit)?) {
        defaultMapViewListener?.onTouchMove = value
    }

    public fun getOnTouchMove(): ((xy: Xy, delta: Xy) -> Unit)? =
        defaultMapViewListener?.onTouchMove

    public fun setOnSwipe(value: ((speed: Int, degree: Int, inertia: Double) -> Unit)?) {
        defaultMapViewListener?.onSwipe = value
    }

    public fun getOnSwipe(): ((speed: Int, degree: Int, inertia: Double) -> Unit)? =
        defaultMapViewListener?.onSwipe

    public fun setOnPinchSwipe(value: ((xy: Xy, scale: Double, inertia: Double) -> Unit)?) {
        defaultMapViewListener?.onPinchSwipe = value
    }

    public fun getOnPinchSwipe(): ((xy: Xy, scale: Double, inertia: Double) -> Unit)? =
        defaultMapViewListener?.onPinchSwipe

    public fun setOnPinch(value: ((xy: Xy, scale: Xy, scale1stDelta: Xy, scale2ndDelta: Xy, angle: Xy) -> Unit)?) {
        defaultMapViewListener?.onPinch = value
    }

    public fun getOnPinch(): ((xy: Xy, scale: Xy, scale1stDelta: Xy, scale2ndDelta: Xy, angle: Xy) -> Unit)? =
        defaultMapViewListener?.onPinch

    public fun setOnShove(value: ((scale: Double, scale1stDelta: Xy, scale2ndDelta: Xy, angle: Xy) -> Unit)?) {
        defaultMapViewListener?.onShove = value
    }

    public fun getOnShove(): ((scale: Double, scale1stDelta: Xy, scale2ndDelta: Xy, angle: Xy) -> Unit)? =
        defaultMapViewListener?.onShove

    public fun setOnTouchPinch(value: ((scale1stDelta: Xy, scale2ndDelta: Xy, scale1stScaledDelta: Xy, scale2ndScaledDelta: Xy) -> Unit)?) {
        defaultMapViewListener?.onTouchPinch = value
    }

    public fun getOnTouchPinch(): ((scale1stDelta: Xy, scale2ndDelta: Xy, scale1stScaledDelta: Xy, scale2ndScaledDelta: Xy) -> Unit)? =
        defaultMapViewListener?.onTouchPinch

    public fun setOnViewPrepareRender(value: (() -> Unit)?) {
        defaultMapViewListener?.onViewPrepareRender = value
    }

    public fun getOnViewPrepareRender(): (() -> Unit)? =
        defaultMapViewListener?.onViewPrepareRender

    public fun setOnViewRendered(value: ((dataStatus: EViewDataTransitionStatus, cameraStatus: EViewCameraTransitionStatus) -> Unit)?) {
        defaultMapViewListener?.onViewRendered = value
    }

    public fun getOnViewRendered(): ((dataStatus: EViewDataTransitionStatus, cameraStatus: EViewCameraTransitionStatus) -> Unit)? =
        defaultMapViewListener?.onViewRendered

    public fun setOnCursorSelectionUpdated(value: (() -> Unit)?) {
        defaultMapViewListener?.onCursorSelectionUpdated = value
    }

    public fun getOnCursorSelectionUpdated(): (() -> Unit)? =
        defaultMapViewListener?.onCursorSelectionUpdated

    public fun setOnCursorSelectionUpdatedLandmarks(value: ((landmarks: ArrayList<Landmark>) -> Unit)?) {
        defaultMapViewListener?.onCursorSelectionUpdatedLandmarks = value
    }

    public fun getOnCursorSelectionUpdatedLandmarks(): ((landmarks: ArrayList<Landmark>) -> Unit)? =
        defaultMapViewListener?.onCursorSelectionUpdatedLandmarks

    public fun setOnCursorSelectionUpdatedOverlayItems(value: ((overlays: ArrayList<OverlayItem>) -> Unit)?) {
        defaultMapViewListener?.onCursorSelectionUpdatedOverlayItems =
            value
    }

    public fun getOnCursorSelectionUpdatedOverlayItems(): ((overlays: ArrayList<OverlayItem>) -> Unit)? =
        defaultMapViewListener?.onCursorSelectionUpdatedOverlayItems

    public fun setOnCursorSelectionUpdatedTrafficEvents(value: ((events: ArrayList<TrafficEvent>) -> Unit)?) {
        defaultMapViewListener?.onCursorSelectionUpdatedTrafficEvents =
            value
    }

    public fun getOnCursorSelectionUpdatedTrafficEvents(): ((events: ArrayList<TrafficEvent>) -> Unit)? =
        defaultMapViewListener?.onCursorSelectionUpdatedTrafficEvents

    public fun setOnCursorSelectionUpdatedRoutes(value: ((routes: ArrayList<Route>) -> Unit)?) {
        defaultMapViewListener?.onCursorSelectionUpdatedRoutes = value
    }

    public fun getOnCursorSelectionUpdatedRoutes(): ((routes: ArrayList<Route>) -> Unit)? =
        defaultMapViewListener?.onCursorSelectionUpdatedRoutes

    public fun setOnCursorSelectionUpdatedMarkerMatch(value: ((markers: ArrayList<MarkerMatch>) -> Unit)?) {
        defaultMapViewListener?.onCursorSelectionUpdatedMarkerMatch =
            value
    }

    public fun getOnCursorSelectionUpdatedMarkerMatch(): ((markers: ArrayList<MarkerMatch>) -> Unit)? =
        defaultMapViewListener?.onCursorSelectionUpdatedMarkerMatch

    public fun setOnMapStyleChanged(value: ((type: Long, info: String) -> Unit)?) {
        defaultMapViewListener?.onMapStyleChanged = value
    }

    public fun getOnMapStyleChanged(): ((type: Long, info: String) -> Unit)? =
        defaultMapViewListener?.onMapStyleChanged

    public fun setOnMapAngleUpdated(value: ((value: Double) -> Unit)?) {
        defaultMapViewListener?.onMapAngleUpdated = value
    }

    public fun getOnMapAngleUpdated(): ((value: Double) -> Unit)? =
        defaultMapViewListener?.onMapAngleUpdated

    public fun setOnEnterFollowingPosition(value: (() -> Unit)?) {
        defaultMapViewListener?.onEnterFollowingPosition = value
    }

    public fun getOnEnterFollowingPosition(): (() -> Unit)? =
        defaultMapViewListener?.onEnterFollowingPosition

    public fun setOnExitFollowingPosition(value: (() -> Unit)?) {
        defaultMapViewListener?.onExitFollowingPosition = value
    }

    public fun getOnExitFollowingPosition(): (() -> Unit)? =
        defaultMapViewListener?.onExitFollowingPosition


    public companion object {
        // Maximum gap between two pinch scale() events that still belong to the same gesture
        private const val PINCH_GESTURE_GAP_MS = 500L

        // Zoom levels the map changes per doubling of scale while pinching. Increase to zoom faster
        // with the same gesture, decrease to zoom slower.
        private const val PINCH_ZOOM_LEVELS_PER_DOUBLING = 10.0

        private external fun nProduce(
            screen: Screen,
            screenRatio: RectF,
            listener: MapViewListener? = null,
            camera: MapCamera? = null
        ): MapView?

        private external fun nProduceByContext(
            context: IOpenGLContext,
            listener: MapViewListener? = null
        ): MapView?

        public fun produce(
            screen: Screen,
            screenRatio: RectF,
            camera: MapCamera? = null,
            postLambdasOnMain: Boolean = true
        ): MapView? {
            // Created before the view because the native call receives it. It is stored on the
            // view only when that call returns a view.
            val listener = MapViewListenerLambdaImpl(postLambdasOnMain)
            val mapView: MapView =
                nProduce(screen, screenRatio, listener, camera) ?: return null
            // Lets the setOn... methods reach the same listener instance the native view was
            // created with.
            mapView.defaultMapViewListener = listener
            return mapView
        }

        public fun produceByContext(
            context: IOpenGLContext,
            postLambdasOnMain: Boolean = true
        ): MapView? {
            // Same order as in produce: the listener is handed to the native call first and stored
            // only on success.
            val listener = MapViewListenerLambdaImpl(postLambdasOnMain)
            val mapView: MapView = nProduceByContext(context, listener) ?: return null
            mapView.defaultMapViewListener = listener
            return mapView
        }
    }
}
