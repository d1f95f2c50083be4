package com.R66.android.map;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.R66.android.engine.Native;
import com.R66.android.util.UIUtils;

import java.util.ArrayList;

/**
 * This class translates touch events into control event metadata and forwards it to the Engine
 *
 */
public class MapViewTouchListener implements View.OnTouchListener {
    /**
     * Native pen event codes passed to Native.updateMapControl.
     */
    protected static final int PEN_DOWN_EVENT = 0;
    protected static final int PEN_MOVE_EVENT = 1;
    protected static final int PEN_UP_EVENT = 2;
    protected static final int NONE_EVENT = -1;
    /**
     * -1 in all three fields means no move event is cached.
     */
    protected int last_x = -1;
    protected int last_y = -1;
    protected int last_pen_id = -1;
    protected boolean m_bRequestDisallowInterceptTouchEvent = false;
    int m_nDisallowInterceptTouchEventThreshold = Integer.MAX_VALUE;
    protected ArrayList<EngineTouchEventListener> touchListenerListeners = new ArrayList<EngineTouchEventListener>();
    private boolean userTouchesFirstOnMapSurface = false;

    /**
     * Constructor of MapViewTouchListener class
     */
    public MapViewTouchListener() {
    }


    /**
     * Set whether the parent view should be kept from intercepting touch events.  Defaults to false.
     *
     * @param value true to keep the parent from intercepting touches that start on the map surface.
     */
    public void setRequestDisallowInterceptTouchEvent(boolean value) {
        m_bRequestDisallowInterceptTouchEvent = value;

        if (m_bRequestDisallowInterceptTouchEvent) {
            // 10 mm converted to pixels for the current screen density.
            m_nDisallowInterceptTouchEventThreshold = UIUtils.getSizeInPixelsFromMM(10);
        } else {
            m_nDisallowInterceptTouchEventThreshold = Integer.MAX_VALUE;
        }
    }


    /**
     * Translate Android view touch events into native event types
     *
     * @param view  Map view
     * @param event Touch event
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Strips the pointer index bits so secondary-finger down and up events match the cases
        // below.
        action &= MotionEvent.ACTION_MASK;
        int native_action;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch starting within 10 mm of the left edge is not a map touch, so the parent
                // may still intercept it.
                if (event.getX(0) > UIUtils.getSizeInPixelsFromMM(10)) {
                    userTouchesFirstOnMapSurface = true;
                } else {
                    userTouchesFirstOnMapSurface = false;
                }
            // ACTION_DOWN falls through on purpose so it also maps to a pen down.
            case MotionEvent.ACTION_POINTER_DOWN:
                native_action = PEN_DOWN_EVENT;
                break;
            case MotionEvent.ACTION_MOVE:
                native_action = PEN_MOVE_EVENT;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                native_action = PEN_UP_EVENT;
                break;
            default:
                native_action = NONE_EVENT;
        }

        if (m_bRequestDisallowInterceptTouchEvent && view != null) {
            final ViewParent parent = view.getParent();

            if (parent != null) {
                if (userTouchesFirstOnMapSurface) {
                    parent.requestDisallowInterceptTouchEvent(true);
                } else {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        int pointerCount = event.getPointerCount();
        // Single-pointer moves are cached rather than sent; getCurrentTouchEvent hands out only
        // the latest one. Multi-touch moves are sent at once.
        boolean bYouShowtCachePointerPositions = native_action == PEN_MOVE_EVENT && pointerCount <= 1;
        boolean bYouShouldPassEventNow = !bYouShowtCachePointerPositions;

        // Any event sent now drops a pending cached move, so a stale move is never delivered after
        // a newer event.
        if (bYouShouldPassEventNow) {
            // cancel a previously cached move event, if any
            last_x = -1;
            last_y = -1;
            last_pen_id = -1;
        }

        // Other actions are consumed but not forwarded, and listeners are not
        // notified. Cancel is sent as a pen up for every pointer.
        if (native_action == NONE_EVENT) {
            return true;
        }

        // For pointer down / pointer up only the pointer that changed is sent;
        // otherwise every pointer is sent, and a single-pointer move is cached
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Index of the finger that changed; for example action 0x0105 gives pointer index 1.
            int xy_pointer_index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            if (xy_pointer_index >= 0) {
                int x = Math.round(event.getX(xy_pointer_index));
                int y = Math.round(event.getY(xy_pointer_index));
                Native.updateMapControl(native_action, event.getPointerId(xy_pointer_index), x, y);
            }
        } else {
            // Caching overwrites on each pass, but it only happens when there is a single pointer.
            for (int i = 0; i < pointerCount; i++) {
                int x = Math.round(event.getX(i));
                int y = Math.round(event.getY(i));

                if (bYouShouldPassEventNow) {
                    Native.updateMapControl(native_action, event.getPointerId(i), x, y);
                } else {
                    // cache the event
                    last_x = x;
                    last_y = y;
                    last_pen_id = event.getPointerId(i);
                }
            }
        }

        // Listeners are notified on every event that was sent or cached.
        for (EngineTouchEventListener mapViewTouchEventListener : this.touchListenerListeners) {
            mapViewTouchEventListener.onUserTouch();
        }
        return true;
    }


    /**
     * Adds a listener for touch events.
     *
     * @param engineTouchEventListener listener to add, ignored if already registered
     */
    public void addEngineTouchListener(EngineTouchEventListener engineTouchEventListener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (this.touchListenerListeners.contains(engineTouchEventListener)) {
            return;
        }
        this.touchListenerListeners.add(engineTouchEventListener);
    }


    /**
     * Removes a listener for touch events.
     *
     * @param engineTouchEventListener listener to remove
     */
    public void removeEngineTouchListener(EngineTouchEventListener engineTouchEventListener) {
        this.touchListenerListeners.remove(engineTouchEventListener);
    }


    /**
     * Gets the cached map touch event (set by a previous pan move, e.g) as "pen_id, x, y",
     * and clears the cache.  Returns null if nothing is cached.
     */
    public String getCurrentTouchEvent() {
        // All three are set and cleared together, so any -1 means the cache is empty.
        if (last_pen_id != -1 && last_x != -1 && last_y != -1) {
            // For example pen 0 at (120, 45) gives "0, 120, 45".
            final StringBuffer event = new StringBuffer().append(last_pen_id)
                    .append(", ")
                    .append(last_x)
                    .append(", ")
                    .append(last_y);

            // Reading clears the cache, so each cached move is delivered at most once.
            last_x = -1;
            last_y = -1;
            last_pen_id = -1;

            return event.toString();
        }

        return null;
    }


    /**
     * Simple interface for notifying interested listeners about touch events.
     *
     */
    public interface EngineTouchEventListener {

        void onUserTouch();
    }

}
