package com.lorvonex.sdk.util

import android.util.Log
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

/**
 * Int-to-enum lookups for values that cross the native boundary. Each SDK enum prints its
 * numeric value from toString(), so fromInt matches an entry by that number.
 */
object EnumHelp {
    /**
     * The entry whose toString() reads as [value]. When none matches it logs; then a nullable
     * [T] gives null and a non-null [T] throws.
     */
    inline fun <reified T : Enum<*>?> fromInt(value: Int): T {
        val entries = enumEntriesOf<T>()
        val result = entries.firstOrNull { it.toString().toIntOrNull() == value }
        if (result == null)
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${typeOf<T>()}, value: $value  !!")
        return result as T
    }

    /** The entry at position [ordinal]; out of range it logs, then gives null or throws as fromInt. */
    inline fun <reified T : Enum<*>?> fromOrdinal(ordinal: Int): T {
        val result = enumEntriesOf<T>().getOrNull(ordinal)
        if (result == null)
            Log.e("GEMSDK", "EnumHelp.fromOrdinal ERROR. Type: ${typeOf<T>()}, value: $ordinal  !!")
        return result as T
    }

    @PublishedApi
    internal inline fun <reified T : Enum<*>?> enumEntriesOf(): List<Enum<*>> =
        ((typeOf<T>().classifier as KClass<*>).java.enumConstants ?: emptyArray()).map { it as Enum<*> }
}
