/*
 * Plays the video whose path an engine view supplies, with a MediaController, and goes full screen
 * in landscape. onCreate reads the view and activity ids from the intent, builds
 * VideoPlaybackViewData, registers itself with it and starts playback. onPause and onResume save
 * and restore the position and playing state through m_lastPos and m_bVideoWasPaused. onDestroy
 * unregisters the activity only if it is still the registered one, then reports the closing.
 */
package com.cyvelio.android.mvc;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;

public class VideoPlaybackActivity extends GEMGenericActivity {

	private VideoPlaybackViewData m_data;

	private VideoView m_videoView;
	private MediaController m_videoControl;

	/**
	 * -1 means no saved position. onPause stores the position in milliseconds, and onResume sets
	 * it back to -1 after seeking.
	 */
	private int  m_lastPos = -1;
	/**
	 * True only when playback was running at onPause, so onResume restarts only a video the user
	 * had not paused. Example: when playing at 12000 ms, onPause stores 12000 and true; onResume
	 * then seeks to 12000, starts, and resets both fields.
	 */
	private boolean    m_bVideoWasPaused = false;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (!GEMApplication.getInstance().isEngineInitialized()) {
			// Without an initialized engine the activity stays empty, with m_data and m_videoView
			// null, which is why the later lifecycle methods check them for null.
			return;
		}
		
		// Display the view.
		setContentView(R.layout.video_playback_view);
		
		// Get view data
		m_data = new VideoPlaybackViewData(getIntent().getExtras().getLong("gem.viewId"));
		// Both ids come from the extras set in VideoPlaybackViewData.createView.
		addActivityToStack(getIntent().getExtras().getLong("gem.activityId"), this);

        //Register this activity with the view data
        m_data.registerVideoPlaybackActivity(this);

		//Set title
		addTitleToActionBar(m_data.getTitle());
		
		m_videoView = (VideoView)findViewById(R.id.video);

		if (m_videoView != null) {
			// Go full screen when started in landscape
			if (getWindowManager() != null) {
				// onConfigurationChanged only handles later changes, so the starting orientation is
				// checked here.
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE && getSupportActionBar() != null && getWindow() != null) {
			        getSupportActionBar().hide();
			        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}

	        //Set video
	        Uri     uri = Uri.parse(m_data.getVideoPath());
	        m_videoView.setVideoURI(uri);
	
	        m_videoControl = new MediaController(this);
	        
	        //next button jumps to the end, prev button to the start
	        m_videoControl.setPrevNextListeners(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Seeking to getDuration() jumps to the end, and show() redisplays the
					// controller after the jump.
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
	
	        //Set media controller
	        m_videoControl.setAnchorView(m_videoView);
	        m_videoView.setMediaController(m_videoControl);
	        
	        //start play
	        m_videoView.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_videoView != null && m_lastPos >= 0) {
			m_videoView.seekTo(m_lastPos);
			m_lastPos = -1;
			if (m_bVideoWasPaused){
				m_videoView.start();
				m_bVideoWasPaused = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_videoView != null){
			m_lastPos = m_videoView.getCurrentPosition();
			if(m_videoView.isPlaying()){
				m_bVideoWasPaused = true;
				m_videoView.pause();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getSupportActionBar() != null && getWindow() != null) {
		    // full screen in landscape only
		    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
		        getSupportActionBar().hide();
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    }else{
		    	getSupportActionBar().show();
		    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    }
	    }	    
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Only a finger-down while the controller is hidden shows it; the event is passed to super
    	// in every case.
    	if (m_videoControl != null && 
    		ev.getAction() == MotionEvent.ACTION_DOWN && 
    		!m_videoControl.isShowing()){
    		m_videoControl.show();
    	}
		return super.onTouchEvent(ev);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregister and notify the GEM core that this view has been closed.
		if (m_data !=  null) { 
			// Compares with this, so a newer activity registered under the same view id stays
			// registered.
			if (m_data.getView() == this) {
				m_data.unregisterVideoPlaybackActivity(m_data.getViewId());
			}
			if (notifyCloseView()) {
				startDestroyActivityTimer();
			}
		}

		// Runs even when onCreate returned early and m_data is null.
		removeActivityFromStack(this);
	}

	@Override
	public void destroyActivity() {
		if (m_data != null) {
            // Notifies the engine only while no activity is registered for this view id. If
            // another activity has taken over the id, nothing is sent.
            if (m_data.getView() == null) {
                m_data.notifyCloseView();
            }
        }
	}
}
