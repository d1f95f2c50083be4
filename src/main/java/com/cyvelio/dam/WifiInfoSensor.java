/*
 * Reads the current wifi connection on every broadcast and on direct Update calls. SSID and BSSID
 * go to the native engine with a wall-clock timestamp. While the encoder records, they also go to
 * it with the device's last known location.
 */
package com.cyvelio.dam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The wifi network the device is on. Registered for WifiManager.NETWORK_STATE_CHANGED_ACTION by
 * IDataAbstractionModule; each change, and each Update, sends the SSID and BSSID to the engine and,
 * while recording, to the encoder with the last known position.
 */
public class WifiInfoSensor extends BroadcastReceiver {

    Context m_context;

    public WifiInfoSensor(Context context) {
        m_context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Update();
    }

    public void Update() {
        WifiManager wifiManager = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        // With no wifi service, no connection info or a null field, an empty string is sent in its
        // place.
        String ssid = info != null && info.getSSID() != null ? info.getSSID() : "";
        String bssid = info != null && info.getBSSID() != null ? info.getBSSID() : "";
        long timestamp = System.currentTimeMillis();
        PutWifiInformationData(timestamp, ssid, bssid);

        IVideoEncoder inst = DAMNative.getVideoEncoder();
        if (inst != null && inst.isRecording()) {
            // Both time fields get the same wall-clock time converted to seconds as a double.
            inst.captureWifi(new TWifiInformationData(true, timestamp / 1000., timestamp / 1000., ssid, bssid, lastPosition(timestamp)));
        }
    }

    private TPositionData lastPosition(long timestamp) {
        Location loc = null;
        // Location is read only when permission has been granted; otherwise the unknown-position
        // record below is sent.
        if (DAMNative.LocationPermissionIsGranted()) {
            LocationManager lm = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
            // The passive provider returns the last fix that any other app or provider obtained,
            // with no new request.
            loc = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        if (loc == null) {
            // The false first argument and zeroed fields mark that no position is known.
            return new TPositionData(false, timestamp / 1000., 0, 0, 0, 0, 0, 0, 0, 0, "", false, 0, 0);
        }
        return new TPositionData(true, timestamp / 1000., loc.getTime(), loc.getTime(), loc.getLatitude(), loc.getLongitude(),
                loc.getAltitude(), loc.getAccuracy(), loc.getSpeed(), loc.getBearing(), "",
                LocationManager.GPS_PROVIDER.equals(loc.getProvider()), 0, 0);
    }

    native void PutWifiInformationData(long timestamp, String ssid, String bssid);
}
