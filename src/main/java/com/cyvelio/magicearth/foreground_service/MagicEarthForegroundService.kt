/*
 * Keeps the app in the foreground with one ongoing notification while Dart reports any active
 * reason, and holds a partial wake lock during map transfers. A cold start arrives as an
 * ACTION_START intent carrying the reason names and the notification content as JSON. Later
 * changes reach the live instance through applyUpdate. Both paths end in startForegroundChecked,
 * which builds the notification, picks LOCATION or DATA_SYNC from the reasons, falls back to
 * DATA_SYNC or stops when promotion is refused, and then matches the wake lock to the reasons. The
 * companion's instance and stop flag are shared with the plugin, which must call
 * onColdStartRequested before startService so that a later stop can abort promotion.
 */
package com.cyvelio.magicearth.foreground_service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.cyvelio.magicearth.R
import com.cyvelio.magicearth.process_state.ProcessStateField
import com.cyvelio.magicearth.process_state.ProcessStateRecorder
import org.json.JSONObject

/**
 * Multi-reason foreground service. Started/stopped/updated by Dart via [MagicEarthForegroundServicePlugin].
 * One service instance, one notification ID. The service inspects the set of running reasons each
 * time [applyUpdate] or a start intent arrives and chooses the correct foreground service type.
 *
 * startForeground is wrapped in try/catch: on rejection it falls back to DATA_SYNC or stops.
 */
class MagicEarthForegroundService : Service() {

  companion object {
    private const val TAG = "MagicEarthForegroundService"

    /**
     * Every promotion and update reuses this ID, so a repeated startForeground replaces the
     * existing notification instead of adding a second one.
     */
    private const val NOTIFICATION_ID = 888
    /**
     * Must match the channel created in ensureNotificationChannel and read back in
     * canPostForegroundNotification.
     */
    private const val NOTIFICATION_CHANNEL_ID = "magicearth_foreground"

    private const val WAKELOCK_TAG = "MagicEarth::ForegroundDataSync"

    // 6 hours.
    private const val WAKELOCK_TIMEOUT_MS = 6L * 60 * 60 * 1000

    /**
     * onStartCommand handles only intents with this action; a null intent or any other action is
     * ignored.
     */
    const val ACTION_START = "com.cyvelio.magicearth.foreground_service.START"

    const val EXTRA_REASONS = "reasons"          // StringArrayList of reason names
    const val EXTRA_CONTENT_JSON = "content"     // JSON string

    @Volatile var instance: MagicEarthForegroundService? = null
      private set

    // True when Dart asked to stop the service while cold start (onStartCommand → startForeground) may still be running.
    // Cleared by onColdStartRequested. Checked in handleColdStart to abort before promotion.
    @Volatile private var stopRequestedDuringStartup = false

    // Safe to call without the service actually being alive.
    fun onColdStartRequested() { stopRequestedDuringStartup = false }
    /**
     * The flag is set before the instance is stopped, so a cold start whose onStartCommand has not
     * run yet also aborts. It stays true until handleColdStart consumes it or onColdStartRequested
     * clears it.
     */
    fun onStopRequested() { stopRequestedDuringStartup = true; instance?.stopFromPlugin() }
  }

