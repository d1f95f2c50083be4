/*
 * Carries a heading and its accuracy as doubles, together with the validity flag and the two
 * timestamps that the IGenericDataStructure constructor receives.
 */
package com.cyvelio.dam;

public class THeadingData extends IGenericDataStructure
{
    public double heading;
    public double headingAccuracy;

    public THeadingData( boolean _valid,
                         double _data_timestamp,
                         double _sensor_timestamp,
                         double _heading,
                         double _headingAccuracy )
    {
        super( _valid, _data_timestamp, _sensor_timestamp );
        heading = _heading;
        headingAccuracy = _headingAccuracy;
    }
};
