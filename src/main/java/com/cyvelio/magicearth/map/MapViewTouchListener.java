/*
 * Turns Android touch events into pen down, move and up codes for the native map control, then
 * tells registered listeners about the user touch. Moves with several pointers are forwarded at
 * once. A single-pointer move is not sent; it is kept as the last pen id and coordinates, which
 * getCurrentTouchEvent returns once and then clears. Every forwarded event also wipes that stored
 * move.
 */
package com.cyvelio.magicearth.map;

import android.view.MotionEvent;
import android.view.View;

import com.cyvelio.magicearth.engine.Native;

import java.util.ArrayList;

public class MapViewTouchListener implements View.OnTouchListener
{
	/**
	 * These are the codes passed first to Native.updateMapControl; NONE_EVENT marks actions that
	 * are neither forwarded nor reported to listeners.
	 */
	protected static final int NONE_EVENT = -1;
	protected static final int PEN_DOWN_EVENT = 0;
	protected static final int PEN_MOVE_EVENT = 1;
	protected static final int PEN_UP_EVENT = 2;
	
	public interface EngineTouchEventListener {
		public void onUserTouch();
	}

	/**
	 * The last single-pointer move; -1 in all three fields means nothing is stored.
	 */
	protected int last_x = -1;
	protected int last_y = -1;
	protected int last_pen_id = -1;
	protected ArrayList<EngineTouchEventListener> touchListenerListeners = new ArrayList<EngineTouchEventListener>();
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int evt = NONE_EVENT;
		// Masking strips the pointer index bits, so pointer down and up match their case whichever
		// finger changed.
		int eAction = event.getAction() & MotionEvent.ACTION_MASK;
		
		switch (eAction) {
		case MotionEvent.ACTION_DOWN: 
		case MotionEvent.ACTION_POINTER_DOWN:
			evt = PEN_DOWN_EVENT;
			break;
			
		case MotionEvent.ACTION_POINTER_UP:	
		case MotionEvent.ACTION_UP:
			evt = PEN_UP_EVENT;
			break;
			
		case MotionEvent.ACTION_MOVE:
			evt = PEN_MOVE_EVENT;
			break;
		}
		 
		// PEN_MOVE_EVENTs are supported ONLY if they have at least 2 POINTERs
		// ACTION_POINTER_UP/DOWN can have any number of pointers
		int nEvents = event.getPointerCount();				
		// Example: a move with one pointer gives false, and a move with two pointers or any down
		// or up gives true.
		boolean bSendEvent = !(evt == PEN_MOVE_EVENT && (nEvents <= 1));
		
		// This also runs for actions mapped to NONE_EVENT, such as cancel, so they clear the
		// stored move too.
		if (bSendEvent)
		{
			// remove 1 pointer storage
			last_x = -1;
			last_y = -1;
			last_pen_id = -1;
		}

		if (evt != NONE_EVENT) {
			// Down, up and move report every pointer; the pointer down and up variants report only
			// the pointer that changed.
			if (eAction != MotionEvent.ACTION_POINTER_DOWN && eAction != MotionEvent.ACTION_POINTER_UP) {
				for (int i = 0; i < nEvents; ++i) {
					int x = Math.round(event.getX(i));
					int y = Math.round(event.getY(i));
					
					if (bSendEvent)
					{
						Native.updateMapControl(evt, event.getPointerId(i), x, y);
					}
					else
					{
						// store up to 1 pointer
						last_x = x;
						last_y = y;
						last_pen_id = event.getPointerId(i);
					}
				}
			} else {
				// Takes the changed pointer's index from the action bits; for example action
				// 0x0105 (pointer down, index 1) gives index 1.
				int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
							>> MotionEvent.ACTION_POINTER_ID_SHIFT;
				if (index >= 0) {			
					int x = Math.round(event.getX(index));
					int y = Math.round(event.getY(index));
					Native.updateMapControl(evt, event.getPointerId(index), x, y);
				}
			}			
			// Listeners fire once per recognised event, including single-pointer moves that were
			// only stored.
			for (EngineTouchEventListener l : touchListenerListeners) {
				l.onUserTouch();
			}
		}		
		
		// The event is always consumed, so the view keeps receiving the whole gesture.
		return true;
	}

	/**
	 * Duplicates are ignored, so a listener is notified at most once per event.
	 */
	public void addEngineTouchListener(EngineTouchEventListener l) {
		if (!touchListenerListeners.contains(l)) {
			touchListenerListeners.add(l);
		}
	}

	public void removeEngineTouchListener(EngineTouchEventListener l) {
		touchListenerListeners.remove(l);
	}
	
	/**
	 * Read and clear: a second call with no new single-pointer move returns null. Example: pen 0
	 * at (120, 45) gives "0, 120, 45".
	 */
	public String getCurrentTouchEvent()
	{
		// return the stored single-pointer move as "pen_id, x, y"
		if (last_pen_id != -1 && last_x != -1 && last_y != -1)
		{
			StringBuffer result = new StringBuffer();
			result.append(last_pen_id); result.append(", ");
			result.append(last_x); result.append(", ");
			result.append(last_y);
			
			// remove the pointer storage
			last_x = -1;
			last_y = -1;
			last_pen_id = -1;
			
			return result.toString();
		}
		else
		{
			// no PEN_MOVE event is available since last getCurrentTouchEvent()
			return null;
		}
	}
}
