/*
 * Bridges a native engine's toolbar model to the Android UI. Static methods post work to the UI
 * handler, either to create or hide the toolbar through R66ActionBarData or to report that one
 * button, all buttons or all button states changed. Each instance method wraps one native query or
 * event for the stored viewId in an EngineCall and returns what its execute yields. A single
 * static instance, the one most recently constructed, is reachable through getInstance, and a
 * static map links view ids to their LinearLayout.
 */
package com.cyvelio.magicearth.mvc;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.cyvelio.magicearth.actionbar.data.R66ActionBarData;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.EngineCall;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.util.UIUtils;

import java.util.HashMap;

public class ToolBarData {
	// GM Enums
	public enum TPlacement {
		ETop, 		// Top is top.
		EBottom 	// Bottom is bottom.
	}
	public enum TButtonStyle {
		EBordered, 	// Bordered button border is shown.
		EFlat 		// Flat button border is not shown.
	}
	
	/**
	 * Native id of the toolbar view, passed as the first argument of every instance-method native
	 * call.
	 */
	private long viewId;
	/**
	 * Set by every constructor call, so it refers to the newest instance; null until the first one
	 * is built.
	 */
	static ToolBarData toolBarData;
	/**
	 * Static, so entries outlive any single instance; put replaces the layout already stored for
	 * the same id, and removing an unknown id does nothing.
	 */
	static HashMap<Long, LinearLayout> linearLayoutHashMap = new HashMap<Long, LinearLayout>();
	public static void registerMapCurrentAdapter(long viewId, LinearLayout linearLayout) {
		linearLayoutHashMap.put(viewId, linearLayout);
    }
    public static void unregisterMapCurrentAdapter(long viewId) {
		linearLayoutHashMap.remove(viewId);
    }
    
	public long getViewId() {
		return viewId;
	}

	public ToolBarData(long viewId) {
		toolBarData = this;
		this.viewId = viewId;
	}	
	
	/**
	 * Returns the last-built instance; after createView it only changes once the UI handler has
	 * run the posted work.
	 */
	public static ToolBarData getInstance(){
		return toolBarData;
	}
	
	/**
	 * The instance and the action bar are built inside the posted Runnable, so both happen later
	 * on the UI handler's thread, not during this call.
	 */
	private static void createView(final long viewId) {
		R66Application.getInstance().getUIHandler().post( new Runnable() {
    			public void run() {
    				 toolBarData = new ToolBarData(viewId);
    				 R66ActionBarData.createNewActionBar(R66ActionBarData.R66BarType.TOOLBAR);
    			}
    	});
	}
	
	/**
	 * Hiding is posted to the UI handler like creation, and the viewId is handed on together with
	 * the TOOLBAR bar type.
	 */
	private static void hideToolBar(final long viewId) {
    	R66Application.getInstance().getUIHandler().post( new Runnable() {
    		public void run() {
    			R66Log.debug(ToolBarData.class, "ToolBarData.hideToolBar()");
    			R66ActionBarData.hideActionBar(R66ActionBarData.R66BarType.TOOLBAR, viewId);
    		}
    	});
    	
    }
	
	/**
	 * Logs at once but refreshes the button later, on the UI handler, through the shared
	 * R66ActionBarData instance.
	 */
	private static void didUpdateButton(final long viewId, final int indexButton) {
		R66Log.debug("","Called DID UPDATE BUTTON");
		R66Application.getInstance().getUIHandler().post( new Runnable() {
    			public void run() {
    				R66ActionBarData.getInstance().toolBarButtonUpdated(indexButton);
    			}
    	});
	}
	
	/**
	 * Same posting pattern as didUpdateButton, refreshing every button instead of one.
	 */
	private static void didUpdateAllButtons(final long viewId) {
		R66Log.debug("","Called DID UPDATE ALL BUTTONS");
		R66Application.getInstance().getUIHandler().post( new Runnable() {
    			public void run() {
    				R66ActionBarData.getInstance().toolBarAllButtonsUpdated();
    			}
    	});
	}
	
	private static void didUpdateAllButtonsStates(final long viewId) {
		R66Log.debug("","Called DID UPDATE ALL BUTTONS STATES");
		R66Application.getInstance().getUIHandler().post( new Runnable() {
    			public void run() {
    				R66ActionBarData.getInstance().toolBarAllButtonsStatesUpdated();
    			}
    	});
	}
	
	private static void didChangeFilterValue(final long viewId) {
		R66Log.debug("","Called DID CHANGE FILTER VALUE");
	}
	
