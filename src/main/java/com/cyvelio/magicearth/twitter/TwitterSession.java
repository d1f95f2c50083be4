/*
 * Saves the OAuth access token, its secret and a logged-in flag in application preferences through
 * GEMApplication, and rebuilds an AccessToken from them.
 */
package com.cyvelio.magicearth.twitter;

import com.cyvelio.android.app.GEMApplication;

import twitter4j.auth.AccessToken;

public class TwitterSession {
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";

	/**
	 * Fetched once per instance; if null, each method stores nothing and returns false or null.
	 */
	private GEMApplication app = GEMApplication.getInstance();

	public void storeAccessToken(AccessToken accessToken, String username) {
		if (app != null && accessToken != null) {
			app.setPreferenceValue(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
			app.setPreferenceValue(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
			// The flag is set together with the token; resetAccessToken clears all three together.
			app.setPreferenceValue(PREF_KEY_TWITTER_LOGIN, true);
		}
	}

	public void resetAccessToken() {
		if (app != null) {
			app.setPreferenceValue(PREF_KEY_OAUTH_TOKEN, (String) null);
			app.setPreferenceValue(PREF_KEY_OAUTH_SECRET, (String) null);
			app.setPreferenceValue(PREF_KEY_TWITTER_LOGIN, false);
		}
	}

	public boolean isTwitterLoggedInAlready() {
		return (app == null ? false : app.getBooleanPreferenceValue(PREF_KEY_TWITTER_LOGIN));
	}

	public AccessToken getAccessToken() {
		if (app != null) {
			String token = app.getStringPreferenceValue(PREF_KEY_OAUTH_TOKEN);
			String secret = app.getStringPreferenceValue(PREF_KEY_OAUTH_SECRET);
			// Both strings must be present; if either is missing the result is null, which
			// TwitterManager treats as having no token.
			if (token != null && secret != null) {
				return new AccessToken(token, secret);
			}
		}
		return null;
	}
}
