package com.lorvonex.sound

import android.os.Handler
import java.lang.ref.WeakReference

object SoundUtils {
    interface ICallStateListener {
        fun onCallStateChanged(state: Int)
    }

    /**
     * Monitor shared by runSynced and the TTS listener list; setHandler swaps in the caller's
     * object.
     */
    var m_lock: Any = Any()
    // method called to lock the sdk for the current thread
    var m_sdkLock: () -> Unit = {}
    var m_sdkUnlock: () -> Unit = {}

    interface ITTSPlayerInitializationListener {
        fun onTTSPlayerInitialized()
        fun onTTSPlayerInitializationFailed()
    }

    var m_handler: Handler? = null
    var callStateListener: ICallStateListener? = null
    /**
     * Listeners are held weakly, so registering here does not keep them alive; entries whose
     * listener has been collected are skipped when notifying.
     */
    var ttsPlayerInitializationListeners = ArrayList<WeakReference<ITTSPlayerInitializationListener>>()

    /**
     * Until this runs, post, postDelayed and removeTask do nothing, because m_handler is null.
     */
    fun setHandler(handler: Handler,
                   lock: Any,
                   sdkLock: () -> Unit = {},
                   sdkUnlock: () -> Unit = {}) {
        m_handler = handler
        m_lock = lock
        m_sdkLock = sdkLock
        m_sdkUnlock = sdkUnlock
    }

    /**
     * The SDK lock is taken inside m_lock, and the finally block releases it even if the task
     * throws.
     */
    fun runSynced(task: () -> Unit) {
        synchronized(m_lock) {
            m_sdkLock()
            try {
                task.invoke()
            } finally {
                m_sdkUnlock()
            }
        }
    }

    /**
     * Duplicates are found by identity, so adding the same instance twice keeps a single entry.
     */
    fun addTTSPlayerInitializationListener(listener: ITTSPlayerInitializationListener) {
        synchronized(m_lock) {
            for (reference in ttsPlayerInitializationListeners) {
                if (listener === reference.get())
                    return
            }
            ttsPlayerInitializationListeners.add(WeakReference(listener))
        }
    }

    fun removeTTSPlayerInitializationListener(listener: ITTSPlayerInitializationListener) {
        synchronized(m_lock) {
            // Only the first match is removed; the break stops iteration right after removeAt,
            // which would otherwise disturb the loop.
            for ((index, reference) in ttsPlayerInitializationListeners.withIndex()) {
                if (listener === reference.get()) {
                    ttsPlayerInitializationListeners.removeAt(index)
                    break
                }
            }
        }
    }

    fun onTTSPlayerInitialized() {
        // The list is copied under the lock and callbacks run outside it, so a listener can add or
        // remove itself during the callback.
        for (reference in synchronized(m_lock) { ttsPlayerInitializationListeners.toMutableList() }) {
            reference.get()?.onTTSPlayerInitialized()
        }
    }

    fun onTTSPlayerInitializationFailed() {
        for (reference in synchronized(m_lock) { ttsPlayerInitializationListeners.toMutableList() }) {
            reference.get()?.onTTSPlayerInitializationFailed()
        }
    }

    /**
     * The delay is in milliseconds.
     */
    fun postDelayed(r: Runnable?, delay: Int) {
        if (r != null) {
            m_handler?.postDelayed(r, delay.toLong())
        }
    }

    fun post(r: Runnable?) {
        if (r != null) {
            m_handler?.post(r)
        }
    }

    fun removeTask(r: Runnable?) {
        if (r != null) {
            m_handler?.removeCallbacks(r)
        }
    }

    /**
     * Only one listener is kept; registering replaces any previous one.
     */
    fun registerCallStateListener(listener: ICallStateListener) {
        callStateListener = listener
    }

    fun unregisterCallStateListener(listener: ICallStateListener) {
        // Clears only when the same instance is passed, so an outdated unregister leaves a newer
        // listener in place.
        if (callStateListener === listener)
            callStateListener = null
    }

    fun onCallStateChanged(state: Int) {
        callStateListener?.onCallStateChanged(state)
    }
}
