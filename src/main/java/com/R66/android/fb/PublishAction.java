package com.R66.android.fb;

import com.R66.android.fb.listeners.OnErrorListener;
import com.R66.android.logging.R66Log;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

/**
 * Posts a publishable object to the current user's feed through a graph request.
 */
public class PublishAction extends AbstractAction {

	/** Target id; the request itself always goes to /me/feed */
	private String mTarget;

	/** The object to publish */
	private Publishable mPublishable;

	/** On publish error listener **/
	private OnErrorListener onErrorListener;

	/**
	 * A new instance of publish action
	 */
	public PublishAction(SessionManager sessionManager) {
		super(sessionManager);
		mTarget =  "me";
	}

	/**
	 * Sets the object to publish
	 * 
	 * @param publishable
	 *            the object
	 */
	public void setPublishable(Publishable publishable) {
		mPublishable = publishable;
	}

	/**
	 * Sets the target id
	 * 
	 * @param target
	 *            target id
	 */
	public void setTarget(String target) {
		mTarget = target;
	}

	public void setOnErrorListener(OnErrorListener onPublishFailedListener) {
		this.onErrorListener = onPublishFailedListener;
	}

	@Override
	protected void executeImpl() {
		R66Log.debug(this, "PublishAction.executeImpl()");
		
		// When no further request is allowed, the publish is dropped and only logged. The error
		// listener is not called.
		if (sessionManager.canMakeAdditionalRequest()) {
			publishImpl(mPublishable, onErrorListener);
		} else {
			R66Log.debug(this, "PublishAction.executeImpl(): sessionManager.canMakeAdditionalRequest() returned false!");
		}
	}

	/**
	 * Send as graph request to the server
	 * 
	 * @param publishable
	 *            the object
	 * @param onErrorListener
	 *            the callback
	 */
	private void publishImpl(final Publishable publishable, final OnErrorListener onErrorListener) {
		// A null publishable ends the publish here without calling the error listener.
		if (publishable == null) {
			return;
		}

		String path = "/me/feed";

        // The publishable's bundle is sent as the POST parameters, and the request runs
        // asynchronously. The callback only reports errors, so a successful publish reaches no
        // listener.
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, publishable.getBundle(), HttpMethod.POST, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                // Nothing is reported when the response, its error or the listener is null.
                if (response != null && response.getError() != null && onErrorListener != null) {
                    onErrorListener.onException(response.getError().getException());
                }
            }
        }).executeAsync();
	}
}
