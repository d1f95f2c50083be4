/*
 * Carries a proximity state as a boolean, unlike the 0 or 1 int that ProximitySensor sends to
 * native code, together with validity and the two timestamps.
 */
package com.cyvelio.dam;

public class TProximityData extends IGenericDataStructure{

    public boolean proximityState;
    public TProximityData(
            boolean _valid,
            double _data_timestamp,
            double _sensor_timestamp,
            boolean _proximityState

    ){
        super( _valid, _data_timestamp, _sensor_timestamp );
        proximityState = _proximityState;
    }
}
