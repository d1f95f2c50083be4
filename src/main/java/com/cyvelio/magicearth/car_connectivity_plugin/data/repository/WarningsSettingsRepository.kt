/*
 * Decides from stored settings whether speed camera warnings apply: cameras must be installed,
 * safety cameras shown, and the timing setting must not equal -1, the off value.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings

object WarningsSettingsRepository {
    const val SPEED_CAMERAS_TIMING_OFF = -1

    fun areSpeedCamerasInstalled(): Boolean {
        return SettingsRepository.getBooleanValue(Settings.SpeedCamerasAreInstalled)
    }

    fun shouldWarnAboutSpeedCameras(): Boolean {
        return areSpeedCamerasInstalled()
                && SettingsRepository.getBooleanValue(Settings.ShowSafetyCameras)
                && SettingsRepository.getIntValue(Settings.SpeedCamerasTiming) != SPEED_CAMERAS_TIMING_OFF
    }
}
