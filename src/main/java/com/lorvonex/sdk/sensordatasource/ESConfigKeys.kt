package com.lorvonex.sdk.sensordatasource

/**
 * Keys used in datasource configurations.
 */
object ESConfigKeys {

    /** Update frequency for any sensor data. */
    const val SensorFrequency = "frequency"

    /**
     * When enabled, the sensor data will have a timestamp associated with the time the fix was acquired.
     * It works on both playback and live mode. When the timestamp is not available, wall clock is used.
     */
    const val Timestamp = "timestamp"

    /**
     * When disabled, sensor services won't publish any data unless there is a value for the requested fields.
     * When enabled, they will publish sensor events even if there isn't data associated with the requested fields.
     * In that case, a default invalid value will be provided in each field.
     */
    const val ValueWhenNoData = "valWhenNoData"

    /** Invalid values used by [ValueWhenNoData]. */
    const val InvalidValue = "-1"
    /**
     * Integer form of InvalidValue. Keep the two equal. When ValueWhenNoData is enabled, fields
     * without data carry this value, so a reader must compare against it before using a field.
     */
    const val InvalidValueInt = -1

    /** Position data source configuration keys. */
    object Position {

        /**
         * If rerouting events are allowed.
         */
        const val AllowReroutingEvent = "allowReroutingEvent"

        /**
         * If the app is allowed to receive location updates when it's suspended on iOS.
         * This config is applied on iOS in live mode only.
         */
        const val AllowsBackgroundLocationUpdates = "allowsBackgroundLocationUpdates"

        /**
         * If we should update the position more sensitively while navigating.
         * This config is used in live mode only.
         */
        const val ImprovedPosPreferRouteSnap = "preferRouteSnap"

        /**
         * If one of the ImprovedPositionSnapToMapLink* configuration values is set,
         * ImprovedPositionDefTransportMode will be used as the transport mode.
         */
        const val ImprovedPositionDefTransportMode = "improvedPositionDefTransportMode"

        /**
         * The value to threshold to use with the snapping feature for better sat position for bike
         * (horizontal accuracy, in meters).
         * This config needs to be used with [ImprovedPositionDefTransportMode].
         */
        const val ImprovedPositionSnapToMapLinkThreshold_Bike = "snapToMapLinkThreshold_Bike"

        /**
         * The value to threshold to use with the snapping feature for better sat positioning
         * (horizontal accuracy in meters).
         * This config needs to be used together with [ImprovedPositionDefTransportMode].
         */
        const val ImprovedPositionSnapToMapLinkThreshold_Vehicle = "snapToMapLinkThreshold_Vehicle"

        /** The refresh frequency for the improved position data source (in milliseconds). */
        const val ImprovedPositionUpdateFreq = "improvedPositionUpdateFreq"

        /**
         * If allowed, location updates may be paused automatically when possible on iOS.
         * This config applies on iOS in live mode only.
         */
        const val PausesLocationUpdatesAutomatically = "pausesLocationUpdatesAutomatically"

        /** Position accuracy. Takes [com.lorvonex.sdk.sensordatasource.PositionAccuracy] as value. */
        const val PositionAccuracy = "pos_accuracy"

        /**
         * Position activity. Takes [com.lorvonex.sdk.sensordatasource.PositionActivityType] as value.
         */
        const val PositionActivity = "pos_activity"

        /**
         * Position distance filter. Takes a double value representing the minimum distance
         * (in meters) a device must move horizontally before an update event is received.
         */
        const val PositionDistanceFilter = "pos_distance"

        /**
         * Position heading angle filter. Takes a double value representing the number of degrees
         * a device's heading must change before an update event is received.
         *
         * Specify 0 to be notified of any change.
         */
        const val PositionHeadingAngleFilter = "pos_heading_angle"
    }

    /** Configuration keys used with camera frame data sources. */
    object CameraFrame {

        /** Auto focus mode. Takes [com.lorvonex.sdk.sensordatasource.EAutoFocusMode] as value. */
        const val AutoFocusMode = "autoFocusMode"

        /** Requested exposure. Takes [Integer] as value. */
        const val Exposure = "exposure"

        /** Requested frame height, takes [Integer] as value. */
        const val FrameHeight = "height"

        /** Requested frame width, takes [Integer] as value. */
        const val FrameWidth = "width"

        /** Requested framerate. Takes [Integer] as value. */
        const val Framerate = "framerate"

        /** Requested ISO. Takes [Integer] as value. */
        const val ISO = "iso"

        /** Requested lens focus distance. Takes [Number] as value. */
        const val LensFocusDist = "lensFocusDist"

        /** Config value used to query and return the maximum supported exposure (in nanoseconds) on the current device. */
        const val MaxExposure = "maxExposure"

        /** Config value used to query and return the maximum supported ISO on the current device. */
        const val MaxISO = "maxIso"

        /** Config value used to query and return the minimum supported exposure (in nanoseconds) on the current device. */
        const val MinExposure = "minExposure"

        /** Config value used to query and return the minimum supported ISO on the current device. */
        const val MinISO = "minIso"

        /** Defines which pixel format to be used for the video frames. Takes [com.lorvonex.sdk.sensordatasource.EPixelFormat] as value. */
        const val PixelFormat = "pxformat"

        /** Requested camera frame resolution for the video output dimensions.
         * Takes [com.lorvonex.sdk.sensordatasource.ECameraFrameResolution] as value. */
        const val Resolution = "resolution"

        /**
         * When enabled, it will ask the sdk to try to set the minimal aperture from the camera.
         * Takes a bool as value.
         */
        const val SetMinAperture = "setMinAperture"
    }
}
