/*
 * Java side of the engine's voucher view. It holds one view id, forwards queries and the submit
 * and close actions to native methods through EngineCall, and keeps a static map from view id to
 * VoucherActivity so that a screen can be found and finished later. createView starts
 * VoucherActivity on the UI thread through GenericViewsManager, with the view and activity ids as
 * extras under the keys initData reads.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.AppUtils;

import java.util.HashMap;

public class VoucherViewData {

	/**
	 * At most one activity per view id; a later registration for the same id replaces the earlier
	 * one.
	 */
	static private HashMap <Long, VoucherActivity> voucherActivitiesMap = new HashMap <Long , VoucherActivity>();	

	private long viewId;

	public VoucherViewData(long viewId){
		this.viewId = viewId;
	}
	
	public long getViewId() {
		return viewId;
	}
	
	private static void createView (final long activityId, final long viewId) {
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The top activity is the launch context; the extra keys must match those
				// VoucherActivity.initData reads.
				Intent intent = new Intent (Native.getTopActivity (), VoucherActivity.class);
				intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra ("r66.viewId", viewId);
				intent.putExtra ("r66.activityId", activityId);
				GenericViewsManager.getInstance ().display (intent);
			}
		});
	}
	
	/**
	 * Register voucher activity to identify and close them explicitly.<br/>
	 * @param voucherActivity
	 */
	public void registerVoucherActivity(VoucherActivity voucherActivity){
		// Keyed by this object's own viewId.
		voucherActivitiesMap.put(viewId, voucherActivity);
	}
	
	/**
	 * Unregister the voucher activity when it's getting destoyed.<br/>
	 * @param voucherActivityId
	 */
	public void unregisterVoucherActivity(long voucherActivityId){
		// Removes by the id the caller passes; VoucherActivity passes getViewId(), the same key
		// used to register.
		voucherActivitiesMap.remove(voucherActivityId);		
	}

	/**
	 * Close the voucher activity for the given viewId. Don't do anything if
	 * no such activity is registered.
	 * @param viewId
	 */
	private static void closeView (long viewId) {
		VoucherActivity a = voucherActivitiesMap.get (viewId);
		// Skips activities that are already finishing, so finish() is not requested twice.
		if (a != null && !a.isFinishing()) {
			a.finish();
		}
	}
	
	// --- JNI helpers from here
	
	public String getTitle () {
		// Each getter runs its native call through EngineCall and returns the value from
		// execute().
		return new EngineCall<String>() {
			protected String callEngine() {
				return jniGetTitle (getViewId ());
			};
		}.execute ();
	}

	public String getButtonLabel () {
		return new EngineCall<String> () {
			protected String callEngine () {
				return jniGetButtonLabel (getViewId ());
			};
		}.execute ();
	}

    public String getVoucherCode () {
        return new EngineCall<String> () {
            protected String callEngine () {
                return jniGetVoucherCode (getViewId ());
            }
        }.execute ();
    }

	/**
	 * voucherCode is the four fields joined together, as VoucherActivity builds it.
	 */
	public void didPushButton (final String voucherCode) {
		new EngineCall<Void> () {
			protected Void callEngine () {
				jniDidPushButton (getViewId (), voucherCode);
				return null;
			};
		}.execute ();
	}
	
	/**
	 * Notify the engine that the view has been closed.
	 */
	public void notifyCloseView(){
		new EngineCall<Void> () {
			protected Void callEngine () {
				jniNotifyCloseView (getViewId ());
				return null;
			};
		}.execute ();
	}
	/*
	 * JNI native methods
	 */
	
	public static native String jniGetTitle (long viewId);

	public static native String jniGetButtonLabel (long viewId);

	public static native String jniGetVoucherCode (long viewId);

	public static native void jniDidPushButton (long viewId, String voucherCode);
	public static native void jniNotifyCloseView (long viewId);
}
