/*
 * Holds UI requests until an R66 activity can take them, in first-in-first-out order. Each
 * request's execute reports whether it was delivered, and a request that was not delivered is
 * queued. handleCommonUIRequestFromQueue replays the queue from its head and stops at the first
 * request that still cannot run. All public methods synchronize on the handler, so queue access is
 * serialized.
 */
package com.cyvelio.magicearth.engine;

import android.app.Activity;

import com.cyvelio.magicearth.app.IR66Activity;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.FakeActivity;

import java.util.LinkedList;
import java.util.Queue;

public class CommonUIRequestHandler {
		private Queue<IRequest> requestsQueue = new LinkedList<CommonUIRequestHandler.IRequest>();
		
		/**
		 * When requests are already waiting, the new one goes behind them and the whole queue is
		 * retried, so it never overtakes them; it is tried directly only when the queue is empty.
		 */
		public synchronized void handleCommonUIRequest(CommonUIDialogRequest commonUIRequest) {
			IRequest request = new FeedbackRequest(commonUIRequest);
			if(!requestsQueue.isEmpty()) {
				requestsQueue.add(request);
				handleCommonUIRequestFromQueue();
			} else if(!request.execute()) {
				requestsQueue.add(request);
				R66Log.debug(this, "CommonUIRequest postponed");
			}
		}
		
		/**
		 * Unlike the other overload, this one tries at once even when requests are queued, so an
		 * error dialog can appear before earlier pending requests.
		 */
		public synchronized void handleCommonUIRequest(int zeErrorCode, String zeMessage){
			IRequest request = new DialogRequest(zeErrorCode, zeMessage);
			if(!request.execute()){
				requestsQueue.add(request);
				R66Log.debug(this, "CommonUIRequest postponed");
			}
		}
		
		public synchronized void handleCommonUIRequestFromQueue() {
			while (!requestsQueue.isEmpty()) {
				IRequest request = requestsQueue.peek();
				// Peeking and polling only after success keeps an undelivered request at the head
				// for the next drain.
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
		
		private class DialogRequest implements IRequest{

			private int zeErrorCode;
			private String zeMessage;
			
			private DialogRequest(int zeErrorCode, String zeMessage) {
				this.zeErrorCode = zeErrorCode;
				this.zeMessage = zeMessage;
			}			
			
			@Override
			public boolean execute() {
				Activity topActivity = Native.getTopActivity();
				// A null top activity fails the instanceof test, so the request stays queued.
				boolean bExecuted = (topActivity instanceof IR66Activity);
				if(bExecuted) {
					((IR66Activity)topActivity).showDialog(zeErrorCode, zeMessage);
				}
				return bExecuted;
			}
			
		}

		private class FeedbackRequest implements IRequest {
			private CommonUIDialogRequest zeObject;

			private FeedbackRequest(CommonUIDialogRequest zeObject) {
				this.zeObject = zeObject;
			}

			@Override
			public boolean execute() {
				// Delivery needs all of these: the app in the foreground, a top activity that is
				// an IR66Activity but not a FakeActivity, no GPS dialog showing, and the activity
				// not finishing. Any failed check returns false and the request stays queued.
				if(R66Application.getInstance().isAppInForeground()) {
					Activity topActivity = Native.getTopActivity();
					if (topActivity instanceof IR66Activity && !(topActivity instanceof FakeActivity)) {
						// The cast assumes that every IR66Activity reaching this point is an
						// R66Activity; otherwise it throws ClassCastException.
						R66Activity activityR66 = (R66Activity) topActivity;
						if (!activityR66.isShowingGPSDialog() && !activityR66.isFinishing()) {
							((IR66Activity) topActivity).setCommonUIRequest(zeObject);
							return true;
						}
					}
				}
				return false;
			}

		}
}
