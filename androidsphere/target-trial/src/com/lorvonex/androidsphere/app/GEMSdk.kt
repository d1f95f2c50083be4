package com.lorvonex.androidsphere.app

import android.content.Context
import android.os.Handler

import com.lorvonex.androidsphere.BuildConfig
import com.lorvonex.androidsphere.utils.GEMError

/**
 * The native engine's entry: loads the engine library and starts it on the GEMSdkInitThread, tells the
 * initialization listeners the result on the main thread, and holds the handler of the GEMSdkThread that every
 * later engine call is posted to (GEMSdkCall, post).
 */
object GEMSdk {

    interface IInitializationListener {
        fun onGEMSdkInitialized(result: Int)
    }

    interface IGEMSdkReleaseListener {
        fun onGEMSdkReleased()
    }

    @Volatile
    private var initialized = false

    @Volatile
    private var initializing = false

    private var initHandler: Handler? = null

    private var sdkHandler: GEMSdkHandler? = null

    private var startupIntent = ""

    private val initializationListeners = ArrayList<IInitializationListener>()

    fun isInitialized(): Boolean = initialized

    fun isInitializing(): Boolean = initializing

    fun setInitHandler(handler: Handler) {
        initHandler = handler
    }

    /**
     * A path or link the app was started with; the engine gets it when it starts.
     */
    fun setStartupIntent(intent: String) {
        startupIntent = intent
    }

    fun addInitializationListener(listener: IInitializationListener) {
        synchronized(initializationListeners) {
            if (!initializationListeners.contains(listener)) {
                initializationListeners.add(listener)
            }
        }
    }

    /**
     * Starts the engine once; the listener (and every one added meanwhile) is told the result, a GEMError value,
     * on the main thread.
     */
    fun initialize(listener: IInitializationListener) {
        addInitializationListener(listener)
        if (initialized || initializing) {
            return
        }
        initializing = true
        if (initHandler == null) {
            GEMSdkInitThread()
        }
        initHandler?.post {
            val result = try {
                System.loadLibrary("GEM" + BuildConfig.NATIVE_LIBRARY_SUFFIX)
                val context = GEMApplication.applicationContext
                initializeEngine(context, context.filesDir.absolutePath, startupIntent)
            } catch (e: UnsatisfiedLinkError) {
                GEMError.KNotFound.intValue
            }
            initialized = result == GEMError.KNoError.intValue
            initializing = false
            GEMApplication.uiHandler.post {
                val listeners = synchronized(initializationListeners) {
                    ArrayList(initializationListeners).also { initializationListeners.clear() }
                }
                listeners.forEach { it.onGEMSdkInitialized(result) }
            }
        }
    }

    fun getHandler(): GEMSdkHandler? = sdkHandler

    /**
     * Called when the GEMSdkThread runs: engine calls go to this handler from now on.
     */
    fun setHandler(handler: Handler, threadId: Long) {
        sdkHandler = GEMSdkHandler(handler, threadId)
        GEMApplication.onSDKHandlerInitialized()
    }

    fun post(task: () -> Unit): Boolean {
        return sdkHandler?.post(Runnable(task)) ?: false
    }

    fun postDelayed(task: () -> Unit, delayMillis: Long): Boolean {
        return sdkHandler?.postDelayed(Runnable(task), delayMillis) ?: false
    }

    /**
     * Stops the engine on its thread; then the context, when it listens for it, is told on the main thread.
     */
    fun release(context: Context) {
        val release: () -> Unit = {
            if (initialized) {
                releaseEngine()
                initialized = false
            }
            sdkHandler = null
            (context as? IGEMSdkReleaseListener)?.onGEMSdkReleased()
        }
        if (sdkHandler?.post(Runnable(release)) != true) {
            release()
        }
    }

    private external fun initializeEngine(context: Context, appDirPath: String, startupIntent: String): Int

    private external fun releaseEngine()
}
