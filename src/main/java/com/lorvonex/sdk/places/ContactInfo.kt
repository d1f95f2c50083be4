package com.lorvonex.sdk.places

import android.util.Log
import com.lorvonex.sdk.util.GemNativeObj

/**
 * It holds contact fields data
 */
class ContactInfo : com.lorvonex.sdk.util.GemNativeObj {

    constructor() : super()

    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    protected external override fun nativeAlloc(): Long
    protected external override fun releaseNative(address: Long)

    // Private methods
    private external fun fieldsCount(): Int
    private external fun nGetFieldType(index: Int): Int
    /**
     * The order is index, type, value, name, which differs from nAddField.
     */
    private external fun nSetField(index: Int, fieldType: Int, value: String, name: String)

    private external fun nAddField(type: Int, value: String, name: String)

    /**
     * Gets the contact fields count
     *
     * @return the contact fields count
     */
    fun getFieldsCount(): Int {
        return fieldsCount()
    }

    /**
     * Gets the contact field type
     *
     * @param index the index of the field
     * @return the contact field type for a given index
     */
    fun getFieldType(index: Int): EContactInfoFieldType {
        val value = nGetFieldType(index)
        // Match the native value against the numeric string form of each entry
        val type = try {
            // If no entry matches, first throws NoSuchElementException. A non-numeric toString
            // makes toInt throw NumberFormatException. The catch below handles both.
            EContactInfoFieldType.values().first { it.toString().toInt() == value }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EContactInfoFieldType::class}, value: $value  !!")
            null
        }
        // An unknown native type is only logged above. The !! then throws NullPointerException, so
        // callers get an exception and never null.
        return type!!
    }

    /**
     * Gets the contact field name
     *
     * @param index the index of the field
     * @return the contact field name for a given index
     */
    external fun getFieldName(index: Int): String

    /**
     * Gets the contact field value
     *
     * @param index the index of the field
     * @return the contact field value for a given index
     */
    external fun getFieldValue(index: Int): String

    /**
     * Sets a contact field
     *
     * @param index the index of the field
     * @param type the type to be set
     * @param value the value to be set
     * @param name the name to be set
     */
    fun setField(index: Int, type: EContactInfoFieldType, value: String, name: String) {
        // The type is sent as its number, and index is passed unchecked.
        return nSetField(index, type.value, value, name)
    }

    /**
     * Adds new contact field
     *
     * @param type The field type
     * @param value The field value
     * @param name The field name
     */
    fun addField(type: EContactInfoFieldType, value: String, name: String) {
        // The order is type, value, name: unlike setField, there is no index, and the type comes
        // first.
        nAddField(type.value, value, name)
    }

    /**
     * Removes the contact field at the given index
     *
     * @param index the index of the field
     */
    external fun removeField(index: Int)

    /**
     * Make a copy of an external ContactInfo object
     *
     * @param value the ContactInfo object to be assigned
     */
    external fun assign(value: ContactInfo)
}
