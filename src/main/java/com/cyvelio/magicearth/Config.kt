package com.cyvelio.magicearth

/**
 * Shared configuration constants used across multiple files in this application.
 */
object Config {
    // --- App-wide Messaging Channels ---
    /**
     * The name of the MethodChannel used for communication between the Flutter UI
     * and the native Android code.
     */
    const val FLUTTER_CHANNEL_NAME = "native_app_message_channel"

    /**
     * The action name for the broadcasts exchanged between the main application
     * and the Android Auto service.
     */
    const val ANDROID_AUTO_ACTION_NAME = "com.cyvelio.magicearth.ACTION_FROM_AUTO"
}
