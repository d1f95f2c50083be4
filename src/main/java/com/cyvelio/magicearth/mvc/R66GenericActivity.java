/*
 * Base activity for generic screens, with static helpers that track open generic activities in a
 * stack and manage web views keyed by view id. onCreate records the latest instance and posts a
 * viewDisplayed notice for the request id. The stack helpers let callers find an activity by id
 * and finish everything above it. The web view helpers create, register, fill and destroy
 * WebViews, and they apply the current font scale to all registered web views.
 */
package com.cyvelio.magicearth.mvc;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.util.ThemeManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class R66GenericActivity extends R66Activity {
	/**
	 * Set in onCreate only after the SD card and engine checks pass; addActivityToStack and the
	 * font-size lookup read it.
	 */
	private static R66GenericActivity instance;
	/**
	 * Ordered oldest to newest; lookups scan from the end, so the most recent entry wins.
	 */
	private static ArrayList<ActivityMap> mGenericActivityStack = new ArrayList<ActivityMap>();
	/**
	 * Web views keyed by view id; releaseGenericWebView removes an entry and destroys its view.
	 */
	private static HashMap<Long, WebView> webViews_ = new HashMap<Long, WebView>();

	public static final int LINES_NUMBER_WHEN_NO_WRAPPING_ALOWED = 1;
	public static final int LINES_NUMBER_WHEN_WRAPPING_ALOWED = 2;

	private View topContainerShadow;
	private boolean topContainerShadowIsVisible = false;

	private static final String LOCAL_SCHEMA = "file://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning early skips setting instance and skips the viewDisplayed notice, while the
		// activity itself stays created.
		if (!R66Application.isSdCardPresent()
				|| !R66Application.getInstance().isEngineInitialized()) {
			return;
		}

		instance = R66GenericActivity.this;

		// Defaults to -1 when the intent carries no request id; that -1 is still passed to
		// viewDisplayed.
		final long id = getIntent().getLongExtra(
				"GENERIC_DISPLAY_REQUEST_ID_PARAM", -1);

		// Posting defers viewDisplayed until the UI handler runs the runnable, after onCreate has
		// returned.
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				GenericViewsManager.getInstance().viewDisplayed(id);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Looked up on every resume rather than once in onCreate; it stays null if the layout has
		// no such view, which the shadow methods check.
		topContainerShadow = findViewById(R.id.generic_activity_top_container_shadow);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (R66Application.getInstance().currentOperationIsBuy())
			R66Application.getInstance().resetCurrentOperation();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hide the keyboard when the screen is rotated to landscape
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				&& getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private ActivityMap getNewActivityMapItem(long activityId,
			R66GenericActivity activity) {
		return new ActivityMap(activityId, activity);
	}

	/**
	 * Uses the static instance to build the entry, so it fails with a NullPointerException if no
	 * generic activity has passed onCreate yet.
	 */
	public static void addActivityToStack(long activityId,
			R66GenericActivity activity) {
		mGenericActivityStack
				.add(instance.getNewActivityMapItem(activityId, activity));
	}

	public static void removeActivityFromStack(R66GenericActivity activity) {
		// Iterates backwards so removing an entry does not shift the ones still to be checked; it
		// removes every entry that holds this activity.
		for (int i = mGenericActivityStack.size() - 1; i >= 0; i--) {
			if (activity == mGenericActivityStack.get(i).getActivity())
				mGenericActivityStack.remove(i);
		}
	}

	public static int getActivityIndexById(long activityId) {
		for (int i = mGenericActivityStack.size() - 1; i >= 0; i--) {
			if (activityId == mGenericActivityStack.get(i).getActivityId())
				return i;
		}
		return -1;
	}

	/**
	 * Finishes and removes every entry above index, working from the top down. For example, with 5
	 * entries and index 2, entries 4 and 3 are closed and 0 to 2 remain. An index of -1 closes all
	 * entries.
	 */
	public static void closeAllActivitiesAfterIndex(int index) {
		int count = mGenericActivityStack.size() - 1;
		for (int i = count; index < i; i--) {
			mGenericActivityStack.get(i).getActivity().finish();
			mGenericActivityStack.remove(i);
		}
	}

	public static R66GenericActivity getInstance() {
		if (instance == null)
			instance = new R66GenericActivity();
		return instance;
	}

	public static WebView getGenericWebView(long viewId) {
		return webViews_.get(viewId);
	}

	public static void releaseGenericWebView(long viewId) {
		WebView wv = webViews_.remove(viewId);
		if (wv != null) {
			wv.destroy();			
		}
	}

	public static void initGenericWebView_(WebChromeClient chromeClient,
			long activityId, long viewId, String title) {
		WebView wv = initGenericWebView(null, chromeClient, activityId, viewId,
				title);
		webViews_.put(viewId, wv);
	}

	/**
	 * With a null context, the map activity hosts the view. Without a chrome client, a default one
	 * calls GenericWebViewData.createView the first time progress reaches 100; bViewLoaded stops
	 * later 100 reports from creating it again.
	 */
	public static WebView initGenericWebView(Context context, WebChromeClient chromeClient, final long activityId, final long viewId, final String title) {
		WebView webView;
		if (context != null)
			webView = new WebView(context);
		else
			webView = new WebView(Native.getMapActivity());

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		if (webView.getSettings() != null) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.getSettings().setJavaScriptEnabled(true);
		}
		if (chromeClient != null) {
			webView.setWebChromeClient(chromeClient);
		} else {
			webView.setWebChromeClient(new WebChromeClient() {
				boolean bViewLoaded = false;

				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);

					if (newProgress == 100) {
						if (!bViewLoaded) {
							GenericWebViewData.createView(activityId, viewId,
									title);
							bViewLoaded = true;
						}
					}
				}
			});
		}
		webViews_.put(viewId, webView);
		return webView;
	}

	@Override
	protected void setCurrentFontScale(float fontScale) {
		super.setCurrentFontScale(fontScale);
		setWebViewsDefaultFontScale();
	}

	private void setWebViewsDefaultFontScale() {
		if (webViews_ == null || webViews_.isEmpty())
			return;

		for (long key : webViews_.keySet()) {
			WebView wv = webViews_.get(key);
			if (wv == null || wv.getSettings() == null)
				continue;
			// Uses the shared instance, not this, as the context; getFontSize falls back to 18
			// when that is null.
			int fontSize = getFontSize(instance);
			wv.getSettings().setDefaultFontSize(fontSize);
		}
	}

	private static int getFontSize(Context context) {
		int fontSize = 18;
		if (context == null || context.getResources() == null)
			return fontSize;
		
		// Base integer size times the current font scale, rounded up. For example, 16 × 1.15 =
		// 18.4 becomes 19.
		fontSize = (int) Math.ceil(context.getResources().getInteger(R.integer.standardTextSize) * R66ActionBarActivity.getCurrentFontScale());
		
		return fontSize;
	}

	/**
	 * When no web view is registered for the id, it only creates the view and does not load
	 * pageContent.
	 */
	public static void loadWebViewData_(long viewId, long activityId,
			String title, String basePath, String pageContent) {
		if (webViews_.get(viewId) == null)
			GenericWebViewData.createView(activityId, viewId, title);
		else
			loadWebViewData(webViews_.get(viewId), basePath, pageContent);
	}

	public static void loadWebViewData(WebView webView, String basePath,
			String pageContent) {
		if (webView == null) {
			return;
		}

		String baseUrlPath = null;
		if (basePath != null)
			baseUrlPath = getLocalUrl(basePath);

		String mimeType = "text/html";
		String encoding = "utf-8";

		URL baseUrl = null;
		// A malformed base URL is printed and nothing is loaded, because URL construction runs
		// before loadDataWithBaseURL in the same try block. A null basePath loads the content with
		// no base URL.
		try {
			if (baseUrlPath != null)
				baseUrl = new URL(baseUrlPath);
			if (webView.getSettings() != null)
				webView.getSettings().setDefaultTextEncodingName(encoding);
			webView.loadDataWithBaseURL(
					baseUrl != null ? baseUrl.toString() : null, pageContent,
					mimeType, encoding, null);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private static String getLocalUrl(String url) {
		String localUrl = "";
		if (url.startsWith("/"))
			localUrl += LOCAL_SCHEMA + url;
		else
			localUrl += LOCAL_SCHEMA + "/" + url;
		return localUrl;
	}

	protected void listScrollChanged(int scrollState) {
	}

	public void setListScrollListener(ListView listView,
			final InputMethodManager imm) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private boolean isScrolling = false;

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// Subclasses see every state change, before the keyboard logic runs.
				listScrollChanged(scrollState);
				// The keyboard is hidden at most once until the flag is reset, either by the idle
				// state below or by any onScroll call.
				if (isScrolling == false) {
					isScrolling = true;
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				if (scrollState == SCROLL_STATE_IDLE)
					isScrolling = false;
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isScrolling = false;
			}

		});
	}

	protected void addTopContainerShadow() {
		// The flag makes repeated calls do nothing until removeTopContainerShadow runs. The night
		// drawable is applied only when night colors are set; otherwise the layout's own
		// background stays.
		if (topContainerShadowIsVisible == false && topContainerShadow != null) {
			if (ThemeManager.areNightColorsSet())
				topContainerShadow
						.setBackgroundResource(R.drawable.decor_shadow_bottom_night);
			topContainerShadow.setVisibility(View.VISIBLE);
			topContainerShadowIsVisible = true;
		}
	}

	protected void removeTopContainerShadow() {
		if (topContainerShadowIsVisible && topContainerShadow != null) {
			topContainerShadow.setVisibility(View.GONE);
			topContainerShadowIsVisible = false;
		}
	}

	/**
	 * Pairs a stack entry's id with its activity so the static stack can be searched by either.
	 */
	private class ActivityMap {
		private long activityId;
		private R66GenericActivity activity;

		public ActivityMap(long activityId, R66GenericActivity activity) {
			this.activityId = activityId;
			this.activity = activity;
		}

		public R66GenericActivity getActivity() {
			return this.activity;
		}

		public long getActivityId() {
			return this.activityId;
		}
	}
}
