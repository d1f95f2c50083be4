package com.lorvonex.androidsphere.utils

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The constructor accepts a key, which is employed for comparing ViewModels of identical types.
 * @property id ViewModel key.
 */
class GEMViewModelFactory(private val id: Long) : ViewModelProvider.Factory {

    /**
     * Creates the ViewModel through the first of its public constructors that takes the id as a Long.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Below API 26 parameterCount is unavailable, so the check falls back to the parameter
        // types.
        modelClass.constructors.filter { constructor ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                constructor.parameterCount == 1 &&
                    constructor.parameterTypes.contains(Long::class.javaPrimitiveType)
            } else {
                !constructor.isVarArgs &&
                    constructor.parameterTypes.contains(Long::class.javaPrimitiveType)
            }
        }.forEach { constructor ->
            try {
                // Only an Error moves on to the next candidate; exceptions propagate to the
                // caller.
                return constructor.newInstance(id) as T
            } catch (e: Error) {
            }
        }

        // Reached when no candidate matched or every one threw an Error.
        throw IllegalArgumentException("Class Type does not have 'constructor(id : Long)' ")
    }
}
