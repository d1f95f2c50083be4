package com.cyvelio.android.widgets;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.network.NetworkingManager;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.GEMError;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity which displays an Internet page in a browser-like fashion.
 * 
 * Its {@link WebViewClient} keeps a "history list" with visited pages so that
 * the Back Hard Button can be used by the user to navigate through pages.
 * 
 * The WebView's configuration is done as follows:
 * <ul>
 * <li>Ability to zoom in and out in the URL's page.</li>
 * <li>Activated JavaScript</li>
 * </ul>
 * Cancelling the progress dialog sets {@link GEMError#KCancel} as result and
 * closes the activity.
 * 
 * @see WebViewManager
 */
public class WebViewActivity extends GEMActivity {
    /**
     * Intent extra keys shared by the openWebView helpers and onCreate.
     */
    public static final String URL = "URL";
    public static final String TITLE = "TITLE";
    public static final String REQUEST_CODE = "REQUEST_CODE";
    private WebViewManager wvManager;
    private String url;
    private WebView wv;
    private int requestCode;
    private int resultCode;

    /**
     * Opens WebViewActivity and provides <b>Engine-related</b> URL.
     */
    public static void openWebView(Activity ctx, int titleResourceId,
            int urlType) {
        // When the engine returns no URL, the request is logged and nothing is opened.
        String url = Native.getURL(urlType);
        if (url == null) {
            GEMLog.error(WebViewActivity.class,
                    "Engine could not provide an url for value " + urlType);
            return;
        }
        openWebView(ctx, titleResourceId, url);
    }

    public static void openWebView(Activity ctx, int titleResourceId, String url) {
        // Integer.MIN_VALUE is the "no result expected" sentinel.
        openWebView(ctx, titleResourceId, url, Integer.MIN_VALUE);
    }
    
    /**
     * Starts the activity for a result unless the request code is
     * {@link Integer#MIN_VALUE}.
     */
    public static void openWebView(Activity ctx, int titleResourceId, String url, int requestcode) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra(TITLE, titleResourceId);
        intent.putExtra(URL, url);
        // Stored even when it is the sentinel, so getRequestCode returns Integer.MIN_VALUE for
        // plain starts.
        intent.putExtra(REQUEST_CODE, requestcode);
        if ( requestcode == Integer.MIN_VALUE ){
            ctx.startActivity(intent);
        }
        else {
            ctx.startActivityForResult(intent, requestcode);
        }
    }

    /**
     * Similar to {@link #openWebView(Activity, int, String)} except
     * <ul>
     * <li>the Wikipedia title is used and the URL is turned into its mobile form</li>
     * <li>if there is no connection, an error is displayed</li>
     * </ul>
     */
    public static void openWikiWebView(GEMActivity ctx, String url) {
        if (url == null) {
            GEMLog.error(WebViewActivity.class, "URl is null ");
            return;
        }
        NetworkingManager nwMgr = NetworkingManager.getInstance();
        // Without a connection an error is shown instead of opening the page.
        if (nwMgr.isConnected()) {
            openWebView(ctx, com.cyvelio.android.R.string.eStrWikipedia, formatWikiUrlForMobile(url));
        }
        else {
            AppUtils.showError(ctx, GEMError.KNoConnection, false);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // With the engine not initialized, the activity keeps no layout and no WebView, and
        // getWebView returns null.
        if (!GEMApplication.getInstance().isEngineInitialized()) {
            return;
        }

        setContentView(R.layout.web_view_screen);

        Intent started = getIntent();
        // -1 means no title extra was given; the default title is then kept.
        int titleResId = started.getIntExtra(TITLE, -1);
        url = getIntent().getStringExtra(URL);
        requestCode = started.getIntExtra(REQUEST_CODE,Integer.MIN_VALUE);
        if (titleResId != -1) {
            setTitle(titleResId);
        }

        wv = new WebView(this);
        // One WebViewManager serves as both page client and key listener. setActivity gives it the
        // activity to compare against the top activity.
        wvManager = new WebViewManager(this);
        wvManager.setActivity(this);
        wv.setWebViewClient(wvManager);
        wv.setOnKeyListener(wvManager);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setJavaScriptEnabled(true);
        ((LinearLayout) findViewById(R.id.web_view_container)).addView(wv);
        loadUrl(url);
    }

    protected final WebView getWebView() {
        return wv;
    }
    
    public final int getRequestCode() {
        return requestCode;
    }

    public final void setResultAccessible(int resultCode) {
        this.resultCode = resultCode;
        super.setResult(resultCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads the given URL; a null URL closes the activity.
     */
    public void loadUrl(String url) {
        if (url != null) {
            GEMLog.debug(this, "URL is " + url);
            this.url = url;
            wv.loadUrl(url);
        }
        else {
            GEMLog.error(this, "Invalid URL");
            finish();
        }
    }

    public void showProgressDialog(int resId, boolean isIndeterminate,
            DialogInterface.OnCancelListener onCancel) {
        setDlgProgressText(getString(resId));
        setDlgProgressIndeterminate(isIndeterminate);
        setDlgProgresOnCancel(onCancel);
        setDlgProgressVisibility(true);
    }

    public void closeProgressDialog() {
        setDlgProgressVisibility(false);
    }

    public DialogInterface.OnCancelListener getCancelListener() {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setDlgProgressVisibility(false);
                // The result is set before finish so that a caller waiting for a result receives
                // KCancel.
                setResultAccessible(GEMError.KCancel.intValue);
                WebViewActivity.this.finish();
            }
        };
    }
    
    @Override
    public void finish() {
        super.finish();
    }

    private static String formatWikiUrlForMobile(String url) {
        if (url.contains("m.wikipedia"))
            return url;
        int wikipediaIdx = url.indexOf("wikipedia");
        if (wikipediaIdx > 0) {
            StringBuffer buffer = new StringBuffer();
            String wikiBeg = url.substring(0, wikipediaIdx);
            String wikiEnd = url.substring(wikipediaIdx, url.length());
            url = buffer.append(wikiBeg)
                    .append("m.")
                    .append(wikiEnd)
                    .toString();
        }
        return url;
    }
    
    /**
     * Returning true lets the client forward onLoadResource to the WebViewClient default.
     */
    public boolean onLoadResource(String url) {
        return true;
    }

    /**
     * Extends a {@link WebViewClient} and keeps a <u>local</u> history list of
     * visited pages, separate from the WebView's own history.
     * <ul>
     * <li>{@link #onPageStarted(WebView, String, Bitmap)} shows the progress
     * dialog through
     * {@link WebViewActivity#showProgressDialog(int, boolean, DialogInterface.OnCancelListener)}
     * and {@link #onPageFinished(WebView, String)} closes it via
     * {@link WebViewActivity#closeProgressDialog()}.</li>
     * <li>{@link #onPageFinished(WebView, String)} records the previous URL in
     * the history list unless it was reached by a Back action.</li>
     * <li>{@link #onKey(View, int, KeyEvent)} loads the last URL from the list
     * when the Back key is pressed.</li>
     * </ul>
     */
    private final static class WebViewManager extends WebViewClient
            implements
                View.OnKeyListener {
        private final WebViewActivity webView;
        private final Stack<String> history;
        private String currentUrl;
        private boolean isBackAction;
        Activity activity; 

        public WebViewManager(WebViewActivity activity) {
            this.webView = activity;
            this.history = new Stack<String>();
            this.currentUrl = null;
            this.isBackAction = false;
        }
        
        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress dialog is shown only while this activity is the engine's top activity.
            if ( Native.getTopActivity() == activity ) {
                webView.showProgressDialog(
                        com.cyvelio.android.R.string.eStrUpdating,
                        true, webView.getCancelListener());
            }
        }

        /**
         * Does housekeeping of the local <b>history</b> list. If the current
         * URL is worth saving (i.e. not during a "Back" action) it is saved to
         * the top of the list.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            webView.closeProgressDialog();

            // The previous page is pushed only on forward navigation, so a popped entry is not put
            // back by a Back action.
            if (currentUrl != null && isBackAction == false) {
                history.push(currentUrl);
            }

            currentUrl = url;

            // Loop through history list to find and remove recurring entries
            isBackAction = false;
            // Stack iteration runs from oldest to newest. Reaching an already stored page drops it
            // and everything pushed after it. Example: [A, B] with current C, then loading B
            // pushes C to give [A, B, C] and trims to [A].
            for (Iterator<String> it = history.iterator(); it.hasNext();) {
                String tmpUrl = it.next();
                if (url.equals(tmpUrl)) {
                    it.remove();
                    // Remove the entries after it as well
                    while (it.hasNext()) {
                        it.next();
                        it.remove();
                    }
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            // With an empty history, Back is left to the activity. Otherwise both key down and key
            // up are consumed, but only key down pops, so one press goes back one page.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // Navigate back
                                                               // through the
                                                               // local history
                if (history.isEmpty()) {
                    return false;
                }
                consumed = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String tmpUrl = history.pop();
                    isBackAction = true;
                    webView.loadUrl(tmpUrl);
                }
            }
            return consumed;
        }

        /**
         * Invoked when the WebView's requested resource has failed to load;
         * the error is only logged.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            GEMLog.info(
                    this.getClass(),
                    "Error received while web loading page", new Object[]{});
        }

        /**
         * Cancels the connection on SSL errors.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // The handler is cancelled, so a page with a certificate error is never loaded.
            if (handler != null) {
                handler.cancel();
            }
            else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if ( webView.onLoadResource(url) ){
                super.onLoadResource(view, url);
            }
        }
        
    }

}
