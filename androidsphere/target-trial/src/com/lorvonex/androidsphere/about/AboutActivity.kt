package com.lorvonex.androidsphere.about

import android.content.Intent
import android.os.Bundle

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.AboutActivityBinding
import com.lorvonex.androidsphere.web.WebActivity

class AboutActivity : GEMActivity() {

    private var _viewId: Long = 0L
    private lateinit var _aboutViewModel: AboutViewModel
    private lateinit var _binding: AboutActivityBinding

    /**
     * Called when the activity is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binding activity to data.
        _binding = AboutActivityBinding.inflate(layoutInflater)
        setContentView(_binding.root)

        // A missing extra gives viewId 0, which is then used for every native call.
        _viewId = intent.getLongExtra("viewId", 0)
        _aboutViewModel = AboutViewModel(_viewId)

        // Registered so that sendEmail can look this screen up by viewId to show the chooser.
        GEMAboutView.registerActivity(_viewId, this)

        _binding.viewModel = _aboutViewModel
        _binding.activity = this

        setSupportActionBar(_binding.toolbar)

        _aboutViewModel.load()

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }
    }

    fun clickOnMagicUrl() {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", _binding.cyveLioUrl.text)
        // With no top activity, the tap does nothing.
        val activity = GEMApplication.topActivity ?: return
        activity.startActivity(intent)
    }

    fun clickOnThirdPartyLicenses() {
        // The tap is passed on through GEMSdk.post rather than called directly here.
        GEMSdk.post { GEMAboutView.didTapField(_viewId, GEMAboutView.TAboutViewField.EThirdPartyLicenses.ordinal) }
    }

    fun clickOnContactEmail() {
        GEMSdk.post { GEMAboutView.didTapField(_viewId, GEMAboutView.TAboutViewField.ESupportEmail.ordinal) }
    }

    override fun onDestroy() {
        super.onDestroy()

        val isFinishing = isFinishing
        // Only a real finish ends the view. Unregistering first makes onViewClosed call
        // didCloseView after 200 ms unless another activity has registered this id by then.
        if (isFinishing) {
            GEMAboutView.unregisterActivity(_viewId)
            val activity = this
            GEMApplication.uiHandler.postDelayed({
                GEMAboutView.onViewClosed(activity._viewId)
            }, 200)
        }
    }
}
