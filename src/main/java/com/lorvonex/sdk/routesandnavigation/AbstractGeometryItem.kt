package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * [AbstractGeometrySegment] auxiliary class which stores the geometry details about a segment.
 */
class AbstractGeometryItem : GemNativeObj {
    /**
     * The native getters return raw ints; each enum property converts them through
     * EnumHelp.fromInt on every read, so nothing is cached on this side.
     */
    private external fun nGetShapeForm(): Int

    /**
     * Get the [EShapeForm] of this AbstractGeometryItem.
     *
     * @return the [EShapeForm] of this AbstractGeometryItem
     */
    val shapeForm: EShapeForm
        get() {
            return EnumHelp.fromInt(nGetShapeForm())
        }

    private external fun nGetShapeType(): Int

    /**
     * Get the [EShapeType] of this AbstractGeometryItem.
     *
     * @return the [EShapeType] of this AbstractGeometryItem.
     */
    val shapeType: EShapeType
        get() {
            return EnumHelp.fromInt(nGetShapeType())
        }

    private external fun nGetArrowType(): Int

    /**
     * Get the [EArrowType] of this AbstractGeometryItem.
     *
     * @return the [EArrowType] of this AbstractGeometryItem.
     */
    val arrowType: EArrowType
        get() {
            return EnumHelp.fromInt(nGetArrowType())
        }

    private external fun nGetRestrictionType(): Int

    /**
     * Get the [ERestrictionType] of this AbstractGeometryItem.
     *
     * @return the [ERestrictionType] of this AbstractGeometryItem.
     */
    val restrictionType: ERestrictionType
        get() {
            return EnumHelp.fromInt(nGetRestrictionType())
        }

    /**
     * One native call serves both resolutions. The hd flag picks the HD collection, and both
     * properties pass it explicitly, so the default value is never relied on.
     */
    private external fun getBeginSlot(hd: Boolean = false): Int

    /**
     * Get the local position of the starting node of the junction view associated with this AbstractGeometryItem.
     *
     * If there is a different one in the HD collection, it has better resolution.
     *
     * @return (Int) the local position of the starting node
     */
    val beginSlot: Int
        get() {
            return getBeginSlot(false)
        }

    /**
     * Get the local position of the starting node of the high definition junction view associated with this AbstractGeometryItem.
     *
     * If there is a different one in the HD collection, it has better resolution.
     *
     * @return (Int) the local position of the starting node
     */
    val beginSlotHd: Int
        get() {
            return getBeginSlot(true)
        }

    private external fun nGetBeginArrowDirection(): Int

    /**
     * Get the [EArrowDirection] of the starting node of the junction view associated with this AbstractGeometryItem.
     *
     * @return the [EArrowDirection] of the starting node
     */
    val beginArrowDirection: EArrowDirection
        get() {
            return EnumHelp.fromInt(nGetBeginArrowDirection())
        }

    /**
     * Same layout as getBeginSlot: the hd flag chooses between the normal and the HD ending slot.
     */
    private external fun getEndSlot(hd: Boolean = false): Int

    /**
     * Get the local position of the ending node of the junction view associated with this AbstractGeometryItem.
     *
     * If there is a different one in the HD collection, it has better resolution.
     *
     * @return (Int) the local position of the ending node.
     */
    val endSlot: Int
        get() {
            return getEndSlot(false)
        }

    /**
     * Get the local position of the ending node of the high definition junction view associated with this AbstractGeometryItem.
     *
     * If there is a different one in the HD collection, it has better resolution.
     *
     * @return (Int) the local position of the ending node.
     */
    val endSlotHd: Int
        get() {
            return getEndSlot(true)
        }

    private external fun nGetEndArrowDirection(): Int

    /**
     * Get the [EArrowDirection] of the ending node of the junction view associated with this AbstractGeometryItem.
     *
     * @return the [EArrowDirection] of the ending node.
     */
    val endArrowDirection: EArrowDirection
        get() {
            return EnumHelp.fromInt(nGetEndArrowDirection())
        }

    /**
     * The private function and the public property share one name. Kotlin allows this because a
     * function and a property live in separate namespaces.
     */
    private external fun slotAllocation(): Int

    /**
     * Get a binary mask for slot allocation.
     *
     * Bits 0-7 represent the slot number allocated to the left side
     *
     * Bits 8-15 represent the slot number allocated to the right side
     *
     * Bits 16-24 represent lane closures from left to right.
     */
    val slotAllocation: Int
        get() {
            // The mask is returned unchanged. To read it, mask and shift: left = v and 0xFF, right
            // = (v shr 8) and 0xFF. For example, 0x0302 gives left 2 and right 3 with no closure
            // bits set.
            return slotAllocation()
        }

    protected external override fun nativeAlloc(): Long

    private constructor(address: Long) : super(address)

    constructor() : super()

    protected external override fun releaseNative(address: Long)
}
