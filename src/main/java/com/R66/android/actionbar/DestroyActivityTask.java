/*
 * A timer task that, when it fires, posts a call to the parent activity's destroyActivity onto the
 * UI thread; with a null parent it does nothing.
 */
package com.R66.android.actionbar;

import com.R66.android.util.AppUtils;

import java.util.TimerTask;

public class DestroyActivityTask extends TimerTask {
   private R66ActionBarActivity m_parent;

   public DestroyActivityTask(R66ActionBarActivity _parent) {
      this.m_parent = _parent;
   }

   @Override
   public void run() {
      if (m_parent != null) {
         AppUtils.runOnUIThread(new Runnable() {
            public void run() {m_parent.destroyActivity();}
         });
      }
   }
}
