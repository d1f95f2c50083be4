package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Provides information about where and in which mode the device is mounted.
 * Used with EDataType.MountInformation.
 */
class MountInformationData(data: SenseData) : SenseData(data, EDataType.MountInformation) {

    /**
     * Is true if the device is physically mounted in a mount which
     * is typically appropriate for camera use, on the windshield,
     * so that the camera can see possible obstacles on the road in front of the vehicle.
     *
     *
     * Is false if the device is not in a camera-compatible mount.
     */
    external fun isMountedForCameraUse(): Boolean

    /**
     * Is true if the device is in "portrait" mode, false if it's in "landscape" mode.
     * False if unknown.
     * @return true/false.
     */
    external fun isPortraitMode(): Boolean
}
