/*
 * Shows notification pages in a portrait web view and coordinates closing every open notification
 * screen through static lists shared by all instances. Each instance gets a numeric id from a
 * static counter. active holds the ids of screens that are showing, and closed holds ids that must
 * finish the next time they are created or resumed. openURL starts a screen from the current top
 * activity or queues the URL, and handlePending replays one queued URL per call. close, or a
 * loaded loopback Close or Synckeys URL, marks every active id closed and clears the queue.
 */
package com.cyvelio.android.notifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.widgets.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationsWebViewActivity extends WebViewActivity
{
    public static final String CLOSE_OP = "CLOSE_OP";
    /**
     * Ids of instances told to finish; an entry is dropped when that instance calls finish.
     */
    private static List<Long> closed = new ArrayList<Long>();
    /**
     * Ids of instances that completed onCreate and prepared their view.
     */
    private static List<Long> active = new ArrayList<Long>();
    /**
     * URLs queued by openURL while no top activity exists, consumed oldest first by handlePending.
     */
    private static List<String> pendingNotifications = new ArrayList<String>();

    private long id;
    private static long idGenerator = 0;

    public void onCreate(Bundle icicle)
    {
        // The fallback argument is evaluated before the call, so the counter advances even when a
        // saved id is present.
        if (icicle != null)
            id = icicle.getLong("ID", idGenerator++);
        else
            id = idGenerator++;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);

        // An intent built by close carries CLOSE_OP; such an instance exists only to finish itself
        // and mark every active screen closed, and it never adds its own id to active.
        boolean canceled = getIntent().getBooleanExtra(CLOSE_OP, false);
        if (canceled)
        {
            finish();
            closed.addAll(active);
        }
        else
        {
            // A recreated instance whose id was marked closed while it was in the background
            // finishes instead of showing.
            if (closed.contains(id))
                finish();
            else
            {
                active.add(id);
                prepareView();
            }
        }
    }

    private final void prepareView()
    {
        // always portrait for notifications
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        
        WebView webView = getWebView();
        if (webView != null) 
        {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Screens marked closed by close or by another screen's Close command finish here when
        // they return to the foreground.
        if (closed.contains(id))
        {
            finish();
            closed.remove(id);
        }
    }

    protected void onDestroy() 
    { 
        super.onDestroy(); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    } 
    
    @Override
    public void finish()
    {
        super.finish();
        // id is a long, which cannot narrow to an int index, so these calls box it and remove the
        // matching Long by value.
        closed.remove(id);
        active.remove(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving the id lets a recreated instance find itself again in closed or active.
        outState.putLong("ID", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        id = savedInstanceState.getLong("ID", idGenerator++);
    }

    public static void openURL(String url)
    {
        Intent intent = new Intent(GEMApplication.getInstance(), NotificationsWebViewActivity.class);
        // With no top activity the URL is only queued, and nothing opens it until handlePending is
        // called.
        if (Native.getTopActivity() != null)
        {
            intent.putExtra("URL", url);
            Native.getTopActivity().startActivity(intent);
        }
        else
            pendingNotifications.add(url);
    }

    @Override
    public boolean onLoadResource(String url)
    {
        GEMLog.debug(this, "NotificationsWebViewActivity.onLoadResource() url: " + url);
        if (url != null && (url.matches("http://127\\.0\\.0\\.1:\\d+/\\?command=Close")
                        || url.matches("http://127\\.0\\.0\\.1:\\d+/\\?command=Synckeys")))
        {
            boolean synckeysOp = url.matches("http://127\\.0\\.0\\.1:\\d+/\\?command=Synckeys");
            if (synckeysOp) 
                GEMLog.debug(this, "NotificationsWebViewActivity.onLoadResource(): perform keys synchronization!");
            else 
                GEMLog.debug(this, "NotificationsWebViewActivity.onLoadResource(): perform close operation!");

            // Both commands take the same path: drop queued URLs, mark every active screen closed
            // and finish this one. The result is false for these two and true for every other URL,
            // null included.
            pendingNotifications.clear();
            closed.addAll(active);
            finish();
            return false;
        }
        return true;
    }

    public static void close()
    {
        System.out.println("~~~RECEIVED CLOSE");
        Intent intent = new Intent(GEMApplication.getInstance(), NotificationsWebViewActivity.class);

        // Queued URLs are discarded whether or not a closing screen can be started.
        pendingNotifications.clear();
        // Without a top activity nothing can be started, so active ids are marked closed directly
        // and each screen finishes on its next onResume.
        if (Native.getTopActivity() != null)
        {
            intent.putExtra(CLOSE_OP, true);
            Native.getTopActivity().startActivity(intent);
        }
        else
            closed.addAll(active);
    }

    public static void handlePending()
    {
        // Opens only the oldest queued URL; if there is still no top activity, openURL queues it
        // again at the end.
        if (pendingNotifications.size() > 0)
            openURL(pendingNotifications.remove(0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The back key still reaches the superclass after the engine is notified.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            // notifies the native engine that the user has canceled the web browser
            Native.webLBSNotifyBrowserClosed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener() {
        // Wraps the superclass listener so a cancelled dialog both runs the original handling and
        // notifies the native engine.
        final DialogInterface.OnCancelListener baseCancelListener = super.getCancelListener();
        // override the OnCancelListener from the super class and add additional events
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // call the OnCancelListener from the super class
                baseCancelListener.onCancel(dialog);
                // notifies the native engine that the user has canceled the web browser
                Native.webLBSNotifyBrowserClosed();
            }
        };
    }
}
