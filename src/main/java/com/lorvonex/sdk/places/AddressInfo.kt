package com.lorvonex.sdk.places

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Contains specific address data
 */
class AddressInfo : com.lorvonex.sdk.util.GemNativeObj {

    constructor() : super()

    /**
     * Private, so callers outside this class can only use the no-argument constructor; this one
     * wraps an existing native address.
     */
    private constructor(address: Long) : super(address)

    private constructor(address: Long, isReference: Boolean) : super(address, isReference)

    protected external override fun nativeAlloc(): Long

    protected external override fun releaseNative(address: Long)

    /**
     * Gets the value of the address field
     *
     * @param field one of the EAddressField fields values
     * @return the value of the field type
     */
    fun getField(field: EAddressField): String {
        // The enum crosses to native as its number, so StreetName is sent as 5.
        return nGetField(field.value)
    }

    /**
     * Sets the value of the address field
     *
     * @param value the value to be set
     * @param field one of the EAddressField fields values
     */
    fun setField(value: String, field: EAddressField) {
        // The argument order is value then field, the reverse of what getField suggests.
        nSetField(value, field.value)
    }

    /**
     * Make a copy of an external AddressInfo object
     *
     * @param value the AddressInfo object to be assigned
     */
    external fun assign(value: AddressInfo)

    /**
     * Skipping fields if not available or empty, or forcing some particular fields if needed,
     * return a formatted address string.
     *
     * @param exclude (optional) the fields to be skipped if they exist in the address. Provide EAddressField values
     * @param include (optional) the fields to be added if they exist in the address. Provide EAddressField values
     *
     * @return the formatted address
     */
    external fun format(exclude: ArrayList<Int>? = null,
                        include: ArrayList<Int>? = null
    ): String

    // Private methods
    private external fun nGetField(fieldType: Int): String
    /**
     * fieldType is a raw EAddressField number; format takes its exclude and include lists in the
     * same numbers.
     */
    private external fun nSetField(value: String, fieldType: Int)

}
