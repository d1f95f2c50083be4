package com.lorvonex.androidsphere.upload

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.UploadActivityBinding
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

class UploadActivity : GEMActivity() {
    private lateinit var binding: UploadActivityBinding
    /**
     * Defaults to 0 when the intent has no "viewId" extra.
     */
    internal val viewId: Long by lazy { intent.getLongExtra("viewId", 0) }
    /**
     * Lazy so the intent extra is read only after the activity has its intent. The factory passes
     * viewId to the ViewModel.
     */
    private val uploadViewModel: UploadViewModel by lazy {
        ViewModelProvider(
            this, GEMViewModelFactory(viewId)
        )[UploadViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UploadActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.uploadToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // Lets GEMUploadView.close finish this activity. A recreated instance overwrites the entry
        // for the same viewId.
        GEMUploadView.registerActivity(viewId, this)

        binding.apply {
            lifecycleOwner = this@UploadActivity
            viewModel = uploadViewModel
            // Upload stays disabled while the email is null or blank.
            uploadViewModel.emailValue.observe(this@UploadActivity) { value ->
                uploadButton.isEnabled = !value.isNullOrBlank()
            }

            uploadButton.setOnClickListener {
                GEMSdkCall.execute {
                    GEMUploadView.didTapUploadButton(
                        viewId,
                        uploadNameInput.text.toString(),
                        uploadEmailInput.text.toString(),
                        uploadIssueDescription.text.toString()
                    )
                }
            }

            uploadNameInput.requestFocus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a real finish reports the close. A configuration change also destroys the activity
        // but recreates it for the same view.
        if (isFinishing) {
            GEMUploadView.onViewClosed(viewId)
        }
    }

    override fun defineFocusMap() {
        binding.apply {
            setCustomKeyListenerToView(uploadNameInput)
            setCustomKeyListenerToView(uploadEmailInput)
            setCustomKeyListenerToView(uploadIssueDescription)
            // UP.
            focusNavMap[EFocusKEY.Key_UP]?.apply {
                // Moving up from the first field wraps to the button.
                put(uploadNameInput, uploadButton)
                put(uploadEmailInput, uploadNameInput)
            }
            // DOWN.
            focusNavMap[EFocusKEY.Key_DOWN]?.apply {
                // Moving down from the button wraps to the first field.
                put(uploadButton, uploadNameInput)
                put(uploadNameInput, uploadEmailInput)
                put(uploadEmailInput, uploadIssueDescription)
            }
            // DEFAULT.
            focusNavMap[EFocusKEY.UNDEFINED]?.apply {
                put(uploadIssueDescription, uploadNameInput)
            }
        }
    }
}
