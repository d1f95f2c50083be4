/*
 * Records camera state for one video frame: its frame number and presentation timestamp, an
 * auto-mode code, and exposure and ISO readings, each with its minimum and maximum. Validity and
 * the two timestamps go to IGenericDataStructure.
 */
package com.cyvelio.dam;

public class TVideoSyncData extends IGenericDataStructure{

    public int frameNumber;
    public double presentationTimestamp;
    public int autoMode;
    public float exposure;
    public float minExposure;
    public float maxExposure;
    public float exposureTargetOffset;
    public float iso;
    public float minISO;
    public float maxISO;

    /**
     * The exposure and ISO groups each come as value, minimum and maximum, with
     * exposureTargetOffset between them. Nothing checks that a value lies within its bounds or
     * gives autoMode a fixed set of codes.
     */
    public TVideoSyncData(boolean _valid,
                          double _data_timestamp,
                          double _sensor_timestamp,
                          int _frameNumber,
                          double _presentationTimestamp,
                          int _autoMode,
                          float _exposure,
                          float _minExposure,
                          float _maxExposure,
                          float _exposureTargetOffset,
                          float _iso,
                          float _minISO,
                          float _maxISO){
        super (_valid, _data_timestamp, _sensor_timestamp );
        frameNumber = _frameNumber;
        presentationTimestamp = _presentationTimestamp;
        autoMode = _autoMode;
        exposure = _exposure;
        minExposure = _minExposure;
        maxExposure = _maxExposure;
        exposureTargetOffset = _exposureTargetOffset;
        iso = _iso;
        minISO = _minISO;
        maxISO = _maxISO;

    }

}
