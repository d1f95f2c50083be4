/*
 * Holds one voucher view's engine id and wraps that view's native calls in EngineCall. A static
 * map from view id to VoucherActivity lets closeView finish the activity for an id. createView
 * starts such an activity on the UI thread, passing the ids the activity reads back in onCreate.
 */
package com.cyvelio.magicearth.mvc;

import android.content.Intent;

import com.cyvelio.magicearth.engine.EngineCall;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.util.AppUtils;

import java.util.HashMap;

public class VoucherViewData {
	
	/**
	 * Static and keyed by view id; registering a second activity under the same id replaces the
	 * first.
	 */
	private static HashMap<Long, VoucherActivity> voucherActivitiesMap = new HashMap<Long, VoucherActivity>();
	private long viewId;

	public VoucherViewData(long viewId) {
		this.viewId = viewId;
	}
	
	public long getViewId() {
		return this.viewId;
	}
	
	private static void createView(final long activityId, final long viewId) {
		AppUtils.runOnUIThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Native.getTopActivity(), VoucherActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// These extras keys must match the ones read in VoucherActivity.initData.
				intent.putExtra("r66.viewId", viewId);
				intent.putExtra("r66.activityId", activityId);
				GenericViewsManager.getInstance().display(intent);
			}
		});
	}
	
	public void registerVoucherActivity(VoucherActivity voucherActivity) {
		// Uses this object's viewId as the key, while unregisterVoucherActivity takes the id as a
		// parameter.
		voucherActivitiesMap.put(viewId, voucherActivity);
	}
	
	public void unregisterVoucherActivity(long viewId) {
		voucherActivitiesMap.remove(viewId);
	}
	
	private static void closeView(final long viewId) {
		VoucherActivity activityToClose = voucherActivitiesMap.get(viewId);
		// Does nothing when no activity is registered for the id or it is already finishing, so
		// repeated calls finish it only once.
		if (activityToClose != null && !activityToClose.isFinishing()) {
			activityToClose.finish();
		}
	}
	
	// JNI METHODS 
	public String getTitle() {

		EngineCall<String> engineCall = new EngineCall<String>() {
			protected String callEngine() {
				return jniGetTitle(getViewId());
			}
		};
		return engineCall.execute();
	}
	
	public String getButtonLabel() {

		EngineCall<String> engineCall = new EngineCall<String>() {
			protected String callEngine() {
				return jniGetButtonLabel(getViewId());
			}
		};
		return engineCall.execute();
	}
	
	public String getVoucherCode() {

		EngineCall<String> engineCall = new EngineCall<String>() {
			protected String callEngine() {
				return jniGetVoucherCode(getViewId());
			}
		};
		return engineCall.execute();
	}
	
	/**
	 * Sends the code as given, including an empty or partial string.
	 */
	public void didPushButton(final String voucherCode) {
		EngineCall<Void> engineCall = new EngineCall<Void>() {
    		protected Void callEngine() {
    			jniDidPushButton(getViewId(), voucherCode);
    			return null;
    		}
    	};
    	engineCall.execute();	
	}
	
	public void notifyCloseView() {
		EngineCall<Void> engineCall = new EngineCall<Void>() {
    		protected Void callEngine() {
    			jniNotifyCloseView(getViewId());
    			return null;
    		}
    	};
    	engineCall.execute();
	}
	
	// JNI METHODS SIGNATURES
    public static native String jniGetTitle(long viewId);
    
    public static native String jniGetButtonLabel(long viewId);
    
    public static native String jniGetVoucherCode(long viewId);
    
    public static native void jniDidPushButton(long viewId, String voucherCode);
    
    public static native void jniNotifyCloseView(long viewId);  
}
