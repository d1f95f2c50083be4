/*
 * Shows a web page in an activity for a data object that is found by the "r66.viewId" intent
 * extra, and either reuses a preloaded WebView for it or creates a new one and loads a URL or HTML
 * content. onCreate first builds and registers that data object, then sets the orientation,
 * attaches the WebView, and builds the action bar from top buttons or a title. WebViewManager
 * keeps its own back history of finished pages and sends market links and the scheme that Native
 * recognises out of the WebView. WebChromeManager turns JavaScript alerts and confirms into
 * dialogs and hides the progress bar when loading completes. On destroy the data is unregistered,
 * and destroyActivity tears the WebView down only once the data reports it has no view.
 */
package com.R66.android.mvc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.UIUtils;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Stack;

/**
 * The url, pagePreloaded, loadUrlAsHtmlContent and refreshTitle fields are shared by onCreate,
 * onNewIntent, the nested clients and the title helpers, so their order of setting matters.
 */
public class GenericWebViewActivity extends R66GenericActivity {

    private static final String TAG = "GenericWebViewActivity";
    private static final Class CTAG = GenericWebViewActivity.class;
    private final String HTTP_SCHEMA = "http://";
    /**
     * Progress value at which onProgressChanged treats the page as loaded.
     */
    private final int PROGRESS_MAX = 100;

    private WebView _webView;

    private ProgressBar _webProgress;
    private LinearLayout _webViewContainer;

    private GenericWebViewData data;
    private boolean loadUrlAsHtmlContent;
    private WebViewManager wvManager;
    private String url;
    /**
     * Read from the "preloaded" extra; when true the WebView already exists, and url and
     * loadUrlAsHtmlContent are not read from the intent.
     */
    private boolean pagePreloaded;
    /**
     * Set by setWebViewTitle when no title was given, so the page's own title replaces the app
     * name once loading reaches PROGRESS_MAX.
     */
    private boolean refreshTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves the activity with no content view and data still null, so
        // onDestroy skips the unregister step.
        if (!R66Application.getInstance().isEngineInitialized() || !R66Application.isSdCardPresent()) { return; }                                                                                                                //Check the application
        // The data object must be created and registered before any view work, because every step
        // below reads data, url or pagePreloaded.
        if (!initWebData(getIntent())) { return; }

        String title = getIntent().getStringExtra("TITLE");

        //Set the orientation
        int orient = (R66Application.REQUESTED_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE || data == null) ? R66Application.REQUESTED_ORIENTATION : data.getScreenOrientation();
        // orient is the application's requested orientation when that is landscape (or data is
        // missing), otherwise the orientation stored in data.
        setRequestedOrientation(orient);                                                                                    //Set an application requested orientation

        //Inflate the view from the default layout
        setContentView(R.layout.web_view_screen);
        _webViewContainer = (LinearLayout) findViewById(R.id.web_view_container);
        _webProgress = (ProgressBar) findViewById(R.id.web_progress);

        // A preloaded WebView has already loaded its page, so only the progress bar is hidden and
        // the client is reattached; otherwise a new WebView is built and the page is loaded into
        // it.
        if (pagePreloaded) {
            _webProgress.setVisibility(View.GONE);
            _webView = getGenericWebView(data.getViewId());
            setWebViewClient();
        } else {
            initViews();
            loadWebPage();
        }

