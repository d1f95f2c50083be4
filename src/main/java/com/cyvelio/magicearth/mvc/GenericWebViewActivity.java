/*
 * Shows an engine-described web page in a full-screen WebView and reports the screen's closing
 * back to the engine. onCreate reads the view id and flags from the launching Intent into a
 * GenericWebViewData registered under that id. It then either adopts a WebView already built and
 * loaded for that id, or creates one and loads either a URL or HTML content with the engine's base
 * path. WebViewManager keeps its own back-navigation history and routes Route66-scheme links to
 * Native, while WebChromeManager hides the progress bar and may set the title once loading reaches
 * 100. onDestroy tears the WebView down, notifies the engine and drops the id from the registry
 * and the activity stack.
 */
package com.cyvelio.magicearth.mvc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;

import java.util.Iterator;
import java.util.Stack;

public class GenericWebViewActivity extends R66GenericActivity
{
    private WebView _webView;
    private LinearLayout _webViewContainer;
    private ProgressBar _webProgress;
    private WebViewManager wvManager;

    private String url;
    /**
     * True when the launching Intent says the WebView for this view id was already built and
     * loaded, so onCreate adopts it instead of creating and loading one.
     */
    private boolean pagePreloaded;
    /**
     * Set when no title extra was given; the page's own title is then applied once loading reaches
     * PROGRESS_MAX.
     */
    private boolean refreshTitle;
    /**
     * Holds the engine's answer to shouldLoadHtml and chooses between loadWebViewData and loadUrl
     * in loadWebPage.
     */
    private boolean loadUrlAsHtmlContent;

    private final String HTTP_SCHEMA = "http://";

    private final int PROGRESS_MAX = 100;

    private GenericWebViewData data;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Returns before setContentView when the engine isn't ready, no SD card is present or the
        // Intent data can't be set up; because || short-circuits, initWebData runs only after the
        // first two checks pass.
        if (!R66Application.getInstance().isEngineInitialized() || !R66Application.isSdCardPresent() || !initWebData(getIntent()))
            return;

        // The engine's per-view orientation is used only when the app-wide orientation is
        // something other than SCREEN_ORIENTATION_USER; otherwise the app-wide value is kept.
        setRequestedOrientation(R66Application.REQUESTED_ORIENTATION != ActivityInfo.SCREEN_ORIENTATION_USER ?
                (data != null ? data.getScreenOrientation() : R66Application.REQUESTED_ORIENTATION) :
                R66Application.REQUESTED_ORIENTATION);

        setContentView(R.layout.web_view_screen);

        // A missing or empty title leaves refreshTitle true, so the page's title is used later.
        setWebViewTitle(getIntent().getStringExtra(GenericWebViewData.TITLE));

        _webViewContainer =( LinearLayout ) findViewById(R.id.web_view_container);
        _webProgress = (ProgressBar) findViewById(R.id.web_progress);

        if (pagePreloaded) {
            _webProgress.setVisibility(View.GONE);
            // Takes the WebView prepared for this view id; the progress bar is hidden because
            // loading has already happened.
            _webView = R66GenericActivity.getGenericWebView(data.getViewId());
            setWebViewClient();
        } else {
            initViews();

            // if pagePreloaded = TRUE, the data were already loaded in WebView
            loadWebPage();
        }

        if (_webView != null) {
            _webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A View can have only one parent, so a preloaded WebView still attached elsewhere is
            // detached before being added to this screen's container.
            final ViewGroup vg = (ViewGroup) _webView.getParent();
            if (vg != null) {
                vg.removeView(_webView);
            }

            // Zoom settings are applied only to the WebView created here, not to a preloaded one.
            if (!pagePreloaded) {
                if (_webView.getSettings() != null) {
                    _webView.getSettings().setBuiltInZoomControls(true);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        _webView.getSettings().setDisplayZoomControls(false);
                    }
                }
            }

