/*
 * Posts and removes one ongoing, silent navigation notification that is also shown on the car
 * screen. onNavigationDataUpdated fetches the NotificationManager and registers the channel on its
 * first call. It then builds a notification from the instruction's formatted turn distance, text
 * and image. Every update is posted under the same fixed ID, so each one replaces the previous
 * notification. eraseNotification and updateCarAppsNotification cancel it, and do nothing before
 * the first update because the manager is still null.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import androidx.car.app.CarContext
import androidx.car.app.notification.CarAppExtender
import androidx.car.app.notification.CarPendingIntent
import androidx.core.app.NotificationCompat

import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoService
import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationInstructionModel

class CarAppNotificationHandler(private val carContext: CarContext) {
  companion object {
    private const val URI_SCHEME: String = "MLMagicEarth"
    private const val URI_HOST: String = "navigation"
    private const val CHANNEL_ID = "MagicEarthNavigationServiceChannel"
    private const val NAV_NOTIFICATION_ID = 87654321
  }

  /**
   * Stays null until the first update, and that null state is what triggers channel creation; if
   * the system service lookup returns null, every later notify and cancel is skipped.
   */
  private var notificationManager: NotificationManager? = null

  /**
   * The title carries the formatted turn distance and the content carries the instruction text.
   */
  private fun getNotification(
    navigatingDisplayTitle: CharSequence,
    navigatingDisplayContent: CharSequence?,
    notificationIcon: Bitmap?
  ): Notification {

    // Starting turn-by-turn navigation.
    val notificationBuilder =
    NotificationCompat.Builder(carContext, CHANNEL_ID)
      .setContentTitle(navigatingDisplayTitle)
      .setContentText(navigatingDisplayContent)
      .setOngoing(true)
      .setCategory(NotificationCompat.CATEGORY_NAVIGATION)
      .setOnlyAlertOnce(true)
      .setColorized(false)
      .setSmallIcon(R.drawable.ic_magic_lane_logo)
      .setLargeIcon(notificationIcon)
      .setTicker(navigatingDisplayTitle)
      .setWhen(System.currentTimeMillis())
      .setSilent(true)

    // Use the CHANNEL_ID of the channel registered with the NotificationManager.
    notificationBuilder.setChannelId(CHANNEL_ID)
    notificationBuilder.priority = 3

    // Tapping the notification on the car opens AndroidAutoService with a deep-link URI whose
    // fragment is the ACTION_VIEW action string.
    val intent =
      Intent(Intent.ACTION_VIEW)
        .setComponent(
          ComponentName(
            carContext, AndroidAutoService::class.java))
        .setData(createDeepLinkUri(Intent.ACTION_VIEW))
    // CarAppExtender is what surfaces the notification on the car display; the pending intent's
    // request code comes from the intent's hash.
    notificationBuilder.extend(
      CarAppExtender.Builder()
        .setImportance(NotificationManager.IMPORTANCE_DEFAULT)
        .setContentIntent(
          CarPendingIntent.getCarApp(carContext, intent.hashCode(), intent,
            /* flags=*/ 0))
        .build())

    return notificationBuilder.build()
  }

  /**
   * The distance is truncated to whole meters before formatting with the current unit system, so
   * 152.7 m is passed as 152.
   */
  fun onNavigationDataUpdated(data: NavigationInstructionModel) {
    if (notificationManager == null) {
      createNotificationChannel()
    }

    val units = SettingsRepository.unitSystem
    notificationManager?.notify(
      NAV_NOTIFICATION_ID, getNotification(
        AppUtils.createNotificationTurnDistance(
          data.turnDistanceInMeters.toInt(),
          units), data.turnInstructionText,
        data.notificationTurnInstructionImage))
  }

  /**
   * Uri.fromParts treats the host value as the scheme-specific part, which gives
   * MLMagicEarth:navigation#android.intent.action.VIEW for ACTION_VIEW.
   */
  private fun createDeepLinkUri(deepLinkAction: String?): Uri {
    return Uri.fromParts(URI_SCHEME, URI_HOST, /* fragment= */ deepLinkAction)
  }

  private fun createNotificationChannel() {
    notificationManager = carContext.getSystemService(NotificationManager::class.java)
    val name: CharSequence = carContext.getString(R.string.app_name)
    val channel = NotificationChannel(CHANNEL_ID, name,
      NotificationManager.IMPORTANCE_HIGH)
    notificationManager?.createNotificationChannel(channel)
  }

  /**
   * The navigation notification belongs to the car: once the phone is no longer projecting to it,
   * the notification is removed.
   */
  fun updateCarAppsNotification(isProjected: Boolean) {
    if (!isProjected) eraseNotification()
  }

  /**
   * Does nothing if no update has been posted yet.
   */
  fun eraseNotification() {
    notificationManager?.cancel(NAV_NOTIFICATION_ID)
  }
}
