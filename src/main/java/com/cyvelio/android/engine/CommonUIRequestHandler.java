/*
 * Delivers UI requests to the top activity and keeps those that cannot be delivered yet in a FIFO
 * queue. A FeedbackRequest succeeds only while the app is in the foreground and the top activity
 * is an IGEMActivity that is not finishing; a DialogRequest only needs an IGEMActivity on top.
 * handleCommonUIRequestFromQueue drains the queue from its head and stops at the first request
 * that still fails. All public methods synchronize on the handler.
 */
package com.cyvelio.android.engine;

import android.app.Activity;

import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.IGEMActivity;
import com.cyvelio.android.logging.GEMLog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A class used to handle common UI requests.
 */
public class CommonUIRequestHandler {
	private Queue<IRequest> requestsQueue = new LinkedList<IRequest>();

	/**
	 * A method used to handle the common UI request.
	 * 
	 * @param request
	 *            the request
	 */
	public synchronized void handleCommonUIRequest(CommonUIDialogRequest request) {
		IRequest techRequest = new FeedbackRequest(request);

		// When requests are already waiting, the new one is queued behind them and the queue is
		// retried, so feedback requests keep their arrival order.
		if (!requestsQueue.isEmpty()) {
			requestsQueue.add(techRequest);
			handleCommonUIRequestFromQueue();
		} else if (techRequest.execute() == false) {
			requestsQueue.add(techRequest);
			GEMLog.debug(this, "CommonUIRequest postponed");
		}
	}

	/**
	 * Unlike the other overload, this one runs at once even when requests are queued, and it joins
	 * the queue only if that attempt fails.
	 */
	public synchronized void handleCommonUIRequest(int ID, String EMessage) {
		IRequest techRequest = new DialogRequest(ID, EMessage);

		if (techRequest.execute() == false) {
			requestsQueue.add(techRequest);
			GEMLog.debug(this, "CommonUIRequest postponed");
		}
	}

	public synchronized void handleCommonUIRequestFromQueue() {
		while (!requestsQueue.isEmpty() && requestsQueue.peek().execute()) {
			requestsQueue.poll();
		}
	}

	private interface IRequest {
		public boolean execute();
	}

	private class DialogRequest implements IRequest {
		private int zeErrorCode;
		private String zeMessage;

		private DialogRequest(int errorCode, String errorMsg) {
			zeErrorCode = errorCode;
			zeMessage = errorMsg;
		}

		@Override
		public boolean execute() {

			Activity topActivity = Native.getTopActivity();
			if (topActivity instanceof IGEMActivity) {
				((IGEMActivity) topActivity).showDialog(zeErrorCode, zeMessage);
				return true;
			}

			return false;
		}
	}

	private class FeedbackRequest implements IRequest {
		private CommonUIDialogRequest zeObject;

		private FeedbackRequest(CommonUIDialogRequest object) {
			zeObject = object;
		}

		@Override
		public boolean execute() {
			if (!GEMApplication.getInstance().isAppInForeground()) {
				return false;
			}

			Activity topActivity = Native.getTopActivity();
			if (topActivity instanceof IGEMActivity) {
				if (((GEMActivity) topActivity).isFinishing()) {
					return false;
				} else {
					((IGEMActivity) topActivity).setCommonUIRequest(zeObject);
					return true;
				}
			} else {
				return false;
			}
		}
	}
}
