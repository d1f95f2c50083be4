/*
 * Runs Twitter OAuth sign-in, credential checks and status posting through the twitter4j library.
 * authorize gets a request token on a new thread, using a proxy chosen by connection type, and
 * posts to mHandler, which opens a TwitterDialog on the authentication URL. The dialog's callback
 * URL returns to processToken, which trades the verifier for an access token on another thread,
 * saves it in TwitterSession and posts again so the TwDialogListener is notified. The static
 * twitter and requestToken link the two threads, so authorize must complete first. Checks and
 * posts run in TwitterNetworkTask, whose onPostExecute resets the stored token when a check fails.
 */
package com.cyvelio.magicearth.twitter;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;

import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.network.NetworkingManager;
import com.cyvelio.magicearth.network.OnlineModeHandler;
import com.cyvelio.magicearth.network.ProxyConfiguration;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.CommonUIConstants;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager {

	public static final String TWITTER_AUTHORZE_URL = "https://api.twitter.com/oauth/authorize";
	/**
	 * The dialog treats any URL starting with this as the end of sign-in, and authorize registers
	 * it with getOAuthRequestToken, so the two uses must match.
	 */
	public static final String CALLBACK_URL = "oauth://t4jsample";

	// Constants
	static final String URL_TWITTER_AUTH = "auth_url";
	/**
	 * Query parameter that processToken reads from the callback URL.
	 */
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	private String mUserName = "";
	private String mUserNickName = "";
	private String mUserId = "";
	/**
	 * Static, so set by authorize and read by processToken across every TwitterManager instance;
	 * requestToken below works the same way.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	private TwitterDialog loginDialog;

	private R66ActionBarActivity activity;
	private TwDialogListener mListener;
	private String mConsumerKey;
	private String mSecretKey;
	/**
	 * Loaded from TwitterSession at construction and replaced by processToken; null means no
	 * token, which hasAccessToken reports.
	 */
	private AccessToken mAccessToken;
	/**
	 * Unconfigured at first; configureToken swaps in a client with the consumer key and access
	 * token when a token exists.
	 */
	private Twitter mTwitter;
	private TwitterSession mSession;
	/**
	 * Status kept when a verify-and-update fails, for a later updatePostponedStatus; null means
	 * none is waiting.
	 */
	private String postponedStatus = null;

	/**
	 * Reads any saved token at once, so a user who signed in before gets a configured mTwitter
	 * without signing in again.
	 */
	public TwitterManager(R66ActionBarActivity activity, String consumerKey, String secretKey) {
		this.activity = activity;
		mTwitter = new TwitterFactory().getInstance();
		mSession = new TwitterSession();
		mConsumerKey = consumerKey;
		mSecretKey = secretKey;
		mAccessToken = mSession.getAccessToken();
		configureToken();
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Does nothing without a token, leaving mTwitter as it was.
	 */
	private void configureToken() {
		if (mAccessToken != null) {
			mTwitter = null;
			mTwitter = new TwitterFactory().getInstance();
			mTwitter.setOAuthConsumer(mConsumerKey, mSecretKey);
			mTwitter.setOAuthAccessToken(mAccessToken);
		}
	}

	public boolean hasAccessToken() {
		return (mAccessToken == null) ? false : true;
	}

	/**
	 * Clears the token in memory and in preferences, and also removes the WebView session cookies.
	 */
	public void resetAccessToken() {
		if (mAccessToken != null) {
			mAccessToken = null;
		}
		if (mSession != null) {
			mSession.resetAccessToken();
		}

		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			cookieManager.removeSessionCookie();
		}
	}

	/**
	 * True even for an empty string, which updatePostponedStatus then clears without posting.
	 */
	public boolean statusUpdatePostponed() {
		return postponedStatus != null;
	}

	public void updatePostponedStatus() {
		if (postponedStatus != null && !postponedStatus.isEmpty()) {
			updateStatus(postponedStatus);
		}
		postponedStatus = null;
	}

	/**
	 * Reads the stored login flag rather than mAccessToken.
	 */
	public boolean isTwitterLoggedInAlready() {
		// return twitter login status from Session
		if (mSession == null) {
			mSession = new TwitterSession();
		}
		return mSession.isTwitterLoggedInAlready();
	}

	public void verifyAndUpdateStatus(String status) {
		R66Log.debug(TwitterManager.class, "verifyAndUpdateStatus - status: " + status);
		// Key and secret travel as task params; the status rides in the task and is posted only if
		// verification succeeds.
		new TwitterNetworkTask(TwitterNetworkTaskType.TNTTVerifyAndUpdate, status).execute(mConsumerKey, mSecretKey);
	}

	public void updateStatus(String status) {
		new TwitterNetworkTask(TwitterNetworkTaskType.TNTTUpdate).execute(status);
	}

	/**
	 * Builds a fresh client from the stored session token for each post rather than using
	 * mTwitter. Returns true only if updateStatus returns without TwitterException; an empty
	 * status, missing session or missing token gives false with no network call.
	 */
	private boolean tUpdateStatus(String status) {
		R66Log.debug(TwitterManager.class, "TwitterManager.UpdateStatus");
		if (status != null && !status.isEmpty()) {
			try {
				if (mSession != null) {
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(mConsumerKey);
					builder.setOAuthConsumerSecret(mSecretKey);
					// we got a valid access token stored
					AccessToken localAccessToken = mSession.getAccessToken();
					if (localAccessToken != null) {
						TwitterFactory factory = new TwitterFactory(builder.build());
						Twitter twitter = factory.getInstance(localAccessToken);
						Status response = twitter.updateStatus(status);
						R66Log.debug(TwitterManager.class, "TwitterManager.UpdateStatus - response: " + (response != null ? response.getText() : "null"));
						return true;
					}
				}
			} catch (TwitterException e) {
				R66Log.error(TwitterManager.class, "TwitterManager.UpdateStatus - Error: " + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Needs a non-empty consumer key and secret plus a stored token and secret that are both
	 * non-empty; on success fills the name, screen name and numeric id (as text) read by the
	 * getters and onPostExecute.
	 */
	private boolean tVerifyCredentials(String cKey, String cSecret) {
		R66Log.debug(TwitterManager.class, "tVerifyCredentials");
		if (cKey != null && !cKey.isEmpty() && cSecret != null && !cSecret.isEmpty() && mSession != null) {
			// we got a valid access token stored
			AccessToken localAccessToken = mSession.getAccessToken();
			if (localAccessToken != null && localAccessToken.getToken() != null && !localAccessToken.getToken().isEmpty() && localAccessToken.getTokenSecret() != null
					&& !localAccessToken.getTokenSecret().isEmpty()) {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(cKey);
				builder.setOAuthConsumerSecret(cSecret);
				builder.setOAuthAccessToken(localAccessToken.getToken());
				builder.setOAuthAccessTokenSecret(localAccessToken.getTokenSecret());
				Twitter twitter = new TwitterFactory(builder.build()).getInstance();
				try {
					User user = twitter.verifyCredentials();
					if (user != null) {
						mUserName = user.getName();
						mUserNickName = user.getScreenName();
						mUserId = String.valueOf(user.getId());
						return true;
					}
				} catch (TwitterException e) {
					R66Log.error(TwitterManager.class, "TwitterManager.VerifyCredentials error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public void verifyTwitterCredentials() {
		verifyTwitterCredentials(mConsumerKey, mSecretKey);
	}

	public void verifyTwitterCredentials(String cKey, String cSecret) {
		new TwitterNetworkTask(TwitterNetworkTaskType.TNTTVerify).execute(cKey, cSecret);
	}

	/**
	 * The progress view shown here is hidden by mHandler whatever the outcome.
	 */
	public void authorize() {
		if (activity != null) {
			activity.setProgressViewVisibility(true);
		}
		new Thread() {
			@Override
			public void run() {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(mConsumerKey);
				builder.setOAuthConsumerSecret(mSecretKey);
				// Stays 1, meaning failure, unless the request token call returns.
				int what = 1;

				CommonUIConstants.TConnectionMethod eConnectionMethod = CommonUIConstants.TConnectionMethod.ENone;
				NetworkingManager nm = NetworkingManager.getInstance();
				if (nm != null && nm.isConnected()) {
					eConnectionMethod = OnlineModeHandler.connectionTypeUiToEngine(nm.getConnectionType());
				}

				ProxyConfiguration proxyConfiguration = null;
				// 3G and Wi-Fi each take their own proxy settings; any other connection, or none,
				// goes without a proxy.
				if (eConnectionMethod == CommonUIConstants.TConnectionMethod.E3GConnection) {
					R66Log.debug(TwitterManager.class, "TwitterManager.authorize(): E3GConnection");
					proxyConfiguration = AppUtils.getProxyConfiguration();
				} else if (eConnectionMethod == CommonUIConstants.TConnectionMethod.EWifiConnection) {
					R66Log.debug(TwitterManager.class, "TwitterManager.authorize(): EWifiConnection");
					proxyConfiguration = AppUtils.getWifiProxyConfiguration();
				}

				if (proxyConfiguration != null) {
					R66Log.debug(TwitterManager.class, "TwitterManager.authorize(): proxy host = " + proxyConfiguration.getProxyHost() + ", proxy port = "
							+ proxyConfiguration.getProxyPort());
					builder.setHttpProxyHost(proxyConfiguration.getProxyHost());
					builder.setHttpProxyPort(proxyConfiguration.getProxyPort());
				} else {
					R66Log.debug(TwitterManager.class, "TwitterManager.authorize(): proxyConfiguration is null");
				}

				Configuration configuration = builder.build();

				TwitterFactory factory = new TwitterFactory(configuration);
				twitter = factory.getInstance();
				try {
					if (twitter != null) {
						requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
						what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mHandler != null) {
					// arg1 1 marks the request-token step; obj carries the authentication URL, or
					// null when there is no token.
					mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0, (requestToken != null) ? requestToken.getAuthenticationURL() : null));
				}
			}
		}.start();
	}

	/**
	 * Depends on the static twitter and requestToken left by a successful authorize. A null or
	 * empty URL, or one without oauth_verifier, leaves what at 1 and yields "Error getting access
	 * token".
	 */
	public void processToken(String callbackUrl) {
		if (activity != null) {
			activity.setProgressViewVisibility(true);
		}
		final Uri uri = (callbackUrl != null && !callbackUrl.isEmpty() ? Uri.parse(callbackUrl) : null);
		final String verifier = (uri != null ? uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER) : null);
		new Thread() {
			@Override
			public void run() {
				int what = 1;
				try {
					if (verifier != null) {
						String oauth_verifier = verifier;
						mAccessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);
						// Rebuilds mTwitter with the new token so the verifyCredentials call below
						// is authenticated.
						configureToken();

						// Getting user details from twitter
						User user = mTwitter.verifyCredentials();

						// Storing oat and oats in shared preferences
						if (mSession != null) {
							// Saved before the null check on user; a null user stores an empty
							// name.
							mSession.storeAccessToken(mAccessToken, (user != null) ? user.getName() : "");
						}
						what = 0;
						if (user != null) {
							mUserName = user.getName();
							mUserNickName = user.getScreenName();
							mUserId = String.valueOf(user.getId());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// arg1 2 marks the access-token step.
				mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
			}
		}.start();
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the TwitterManager, and worker threads post here for listener and dialog calls. what
	 * 1 is an error whose text depends on arg1; what 0 with arg1 1 opens the login dialog; what 0
	 * with arg1 2 reports onComplete("").
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (activity != null) {
				activity.setProgressViewVisibility(false);
			}

			if (msg == null) {
				if (mListener != null) {
					mListener.onError("Error handling message: message is null");
				}
			} else if (msg.what == 1) {
				if (msg.arg1 == 1) {
					if (mListener != null) {
						mListener.onError("Error getting request token");
					}
				} else {
					if (mListener != null) {
						mListener.onError("Error getting access token");
					}
				}
			} else {
				if (msg.arg1 == 1) {
					showLoginDialog((String) msg.obj);
				} else {
					if (mListener != null) {
						mListener.onComplete("");
					}
				}
			}
		}
	};

	private void showLoginDialog(String url) {
		// Wraps the caller's listener: the dialog's callback URL goes to processToken instead of
		// straight out, while errors, including a user cancel, pass through.
		final TwDialogListener listener = new TwDialogListener() {
			@Override
			public void onComplete(String value) {
				processToken(value);
			}

			@Override
			public void onError(String value) {
				if (mListener != null) {
					mListener.onError(value);
				}
			}
		};

		// No dialog is shown for a finishing activity, and then no listener call follows.
		if (activity != null && !((R66Activity) activity).isFinishing()) {
			loginDialog = new TwitterDialog(activity, url, listener);
			loginDialog.show();
		}
	}

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	public void refreshViews() {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.refresh();
		}
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserNickName() {
		return mUserNickName;
	}

	public String getUserId() {
		return mUserId;
	}

	public enum TwitterNetworkTaskType {
		TNTTUpdate, TNTTVerify, TNTTVerifyAndUpdate
	}

	/**
	 * Runs the network call in doInBackground off the main thread and applies the outcome in
	 * onPostExecute on it.
	 */
	private class TwitterNetworkTask extends AsyncTask<String, Void, Boolean> {

		private TwitterNetworkTaskType taskType;
		private String message;

		public TwitterNetworkTask(TwitterNetworkTaskType taskType) {
			this.taskType = taskType;
		}

		public TwitterNetworkTask(TwitterNetworkTaskType taskType, String message) {
			this.taskType = taskType;
			this.message = message;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			if (taskType == null) {
				return false;
			}

			switch (taskType) {
			case TNTTVerify:
			case TNTTVerifyAndUpdate:
				// The verify types need exactly key and secret; any other count falls through to
				// false, which onPostExecute treats as a failed check.
				if (params != null && params.length == 2) {
					return tVerifyCredentials(params[0], params[1]);
				}
				break;
			case TNTTUpdate:
				if (params != null && params.length > 0) {
					// For TNTTUpdate the result stays false whatever tUpdateStatus returns, and
					// onPostExecute takes no action in that case.
					tUpdateStatus(params[0]);
				}
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			R66Log.debug(TwitterManager.class, "TwitterNetworkTask.onPostExecute - result: " + result);
			if (taskType == null) {
				return;
			}

			// A failed check clears the saved token and tells the activity the user is logged out;
			// verify-and-update first keeps its status in postponedStatus.
			if (result == null || !result) {
				if (taskType != TwitterNetworkTaskType.TNTTUpdate) {
					if (taskType == TwitterNetworkTaskType.TNTTVerifyAndUpdate) {
						postponedStatus = message;
					}
					resetAccessToken();
					if (activity != null) {
						activity.twitterLogIn(false);
					}
				}
			} else {
				if (taskType == TwitterNetworkTaskType.TNTTVerifyAndUpdate) {
					R66Log.debug(TwitterManager.class, "TwitterNetworkTask.onPostExecute - updateStatus: " + message);
					// The post runs in a second task of type TNTTUpdate.
					updateStatus(message);
				}

				if (taskType == TwitterNetworkTaskType.TNTTVerify) {
					// Only a plain verify reports the user details to Native; verify-and-update
					// does not.
					Native.sendSocialNetworkConfirmation(true, AppUtils.SocialNetworkType.ESNTTwitter, mUserName, mUserNickName, mUserId);
				}
			}
		}
	}
}
