package com.R66.android.engine;

import android.content.Intent;
import android.os.Handler;

import com.R66.android.app.R66Application;
import com.R66.android.logging.R66Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Starts the activities of CommonUIStartActivityRequest objects, queueing those that arrive while
 * there is no current activity.
 */
public class CommonUIStartActivityHandler {

	private Queue<IRequest> requestsQueue = new LinkedList<IRequest>();

	public synchronized void handleCommonUIStartActivityRequest(CommonUIStartActivityRequest uiStartActivityRequest){
		IRequest request = new StartActivityRequest(uiStartActivityRequest);
		if(!request.execute()){
			requestsQueue.add(request);
			R66Log.debug(this, "CommonUIStartActivityRequest postponed");
		}
	}

	public synchronized void handleCommonUIStartActivityRequestFromQueue(){
		//Execute queued requests in order until one has to be postponed again
		while(!requestsQueue.isEmpty() && requestsQueue.peek().execute()){
			requestsQueue.poll();
		}
	}

	/**
	 * The intent is always started on the UI thread. It runs directly when already there and is
	 * otherwise posted to the application's UI handler.
	 */
	private void startActivityIntent(final Intent startActivityIntent){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The top activity is read when the runnable runs. For a posted runnable this may
				// differ from the activity that existed when execute ran.
				Native.getTopActivity().startActivity(startActivityIntent);
			}
		};
		R66Application app = R66Application.getInstance();
		Handler uiHandler = app.getUIHandler();
		if(Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()){
			runnable.run();
		}else{
			uiHandler.post(runnable);
		}
	}

	/**
	 * Request to start the activity of a {@link CommonUIStartActivityRequest}.
	 */
	private class StartActivityRequest implements IRequest {
		private CommonUIStartActivityRequest reObject;

		private StartActivityRequest(final CommonUIStartActivityRequest object) {
			this.reObject = object;
		}

		@Override
		public boolean execute() {
			// Only the current activity is checked here, while the start itself goes through the
			// top activity.
			if(Native.getCurrentActivity() != null){
				startActivityIntent(reObject.getIntentStartAcivity());
				return true;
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
