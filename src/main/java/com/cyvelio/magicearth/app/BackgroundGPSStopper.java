/*
 * Stops GPS some time after the app leaves the foreground and turns it back on when the app
 * returns. One instance, created by initialize and removed by destroy, watches app lifecycle
 * events. Going to the background while not navigating and with GPS positioning enabled schedules
 * a StopGPSTask on a named Timer. Coming back cancels that task, or restarts GPS if the task
 * already ran or could not be cancelled. The GPS service and application are held in static
 * fields, so initialize must run before any lifecycle callback.
 */
package com.cyvelio.magicearth.app;

import android.app.NotificationManager;
import android.content.Context;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.gps.GpsService;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.util.CommonUIConstants;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundGPSStopper implements ILifeCycleObserver {
  /**
   * One-shot timer task whose state moves from IDLE to EXECUTING to FINISHED. run is synchronized
   * on the task, so callers that lock the task see a settled state.
   */
  public static class StopGPSTask extends TimerTask {

    public static enum State {
      IDLE, EXECUTING, FINISHED
    }

    private static final boolean SHOW_NOTIFICATION = false;
    private static final int NOTIFICATION_TITLE_ID = R.string.eStrGPSDisconnected;
    private static final int NOTIFICATION_ICON_ID = R66Application.getInstance().getIconId();

    private static final int NOTIFICATION_ID = 12436789;
    private State state;
    private boolean cancelled;

    public StopGPSTask() {
      super();
      state = State.IDLE;
      cancelled = false;
    }

    @Override
    public boolean cancel() {
      // Only a task that has not started is marked cancelled, so run returns early even if the
      // timer has already dequeued it.
      if (state == State.IDLE)
        cancelled = true;
      return super.cancel();
    }

    @Override
    public synchronized void run() {
      if (cancelled) {
        R66Log.debug(BackgroundGPSStopper.class, "Cancelled GPS stop task at the last moment!");
        return;
      }

      state = State.EXECUTING;

      if (R66Application.getInstance().isGPSPositioningEnabled()) {
        GPS_SERIVCE.stopGps();

        R66Log.debug(BackgroundGPSStopper.class, "GPS stop task executed successfully!");
      }

      state = State.FINISHED;
    }

    public final State getState() {
      return state;
    }

  }

  /**
   * Delay before stopping GPS, in milliseconds: 300000 ms is five minutes.
   */
  private static final long DELAY = 300000;

  private static R66Application APPLICATION = null;

  private static GpsService GPS_SERIVCE = null;

  private static BackgroundGPSStopper INSTANCE = null;

  public static final void initialize(final GpsService gpsService) {
    R66Log.debug(BackgroundGPSStopper.class, "Initializing background GPS stopper.");

    if (INSTANCE == null) {
      APPLICATION = R66Application.getInstance();
      GPS_SERIVCE = gpsService;

      INSTANCE = new BackgroundGPSStopper(APPLICATION);
      APPLICATION.addLifeCycleObserver(INSTANCE);
    }
  }

  public static final void destroy() {
    R66Log.debug(BackgroundGPSStopper.class, "Destroying background GPS stopper.");

    if (INSTANCE != null) {
      APPLICATION.removeLifeCycleObserver(INSTANCE);
      // Cancelling the Timer discards any pending stop task and ends its thread. The timer cannot
      // be reused, so a later initialize builds a new instance.
      INSTANCE.gpsTimer.cancel();
      INSTANCE = null;
    }
  }

  private Timer gpsTimer;

  private StopGPSTask stopGPSTask;

  private BackgroundGPSStopper(final R66Application app) {
    super();
    gpsTimer = new Timer(BackgroundGPSStopper.class.getSimpleName());
  }

  /**
   * Replaces any pending stop task with a fresh one, so each background event restarts the
   * five-minute countdown. Nothing is scheduled when GPS is not running.
   */
  private final void onGpsStoppable() {
    if (GPS_SERIVCE.isStarted()) {
      if (stopGPSTask != null) {
        synchronized (stopGPSTask) {
          stopGPSTask.cancel();
        }
      }
      stopGPSTask = new StopGPSTask();
      gpsTimer.schedule(stopGPSTask, DELAY);
      R66Log.debug(BackgroundGPSStopper.class, "Scheduled stopping of GPS..");
    }
  }

  /**
   * Cancelling an idle task keeps GPS running. A finished task, a failed cancel, an unexpected
   * state or GPS that is already stopped leads to a restart, which also clears the GPS
   * notification.
   */
  private final void onGpsRequired() {
    boolean bNeedToStartGPS = false;

    // GPS still running: try to cancel a pending stop task
    if (GPS_SERIVCE.isStarted()) {
      if (stopGPSTask != null) {
        synchronized (stopGPSTask) {
          StopGPSTask.State taskState = stopGPSTask.getState();
          if (taskState == StopGPSTask.State.IDLE) {
            boolean cancelled = stopGPSTask.cancel();
            if (cancelled) {
              R66Log.debug(BackgroundGPSStopper.class, "Cancelled stopping of GPS..");
            } else {
              R66Log.warn(BackgroundGPSStopper.class,
                  "Unable to cancel stopping of GPS in time ... preparing to restart..");
              bNeedToStartGPS = true;
            }
          } else if (taskState == StopGPSTask.State.FINISHED) {
            bNeedToStartGPS = true;
          } else {
            R66Log.error(BackgroundGPSStopper.class,
                "Something went terribly wrong here (INCONSISTENT STATE)!");
            bNeedToStartGPS = true;
          }
        }
        // Removes the cancelled task from the timer queue.
        gpsTimer.purge();
      }
    } else {
      R66Log.debug(BackgroundGPSStopper.class, "GPS was stopped ... preparing to restart..");
      bNeedToStartGPS = true;
    }

    // The task reference is dropped in every case, so the next background event schedules a new
    // one.
    stopGPSTask = null;

    if (bNeedToStartGPS) {
      GPS_SERIVCE.startGps(APPLICATION.getMainLooper());
      final NotificationManager notification = (NotificationManager) APPLICATION
          .getSystemService(Context.NOTIFICATION_SERVICE);
      notification.cancel(StopGPSTask.NOTIFICATION_ID);
    }
  }

  @Override
  public void activityOn(boolean onTop) {
    if (APPLICATION.isEngineInitialized()) {
      if (onTop) {
        onGpsRequired();
      } else {
        if (!Native.isNavigating() && R66Application.getInstance().isGPSPositioningEnabled()) {
          onGpsStoppable();
        }
      }
    }
  }

  public void onStop(int tNavigationPhase) {
    if (tNavigationPhase == CommonUIConstants.TNavigationPhase.ENavigation.ordinal()) {
      if (!APPLICATION.isAppInForeground() && R66Application.getInstance().isGPSPositioningEnabled()) {
        onGpsStoppable();
      }
    }
  }

  public void onStart(int tNavigationPhase) {
  }
  
  public void routeUpdated() {
  
  }
}
