/*
 * Runs callEngine on the engine thread and hands its value back to the caller. On the engine
 * thread it calls directly. From any other thread it posts itself to the engine handler and blocks
 * on a fresh EngineResult until run clears the waiting flag. A Throwable in callEngine reaches the
 * caller as EngineException, and a failed post returns null.
 */
package com.cyvelio.magicearth.engine;

import com.cyvelio.magicearth.app.EngineHandler;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;

public abstract class EngineCall<T> implements Runnable {
	/**
	 * Resolved when the class loads, so the application's engine handler must exist before the
	 * first EngineCall is touched.
	 */
	private static final EngineHandler ENGINE_HANDLER = R66Application.getInstance().getEngineHandler();
	private static final long ENGINE_THREAD_ID = ENGINE_HANDLER.getThreadId();
	
	private EngineResult<T> result;
	
	public T execute() {
		T res =
			Thread.currentThread().getId() == ENGINE_THREAD_ID ?
			executeFromEngineThread() : executeFromNonEngineThread();
		return res;
	}
	
	private final T executeFromEngineThread() {
		return callEngine();
	}
	
	private final T executeFromNonEngineThread() {
		result = new EngineResult<T>();
		result.setWaiting(true);
		T res = null;
		if(!ENGINE_HANDLER.post(this)) {
			R66Log.warn(EngineCall.class, "WARNING! Could not post call on engine thread!");
		}
		else {
			// An interrupt does not end the wait; it is remembered and restored on the thread
			// after the engine finishes.
			boolean interrupted = false;
			try {
				result.lock();
				while(result.isWaiting()) {
					try {
						result.waitCondition();
					} catch (InterruptedException e) {
						interrupted = true;
					}
				}
			} finally {
				result.unlock();
			}
			if(interrupted) {
				Thread.currentThread().interrupt();
			}
			if(result.isException()) {
				Thread.dumpStack();
				throw new EngineException("An error occured on the engine side as a result of calling this method");
			}
			res = result.<T>getData();
		}
		return res;
	}
	
	@Override
	public final void run() {
		try {
			T data = callEngine();
			result.setData(data);
		}
		catch(Throwable t) {
			t.printStackTrace();
			result.setException(true);
		}
		finally {
			// The waiting flag is cleared and signalled under the lock in finally, so the caller
			// wakes even when callEngine throws.
			result.lock();
			try {
				result.setWaiting(false);
				result.signalCondition();
			}
			finally {
				result.unlock();
			}
		}	
	}

	protected abstract T callEngine();
}
