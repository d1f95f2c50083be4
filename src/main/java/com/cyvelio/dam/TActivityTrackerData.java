/*
 * Carries one activity-tracker reading: an integer status and confidence, plus startDate as a
 * double. The validity flag and the two timestamps go to IGenericDataStructure.
 */
package com.cyvelio.dam;

public class TActivityTrackerData extends IGenericDataStructure {

    public int status;
    public int confidence;
    public double startDate;


    public TActivityTrackerData(boolean _valid,
                                double _data_timestamp,
                                double _sensor_timestamp,
                                int _status,
                                int _confidence,
                                double _startDate ){
        super (_valid, _data_timestamp, _sensor_timestamp );
        status = _status;
        confidence = _confidence;
        startDate = _startDate;
    }

}
