/*
 * Wraps an Android Handler for engine calls and guards most posts with a check that the engine is
 * initialized. post and postAtFrontOfQueue log a warning and return false when it is not.
 * postDelayed lets EngineNotInitializedException reach the caller. postUnsafe, sendMessage,
 * obtainMessage and postDelayedInitEngine skip the check.
 */
package com.cyvelio.magicearth.app;

import android.os.Handler;
import android.os.Message;

import com.cyvelio.magicearth.engine.EngineNotInitializedException;
import com.cyvelio.magicearth.logging.R66Log;

public class EngineHandler {

  private Handler handler;
  private R66Application application;

  public EngineHandler(final Handler handler) {
    super();
    this.handler = handler;
    application = R66Application.getInstance();
  }

  /**
   * Id of the thread that owns the handler's looper, which lets callers test whether they already
   * run on that thread.
   */
  public final long getThreadId() {
    return handler.getLooper().getThread().getId();
  }

  public final boolean post(final Runnable r) {
    boolean bSuccess = false;

    try {
      checkEngineInitialized();
    } catch (EngineNotInitializedException enie) {
      R66Log.warn(EngineHandler.class, "ERROR! Performed engine call while engine not initialized!");
      return false;
    }

    // Returns Handler.post's result, which is false when the looper is exiting.
    bSuccess = postUnsafe(r);
    return bSuccess;
  }

  public final boolean postUnsafe(final Runnable r) {
    boolean result = false;

    result = handler.post(r);

    return result;
  }

  public final boolean postAtFrontOfQueue(final Runnable r) {
    boolean bSuccess = false;
    try {
      checkEngineInitialized();
    } catch (EngineNotInitializedException enie) {
      R66Log.warn(EngineHandler.class, "ERROR! Performed engine call while engine not initialized!");
      return false;
    }

    bSuccess = handler.postAtFrontOfQueue(r);
    return bSuccess;
  }

  public final boolean postDelayed(final Runnable r, long delayMillis) {
    // Unlike post, an uninitialized engine here throws instead of returning false.
    checkEngineInitialized();

    boolean result = handler.postDelayed(r, delayMillis);

    return result;
  }

  public final boolean sendMessage(final Message msg) {
    return handler.sendMessage(msg);
  }

  public final Message obtainMessage(int what) {
    return handler.obtainMessage(what);
  }

  // Posts without checking engine initialization, for use during engine initialization
  public final boolean postDelayedInitEngine(final Runnable r, long delayMillis) {
    return handler.postDelayed(r, delayMillis);
  }

  private void checkEngineInitialized() {
    if (!R66Application.getInstance().isEngineInitialized()) {
      throw new EngineNotInitializedException();
    }
  }

}
