/*
 * Contract for a video recorder that also logs sensor readings. It covers the recording lifecycle,
 * microphone and gallery permission calls, audio muting, and one capture method per reading type
 * plus raw frames. An object passed to IDataAbstractionModule.setMediaCodecEncoder is returned by
 * getVideoEncoderInstance ahead of the camera sensor.
 */
package com.cyvelio.dam;

public interface IVideoEncoder
{
	boolean isRecording();
	boolean isAudioRecordingMuted();
	boolean isAudioRecordingAvailable();
	int GetMicrophonePermission();
	int RequestMicrophonePermission();
	int GetGalleryPermission();
	int RequestGalleryPermission();

	void initializeRecording(TLogConfigurationData data, String uuid);
	void startRecording();
	void stopRecording();
	void releaseRecording(boolean forceDelete);
	void saveRecording(String logPath);
	void waitToFinish();

	void muteAudioRecording();
	void unmuteAudioRecording();
	void updateCountryCode(String countryCode);

	/**
	 * Each capture call takes one typed reading and returns a boolean result.
	 */
	boolean captureAcceleration(TAccelerationData data);
	boolean captureUserAcceleration(TUserAccelerationData data);
	boolean captureRotationRate(TRotationRateData data);
	boolean captureMagneticField(TMagneticFieldData data);
	boolean captureAttitude(TAttitudeData data);
	boolean capturePosition(TPositionData data);
	boolean captureGravity(TGravityData data);
	boolean captureSunPosition(TSunPositionData data);
	boolean capturePressure(TPressureData data);
	boolean captureProximity(TProximityData data);
	boolean captureHeading(THeadingData data);
	/**
	 * Frames arrive as a time plus a raw byte array rather than as a typed record.
	 */
	boolean captureVideoFrame(long time, byte[] data);
	boolean captureVideoLogInfo(TVideoSyncData videoLogInfo);
	boolean captureWifi(TWifiInformationData data);
	boolean captureSoundMark(TSoundMark data);
	boolean captureActivityTracker(TActivityTrackerData data);
	boolean captureOBD(TOBDData dataOBD);
}
