/*
 * Wraps AndroidX permission calls for one permission string at a time: hasPermissions asks the
 * platform whether it is granted, getPermissionStatus turns that answer into an ESensorPermission
 * value, and requestPermissions shows the platform request under REQUEST_CODE.
 */
package com.cyvelio.dam;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.concurrent.Semaphore;

public class PermissionsHelper {

    private static Semaphore requestLock = new Semaphore(1);
    static int REQUEST_CODE = 1223;
    static boolean requestInProgress = false;
    static boolean requestResult = false;

    public static boolean hasPermissions(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    static public ESensorPermission getPermissionStatus( Activity activity, String permission )
    {
        // The status starts as not requested, so a permission the user has denied also reports
        // eSensorPermissionNotRequested; only a granted one changes the result.
        ESensorPermission ret = ESensorPermission.eSensorPermissionNotRequested;
        if( hasPermissions( activity, permission )){
            ret = ESensorPermission.eSensorPermissionGranted;
        }
        return ret;
    }

    static public boolean requestPermissions( Activity activity, String permission)    {
        try
        {
            ActivityCompat.requestPermissions( activity, new String[]{permission}, REQUEST_CODE );
        }
        catch( Exception e )
        {

        }

        // The result is false whether or not the request threw, because the user's answer arrives
        // later through the activity's permission-result callback with REQUEST_CODE.
        return false;
    }

}
