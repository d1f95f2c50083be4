package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.IProgressListener
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

/**
 * The class that encapsulates the properties and the functionality of a 3d animation.
 * @property type enum value of the animation type.
 * @property duration the duration of the animation.
 * @property progress the instance of the callbacks triggered to notify events associated with the 3D animation: start event, progress update of an animation, or the completion event.
 */
class Animation : GemNativeObj {
    /**
     * Wraps an existing native object at this address instead of allocating one.
     */
    private constructor(address: Long) : super(address)

    constructor(
        animation: EAnimation? = null,
        duration: Int? = null,
        onStarted: ((didReceiveProgressInformation: Boolean) -> Unit)? = null,
        onCompleted: ((errorCode: Int, hint: String) -> Unit)? = null
    ) {
        // Null arguments leave the native type and duration as they are.
        animation?.let {
            type = animation
        }
        duration?.let {
            this.duration = duration
        }
        onStarted?.let {
            this.onStarted = onStarted
        }
        onCompleted?.let {
            this.onCompleted = onCompleted
        }
        // The forwarding listener is installed even when both callbacks are null, so callbacks set
        // after construction still fire.
        this.progress = defaultListener
    }

    /**
     * Constructor for [Animation].
     *
     * @param listener Animation notification receiving callback.
     * @param animation Animation type.
     * @param duration (Optional) Animation duration.
     */
    constructor(
        listener: ProgressListener?,
        animation: EAnimation? = null,
        duration: Int? = null
    ) {
        animation?.let {
            type = animation
        }
        duration?.let {
            this.duration = duration
        }
        // A null listener leaves progress unchanged. This constructor never installs the
        // forwarding listener, so onStarted and onCompleted are not called through it.
        listener?.let {
            this.progress = listener
        }
    }

    var type: EAnimation
        get() = EnumHelp.fromInt(nType())
        set(value) {
            nSetType(value.value)
        }

    var progress: IProgressListener?
        get() = progress()
        set(value) {
            nSetProgress(value)
        }

    var duration: Int
        get() = duration()
        set(value) {
            nSetDuration(value)
        }

    protected external override fun nativeAlloc(): Long
    protected external override fun releaseNative(address: Long)

    private external fun nType(): Int
    private external fun nSetType(value: Int)

    private external fun progress(): IProgressListener?
    private external fun nSetProgress(value: IProgressListener?)

    private external fun duration(): Int
    private external fun nSetDuration(value: Int)

    /**
     * Property initializers run before secondary constructor bodies, so this is set by the time it
     * is assigned to progress.
     */
    private val defaultListener = object : ProgressListener() {
        override fun notifyStart(hasProgress: Boolean) {
            // The callback is read when the event arrives and runs later on the main thread.
            onStarted?.let { Util.postOnMain { it(hasProgress) } }
        }

        override fun notifyComplete(errorCode: Int, hint: String) {
            onCompleted?.let { Util.postOnMain { it(errorCode, hint) } }
        }
    }

    /**
    * Listen to start event of the animation
    */
    var onStarted: ((didReceiveProgressInformation: Boolean) -> Unit)? = null

    /**
     * Listen to completion event of the animation
     */
    var onCompleted: ((errorCode: Int, hint: String) -> Unit)? = null
}