        if (_webView != null) {                                                                                             //If there is a webView has been retrieved
            _webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));      //Set the layout params

            // A view can have only one parent, and addView throws IllegalStateException for a view
            // that still has one, so a reused WebView is first detached from its old container.
            ViewGroup parentView = (ViewGroup) _webView.getParent();
            if (parentView != null) { parentView.removeView(_webView); }
            // setDisplayZoomControls exists only from API 11 onward, hence the check for a version
            // above 10.
            if (!pagePreloaded && _webView.getSettings() != null) { if (Build.VERSION.SDK_INT > 10) { _webView.getSettings().setDisplayZoomControls(false); } }     //Hide the zoom controls since they are provided as HTML components
            if (_webViewContainer != null) { _webViewContainer.addView(_webView); }                                         //Add the webView to the screen
        }

        // Runs after the WebView is attached, so the colour reaches either the new or the reused
        // WebView.
        setWebViewBackgroundColor();
        // Stays true unless there are top buttons and an action bar exists, in which case
        // addTopButtonsToView places the title itself.
        boolean setActionBar = true;
        if (data != null) {
            int buttonsCount = data.getTopButtonsCount();
            if (buttonsCount > 0) {                                                                                         //There are top buttons, set the action bar layout

                if (getSupportActionBar() != null) {
                    setActionBar = false;

                    //Set the layout
                    RelativeLayout actionBarRelativeLayout = new RelativeLayout(getBaseContext());

                    addTopButtonsToView(actionBarRelativeLayout,buttonsCount,title);

                    //Set this layout as it is the layout for the actionbar
                    ActionBar.LayoutParams lp = new ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
                    getSupportActionBar().setCustomView(actionBarRelativeLayout, lp);
                    setActionBarDisplayOption();
                }
            }
        }

        if (setActionBar) {
            setWebViewTitle(title);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        url = intent.getStringExtra("URL");
        R66Log.debug(CTAG, "onNewIntent - URL: " + url);
        loadWebPage();
    }
    
    /**
     * Adds the top buttons and, if given, the title to the action bar layout.
     * @param view The layout that receives the buttons and the title
     * @param buttonsCount The number of top buttons
     * @param title The title to show, may be null or empty
     */
    public void addTopButtonsToView(RelativeLayout view, int buttonsCount, String title){
        // Nothing is added when there are no buttons or no target layout.
        if (buttonsCount > 0 && view != null) {

            //Set the layout
            LinearLayout linLayout = new LinearLayout(getBaseContext());
            linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            linLayout.setId(54);

            Bitmap resourceIcon;
            // Buttons whose icon is null are skipped, but each view that is added keeps its
            // original index as its id, so clicks still report the right button.
            for(int count=0; count<buttonsCount; count++) {
                resourceIcon = data.getTopButtonIcon(count);
                if (resourceIcon != null) {

                    RelativeLayout userView = (RelativeLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_directions_action, null);
                    ((ImageView) userView.findViewById(R.id.r66_actionIcon)).setImageBitmap(resourceIcon);
                    // The id doubles as the button index that the click listener passes to
                    // didPushTopButton.
                    userView.setId(count);
                    userView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            data.didPushTopButton(v.getId());
                        }
                    });

                    linLayout.addView(userView);
                }
            }
            RelativeLayout actionBarRelativeLayout = new RelativeLayout(getBaseContext());
            RelativeLayout.LayoutParams lParamsRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            actionBarRelativeLayout.setLayoutParams(lParamsRight);
            actionBarRelativeLayout.setId(51);
            actionBarRelativeLayout.addView(linLayout);

            // The button group is aligned to the parent's right edge inside the given layout.
            view.addView(actionBarRelativeLayout);

            //Set title
            if (title != null && title.length() > 0) {
                mActionBarState.setActionBarTitleEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                LinearLayout actionTitle = (LinearLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_title_view, null);
                TextView actionTitle_TextView = (TextView) actionTitle.findViewById(R.id.r66_title);

                if (actionTitle_TextView != null) {
                    actionTitle_TextView.setText(title);

                    RelativeLayout.LayoutParams lParamsLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // In left-to-right scripts the title sits on the left. Otherwise it aligns
                    // right, and a right margin the width of all button slots keeps the text clear
                    // of them, e.g. 3 buttons at 48 px each give a 144 px margin.
                    if (UIUtils.IS_LTR_SCRIPT) {
                        lParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else {
                        lParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        // Counts every button slot, including those skipped for a missing icon.
                        int buttonsWidth = buttonsCount * UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemDirectionWidth);
                        if (buttonsWidth > 0) {
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT
                            );
                            param.setMargins(0, 0, buttonsWidth, 0);
                            actionTitle_TextView.setLayoutParams(param);
                        }
                    }
                    actionTitle.setLayoutParams(lParamsLeft);
                    view.addView(actionTitle);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Perform data related operations
        if (data != null) {
            // The viewId lookup is removed here, so later lookups by this id no longer find this
            // data object.
            startDestroyActivityTimer();
            GenericWebViewData.unregisterWebViewData(data.getViewId());
        }

        removeActivityFromStack(this);                                                                                      //Remove this activity from stack
    }

    @Override
    public void destroyActivity() {
        // The WebView is kept while data still reports a view; teardown happens only once it has
        // none.
        if (data != null && !data.hasView()) {                                                                              //Clean up only when the data no longer has a view
            if (_webView != null && _webViewContainer != null) {                                                            //If the webView is not null and there is the layout
                // A NullPointerException in any step is only printed, and the data is still
                // notified and the WebView released below.
                try {
                    _webView.clearCache(true);
                    R66Log.debug(TAG, "Clearing history/cookies");
                    _webView.clearHistory();
                    _webViewContainer.removeView(_webView);                                                                 //Remove the previous webView from the screen
                    _webView.destroy();                                                                                     //Destroy the previous screen
                    _webView = null;
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            if (data != null) { data.notifyCloseView(); }

            // Releases the WebView held for this view id, so it cannot be reused as a preloaded
            // view.
            releaseGenericWebView(data.getViewId());                                                                        //Get rid of the web view related to this instance
        }
    }

    public final WebView getWebView(){
        return _webView;
    }

    private boolean initWebData(Intent intent){
        // A missing "r66.viewId" extra gives the id -1.
        data = new GenericWebViewData(intent.getLongExtra("r66.viewId", -1L));                  //Create the data by means of the related descriptor
        data.setActivity(this);
        addActivityToStack(intent.getLongExtra("r66.activityId", -1L),this);                    //Add it to the stack
        GenericWebViewData.registerWebViewData(data.getViewId(), data);                         //Register the data object
        // url and the HTML flag are read only for pages that are not preloaded, because a
        // preloaded page is never loaded again here.
        pagePreloaded = intent.getBooleanExtra("preloaded", false);
        if (!pagePreloaded) {
            url = intent.getStringExtra("URL");
            loadUrlAsHtmlContent = data.shouldLoadHtml();
        }
        return true;
    }

    private void initViews(){
        //Initialize the WebView
        initWebView();
    }

    private void initWebView(){
        // Creates the WebView through the base class, with WebChromeManager attached and keyed by
        // the data's view id.
        _webView = initGenericWebView(this, new WebChromeManager(this), -1L, data != null ? data.getViewId() : -1L, "" );
        setWebViewClient();
    }

    private void setWebViewClient() {
        if (_webView != null && data != null) {
            // Without this client there is no custom back history, link interception or title
            // hiding after each page.
            if (data.shouldSetWebViewClient()) {
                wvManager = new WebViewManager(this);
                _webView.setWebViewClient(wvManager);
                _webView.setOnKeyListener(wvManager);
            }
        }
    }

    private void setWebViewTitle(String virtualTitle) {
        if (virtualTitle != null && virtualTitle.length() > 0) {
            addTitleToActionBar(virtualTitle);
            refreshTitle = false;
        } else {
            addTitleToActionBar(getResources().getString(R.string.eStrAppName));     //Add the title to the action bar
            refreshTitle = true;
        }
    }

    /**
     * Uses the theme's colorBackground, and falls back to white when the attribute is absent or
     * the lookup throws NotFoundException.
     */
    private void setWebViewBackgroundColor() {
        int color = Color.WHITE;
        try {
            TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
            if (a.length() > 0)
                color = a.getColor(0, Color.WHITE);
            a.recycle();
        } catch (Resources.NotFoundException e) {
        }

        if (_webView != null)
            _webView.setBackgroundColor(color);
    }

    /**
     * In HTML mode url is passed as content along with the data's base path; otherwise it goes
     * through loadUrl with its scheme fix-up.
     */
    public void loadWebPage(){
        if (loadUrlAsHtmlContent) {
            String basePath = null;
            if (data != null) { basePath = data.getBasePath(); }
            // The decode is for logging only; a null base path or a bad encoding just skips the
            // log line.
            try { R66Log.debug(this, "data.getBasePath: " + URLDecoder.decode(basePath, "UTF-8")); } catch (Exception ignored) { }
            loadWebViewData(_webView, basePath, url);
        } else {
            loadUrl(url);
        }
    }

    /**
     * Also used for back navigation from WebViewManager.onKey. A null url logs an error and
     * finishes the activity instead of loading.
     */
    public void loadUrl(String url) {
        if (url != null) {
            if ((!url.startsWith("http") && !url.startsWith("file://"))) {
                url = HTTP_SCHEMA + url;
            }
            try {
                R66Log.debug(this, "URL is " + URLDecoder.decode(url, "UTF-8"));
            } catch (Exception ignored) {}
            // Stores the normalised URL so that getUrl returns what was actually loaded.
            this.url = url;
            _webView.loadUrl(url);
        } else {
            R66Log.error(this, "Invalid URL");
            finish();
        }
    }

    /**
     * Returns a listener that closes the whole activity when its dialog is cancelled.
     */
    public DialogInterface.OnCancelListener getCancelListener(){
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
    }

    /**
     * Checked by WebViewManager after every finished page.
     */
    public boolean shouldHideTitlebar() {
        return data.shouldHideTitlebar();
    }

    /**
     * Resetting the title from the TITLE extra also resets refreshTitle.
     */
    public void hideTitleBar() {
        hideActionBar();
        setWebViewTitle(getIntent().getStringExtra("TITLE"));
    }

    /**
     * Static nested class, so it reaches the activity only through its webActivity field. It keeps
     * its own history stack instead of the WebView's.
     */
    private static final class WebViewManager extends WebViewClient implements View.OnKeyListener {

        private final GenericWebViewActivity webActivity;
        private final Stack<String> history;
        private String currentUrl;
        private boolean isBackAction;

        public WebViewManager(GenericWebViewActivity webActivity){
            this.webActivity = webActivity;
            history = new Stack<String>();
            currentUrl = null;
            isBackAction = false;
        }

        /**
         * Returning true stops the WebView from loading the URL; false lets it load the URL
         * normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(TAG, "shouldOverrideUrlLoading - URL is " + url);

            boolean retVal = false;
            if (url != null) {
                if (url.startsWith("market://")) {
                    try {
                        // Opens the market link in a matching app. If none exists, it opens the
                        // Play Store page in a browser using the "id" query parameter, and without
                        // an id nothing opens, but the WebView still does not load the link.
                        view.getContext().startActivity(new Intent("android.intent.action.VIEW",Uri.parse(url)));
                    } catch (ActivityNotFoundException activityNotFound) {
                        String appId_s = Uri.parse(url).getQueryParameter("id");  //Get the application id
                        if (appId_s != null) {
                            //Open the browser in order to checkout the application in the Play Store
                            view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appId_s)));
                        }
                    }
                    retVal = true;
                } else if(Native.isRoute66UriScheme(url)) {
                    if (!Native.canHandleUrl(url))                                                                  //Native can not handle urls
                        Native.handleIntentUri(url);                                                                //The intent is sent url
                    retVal = true;
                }
            }

            return retVal;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page being left is pushed unless this finish follows a back action, so going
            // back never re-adds the page that was left.
            if (currentUrl != null && !isBackAction)
                history.push(currentUrl);

            // isBackAction is cleared after one use, so only the page loaded by the back key is
            // exempt.
            currentUrl = url;
            isBackAction = false;

            // Drop the loaded url and everything pushed after it from the history
            Iterator<String> iter = history.iterator();
            // Stack iterates from bottom to top. With history [A,B,C] and current D, finishing B
            // pushes D and then removes B and everything after it, leaving [A], so the stack has
            // no loops.
            while (iter.hasNext()) {
                if (url.equals(iter.next())) {
                    iter.remove();
                    while (iter.hasNext()) {
                        iter.next();
                        iter.remove();
                    }
                }
            }

            if (webActivity.shouldHideTitlebar()) { webActivity.hideTitleBar(); }

            // Persist the newly set cookies: flush on API 21 and above, sync the CookieSyncManager below.
            if(android.os.Build.VERSION.SDK_INT >= 21){
                if(CookieManager.getInstance() != null){
                    CookieManager.getInstance().flush();
                }
            }else{
                CookieSyncManager instance = CookieSyncManager.getInstance();
                if (instance != null)
                    instance.sync();
            }
        }

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // With an empty history the key is not consumed and the activity handles back.
            // Otherwise both down and up are consumed, but only the down event pops a page, so one
            // press goes back exactly one page.
            if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (history.isEmpty()) {
                    return false;
                } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String newUrl = history.pop();
                    isBackAction = true;
                    webActivity.loadUrl(newUrl);
                }
                return true;
            }

            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            R66Log.info(this.getClass(), String.format(
                    "Error received while web loading page - errorCode: %d, description: %s, failingUrl: %s",
                    errorCode, description, failingUrl));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
            // Any SSL error cancels the load; the default handling runs only when the handler is
            // null.
            if(handler != null) {
                handler.cancel();
            } else {
                super.onReceivedSslError(view, handler, e);
            }
        }
    }

    /**
     * Use this class to catch JavaScript events
     */
    private class WebChromeManager extends WebChromeClient{

        private GenericWebViewActivity webActivity;

        public WebChromeManager(GenericWebViewActivity activity){
            this.webActivity = activity;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.d("WebChromeManager", "onJsConfirm URL: " + url + "Message: " + message);
            // setJsResult receives the JsResult before the dialog is shown; returning true tells
            // the WebView that this client will complete the result, so the page waits for it.
            setJsResult(result);
            new AlertDialog.Builder(webActivity).setTitle("Confirm")
                    .setMessage(message)
                    .setOnCancelListener(new CancelListener())
                    .setNegativeButton("Cancel",new CancelListener())
                    .setPositiveButton("Ok", new PositiveListener())
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("WebChromeManager", "onJsAlert URL: " + url + "Message: " + message);
            setJsResult(result);
            new AlertDialog.Builder(webActivity).setTitle("Info")
                    .setMessage(message)
                    .setOnCancelListener(new CancelListener())
                    .setPositiveButton("Ok",new PositiveListener())
                    .create()
                    .show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress reaching 100 ends loading, so the bar is hidden and, when no title was
            // given, the page title is shown.
            if (newProgress == PROGRESS_MAX) {
                _webProgress.setVisibility(View.GONE);
                if (refreshTitle) {
                    this.webActivity.addTitleToActionBar(view.getTitle());
                }
            }
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            Log.d("WebChromeManager", message + " -- From line " + lineNumber + " of "
                    + sourceID);
        }
    }




    /**
     * clearCookies
     * Method that clears all stored cookies
     * @param context is the context of the application
     */
    public static void clearCookies(Context context) {
        // On API 22 and above all cookies are removed (the null callback asks for no notice) and
        // flushed to storage. Below that, CookieSyncManager is created and started around the
        // removal, then synced to persist it.
        if(android.os.Build.VERSION.SDK_INT >= 22){
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }else {
            // API < 22 code

            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * Holds the URL from the intent, from onNewIntent, or from the last loadUrl call.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
