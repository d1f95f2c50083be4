/*
 * Activity that records itself in ScreenReceiver's static field when created and offers a
 * synchronized destroyed flag and a finish wrapper.
 */
package com.cyvelio.magicearth.map;

import android.os.Bundle;

import com.cyvelio.magicearth.app.R66Activity;

public class FakeActivity extends R66Activity {

	private volatile boolean bHasBeenDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ScreenReceiver.fakeActivity = this;
	}
	
    /**
     * Only finishes the activity; the destroyed flag stays false until setHasBeenDestroyed is
     * called.
     */
    public synchronized void destroyActivity() {
    	finish();
    }

	public synchronized boolean hasBeenDestroyed() {
		return bHasBeenDestroyed;
	}
	
	public synchronized void setHasBeenDestroyed() {
		bHasBeenDestroyed = true;
	}
}
