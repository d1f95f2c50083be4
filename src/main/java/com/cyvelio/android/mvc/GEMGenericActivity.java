package com.cyvelio.android.mvc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.web.WebAppInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GEMGenericActivity extends GEMActivity
{
    
    /**
     * Prefix added by getLocalUrl to paths that do not already start with it.
     */
    public final static String LOCAL_SCHEMA = "file://";
    /**
     * Max line counts that ExpandableListAdapter applies to row texts, chosen by each chapter's
     * wrapping flags.
     */
    public final static int LINES_NUMBER_WHEN_NO_WRAPPING_ALOWED = 1;
    public final static int LINES_NUMBER_WHEN_WRAPPING_ALOWED = 2;
    
    /**
     * Holds only the most recent alert or confirm result; the dialog listeners resolve whichever
     * result is stored when a button is pressed.
     */
    private static JsResult mJSResult;
    
    /**
     * Kept in the order activities were added; lookups scan from the end, so the newest entry is
     * treated as the top.
     */
    private static ArrayList<ActivityMap> mGenericActivityStack = 
            new ArrayList<ActivityMap>();
    
    /**
     * Static so web views outlive any single activity; an entry stays until releaseGenericWebView
     * removes and destroys it.
     */
    private static HashMap<Long, WebView> webViews_ = new HashMap<Long, WebView>();
    
    public static void setJsResult(final JsResult result)
    {
        mJSResult = result;
    }
    
    public static JsResult getJsResult()
    {
        return mJSResult;
    }
    
    @Override
    protected void onCreate(
            Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
                
        // Without an SD card, or before the engine is initialized, nothing is posted and the
        // display is not reported.
        if (GEMApplication.isSdCardPresent())
        {
            if (!GEMApplication.getInstance().isEngineInitialized())
            {
                return;
            }
            // If the intent lacks the extra, -1 is still posted as the id.
            final long id = getIntent().getLongExtra(
                    "GENERIC_DISPLAY_REQUEST_ID_PARAM", -1);
            // Posted to the UI handler rather than called inline, so the manager is notified after
            // onCreate has returned.
            GEMApplication.getInstance().getUIHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    GenericViewsManager.getInstance().viewDisplayed(id);
                }
            });
        }
    }
    
	private View topContainerShadow;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
	    // Looked up again on each resume; it is null when the layout has no such view, and the
	    // shadow methods then do nothing.
	    topContainerShadow = findViewById( R.id.generic_activity_top_container_shadow);
	}
	
    @Override
    protected void onDestroy()
    {    	        
        super.onDestroy();
        // at the time of the destroy activity we should reset the current operation
        if (GEMApplication.getInstance().currentOperationIsBuy()) {
            GEMApplication.getInstance().resetCurrentOperation();
        }
    }
    
    /**
     * Hides the soft keyboard on rotation to landscape.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

        if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            // A null focus is skipped; the keyboard is hidden only when turning to landscape.
            if ( getCurrentFocus() != null )
            {
                InputMethodManager imm = (InputMethodManager) getSystemService( 
                    Context.INPUT_METHOD_SERVICE );
                imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
            }
        }
    }
    
    private static class ActivityMap
    {
        private long activityId;
        private GEMGenericActivity activity;

        public ActivityMap(final long activityId, 
                final GEMGenericActivity activity)
        {
            this.activityId = activityId;
            this.activity = activity;
        }

        public GEMGenericActivity getActivity()
        {
            return activity;
        }

        public long getActivityId()
        {
            return activityId;
        }
    }
    
    private static ActivityMap getNewActivityMapItem(long activityId, 
            GEMGenericActivity activity)
    {
        return new ActivityMap(activityId, activity);
    }
    
    public static void addActivityToStack(final long activityId, 
            GEMGenericActivity activity)
    {
        mGenericActivityStack.add(getNewActivityMapItem(activityId, activity));
    }
    
    /**
     * Walks backwards so remove(anI) never shifts an index still to be visited; it removes every
     * entry for this activity, duplicates included.
     */
    public static void removeActivityFromStack(
            GEMGenericActivity activity)
    {
        int activityMapsCount = mGenericActivityStack.size();
        for (int anI = activityMapsCount - 1; anI >= 0; anI--)
        {
            ActivityMap anActivityMap = mGenericActivityStack.get(anI);
            if (activity == anActivityMap.getActivity())
            {
                mGenericActivityStack.remove(anI);
            }
        }
    }
    
    /**
     * Returns the highest index holding this id, or -1 when none does.
     */
    public static int getActivityIndexById(long viewId)
    {
        int activityMapsCount = mGenericActivityStack.size();
        for (int anI = activityMapsCount - 1; anI >= 0; anI--)
        {
            ActivityMap anActivityMap = mGenericActivityStack.get(anI);
            if (viewId == anActivityMap.getActivityId())
            {
                return anI;
            }
        }
        return -1;
    }
    
    /**
     * Finishes and removes every entry above index, top first. Example: with 5 entries and index
     * 2, entries 4 then 3 go; index -1 clears the stack, and an index at or past the top removes
     * nothing.
     */
    public static void closeAllActivitiesAfterIndex(int index)
    {
        int activityMapsCount = mGenericActivityStack.size();
        for (int anI = activityMapsCount - 1; index < anI; anI--)
        {
            mGenericActivityStack.get(anI).getActivity().finish();
            mGenericActivityStack.remove(anI);
        }
    }
        
    public static WebView getGenericWebView(final long viewId)
    {
        return webViews_.get(viewId);
    }
    
    /**
     * An unknown id does nothing; a found view leaves the map before it is destroyed.
     */
    public static void releaseGenericWebView(final long viewId)
    {
        WebView aWebView = webViews_.remove(viewId);
        
        if (aWebView == null)
        {
            return;
        }
        aWebView.destroy();
    }
    
    /**
     * A null context makes initGenericWebView fall back to Native.getMapActivity(). If creation
     * fails the stored value is null, which loadWebViewData_ treats as a missing view.
     */
    public static void initGenericWebView_(WebChromeClient client,
        final long activityId, final long viewId,
        final String title) {
    	
    	final WebView webView = initGenericWebView(null, client,
                activityId, viewId, title);
    	webViews_.put(viewId, webView);
    }

    public static WebView initGenericWebView(final Context context, 
    		WebChromeClient client,
    		final long activityId, final long viewId, final String title)
    {
        WebView webView = null;
        try
        {
            // The chosen context is also used for the script interface and for the dialogs built
            // later by the default client.
            final Context ctx = context == null ? Native.getMapActivity() : context;
            webView = new WebView(ctx);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            
            // set some specific settings
            
            if ((webView.getSettings()) != null)
            {
                WebSettings webSettings = webView.getSettings();
                // JavaScript, DOM storage and file access are on, caching is off, universal access
                // from file URLs is off, and zoom controls end up off because the second call
                // wins.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setAllowFileAccess(true);
                webSettings.setUseWideViewPort(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            
            // Exposed to page scripts under the name "Android".
            webView.addJavascriptInterface(new WebAppInterface(ctx), "Android");
            
            if (client != null)
            {
            	webView.setWebChromeClient(client);
            }
            else
            {
            	/**
                 * Default client: shows JS alerts and confirms as dialogs,
                 * logs console messages and creates the view once loaded.
                 */
                webView.setWebChromeClient(
                    new WebChromeClient()
                    { 
                        // One flag per client, so createView runs once even if progress reports
                        // 100 again.
                        boolean bViewLoaded = false;
                        
                        @Override
                        public boolean onJsConfirm(WebView view, String url,
                                final String message, final JsResult result)
                        {
                            Log.d("initGenericWebView", 
                                    "onJsPrompt -  URL: " + url + ", Message: " + message);
                            
                            // Stored so the dialog listeners can answer it; returning true tells
                            // the WebView the app shows the dialog itself.
                            setJsResult(result);
                            
                            // One listener serves both the Cancel button and dismissal, and both
                            // cancel the result.
                            CancelListener cancelListener = new CancelListener();
    
                            new AlertDialog.Builder(ctx).setTitle("Confirm")
                                    .setMessage(message)
                                    .setOnCancelListener(cancelListener)
                                    .setNegativeButton("Cancel", cancelListener)
                                    .setPositiveButton("Ok", new PositiveListener())
                                    .create().show();
                            return true;
                        }
    
                        @Override
                        public boolean onJsAlert(WebView view, String url,
                                final String message, final JsResult result)
                        {
                            Log.d("initGenericWebView", "onJsAlert - URL: " + url
                                    + ", Message: " + message);
                            
                            setJsResult(result);
                            
                            new AlertDialog.Builder(ctx).setTitle("Info")
                                    .setMessage(message)
                                    .setOnCancelListener(new CancelListener())
                                    .setPositiveButton("Ok", new PositiveListener())
                                    .create().show();
                            return true;
                        }
                        
                        @Override
                        public void onProgressChanged(WebView view, int newProgress)
                        {
                            super.onProgressChanged(view, newProgress);
                            
                            // Waits for full progress so the view is created only after the page
                            // has loaded.
                            if (newProgress == 100 &&!bViewLoaded)
                            {
                                GenericWebViewData.createView(activityId, viewId, title);
                                bViewLoaded = true;
                            }
                        }
                        
                        @Override
                        public void onConsoleMessage(final String message, 
                                final int lineNumber, final String sourceID)
                        {
                            Log.d("initGenericWebView", 
                                    message + " -- From line " + lineNumber + " of " 
                                            + sourceID);
                        }
                    });
            
            }
            // Registered only if every step above succeeded.
            webViews_.put(viewId, webView);
        }
        catch (Exception ex)
        {
            // Any failure is logged; the method then returns null if the constructor threw, or an
            // unregistered view if a later step threw.
            String str = ex.toString();
            GEMLog.error(GEMGenericActivity.class, 
                    "GEMGenericActivity.initGenericWebView(): exception = " + str);
        }
        return webView;
    }
    
    // update text size if there are web views
    @Override
    protected void setCurrentFontScale(float scale)
    {
        // The base class updates its own state first, then registered web views get the new size.
        super.setCurrentFontScale(scale);
        setWebViewsDefaultFontScale();
    }
    
    // update the web views text size
    private void setWebViewsDefaultFontScale()
    {
        if (webViews_ == null || webViews_.isEmpty())
        {
            return;
        }
        
        Iterator<Long> webViewsIterator = webViews_.keySet().iterator();
        while (webViewsIterator.hasNext())
        {
            long aKey = webViewsIterator.next();
            WebView aWebView = webViews_.get(aKey);
            if (aWebView != null && aWebView.getSettings() != null)
            {
                // The same size is computed for every view from this activity's resources and the
                // current scale.
                int newFontSize = getFontSize(this);
                aWebView.getSettings().setDefaultFontSize(newFontSize);
            }
        }
    }
    
    /**
     * Returns the standard text size scaled by the current font scale,
     * rounded up, or 18 when no resources are available.
     * 
     * @param context
     *        Context for the Activity
     */
    private static int getFontSize(Context context)
    {
        // default value (standard size)
        int fontSize = 18;
        
        if (context != null && context.getResources() != null)
        {
            Resources r = context.getResources();
            int standardFontSize = r.getInteger(R.integer.standardTextSize);
            float fontScale = GEMActionBarActivity.getCurrentFontScale();
            
            // Example: a standard size of 16 at scale 1.15 gives 18.4, rounded up to 19.
            fontSize = (int)Math.ceil(standardFontSize * fontScale);
        }
        return fontSize;
    }
        
    public static void loadWebViewData_( final long viewId, 
            final long requestId, final String title, 
            final String url, final String htmlData_)
    {
    	// With no registered view for viewId, the view is created straight away under requestId
    	// and nothing is loaded.
    	if(webViews_.get(viewId) == null){
    		GenericWebViewData.createView(requestId, viewId, title);
    		return;
    	}
    	
    	loadWebViewData(webViews_.get(viewId), url, htmlData_);
    }
    
    public static void loadWebViewData(WebView view, 
            final String url, final String htmlData_ )
    {
        if (view == null)
        {
            return;
        }
        
        // A null url leaves the base URL null.
        String localUrl = null;
        if (url != null)
        {
            localUrl = getLocalUrl(url);
        }
         
        try
        {
            URL newUrl = null;
            
            if (localUrl != null)
            {
                // A malformed URL throws here, which skips the load below; the exception is only
                // printed.
                newUrl = new URL(localUrl);
            }

            if (view.getSettings() != null)
            {
                view.getSettings().setDefaultTextEncodingName("utf-8");
            }
                        
            // HTML is loaded from the string as UTF-8, and relative references in it resolve
            // against the base URL.
            view.loadDataWithBaseURL(newUrl != null ? newUrl.toString() : null,
                    htmlData_, "text/html", "utf-8", null);
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }
    }
    
    // Note: the URL is bounded to the JavaScript files location
    private static String getLocalUrl(final String url)
    {    
        String localUrl = url;
        if (url != null)
        {
            if (url.startsWith("/"))
            {
                localUrl = GEMGenericActivity.LOCAL_SCHEMA + url;
            }
            else if (!url.startsWith(GEMGenericActivity.LOCAL_SCHEMA))
            {
                localUrl = GEMGenericActivity.LOCAL_SCHEMA + "/" + url;
            }
        }
        return localUrl;
    }
    
    /**
     * Confirms the stored result when a dialog's Ok is pressed; with no stored result it does
     * nothing.
     */
    protected static class PositiveListener implements
            DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (getJsResult() != null)
            {
                getJsResult().confirm();
            }
        }
    }
    
    protected static class CancelListener implements
            DialogInterface.OnCancelListener, DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (getJsResult() != null)
            {
                getJsResult().cancel();
            }
        }
        
        @Override
        public void onCancel(DialogInterface dialog)
        {
            if (getJsResult() != null)
            {
                getJsResult().cancel();
            }
        }
    }

    /**
     * listScrollChanged sees every state change. The keyboard is hidden on a state change when the
     * flag is clear, and the flag is cleared again on idle or by any onScroll call.
     */
    public void setListScrollListener(final ListView listView, final InputMethodManager imm)
    {
    	listView.setOnScrollListener(new AbsListView.OnScrollListener()
    	{
    		private boolean isScrolling = false;

    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState)
    		{
    			listScrollChanged(scrollState);
  
    			if (!isScrolling)
    			{
    				isScrolling = true;
    				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    			}

    			if (scrollState == SCROLL_STATE_IDLE)
    			{
    				isScrolling = false;
    			}
    		}
 
    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
    				int totalItemCount)
    		{
    			isScrolling = false;
    		}
    	});
    }
	
	/**
	 * Empty hook for subclasses, called on every scroll state change.
	 */
	protected void listScrollChanged(int scrollState)
	{
	}
	
	/**
	 * Lets add and remove skip work when the shadow is already in the requested state.
	 */
	private boolean topContainerShadowIsVisible = false;
	
	protected void addTopContainerShadow()
	 {
		 if (topContainerShadowIsVisible || topContainerShadow == null)
			 return;
		 
		 // The night drawable is set only under night colors; otherwise the existing background is
		 // kept.
		 if (ThemeManager.areNightColorsSet())
		 {
			 topContainerShadow.setBackgroundResource(R.drawable.decor_shadow_bottom_night);
		 }
		 topContainerShadow.setVisibility(View.VISIBLE);
		 topContainerShadowIsVisible = true;
	 }
	 
	 protected void removeTopContainerShadow()
	 {		 
		 // Hiding happens only when the shadow was shown and the view exists; otherwise the flag
		 // is left as is.
		 if (topContainerShadowIsVisible)
			 if (topContainerShadow != null)
			 {
				 topContainerShadow.setVisibility(View.GONE);	
				 topContainerShadowIsVisible = false;
			 }
	 }
}
