/*
 * A timer task that restarts native rendering, but only if the activity it was created for is
 * still the top activity when the timer fires.
 */
package com.cyvelio.android.map;

import android.app.Activity;

import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;

import java.util.TimerTask;

public class SurfaceChangedTask extends TimerTask {
    private GEMActionBarActivity m_parent = null;

    public SurfaceChangedTask(GEMActionBarActivity parent) {
        m_parent = parent;
    }

    public void run()
    {
        Activity topActivity = Native.getTopActivity();
        if (topActivity != null && topActivity == m_parent) {
            GEMLog.debug(this, "SurfaceChangedTask.run(): Native.startRendering()!");
            // Native.startRendering is posted to the UI thread instead of running on the timer
            // thread.
            AppUtils.runOnUIThread(new Runnable() {
                public void run() {
                    Native.startRendering();
                }
            });
        }
    }
}
