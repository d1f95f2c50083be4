package com.lorvonex.androidsphere.map

/**
 * Preference key for the last stored What's New version.
 */
internal const val PREF_WHATS_NEW_VERSION_KEY = "WhatsNewVersion"
/**
 * Marks that no version has been stored yet.
 */
internal const val PREF_WHATS_NEW_VERSION_NA = -1

/**
 * Runs at most one command per call. The first non-null, non-empty field wins, in this order: car,
 * pedestrian, bike, truck, public transport, waypoint, removeNext, search, mute, unmute, show.
 */
internal class ShortcutIntentHandler(
    private val carDestination: String?,
    private val activity: MapActivity,
    private val pedestrianDestination: String?,
    private val bikeDestination: String?,
    private val truckDestination: String?,
    private val publicTransportDestination: String?,
    private val waypoint: String?,
    private val removeNext: String?,
    private val searchText: String?,
    private val mute: String?,
    private val unmute: String?,
    private val show: String?,
) : () -> Unit {
    override fun invoke() {
        when {
            !carDestination.isNullOrEmpty() -> {
                // The enum ordinal is passed as an Int, so reordering TVoiceCommand changes which
                // command runs.
                activity.executeVoiceCommand(MapActivity.TVoiceCommand.EDriveTo.ordinal, carDestination)
            }

            !pedestrianDestination.isNullOrEmpty() -> {
                activity.executeVoiceCommand(MapActivity.TVoiceCommand.EWalkTo.ordinal, pedestrianDestination)
            }

            !bikeDestination.isNullOrEmpty() -> {
                activity.executeVoiceCommand(MapActivity.TVoiceCommand.EBikeTo.ordinal, bikeDestination)
            }

            !truckDestination.isNullOrEmpty() -> {
                activity.executeVoiceCommand(MapActivity.TVoiceCommand.ETruckTo.ordinal, truckDestination)
            }

            !publicTransportDestination.isNullOrEmpty() -> {
                activity.executeVoiceCommand(
                    MapActivity.TVoiceCommand.EPublicTransportTo.ordinal,
                    publicTransportDestination
                )
            }

            !waypoint.isNullOrEmpty() -> {
                activity.executeVoiceCommand(MapActivity.TVoiceCommand.EAddWaypoint.ordinal, waypoint)
            }

            // An unrecognised value does nothing and does not fall through to later fields.
            !removeNext.isNullOrEmpty() -> {
                // Spaces are removed and case is ignored, so "Intermediate Stop" matches
                // "intermediateStop".
                if (setOf("waypoint", "intermediateWaypoint", "stop", "intermediateStop").any { value ->
                        removeNext.replace(" ", "").equals(value, true)
                    }) {
                    activity.executeVoiceCommand(MapActivity.TVoiceCommand.ERemoveNextWaypoint.ordinal, "")
                }
            }

            !searchText.isNullOrEmpty() -> {
                activity.executeVoiceCommand(MapActivity.TVoiceCommand.ESearch.ordinal, searchText)
            }

            // Mute and unmute match the same three names, spaces removed and case ignored. Any
            // other value is ignored.
            !mute.isNullOrEmpty() -> {
                when {
                    mute.replace(" ", "").equals("navigationSounds", true) -> {
                        activity.executeVoiceCommand(MapActivity.TVoiceCommand.EMuteNavigationSounds.ordinal, "")
                    }

                    mute.replace(" ", "").equals("warningsSounds", true) -> {
                        activity.executeVoiceCommand(MapActivity.TVoiceCommand.EMuteWarningsSounds.ordinal, "")
                    }

                    mute.replace(" ", "").equals("allSounds", true) -> {
                        activity.executeVoiceCommand(MapActivity.TVoiceCommand.EMuteAllSounds.ordinal, "")
                    }
                }
            }

            !unmute.isNullOrEmpty() -> {
                when {
                    unmute.replace(" ", "").equals("navigationSounds", true) -> {
                        activity.executeVoiceCommand(MapActivity.TVoiceCommand.EUnmuteNavigationSounds.ordinal, "")
                    }

                    unmute.replace(" ", "").equals("warningsSounds", true) -> {
                        activity.executeVoiceCommand(MapActivity.TVoiceCommand.EUnmuteWarningsSounds.ordinal, "")
                    }

                    unmute.replace(" ", "").equals("allSounds", true) -> {
                        activity.executeVoiceCommand(MapActivity.TVoiceCommand.EUnmuteAllSounds.ordinal, "")
                    }
                }
            }

            !show.isNullOrEmpty() -> {
                when {
                    show.replace(" ", "").equals("weather", true) -> {
                        activity.executeVoiceCommand(MapActivity.TVoiceCommand.EShowWeather.ordinal, "")
                    }

                    // Both "weather" and "currentConditions" open the same weather command.
                    show.replace(" ", "").equals("currentConditions", true) -> {
                        activity.executeVoiceCommand(MapActivity.TVoiceCommand.EShowWeather.ordinal, "")
                    }

                    show.replace(" ", "").equals("nextTrafficEvent", true) -> {
                        activity.executeVoiceCommand(MapActivity.TVoiceCommand.EShowNextTrafficEvent.ordinal, "")
                    }
                }
            }
        }
    }
}
