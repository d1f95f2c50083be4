package com.lorvonex.androidsphere.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.LoginActivityBinding
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

/**
 * The activation key screen that GEMLoginView opens: the engine's text, a field for the key, the activation button
 * and the link where a key is got. The key goes to the engine, which alone decides; on success the screen closes,
 * on failure it stays with the key marked wrong.
 */
class LoginActivity : GEMActivity() {
    private lateinit var binding: LoginActivityBinding
    private var viewId: Long = 0
    private var isViewDestroyed = false

    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId)).get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewId = intent.getLongExtra("viewId", 0L)
        GEMLoginView.registerActivity(viewId, this)
        loginViewModel.load()

        binding.activationKeyText.text = loginViewModel.activationKeyText
        binding.activationKeyInput.hint = loginViewModel.activationKeyHint
        binding.activationButton.text = loginViewModel.activationButtonText
        binding.activationKeyUrl.text = loginViewModel.activationKeyUrl
        binding.activationKeyUrl.isVisible = loginViewModel.activationKeyUrl.isNotEmpty()
        binding.activationKeyUrl.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(loginViewModel.activationKeyUrl)))
        }
        binding.activationButton.setOnClickListener {
            binding.activationKeyInput.error = null
            val key = binding.activationKeyInput.text?.toString().orEmpty().trim()
            GEMSdk.post { GEMLoginView.didTapActivationButton(viewId, key) }
        }
    }

    fun onRegistrationSuccess() {
        finish()
    }

    fun onRegistrationFail() {
        binding.activationKeyInput.error = getString(R.string.activation_failed)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a finishing activity reports the close, once.
        if (isFinishing && !isViewDestroyed) {
            isViewDestroyed = true
            GEMLoginView.onViewClosed(viewId)
        }
    }
}
