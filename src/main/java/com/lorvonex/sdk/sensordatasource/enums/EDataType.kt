package com.lorvonex.sdk.sensordatasource.enums

/**
 * Represents the different types of sensor data available from a sensor data source
 */
enum class EDataType(val value: Int)
{
    /**
     * Acceleration data type
     * {@See SensorAcceleration}
     */
    Acceleration(0),

    /**
     * Activity data type
     * {@See SensorActivity}
     */
    Activity(1),

    /**
     * Attitude data type
     * {@See SensorAttitude}
     */
    Attitude(2),

    /**
     * Battery data type
     * {@See SensorBattery}
     */
    Battery(3),

    /**
     * Camera data type
     * {@See SensorCamera}
     */
    Camera(4),

    /**
     * Compass data type
     * {@See SensorCompass}
     */
    Compass(5),

    /**
     * MagneticField data type
     * {@See SensorMagneticField}
     */
    MagneticField(6),

    /**
     * Orientation data type
     * {@See SensorOrientation}
     */
    Orientation(7),

    /**
     * Position data type
     * {@See SensorPosition}
     */
    Position(8),

    /**
     * Improved position data type
     * {@See SensorImprovedPosition}
     */
    ImprovedPosition(9),

    /**
     * RotationRate data type
     * {@See SensorRotationRate}
     */
    RotationRate(10),

    /**
     * Temperature data type
     * {@See SensorTemperature}
     */
    Temperature(11),

    /**
     * Notification data type
     * {@See SensorNotification}
     */
    Notification(12),

    /**
     * Mount information data type
     * {@See SensorMountInformation}
     */
    MountInformation(13),

    /**
     * HeartRate data type
     * {@See SensorHeartRate}
     */
    HeartRate(14),

    /**
     * Nmea chunk data type
     * {@See SensorNmeaChunk}
     */
    NmeaChunk(15),

    /**
     * Four wheel odometry data type
     * {@See SensorFourWheelOdometry}
     */
    FourWheelOdometry(16),

    /**
     * Improved nmea chunk data type
     * {@See SensorImprovedNmeaChunk}
     */
    ImprovedNmeaChunk(17),

    /**
     * Cadence data type
     * {@See SensorCadence}
     */
    Cadence(18),

    /**
     * Two Wheel Odometry data type
     * {@See SensorTwoWheelOdometry}
     */
    TwoWheelOdometry(19),

    /**
     * Unknown type
     */
    Unknown(20),

    /**
     * Same value as [RotationRate]
     */
    Gyroscope(RotationRate.value);

    /**
     * Returns the numeric code rather than the constant name, so Position prints "8". Gyroscope
     * shares its value with RotationRate, so both print "10" and cannot be told apart from this
     * string. Unknown prints "20".
     */
    override fun toString(): String =
        value.toString()
}
