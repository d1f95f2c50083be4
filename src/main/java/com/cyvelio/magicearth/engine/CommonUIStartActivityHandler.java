/*
 * Starts activities for intent requests once the app can show them. A request runs only while the
 * app is in the foreground and Native reports a current activity; otherwise it is queued.
 * handleCommonUIStartActivityRequestFromQueue later replays the queue in order and stops at the
 * first request that still fails. The startActivity call itself always happens on the UI handler's
 * thread.
 */
package com.cyvelio.magicearth.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;

import java.util.LinkedList;
import java.util.Queue;

public class CommonUIStartActivityHandler {
	private Queue<IRequest> requestsQueue = new LinkedList<CommonUIStartActivityHandler.IRequest>();

	/**
	 * Tries at once even when earlier requests are still queued, so a new request can start before
	 * them.
	 */
	public synchronized void handleCommonUIStartActivityRequest(CommonUIStartActivityRequest commonUIRequest) {
		IRequest request = new StartActivityRequest(commonUIRequest);
		if (!request.execute()) {
			requestsQueue.add(request);
			R66Log.debug(this, "CommonUIStartActivityRequest postponed");
		}
	}

	synchronized public void handleCommonUIStartActivityRequestFromQueue() {
		while (!requestsQueue.isEmpty()) {
			IRequest request = requestsQueue.peek();
			if (!request.execute()) {
				break;
			} else {
				requestsQueue.poll();
			}
		}
	}

	private interface IRequest {
		public boolean execute();
	}

	private class StartActivityRequest implements IRequest {
		private CommonUIStartActivityRequest reObject;

		private StartActivityRequest(CommonUIStartActivityRequest reObject) {
			this.reObject = reObject;
		}

		@Override
		public boolean execute() {
			boolean bExecuted = false;
			if (R66Application.getInstance().isAppInForeground()) {
				// Readiness is checked with getCurrentActivity, while the launch in
				// startActivityIntent uses getTopActivity.
				Activity topActivity = Native.getCurrentActivity();
				if (topActivity != null) {
					// The request counts as executed before the launch, which may be posted and
					// run later, so it leaves the queue even if the later launch fails.
					bExecuted = true;
					startActivityIntent(reObject.getIntentStartAcivity());
				}
			}
			return bExecuted;
		}

	}
	
	private void startActivityIntent(final Intent startActivityIntent) {
		final Runnable r = new Runnable() {
			public void run() {
				Native.getTopActivity().startActivity(startActivityIntent);
			}
		};
		
		Handler uiHandler = R66Application.getInstance().getUIHandler();
        // Thread IDs are compared so the launch runs directly when already on the UI looper's
        // thread and is posted there otherwise.
        if(Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            r.run();
        } else {
        	uiHandler.post(r);
        }
	}
}
