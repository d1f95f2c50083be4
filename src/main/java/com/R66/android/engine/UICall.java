/*
 * Runs callUI on the UI thread and blocks the caller until it finishes, returning its value. A
 * caller already on the UI thread runs it inline; otherwise the call is posted to the UI handler
 * and the caller waits on the EngineResult monitor until run clears the waiting flag. A throwable
 * from callUI resurfaces in the caller as EngineException.
 */
package com.R66.android.engine;

import com.R66.android.app.R66Application;

public abstract class UICall<T> implements Runnable {
	
	private EngineResult<T> result;
	
	public T execute() {
		
		this.result = new EngineResult<T>();
		this.result.setWaiting(true);
		if ((R66Application.getInstance()).getUIHandler().getLooper().getThread() == Thread.currentThread()) {
			run();
		} else {
			(R66Application.getInstance()).getUIHandler().post(this);
		}
		synchronized (result) {
			try {
				// Looping on the flag covers spurious wakeups and also a run that finished before
				// wait was reached.
				while(result.isWaiting()) {
					result.wait();
				}
			}
			catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				throw new EngineException("Interrupted while waiting for the UI thread to complete this call");
			}
		}
		
		if (result.isException()) {
			Thread.dumpStack();
			throw new EngineException("An error occured on the engine side as a result of calling this method");
		}
		
		return result.getData();
	}
	
	@Override
	public final void run() {
		synchronized (result) {
			try {
				try {
					T res = callUI();
					result.setData(res);
				}
				catch (Throwable t) {
					t.printStackTrace();
					result.setException(true);
				}
				finally {
					result.setWaiting(false);
				}
			}
			finally {
				result.notify();
			}
		}
	}
	
	protected abstract T callUI();
}
