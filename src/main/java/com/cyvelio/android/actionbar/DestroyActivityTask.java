/*
 * Timer task that passes the parent activity's destroyActivity call to the UI thread when it
 * fires.
 */
package com.cyvelio.android.actionbar;

import com.cyvelio.android.util.AppUtils;

import java.util.TimerTask;

public class DestroyActivityTask extends TimerTask {
    private GEMActionBarActivity m_parent;

    public DestroyActivityTask(GEMActionBarActivity parent) {
        super();
        this.m_parent = parent;
    }

    @Override
    public void run() {
        if (this.m_parent != null) {
            // TimerTask.run executes on the Timer's own thread, not on the UI thread.
            AppUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    m_parent.destroyActivity();
                }
            });
        }
    }
}
