/*
 * Timer task that starts native rendering when it runs. It acts only if the activity it was built
 * with is still the top activity; otherwise the run does nothing.
 */
package com.R66.android.map;

import android.app.Activity;

import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;

import java.util.TimerTask;

public class SurfaceChangedTask extends TimerTask {
    private R66ActionBarActivity m_parent;

    public SurfaceChangedTask(R66ActionBarActivity parent) {
        this.m_parent = parent;
    }

    @Override
    public void run() {
        Activity top = Native.getTopActivity();
        if (top != null && top == this.m_parent) {
            R66Log.debug(this, "SurfaceChangedTask.run(): Native.startRendering()!");
            Native.startRendering();
        }
    }
}
