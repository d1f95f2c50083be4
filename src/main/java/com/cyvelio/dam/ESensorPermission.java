/*
 * States of a sensor permission: not requested, granted or denied.
 */
package com.cyvelio.dam;

public enum ESensorPermission {
    eSensorPermissionNotRequested,
    eSensorPermissionGranted,
    eSensorPermissionDenied
}
