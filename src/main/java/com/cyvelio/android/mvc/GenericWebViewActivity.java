/*
 * Hosts a WebView screen whose page, title, orientation and action-bar buttons come from the
 * launching intent and from a GenericWebViewData registered under the intent's view id. onCreate
 * either adopts an already loaded WebView for that id or creates a new one and loads either a URL
 * or HTML content. It then moves the WebView into the layout container and builds the action bar.
 * WebChromeManager shows JavaScript dialogs and tracks progress and the page title. WebViewManager
 * redirects store, engine-scheme and PDF links, keeps its own back history for the back key, and
 * flushes cookies after each page.
 */
package com.cyvelio.android.mvc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.DownloadTask;
import com.cyvelio.android.util.UIUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Stack;

public class GenericWebViewActivity extends GEMGenericActivity {
    private static final String TAG = "GenericWebViewActivity";
    /**
     * Class-based tag passed to GEMLog, while TAG serves the string-based logging calls.
     */
    private static final Class CTAG = GenericWebViewActivity.class;
    private final String HTTP_SCHEMA = "http://";
    private final int PROGRESS_MAX = 100;
    /**
     * Current page address; loadUrl overwrites it with the normalised form that was actually
     * loaded.
     */
    private String url;
    private boolean loadUrlAsHtmlContent;
    private ProgressBar _webProgress;

    /**
     * Set from the "preloaded" intent extra; when true the WebView already exists for the view id
     * and is reused instead of being created and loaded here.
     */
    private boolean pagePreloaded;
    private LinearLayout _webViewContainer;
    private GenericWebViewData data;
    private WebView _webView;
    /**
     * True only when no title came with the intent, so the app name shown at first is replaced by
     * the page title once loading completes.
     */
    private boolean refreshTitle;
    /**
     * Created only when data.shouldSetWebViewClient() is true; otherwise the WebView keeps
     * whatever client it already has.
     */
    private WebViewManager wvManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialised engine and an SD card nothing beyond super.onCreate runs, so no
        // layout is set and every view field stays null.
        if (GEMApplication.getInstance().isEngineInitialized() && GEMApplication.isSdCardPresent()) {
            if (!initWebData(getIntent()))
                return;
            int screenOrientation;
            String title = getIntent().getStringExtra("TITLE");
            // The per-view orientation from data is used only when the app-wide orientation is not
            // SCREEN_ORIENTATION_USER; otherwise the app-wide value wins.
            if (GEMApplication.REQUESTED_ORIENTATION != ActivityInfo.SCREEN_ORIENTATION_USER && data != null)
                screenOrientation = data.getScreenOrientation();
            else
                screenOrientation = GEMApplication.REQUESTED_ORIENTATION;

            setRequestedOrientation(screenOrientation);

            setContentView(R.layout.web_view_screen);

            _webViewContainer = findViewById(R.id.web_view_container);

            _webProgress = findViewById(R.id.web_progress);

            // A preloaded view has already finished loading, so the progress bar is hidden at once
            // and only the client is attached; a new view is created and then loaded.
            if (pagePreloaded) {
                _webProgress.setVisibility(View.GONE);
                _webView = getGenericWebView(data.getViewId());
                setWebViewClient();
            } else {
                initViews();
                loadWebPage();
            }
            if (_webView != null) {
                _webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // A reused WebView may still be attached to another parent, and ViewGroup.addView
                // throws if the child already has one, so it is detached first.
                ViewGroup vg = (ViewGroup) _webView.getParent();
                if (vg != null)
                    vg.removeView(_webView);

                // Zoom controls are turned off only on views created here, leaving a preloaded
                // view's settings as they were.
                if (!pagePreloaded && _webView.getSettings() != null && Build.VERSION.SDK_INT > 10) {
                    _webView.getSettings().setDisplayZoomControls(false);
                }

                if (_webViewContainer != null)
                    _webViewContainer.addView(_webView);
            }
            setWebViewBackgroundColor();
            boolean setTitle = true;
            if (data != null) {
                int buttons = data.getTopButtonsCount();
                // With top buttons the title is placed inside the custom action-bar view by
                // addTopButtonsToView, so setTitle is cleared to skip the plain title path.
                if (buttons > 0) {
                    ActionBar bar = getSupportActionBar();
                    if (bar != null) {
                        RelativeLayout topLayout = new RelativeLayout(getBaseContext());
                        ActionBar.LayoutParams topLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                                ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);

                        addTopButtonsToView(topLayout, buttons, title);
                        getSupportActionBar().setCustomView(topLayout, topLayoutParams);
                        setActionBarDisplayOption();
                        setTitle = false;
                    }
                }
            }

