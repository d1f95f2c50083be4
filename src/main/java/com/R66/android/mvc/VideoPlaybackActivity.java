/*
 * Plays the video whose path the engine supplies for a view id, using a VideoView with a
 * MediaController. onCreate builds the view data from the intent extras, registers the activity
 * and starts playback. onPause and onResume save and restore the position and the playing state.
 * Configuration changes switch between fullscreen landscape and a visible action bar. On destroy
 * the activity unregisters only if it is still the registered one for its id, and destroyActivity
 * tells the engine the view closed only when no other activity has registered since.
 */
package com.R66.android.mvc;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.R66.android.R;
import com.R66.android.app.R66Application;

public class VideoPlaybackActivity extends R66GenericActivity {

	private VideoPlaybackViewData m_data;
	private VideoView m_videoView;
	private MediaController m_videoControl;
	
	/**
	 * -1 means no saved position; onPause sets a value and onResume consumes it and resets it to
	 * -1.
	 */
	private int m_lastPos = -1;
	/**
	 * True only when onPause stopped a video that was playing, so onResume restarts it; a video
	 * the user had already paused stays paused.
	 */
	private boolean m_bVideoWasPaused = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an initialized engine the activity stays empty and m_data stays null, which
		// onDestroy checks for.
		if (!R66Application.getInstance().isEngineInitialized())
			return;
		
		setContentView(R.layout.video_playback_view);
				
		m_data = new VideoPlaybackViewData(getIntent().getExtras().getLong("r66.viewId"));
		addActivityToStack(getIntent().getExtras().getLong("r66.activityId"), this);
		m_data.registerVideoPlaybackActivity(this);
		
		addTitleToActionBar(m_data.getTitle());

		m_videoView = (VideoView) findViewById(R.id.video);
		if (m_videoView != null) {
			if (getWindowManager() != null) {
				// Landscape at creation is detected from the current configuration orientation.
				// Later orientation changes are handled in onConfigurationChanged.
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if ((getSupportActionBar() != null) && (getWindow() != null)) {
						getSupportActionBar().hide();
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}
			}
			Uri uri = Uri.parse(m_data.getVideoPath());
			
			m_videoView.setVideoURI(uri);
			
			m_videoControl = new MediaController(this);
			// The first listener is the next button and seeks to the end of the video; the second
			// is the previous button and seeks to 0. Both re-show the controls.
			m_videoControl.setPrevNextListeners(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					m_videoView.seekTo(m_videoView.getDuration());
					m_videoControl.show();
				}
			}, new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					m_videoView.seekTo(0);
					m_videoControl.show();
				}
			});
			m_videoControl.setAnchorView(m_videoView);
			m_videoView.setMediaController(m_videoControl);
			m_videoView.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Restores the position only when onPause saved one.
		if ((m_videoView != null) && (m_lastPos >= 0)) {
			m_videoView.seekTo(m_lastPos);
			m_lastPos = -1;
			
			if (m_bVideoWasPaused) {
				m_videoView.start();
				m_bVideoWasPaused = false;
			}
		}
	}	

	@Override
	protected void onPause() {
		super.onPause();
		if (m_videoView != null) {
			m_lastPos = m_videoView.getCurrentPosition();
			if (m_videoView.isPlaying()) {
				m_bVideoWasPaused = true;
				m_videoView.pause();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
 		if ((getSupportActionBar() != null) && (getWindow() != null)) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getSupportActionBar().hide();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getSupportActionBar().show();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
 		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down shows the controls if they are hidden; the event is still passed on to the
		// superclass.
		if ((m_videoControl != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
			if(!m_videoControl.isShowing()){
				m_videoControl.show();
			}
 		}         
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_data != null) {
			// A newer instance may have registered for the same view id, so the entry is removed
			// only if it still points to this activity.
			if (m_data.getView() == this)
				m_data.unregisterVideoPlaybackActivity(m_data.getViewId());
			if (notifyCloseView()) {
				startDestroyActivityTimer();
			}
		}
		removeActivityFromStack(this);
		
	}
	
	@Override
	public void destroyActivity() {
		if(m_data != null){
			// Notifies the engine only when no activity is registered for the id, so a replacement
			// instance keeps the view open.
			if (m_data.getView() == null) {
				m_data.notifyCloseView();
			}
		}
	}
}
