/*
 * Shows the Twitter OAuth sign-in page in a dialog whose size comes from the owning activity's
 * screen, with a title bar above a WebView and a spinner overlay while pages load. onCreate builds
 * the shared RelativeLayout, then the title, then the WebView, which starts loading the given URL.
 * The inner WebViewClient lets only pages under the authorize URL load. It reports the callback
 * URL or a load error to the TwDialogListener and dismisses the dialog, and it sets the flag that
 * makes the back key do nothing while a page loads. refresh recomputes the size from the current
 * screen dimensions.
 */
package com.cyvelio.magicearth.twitter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.util.UIUtils;

/**
 * 
 * This class manages Twitter authentication dialog
 * 
 */
public class TwitterDialog extends Dialog {

    /**
     * Fraction of the screen width used for the dialog width; a 1080-pixel width gives (int)(1080
     * * 0.95) = 1026.
     */
    static final float LANDSCAPE_SCALE = 0.95f;
    /**
     * Fraction of the screen height used for the dialog height; a 1920-pixel height gives
     * (int)(1920 * 0.85) = 1632.
     */
    static final float PORTRAIT_SCALE = 0.85f;

    // Relative Layout positioning
    static final int MARGIN = 4;
    /**
     * Added to MARGIN for the title's left padding and icon gap, giving 6 on those sides against 4
     * elsewhere.
     */
    static final int PADDING = 2;
    /**
     * View id of the title, which the WebView's BELOW rule in setUpWebView refers to so it sits
     * under it; both places must use this same value.
     */
    static final int TITLE_ID = -1001;

    private String mUrl;
    private TwitterManager.TwDialogListener mListener;
    private TextView mTitle;
    private WebView mWebView;
    private RelativeLayout mContent;
    /**
     * Overlay with a centred spinner, created once and reused: it is added to mContent when a page
     * starts and removed when it finishes.
     */
    private RelativeLayout progressView;
    private R66ActionBarActivity activity;
    /**
     * True between onPageStarted and onPageFinished; while set, onBackPressed does nothing.
     */
    private boolean progressDialogRunning = false;

    /**
     * Keeps the activity, for screen size, and the listener; no views are built until onCreate
     * runs when the dialog is first shown.
     */
    public TwitterDialog(R66ActionBarActivity activity, String url, TwitterManager.TwDialogListener listener) {
        super(activity);

        this.activity = activity;

        mUrl = url;
        mListener = listener;
    }

    /**
     * Order matters: mContent must exist before setUpTitle adds the title to it, and setUpTitle's
     * requestWindowFeature call must come before addContentView, since window features can no
     * longer be requested once content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initiate the RelativeLayout
        mContent = new RelativeLayout(getContext());

        // Create the progress view
        createProgressView();

        // Set the title parameters
        setUpTitle();

        // Set up the web view
        setUpWebView();

        // Width and height are scaled separately and truncated to ints; refresh repeats the same
        // sums and must stay in step.
        float scaledWidth = activity.getScreenWidth() * LANDSCAPE_SCALE;
        float scaledHeight = activity.getScreenHeight() * PORTRAIT_SCALE;

        int mainLayoutWidth = (int) scaledWidth;
        int mainLayoutHeight = (int) scaledHeight;
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(mainLayoutWidth, mainLayoutHeight);

        // Add the layout to the UI, defining the dialog's size.
        addContentView(mContent, contentLayoutParams);
    }

    /**
     * The spinner is sized from a dimension resource and centred; being clickable, it consumes
     * taps on itself.
     */
    private void createProgressView() {

        progressView = new RelativeLayout(activity);
        LayoutParams relLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(relLayoutParams);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);

