/*
 * Gathers the settings of one recording log into plain fields: video and camera options, one rate
 * for each of thirteen data streams, map, app and SDK version numbers, a planned route, and a
 * start location. The constructor assigns each field from its argument without any checks, except
 * that planedRoute starts as an empty list and the last two floats become a TLatLon. Callers must
 * pass all thirty-one values in declared order. The thirteen adjacent frequency floats are easy to
 * misplace, and no error would show it.
 */
package com.cyvelio.dam;

import java.util.ArrayList;
import java.util.List;

public class TLogConfigurationData  {

    public boolean valid;
    public boolean videoWithEIS;                //video with EIS
    public boolean videoFrontCamera;            //front camera
    public float videoVerticalFOV;             //camera vertical field of view
    public float videoHorizontalFOV;           //camera horizontal field of view
    public float videoAperture;                //camera aperture
    public float videoFramerate;               //camera frame rate
    public int videoPixelFormat;                //camera pixel format
    public int videoPlatform;                   //platform
    public boolean recordCompleteAudioTrack;

    /**
     * Thirteen per-stream rates are stored exactly as given; nothing here rejects zero, negative
     * or NaN values.
     */
    public float accelerationFrequency;
    public float rotationRateFrequency;
    public float magneticfieldFrequency;
    public float gravityFrequency;
    public float attitudeFrequency;
    public float pressureFrequency;
    public float positionFrequency;
    public float useraccelerationFrequency;
    public float headingFrequency;
    public float sunpositionFrequency;
    public float proximityFrequency;
    public float activitytrackerFrequency;
    public float wifiinformationFrequency;
    /**
     * The map, app and SDK numbers are copied as they are. sdkYear and sdkWeek are two separate
     * ints, not one combined value.
     */
    public int  mapRevision;
    public int  appVersion;
    public int appSubVersion;
    public int sdkYear;
    public int sdkWeek;
    public int appRevision;
    /**
     * Always starts as an empty ArrayList, so it is never null right after construction; any route
     * points must be added to it afterwards.
     */
    public List<TLatLon> planedRoute;
    /**
     * Unlike the other fields, this one is package-private, so only code in com.cyvelio.dam can
     * read it. It is built from the last two constructor arguments, latitude first and then
     * longitude, so the coordinates arrive with float precision.
     */
    TLatLon startLocation;

    /**
     * Blank lines in the parameter list split it into the video group, the thirteen frequencies,
     * and the version numbers followed by the start coordinates. A new parameter needs both its
     * place in this order and a matching assignment below.
     */
    public TLogConfigurationData(boolean _valid,
                                 boolean _videoWithEIS,
                                 boolean _videoFrontCamera,
                                 float _videoVerticalFOV,
                                 float _videoHorizontalFOV,
                                 float _videoAperture,
                                 float _videoFramerate,
                                 int _videoPixelFormat,
                                 int _videoPlatform,
                                 boolean _recordCompleteAudioTrack,

                                 float _accelerationFrequency,
                                 float _rotationRateFrequency,
                                 float _magneticfieldFrequency,
                                 float _gravityFrequency,
                                 float _attitudeFrequency,
                                 float _pressureFrequency,
                                 float _positionFrequency,
                                 float _useraccelerationFrequency,
                                 float _headingFrequency,
                                 float _sunpositionFrequency,
                                 float _proximityFrequency,
                                 float _activitytrackerFrequency,
                                 float _wifiinformationFrequency,

                                 int _mapRevision,
                                 int _appVersion,
                                 int _appSubVersion,
                                 int _sdkYear,
                                 int _sdkWeek,
                                 int _appRevision,
                                 float _locationLatitude,
                                 float _locationLongitude)
    {

        valid = _valid;
        videoWithEIS = _videoWithEIS;
        videoFrontCamera = _videoFrontCamera;
        videoVerticalFOV = _videoVerticalFOV;
        videoHorizontalFOV = _videoHorizontalFOV;
        videoAperture = _videoAperture;
        videoFramerate = _videoFramerate;
        videoPixelFormat = _videoPixelFormat;
        videoPlatform = _videoPlatform;
        recordCompleteAudioTrack = _recordCompleteAudioTrack;

        accelerationFrequency = _accelerationFrequency;
        rotationRateFrequency = _rotationRateFrequency;
        magneticfieldFrequency = _magneticfieldFrequency;
        gravityFrequency = _gravityFrequency;
        attitudeFrequency = _attitudeFrequency;
        pressureFrequency = _pressureFrequency;
        positionFrequency = _positionFrequency;
        useraccelerationFrequency = _useraccelerationFrequency;
        headingFrequency = _headingFrequency;
        sunpositionFrequency = _sunpositionFrequency;
        proximityFrequency = _proximityFrequency;
        activitytrackerFrequency = _activitytrackerFrequency;
        wifiinformationFrequency = _wifiinformationFrequency;

        mapRevision = _mapRevision;
        appVersion = _appVersion;
        appSubVersion = _appSubVersion;
        sdkYear = _sdkYear;
        sdkWeek = _sdkWeek;
        appRevision = _appRevision;
        planedRoute = new ArrayList<TLatLon>();
        startLocation = new TLatLon(_locationLatitude, _locationLongitude);

    }
};
