/*
 * Records a sound mark: a timestamp, a latitude and longitude, and a free-form extendedData
 * string, all stored as given with no validation.
 */
package com.cyvelio.dam;

public class TSoundMark {
    public double timestamp;
    public double latitude;
    public double longitude;
    public String extendedData;

    public TSoundMark(double _timestamp, double _latitude, double _longitude, String _extended_data){
        timestamp = _timestamp;
        latitude = _latitude;
        longitude = _longitude;
        extendedData = _extended_data;
    }
}
