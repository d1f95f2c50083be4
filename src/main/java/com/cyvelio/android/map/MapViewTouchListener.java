/*
 * Translates Android touch events into pen down, move, up and cancel codes and forwards them to
 * the native map engine through Native.updateMapControl. Events with more than one pointer, and
 * every action that is not a move, are sent immediately. A move with a single pointer is only
 * stored, and getCurrentTouchEvent hands it out once. When disallow-intercept is enabled, a press
 * to the right of a 10 mm band keeps the parent view from taking over the gesture. Registered
 * listeners are notified after each mapped event.
 */
package com.cyvelio.android.map;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;

public class MapViewTouchListener implements View.OnTouchListener {
    /**
     * These are the event-type codes passed to the native engine; NONE_EVENT marks actions that
     * map to no pen event.
     */
    protected static final int NONE_EVENT = -1;
    protected static final int PEN_DOWN_EVENT = 0;
    protected static final int PEN_MOVE_EVENT = 1;
    protected static final int PEN_UP_EVENT = 2;
    protected static final int PEN_CANCEL_EVENT = 3;


    /**
     * Holds the last single-pointer move until getCurrentTouchEvent reads it; -1 means nothing is
     * pending.
     */
    protected int last_x = -1, last_y = -1;
    protected int last_pen_id = -1;

    protected boolean m_bRequestDisallowInterceptTouchEvent = false;

    /**
     * Enabling sets the band to 10 mm in pixels. Disabling sets it to Integer.MAX_VALUE, which no
     * x coordinate exceeds.
     */
    public void setRequestDisallowInterceptTouchEvent(boolean bValue) {
        m_bRequestDisallowInterceptTouchEvent = bValue;
        if(bValue) {
            m_nDisallowInterceptTouchEventThreshold =
                    UIUtils.getSizeInPixelsFromMM(10);
        } else {
            m_nDisallowInterceptTouchEventThreshold = Integer.MAX_VALUE;
        }
    }

    int m_nDisallowInterceptTouchEventThreshold = Integer.MAX_VALUE;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int touch_event = NONE_EVENT;
        // ACTION_MASK strips the pointer-index bits, so pointer-down and pointer-up actions match
        // their constants.
        int actionType = event.getAction() & MotionEvent.ACTION_MASK;

        switch (actionType) {
            case MotionEvent.ACTION_DOWN: {
                touch_event = PEN_DOWN_EVENT;

                // touches on the slider's top logo are left to the slider
                MainMapActivity mapActivity = Native.getMapActivity();
                if (mapActivity != null &&
                        mapActivity.getSlideView() != null &&
                        mapActivity.isSliderInitialized() &&
                        mapActivity.getSlideView().hasRunInsideOpeningState() &&
                        mapActivity.getSlideView().getTopLogoRect().contains(
                                (int)event.getX(), (int)event.getY())) {

                    // Returning false leaves the event unconsumed, so the slider can handle the
                    // touch on its logo.
                    return false;
                }

                if ( m_bRequestDisallowInterceptTouchEvent ) {
                    // Only the first finger's x decides. For example, with a 60 px band, a press
                    // at x=100 claims the gesture for the map, while a press at x=40 lets the
                    // parent intercept.
                    if (event.getX(0) > m_nDisallowInterceptTouchEventThreshold) {
                        userTouchesFirstOnMapSurface = true;
                    } else {
                        userTouchesFirstOnMapSurface = false;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touch_event = PEN_DOWN_EVENT;
                break;
            case MotionEvent.ACTION_UP:
                touch_event = PEN_UP_EVENT;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touch_event = PEN_UP_EVENT;
                break;
            case MotionEvent.ACTION_MOVE:
                touch_event = PEN_MOVE_EVENT;
                break;
            case MotionEvent.ACTION_CANCEL:
                touch_event = PEN_CANCEL_EVENT;
                break;
        }

        // The parent is told again on every event of the gesture, using the choice made at
        // ACTION_DOWN.
        if ( m_bRequestDisallowInterceptTouchEvent && v != null) {
            ViewParent p = v.getParent();
            if (p != null) {
                if (userTouchesFirstOnMapSurface) {
                    p.requestDisallowInterceptTouchEvent(true);
                } else {
                    p.requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        int count = event.getPointerCount();
        // A move is deferred only when exactly one pointer is down. Anything else clears the
        // pending move and is sent straight away.
        boolean bIgnore = count > 1 || touch_event != PEN_MOVE_EVENT;

        if (bIgnore) {
            last_x = -1;
            last_y = -1;
            last_pen_id = -1;
        }

        if (touch_event == NONE_EVENT) {
            return true;
        }

        if (actionType == MotionEvent.ACTION_POINTER_UP || actionType == MotionEvent.ACTION_POINTER_DOWN) {
            // For pointer down and up, only the pointer that changed is reported; its index is
            // decoded from the high bits of the action.
            int actionIdx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            if (actionIdx >= 0) {
                int x = Math.round(event.getX(actionIdx));
                int y = Math.round(event.getY(actionIdx));

                Native.updateMapControl(touch_event, event.getPointerId(actionIdx), x, y);
            }
        } else {
            for (int i = 0; i < count; ++i) {
                int x = Math.round(event.getX(i));
                int y = Math.round(event.getY(i));

                if (bIgnore) {
                    Native.updateMapControl(touch_event, event.getPointerId(i), x, y);
                } else {
                    // For a single-pointer move, the pending sample is overwritten instead of
                    // calling the engine.
                    last_x = x;
                    last_y = y;
                    last_pen_id = event.getPointerId(i);
                }
            }
        }
        for ( EngineTouchEventListener listener : touchListenerListeners ) {
            listener.onUserTouch();
        }

        return true;
    }

    private boolean userTouchesFirstOnMapSurface = false;

    public static interface EngineTouchEventListener {
        public void onUserTouch();
    }

    protected ArrayList<EngineTouchEventListener> touchListenerListeners =
            new ArrayList<EngineTouchEventListener>();

    /**
     * Adding the same listener twice has no effect.
     */
    public void addEngineTouchListener(EngineTouchEventListener listener) {
        if (touchListenerListeners.contains(listener)) {
            return;
        }
        touchListenerListeners.add(listener);
    }

    public void removeEngineTouchListener(EngineTouchEventListener listener) {
        touchListenerListeners.remove(listener);
    }

    /**
     * Returns the pending move as "id, x, y" and clears it, so each sample is read only once.
     * Returns null when nothing is pending.
     */
    public String getCurrentTouchEvent() {
        if (last_pen_id != -1 && last_x != -1 && last_y != -1) {
            StringBuffer buf = new StringBuffer();

            buf.append(last_pen_id);
            buf.append(", ");
            buf.append(last_x);
            buf.append(", ");
            buf.append(last_y);
            last_x = -1;
            last_y = -1;
            last_pen_id = -1;

            return buf.toString();
        }
        return null;
    }
}
