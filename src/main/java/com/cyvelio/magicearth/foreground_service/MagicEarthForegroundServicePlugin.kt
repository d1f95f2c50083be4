/*
 * Bridges Dart's "startOrUpdate" and "stop" channel calls to the foreground service. startOrUpdate
 * calls applyUpdate on the running instance, or, when none exists, packs the reasons and content
 * JSON into an ACTION_START intent and starts the service. stop goes through the companion, so a
 * service that is still starting is cancelled too. Each call answers exactly once: true when a
 * start or update was issued, false when a cold start was skipped or refused, and BAD_ARGS for any
 * exception.
 */
package com.cyvelio.magicearth.foreground_service

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject

/**
 * Thin MethodChannel bridge. Work is forwarded to [MagicEarthForegroundService]; state lives there.
 */
class MagicEarthForegroundServicePlugin : FlutterPlugin, MethodCallHandler {

  companion object {
    private const val CHANNEL_NAME = "magicearth/foreground_service"
  }

  private lateinit var channel: MethodChannel
  private lateinit var appContext: Context

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    appContext = binding.applicationContext
    channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME).also {
      it.setMethodCallHandler(this)
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is detached; appContext stays assigned.
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "startOrUpdate" -> handleStartOrUpdate(call, result)
      "stop" -> handleStop(result)
      else -> result.notImplemented()
    }
  }

  private fun handleStartOrUpdate(call: MethodCall, result: Result) {
    try {
      // Malformed arguments, such as a missing "reasons" list or a non-string entry, throw here
      // and end in the outer BAD_ARGS catch.
      val args = call.arguments as Map<*, *>
      val reasons = (args["reasons"] as List<*>)
        .map { it as String }
        .toSet()
      val contentMap = args["content"] as Map<*, *>

      val running = MagicEarthForegroundService.instance
      if (running != null) {
        running.applyUpdate(
          reasons = reasons,
          content = NotificationContent.fromJson(JSONObject(JSONObject(contentMap).toString())),
        )
        result.success(true)
        return
      }

      // Cold start. Not attempted while notifications are disabled.
      if (!NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
        result.success(false)
        return
      }
      val contentJson = JSONObject(contentMap).toString()
      val intent = Intent(appContext, MagicEarthForegroundService::class.java).apply {
        action = MagicEarthForegroundService.ACTION_START
        putStringArrayListExtra(
          MagicEarthForegroundService.EXTRA_REASONS,
          ArrayList(reasons),
        )
        putExtra(MagicEarthForegroundService.EXTRA_CONTENT_JSON, contentJson)
      }
      // Must come before startService: it clears an old stop flag so this start is not aborted,
      // while a stop arriving afterwards still cancels it.
      MagicEarthForegroundService.onColdStartRequested()
      try {
        appContext.startService(intent)
      } catch (e: IllegalStateException) {
        // Starting the service is refused while the app is in the background.
        Log.w("MEForegroundServicePlugin", "Cold start refused (app in background): ${e.message}")
        result.success(false)
        return
      }
      // true means only that the start intent was accepted; promotion can still fail and stop the
      // service later.
      result.success(true)
    } catch (t: Throwable) {
      result.error("BAD_ARGS", "Malformed startOrUpdate call: ${t.message}", null)
    }
  }

  private fun handleStop(result: Result) {
    // Cancel any pending cold-start and signal the instance (if already alive) to stop.
    MagicEarthForegroundService.onStopRequested()
    result.success(null)
  }
}
