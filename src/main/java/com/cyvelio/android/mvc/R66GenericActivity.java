/*
 * Base activity for engine-driven generic screens, plus static registries shared by every such
 * screen. onCreate reads the view id from the intent and, when the SD card is present and the
 * engine is initialized, posts a call on the UI handler that tells GenericViewsManager the view is
 * displayed. A static list pairs activity ids with activities so callers can find one by id and
 * finish everything above it. A static map from view id to WebView is filled by
 * initGenericWebView, read by loadWebViewData_ and the font-scale update, and emptied by
 * releaseGenericWebView. JavaScript alert and confirm dialogs park their JsResult in one static
 * slot that PositiveListener and CancelListener later resolve.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.R66ActionBarActivity;
import com.cyvelio.android.app.R66Activity;
import com.cyvelio.android.app.R66Application;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.R66Log;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.web.WebAppInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class R66GenericActivity extends R66Activity {

    /**
     * Prefix that getLocalUrl adds to plain file paths to build the base URL for loaded HTML.
     */
    public static final String LOCAL_SCHEMA = "file://";
    public static final int LINES_NUMBER_WHEN_WRAPPING_ALOWED = 2;
    public static final int LINES_NUMBER_WHEN_NO_WRAPPING_ALOWED = 1;

    // Handle for the top container shadow.
    private View topContainerShadow;
    // Remember if the top container shadow is visible
    private boolean topContainerShadowIsVisible = false;
    /**
     * Holds the JsResult of the latest onJsConfirm or onJsAlert; it is one slot shared by every
     * WebView built here, so a newer dialog replaces the pending result of an older one.
     */
    private static JsResult mJSResult;

    //Map storing web views
    private static HashMap<Long,WebView> webViews_ = new HashMap<Long, WebView>();

    public static void setJsResult (JsResult jsResult) {
        mJSResult = jsResult;
    }
    public static JsResult getJsResult() {
        return mJSResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On this early return the activity still exists, but GenericViewsManager is never told
        // that the view was displayed.
        if ((!R66Application.isSdCardPresent()) || (!R66Application.getInstance().isEngineInitialized())) {
            return;
        } else {
            // Directly pass the view Id
            final long id = getIntent().getLongExtra("GENERIC_DISPLAY_REQUEST_ID_PARAM", -1);
            // GUI code and engine interaction should be done on the UI thread.
            R66Application.getInstance().getUIHandler().post(new Runnable() {
                // The id is captured as a final local so the posted runnable can use it after
                // onCreate has returned.
                @Override
                public void run() {
                    // viewDisplayed may perform GUI operations, so it is called here
                    // instead of in onResume(), which also avoids calling it more than once
                    // after orientation changes, etc.
                    GenericViewsManager.getInstance().viewDisplayed(id);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up on every resume; until then the field is null and both shadow methods do
        // nothing.
        topContainerShadow = findViewById(R.id.generic_activity_top_container_shadow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // at the time of the destroy activity we should reset the current operation
        if (R66Application.getInstance().currentOperationIsBuy()) {
            R66Application.getInstance().resetCurrentOperation();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The keyboard is hidden only on a switch to landscape and only while some view has focus,
        // because the window token comes from the focused view.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) && (getCurrentFocus() != null)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    // Pairs an activity id with its generic activity.
    private static class ActivityMap {
        /**
         * Id under which the engine refers to this activity; getActivityIndexById matches it.
         */
        private long activityId;
        private R66GenericActivity activity;

        public ActivityMap(long id, R66GenericActivity a) {
            activityId = id;
            activity = a;
        }

        public R66GenericActivity getActivity() {
            return activity;
        }

        public long getActivityId() {
            return activityId;
        }
    }
    
    private static ActivityMap getNewActivityMapItem(long id, R66GenericActivity a) {
        return new ActivityMap(id, a);
    }
    
    /**
     * Ordered oldest first, so the last index is the top of the stack; the same id or activity may
     * appear more than once.
     */
    private static ArrayList<ActivityMap> mGenericActivityStack = new ArrayList<ActivityMap>();

    /**
     * Appends without checking for duplicates.
     */
    public static void addActivityToStack(long id, R66GenericActivity a) {
        mGenericActivityStack.add(getNewActivityMapItem(id,a));
    }

    /**
     * Walks from the top down so that removing index i does not shift entries still to be visited;
     * every entry holding this exact instance is removed, compared by identity.
     */
    public static void removeActivityFromStack(R66GenericActivity activity) {
        for (int i = mGenericActivityStack.size() - 1; i >= 0; i--) {
            if (activity == mGenericActivityStack.get(i).getActivity()) {
                mGenericActivityStack.remove(i);
            }
        }
    }

    /**
     * Searching from the top means that when an id appears twice the most recently added entry
     * wins; returns -1 when the id is absent.
     */
    public static int getActivityIndexById(long activityId) {
        for (int i = mGenericActivityStack.size() - 1; i >= 0; i--) {
            if (activityId == mGenericActivityStack.get(i).getActivityId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finishes and removes each entry above index, from the top down. Example: size 5 and index 2
     * finishes entries 4 then 3 and leaves 0 to 2; index -1 clears the stack, and an index at or
     * past the last position does nothing.
     */
    public static void closeAllActivitiesAfterIndex(int index) {
        for (int i = mGenericActivityStack.size() - 1; i > index; i--) {
            mGenericActivityStack.get(i).getActivity().finish();
            mGenericActivityStack.remove(i);
        }
    }

    public static WebView getGenericWebView(long viewId) {
        // Returns null both for an unknown id and for an id stored with a null view.
        return webViews_.get(viewId);
    }

    public static void releaseGenericWebView(long viewId) {
        // The entry leaves the map before destroy() runs, so the destroyed view can no longer be
        // found; an unknown id is a no-op.
        WebView genericWebView = webViews_.remove(viewId);
        if (genericWebView == null)
            return;
        genericWebView.destroy();
    }

    public static void initGenericWebView_(WebChromeClient baseWebChromeClient, long activityId, long viewId, String title) {
        // A null context makes initGenericWebView fall back to Native.getMapActivity().
        WebView genericWebView = initGenericWebView(null, baseWebChromeClient, activityId, viewId, title);

        // initGenericWebView has already stored the view; if its creation threw, the returned
        // value is null and a null entry is stored, which loadWebViewData_ treats as a view not
        // yet created.
        webViews_.put(viewId, genericWebView);
    }

    /**
     * Builds and configures a WebView, exposes WebAppInterface as "Android", installs either the
     * given chrome client or a default one, and registers the view under viewId. Any exception is
     * logged, and the method then returns whatever had been built so far, possibly null, without
     * registering it.
     */
    public static WebView initGenericWebView(Context context, WebChromeClient baseWebChromeClient, final long activityId, final long viewId, final String title) {
        WebView genericWebView = null;
        try {
            final Context ctx = (context == null) ? Native.getMapActivity() : context;

            genericWebView = new WebView(ctx);
            genericWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            if (genericWebView.getSettings() != null) {
                WebSettings webSettings = genericWebView.getSettings();

                // JavaScript is needed for the "Android" bridge and for the alert and confirm
                // hooks below.
                webSettings.setJavaScriptEnabled(true);

                // No cache, so each load reads content anew instead of reusing stored copies.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setAllowFileAccess(true);
                webSettings.setUseWideViewPort(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            // Page scripts reach WebAppInterface through the global name "Android".
            genericWebView.addJavascriptInterface(new WebAppInterface(ctx), "Android");

            if (baseWebChromeClient != null) {
                genericWebView.setWebChromeClient(baseWebChromeClient);

            } else {
                genericWebView.setWebChromeClient(new WebChromeClient() {

                    // Kept per client instance, so createView fires at most once per WebView even
                    // if a later load reaches 100 percent again.
                    boolean bViewLoaded = false;

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                        Log.d("initGenericWebView", "onJsPrompt -  URL: " + url + ", Message: " + message);

                        // The result is stored before the dialog is shown so that the dialog
                        // listeners can resolve it.
                        setJsResult(result);

                        // Back or outside-touch cancel and the Cancel button both cancel the
                        // result; Ok confirms it.
                        new AlertDialog.Builder(ctx)
                                .setTitle("Confirm")
                                .setMessage(message)
                                .setOnCancelListener(new CancelListener())
                                .setNegativeButton("Cancel", new CancelListener())
                                .setPositiveButton("Ok", new PositiveListener())
                                .create().show();

                        // Returning true tells the WebView that the app shows the dialog and will
                        // resolve the result itself.
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        Log.d("initGenericWebView", "onJsAlert - URL: " + url + ", Message: " + message);

                        setJsResult(result);

                        // The alert has only Ok, but dismissing it by cancel still cancels the
                        // result, so the page is released either way.
                        new AlertDialog.Builder(ctx)
                                .setTitle("Info")
                                .setMessage(message)
                                .setOnCancelListener(new CancelListener())
                                .setPositiveButton("Ok", new PositiveListener())
                                .create().show();
                        return true;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        super.onProgressChanged(view, progress);

                        // inform UI layer by notifying that the view is loaded
                        if ((progress == 100) && (!bViewLoaded)) {
                            // Only a fully loaded page reports the view to the UI layer, with the
                            // ids and title captured when the client was built.
                            GenericWebViewData.createView(activityId, viewId, title);
                            bViewLoaded = true;
                        }
                    }

                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        Log.d("initGenericWebView", message + " -- From line " + lineNumber + " of " + sourceID);
                    }
                });
            }

            // Registers the view, replacing any earlier entry for the same id.
            webViews_.put(viewId, genericWebView);

        } catch (Exception e) {
            R66Log.error(R66GenericActivity.class, "R66GenericActivity.initGenericWebView(): exception = " + e.toString());
        }

        return genericWebView;
    }

    @Override
    protected void setCurrentFontScale(float scale) {
        // After the base class records the new scale, every registered WebView gets the resulting
        // default font size.
        super.setCurrentFontScale(scale);
        setWebViewsDefaultFontScale();
    }

    private void setWebViewsDefaultFontScale() {
        // Skips null entries and views without settings; the map is static, so views shown by
        // other activities are resized too.
        if (webViews_ == null || webViews_.isEmpty()) {
            return;
        }

        for (long index : webViews_.keySet()) {
            WebView view = webViews_.get(index);
            if (view == null || view.getSettings() == null) {
                continue;
            }

            // Uses this activity's resources for every view, so each one gets the same size.
            int newFontSize = getFontSize(this);
            view.getSettings().setDefaultFontSize(newFontSize);
        }
    }

    private static int getFontSize(Context ctx) {
        // 18 is used only when the context or its resources are null; otherwise the resource value
        // is scaled.
        int fontSize = 18;  // The default font size is 18pt

        if (ctx != null && ctx.getResources() != null) {
            // Rounds up. Example: standardTextSize 16 and scale 1.15 give 18.4, so the size is 19.
            fontSize = (int) Math.ceil(ctx.getResources().getInteger(R.integer.standardTextSize) * R66ActionBarActivity.getCurrentFontScale());
        }

        return fontSize;
    }

    public static void loadWebViewData_(long viewId, long activityId, String title, String url, String data) {

        // When no WebView is registered, the UI layer is asked to create the view and url and data
        // are not applied in this call.
        if (webViews_.get(viewId) == null) {
            // the view is not yet created
            // We will create now by notifying the UI layer
            GenericWebViewData.createView(activityId, viewId, title);

        } else {
            // the view is already created
            WebView genericWebView = webViews_.get(viewId);
            loadWebViewData(genericWebView, url, data);
        }
    }

    /**
     * Turns url into a file base URL, sets UTF-8 as the default encoding, and loads data as HTML.
     * A null view does nothing, and a null url loads with no base URL.
     */
    public static void loadWebViewData(WebView genericWebView, String url, String data) {
        if (genericWebView == null) {
            return;
        }

        String localUrl = null;
        if (url != null) {
            localUrl = getLocalUrl(url);
        }

        URL baseURL = null;
        try {
            // new URL throws MalformedURLException for an unusable scheme; the catch then skips
            // loading entirely and only prints the trace.
            if (localUrl != null)
                baseURL = new URL(localUrl);

            if (genericWebView.getSettings() != null)
                genericWebView.getSettings().setDefaultTextEncodingName("utf-8");

            // The null history URL leaves WebView to use its default.
            genericWebView.loadDataWithBaseURL((baseURL != null) ? baseURL.toString() : null, data, "text/html", "utf-8", null);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private static String getLocalUrl(String filePath) {
        String localUrl = "";
        if (filePath.startsWith("/")) {
            localUrl = LOCAL_SCHEMA + filePath;

        } else if (filePath.startsWith(LOCAL_SCHEMA)) {
            localUrl = filePath;

        } else {
            localUrl = LOCAL_SCHEMA + "/" + filePath;
        }

        return localUrl;
    }

    /**
     * Confirms whichever JsResult is currently stored; does nothing when none is stored.
     */
    protected static class PositiveListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (R66GenericActivity.getJsResult() != null) {
                R66GenericActivity.getJsResult().confirm();
            }
        }
    }

    /**
     * Serves both the dialog cancel event and the negative button, so both paths cancel the stored
     * JsResult the same way.
     */
    protected static class CancelListener implements DialogInterface.OnCancelListener,
            DialogInterface.OnClickListener {
        @Override
        public void onCancel(final DialogInterface dialog) {
            if (R66GenericActivity.getJsResult() != null) {
                R66GenericActivity.getJsResult().cancel();
            }
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (R66GenericActivity.getJsResult() != null) {
                R66GenericActivity.getJsResult().cancel();
            }
        }
    }

    /**
     * Add a shadow to the top container by making it visible.
     */
    protected void addTopContainerShadow() {
        // The flag stops repeated calls from redoing the work; in night mode the night drawable is
        // set before the shadow is shown.
        if (!topContainerShadowIsVisible && topContainerShadow != null) {
            if (ThemeManager.areNightColorsSet()) {
                topContainerShadow.setBackgroundResource(R.drawable.decor_shadow_bottom_night);
            }

            topContainerShadow.setVisibility(View.VISIBLE);
            topContainerShadowIsVisible = true;
        }
    }

    /**
     * Remove the shadow to the top container by making it invisible.
     */
    protected void removeTopContainerShadow() {
        // Runs only after a matching addTopContainerShadow, and GONE also releases the shadow's
        // layout space.
        if (topContainerShadowIsVisible && topContainerShadow != null) {
            topContainerShadow.setVisibility(View.GONE);
            topContainerShadowIsVisible = false;
        }
    }

    /**
     * This method is called when list scroll state changed.
     * This method does nothing.<br/>
     * To keep the hierarchy, this must be overwritten in children classes.
     * @param scrollState: the list's current scroll state
     *                     (see {@link android.widget.AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)}).
     */
    protected void listScrollChanged(int scrollState) {

    }

    /**
     * Sets the scroll mode on the given list view so we can hide the keyboard on scroll.
     * @param listView: the list view to set listener for.
     */
    public void setListScrollListener(final ListView listView, final InputMethodManager imm) {
        // Hide the keyboard when the list scrolls.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // boolean value associated to the current scroll state of the list
            private boolean isScrolling = false;

            /**
             * Provides clients with the current scrolling state of the list.
             * Hides the keyboard when the list starts scrolling.
             * @param abs : this is the view whose scroll state was changed. Its window token is used.
             * @param scrollState : current scroll state.
             */
            @Override
            public void onScrollStateChanged(final AbsListView abs, final int scrollState) {
                // The subclass hook runs on every state change, before the keyboard logic.
                listScrollChanged(scrollState);
                // check the isScrolling flag so the keyboard is not hidden on every state change
                if (!isScrolling) {
                    // Setting the flag first means the keyboard is hidden once per gesture rather
                    // than on each later state change.
                    isScrolling = true;
                    // hide the keyboard
                    imm.hideSoftInputFromWindow(abs.getWindowToken(), 0);
                }

                // update the isScrolling flag when the list stops scrolling
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Once the list is idle, the next scroll gesture may hide the keyboard again.
                    isScrolling = false;
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Any scroll callback also clears the flag, so a state change that follows
                // scrolling will hide the keyboard again even before the list is idle.
                isScrolling = false;
            }
        });
    }

}
