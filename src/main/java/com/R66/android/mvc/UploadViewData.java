/*
 * Holds the engine-side data for one upload form, identified by a view id, and links it to the
 * UploadActivity that shows it. The constructor pulls every label, hint and prefilled value
 * through one EngineCall into fields. Each getter returns its field when non-null and otherwise
 * asks the engine again for that single value. A static map shared by all instances links a view
 * id to its registered activity, so getView and releaseUploadView can find the screen from the id
 * alone. User actions go back to the engine as native calls carrying the view id.
 */
package com.R66.android.mvc;

import android.content.Intent;

import com.R66.android.engine.EngineCall;
import com.R66.android.engine.Native;
import com.R66.android.util.AppUtils;

import java.util.HashMap;

public class UploadViewData {
	
	/**
	 * Shared across all instances and keyed by view id. A second registration for the same id
	 * replaces the first, and an entry stays until unregisterUploadActivity removes it.
	 */
	private static HashMap<Long, UploadActivity> uploadActivitiesMap = new HashMap<Long, UploadActivity>();
	
	/**
	 * Key for every native call and for the activity map; set once by the constructor.
	 */
	private long m_viewId;
	private String m_title;
	private String m_uploadInfo;
	private String m_nameString;
	private String m_emailString;
	private String m_uploadString;
	
	private String m_issueDescriptionString;
	private String m_issueDescriptionHint;
	private String m_issueDescription;
	
	private String m_name;
	private String m_email;
	private String m_nameHint;
	private String m_emailHint;
	private String m_emailExplanationString;
	
	

	public UploadViewData(long viewId){
		m_viewId = viewId;
		// Runs before any getter can be called, so the fields are normally filled already and a
		// getter only goes back to the engine when its field is still null.
		loadData();
	}

	public long getViewId() {
		return m_viewId;
	}
	
