package com.R66.android.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overrides the default dialog in order to act as a touch event forwarder:
 * once the dialog is dismissed while a touch is still in progress, it only hides
 * and keeps receiving that touch.
 * 1. If the first forwarded event is a move, it is turned into a down event; on an up event the dialog is dismissed
 * 2. Proxy the touch event to the definite app touch event processor
 *
 */
public class StartupProgressDialog extends ProgressDialog {
    MapViewTouchListener touchHandler;
    View v;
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
        this.isVisible = false;
        // Dismissing during a touch only hides the dialog, so it keeps receiving the rest of that
        // gesture to forward.
        if (crtTouchEvent == MotionEvent.ACTION_UP) {
            super.dismiss();
        } else {
            super.hide();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This is the raw action including pointer index bits, so the checks below match only
        // single-pointer values.
        crtTouchEvent = event.getAction();

        // While the dialog is shown, touches are consumed and not forwarded.
        if (!this.isVisible) {
            if (firstTime) {
                firstTime = false;
                // the touch started before forwarding began, so start it with a down event
                if (crtTouchEvent == MotionEvent.ACTION_MOVE)
                    event.setAction(MotionEvent.ACTION_DOWN);
            }

            // The up event ends the gesture; dismiss now really dismisses, because crtTouchEvent
            // is ACTION_UP.
            if (crtTouchEvent == MotionEvent.ACTION_UP) {
                this.dismiss();
            }
            // setTouchListener must have been called before the dialog is dismissed, otherwise
            // touchHandler is null here.
            return this.touchHandler.onTouch(v, event);
        }
        return true;
    }

    public void setTouchListener(MapViewTouchListener lst, View v) {
        this.touchHandler = lst;
        this.v = v;
    }
}
