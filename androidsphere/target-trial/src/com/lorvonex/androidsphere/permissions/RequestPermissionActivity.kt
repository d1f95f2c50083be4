package com.lorvonex.androidsphere.permissions

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.RequestPermissionActivityBinding

/**
 * Activity showing the title and message of a native permission request view
 *
 */
class RequestPermissionActivity() : GEMActivity() {

    private lateinit var binding: RequestPermissionActivityBinding

    private lateinit var requestPermissionViewModel: RequestPermissionViewModel

    private var viewId: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RequestPermissionActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Falls back to 0 when the launching intent has no "viewId" extra.
        viewId = intent.getLongExtra("viewId", 0L)
        GEMRequestPermissionView.registerActivity(viewId, this)

        requestPermissionViewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // This factory builds only RequestPermissionViewModel, bound to this viewId.
                    // Any other class throws IllegalArgumentException.
                    return modelClass.takeIf { it == RequestPermissionViewModel::class.java }?.let { RequestPermissionViewModel(viewId) as T }
                        ?: throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }
            }
        )[RequestPermissionViewModel::class.java]

        // styling action bar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        requestPermissionViewModel.load()
        // Title and message are read right after load(). The toolbar title view becomes visible
        // only for a non-empty title.
        if (requestPermissionViewModel.title.isNotEmpty()) {
            binding.toolbarTitle.visibility = android.view.View.VISIBLE
            binding.toolbarTitle.text = requestPermissionViewModel.title
        }

        binding.requestPermissionMessage.text = requestPermissionViewModel.message

    }


    override fun onDestroy() {
        super.onDestroy()
        // Only a finishing activity reports the close. A destroy without finishing keeps the map
        // entry, so the re-created activity reuses it and the native side never sees a second
        // close.
        if (isFinishing) GEMRequestPermissionView.onViewClosed(viewId)
    }

}
