package com.cyvelio.android.engine;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The result of a call made on another thread: its value or the fact that it threw, and whether the caller still
 * waits for it. The waiting caller holds the lock and waits on its condition; the thread that ran the call signals.
 */
public class EngineResult<T> {
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();
	private volatile boolean waiting;
	private volatile boolean exception;
	private T data;

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	public void waitCondition() throws InterruptedException {
		condition.await();
	}

	public void signalCondition() {
		condition.signalAll();
	}

	public boolean isWaiting() {
		return waiting;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public boolean isException() {
		return exception;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}
}
