/*
 * Links each engine view id to its web view screen, and starts that screen. The private createView
 * either has the page built and loaded off-screen through R66GenericActivity when preloadPage
 * allows it, or launches GenericWebViewActivity to load the page itself. The public createView
 * launches the activity for a view that was already preloaded. Both run their work on the app's UI
 * handler thread. Instances are registered in a static map by view id so the release callback can
 * find and finish the matching activity, and each getter forwards to a native method through
 * EngineCall.
 */
package com.cyvelio.magicearth.mvc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.EngineCall;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.util.UIUtils;

import java.util.HashMap;

public class GenericWebViewData
{
    public static final String TITLE = "TITLE";
    public static final String URL = "URL";
    /**
     * Intent extras read by GenericWebViewActivity; PRE_LOADED decides whether it adopts an
     * existing WebView or creates one.
     */
    public static final String PRE_LOADED = "preloaded";

    private long viewId;

    private Activity activity;

    /**
     * Static registry of live instances by view id, filled by registerWebViewData and emptied by
     * unregisterWebViewData.
     */
    private static HashMap<Long, GenericWebViewData> _webViewsData = new HashMap<Long, GenericWebViewData>();

    private static void createView(final long activityId, final long viewId, final String url, final String title)
    {
        Runnable run = new Runnable() {
            @Override
            public void run()
            {
                // Preloading needs both HTML content and the engine's preload flag; in that case
                // the page is built and loaded without starting the activity here.
                if (preloadPage(viewId)) {
                    R66GenericActivity.initGenericWebView_(null, activityId, viewId, title);
                    R66GenericActivity.loadWebViewData_(viewId, activityId, title, jniGetBasePath(viewId), url);
                } else {
                    Intent intent = new Intent(Native.getTopActivity(), GenericWebViewActivity.class);
                    intent.putExtra("r66.viewId", viewId);
                    intent.putExtra("r66.activityId", activityId);
                    intent.putExtra(TITLE, title);
                    intent.putExtra(PRE_LOADED, false);
                    intent.putExtra(URL, url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Native.getTopActivity().startActivity(intent);
                }
            }
        };

        Handler UIHandler = R66Application.getInstance().getUIHandler();
        // the webview needs to be initialised on the UI thread
        if (Thread.currentThread().getId() == UIHandler.getLooper().getThread().getId()) {
            run.run();
        } else {
            UIHandler.post(run);
        }
    }

    /**
     * Launches the activity with PRE_LOADED set to true, so it takes the WebView already prepared
     * for viewId instead of creating one; no URL extra is needed.
     */
    public static void createView(final long activityId, final long viewId, final String title)
    {
        Runnable run = new Runnable() {
            @Override
            public void run()
            {
                Intent intent = new Intent(Native.getTopActivity(), GenericWebViewActivity.class);
                intent.putExtra("r66.viewId", viewId);
                intent.putExtra("r66.activityId", activityId);
                intent.putExtra(TITLE, title);
                intent.putExtra(PRE_LOADED, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Native.getTopActivity().startActivity(intent);
            }
        };

        Handler UIHandler = R66Application.getInstance().getUIHandler();
        // the webview needs to be initialised on the UI thread
        if (Thread.currentThread().getId() == UIHandler.getLooper().getThread().getId()) {
            run.run();
        } else {
            UIHandler.post(run);
        }
    }

    public GenericWebViewData(long viewId) {
        super();
        this.viewId = viewId;
    }

    public long getViewId() {
        return viewId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Finishing the activity leads to its onDestroy, which notifies the engine and unregisters
     * this id.
     */
    public void releaseGenericWebView() {
        if (activity != null)
            activity.finish();
    }

    public static void registerWebViewData(long webViewId, GenericWebViewData webViewData) {
        // Recreates the map if it is null; registering the same id again replaces the earlier
        // entry.
        if (_webViewsData == null)
            _webViewsData = new HashMap<Long, GenericWebViewData>();

        _webViewsData.put(webViewId, webViewData);
    }

    public static void unregisterWebViewData(long webViewId) {
        if (_webViewsData != null)
            _webViewsData.remove(webViewId);
    }

    //----------- JNI METHODS ---------------------------------------------------------------------
    public void notifyCloseView() {
        // returns Void because called method doesn't return anything
        EngineCall<Void> call = new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(viewId);
                return null;
            }};
        // Runs the native close notification through EngineCall; the null result is ignored.
        call.execute();
    }

    /**
     * Posts to the UI thread before reading the map, where the activity is also torn down; an
     * unknown or already unregistered id does nothing.
     */
    private static void JNICallback_releaseGenericWebView(final long viewId) {
        R66Application.getInstance().getUIHandler().post(new Runnable(){
            @Override
            public void run()
            {
                GenericWebViewData webViewData = _webViewsData.get(viewId);
                if (webViewData != null)
                    webViewData.releaseGenericWebView();
            }
        });
    }

    public int getScreenOrientation() {
        // returns Integer because getScreenOrientation returns int
        EngineCall<Integer> call = new EngineCall<Integer>(){
            @Override
            protected Integer callEngine() {
                return jniGetScreenOrientation(viewId);
            }};

        // The engine's int is used as an index into UIUtils.ScreenOrientation.values(), so it must
        // be a valid ordinal; for example, 0 picks the first constant, whose orientation field is
        // returned.
        return UIUtils.ScreenOrientation.values()[ call.execute() ].orientation;
    }

    public String getBasePath() {
        EngineCall<String> call = new EngineCall<String>(){
            @Override
            protected String callEngine() {
                return jniGetBasePath(viewId);
            }};
        return call.execute();
    }

    /**
     * Returns a Boolean wrapper to match EngineCall's generic type; the activity unboxes it where
     * it uses it as a condition.
     */
    public Boolean shouldLoadHtml() {
        EngineCall<Boolean> call = new EngineCall<Boolean>(){
            @Override
            protected Boolean callEngine() {
                return jniShouldLoadHtml(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }};
        return call.execute();
    }

    public Boolean shouldSetWebViewClient() {
        EngineCall<Boolean> call = new EngineCall<Boolean>(){
            @Override
            protected Boolean callEngine() {
                return jniShouldSetWebViewClient(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }};
        return call.execute();
    }

    public Boolean shouldPreloadViewBeforeDisplay() {
        EngineCall<Boolean> call = new EngineCall<Boolean>(){
            @Override
            protected Boolean callEngine() {
                return jniShouldPreloadViewBeforeDisplay(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }};
        return call.execute();
    }

    public static Boolean preloadPage(final long _viewId) {
        EngineCall<Boolean> call = new EngineCall<Boolean>(){
            @Override
            protected Boolean callEngine() {
                // && short-circuits, so the preload flag is queried only when the view holds HTML
                // content.
                return jniShouldLoadHtml(_viewId) && jniShouldPreloadViewBeforeDisplay(_viewId) ? Boolean.TRUE : Boolean.FALSE;
            }};
        return call.execute();
    }

    /**
     * Native entry points keyed by view id; each is static and takes the same id the registry
     * uses.
     */
    public static native void jniNotifyCloseView(long webViewId);

    public static native int jniGetScreenOrientation(long webViewId);

    public static native String jniGetBasePath(long webViewId);

    public static native boolean jniShouldLoadHtml(long webViewId);

    public static native boolean jniShouldSetWebViewClient(long webViewId);

    public static native boolean jniShouldPreloadViewBeforeDisplay(long webViewId);
}
