package com.R66.android.engine;

import android.app.Activity;

import com.R66.android.app.IR66Activity;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.logging.R66Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Class used to handle the {@link CommonUIDialogRequest}; requests that cannot
 * be executed yet are queued and retried later.
 */
public class CommonUIRequestHandler {

	/**
	 * Requests that could not run yet, in arrival order.
	 */
	private Queue<IRequest> requestsQueue = new LinkedList<IRequest>();

	/**
	 * Runs the request at once when possible, otherwise queues it. While older requests are queued,
	 * it goes behind them, so requests run in the order they arrived.
	 */
	public synchronized void handleCommonUIRequest(CommonUIDialogRequest uiDialogRequest){
		IRequest request = new FeedbackRequest(uiDialogRequest);
		if(!requestsQueue.isEmpty()){
			requestsQueue.add(request);
			handleCommonUIRequestFromQueue();
		} else if(!request.execute()){
			requestsQueue.add(request);
			R66Log.debug(this, "CommonUIRequest postponed");
		}
	}

	public synchronized void handleCommonUIRequest(int errorCode, String message){
		IRequest request = new DialogRequest(errorCode, message);
		if(!request.execute()){
			requestsQueue.add(request);
			R66Log.debug(this, "CommonUIRequest postponed");
		}
	}

	public synchronized void handleCommonUIRequestFromQueue(){
		//Execute queued requests in order until one has to be postponed again
		while(!requestsQueue.isEmpty() && requestsQueue.peek().execute()){
			requestsQueue.poll();
		}
	}

	/**
	 * Request to show a dialog with the specified errorCode and message.
	 */
	private class DialogRequest implements IRequest {
		private int zeErrorCode;
		private String zeMessage;

		private DialogRequest(int errorCode, String message) {
			this.zeErrorCode = errorCode;
			this.zeMessage = message;
		}

		@Override
		public boolean execute() {
			Activity topActivity = Native.getTopActivity();
			if(topActivity instanceof IR66Activity){
				((IR66Activity)topActivity).showDialog(zeErrorCode, zeMessage);
				return true;
			}
			return false;
		}
	}

	/**
	 * Request to show a fedback.
	 */
	private class FeedbackRequest implements IRequest {
		private CommonUIDialogRequest zeObject;

		private FeedbackRequest(CommonUIDialogRequest object) {
			this.zeObject = object;
		}

		@Override
		public boolean execute() {
			// A feedback needs the app in the foreground and an R66Activity on top that is neither
			// finishing nor showing the GPS dialog.
			if(R66Application.getInstance().isAppInForeground()){
				// High possibility that the top activity is the R66Activity, but
				// not guaranteed
				Activity topActivity = Native.getTopActivity();

				if(topActivity instanceof IR66Activity){
					// Any IR66Activity on top is assumed to be an R66Activity; otherwise this cast
					// throws.
					if(!((R66Activity)topActivity).isShowingGPSDialog()
							&& !((R66Activity)topActivity).isFinishing()){
						((IR66Activity)topActivity).setCommonUIRequest(zeObject);
						return true;
					}
				}
			}
			return false;
		}

	}

	/**
	 * Interface for all the request classes.
	 */
	private interface IRequest {
		/**
		 * Execute the request, making all the needed changes.
		 * @return true if the request was executed and removed from the queue false in cas it should be postponed.
		 * 
		 */
		boolean execute();
	}

}
