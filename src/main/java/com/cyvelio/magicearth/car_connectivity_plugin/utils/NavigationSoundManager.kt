/*
 * Caches the navigation voice and warning volumes and shares one sound-preferences object for car
 * navigation audio. refreshFromSettings reloads both volumes from SettingsRepository on the
 * GemCall thread and resets appliedVolume. Because of that reset, the next preferencesForVolume
 * call pushes to SoundPlayingService even if its value is unchanged. Volumes stay at 8 until
 * settings are initialized.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.lorvonex.sdk.core.ISoundPlayingListener
import com.lorvonex.sdk.core.SoundPlayingPreferences
import com.lorvonex.sdk.core.SoundPlayingService
import com.lorvonex.sdk.util.GemCall

/**
 * AA 导航音量管理：单例 SoundPlayingListener + 音量缓存。
 *
 * 音量来自 Settings（VoiceVolume: 导航语音, WarningsVolume: 智能提示音）。
 */
object NavigationSoundManager {
    // 从 Settings 读取前使用的默认音量
    private const val DEFAULT_VOLUME = 8
    private const val VOLUME_UNSET = -1

    val soundPlayingListener = ISoundPlayingListener()
    private val preferences = SoundPlayingPreferences()

    /** 导航语音音量。 */
    @Volatile
    var voiceVolume = DEFAULT_VOLUME
        private set

    /** 智能提示音量。 */
    @Volatile
    var warningsVolume = DEFAULT_VOLUME
        private set

    // 最近一次推送给 SoundPlayingService 的音量
    private var appliedVolume = VOLUME_UNSET

    /** 在 GemCall 线程中从 Settings 刷新音量缓存。 */
    fun refreshFromSettings() {
        GemCall.execute {
            if (!SettingsRepository.isInitialized) return@execute
            voiceVolume = SettingsRepository.getIntValueUnchecked(Settings.VoiceVolume)
            warningsVolume = SettingsRepository.getIntValueUnchecked(Settings.WarningsVolume)
            // 失效 appliedVolume：下次按新值推送
            appliedVolume = VOLUME_UNSET
        }
    }

    /**
     * 返回单例偏好，音量变化时通过 SoundPlayingService 推送。
     */
    fun preferencesForVolume(volume: Int): SoundPlayingPreferences {
        // Pushes only when the volume changes: calls with 8 and then 8 push once, and a following
        // call with 5 pushes again.
        if (volume != appliedVolume) {
            preferences.setVolume(volume)
            SoundPlayingService.updatePlayingPreferences(preferences)
            appliedVolume = volume
        }
        return preferences
    }
}