            if (setTitle)
                setWebViewTitle(title);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent means later getIntent calls, such as the title lookup in
        // hideTitleBar, see the new extras.
        setIntent(intent);

        url = intent.getStringExtra("URL");
        GEMLog.debug(CTAG, "onNewIntent - URL: " + url);
        // Only the URL is refreshed; loadUrlAsHtmlContent still comes from the first intent's
        // data.
        loadWebPage();
    }

    /**
     * Builds a right-aligned row of icon buttons and, when a title is given, a title view in the
     * same RelativeLayout.
     */
    public void addTopButtonsToView(@NonNull RelativeLayout view, int buttons, String title) {
        if (buttons > 0 && view != null) {
            LinearLayout buttonsView = new LinearLayout(getBaseContext());
            buttonsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            buttonsView.setId(54);

            LayoutInflater inflater = getLayoutInflater();
            // An index whose icon is null is skipped, but each added button keeps its index as
            // view id, so a click reports the original index to didPushTopButton even when earlier
            // icons are missing.
            for (int ii = 0; ii < buttons; ++ii) {
                Bitmap bitmap = data.getTopButtonIcon(ii);
                if (bitmap != null) {

                    RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.gem_action_bar_directions_action, null);
                    ImageView iv = rl.findViewById(R.id.gem_actionIcon);
                    iv.setImageBitmap(bitmap);
                    rl.setId(ii);

                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            data.didPushTopButton(v.getId());
                        }
                    });

                    buttonsView.addView(rl);
                }
            }

            RelativeLayout rightLayout = new RelativeLayout(getBaseContext());
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightLayout .setLayoutParams(rl);
            rightLayout.setId(51);
            rightLayout.addView(buttonsView);
            view.addView(rightLayout);

            if (title != null && title.length() > 0) {
                mActionBarState.setActionBarTitleEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);

                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.gem_action_bar_title_view, null);
                TextView titleView = layout.findViewById(R.id.gem_title);
                if (titleView != null) {
                    titleView.setText(title);
                    RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // In left-to-right scripts the title sits at the left edge; otherwise it is
                    // aligned right.
                    if (UIUtils.IS_LTR_SCRIPT)
                        rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    else {
                        rl1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // In right-to-left layouts the right margin keeps the title clear of the
                        // buttons, for example 3 buttons at 48 px each give a 144 px margin.
                        int width = buttons * UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionItemDirectionWidth);
                        if (width > 0) {
                            LinearLayout.LayoutParams tvLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            tvLayoutParam.setMargins(0, 0, width, 0);
                            titleView.setLayoutParams(tvLayoutParam);
                        }
                    }
                    layout.setLayoutParams(rl1);
                    view.addView(layout);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only if data was created; the view id is unregistered here so the registry
        // entry from initWebData does not remain.
        if (data != null) {
            startDestroyActivityTimer();
            GenericWebViewData.unregisterWebViewData(data.getViewId());
        }
        // Pairs with addActivityToStack in initWebData.
        removeActivityFromStack(this);
    }

    @Override
    public void destroyActivity() {
        // Tears down the WebView only when data reports no view; the view is cleared, removed from
        // the container and destroyed before data is notified and the view id is released.
        if (data != null && !data.hasView()) {
            if (_webView != null && _webViewContainer != null) {
                try {
                    _webView.clearCache(true);
                    GEMLog.debug(TAG, "Clearing history/cookies");

                    _webView.clearHistory();

                    _webViewContainer.removeView(_webView);
                    _webView.destroy();
                    _webView = null;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            data.notifyCloseView();
            releaseGenericWebView(data.getViewId());
        }
    }

    public final WebView getWebView() {
        return _webView;
    }

    private boolean initWebData(Intent intent) {
        // A missing "gem.viewId" extra yields -1, which is still registered under that id.
        data = new GenericWebViewData(intent.getLongExtra("gem.viewId", -1));
        data.setActivity(this);

        addActivityToStack(intent.getLongExtra("gem.activityId", -1), this);
        GenericWebViewData.registerWebViewData(data.getViewId(), data);

        pagePreloaded = intent.getBooleanExtra("preloaded", false);
        // A preloaded page needs no URL or HTML mode, so those fields are left unset.
        if (pagePreloaded)
            return true;

        url = intent.getStringExtra("URL");
        loadUrlAsHtmlContent = data.shouldLoadHtml();
        return true;
    }

    private void initViews() {
        initWebView();
    }

    private void initWebView() {
        GenericWebViewActivity.WebChromeManager wcm = new GenericWebViewActivity.WebChromeManager(this);
        // The view is created with this activity's chrome client so JavaScript dialogs and
        // progress updates reach this screen.
        _webView = initGenericWebView(this, wcm, -1, data != null ? data.getViewId() : -1, "");
        setWebViewClient();
    }

    private void setWebViewClient() {
        if (_webView != null && data != null) {
            if (data.shouldSetWebViewClient()) {
                wvManager = new WebViewManager(this);
                _webView.setWebViewClient(wvManager);
                // The same manager also listens for keys so the back key can walk its own URL
                // history.
                _webView.setOnKeyListener(wvManager);
            }
        }
    }

    /**
     * This would apply when the user is browsing to a web site with title
     **/
    private void setWebViewTitle(String windowTitle) {
        if (windowTitle != null && windowTitle.length() > 0) {
            addTitleToActionBar(windowTitle);
            refreshTitle = false;
        } else {
            /**
             * App name would be displayed by default
             **/
            windowTitle = getResources().getString(R.string.eStrAppName);
            addTitleToActionBar(windowTitle);
            refreshTitle = true;
        }
    }

    private void setWebViewBackgroundColor() {
        int defaultWebColor = Color.WHITE;
        try {
            // The theme's colorBackground is read so the WebView blends with the theme; white is
            // used if the attribute is missing or not found.
            TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            int length;
            if ((length = a.length()) > 0)
                defaultWebColor = a.getColor(0, Color.WHITE);
            a.recycle();
        } catch (Resources.NotFoundException e) {
            //ignore
        }

        /**
         * Sets the default color for all Web Views in the app,
         * that is the amount of the "unwebbed" background that is exposed to the user
         **/
        if (_webView != null) {
            _webView.setBackgroundColor(defaultWebColor);
        }
    }

    /**
     * Inner (non-static) client because onProgressChanged hides the outer activity's progress bar.
     */
    private class WebChromeManager extends WebChromeClient {

        private GenericWebViewActivity webActivity;

        public WebChromeManager(GenericWebViewActivity activity) {
            webActivity = activity;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            Log.d("WebChromeManager", "onJsConfirm URL: " + url + "Message: " + message);

            // The result is stored before the dialog is shown so the Cancel and Ok listeners can
            // answer it later.
            setJsResult(result);

            AlertDialog d = new AlertDialog.Builder(webActivity)
                    .setTitle("Confirm")
                    .setMessage(message)
                    .setOnCancelListener(new CancelListener())
                    .setNegativeButton("Cancel", new CancelListener())
                    .setPositiveButton("Ok", new PositiveListener())
                    .create();
            d.show();
            // Returning true tells the WebView the dialog is handled here, so the page stays
            // paused until the stored result is answered.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.d("WebChromeManager", "onJsAlert URL: " + url + "Message: " + message);

            setJsResult(result);

            AlertDialog d = new AlertDialog.Builder(webActivity)
                    .setTitle("Info")
                    .setMessage(message)
                    .setOnCancelListener(new CancelListener())
                    .setPositiveButton("Ok", new PositiveListener())
                    .create();
            d.show();
            return true;
        }


        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Only a full 100 hides the progress bar and, when refreshTitle is set, swaps the app
            // name for the page title.
            if (progress == PROGRESS_MAX) {
                _webProgress.setVisibility(View.GONE);
                if (refreshTitle) {
                    webActivity.addTitleToActionBar(view.getTitle());
                }
            }
        }


        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            Log.d("WebChromeManager", message + " -- From line " + lineNumber + " of " + sourceID);
        }

    }

    private static final class WebViewManager extends WebViewClient implements View.OnKeyListener {

        private final GenericWebViewActivity webActivity;
        /**
         * URLs of earlier pages, oldest at the bottom; the page now shown is kept separately in
         * currentUrl.
         */
        private final Stack<String> history;
        private String currentUrl;
        /**
         * Set just before a back navigation so the next onPageFinished does not push the page
         * being left onto the history.
         */
        private boolean isBackAction;

        public WebViewManager(@NonNull GenericWebViewActivity activity) {
            webActivity = activity;
            history = new Stack<>();
            currentUrl = null;
            isBackAction = false;
        }

        private void openPdf(@Nullable final String url, @Nullable final Activity activity) {
            if (url != null && activity != null) {
                File sharedDirectory = new File(activity.getFilesDir(), "/shared_pdf");
                sharedDirectory.mkdir();

                // The file name is the text after the last separator; a separator at index 0 or
                // none at all skips the download.
                int lastSeparator = url.lastIndexOf(File.separator);
                if (lastSeparator > 0) {
                    String fileName = url.substring(lastSeparator + 1);
                    File dir = new File(sharedDirectory, fileName);

                    // After a successful download the file is exposed through the app's
                    // FileProvider with read permission, and a viewer is started only if some
                    // activity can handle a PDF.
                    new DownloadTask(activity, result -> {
                        if (result == DownloadTask.TDownloadStatus.EDSSuccess) {
                            Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", dir);
                            Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                            promptInstall.setDataAndType(fileUri, "application/pdf");
                            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            //this is just read permission

                            if (promptInstall.resolveActivity(activity.getPackageManager()) != null)
                                activity.startActivity(promptInstall);
                        }
                    }, dir.getPath(), null, 0L).execute(url);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading - URL is " + url);

            if (url != null) {
                // A store link is first opened directly; if no activity handles it, the "id" query
                // parameter is reused in a web store URL. Either way the WebView does not load the
                // link.
                if (url.startsWith("market://")) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    } catch (ActivityNotFoundException anfe) {
                        Uri market = Uri.parse(url);
                        String query = market.getQueryParameter("id");
                        if (query != null) {
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + query)));
                        }
                    }
                    return true;
                } else if (Native.isRoute66UriScheme(url)) {
                    // Engine-scheme URLs never load in the WebView; handleIntentUri is called only
                    // when canHandleUrl returns false.
                    if (!Native.canHandleUrl(url))
                        Native.handleIntentUri(url);
                    return true;
                } else if (url.indexOf("wp-content") > 0 && url.endsWith(".pdf") ) {
                    // The download and viewer launch are posted to the UI thread with no delay
                    // rather than run inside this callback.
                    AppUtils.runDelayedOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            openPdf(url, webActivity);
                        }
                    }, 0);
                    return true;
                }
            }

            // False lets the WebView load every other URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Add the current page URL to the history stack
            if (currentUrl != null && !isBackAction)
                history.push(currentUrl);

            currentUrl = url;
            isBackAction = false;

            // Check if the page has already been visited
            Iterator iter = history.iterator();
            String currentEntry;
            while (iter.hasNext()) {
                currentEntry = (String) iter.next();
                if (url.equals(currentEntry)) {
                    iter.remove();

                    // Remove all entries that have been pushed after currentEntry
                    while (iter.hasNext()) {
                        iter.next();
                        iter.remove();
                    }
                }
            }

            if (webActivity.shouldHideTitlebar()) {
                webActivity.hideTitleBar();
            }

            // Cookies are written to persistent storage after each page, using CookieManager on
            // API 21 and up and CookieSyncManager below.
            if (Build.VERSION.SDK_INT >= 21) {
                if (CookieManager.getInstance() != null)
                    CookieManager.getInstance().flush();
            } else {
                if (CookieSyncManager.getInstance() != null)
                    CookieSyncManager.getInstance().sync();
            }
        }

        @Override
        public boolean onKey(View vv, int keyCode, KeyEvent event) {
            // Back is consumed only while history has entries; the page is loaded on key down, and
            // key up is also consumed so no other handler sees it.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (history.isEmpty() == false) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String backUrl = history.pop();
                        isBackAction = true;
                        // Goes through the activity's loadUrl, so the popped URL is normalised and
                        // stored as the activity's url.
                        webActivity.loadUrl(backUrl);
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            GEMLog.info(this.getClass(), String.format("Error received while web loading page - errorCode: %d, description: %s, failingUrl: %s",
                    errorCode, description, failingUrl));
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            if (sslErrorHandler != null) {
                if (GEMApplication.getInstance().isAppDebuggable()) {
                    sslErrorHandler.proceed();
                } else {
                    // Outside debuggable builds the load is cancelled on any SSL error.
                    sslErrorHandler.cancel();
                }
            } else {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        }
    }

    public void loadWebPage() {
        if (loadUrlAsHtmlContent) {
            String baseUrl = data != null ? data.getBasePath() : null;
            try {
                // Decoding is only for the log line; a null base path makes decode throw, and the
                // catch keeps logging from blocking the load.
                GEMLog.debug(this, "data.getBasePath: " + URLDecoder.decode(baseUrl, "UTF-8"));
            } catch (Exception e) {
                // ignore
            }

            // In HTML mode url holds the content to render, with the base path as its base.
            loadWebViewData(_webView, baseUrl, url);
        } else {
            loadUrl(url);
        }
    }


    public void loadUrl(String u) {
        if (u != null) {
            if (!u.startsWith("http") && !u.startsWith("file://")) {
                u = HTTP_SCHEMA + u;
            }
            final String urlToLoad = u;
            try {
                GEMLog.debug(this, "URL is " + URLDecoder.decode(urlToLoad, "UTF-8"));
            } catch (Exception e) {
                // ignore
            }
            url = urlToLoad;
            _webView.loadUrl(url);
        } else {
            // A null URL leaves nothing to show, so the screen is closed.
            GEMLog.error(this, "Invalid URL");
            finish();
        }
    }

    public DialogInterface.OnCancelListener getCancelListener() {
        // Cancelling a dialog that uses this listener closes the whole screen.
        DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
        return cl;
    }

    /**
     * Decides dynamically if the title bar has to be shown
     */
    public boolean shouldHideTitlebar() {
        return data.shouldHideTitlebar();
    }

    public void hideTitleBar() {
        hideActionBar();
        // Re-reads the title from the current intent, which onNewIntent replaces, so refreshTitle
        // is recomputed for the newest launch.
        String windowTitle = getIntent().getStringExtra("TITLE");
        setWebViewTitle(windowTitle);
    }

    public static void clearCookies(Context context) {
        // API 22 and later clear and flush through CookieManager; older versions wrap the removal
        // in a CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
