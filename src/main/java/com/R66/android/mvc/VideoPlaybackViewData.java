/*
 * Holds the title and video path that the engine provides for one playback view id, and maps that
 * id to the VideoPlaybackActivity showing it. The constructor loads both values in one EngineCall.
 * The getters return the cached value, or query the engine again when it is null. A static map
 * shared by all instances links ids to activities for getView and for finishing an activity by id.
 */
package com.R66.android.mvc;

import android.content.Intent;

import com.R66.android.engine.EngineCall;
import com.R66.android.engine.Native;
import com.R66.android.util.AppUtils;

import java.util.HashMap;

public class VideoPlaybackViewData {
	
	/**
	 * Keyed by view id; registering again for an id replaces the earlier activity.
	 */
	private static HashMap<Long, VideoPlaybackActivity> videoPlaybackActivitiesMap = new HashMap<Long, VideoPlaybackActivity>();
	
	private long m_viewId;
	private String m_title;
	private String m_videoPath;

	public VideoPlaybackViewData(long viewId){
		m_viewId = viewId;
		loadData();
	}

	public long getViewId() {
		return m_viewId;
	}
	
	private static void createView(final long activityId, final long viewId){
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Native.getTopActivity(), VideoPlaybackActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("r66.viewId", viewId);
				intent.putExtra("r66.activityId", activityId);
				GenericViewsManager.getInstance().display(intent);
			}
		});
	}

	public void registerVideoPlaybackActivity(VideoPlaybackActivity videoPlaybackActivity) {
		videoPlaybackActivitiesMap.put(m_viewId, videoPlaybackActivity);
	}

	/**
	 * Removes by the given id, which VideoPlaybackActivity passes from getViewId.
	 */
	public void unregisterVideoPlaybackActivity(long viewId) {
		videoPlaybackActivitiesMap.remove(viewId);
	}
	
	public VideoPlaybackActivity getView() {
		return videoPlaybackActivitiesMap.get(m_viewId);
	}
	
	/**
	 * Finishes the activity registered for the id unless it is already finishing; the map entry
	 * remains until it is unregistered.
	 */
	private static void releaseUploadView(long viewId) {
		VideoPlaybackActivity activity = videoPlaybackActivitiesMap.get(viewId);
		if (activity != null && !activity.isFinishing()) {	
			activity.finish();		
		}
	}
	
	private void loadData(){
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				m_title = jniGetTitle(m_viewId);
				m_videoPath = jniGetVideoPath(m_viewId);
				return null;
			}
		}.execute();
	}
	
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

	/**
	 * The activity parses the result as a Uri. A null from the engine is not cached, so each call
	 * asks again.
	 */
	public String getVideoPath(){
		if (m_videoPath != null)
			return m_videoPath;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetVideoPath(m_viewId);
			}
		}.execute();		
	}

	public void notifyCloseView() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniNotifyCloseView(getViewId());
				return null;
			}
		}.execute();
	}
	
	public static native String jniGetTitle(long id);
	public static native String jniGetVideoPath(long id);
	public static native void jniNotifyCloseView(long id);
}
