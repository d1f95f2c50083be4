/*
 * A sticky service that clears all of the app's notifications and stops itself when the user
 * removes the app's task; on Android O and later it also terminates the application. A static
 * instance, set in onCreate and cleared on task removal or by stop, lets other code shut the
 * service down without holding a binding.
 */
package com.cyvelio.android.util;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.cyvelio.android.app.GEMApplication;

public class KillNotificationsService extends Service {

    public class KillBinder extends Binder {
        public final Service service;

        public KillBinder(Service service) {
            this.service = service;
        }
    }

    private final IBinder mBinder = new KillBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onCreate() {
        instance = this;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.cancelAll();
        }

        stopSelf();

        instance = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (GEMApplication.getInstance() != null) {
                GEMApplication.getInstance().terminateApplication();
            }
        }
    }

    private static KillNotificationsService instance;

    public static void stop() {
        if (instance != null) {
            instance.stopSelf();
            instance = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service if its process is killed, so it
        // keeps running.
        return START_STICKY;
    }
}
