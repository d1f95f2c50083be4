package com.cyvelio.dam;

/**
 * A latitude/longitude pair in degrees: the start location and the planned route points of a
 * log configuration.
 */
public class TLatLon {
    public double lat;
    public double lon;

    public TLatLon(double _lat, double _lon) {
        lat = _lat;
        lon = _lon;
    }
}
