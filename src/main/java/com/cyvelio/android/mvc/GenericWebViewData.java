/*
 * Connects a native-engine web view, identified by a long id, to the Android screens that show it.
 * Each instance wraps one id and forwards queries to static native methods: base path,
 * orientation, whether to load or preload HTML, top buttons and titlebar. Each query runs inside
 * an EngineCall, and the method returns the result of its execute(). A static id-to-instance map
 * lets the native release callback find the instance and finish the Activity attached with
 * setActivity. The static createView and reloadView methods start GenericWebViewActivity from
 * Native.getTopActivity(). They run at once when already on the UI handler's thread and are posted
 * to that handler otherwise.
 */
package com.cyvelio.android.mvc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;

public class GenericWebViewData {
    /**
     * Both the key under which this instance is looked up in _webViewsData and the argument passed
     * to every native call this instance makes.
     */
    private long viewId;
    /**
     * Stays null until setActivity is called; while it is null, releaseGenericWebView does
     * nothing.
     */
    private Activity activity;
    /**
     * Registry shared by all instances and keyed by view id; registering a second object under the
     * same id replaces the first. The release callback reads it only from a Runnable posted to the
     * UI handler.
     */
    private static HashMap<Long, GenericWebViewData> _webViewsData = new HashMap<>();
    public static final String URL = "URL";
    public static final String TITLE = "TITLE";
    /**
     * Intent extra set to true by the three-argument createView and to false by the four-argument
     * createView and by reloadView, which also add the URL extra.
     */
    public static final String PRE_LOADED = "preloaded";

    public GenericWebViewData(long viewId) {
        this.viewId = viewId;
    }

