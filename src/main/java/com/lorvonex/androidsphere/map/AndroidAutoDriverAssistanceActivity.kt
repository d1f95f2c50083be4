/*
 * Shows the driver assistance image and text full screen. Taps on the root or the container, and
 * the back gesture, each record the close time in GEMNavInfoView.driverAssistanceViewCloseTime
 * before finishing. closeDriverAssistanceView finishes without recording it.
 */
package com.lorvonex.androidsphere.map

import android.os.Bundle
import androidx.activity.addCallback
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.AndroidAutoDriverAssistanceActivityBinding
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel

class AndroidAutoDriverAssistanceActivity : GEMActivity(), IDriverAssistanceView {
    private var navInfoViewModel: NavInfoViewModel? = null
    private lateinit var binding: AndroidAutoDriverAssistanceActivityBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AndroidAutoDriverAssistanceActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // If this yields null, refreshDriverAssistanceImage skips all its work because of the
        // ?.run guard.
        navInfoViewModel = GEMNavInfoView.navInfoViewModel()

        refreshDriverAssistanceImage()

        binding.root.setOnClickListener {
            GEMNavInfoView.driverAssistanceViewCloseTime = System.currentTimeMillis()
            finish()
        }
        binding.adasContainer.setOnClickListener {
            GEMNavInfoView.driverAssistanceViewCloseTime = System.currentTimeMillis()
            finish()
        }

        onBackPressedDispatcher.addCallback(this) {
            GEMNavInfoView.driverAssistanceViewCloseTime = System.currentTimeMillis()
            finish()
        }
    }

    override fun closeDriverAssistanceView() {
        finish()
    }

    /**
     * binding is lateinit, so this must only be called after onCreate has inflated it.
     */
    fun refreshDriverAssistanceText(text: String) {
        setDriverAssistanceText(text, binding.adasText)
    }

    fun refreshDriverAssistanceImage() {
        navInfoViewModel?.run {
            // getDimension returns pixels as a Float, which is truncated to Int before being
            // passed as the load size.
            val driverAssistanceImageSize =
                resources.getDimension(R.dimen.android_auto_adas_image_size).toInt()
            loadDriverAssistanceImage(driverAssistanceImageSize)

            binding.apply {
                setDriverAssistanceImage(this@run, adasContainer, adasImage, null)
            }
        }
    }
}
