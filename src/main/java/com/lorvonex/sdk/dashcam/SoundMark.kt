package com.lorvonex.sdk.dashcam

import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Represents a sound event within a recording.
 */
class SoundMark: GemNativeObj {
    /** The timestamp after which the sound begins, expressed in milliseconds since recording start. **/
    var startOffsetMillis: Long
        get() = startOffsetMillis()
        set(value) {
            // Setters write directly to the native object; no Kotlin-side copy of these values is
            // kept.
            nSetStartOffsetMillis(value)
        }

    /** The timestamp before which the sound is recorded. **/
    var endOffsetMillis : Long
        get() = endOffsetMillis()
        set(value) {
            nSetEndOffsetMillis(value)
        }

    /** The position where the sound was recorded, associated with the moment of recording the SoundMark.**/
    var coordinates: Coordinates?
        get() = coordinates()
        set(value) {
            // Null is forwarded to native as-is rather than rejected here.
            nSetCoordinates(value)
        }

    /** Construct an uninitialized SoundMark object. **/
    constructor(): super()
    /**
     * Private: wraps an existing native pointer; callers create instances only through the public
     * no-argument constructor.
     */
    private constructor(ptrBuf: Long): super(ptrBuf)

    protected external override fun nativeAlloc(): Long

    private external fun startOffsetMillis(): Long
    private external fun nSetStartOffsetMillis(value: Long)

    private external fun endOffsetMillis(): Long
    private external fun nSetEndOffsetMillis(value: Long)

    private external fun coordinates(): Coordinates?
    private external fun nSetCoordinates(value: Coordinates?)

    protected external override fun releaseNative(ptr: Long)
}
