/*
 * Starts activities for native requests and queues those that arrive while there is no current
 * activity. handleCommonUIStartActivityRequestFromQueue retries the queue in order and stops at
 * the first request that still fails. The start itself always runs on the UI handler's thread:
 * directly when the caller is already on it, otherwise by posting.
 */
package com.cyvelio.android.engine;

import android.content.Intent;
import android.os.Handler;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.logging.GEMLog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A class used to handle common UI requests.
 */
public class CommonUIStartActivityHandler {
	private Queue<IRequest> requestsQueue = new LinkedList<IRequest>();

	/**
	 * A method used to handle the common UI request.
	 * 
	 * @param request
	 *            the request
	 */
	public synchronized void handleCommonUIStartActivityRequest(
			CommonUIStartActivityRequest request) {
		IRequest techRequest = new StartActivityRequest(request);

		if (techRequest.execute() == false) {
			requestsQueue.add(techRequest);
			GEMLog.debug(this, "CommonUIStartActivityRequest postponed");
		}
	}

	public synchronized void handleCommonUIStartActivityRequestFromQueue() {
		while (!requestsQueue.isEmpty() && requestsQueue.peek().execute()) {
			requestsQueue.poll();
		}
	}

	private interface IRequest {
		public boolean execute();
	}

	private class StartActivityRequest implements IRequest {
		private CommonUIStartActivityRequest reObject;

		private StartActivityRequest(CommonUIStartActivityRequest object) {
			reObject = object;
		}

		@Override
		public boolean execute() {

			// Success needs only a current activity. The intent is then started from the top
			// activity, and a start that was posted counts as success before it has run.
			if (Native.getCurrentActivity() != null) {
				startActivityIntent(reObject.getIntentStartAcivity());
				return true;
			} else {
				return false;
			}
		}
	}

	private void startActivityIntent(final Intent startActivityIntent) {
		Runnable runStart = new Runnable() {

			@Override
			public void run() {
				Native.getTopActivity().startActivity(startActivityIntent);
			}
		};

		Handler mHandler = GEMApplication.getInstance()
				.getUIHandler();
		// Comparing the caller's thread id with the looper's thread id avoids posting when the
		// call already comes from the UI thread.
		if (Thread.currentThread().getId() == mHandler.getLooper().getThread()
				.getId()) {
			runStart.run();
		} else {
			mHandler.post(runStart);
		}
	}
}
