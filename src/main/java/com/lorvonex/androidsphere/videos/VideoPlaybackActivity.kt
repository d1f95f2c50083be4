/*
 * Plays one video whose URI and title come as intent extras, with a MediaController for the
 * transport controls. onCreate loads and starts the video; onPause saves the position and whether
 * it was playing, and onResume restores both through lastPos and videoWasPaused. Landscape hides
 * the action bar and goes fullscreen, and a touch-down reveals the controls.
 */
package com.lorvonex.androidsphere.videos

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.MediaController
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.VideoPlaybackActivityBinding

class VideoPlaybackActivity : GEMActivity() {

    private lateinit var binding: VideoPlaybackActivityBinding
    private lateinit var videoControl: MediaController
    /**
     * Set true only when onPause stopped a video that was playing, so onResume restarts playback
     * only in that case.
     */
    private var videoWasPaused: Boolean = false
    /**
     * -1 means no saved position; any value of 0 or more is a millisecond offset taken in onPause
     * and used once by onResume.
     */
    private var lastPos: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoPlaybackActivityBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)

        // A start in landscape gets the same hidden action bar and fullscreen flag that
        // onConfigurationChanged applies later.
        val orientation = resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            supportActionBar?.hide()
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        val videoPath = intent.extras?.getString("VIDEO_PATH")
        val videoName = intent.extras?.getString("VIDEO_NAME")

        videoControl = MediaController(this@VideoPlaybackActivity)

        // Without a VIDEO_PATH extra nothing is loaded or started, and the controller is never
        // attached.
        if (videoPath != null) {
            binding.video.setVideoURI(Uri.parse(videoPath))

            // The first lambda is the next button and seeks to the end; the trailing lambda is
            // previous and seeks to 0; show() keeps the controls visible after the seek.
            videoControl.setPrevNextListeners({
                binding.video.seekTo(binding.video.duration)
                videoControl.show()
            }) {
                binding.video.seekTo(0)
                videoControl.show()
            }

            videoControl.setAnchorView(binding.video)
            binding.video.setMediaController(videoControl)
            binding.video.start()
        }
        if (!videoName.isNullOrEmpty()) {
            binding.toolbarTitle.text = videoName
            binding.toolbarTitle.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped on the first resume after onCreate, because lastPos is still -1. Example: paused
        // at 42000 ms, this seeks to 42000, resets lastPos to -1 and restarts only if the video
        // had been playing.
        if (lastPos >= 0) {
            binding.video.seekTo(lastPos)
            lastPos = -1
            if (videoWasPaused) {
                binding.video.start()
                videoWasPaused = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        lastPos = binding.video.currentPosition
        if (binding.video.isPlaying) {
            videoWasPaused = true
            binding.video.pause()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        //if we changed to landscape, hide the system bars
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            supportActionBar?.hide()
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            //otherwise show the system bars again
            supportActionBar?.show()
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the initial press shows the controls; the event still goes to the superclass, so it
        // is not consumed here.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (!videoControl.isShowing) videoControl.show()
        }
        return super.onTouchEvent(event)
    }
}
