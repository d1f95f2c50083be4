package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Key/value pair backed by a native object. The value is either a scalar or a list of nested
 * Parameters, so trees can be built; getType reports which value accessor fits.
 */
class Parameter : GemNativeObj {
    /**
     * Parameter class Constructor
     *
     */
    constructor() : super()

    // Used by native code
    private constructor(address: Long) : super(address)

    // Used by native code
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Parameter class Constructor with parameters
     *
     * @param key Parameter key
     * @param value Parameter value
     * @param name Parameter display name
     *
     */
    constructor(key: String, value: String, name: String? = null) : super(
        { nativeAllocStr(key, value, name) }
    )

    /**
     * Parameter class Constructor with parameters
     *
     * @param key Parameter key
     * @param value Parameter value(may contain Parameters)
     * @param name Parameter display name
     *
     */
    constructor(
        key: String,
        value: ArrayList<Parameter>,
        name: String? = null
    ) : super({ nativeAllocList(key, value, name) })

    /**
     * Get parameter key
     *
     * @return Parameter key
     */
    val key: String
        get() = key()

    /**
     * Get parameter display name
     *
     * @return Parameter display name
     */
    val name: String
        get() = name()

    /**
     * Get parameter value type
     *
     * @return Parameter value type
     */
    val type: EValueType
        get() = EnumHelp.fromInt(nGetType())

    /**
     * Get parameter value(as boolean)
     *
     * @return Parameter value(as boolean)
     */
    val valueBoolean: Boolean
        get() = valueAsBool()

    /**
     * Get parameter value(as long)
     *
     * @return Parameter value(as long)
     */
    val valueLong: Long
        get() = valueAsLong()

    /**
     * Get parameter value(as double)
     *
     * @return Parameter value(as double)
     */
    val valueDouble: Double
        get() = valueAsDouble()

    /**
     * Get parameter value(as string)
     *
     * @return Parameter value(as string)
     */
    val valueString: String
        get() = valueAsString() ?: ""

    /**
     * Get parameter value(as list)
     *
     * @return Parameter value(as list)
     */
    val valueList: ArrayList<Parameter>
        get() = valueAsList()

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    /**
     * Assign src parameter to current
     *
     * @warning This will delete all items in current parameter before copy
     */
    external fun assign(value: Parameter)

    /**
     * Checks if other parameter is equal with current
     *
     * @return true if equal
     */
    external fun equalsTo(value: Parameter): Boolean

    private external fun key(): String
    /**
     * Raw type code; getType converts it to EValueType.
     */
    private external fun nGetType(): Int
    private external fun name(): String

    private external fun valueAsBool(): Boolean
    private external fun valueAsDouble(): Double
    /**
     * Nested Parameters come back as a new list on each read of valueList.
     */
    private external fun valueAsList(): ArrayList<Parameter>
    private external fun valueAsLong(): Long
    /**
     * May return null. valueString maps null to "", so an empty result cannot be told apart from a
     * missing one.
     */
    private external fun valueAsString(): String?

    private companion object {
        // Static, because these run inside the super constructor lambda before the instance
        // exists. A null name is passed through as is.
        external fun nativeAllocStr(key: String, value: String, name: String?): Long
        external fun nativeAllocList(
            key: String,
            value: ArrayList<Parameter>,
            name: String?
        ): Long
    }
}