	/**
	 * Static, so it can report a close for any view id without an instance; the call goes through
	 * EngineCall and its result is ignored.
	 */
	public static void notifyCloseView(final long viewId) {
		EngineCall<Void> engineCall = new EngineCall<Void>() {
    		protected Void callEngine() {
    			jniNotifyCloseView(viewId);
    			return null;
    		}
    	};
    	engineCall.execute();
    }
	
	/**
	 * Wall-clock time in milliseconds, written after each didPushButton engine call returns and
	 * shared by all instances.
	 */
	static long currentTime;
	/**
	 * Takes its own view id argument rather than the stored viewId, so the engine is told of the
	 * push on whichever view the caller names.
	 */
	public void didPushButton(final int indexButton, final long view_id) {
		EngineCall<Void> engineCall = new EngineCall<Void>() {
    		protected Void callEngine() {
    			jniDidPushButton(view_id, indexButton);
    			return null;
    		}
    	};
    	engineCall.execute();
    	currentTime = System.currentTimeMillis();
	}
	
	public Integer getButtonsCount() {
		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
    		protected Integer callEngine() {
    			return jniGetButtonsCount(viewId);
    		}
    	};
		return engineCall.execute();
	}
	
	/**
	 * Width and height are both the action-bar icon size, so the engine renders a square icon and
	 * createBitmap reads the returned bytes with those same dimensions.
	 */
	public Bitmap getButtonIcon(final int indexButton) {
		final int width = UIUtils.IconSizes.actionBarIcon.size;
		final int height = UIUtils.IconSizes.actionBarIcon.size;
		EngineCall<byte[]> engineCall = new EngineCall<byte[]>() {
    		protected byte[] callEngine() {
    			return jniGetButtonIcon(viewId, indexButton, width, height);
    		}
    	};
		byte[] img = engineCall.execute();
		return UIUtils.createBitmap(img, width, height);
		
	}
	
	public String getButtonLabel(final int indexButton) {
		EngineCall<String> engineCall = new EngineCall<String>() {
    		protected String callEngine() {
    			return jniGetButtonLabel(viewId, indexButton);
    		}
    	};
		return engineCall.execute();
	}
	
	public boolean buttonIsHighlighted(final int indexButton) {
		EngineCall<Boolean> engineCall = new EngineCall<Boolean>() {
    		protected Boolean callEngine() {
    			return jniButtonIsHighlighted(viewId, indexButton);
    		}
    	};
		return engineCall.execute();
	}
	
	public boolean buttonHasTitleStyle(final int indexButton) {
		EngineCall<Boolean> engineCall = new EngineCall<Boolean>() {
    		protected Boolean callEngine() {
    			return jniButtonHasTitleStyle(viewId, indexButton);
    		}
    	};
		return engineCall.execute();
	}
	
	public Integer getButtonsStyle() {
		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
    		protected Integer callEngine() {
    			return jniGetButtonsStyle(viewId);
    		}
    	};
		return engineCall.execute();
	}
	
	public Integer getPlacement() {
		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
    		protected Integer callEngine() {
    			return jniGetPlacement(viewId);
    		}
    	};
		return engineCall.execute();
	}
	
	public Integer getButtonsAlignment() {
		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
    		protected Integer callEngine() {
    			return jniGetButtonsAlignment(viewId);
    		}
    	};
		return engineCall.execute();
	}
	
	public boolean buttonIsEnabled(final int indexButton) {
		EngineCall<Boolean> engineCall = new EngineCall<Boolean>() {
    		protected Boolean callEngine() {
    			return jniButtonIsEnabled(viewId, indexButton);
    		}
    	};
		return engineCall.execute();
	}
	
	// JNI METHODS SIGNATURES

	public static native int jniGetButtonsCount(long viewId);
	
	/**
	 * The width and height given here are the sizes that getButtonIcon later uses to decode the
	 * returned byte array.
	 */
	public static native byte[] jniGetButtonIcon(long viewId, int index, int width, int height);
	
	public static native String jniGetButtonLabel(long viewId, int index);
	
	public static native boolean jniButtonIsHighlighted(long viewId, int index);
	
	public static native boolean jniButtonHasTitleStyle(long viewId, int index);
	
	public static native int jniGetButtonsStyle(long viewId);
	
	public static native int jniGetPlacement(long viewId);
	
	public static native int jniGetButtonsAlignment(long viewId);
	
	public static native boolean jniButtonIsEnabled(long viewId, int index);
	
	/**
	 * Argument order is view id then button index, the reverse of the order of didPushButton's own
	 * parameters.
	 */
	public static native void jniDidPushButton(long viewId, int idx);
	
	public static native void jniNotifyCloseView(long viewId); 
}
