/*
 * Runs a looper thread whose handler reschedules message MSG every timeInterval milliseconds, 25
 * by default, and asks the native engine to notify its observers on each tick. Once the looper is
 * prepared, the handler is published as an EngineHandler. halt stops further rescheduling, while
 * allowNotifyObservers suppresses notification without stopping the ticks.
 */
package com.cyvelio.android.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.AppUtils;

public class EngineThread extends Thread
{
  public Handler handler;
  public volatile boolean halt = false;
  private volatile boolean allowNotifyObservers = true;
  int MSG = 1;
  public int timeInterval = 25;

  public EngineThread()
  {
    setName("_GEM_EngineThread");
  }

  @Override
  public void run()
  {
    Looper.prepare();

    handler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        synchronized(this)
        {
          // The next tick is queued before the notification runs, so once halt is set the current
          // tick still notifies but no further tick is queued.
          if(!halt)
            sendMessageDelayed(obtainMessage(MSG), timeInterval);

          if(allowNotifyObservers)
          {
            if(AppUtils.renderOnUiThread)
            {
              synchronized (AppUtils.syncObj)
              {
                Native.JNIEngineNotifyObservers();
              }
            }
            else
            {
              Native.JNIEngineNotifyObservers();
            }
          }
        }
      }
    };

    GEMApplication.getInstance().setEngineHandler(new EngineHandler(handler));

    Looper.loop();
  }

  public void setTimeInterval(int timeInterval)
  {
    this.timeInterval = timeInterval;
  }

  public void setAllowNotifyObservers(boolean allow)
  {
    allowNotifyObservers = allow;
  }
}
