/*
 * Runs the registered startup tasks in registration order on a low-priority background thread,
 * pausing after each task until the application is on and in the foreground. A task that reports
 * itself executed leaves the list, and one that fails stays for a later pass. A task that needs
 * online access ends the pass while offline, and going online starts a new pass through the
 * online-status callback. The shared task list and started flag link the worker thread, start()
 * and onlineStatusChanged, while activityOn wakes the waiting worker through syncObj.
 */
package com.R66.android.app;

import com.R66.android.logging.R66Log;
import com.R66.android.network.OnlineModeHandler;

import java.util.ArrayList;
import java.util.List;

public class StartUpRoutine implements Runnable, ILifeCycleObserver, OnlineModeHandler.IOnlineListener {

    private static StartUpRoutine instance;
    private volatile boolean started;
    private List<StartUpTask> tasks;
    private Object syncObj;
    private volatile boolean applicationOn;

    private StartUpRoutine() {
        tasks = new ArrayList<StartUpTask>(8);
        syncObj = new Object();
        applicationOn = true;
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isCompleted() {
        // An empty list counts as completed, so start() does nothing when no task remains.
        return tasks.size() == 0;
    }

    /**
     * The first call also starts the receivers and registers for online-status changes; later
     * calls return the same instance.
     */
    public static final StartUpRoutine initInstance() {
        if (instance == null) {
            instance = new StartUpRoutine();
            instance.startBroadcastReceivers(R66Application.getInstance());
            R66Application.getInstance().getOnlineModeHandler().addOnlineStatusListener(instance);
        }
        return instance;
    }

    public synchronized void start() {
        if (!isStarted() && !isCompleted()) {
            this.started = true;
            Thread t = new Thread(this);
            t.setPriority(Thread.MIN_PRIORITY);
            t.setName("_R66_StartUpRoutine");
            t.start();
        }
    }

    @Override
    public void run() {
        this.started = true;
        R66Application app = R66Application.getInstance();
        OnlineModeHandler handler = app.getOnlineModeHandler();
        app.addLifeCycleObserver(this);
        // execute tasks in order of registry, using own synchronisation mechanism, no locks or anything
        for (int i = 0; i < tasks.size(); ++i) {
            StartUpTask task = tasks.get(i);
            // if online is required and user not online then stop; the routine is restarted when going online
            if (task.isOnline() && !handler.isOnline()) {
                // The blocked task and every task after it stay in the list for the next pass.
                break;
            }
            R66Log.debug(this, task.name);
            try { // task encapsulation to avoid total crash on exceptions
                task.execute();
            }
            catch(Throwable t) {
                R66Log.error(StartUpRoutine.class, t.getMessage(), t);
            }
            // remove mark for deletion
            if (task.isExecuted()) {
                tasks.remove(task);
                // Removal shifts the next task into index i, so i is stepped back to avoid
                // skipping it.
                --i;
            }
            // Runs after every task, the last one included.
            coolDownThread();
        }
        app.removeLifeCycleObserver(this);
        // if all tasks executed then remove this one from online status listener
        if (tasks.size() == 0) {
            // It stays registered while tasks remain, so a later online change can resume them.
            app.getOnlineModeHandler().removeOnlineStatusListener(this);
        }
        // Clearing the flag lets onlineStatusChanged start a new pass.
        this.started = false;
    }

    private void coolDownThread() {
        synchronized (syncObj) {
            // Rechecked after each wake-up because activityOn(true) can notify while the app is
            // still in the background; an interrupt is only logged and waiting resumes.
            while (!applicationOn || !R66Application.getInstance().isAppInForeground()) {
                try {
                    syncObj.wait();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean startBroadcastReceivers(R66Application app) {
        // start necessary broadcast receivers and such objects
        app.startPowerManagementReceiver();
        app.startCardEventReceiver();
        app.getR66WakeLock();
        app.startPhoneLanguageReceiver();
        app.getCompassSensor().setSendOrientationToEngine(true);
        app.startUse24HoursSettingObserver();
        return true;
    }

    @Override
    public void activityOn(boolean isOn) {
        if (isOn) {
            applicationOn = true;
            synchronized(syncObj) {
                syncObj.notify();
            }
        }
        else {
            applicationOn = false;
        }
    }

    @Override
    public void onlineStatusChanged(boolean isOnline) {
        if (isOnline && (!this.started && tasks.size() > 0)) {
            StartUpRoutine.instance.start(); // try re-starting this routine
        }
    }
}
