/*
 * Names the kinds of sensor: motion, attitude, GPS and pressure sources.
 */
package com.cyvelio.dam;

public enum Enumerators {
    // Sensors
    eSTAccelerometer,
    eSTMagnetometer,
    eSTGyroscope,
    eSTAttitude,
    eSTGps,
    eSTGravity,
    eSTPressure
}
