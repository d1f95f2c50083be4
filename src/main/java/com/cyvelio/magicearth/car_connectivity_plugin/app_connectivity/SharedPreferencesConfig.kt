package com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity

object SharedPreferencesConfig {
    /**
     * This is the store used by Flutter's shared_preferences plugin, whose keys carry the
     * "flutter." prefix, as the keys below do.
     */
    const val SHARED_PREFERENCES_NAME = "FlutterSharedPreferences"

    /**
     * Subscription status key and its opaque values.
     */
    const val COMPOSITE_SUBSCRIPTION_STATUS_KEY = "flutter.K3mW8rP5nQ7xF2jL"
    /**
     * Status is stored as one of these strings rather than as a boolean.
     */
    const val COMPOSITE_IS_SUBSCRIBED_VALUE = "H9gT4nR7wK2pY5xB"
    const val COMPOSITE_IS_NOT_SUBSCRIBED_VALUE = "D6cJ1mV8sN3fE0qW"

    // Legacy opaque tokens retained for migration only.
    @Deprecated("Use COMPOSITE_SUBSCRIPTION_STATUS_KEY. Kept for migration fallback only.")
    const val LEGACY_SUBSCRIPTION_STATUS_KEY = "flutter.X7pQ9kLmR2sT4vZa"

    @Deprecated("Use COMPOSITE_IS_SUBSCRIBED_VALUE")
    const val LEGACY_IS_SUBSCRIBED_VALUE = "A1b2C3d4E5f6G7h8"

    /**
     * Flag to track if the user is navigating for the first time.
     */
    const val FIRST_TIME_NAVIGATING_KEY = "flutter.firstTimeNavigating"
}
