/*
 * Carries one location fix: satellite time, coordinates and altitude as doubles; accuracy, speed
 * and azimuth as floats; a country as a char array; a flag marking a GPS source; and heading with
 * its accuracy. Validity and the two timestamps go to IGenericDataStructure.
 */
package com.cyvelio.dam;

public class TPositionData extends IGenericDataStructure
{
    public double satelliteTimestamp;
    public double latitude;
    public double longitude;
    public double altitude;
    public float horizontalAccuracy;
    public float speed;
    public float azimuth;
    public char[] country;
    public boolean isGPSlocation;
    public double heading;
    public double headingAccuracy;

    public TPositionData(
            boolean _valid,
            double _data_timestamp,
            double _sensor_timestamp,
            double _satellite_timestamp,
            double _latitude,
            double _longitude,
            double _altitude,
            float _horizontalAccuracy,
            float _speed,
            float _azimuth,
            String _country,
            boolean _isGPSlocation,
            double _heading,
            double _headingAccuracy
    )
    {
        super( _valid, _data_timestamp, _sensor_timestamp );

        satelliteTimestamp = _satellite_timestamp;
        latitude = _latitude;
        longitude = _longitude;
        altitude = _altitude;
        horizontalAccuracy = _horizontalAccuracy;
        speed = _speed;
        azimuth = _azimuth;
        // toCharArray makes a fresh copy of the string. A null _country throws
        // NullPointerException here and construction fails, so callers need a non-null string even
        // when no country is known.
        country = _country.toCharArray();
        isGPSlocation = _isGPSlocation;

        heading = _heading;
        headingAccuracy = _headingAccuracy;
    }
};