    public long getViewId() {
        return viewId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only finishes the attached activity; the instance stays in _webViewsData until
     * unregisterWebViewData is called.
     */
    public void releaseGenericWebView() {
        if (activity != null) {
            activity.finish();
        }
    }

    public static void registerWebViewData(long viewId, GenericWebViewData data) {
        if (_webViewsData == null) {
            _webViewsData = new HashMap<>();
        }
        // HashMap.put overwrites any earlier entry for the same id.
        _webViewsData.put(viewId, data);
    }

    public static void unregisterWebViewData(long viewId) {
        if (_webViewsData != null) {
            // Removing an id that was never registered leaves the map unchanged.
            _webViewsData.remove(viewId);
        }
    }

    public boolean hasView() {
        // True when any object is registered under this id, not necessarily this one.
        return _webViewsData.get(viewId) != null;
    }

    public void notifyCloseView() {
        // Tells the engine the view has closed; the Void result of execute() is discarded.
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(viewId);
                return null;
            }
        }.execute();
    }

    //static called from JNI in order to release the view
    private static void JNICallback_releaseGenericWebView(final long viewId) {
        // The lookup is done inside the posted Runnable, so it sees the registry as it stands when
        // the UI thread runs it. If the id has been unregistered by then, nothing is finished.
        GEMApplication app = GEMApplication.getInstance();
        Handler h = app.getUIHandler();
        h.post(new Runnable() {
            @Override
            public void run() {
                GenericWebViewData wndData = _webViewsData.get(viewId);
                if (wndData != null) {
                    wndData.releaseGenericWebView();
                }
            }
        });
    }

    public int getScreenOrientation() {
        EngineCall<Integer> engCall = new EngineCall<Integer>() {
            protected Integer callEngine() {
                return Integer.valueOf(jniGetScreenOrientation(viewId));
            }
        };
        // The engine's int is used as an ordinal into UIUtils.ScreenOrientation.values(), so it
        // must lie within the enum's range. For example, an engine value of 1 selects the second
        // constant and returns its orientation field.
        return UIUtils.ScreenOrientation.values()[engCall.execute().intValue()].orientation;
    }

    public String getBasePath() {
        EngineCall<String> engCall = new EngineCall<String>() {
            protected String callEngine() {
                return jniGetBasePath(viewId);
            }
        };
        return engCall.execute();
    }

    /**
     * The native entry points are static and take the view id explicitly, so both instance methods
     * and the static preloadPage and createView can call them.
     */
    public static native String jniGetBasePath(long viewId);

    public static native boolean jniShouldLoadHtml(long viewId);
    public static native boolean jniShouldSetWebViewClient(long viewId);
    public static native void jniDidPushTopButton(long viewId, int btnType);
    public static native int jniGetScreenOrientation(long id);
    public static native void jniNotifyCloseView(long id);
    public static native boolean jniShouldPreloadViewBeforeDisplay(long viewId);
    public static native int jniGetTopButtonsCount(long id);
    public static native int jniGetTopButtonPosition(long id,int ndx);
    public static native byte[] jniGetTopButtonIcon(long id,int ndx, int width, int height);
    public static native boolean jniShouldHideTitlebar(long id);

    public Boolean shouldLoadHtml() {
        EngineCall<Boolean> engCall = new EngineCall<Boolean>() {
            protected Boolean callEngine() {
                return Boolean.valueOf(jniShouldLoadHtml(viewId));
            }
        };
        return engCall.execute();
    }

    public Boolean shouldSetWebViewClient() {
        EngineCall<Boolean> engCall = new EngineCall<Boolean>() {
            protected Boolean callEngine() {
                return Boolean.valueOf(jniShouldSetWebViewClient(viewId));
            }
        };
        return engCall.execute();
    }

    public Boolean shouldPreloadViewBeforeDisplay() {
        EngineCall<Boolean> engCall = new EngineCall<Boolean>() {
            protected Boolean callEngine() {
                return Boolean.valueOf(jniShouldPreloadViewBeforeDisplay(viewId));
            }
        };
        return engCall.execute();
    }

    public static Boolean preloadPage(long viewId) {
        final long localViewId = viewId;
        EngineCall<Boolean> eCallBool = new EngineCall<Boolean>() {
            protected Boolean callEngine() {
                // Both engine queries run in one EngineCall. Because && short-circuits,
                // jniShouldPreloadViewBeforeDisplay is not called when jniShouldLoadHtml returns
                // false.
                return Boolean.valueOf(jniShouldLoadHtml(localViewId) && jniShouldPreloadViewBeforeDisplay(localViewId));
            }
        };
        return eCallBool.execute();
    }

    public int getTopButtonsCount() {
        EngineCall<Integer> engCall = new EngineCall<Integer>() {
            protected Integer callEngine() {
                return Integer.valueOf(jniGetTopButtonsCount(viewId));
            }
        };
        return engCall.execute().intValue();
    }

    public int getTopButtonPosition(final int ndx) {
        EngineCall<Integer> engCall = new EngineCall<Integer>() {
            protected Integer callEngine() {
                // ndx is passed to the engine unchanged, with no range check against
                // getTopButtonsCount().
                return Integer.valueOf(jniGetTopButtonPosition(viewId, ndx));
            }
        };
        return engCall.execute().intValue();
    }

    public Bitmap getTopButtonIcon(final int ndx) {
        UIUtils.IconSizes btnSize = UIUtils.IconSizes.genericIcon;
        // The icon is always requested as a square of the genericIcon size. The engine's raw bytes
        // are turned into a bitmap of that same width and height.
        final int size = btnSize.size;

        EngineCall<byte[]> engCall = new EngineCall<byte[]>() {
            protected byte[] callEngine() {
                return jniGetTopButtonIcon(viewId, ndx, size, size);
            }
        };
        return UIUtils.createBitmap (engCall.execute(), size, size);
    }


    public void didPushTopButton(final int ndx) {
        EngineCall<Void> engCall = new EngineCall<Void>() {
            protected Void callEngine() {
                // Forwards the tap on the top button at index ndx to the engine.
                jniDidPushTopButton(viewId, ndx);
                return null;
            }
        };
        engCall.execute();
    }

    public Boolean shouldHideTitlebar() {
        EngineCall<Boolean> engCall = new EngineCall<Boolean>() {
            protected Boolean callEngine() {
                return Boolean.valueOf(jniShouldHideTitlebar(viewId));
            }
        };
        return engCall.execute();
    }

    public static void createView(final long activityId, final long viewId, final String title) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The Intent carries no URL extra and marks the view as preloaded. It is started
                // from the engine's current top activity with FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(Native.getTopActivity(), GenericWebViewActivity.class);
                intent.putExtra("gem.viewId", viewId);
                intent.putExtra("gem.activityId", activityId);
                intent.putExtra(TITLE, title);
                intent.putExtra(PRE_LOADED, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Native.getTopActivity().startActivity(intent);
            }
        };
        GEMApplication app = GEMApplication.getInstance();
        Handler h = app.getUIHandler();
        // Compares the calling thread with the UI handler's looper thread. On the UI thread the
        // activity is started before this method returns; from any other thread the work is queued
        // and runs later.
        if (Thread.currentThread().getId() == h.getLooper().getThread().getId()) {
            r.run();
        }
        else {
            h.post(r);
        }
    }

    // Called from native code; preloads the page in place when possible, otherwise opens the web view activity
    private static void createView(final long activityId, final long viewId, final String url, final String title) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // preloadPage makes its engine call from the UI thread, inside this Runnable.
                boolean preload = GenericWebViewData.preloadPage(viewId);
                if(preload) {
                    // When the engine wants both HTML loading and preloading, the page is set up
                    // through GEMGenericActivity with the engine's base path and the url, and no
                    // activity is started here.
                    GEMGenericActivity.initGenericWebView_(null, activityId, viewId, title);
                    GEMGenericActivity.loadWebViewData_(viewId, activityId, title, jniGetBasePath(viewId), url);
                } else {
                    // Otherwise the activity is opened with PRE_LOADED false and the url in the
                    // extras.
                    Intent intent = new Intent(Native.getTopActivity(), GenericWebViewActivity.class);
                    intent.putExtra("gem.viewId", viewId);
                    intent.putExtra("gem.activityId", activityId);
                    intent.putExtra(TITLE, title);
                    intent.putExtra(PRE_LOADED, false);
                    intent.putExtra(URL, url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Native.getTopActivity().startActivity(intent);
                }
            }
        };
        GEMApplication app = GEMApplication.getInstance();
        final Handler h = app.getUIHandler();
        if (Thread.currentThread().getId() == h.getLooper().getThread().getId()) {
            r.run();
        }
        else {
            h.post(r);
        }
    }

    /**
     * Reopens the web view activity with the given page.
     *
     * @param activityId :  corresponding Activity Id
     * @param viewId :  corresponding web  view Id
     * @param url :  url for web view page
     * @param title :  web view title
     */
    private static void reloadView(final long activityId, final long viewId, final String url, final String title) {
        // Uses the same extras as the non-preloaded createView branch but with
        // FLAG_ACTIVITY_SINGLE_TOP. If GenericWebViewActivity is already on top, Android delivers
        // the Intent to that instance instead of creating a new one.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Native.getTopActivity(), GenericWebViewActivity.class);
                intent.putExtra("gem.viewId", viewId);
                intent.putExtra("gem.activityId", activityId);
                intent.putExtra(TITLE, title);
                intent.putExtra(PRE_LOADED, false);
                intent.putExtra(URL, url);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Native.getTopActivity().startActivity(intent);
            }
        };
        GEMApplication app = GEMApplication.getInstance();
        Handler h = app.getUIHandler();
        if (Thread.currentThread().getId() == h.getLooper().getThread().getId()) {
            r.run();
        }
        else {
            h.post(r);
        }
    }
}
