/*
 * Adapts the MapViewListener callbacks to optional Kotlin function properties, so a caller can
 * pass lambdas for only the events it wants. Every override follows the same path. It returns at
 * once if its property is null. Otherwise it invokes the property either directly on the calling
 * thread or inside a lambda handed to Util.postOnMain, depending on postOnMain fixed at
 * construction. The function properties are mutable and are read again at the moment of
 * invocation. Reassigning or clearing one therefore affects later dispatches, and also any posted
 * lambda that has not yet run.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.Path
import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.TrafficEvent
import com.lorvonex.sdk.util.Util

import java.util.ArrayList

/**
 * Every constructor parameter defaults to null except postOnMain, which defaults to true, so
 * MapViewListenerLambdaImpl() with no arguments is a listener whose overrides all return without
 * doing anything. Named arguments let a caller set any subset, for example
 * MapViewListenerLambdaImpl(onTouch = { pos -> ... }). postOnMain is a val, so the dispatch mode
 * cannot change after construction, while each callback is a var that can be replaced or set to
 * null at any time.
 */
class MapViewListenerLambdaImpl(
    val postOnMain: Boolean = true,
    var onReady: (() -> Unit)? = null,
    var onRender: (() -> Unit)? = null,
    var onViewportResized: ((Rect) -> Unit)? = null,
    var onPointerDown: ((Long, Xy) -> Unit)? = null,
    var onPointerMove: ((Long, Xy) -> Unit)? = null,
    var onPointerUp: ((Long, Xy) -> Unit)? = null,
    var onAllTouchesUp: (() -> Unit)? = null,
    var onTouch: ((Xy) -> Unit)? = null,
    var onLongDown: ((Xy) -> Unit)? = null,
    var onDoubleTouch: ((Xy) -> Unit)? = null,
    var onTwoTouches: ((Xy) -> Unit)? = null,
    var onTwoDoubleTouches: ((Xy) -> Unit)? = null,
    var onMove: ((Xy, Xy) -> Unit)? = null,
    var onTouchMove: ((Xy, Xy) -> Unit)? = null,
    var onSwipe: ((Int, Int, Double) -> Unit)? = null,
    var onPinchSwipe: ((Xy, Double, Double) -> Unit)? = null,
    var onPinch: ((Xy, Xy, Xy, Xy, Xy) -> Unit)? = null,
    var onShove: ((Double, Xy, Xy, Xy) -> Unit)? = null,
    var onTouchPinch: ((Xy, Xy, Xy, Xy) -> Unit)? = null,
    var onViewPrepareRender: (() -> Unit)? = null,
    var onViewRendered: ((EViewDataTransitionStatus, EViewCameraTransitionStatus) -> Unit)? = null,
    var onCursorSelectionUpdated: (() -> Unit)? = null,
    var onCursorSelectionUpdatedPath: ((Path?) -> Unit)? = null,
    var onCursorSelectionUpdatedMapSceneObject: ((MapSceneObject?) -> Unit)? = null,
    var onCursorSelectionUpdatedLandmarks: ((java.util.ArrayList<Landmark>) -> Unit)? = null,
    var onCursorSelectionUpdatedOverlayItems: ((java.util.ArrayList<OverlayItem>) -> Unit)? = null,
    var onCursorSelectionUpdatedTrafficEvents: ((java.util.ArrayList<TrafficEvent>) -> Unit)? = null,
    var onCursorSelectionUpdatedRoutes: ((java.util.ArrayList<Route>) -> Unit)? = null,
    var onCursorSelectionUpdatedMarkerMatch: ((java.util.ArrayList<MarkerMatch>) -> Unit)? = null,
    var onHoveredMapLabelHighlightedLandmark: ((Landmark) -> Unit)? = null,
    var onHoveredMapLabelHighlightedOverlayItem: ((OverlayItem) -> Unit)? = null,
    var onHoveredMapLabelHighlightedTrafficEvent: ((TrafficEvent) -> Unit)? = null,
    var onMapStyleChanged: ((Long, String) -> Unit)? = null,
    var onMapAngleUpdated: ((Double) -> Unit)? = null,
    var onEnterFollowingPosition: (() -> Unit)? = null,
    var onExitFollowingPosition: (() -> Unit)? = null,
    var onEnterTouchHandlerModifyFollowingPosition: (() -> Unit)? = null,
    var onExitTouchHandlerModifyFollowingPosition: (() -> Unit)? = null,
) : MapViewListener() {

    override fun onReady() {
        // Checking the property before branching means a null callback costs no Util.postOnMain
        // call and no lambda allocation.
        onReady ?: return
        if (postOnMain) {
            Util.postOnMain {
                // The property is read here, when the posted lambda runs, not captured at post
                // time. If it was set to null meanwhile, ?. skips the call; if it was replaced,
                // the new function runs.
                onReady?.invoke()
            }
        } else {
            // ?. is still required because Kotlin cannot smart-cast a mutable var property after
            // the null check above. It also skips the call if the property became null between
            // that check and this line.
            onReady?.invoke()
        }
    }

    override fun onRender() {
        // Same early return as onReady. With postOnMain true, each non-null dispatch allocates one
        // lambda and passes it to Util.postOnMain, so a per-frame event creates one posted task
        // per call.
        onRender ?: return
        if (postOnMain) {
            Util.postOnMain {
                onRender?.invoke()
            }
        } else {
            onRender?.invoke()
        }
    }

    override fun onViewportResized(rect: Rect) {
        onViewportResized ?: return
        if (postOnMain) {
            Util.postOnMain {
                // rect is captured by the lambda when onViewportResized is called. The callback
                // receives this event's Rect object even if the lambda runs after further resize
                // events.
                onViewportResized?.invoke(rect)
            }
        } else {
            onViewportResized?.invoke(rect)
        }
    }

    override fun onPointerDown(ptrId: Long, pos: Xy) {
        onPointerDown ?: return
        if (postOnMain) {
            Util.postOnMain {
                // ptrId and pos are captured as this event's values. A deferred run still reports
                // the pointer id and position of the down event that produced it.
                onPointerDown?.invoke(ptrId, pos)
            }
        } else {
            onPointerDown?.invoke(ptrId, pos)
        }
    }

    override fun onPointerMove(ptrId: Long, pos: Xy) {
        onPointerMove ?: return
        if (postOnMain) {
            Util.postOnMain {
                onPointerMove?.invoke(ptrId, pos)
            }
        } else {
            onPointerMove?.invoke(ptrId, pos)
        }
    }

    override fun onPointerUp(ptrId: Long, pos: Xy) {
        onPointerUp ?: return
        if (postOnMain) {
            Util.postOnMain {
                onPointerUp?.invoke(ptrId, pos)
            }
        } else {
            onPointerUp?.invoke(ptrId, pos)
        }
    }

    // The no-argument event is forwarded as is; nothing here tracks which pointers are down.
    override fun onAllTouchesUp() {
        onAllTouchesUp ?: return
        if (postOnMain) {
            Util.postOnMain {
                onAllTouchesUp?.invoke()
            }
        } else {
            onAllTouchesUp?.invoke()
        }
    }

    override fun onTouch(pos: Xy) {
        // This and the following single-position gestures differ only in which property they read.
        // Setting onTouch has no effect on onLongDown, onDoubleTouch, onTwoTouches or
        // onTwoDoubleTouches.
        onTouch ?: return
        if (postOnMain) {
            Util.postOnMain {
                onTouch?.invoke(pos)
            }
        } else {
            onTouch?.invoke(pos)
        }
    }

    override fun onLongDown(pos: Xy) {
        onLongDown ?: return
        if (postOnMain) {
            Util.postOnMain {
                onLongDown?.invoke(pos)
            }
        } else {
            onLongDown?.invoke(pos)
        }
    }

    override fun onDoubleTouch(pos: Xy) {
        onDoubleTouch ?: return
        if (postOnMain) {
            Util.postOnMain {
                onDoubleTouch?.invoke(pos)
            }
        } else {
            onDoubleTouch?.invoke(pos)
        }
    }

    override fun onTwoTouches(pos: Xy) {
        onTwoTouches ?: return
        if (postOnMain) {
            Util.postOnMain {
                onTwoTouches?.invoke(pos)
            }
        } else {
            onTwoTouches?.invoke(pos)
        }
    }

    override fun onTwoDoubleTouches(pos: Xy) {
        onTwoDoubleTouches ?: return
        if (postOnMain) {
            Util.postOnMain {
                onTwoDoubleTouches?.invoke(pos)
            }
        } else {
            onTwoDoubleTouches?.invoke(pos)
        }
    }

    override fun onMove(start: Xy, end: Xy) {
        // onMove and onTouchMove share the same (start, end) signature but are separate
        // properties. Each is dispatched only when its own override is called.
        onMove ?: return
        if (postOnMain) {
            Util.postOnMain {
                onMove?.invoke(start, end)
            }
        } else {
            onMove?.invoke(start, end)
        }
    }

    override fun onTouchMove(start: Xy, end: Xy) {
        onTouchMove ?: return
        if (postOnMain) {
            Util.postOnMain {
                onTouchMove?.invoke(start, end)
            }
        } else {
            onTouchMove?.invoke(start, end)
        }
    }

    override fun onSwipe(distX: Int, distY: Int, speedMMPerSec: Double) {
        // distX, distY and speedMMPerSec are forwarded unchanged and in the same order. No check
        // or conversion happens here, so zero or negative distances reach the callback as given.
        onSwipe ?: return
        if (postOnMain) {
            Util.postOnMain {
                onSwipe?.invoke(distX, distY, speedMMPerSec)
            }
        } else {
            onSwipe?.invoke(distX, distY, speedMMPerSec)
        }
    }

    override fun onPinchSwipe(
        centerPosInPix: Xy, zoomingSpeedInMMPerSec: Double, rotatingSpeedInMMPerSec: Double
    ) {
        onPinchSwipe ?: return
        if (postOnMain) {
            Util.postOnMain {
                // The three values keep their positional order. A lambda of type (Xy, Double,
                // Double) must treat the first Double as the zooming speed and the second as the
                // rotating speed.
                onPinchSwipe?.invoke(centerPosInPix, zoomingSpeedInMMPerSec, rotatingSpeedInMMPerSec)
            }
        } else {
            onPinchSwipe?.invoke(centerPosInPix, zoomingSpeedInMMPerSec, rotatingSpeedInMMPerSec)
        }
    }

    override fun onPinch(
        start1: Xy, start2: Xy, end1: Xy, end2: Xy, center: Xy
    ) {
        onPinch ?: return
        if (postOnMain) {
            Util.postOnMain {
                // The lambda type has five unnamed Xy parameters, so the caller's lambda must rely
                // on position. The order is start1, start2, end1, end2, center.
                onPinch?.invoke(start1, start2, end1, end2, center)
            }
        } else {
            onPinch?.invoke(start1, start2, end1, end2, center)
        }
    }

    override fun onShove(
        pointersAngleDeg: Double, initial: Xy, start: Xy, end: Xy
    ) {
        onShove ?: return
        if (postOnMain) {
            Util.postOnMain {
                // The Double angle comes first, followed by the three points initial, start and
                // end, matching the property's type.
                onShove?.invoke(pointersAngleDeg, initial, start, end)
            }
        } else {
            onShove?.invoke(pointersAngleDeg, initial, start, end)
        }
    }

    override fun onTouchPinch(
        start1: Xy, start2: Xy, end1: Xy, end2: Xy
    ) {
        onTouchPinch ?: return
        if (postOnMain) {
            Util.postOnMain {
                // Same positional order as onPinch but without the center point.
                onTouchPinch?.invoke(start1, start2, end1, end2)
            }
        } else {
            onTouchPinch?.invoke(start1, start2, end1, end2)
        }
    }

    override fun onViewPrepareRender() {
        onViewPrepareRender ?: return
        if (postOnMain) {
            Util.postOnMain {
                onViewPrepareRender?.invoke()
            }
        } else {
            onViewPrepareRender?.invoke()
        }
    }

    override fun onViewRendered(
        tivStatus: EViewDataTransitionStatus, camStatus: EViewCameraTransitionStatus
    ) {
        onViewRendered ?: return
        if (postOnMain) {
            Util.postOnMain {
                // Both statuses are delivered together in one call; neither is checked or filtered
                // here.
                onViewRendered?.invoke(tivStatus, camStatus)
            }
        } else {
            onViewRendered?.invoke(tivStatus, camStatus)
        }
    }

    override fun onCursorSelectionUpdated() {
        // This override does not trigger the typed selection callbacks below. Each of those runs
        // only when its own override is called.
        onCursorSelectionUpdated ?: return
        if (postOnMain) {
            Util.postOnMain {
                onCursorSelectionUpdated?.invoke()
            }
        } else {
            onCursorSelectionUpdated?.invoke()
        }
    }

    override fun onCursorSelectionUpdatedPath(path: Path?) {
        // The early return tests the callback, not the argument, so a null path is forwarded to a
        // set callback as null.
        onCursorSelectionUpdatedPath ?: return
        if (postOnMain) {
            Util.postOnMain {
                onCursorSelectionUpdatedPath?.invoke(path)
            }
        } else {
            onCursorSelectionUpdatedPath?.invoke(path)
        }
    }

    override fun onCursorSelectionUpdatedMapSceneObject(obj: MapSceneObject?) {
        // A null obj is forwarded unchanged, as with onCursorSelectionUpdatedPath.
        onCursorSelectionUpdatedMapSceneObject ?: return
        if (postOnMain) {
            Util.postOnMain {
                onCursorSelectionUpdatedMapSceneObject?.invoke(obj)
            }
        } else {
            onCursorSelectionUpdatedMapSceneObject?.invoke(obj)
        }
    }

    override fun onCursorSelectionUpdatedLandmarks(list: java.util.ArrayList<Landmark>) {
        onCursorSelectionUpdatedLandmarks ?: return
        if (postOnMain) {
            Util.postOnMain {
                // The list is passed by reference without copying in this class. When posted, the
                // callback sees the same ArrayList object, including any changes made to it before
                // the lambda runs.
                onCursorSelectionUpdatedLandmarks?.invoke(list)
            }
        } else {
            onCursorSelectionUpdatedLandmarks?.invoke(list)
        }
    }

    override fun onCursorSelectionUpdatedOverlayItems(list: java.util.ArrayList<OverlayItem>) {
        onCursorSelectionUpdatedOverlayItems ?: return
        if (postOnMain) {
            Util.postOnMain {
                // Same reference passing as the landmarks override, with OverlayItem elements.
                onCursorSelectionUpdatedOverlayItems?.invoke(list)
            }
        } else {
            onCursorSelectionUpdatedOverlayItems?.invoke(list)
        }
    }

    override fun onCursorSelectionUpdatedTrafficEvents(list: java.util.ArrayList<TrafficEvent>) {
        onCursorSelectionUpdatedTrafficEvents ?: return
        if (postOnMain) {
            Util.postOnMain {
                // Same reference passing as the landmarks override, with TrafficEvent elements.
                onCursorSelectionUpdatedTrafficEvents?.invoke(list)
            }
        } else {
            onCursorSelectionUpdatedTrafficEvents?.invoke(list)
        }
    }

    override fun onCursorSelectionUpdatedRoutes(list: java.util.ArrayList<Route>) {
        onCursorSelectionUpdatedRoutes ?: return
        if (postOnMain) {
            Util.postOnMain {
                // Same reference passing as the landmarks override, with Route elements.
                onCursorSelectionUpdatedRoutes?.invoke(list)
            }
        } else {
            onCursorSelectionUpdatedRoutes?.invoke(list)
        }
    }

    // ArrayList here resolves through the import to java.util.ArrayList, the same type the other
    // list overrides spell out in full.
    override fun onCursorSelectionUpdatedMarkerMatch(list: ArrayList<MarkerMatch>) {
        onCursorSelectionUpdatedMarkerMatch ?: return
        if (postOnMain) {
            Util.postOnMain {
                onCursorSelectionUpdatedMarkerMatch?.invoke(list)
            }
        } else {
            onCursorSelectionUpdatedMarkerMatch?.invoke(list)
        }
    }

    override fun onHoveredMapLabelHighlightedLandmark(value: Landmark) {
        // value is non-null in the signature, so the callback receives a Landmark without a null
        // case to handle.
        onHoveredMapLabelHighlightedLandmark ?: return
        if (postOnMain) {
            Util.postOnMain {
                onHoveredMapLabelHighlightedLandmark?.invoke(value)
            }
        } else {
            onHoveredMapLabelHighlightedLandmark?.invoke(value)
        }
    }

    override fun onHoveredMapLabelHighlightedOverlayItem(value: OverlayItem) {
        // Same forwarding as the landmark variant, with a non-null OverlayItem.
        onHoveredMapLabelHighlightedOverlayItem ?: return
        if (postOnMain) {
            Util.postOnMain {
                onHoveredMapLabelHighlightedOverlayItem?.invoke(value)
            }
        } else {
            onHoveredMapLabelHighlightedOverlayItem?.invoke(value)
        }
    }

    override fun onHoveredMapLabelHighlightedTrafficEvent(value: TrafficEvent) {
        // Same forwarding as the landmark variant, with a non-null TrafficEvent.
        onHoveredMapLabelHighlightedTrafficEvent ?: return
        if (postOnMain) {
            Util.postOnMain {
                onHoveredMapLabelHighlightedTrafficEvent?.invoke(value)
            }
        } else {
            onHoveredMapLabelHighlightedTrafficEvent?.invoke(value)
        }
    }

    override fun onMapStyleChanged(id: Long, stylePath: String) {
        // id and stylePath are captured together, so a deferred callback receives the pair from
        // this one event.
        onMapStyleChanged ?: return
        if (postOnMain) {
            Util.postOnMain {
                onMapStyleChanged?.invoke(id, stylePath)
            }
        } else {
            onMapStyleChanged?.invoke(id, stylePath)
        }
    }

    override fun onMapAngleUpdated(angle: Double) {
        // The angle is forwarded exactly as received; no wrapping or normalisation is applied.
        onMapAngleUpdated ?: return
        if (postOnMain) {
            Util.postOnMain {
                onMapAngleUpdated?.invoke(angle)
            }
        } else {
            onMapAngleUpdated?.invoke(angle)
        }
    }

    override fun onEnterFollowingPosition() {
        // Enter and exit are independent properties, and this class does not pair them. If only
        // one is set, the other event returns early without being reported.
        onEnterFollowingPosition ?: return
        if (postOnMain) {
            Util.postOnMain {
                onEnterFollowingPosition?.invoke()
            }
        } else {
            onEnterFollowingPosition?.invoke()
        }
    }

    override fun onExitFollowingPosition() {
        // Runs independently of onEnterFollowingPosition; nothing here checks that an enter event
        // came first.
        onExitFollowingPosition ?: return
        if (postOnMain) {
            Util.postOnMain {
                onExitFollowingPosition?.invoke()
            }
        } else {
            onExitFollowingPosition?.invoke()
        }
    }

    override fun onEnterTouchHandlerModifyFollowingPosition() {
        // Like the following-position pair, the enter and exit events here are dispatched
        // separately and without any state between them.
        onEnterTouchHandlerModifyFollowingPosition ?: return
        if (postOnMain) {
            Util.postOnMain {
                onEnterTouchHandlerModifyFollowingPosition?.invoke()
            }
        } else {
            onEnterTouchHandlerModifyFollowingPosition?.invoke()
        }
    }

    override fun onExitTouchHandlerModifyFollowingPosition() {
        // Last of the pattern. It returns early when null, and otherwise invokes the property
        // directly or through Util.postOnMain.
        onExitTouchHandlerModifyFollowingPosition ?: return
        if (postOnMain) {
            Util.postOnMain {
                onExitTouchHandlerModifyFollowingPosition?.invoke()
            }
        } else {
            onExitTouchHandlerModifyFollowingPosition?.invoke()
        }
    }
}
