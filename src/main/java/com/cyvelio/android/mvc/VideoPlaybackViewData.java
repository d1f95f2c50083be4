/*
 * Holds the title and video path of one engine view and tracks which VideoPlaybackActivity shows
 * it. The constructor loads both values through EngineCall, and each getter returns its cached
 * value or queries the engine again when that value is null. A static map keyed by view id links
 * views to activities. The activity registers and unregisters itself, releaseVideoPlaybackView
 * finishes it on the UI thread, and notifyCloseView reports the closing to the engine.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.AppUtils;

import java.util.HashMap;

public class VideoPlaybackViewData {

	/**
	 * Shared across all instances; it holds one activity per view id, and a later registration
	 * replaces an earlier one.
	 */
	private static HashMap<Long, VideoPlaybackActivity> videoPlaybackActivitiesMap;

	private long 	   m_viewId;

	private String m_title;
	private String m_videoPath;
	
	static {
		videoPlaybackActivitiesMap = new HashMap<Long, VideoPlaybackActivity>();
	}
	
	public VideoPlaybackViewData(long viewId) {
		m_viewId = viewId;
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
		
		AppUtils.runOnUIThread(new Runnable() {
			public void run() {
				// Built inside the UI-thread runnable with Native.getTopActivity() as the context.
				// The extras match the keys that VideoPlaybackActivity.onCreate reads.
				Intent aboutIntent = new Intent(Native.getTopActivity(), VideoPlaybackActivity.class);
				aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				aboutIntent.putExtra("gem.viewId", viewId);
				aboutIntent.putExtra("gem.activityId", activityId);

				GenericViewsManager.getInstance().display(aboutIntent);
			}
		});
	}

	// ================================
	// Register/unregister the activity showing this view
	// ================================

	public void registerVideoPlaybackActivity(VideoPlaybackActivity activity) {
	    videoPlaybackActivitiesMap.put(m_viewId, activity);
	}

	public void unregisterVideoPlaybackActivity(long m_idView) {
	    videoPlaybackActivitiesMap.remove(m_idView);
	}

	public VideoPlaybackActivity getView() {
		return videoPlaybackActivitiesMap.get(m_viewId);
	}
	
    /*
     * Release view: the player closes on the UI thread.
     */
	@SuppressWarnings("unused")
	private static void releaseVideoPlaybackView(final long viewId) {
		
		Runnable releaseViewRunnable = new Runnable() {
	        public void run() {
				// The lookup happens when the runnable runs on the UI thread, not when release is
				// called, so it sees whatever is registered at that moment. With no activity, or
				// one already finishing, nothing is done.
				VideoPlaybackActivity activity = videoPlaybackActivitiesMap.get(viewId);
	    		if(activity != null && !activity.isFinishing()){
	    			activity.finish();
	    		}
	        }
	    };
		AppUtils.runOnUIThread(releaseViewRunnable);
	}

	private void loadData() {
		
		new EngineCall<Void>() {
			@Override protected Void callEngine() {
				
				m_title = jniGetTitle(m_viewId);
				// Both values are loaded in one engine call. A path left null here is fetched
				// again by getVideoPath, whose result VideoPlaybackActivity passes to Uri.parse.
				m_videoPath = jniGetVideoPath(m_viewId);
				
				return null;
			}
		}.execute();
	}
	
	/*
	 * Methods for retrieving title, labels and content.
	 */
	public String getTitle() {
		if (m_title != null) {
			return m_title;
		}
		return new EngineCall<String>() {
			@Override protected String callEngine() {
				return jniGetTitle(m_viewId);
			}
		}.execute();
	}
	
	public String getVideoPath() {
		if (m_videoPath != null) {
			return m_videoPath;
		}
		return new EngineCall<String>() {
			@Override protected String callEngine() {
				// Not cached: each call made while the field is null repeats the engine query.
				return jniGetVideoPath(m_viewId);
			}
		}.execute();
	}

	native public static String jniGetTitle(long viewId);
	native public static String jniGetVideoPath(long viewId);
	
	// ===========================
	// Notifications to the engine
	// ===========================

	public void notifyCloseView() {

		new EngineCall<Void>() {
			@Override protected Void callEngine() {
				// Sends only the view id and ignores any result;
				// VideoPlaybackActivity.destroyActivity calls this when no activity is registered
				// for the view.
				jniNotifyCloseView(getViewId());
				return null;
			}
		}.execute();
	}

	native public static void jniNotifyCloseView(long viewId);
}
