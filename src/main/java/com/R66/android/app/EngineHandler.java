/*
 * Wraps the engine thread's Handler so other code can queue work onto that thread. post and
 * postAtFrontOfQueue first check that the engine is initialized and, if not, log a warning and
 * return false. postDelayed makes the same check but lets the exception reach the caller.
 * postUnsafe, sendMessage, obtainMessage and postDelayedInitEngine skip the check, which lets work
 * run before initialization finishes.
 */
package com.R66.android.app;

import android.os.Handler;
import android.os.Message;

import com.R66.android.engine.EngineNotInitializedException;
import com.R66.android.logging.R66Log;

public class EngineHandler
{
	private Handler handler;
	private R66Application application;
	
	public EngineHandler(Handler handler)
	{
		this.handler = handler;
		application = R66Application.getInstance();
	}
	
	/**
	 * Id of the looper's thread, so callers can compare it with the current thread to tell whether
	 * they already run on the engine thread.
	 */
	public final long getThreadId()
	{
		return handler.getLooper().getThread().getId();
	}
	
	public final boolean post(Runnable runnable)
	{
		try
		{
			checkEngineInitialized();
			
		}
		catch (EngineNotInitializedException e)
		{
			R66Log.warn(EngineHandler.class, "ERROR! Performed engine call while engine not initialized!");
			return false;
		}
		
		// Reached only after the check passes, so the runnable goes to the back of the queue
		// exactly as postUnsafe would queue it.
		return postUnsafe(runnable);
	}
	
	public final boolean postUnsafe(Runnable runnable)
	{
		return handler.post(runnable);
	}
	
	public final boolean postAtFrontOfQueue(Runnable runnable)
	{
		try
		{
			checkEngineInitialized();
			
		}
		catch (EngineNotInitializedException e)
		{
			R66Log.warn(EngineHandler.class, "ERROR! Performed engine call while engine not initialized!");
			return false;
		}
		
		return handler.postAtFrontOfQueue(runnable);
	}
	
	public final boolean postDelayed(Runnable runnable, long millis)
	{
		// Unlike post, this check is not caught, so an EngineNotInitializedException propagates to
		// the caller.
		checkEngineInitialized();
		
		return handler.postDelayed(runnable, millis);
	}
	
	public final boolean sendMessage(Message message)
	{
		return handler.sendMessage(message);
	}
	
	public final Message obtainMessage(int what)
	{
		return handler.obtainMessage(what);
	}
	
	public final boolean postDelayedInitEngine(Runnable runnable, long millis)
	{
		return handler.postDelayed(runnable, millis);
	}
	
	/**
	 * Reads the application singleton on each call rather than the stored field.
	 */
	private void checkEngineInitialized(){
		if(!R66Application.getInstance().isEngineInitialized()){
			throw new EngineNotInitializedException();
		}
	}
	
	
	
}
