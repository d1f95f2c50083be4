/*
 * Runs the Android Auto car app service: it broadcasts when a session is created and when the
 * service is destroyed, returns a new AndroidAutoSession for each session, and limits which car
 * hosts may bind.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import android.content.pm.ApplicationInfo
import androidx.car.app.CarAppService
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator

import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.AppBroadcastHandler
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.CarSessionEvents

class AndroidAutoService: CarAppService() {

    public override fun onCreateSession(): Session {
        AppBroadcastHandler.notifyServiceStatusUpdated(applicationContext, true)
        return AndroidAutoSession()
    }

    public override fun onDestroy() {
        AppBroadcastHandler.notifyServiceStatusUpdated(applicationContext, false)

        // The listener is nullable, so nothing is notified when none is registered; it runs before
        // super.onDestroy().
        CarSessionEvents.listener?.onServiceDestroyed()
        super.onDestroy()
    }

    override fun createHostValidator(): HostValidator {
        // Debuggable builds accept every host; other builds accept only hosts in the car library's
        // sample allowlist array.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        }
        return HostValidator.Builder(applicationContext)
            .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
            .build()
    }
}
