/*
 * Connects AboutActivity to the native engine for one view id. Every getter and notifier wraps a
 * static native call in an EngineCall and returns what execute() yields. A static map shared by
 * all instances links each view id to the AboutActivity showing it, and the activity adds and
 * removes itself there. createView builds the launch intent on the UI thread. The static release
 * and email helpers look up that map before acting on an activity.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;
import android.graphics.Bitmap;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;

public class AboutViewData {

	/**
	 * The map is keyed by view id, and a second registration for the same id replaces the first.
	 */
	private static HashMap<Long, AboutActivity> aboutActivitiesMap = new HashMap<Long, AboutActivity>();

	private long viewId;
	
	public AboutViewData(long viewId) {
		this.viewId = viewId;
	}

	public long getViewId() {
		return viewId;
	}

	private static void createView(final long activityId, final long viewId) {

		// Going through AppUtils.runOnUIThread means the intent is built and displayed on the UI
		// thread whichever thread calls this.
		AppUtils.runOnUIThread(new Runnable() {
		
			@Override
			public void run() {

				Intent intent = new Intent(Native.getTopActivity(),
						AboutActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// These are the two extras AboutActivity.onCreate reads back.
				intent.putExtra("gem.viewId", viewId);
				intent.putExtra("gem.activityId", activityId);

				GenericViewsManager.getInstance().display(intent);
			}
		});
	}
	
	public void registerAboutActivity(AboutActivity aboutActivity) {
		aboutActivitiesMap.put(viewId, aboutActivity);
	}

	public void unregisterAboutActivity(long viewId) {
		aboutActivitiesMap.remove(viewId);
	}

	/**
	 * Looks up by this instance's view id, so it returns whichever activity last registered that
	 * id and null once it has unregistered.
	 */
	public AboutActivity getView() {
		return aboutActivitiesMap.get(viewId);
	}

	private static void releaseAboutView(long activityId) {
		AboutActivity aboutActivity = aboutActivitiesMap.get(activityId);
		// The isFinishing check avoids calling finish on an activity that is already closing.
		if (aboutActivity != null && !aboutActivity.isFinishing())
			aboutActivity.finish();
	}
	
	private static void sendEmail(long aboutActivityId, String recipient, String subject) {
		// Same key rule as releaseAboutView. The recipient and subject are handed to sendFeedback.
		AboutActivity aboutActivity = aboutActivitiesMap.get(aboutActivityId);
		if (aboutActivity != null) {
			aboutActivity.sendFeedback(recipient, subject);
		}
	}

	public String getTitle() {
		// The view id is the only key handed to the engine; a null from the native side is
		// returned as is.
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetTitle(getViewId());
			}
		}.execute();
	}
	
	public String getAppName() {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetAppName(getViewId());
			}
		}.execute();
	}
	
	public String getAppVersion()
	{
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				String format = jniGetAppVersion(getViewId());
				// A null pattern from the engine becomes an empty string. Otherwise the native
				// value is used as a format pattern with one fixed string argument, so a pattern
				// with one %s gets that argument in its place.
				return (format != null) ? String.format(format, "DB56A29F") : "";
			}
		}.execute();
	}
	
	public String getMapVersion() {
		return new EngineCall<String>() {
		@Override
		protected String callEngine() {
			return jniGetMapVersion(getViewId());
		}
	}.execute();
}

	public String getDeviceIdName() {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetDeviceIDName(getViewId());
			}
		}.execute();
	}

	public String getDeviceIdValue() {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetDeviceIDValue(getViewId());
			}
		}.execute();
	}
	
	public String getCopyrightNotice()
	{
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetCopyrightNotice(getViewId());
			}
		}.execute();
	}
	
	public String getThirdPartyLicensesText() 
	{
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetThirdPartyLicensesText(getViewId());
			}
		}.execute();
	}
	
	public String getSupportEmailHint()
	{
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetSupportEmailHint(getViewId());
			}
		}.execute();
	}
	
	public String getSupportEmail()
	{
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetSupportEmail(getViewId());
			}
		}.execute();
	}

	public Bitmap getAppIcon()
	{
		// The icon is requested square, with width and height both set to the noDataLogo size. The
		// same size then turns the raw bytes into a Bitmap, so the byte layout must match it.
		final int size = UIUtils.IconSizes.noDataLogo.size; 
		
		final byte[] imageRawData = new EngineCall<byte []>() {
			@Override
			protected byte[] callEngine() {
				return jniGetAppIcon(getViewId(), size, size);
			}
		}.execute();
		
		return UIUtils.createBitmap(imageRawData, size, size);
	}

	/**
	 * AboutActivity calls this from destroyActivity only when no activity is registered for the
	 * id.
	 */
	public void notifyCloseView() {
		new EngineCall<Void>() {
		
			@Override
			protected Void callEngine() {
				jniNotifyCloseView(getViewId());
				return null;
			}
		}.execute();
	}

	/**
	 * The tap notifications carry only the view id, and what follows a tap is left to the native
	 * side.
	 */
	public void notifyTapThirdPartyLicenses() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniNotifyTapThirdPartyLicenses(getViewId());
				return null;
			}
		}.execute();
	}

	public void notifyTapSupportEmail() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniNotifyTapSupportEmail(getViewId());
				return null;
			}
		}.execute();
	}
	
	/**
	 * The native methods are static and take the view id explicitly, which is why each EngineCall
	 * body passes getViewId().
	 */
	public static native String jniGetTitle(long viewId);
	public static native String jniGetAppName(long viewId);
	public static native String jniGetAppVersion(long viewId);
	public static native String jniGetMapVersion(long viewId);
	public static native String jniGetDeviceIDName(long viewId);
	public static native String jniGetDeviceIDValue(long viewId);
	public static native String jniGetCopyrightNotice(long viewId);
	public static native String jniGetThirdPartyLicensesText(long viewId);
	public static native String jniGetSupportEmailHint(long viewId);
	public static native String jniGetSupportEmail(long viewId);
	public static native byte[] jniGetAppIcon(long viewId, int width, int height);

	public static native void jniNotifyCloseView(long viewId);
	public static native void jniNotifyTapThirdPartyLicenses(long viewId);
	public static native void jniNotifyTapSupportEmail(long viewId);
}
