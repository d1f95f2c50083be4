package com.lorvonex.androidsphere.status

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.AndroidAutoStatusActivityBinding
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Android auto status activity.
 */
class AndroidAutoStatusActivity : GEMActivity() {
    /**
     * Set in onCreate and used as the registry key, the native view id and the view model key.
     */
    private lateinit var binding: AndroidAutoStatusActivityBinding
    private lateinit var androidAutoStatusViewModel: AndroidAutoStatusViewModel
    var viewId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AndroidAutoStatusActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Falls back to 0 when the extra is missing, so a launch without it registers under id 0.
        viewId = intent.getLongExtra("viewId", 0)
        // Registered first so close() and popToView() can find this instance, and so a pending
        // onViewClosed for the same id sees it and skips the native close.
        GEMAndroidAutoStatusView.registerActivity(viewId, this)

        // The factory passes viewId into the view model, which the plain ViewModelProvider cannot
        // do.
        androidAutoStatusViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass == AndroidAutoStatusViewModel::class.java) {
                    return AndroidAutoStatusViewModel(viewId) as T
                } else {
                    throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }
            }
        }).get(AndroidAutoStatusViewModel::class.java)
        // Runs on every onCreate, including recreation, and the texts are read right after it
        // returns.
        androidAutoStatusViewModel.load()

        binding.appName.text = androidAutoStatusViewModel.applicationNameText
        binding.connectedText.text = androidAutoStatusViewModel.connectedToAndroidAutoText
        // Kotlin uppercase() ignores the device locale.
        binding.disconnectButton.text = androidAutoStatusViewModel.disconnectText.uppercase()
        binding.iAmNotDrivingButton.text = androidAutoStatusViewModel.iAmNotDrivingText
        binding.iAmNotDrivingDescription.text = androidAutoStatusViewModel.iAmNotDrivingDescription

        AppUtils.setBackgroundColor(binding.iAmNotDrivingButton.background, ContextCompat.getColor(this, R.color.color_primary))

        binding.disconnectButton.setOnClickListener {
            // The enum ordinal is sent as the field code, so reordering
            // TAndroidAutoStatusViewField changes what is reported.
            GEMSdk.post {
                GEMAndroidAutoStatusView.didTapField(
                    viewId,
                    GEMAndroidAutoStatusView.TAndroidAutoStatusViewField.EDisconnect.ordinal
                )
            }
        }

        binding.iAmNotDrivingButton.setOnClickListener {
            GEMSdk.post {
                GEMAndroidAutoStatusView.didTapField(
                    viewId,
                    GEMAndroidAutoStatusView.TAndroidAutoStatusViewField.EIAmNotDriving.ordinal
                )
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Sent after onCreate has finished, when the texts and listeners are already set.
        GEMSdk.post { GEMAndroidAutoStatusView.didCreateView(viewId) }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Skipped on configuration changes, where onCreate registers the same viewId again.
        if (this.isFinishing) {
            GEMAndroidAutoStatusView.unregisterActivity(viewId)
            // The 200 ms delay lets a new activity with the same id register first, so
            // onViewClosed does not report a close.
            GEMApplication.uiHandler.postDelayed({
                GEMAndroidAutoStatusView.onViewClosed(viewId)
            }, 200)
        }
    }

    /**
     * Back is ignored, so this screen is left only through finish().
     */
    override fun onBackPressed() {
        // DO NOTHING
    }

    override fun setToolbarColor() {
        // Intentionally not implemented
    }
}
