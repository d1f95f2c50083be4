package com.cyvelio.magicearth

import android.app.Application
import com.cyvelio.magicearth.process_state.ProcessStateRecorder

/**
 * The app's Application: starts the process state recording before any activity or car session.
 */
class MagicEarthApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ProcessStateRecorder.init(this)
    }
}
