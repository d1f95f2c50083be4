/*
 * Static methods with no state or logic of their own; each one passes its arguments unchanged to
 * the DAMNative method of the same name and returns its result where there is one.
 */
package com.cyvelio.dam;

/**
 * Forwards camera settings and frames to DAMNative.
 */
class CameraHandler {
  static boolean IsFrontCamera() {
    return DAMNative.IsFrontCamera();
  }

  static void SetResolution(int width, int height, float focusDistance,
      float verticalViewAngle, int bytesPerLine, boolean continuousAF,
      int renderTargetCount) {
    DAMNative.SetResolution(width, height, focusDistance, verticalViewAngle,
        bytesPerLine, continuousAF, renderTargetCount);
  }

  static void PutCameraData(byte[] data, int width, int height, long systemTicks,
      long timestampUTC, int format, int rotation) {
    DAMNative.PutCameraData(data, width, height, systemTicks,
        timestampUTC, format, rotation);
  }

  /**
   * Unlike PutCameraData, which takes one buffer plus a format code, this takes the three planes
   * as separate arrays, with one row stride for Y and one shared by U and V.
   */
  static void PutCameraDataYUV(
          byte[] YChannel, byte[] UChannel, byte[] VChannel,
          int width, int height, long systemTicks,
          long timestampUTC,
          int yChannelRowStride,
          int uvChannelRowStride,
          boolean swapUV) { // whether the U and V channels are swapped
    DAMNative.PutCameraDataYUV(YChannel, UChannel, VChannel,
            width, height, systemTicks, timestampUTC,
            yChannelRowStride, uvChannelRowStride, swapUV);
  }
  static void OnAutofocusFinnished(float timeLeftSec) {
    DAMNative.OnAutofocusFinnished(timeLeftSec);
  }
}
