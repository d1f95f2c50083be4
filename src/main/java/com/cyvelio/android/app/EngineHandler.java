/*
 * Wraps the engine thread's Handler so that work reaches that thread only while the application
 * reports the engine as initialized. post and postAtFrontOfQueue log a warning and return false
 * when it is not, while postDelayed lets EngineNotInitializedException propagate instead.
 * postUnsafe, sendMessage, obtainMessage and postDelayedInitEngine skip the check entirely.
 */
package com.cyvelio.android.app;

import android.os.Handler;
import android.os.Message;

import com.cyvelio.android.engine.EngineNotInitializedException;
import com.cyvelio.android.logging.GEMLog;

public class EngineHandler
{
  private Handler handler;
  private GEMApplication application;

  public EngineHandler(Handler h)
  {
    handler = h;
    application = GEMApplication.getInstance();
  }

  public final long getThreadId()
  {
    // Returns the id of the thread running the handler's looper, which lets callers tell whether
    // they are already on the engine thread.
    return handler.getLooper().getThread().getId();
  }

  public final boolean post(Runnable r)
  {
    try
    {
      checkEngineInitialized();
    }
    catch(EngineNotInitializedException ex)
    {
      GEMLog.warn(EngineHandler.class, "ERROR! Performed engine call while engine not initialized!");
      return false;
    }
    return postUnsafe(r);
  }

  public final boolean postUnsafe(Runnable r)
  {
    return handler.post(r);
  }

  public final boolean postAtFrontOfQueue(Runnable r)
  {
    try
    {
      checkEngineInitialized();
    }
    catch(EngineNotInitializedException ex)
    {
      GEMLog.warn(EngineHandler.class, "ERROR! Performed engine call while engine not initialized!");
      return false;
    }
    return handler.postAtFrontOfQueue(r);
  }

  public final boolean postDelayed(Runnable r, long delayMillis)
  {
    // Unlike post, a missing engine here throws instead of returning false.
    checkEngineInitialized();
    return handler.postDelayed(r, delayMillis);
  }

  public final boolean sendMessage(Message msg)
  {
    return handler.sendMessage(msg);
  }

  public final Message obtainMessage(int what)
  {
    return handler.obtainMessage(what);
  }

  public final boolean postDelayedInitEngine(Runnable r, long delayMillis)
  {
    return handler.postDelayed(r, delayMillis);
  }

  private void checkEngineInitialized()
  {
    if(!GEMApplication.getInstance().isEngineInitialized())
      throw new EngineNotInitializedException();
  }

}
