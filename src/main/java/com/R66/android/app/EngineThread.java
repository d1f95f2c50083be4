/*
 * A dedicated thread with its own Looper that runs a periodic tick. Each message reschedules
 * another after timeInterval milliseconds while halt is false, and calls
 * Native.JNIEngineNotifyObservers when allowed. The Handler exists only once run starts, and is
 * published to the application as an EngineHandler before the loop begins. Ticking starts only
 * once some message is sent to the handler.
 */
package com.R66.android.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.R66.android.engine.Native;

public class EngineThread extends Thread {

	public Handler handler;
	public volatile boolean halt = false;
	private volatile boolean allowNotifyObservers = true;
	/**
	 * The what code used for the self-rescheduled tick message.
	 */
	int MSG = 1;
	public int timeInterval = 25;

	public EngineThread() {
		this.setName("_R66_EngineThread");
	}

	public void run() {
		Looper.prepare();

		handler = new Handler() {

			public void handleMessage(Message msg) {
				synchronized (this) {
					if (!halt) {
						// The next tick is queued before notifying, so setting halt lets the
						// current tick finish but queues no further tick.
						sendMessageDelayed(obtainMessage(MSG), timeInterval);
					}
					
					if (allowNotifyObservers) {
						Native.JNIEngineNotifyObservers();
					}
				}
			}
		};
		
		// Published before Looper.loop, because loop does not return while the thread runs.
		R66Application.getInstance().setEngineHandler(new EngineHandler(handler));
		
		Looper.loop();
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}
	
	public void setAllowNotifyObservers(boolean allow) {
		this.allowNotifyObservers = allow;
		
	}
}