  /**
   * Non-null only after a successful acquire for a transfer reason; every release path resets it
   * to null.
   */
  private var wakeLock: PowerManager.WakeLock? = null

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    // Creating the channel here lets notifications be built from the first start. Repeating
    // createNotificationChannel for an existing ID keeps the importance the user chose.
    ensureNotificationChannel()
    instance = this
    ProcessStateRecorder.setOnce(ProcessStateField.START_REASON, 8)
    ProcessStateRecorder.set(ProcessStateField.FOREGROUND_SERVICE, 1)
  }

  override fun onDestroy() {
    // Releases a transfer wake lock so it cannot outlive the service. Clearing instance makes the
    // next startOrUpdate cold-start instead of updating a dead service.
    releaseWakeLock()
    instance = null
    ProcessStateRecorder.set(ProcessStateField.FOREGROUND_SERVICE, 0)
    super.onDestroy()
  }

  // Cold start.
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    if (intent != null && intent.action == ACTION_START) handleColdStart(intent)
    // The system does not recreate the service after killing it, so Dart must call startOrUpdate
    // again.
    return START_NOT_STICKY
  }

  private fun handleColdStart(intent: Intent) {
    // Consumes a stop that arrived between onColdStartRequested and this call, and resets the flag
    // so the next cold start can proceed.
    if (stopRequestedDuringStartup) {
      stopRequestedDuringStartup = false
      Log.w(TAG, "Stop requested during cold start; aborting before foreground promotion.")
      stopForeground(STOP_FOREGROUND_REMOVE)
      stopSelf()
      return
    }
    // Duplicate names collapse into the set. A missing extra becomes an empty set, which the
    // require below rejects with IllegalArgumentException.
    val reasons = intent.getStringArrayListExtra(EXTRA_REASONS)
      ?.toSet()
      .orEmpty()
    require(reasons.isNotEmpty()) { "Service started with no reasons — Dart wrapper should have called stop instead" }
    // A missing extra and an empty string are treated alike.
    val contentJson = intent.getStringExtra(EXTRA_CONTENT_JSON).orEmpty()
    if (contentJson.isEmpty()) {
      Log.e(TAG, "ACTION_START missing content extra. Stopping service.")
      stopSelf()
      return
    }
    // Invalid JSON makes the JSONObject constructor throw, and the service then stops instead of
    // promoting with default content.
    val content = try {
      NotificationContent.fromJson(JSONObject(contentJson))
    } catch (e: Exception) {
      Log.e(TAG, "Failed to parse content: $contentJson", e)
      stopSelf()
      return
    }
    startForegroundChecked(reasons, content)
  }

  // Called by the plugin when startOrUpdate arrives while the service is already running.
  // startForeground is called again with the new reasons/content.
  fun applyUpdate(reasons: Set<String>, content: NotificationContent) {
    // An empty set throws IllegalArgumentException, which the plugin's catch reports as BAD_ARGS.
    require(reasons.isNotEmpty())
    startForegroundChecked(reasons, content)
  }

  /**
   * onDestroy follows, which releases the wake lock and clears instance.
   */
  fun stopFromPlugin() {
    stopForeground(STOP_FOREGROUND_REMOVE)
    stopSelf()
  }

  // Foreground service time limit reached: stop cleanly.
  override fun onTimeout(startId: Int) {
    Log.w(TAG, "Foreground service timed out (1-arg overload, startId=$startId). Stopping.")
    stopForeground(STOP_FOREGROUND_REMOVE)
    stopSelf()
  }

  /**
   * Does the same as the one-argument overload: it removes the notification and stops, and
   * onDestroy then releases any wake lock.
   */
  override fun onTimeout(startId: Int, fgsType: Int) {
    Log.w(TAG, "Foreground service timed out (type=$fgsType, startId=$startId). Stopping.")
    stopForeground(STOP_FOREGROUND_REMOVE)
    stopSelf()
  }

  // ===== Internals =====

  private fun startForegroundChecked(reasons: Set<String>, content: NotificationContent) {
    // Recreated before the check below reads it, so that check does not fail just because the
    // channel is missing.
    ensureNotificationChannel()

    // Runs on every update too, so turning off notifications or the channel while the service runs
    // stops it at the next update.
    if (!canPostForegroundNotification()) {
      Log.w(TAG, "Notifications blocked; cannot promote to foreground. Stopping cleanly.")
      stopForeground(STOP_FOREGROUND_REMOVE)
      stopSelf()
      return
    }

    val notification = buildNotification(content)
    // Example: reasons {"navigation","mapDownload"} pick LOCATION. If neither fine nor coarse
    // location is granted, DATA_SYNC is used before the first attempt.
    val type = downgradeIfPermissionMissing(pickServiceType(reasons))
    try {
      ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, type)
    } catch (e: SecurityException) {
      Log.w(TAG, "startForeground rejected (type=$type): ${e.message}. Falling back.", e)
      // DATA_SYNC is the final fallback, so when it is refused nothing is left to retry.
      if (type == ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC) {
        Log.e(TAG, "Foreground promotion impossible. Stopping.", e)
        stopSelf()
        return
      }
      // Retry path: a SecurityException on LOCATION leads to one more attempt with the same
      // notification and ID as DATA_SYNC.
      try {
        ServiceCompat.startForeground(
          this,
          NOTIFICATION_ID,
          notification,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
      } catch (e2: SecurityException) {
        Log.e(TAG, "Foreground promotion impossible (DATA_SYNC also failed). Stopping.", e2)
        stopSelf()
        return
      }
    } catch (e: IllegalStateException) {
      // Promotion refused while the app is in the background.
      Log.w(TAG, "Foreground promotion refused (app in background): ${e.message}. Stopping.")
      stopSelf()
      return
    }

    // Reached only after a successful promotion. Failure paths skip it and leave an existing lock
    // to be released in onDestroy.
    updateWakeLock(reasons)
  }

  private fun updateWakeLock(reasons: Set<String>) {
    // Navigation or activity recording alone does not hold the CPU awake. For example, an update
    // from {"mapDownload"} to {"navigation"} releases the lock.
    val needsWake = "mapDownload" in reasons || "mapUpdate" in reasons
    if (needsWake) acquireWakeLock() else releaseWakeLock()
  }

  private fun acquireWakeLock() {
    val current = wakeLock
    // Repeated updates with a transfer reason reuse the held lock. A lock whose timeout has
    // expired reports isHeld false and is replaced.
    if (current?.isHeld == true) return
    try {
      val pm = getSystemService(POWER_SERVICE) as PowerManager
      val lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG).apply {
        // Without reference counting, one release() frees the lock however often it was acquired.
        // The timeout releases it after six hours even if release is never reached.
        setReferenceCounted(false)
        acquire(WAKELOCK_TIMEOUT_MS)
      }
      wakeLock = lock
      Log.i(TAG, "Partial wake lock acquired (data-sync transfer active).")
    } catch (e: RuntimeException) {
      Log.w(TAG, "Failed to acquire wake lock: ${e.message}", e)
      wakeLock = null
    }
  }

  private fun releaseWakeLock() {
    try {
      wakeLock?.let { if (it.isHeld) it.release() }
    } catch (e: RuntimeException) {
      Log.w(TAG, "Failed to release wake lock: ${e.message}", e)
    } finally {
      // Cleared even when release threw, so the next acquire builds a fresh lock.
      wakeLock = null
    }
  }

  private fun canPostForegroundNotification(): Boolean {
    // A missing manager, a missing channel, or a channel the user set to IMPORTANCE_NONE all count
    // as blocked.
    if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) return false
    val nm = getSystemService(NotificationManager::class.java) ?: return false
    val channel = nm.getNotificationChannel(NOTIFICATION_CHANNEL_ID) ?: return false
    return channel.importance != NotificationManager.IMPORTANCE_NONE
  }

  // FGS type downgrade if LOCATION permission missing
  private fun downgradeIfPermissionMissing(requested: Int): Int {
    // Only LOCATION needs a runtime permission here, and either fine or coarse location is enough.
    if (requested != ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION) return requested
    val hasPermission =
      ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED
    return if (hasPermission) requested
    else ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
  }

  // the only supported foreground types are LOCATION and DATA_SYNC
  private fun pickServiceType(reasons: Set<String>): Int =
    if ("navigation" in reasons || "activityRecording" in reasons)
      /**
       * Navigation or activity recording wins even when combined with map reasons.
       */
      ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
    else ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC

  private fun buildNotification(content: NotificationContent): Notification {
    val launchIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)?.apply {
      flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
    }
    // Request code 0 with FLAG_UPDATE_CURRENT means each rebuild updates the same PendingIntent
    // instead of creating another.
    val contentIntent = PendingIntent.getActivity(
      this,
      0,
      launchIntent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )

    val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
      .setSmallIcon(R.drawable.ic_bg_service_small)
      // Non-dismissable ongoing notification.
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setContentIntent(contentIntent)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      .setContentTitle(content.title)
      .setContentText(content.contentText)

    // The when covers every variant of the sealed class, so a new variant fails to compile here
    // until it is handled.
    when (content) {
      is NotificationContent.Navigation -> { /* No progress. */
      }
      is NotificationContent.Progress -> {
        val p = content.progress
        // Out-of-range values, including the -1 default from fromJson, show no bar. For example,
        // 42 shows a bar at 42 of 100, and setOnlyAlertOnce keeps such updates silent.
        if (p in 0..100) builder.setProgress(100, content.progress, false)
      }

      is NotificationContent.Basic -> { /* No progress. */
      }
    }

    return builder.build()
  }

  private fun ensureNotificationChannel() {
    val manager = getSystemService(NotificationManager::class.java)
    val channel = NotificationChannel(
      NOTIFICATION_CHANNEL_ID,
      "Magic Earth Foreground",
      NotificationManager.IMPORTANCE_LOW,
    ).apply {
      description = "Keeps Magic Earth running during navigation, map downloads, and activity recording."
      setShowBadge(false)
    }
    manager.createNotificationChannel(channel)
  }
}
