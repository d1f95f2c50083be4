/*
 * A startup progress dialog that passes touches on to the map once it is dismissed. If dismiss()
 * is called in the middle of a gesture, the dialog only hides. Later touches then go to the
 * MapViewTouchListener given to setTouchListener, and the finger lifting finally dismisses the
 * dialog.
 */
package com.cyvelio.android.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class StartupProgressDialog extends ProgressDialog {
    private boolean firstTime = true;
    private boolean isVisible = true;
    private int crtTouchEvent = MotionEvent.ACTION_UP;

    MapViewTouchListener touchHandler;
    View touchView;

    public StartupProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public StartupProgressDialog(Context context) {
        super(context);
    }

    public void dismiss() {
        isVisible = false;
        // The dialog is dismissed for real only when the last touch was ACTION_UP; otherwise
        // hiding keeps it receiving the rest of the gesture.
        if (crtTouchEvent == MotionEvent.ACTION_UP)
        {
            super.dismiss();
        } else {
            super.hide();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        crtTouchEvent = event.getAction();
        if (!isVisible)
        {
            if (firstTime) {
                firstTime = false;
                // a gesture begun over the dialog reaches the map as a fresh press
                if (crtTouchEvent == MotionEvent.ACTION_MOVE) {
                    // A gesture that began over the dialog reaches the map as a fresh press.
                    event.setAction(MotionEvent.ACTION_DOWN);
                }
            }
            if (crtTouchEvent == MotionEvent.ACTION_UP) {
                dismiss();
            }
            // Requires setTouchListener to have been called before the dialog is dismissed.
            return touchHandler.onTouch(touchView, event);
        }
        // While the dialog is visible, every touch is consumed here.
        return true;
    }

    public void setTouchListener(
            MapViewTouchListener touchListener, View touchView) {
        touchHandler = touchListener;
        this.touchView = touchView;
    }
}
