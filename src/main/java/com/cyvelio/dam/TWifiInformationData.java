/*
 * Pairs one Wi-Fi network's SSID and BSSID with a TPositionData. The position is stored by
 * reference, so later changes to that object's public fields show through this one.
 */
package com.cyvelio.dam;

public class TWifiInformationData extends IGenericDataStructure {
    public String SSID;
    public String BSSID;
    public TPositionData positionData;

    public TWifiInformationData(boolean _valid,
                                double _data_timestamp,
                                double _sensor_timestamp,
                                String _ssid,
                                String _bssid,
                                TPositionData _positionData){
        super(_valid, _data_timestamp, _sensor_timestamp);

        SSID = _ssid;
        BSSID = _bssid;
        positionData = _positionData;
    }
}