	/**
	 * The intent carries the view id and activity id under the same keys the activity reads back
	 * from its extras. It is built and displayed inside the Runnable handed to
	 * AppUtils.runOnUIThread.
	 */
	private static void createView(final long activityId, final long viewId){
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Native.getTopActivity(), UploadActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("r66.viewId", viewId);
				intent.putExtra("r66.activityId", activityId);
				GenericViewsManager.getInstance().display(intent);
			}
		});
	}

	/**
	 * Keys the activity by this instance's own view id, not by anything read from the activity.
	 */
	public void registerUploadActivity(UploadActivity contactActivity) {
		uploadActivitiesMap.put(m_viewId, contactActivity);
	}

	/**
	 * Removes by the id passed in, which need not equal m_viewId; an id with no entry leaves the
	 * map unchanged.
	 */
	public void unregisterUploadActivity(long viewId) {
		uploadActivitiesMap.remove(viewId);
	}
	
	/**
	 * Null when no activity is registered for this id.
	 */
	public UploadActivity getView() {
		return uploadActivitiesMap.get(m_viewId);
	}
	
	/**
	 * Finishes the activity registered for the id unless it is already finishing, so a repeated
	 * release does not call finish twice. The map entry is not removed here and stays until it is
	 * unregistered.
	 */
	private static void releaseUploadView(long viewId) {
		UploadActivity activity = uploadActivitiesMap.get(viewId);
		if (activity != null && !activity.isFinishing()) {	
			activity.finish();		
		}
	}
	
	/**
	 * Fills all thirteen cached fields in one EngineCall. A null from the engine leaves that field
	 * null, so its getter will query the engine again on every call.
	 */
	private void loadData(){
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				m_title = jniGetTitle(m_viewId);
				m_uploadInfo = jniGetUploadInfo(m_viewId);
				m_nameString =jniGetNameString(m_viewId);
				m_emailString =jniGetEmailString(m_viewId);
				m_uploadString=jniGetUploadString(m_viewId);
				
				m_issueDescriptionString=jniGetIssueDescriptionString(m_viewId);
				m_issueDescriptionHint=jniGetIssueDescriptionHint(m_viewId);
				m_issueDescription=jniGetIssueDescription(m_viewId);
				
				m_name=jniGetName(m_viewId);
				m_email=jniGetEmail(m_viewId);
				m_nameHint=jniGetNameHint(m_viewId);
				m_emailHint=jniGetEmailHint(m_viewId);
				m_emailExplanationString=jniGetEmailExplanationString(m_viewId);
				
				return null;
			}
		}.execute();
	}
	
	/**
	 * Returns the cached value when present; otherwise returns what EngineCall.execute yields from
	 * jniGetTitle without storing it, so a null title is fetched anew each time. The getters below
	 * follow the same pattern.
	 */
	public String getTitle(){
		if (m_title != null)
			return m_title;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetTitle(m_viewId);
			}
		}.execute();		
	}

	public String getUploadInfo(){
		if (m_uploadInfo != null)
			return m_uploadInfo;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetUploadInfo(getViewId());
			}
		}.execute();		
	}

	public String getName() {
		if (m_name != null)
			return m_name;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetName(getViewId());
			}
		}.execute();
	}
	
	public String getNameString() {
		if (m_nameString != null)
			return m_nameString;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetNameString(getViewId());
			}
		}.execute();
	}

	public String getNameHint() {
		if (m_nameHint != null)
			return m_nameHint;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetNameHint(getViewId());
			}
		}.execute();
	}

	public String getEmail() {
		if (m_email != null)
			return m_email;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetEmail(getViewId());
			}
		}.execute();
	}

	public String getEmailString() {
		if (m_emailString != null)
			return m_emailString;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetEmailString(getViewId());
			}
		}.execute();
	}

	public String getEmailHint() {
		if (m_emailHint != null)
			return m_emailHint;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetEmailHint(getViewId());
			}
		}.execute();
	}

	public String getEmailExplanationString() {
		if (m_emailExplanationString != null)
			return m_emailExplanationString;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetEmailExplanationString(getViewId());
			}
		}.execute();
	}
	
	public String getIssueDescriptionString() {
		if (m_issueDescriptionString != null)
			return m_issueDescriptionString;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetIssueDescriptionString(getViewId());
			}
		}.execute();
	}

	public String getIssueDescriptionHint() {
		if (m_issueDescriptionHint != null)
			return m_issueDescriptionHint;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetIssueDescriptionHint(getViewId());
			}
		}.execute();
	}

	public String getIssueDescription() {
		if (m_issueDescription != null)
			return m_issueDescription;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetIssueDescription(getViewId());
			}
		}.execute();
	}

	public String getUploadString() {
		if (m_uploadString != null)
			return m_uploadString;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetUploadString(getViewId());
			}
		}.execute();
	}


	/**
	 * Only informs the engine that the screen for this view id closed; the activity map is not
	 * touched.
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
	 * The three entered values go to the engine exactly as given, with no trimming or checking on
	 * this side. They are final so that the anonymous EngineCall can capture them.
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

	
	/**
	 * Native lookups keyed by view id; the getters and loadData reach them only through
	 * EngineCall.
	 */
	public static native String jniGetTitle(long id);
	public static native String jniGetUploadInfo(long id);
	public static native String jniGetName(long id);
	public static native String jniGetNameString(long id);
	public static native String jniGetNameHint(long id);
	public static native String jniGetEmail(long id);
	public static native String jniGetEmailString(long id);
	public static native String jniGetEmailHint(long id);
	public static native String jniGetEmailExplanationString(long id);
	public static native String jniGetIssueDescriptionString(long id);
	public static native String jniGetIssueDescriptionHint(long id);
	public static native String jniGetIssueDescription(long id);
	public static native String jniGetUploadString(long id);
	
	public static native void jniNotifyCloseView(long id);
	public static native void jniDidPushUploadButton(long id, String name, String email, String issueDescription);

}
