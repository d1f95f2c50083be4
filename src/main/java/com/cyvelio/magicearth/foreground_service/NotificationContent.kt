package com.cyvelio.magicearth.foreground_service

import org.json.JSONObject

/**
 * Notification content variants. The Dart side sends one of these variants as a JSON object;
 * the service converts it to a Notification at runtime.
 */
sealed class NotificationContent(val title: String, val contentText: String) {

  class Basic(
    title: String,
    contentText: String,
  ) : NotificationContent(title, contentText)

  /** Determinate progress. progress in 0..100, or -1 to hide the determinate bar. */
  class Progress(
    title: String,
    contentText: String,
    val progress: Int,
  ) : NotificationContent(title, contentText)

  /** Content shown while navigating. */
  class Navigation(
    title: String,
    contentText: String,
  ) : NotificationContent(title, contentText)

  companion object {
    fun fromJson(json: JSONObject): NotificationContent {
      val title = json.optString("title", "")
      val content = json.optString("content", "")
      // A missing or unknown type falls back to Basic; a missing title or content becomes an empty
      // string.
      return when (json.optString("type", "basic")) {
        "progress" -> Progress(
          title = title,
          contentText = content,
          progress = json.optInt("progress", -1),
        )

        "navigation" -> Navigation(title, content)

        else -> Basic(title, content)
      }
    }
  }
}
