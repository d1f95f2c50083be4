/*
 * The internal constructor hands GPSenseData a lambda that calls nativeAlloc with twelve values.
 * The order is the timestamp, then fix time, provider, coordinates and altitude, course and speed,
 * and four accuracies.
 */
package com.lorvonex.datatypes

/** Sensor data holding a location fix; the engine keeps the values. */
class GPPositionData : GPSenseData {
    /**
     * Internal, so only this module builds these. The arguments must keep nativeAlloc's order,
     * since many neighbours are Doubles.
     */
    internal constructor(timestamp: Long, fixTime: Long, provider: Int, latitude: Double, longitude: Double, altitude: Double, course: Double, speed: Double, horizontalAccuracy: Double, verticalAccuracy: Double, speedAccuracy: Double, courseAccuracy: Double) : super({ nativeAlloc(timestamp, fixTime, provider, latitude, longitude, altitude, course, speed, horizontalAccuracy, verticalAccuracy, speedAccuracy, courseAccuracy) })

    companion object {
        private external fun nativeAlloc(timestamp: Long, fixTime: Long, provider: Int, latitude: Double, longitude: Double, altitude: Double, course: Double, speed: Double, horizontalAccuracy: Double, verticalAccuracy: Double, speedAccuracy: Double, courseAccuracy: Double): Long
    }
}
