/*
 * Shows the platform share dialog for a feed, building link content from the "message", "link" and
 * "picture" entries of the feed's bundle. Callers set the feed and the listener before execute
 * runs. Outcomes come back through the session manager's callback manager, so they only arrive if
 * activity results are forwarded to it.
 */
package com.R66.android.fb;

import android.net.Uri;

import com.R66.android.fb.listeners.OnErrorListener;
import com.R66.android.logging.R66Log;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class PublishFeedDialogAction extends AbstractAction {

	/** The object to publish */
	private Feed mFeed;

	/** On publish finish listener **/
	private OnErrorListener mOnPublishListener;

	/**
	 * A new instance of publish action
	 */
	public PublishFeedDialogAction(SessionManager sessionManager) {
		super(sessionManager);
	}

	/**
	 * Set new feed
	 * 
	 * @param feed
	 */
	public void setFeed(Feed feed) {
		mFeed = feed;
	}

	public void setOnPublishListener(OnErrorListener onPublishListener) {
		this.mOnPublishListener = onPublishListener;
	}

	@Override
	protected void executeImpl() {
		// Nothing happens when link content can't be shown or the feed or its bundle is null.
		if (ShareDialog.canShow(ShareLinkContent.class) && mFeed != null && mFeed.getBundle() != null) {
			// A missing link or picture becomes a null URI instead of a parse of null.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentDescription(mFeed.getBundle().getString("message"))
					.setContentUrl(mFeed.getBundle().getString("link") != null ? Uri.parse(mFeed.getBundle().getString("link")) : null)
					.setImageUrl(mFeed.getBundle().getString("picture") != null ? Uri.parse(mFeed.getBundle().getString("picture")) : null)
					.build();

			ShareDialog shareDialog = new ShareDialog(sessionManager.getActivity());

			// Without a callback manager the dialog still opens, but no outcome is reported.
			if (sessionManager.getCallbackManager() != null) {

				shareDialog.registerCallback(sessionManager.getCallbackManager(), new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
						R66Log.debug(this, "PublishFeedDialogAction.onSuccess()");
					}

					@Override
					public void onCancel() {
						R66Log.debug(this, "PublishFeedDialogAction.onCancel()");
					}

					@Override
					public void onError(FacebookException exception) {
						// A null exception gives the listener an empty message; success and cancel
						// are only logged.
						String message = exception != null ? exception.getMessage() : "";
						R66Log.error(this, "PublishFeedDialogAction.onError(): exception = " + message);
						if (mOnPublishListener != null) {
							mOnPublishListener.onFail(message);
						}
					}
				});
			}

			shareDialog.show(content);
		}
	}
}