        int barSizeInPxFromRes = UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize);
        LayoutParams relLayoutParams2 = new LayoutParams(barSizeInPxFromRes, barSizeInPxFromRes);
        relLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(relLayoutParams2);
        progressBar.setClickable(true);
        progressView.addView(progressBar);
    }

    private void setUpTitle() {
        // Removes the platform title bar; the TextView built here takes its place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable icon = getContext().getResources().getDrawable(R.drawable.icon);

        mTitle = new TextView(getContext());

        mTitle.setId(TITLE_ID);
        mTitle.setText("Twitter");
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 18 scaled pixels.
        mTitle.setTextSize(2, 18);
        mTitle.setBackgroundColor(0xff222222);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
        mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the top; the WebView hangs below it through TITLE_ID.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mTitle.setLayoutParams(params);

        mContent.addView(mTitle);
    }

    private void setUpWebView() {
        mWebView = new WebView(getContext());

        // Enable/disable scroll bars
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        // Set the web view client
        mWebView.setWebViewClient(new TwitterWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Set the top of the web view a certain space below the title
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, TITLE_ID);
        // With BELOW the title and ALIGN_PARENT_BOTTOM, the WebView fills the rest of the content
        // height despite WRAP_CONTENT.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mWebView.setLayoutParams(params);

        // Load the url if exists
        if (mUrl != null && !mUrl.isEmpty()) {
            // A null or empty URL leaves the WebView blank and nothing is reported to the
            // listener.
            mWebView.loadUrl(mUrl);
        }

        if (mContent != null) {
            mContent.addView(mWebView);
        }

    }

    @Override
    protected void onStop() {
        // Clears the loading flag when the dialog stops, even if onPageFinished never ran.
        this.progressDialogRunning = false;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a page is loading; otherwise the dialog closes and the listener
        // gets onError("Canceled by user."), as there is no separate cancel callback.
        if (!progressDialogRunning) {
            dismiss();

            // Listener notification
            if (mListener != null) {
                mListener.onError("Canceled by user.");
            }
        }
    }

    /**
     * Reacts to WebView navigation for this dialog, reading and writing the dialog's fields
     * directly.
     */
    private class TwitterWebViewClient extends WebViewClient {

        // request url is intercepted so that user will not proceed
        // if user performed not allowed actions
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView loading the URL: a callback-prefixed URL is handed
            // to onComplete, the dialog closes and loading stops; a URL starting with the
            // authorize URL returns false and loads; any other URL returns true and is blocked; a
            // null URL returns false.
            boolean bResult = false;
            if (url != null) {
                if (url.startsWith(TwitterManager.CALLBACK_URL)) {
                    if (mListener != null) {
                        // The whole URL is passed on, so the listener must read the verifier from
                        // its query.
                        mListener.onComplete(url);
                    }
                    TwitterDialog.this.dismiss();
                    bResult = true;
                } else if (!url.startsWith(TwitterManager.TWITTER_AUTHORZE_URL)) {
                    bResult = true;
                } else {
                    bResult = false;
                }
            }
            return bResult;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Listener notification
            if (mListener != null) {
                // The description goes to onError unchanged and the dialog closes, so any failed
                // page ends the sign-in.
                mListener.onError(description);
            }

            // Dismiss self
            TwitterDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // If previously added - remove a new one
            ViewGroup parent = (ViewGroup) progressView.getParent();
            // A view can have only one parent, so the overlay is detached first in case an earlier
            // page start left it attached; adding it again would otherwise throw.
            if (parent != null) {
                parent.removeView(progressView);
            }

            if (mContent != null) {
                mContent.addView(progressView);
            }

            progressDialogRunning = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = mWebView.getTitle();
            // A non-empty page title replaces the title text; a null or empty one keeps the
            // current text.
            if (title != null && title.length() > 0) {
                if (mTitle != null) {
                    mTitle.setText(title);
                }
            }
            progressDialogRunning = false;

            if (mContent != null) {
                mContent.removeView(progressView);
            }
        }
    }

    /**
     * Reached through TwitterManager.refreshViews while the dialog is showing; recomputes the same
     * size as onCreate and replaces mContent's layout params.
     */
    public void refresh() {
        float scaledWidth = activity.getScreenWidth() * LANDSCAPE_SCALE;
        float scaledHeight = activity.getScreenHeight() * PORTRAIT_SCALE;
        int mainLayoutWidth = (int) scaledWidth;
        int mainLayoutHeight = (int) scaledHeight;
        if (mContent != null) {
            mContent.setLayoutParams(new FrameLayout.LayoutParams(mainLayoutWidth, mainLayoutHeight));
        }
    }
}
