/*
 * Holds the texts of an upload form for one engine view id, read from native code, and tracks
 * which UploadActivity currently shows that view. The constructor stores the id and asks the
 * engine for every label, hint and value through loadData. Each getter returns its cached field
 * when it is set and otherwise queries the engine again without caching the answer. A static map
 * shared by all instances links view ids to activities: registerUploadActivity fills it, getView
 * and releaseUploadView read it, and unregisterUploadActivity removes an entry. notifyCloseView
 * and didPushUploadButton send the close event and the form contents back to the engine.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.AppUtils;

import java.util.HashMap;

public class UploadViewData {
	/**
	 * Static, so every instance and both static methods see the same entries. A view id maps to at
	 * most one activity, and registering again under the same id replaces the earlier one.
	 */
	private static HashMap<Long, UploadActivity> uploadActivitiesMap;

	/**
	 * Engine handle for this view; every jni call below takes it as its only argument or its
	 * first.
	 */
	private long       m_viewId;
	private String     m_title;
	private String     m_uploadInfo;
	private String     m_nameString;
	private String     m_emailString;
	private String     m_uploadString;
	private String     m_issueDescriptionString;
	private String     m_issueDescriptionHint;
	private String     m_issueDescription;
	private String     m_name;
	private String     m_email;
	private String     m_nameHint;
	private String     m_emailHint;
	private String     m_emailExplanationString;

	static {
		uploadActivitiesMap = new HashMap<Long, UploadActivity>();
	}

	// ================================
	// Constructor
	// ================================

	public UploadViewData(long viewId) {
		m_viewId = viewId;
		// Any field that this load leaves null is fetched from the engine again on each call to
		// its getter.
		loadData();
	}

	public long getViewId() {
		return m_viewId;
	}

	// ================================
	// Create view. The activity is started on the UI thread.
	// ================================

	@SuppressWarnings("unused")
	private static void createView(final long activityId, final long viewId) {
		// The intent is built and displayed inside the runnable handed to AppUtils.runOnUIThread,
		// with Native.getTopActivity() as the context that starts UploadActivity.
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Intent aboutIntent = new Intent(Native.getTopActivity(), UploadActivity.class);
				aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Both ids travel as long extras; VideoPlaybackActivity reads the same
				// "gem.viewId" and "gem.activityId" keys with getLong.
				aboutIntent.putExtra("gem.viewId", viewId);
				aboutIntent.putExtra("gem.activityId", activityId);
				
				GenericViewsManager.getInstance().display(aboutIntent);
			}
		});
	}

	// ================================
	// Register/unregister the activity showing this view
	// ================================

	public void registerUploadActivity(UploadActivity activity) {
		// Keyed by this instance's view id, so a second activity for the same view overwrites the
		// first.
		uploadActivitiesMap.put(m_viewId, activity);
	}

	/**
	 * Removes whatever is stored under the passed id, which need not equal this instance's
	 * m_viewId. Removing an absent id does nothing.
	 */
	public void unregisterUploadActivity(long m_idView) {
		uploadActivitiesMap.remove(m_idView);
	}

	/**
	 * Returns null when no activity is registered for this view id, or after it has been
	 * unregistered.
	 */
	public UploadActivity getView() {
		return uploadActivitiesMap.get(m_viewId);
	}

	/*
	 * Release view: finishes the registered activity, if any.
	 */
	@SuppressWarnings("unused")
	private static void releaseUploadView(final long viewId) {
		// The lookup uses the id alone, so no UploadViewData instance is needed. With no
		// registered activity, or one already finishing, nothing happens, and the map entry is
		// left in place either way.
		UploadActivity activity = uploadActivitiesMap.get(viewId);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/*
	 * Load view data from the engine.
	 */
	private void loadData() {
		// All thirteen engine reads run inside one EngineCall with the same view id. The result
		// type is Void because the values are stored in fields rather than returned.
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {

				m_title = jniGetTitle(m_viewId);
				m_uploadInfo = jniGetUploadInfo(m_viewId);
				m_nameString = jniGetNameString(m_viewId);
				m_emailString = jniGetEmailString(m_viewId);
				m_uploadString = jniGetUploadString(m_viewId);
				m_issueDescriptionString = jniGetIssueDescriptionString(m_viewId);
				m_issueDescriptionHint = jniGetIssueDescriptionHint(m_viewId);
				m_issueDescription = jniGetIssueDescription(m_viewId);
				m_name = jniGetName(m_viewId);
				m_email = jniGetEmail(m_viewId);
				m_nameHint = jniGetNameHint(m_viewId);
				m_emailHint = jniGetEmailHint(m_viewId);
				m_emailExplanationString = jniGetEmailExplanationString(m_viewId);
				return null;
			}
		}.execute();
	}

	/*
	 * Methods for retrieving title, labels and content.
	 */

	public String getTitle() {
		// A null field means the value was not loaded. The fallback EngineCall result is returned
		// but never stored, so every call made while the field is null asks the engine again; the
		// getters below all follow this pattern.
		if (m_title != null) {
			return m_title;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetTitle(m_viewId);
			}
		}.execute();
	}

	public String getUploadInfo() {
		if (m_uploadInfo != null) {
			return m_uploadInfo;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				// Uses getViewId() where getTitle reads m_viewId directly; both yield the same id.
				return jniGetUploadInfo(getViewId());
			}
		}.execute();
	}

	public String getName() {
		if (m_name != null) {
			return m_name;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetName(getViewId());
			}
		}.execute();
	}

	public String getNameString() {
		if (m_nameString != null) {
			return m_nameString;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetNameString(getViewId());
			}
		}.execute();
	}

	public String getNameHint() {
		if (m_nameHint != null) {
			return m_nameHint;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetNameHint(getViewId());
			}
		}.execute();
	}

	public String getEmail() {
		if (m_email != null) {
			return m_email;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetEmail(getViewId());
			}
		}.execute();
	}

	public String getEmailString() {
		if (m_emailString != null) {
			return m_emailString;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetEmailString(getViewId());
			}
		}.execute();
	}

	public String getEmailHint() {
		if (m_emailHint != null) {
			return m_emailHint;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetEmailHint(getViewId());
			}
		}.execute();
	}

	public String getEmailExplanationString() {
		if (m_emailExplanationString != null) {
			return m_emailExplanationString;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetEmailExplanationString(getViewId());
			}
		}.execute();
	}

	public String getIssueDescriptionString() {
		if (m_issueDescriptionString != null) {
			return m_issueDescriptionString;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetIssueDescriptionString(getViewId());
			}
		}.execute();
	}

	public String getIssueDescriptionHint() {
		if (m_issueDescriptionHint != null) {
			return m_issueDescriptionHint;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetIssueDescriptionHint(getViewId());
			}
		}.execute();
	}

	public String getIssueDescription() {
		if (m_issueDescription != null) {
			return m_issueDescription;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetIssueDescription(getViewId());
			}
		}.execute();
	}

	public String getUploadString() {
		if (m_uploadString != null) {
			return m_uploadString;
		}
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetUploadString(getViewId());
			}
		}.execute();
	}

	/**
	 * The natives are static and take the view id explicitly, so static members and EngineCall
	 * bodies can call them without an instance.
	 */
	native public static String jniGetTitle(long viewId);

	native public static String jniGetUploadInfo(long viewId);

	native public static String jniGetName(long viewId);

	native public static String jniGetEmail(long viewId);

	native public static String jniGetNameString(long viewId);

	native public static String jniGetEmailString(long viewId);

	native public static String jniGetUploadString(long viewId);

	native public static String jniGetNameHint(long viewId);

	native public static String jniGetEmailHint(long viewId);

	native public static String jniGetEmailExplanationString(long viewId);

	native public static String jniGetIssueDescriptionString(long viewId);

	native public static String jniGetIssueDescriptionHint(long viewId);

	native public static String jniGetIssueDescription(long viewId);

	// ===========================
	// Notifications to the engine
	// ===========================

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
	 * The parameters are final so the anonymous EngineCall can capture them. They reach the engine
	 * unchanged, including null or empty strings.
	 */
	public void didPushUploadButton(final String name, final String email, final String issueDescription) {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidPushUploadButton(getViewId(), name, email, issueDescription);
				return null;
			}
		}.execute();
	}

	native public static void jniNotifyCloseView(long viewId);
	native public static void jniDidPushUploadButton(long viewId, String name, String email, String issueDescription);
}