            if (_webViewContainer != null) {
                _webViewContainer.addView(_webView);
            }
        }

        setWebViewBackgroundColor();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The WebView is removed from its container before destroy(), and the field is then
        // cleared so getWebView returns null afterwards.
        if (_webView != null && _webViewContainer != null) {
            try {
                // clearCache(true) also deletes the WebView's files from the app's internal cache
                _webView.clearCache(true);
                _webViewContainer.removeView(_webView);
                _webView.destroy();
                _webView = null;
            } catch(NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        // Tells the engine the view closed, frees the WebView slot and drops the registry entry,
        // so a later release callback for this id finds nothing.
        if (data != null) {
            data.notifyCloseView();
            R66GenericActivity.releaseGenericWebView(data.getViewId());
            GenericWebViewData.unregisterWebViewData(data.getViewId());
        }

        removeActivityFromStack(this);
    }

    protected final WebView getWebView() {
        return _webView;
    }

    private boolean initWebData(final Intent intent){
        boolean result = false;
        // A missing r66.viewId extra yields -1, which is still registered and used as the id.
        data = new GenericWebViewData( intent.getLongExtra("r66.viewId", -1) );
        if (data != null) {
            data.setActivity(this);
            addActivityToStack(intent.getLongExtra("r66.activityId", -1), this);
            GenericWebViewData.registerWebViewData(data.getViewId(), data);

            pagePreloaded = intent.getBooleanExtra(GenericWebViewData.PRE_LOADED, false);
            // Both branches return true; the non-preloaded one also keeps the URL and asks the
            // engine whether it is HTML content.
            if (pagePreloaded) {
                result = true;
            } else {
                url = intent.getStringExtra(GenericWebViewData.URL);
                loadUrlAsHtmlContent = data.shouldLoadHtml();
                result = true;
            }
        }

        return result;
    }

    private void initViews()
    {
        initWebView();
    }

    private void initWebView()
    {
        // Passes -1 as the activity id and an empty title to the shared factory; the chrome client
        // given here drives the progress bar and the title.
        _webView = initGenericWebView(this,
        		new WebChromeManager(this),
                -1L,
                (data != null ? data.getViewId() : -1), ""
        );

        setWebViewClient();
    }

    private void setWebViewClient() {
        // The custom client (link routing, back history, SSL handling) is installed only when the
        // engine asks for it for this view id; otherwise the WebView keeps its existing client.
        if (_webView != null && data != null && data.shouldSetWebViewClient()) {
            wvManager = new WebViewManager(this);
            _webView.setWebViewClient(wvManager);
            _webView.setOnKeyListener(wvManager);
        }
    }

    private void setWebViewTitle(String title)
    {
        if (title != null && title.length() > 0) {
            super.setTitle(title);
            refreshTitle = false;
        } else
            refreshTitle = true;
    }

    private void setWebViewBackgroundColor()
    {
        int backgroundColor = Color.WHITE;
        try {
            // Reads the theme's android:colorBackground so the WebView matches the window; white
            // is kept when the attribute is absent or cannot be resolved.
            TypedArray attributes = getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.colorBackground
            });

            if (attributes.length() > 0) {
                backgroundColor  = attributes.getColor(0, Color.WHITE);
            }
            attributes.recycle();
        } catch (Resources.NotFoundException ex) {

        }

        if (_webView != null)
            _webView.setBackgroundColor(backgroundColor);
    }

    public void loadWebPage() {
        // In HTML mode the url extra is handed to loadWebViewData together with the engine's base
        // path instead of being loaded as an address.
        if (loadUrlAsHtmlContent) {
            String basePath = null;
            if (data != null)
                basePath = data.getBasePath();

            R66Log.debug(this, "data.getBasePath: " + basePath);

            loadWebViewData(_webView, basePath, url);
        } else {
            loadUrl(url);
        }
    }

    public void loadUrl(String url)
    {
        if (url != null) {
            if (!url.startsWith("http")) {
                url = HTTP_SCHEMA + url;
            }
            R66Log.debug(this, "URL is " + url);
            // Stored so the field tracks the last URL loaded, including back-navigation loads from
            // WebViewManager.
            this.url = url;
            _webView.loadUrl(url);
        } else {
            // A null URL closes the screen instead of leaving an empty WebView.
            R66Log.error(this, "Invalid URL");
            finish();
        }
    }

    /**
     * Dismissing a dialog built with this listener closes the whole activity.
     */
    public DialogInterface.OnCancelListener getCancelListener() {
        return new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
    }

    /**
     * Static nested class that reaches the activity through an explicit reference; the history
     * stack holds previously finished URLs, with the most recent on top.
     */
    private static final class WebViewManager extends WebViewClient implements View.OnKeyListener {
        private final GenericWebViewActivity webActivity;
        private final Stack<String> history;
        private String currentUrl;
        private boolean isBackAction;

        public WebViewManager(GenericWebViewActivity genericWebView) {
            this.webActivity = genericWebView;
            this.history = new Stack<String>();
            this.currentUrl = null;
            this.isBackAction = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String overrideUrl) {
            boolean handled = false;

            // Route66-scheme links are always reported as handled, so the WebView never navigates
            // to them; Native.handleIntentUri is called only when Native.canHandleUrl returns
            // false. Other URLs return false and load normally.
            if (Native.isRoute66UriScheme(overrideUrl)) {
                // execute Android activity start hooked via Route66 schema
                if (!Native.canHandleUrl(overrideUrl)) {
                    Native.handleIntentUri(overrideUrl);
                }

                handled = true;
            }

            return handled;
        }

        @Override
        public void onPageFinished(final WebView view, final String newUrl) {
            // After a normal navigation the page being left is pushed; after a back navigation it
            // is not, so going back doesn't grow the history.
            if (currentUrl != null && !isBackAction)
                history.push(currentUrl);

            currentUrl = newUrl;
            isBackAction = false;

            // Stack iterates from its oldest entry, so if the new URL is found, it and every newer
            // entry are removed; for example, history [A, B, C] with newUrl B leaves [A].
            Iterator<String> i = history.iterator();
            while (i.hasNext()) {
                String next = i.next();
                if (newUrl.equals(next)) {
                    i.remove();
                    while (i.hasNext()) {
                        i.next();
                        i.remove();
                    }
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;

            // Back is consumed only while the history is non-empty. The pop and reload happen on
            // ACTION_DOWN, and the matching ACTION_UP is consumed too so it isn't handled
            // elsewhere. With an empty history the key falls through to default handling.
            if (((KeyEvent) event).getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (!history.isEmpty()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String page = history.pop();
                        isBackAction = true;
                        webActivity.loadUrl(page);
                    }
                    handled = true;
                }
            }

            return handled;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            R66Log.info(this.getClass(), "Error received while web loading page");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // When no handler is supplied, the default WebViewClient handling applies instead.
            if (handler != null) {
                // pages with an invalid certificate are never loaded
                handler.cancel();
            } else

                super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Inner, non-static class because it updates the activity's progress bar and reads
     * refreshTitle.
     */
    private class WebChromeManager extends WebChromeClient {
        private GenericWebViewActivity webActivity;

        public WebChromeManager(GenericWebViewActivity webActivity) {
            super();
            this.webActivity = webActivity;
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            // At 100 percent the progress bar is hidden, and the page title replaces the activity
            // title only when none was passed in.
            if (newProgress == PROGRESS_MAX) {
                _webProgress.setVisibility(View.GONE);
                if (refreshTitle)
                    webActivity.setTitle(view.getTitle());
            }
        }
    }
}
