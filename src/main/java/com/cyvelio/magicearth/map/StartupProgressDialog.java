/*
 * Progress dialog that, once dismissed, passes touches to a MapViewTouchListener, so a gesture
 * that began over the dialog carries on over the map.
 */
package com.cyvelio.magicearth.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class StartupProgressDialog extends ProgressDialog {

	View v;
	MapViewTouchListener touchHandler;
	private boolean firstTime = true;
	private boolean isVisible = true;
	private int crtTouchEvent = MotionEvent.ACTION_UP;

	public StartupProgressDialog(Context context) {
		super(context);
	}

	public StartupProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		isVisible = false;
		// Dismissing in the middle of a gesture only hides the dialog, so it still gets the rest
		// of the gesture; the later ACTION_UP dismisses it for real.
		if (crtTouchEvent == MotionEvent.ACTION_UP) {
			super.dismiss();			
		} else {
			super.hide();		
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		crtTouchEvent = ev.getAction();
		if (!isVisible) {
			if (firstTime) {
				firstTime = false;
				// The first event forwarded after hiding may be a move; rewriting it as a down
				// gives the map listener a gesture start.
				if (crtTouchEvent == MotionEvent.ACTION_MOVE) {
					ev.setAction(MotionEvent.ACTION_DOWN);
				}
			}
			if (crtTouchEvent == MotionEvent.ACTION_UP) {
				dismiss();
			}
			ret = touchHandler.onTouch(v, ev);
		}
		return ret;
	}

	public void setTouchListener(MapViewTouchListener touchHandler, View v) {
		this.touchHandler = touchHandler;
	}

}
