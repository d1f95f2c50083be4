package com.lorvonex.androidsphere.voices

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.VoicesActivityBinding
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.voices.adapters.VoicesListAdapter
import com.lorvonex.androidsphere.voices.viewmodel.VoicesActivityViewModel

class VoicesActivity : GEMActivity() {
    private lateinit var voicesViewModel: VoicesActivityViewModel
    private var viewId: Long = 0
    private var voicesListAdapter: VoicesListAdapter? = null
    private lateinit var binding: VoicesActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VoicesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // A missing extra leaves viewId at 0, and that id is still used to build the view model
        // and adapter and to register with GEMVoicesView.
        viewId = intent.getLongExtra("viewId", 0)

        // The factory passes viewId into the view model, and the provider returns the same
        // instance after recreation. Any class other than VoicesActivityViewModel is rejected.
        voicesViewModel = ViewModelProvider(
            this, object : ViewModelProvider.Factory {
                /** Factory pattern method, it is used to preserve the ViewModel object. **/
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass == VoicesActivityViewModel::class.java)
                        return VoicesActivityViewModel(viewId) as T
                    throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }
            }).get(VoicesActivityViewModel::class.java)

        voicesViewModel.listImageLoader.start()

        // Two columns are used only in landscape outside multi-window mode. Multi-window always
        // gets a single column.
        val isInMPMode = AppUtils.isInMultiWindowMode(this)
        var isPortrait = true
        var orientation = resources.configuration.orientation
        if (!isInMPMode && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false
        }
        val span = if (isPortrait) 1 else 2
        binding.voicesList.layoutManager = GridLayoutManager(this, span)
        (binding.voicesList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        voicesListAdapter = VoicesListAdapter(this, viewId, voicesViewModel)
        binding.voicesList.adapter = voicesListAdapter
        binding.voicesList.addItemDecoration(DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL));

        val title = GEMVoicesView.title(viewId)
        if (title.isNotEmpty()) {
            binding.toolbarTitle.visibility = View.VISIBLE
            binding.toolbarTitle.text = title
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Registration and loading happen here, after onCreate has built the adapter. load() must
        // run before setItems so the adapter receives the filled voicesList.
        GEMVoicesView.registerActivity(viewId, this)
        voicesViewModel.load()
        voicesListAdapter?.setItems(voicesViewModel.voicesList)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val isInMPMode = AppUtils.isInMultiWindowMode(this)
        var isPortrait = true
        if (!isInMPMode && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            isPortrait = false
        val span = if (isPortrait) 1 else 2
        // Span is recomputed with the same rule as onCreate. The list gets a new layout manager
        // instead of a changed span count.
        binding.voicesList.layoutManager = GridLayoutManager(this, span)
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs only when the activity is really closing, not when it is destroyed for
        // recreation while the view model survives.
        if (isFinishing) {
            voicesViewModel.onViewClosed()
            GEMVoicesView.onViewClosed(viewId)
        }
    }

    fun close() {
        finish()
    }

    fun refreshItem(index: Int) {
        // These refresh calls do nothing while the adapter is null.
        voicesListAdapter?.let { it.refreshItem(index) }
    }

    fun refreshItems() {
        voicesListAdapter?.let { it.refresh() }
    }

    fun refreshItemStatus(index: Int) {
        voicesListAdapter?.let { it.refreshItemStatus(index) }
    }

    fun refreshItemProgress(index: Int, progress: Float) {
        voicesListAdapter?.let { it.refreshItemProgress(index, progress) }
    }

    fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        binding.progressBar.visibility = View.GONE
    }
}
