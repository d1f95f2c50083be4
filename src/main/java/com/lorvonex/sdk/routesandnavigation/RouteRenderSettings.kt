package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Wraps native render settings. Every property reads and writes native state directly on each
 * access.
 */
class RouteRenderSettings : GemNativeObj {
    constructor() : super()

    /**
     * Private. Kotlin callers create settings only through the no-argument constructor.
     */
    private constructor(nativeAddress: Long) : super(nativeAddress)

    /**
     * The options used for rendering the route. @see ERouteRenderingOption
     */
    var options
        get() = options()
        set(value) = nSetOptions(value)

    /**
     * options stays a raw Int and is not converted through EnumHelp, unlike lineType. Callers
     * supply ERouteRenderingOption values as Int.
     */
    private external fun options(): Int
    private external fun nSetOptions(value: Int)

    /**
     * The color of the inside of the route's lines.
     */
    var innerColor
        get() = innerColor()
        set(value) = nSetInnerColor(value)

    /**
     * Colour accessors are nullable in both directions, so null can be assigned and null can be
     * read back.
     */
    private external fun innerColor(): Rgba?
    private external fun nSetInnerColor(value: Rgba?)

    /**
     * The color of the route outline.
     */
    var outerColor
        get() = outerColor()
        set(value) = nSetOuterColor(value)

    private external fun outerColor(): Rgba?
    private external fun nSetOuterColor(value: Rgba?)

    /**
     * The inner size of the route's lines.
     */
    var innerSize
        get() = innerSize()
        set(value) = nSetInnerSize(value)

    /**
     * Sizes are plain Doubles with no range check on the Kotlin side. Values go to native code
     * unchanged.
     */
    private external fun innerSize(): Double
    private external fun nSetInnerSize(value: Double)

    /**
     * The size of the route's outline.
     */
    var outerSize
        get() = outerSize()
        set(value) = nSetOuterSize(value)

    private external fun outerSize(): Double
    private external fun nSetOuterSize(value: Double)

    /**
     * The size of the route's image
     */
    var imageSize
        get() = imageSize()
        set(value) = nSetImageSize(value)

    private external fun imageSize(): Double
    private external fun nSetImageSize(value: Double)

    /**
     * The size of the text shown.
     */
    var textSize
        get() = textSize()
        set(value) = nSetTextSize(value)

    private external fun textSize(): Double
    private external fun nSetTextSize(value: Double)

    /**
     * The color of the text shown.
     */
    var textColor
        get() = textColor()
        set(value) = nSetTextColor(value)

    private external fun textColor(): Rgba?
    private external fun nSetTextColor(value: Rgba?)

    /**
     * The color of the traveled part of the route's lines.
     */
    var traveledInnerColor
        get() = traveledInnerColor()
        set(value) = nSetTraveledInnerColor(value)

    private external fun traveledInnerColor(): Rgba?
    private external fun nSetTraveledInnerColor(value: Rgba?)

    /**
     * The inner color for the arrow indicating the next turn.
     */
    var turnArrowInnerColor
        get() = turnArrowInnerColor()
        set(value) = nSetTurnArrowInnerColor(value)

    private external fun turnArrowInnerColor(): Rgba?
    private external fun nSetTurnArrowInnerColor(value: Rgba?)

    /**
     * The outer color for the arrow indicating the next turn.
     */
    var turnArrowOuterColor
        get() = turnArrowOuterColor()
        set(value) = nSetTurnArrowOuterColor(value)

    private external fun turnArrowOuterColor(): Rgba?
    private external fun nSetTurnArrowOuterColor(value: Rgba?)

    /**
     * The inner size of the arrow indicating the next turn.
     */
    var turnArrowInnerSize
        get() = turnArrowInnerSize()
        set(value) = nSetTurnArrowInnerSize(value)

    private external fun turnArrowInnerSize(): Double
    private external fun nSetTurnArrowInnerSize(value: Double)

    /**
     * The outer size of the arrow indicating the next turn.
     */
    var turnArrowOuterSize
        get() = turnArrowOuterSize()
        set(value) = nSetTurnArrowOuterSize(value)

    private external fun turnArrowOuterSize(): Double
    private external fun nSetTurnArrowOuterSize(value: Double)

    /* Line type */
    var lineType
        get() = EnumHelp.fromInt<ELineType>(lineType())
        set(value) = nSetLineType(value.value)


    /**
     * Stored natively as Int. The lineType property converts it with EnumHelp.fromInt on read and
     * ELineType.value on write.
     */
    private external fun lineType(): Int
    private external fun nSetLineType(value: Int)


    /**
     * The inner color of the waypoint bridge.
     */
    var waypointBridgeInnerColor
        get() = waypointBridgeInnerColor()
        set(value) = nSetWaypointBridgeInnerColor(value)

    private external fun waypointBridgeInnerColor(): Rgba?
    private external fun nSetWaypointBridgeInnerColor(value: Rgba?)

    /**
     * The outer color of the waypoint bridge.
     */
    var waypointBridgeOuterColor
        get() = waypointBridgeOuterColor()
        set(value) = nSetWaypointBridgeOuterColor(value)

    private external fun waypointBridgeOuterColor(): Rgba?
    private external fun nSetWaypointBridgeOuterColor(value: Rgba?)

    /**
     * The inner size of the waypoint bridge.
     */
    var waypointBridgeInnerSize
        get() = waypointBridgeInnerSize()
        set(value) = nSetWaypointBridgeInnerSize(value)

    private external fun waypointBridgeInnerSize(): Double
    private external fun nSetWaypointBridgeInnerSize(value: Double)

    /**
     * The outer size of the waypoint bridge.
     */
    var waypointBridgeOuterSize
        get() = waypointBridgeOuterSize()
        set(value) = nSetWaypointBridgeOuterSize(value)

    private external fun waypointBridgeOuterSize(): Double
    private external fun nSetWaypointBridgeOuterSize(value: Double)

    /* Waypoint bridge line type */
    var waypointBridgeLineType
        get() = EnumHelp.fromInt<ELineType>(waypointBridgeLineType())
        set(value: ELineType) = nSetWaypointBridgeLineType(value.value)

    /**
     * Same Int/ELineType conversion as lineType. The setter parameter type is stated explicitly.
     */
    private external fun waypointBridgeLineType(): Int
    private external fun nSetWaypointBridgeLineType(value: Int)


    /**
     * Native allocation and release hooks required by GemNativeObj.
     */
    protected external override fun nativeAlloc(): Long
    protected external override fun releaseNative(nativeAdress: Long)
}
