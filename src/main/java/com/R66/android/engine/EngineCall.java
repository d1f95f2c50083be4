package com.R66.android.engine;

import com.R66.android.app.EngineHandler;
import com.R66.android.app.R66Application;
import com.R66.android.logging.R66Log;

/**
 * Encapsulates a call to the engine (and marshals both the parameters and the
 * result).
 * 
 */
public abstract class EngineCall<T> implements Runnable {

	/**
	 * Resolved when the class loads, so the application and its engine handler must exist before
	 * first use.
	 */
	private static final EngineHandler ENGINE_HANDLER = R66Application.getInstance().getEngineHandler();

	private static final long ENGINE_THREAD_ID = ENGINE_HANDLER.getThreadId();

	private EngineResult<T> result;

	/**
	 * Calls the engine. If the calling thread is different than the engine
	 * thread, it blocks the calling thread until the engine (engine thread)
	 * finishes.
	 * 
	 * @return The value returned by calling the engine.
	 */
	public T execute() {
		// On the engine thread the call runs inline. Posting and waiting there would make the
		// engine thread wait on itself forever.
		if (Thread.currentThread().getId() == ENGINE_THREAD_ID) {
			return executeFromEngineThread();
		}

		return executeFromNonEngineThread();
	}

	private final T executeFromEngineThread() {
		return callEngine();
	}

	private final T executeFromNonEngineThread() {
		result = new EngineResult<T>();
		// Set before posting so that the wait loop cannot miss a completion that happens before
		// the lock is taken.
		result.setWaiting(true);
		// If posting fails the caller gets null, not an exception.
		if (!ENGINE_HANDLER.post(this)) {
			/* Do not throw an exception */
			R66Log.warn(EngineCall.class,
					"WARNING! Could not post call on engine thread!");
			return null;
		}

		// An interrupt does not end the wait early; the interrupt status is restored once the
		// call has completed.
		boolean interrupted = false;
		try {
			result.lock();

			// Looping on the flag guards against spurious wakeups; waiting ends only after run
			// clears it.
			while (result.isWaiting()) {
				try {
					result.waitCondition();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
		} finally {
			result.unlock();
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		// Failures on the engine side are rethrown on the calling thread.
		if (result.isException()) {
			Thread.dumpStack();
			throw new EngineException(
					"An error occured on the engine side as a result of calling this method");
		}

		return result.getData();
	}

	/**
	 * Will be executed on the engine thread.
	 */
	@Override
	public final void run() {
		try {
			T data = callEngine();
			result.setData(data);
		} catch (Throwable t) {
			t.printStackTrace();
			result.setException(true);
		} finally {
			// The flag is cleared and signalled under the lock even when callEngine throws, so the
			// waiting caller is always released.
			result.lock();
			try {
				result.setWaiting(false);
				result.signalCondition();
			} finally {
				result.unlock();
			}
		}
	}

	/**
	 * Performs the actual engine call. Runs on the engine thread.
	 * 
	 * @return The data to hand back to the caller of {@link #execute()}.
	 */
	protected abstract T callEngine();
}
