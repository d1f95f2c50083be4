package com.cyvelio.magicearth.car_connectivity_plugin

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

        CarSessionEvents.listener?.onServiceDestroyed()
        super.onDestroy()
    }

    override fun createHostValidator(): HostValidator {
        return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
    }
}
