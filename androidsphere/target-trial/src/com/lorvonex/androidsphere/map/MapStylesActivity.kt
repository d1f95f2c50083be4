package com.lorvonex.androidsphere.map

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.MapStylesActivityBinding
import com.lorvonex.androidsphere.map.adapters.MapStylesListAdapter
import com.lorvonex.androidsphere.map.viewmodel.MapStylesActivityViewModel
import com.lorvonex.androidsphere.map.viewmodel.MapStylesViewModel

class MapStylesActivity : GEMActivity() {

    private lateinit var binding: MapStylesActivityBinding
    private var mapStylesListAdapter: MapStylesListAdapter? = null
    private lateinit var mapStylesViewModel: MapStylesActivityViewModel
    private var viewId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MapStylesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // Missing extras fall back to viewId 0 and aspectRatio 0f.
        viewId = intent.getLongExtra("viewId", 0L)
        GEMMapStylesView.registerActivity(viewId,this)

        val aspectRatio = intent.getFloatExtra("aspectRatio", 0f)

        // Builds only MapStylesActivityViewModel and throws for any other class; ViewModelProvider
        // returns an existing instance for this owner before calling it.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass != MapStylesActivityViewModel::class.java) {
                    throw IllegalArgumentException(
                        "Factory cannot make ViewModel of type " + modelClass.simpleName
                    )
                }
                return MapStylesActivityViewModel(viewId, aspectRatio) as T
            }
        }
        mapStylesViewModel =
            ViewModelProvider(this,factory).get(MapStylesActivityViewModel::class.java)

        // Two columns in landscape, one in any other orientation.
        val layoutManager = GridLayoutManager(this,  if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            2
        else
            1)
        binding.mapStylesList.layoutManager = layoutManager

        (binding.mapStylesList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The adapter stays null until here, so refresh calls made before onCreate do nothing.
        mapStylesListAdapter = MapStylesListAdapter(this,viewId,mapStylesViewModel)
        binding.mapStylesList.adapter = mapStylesListAdapter

        // The title is read from MapStylesViewModel's shared title. The toolbar title is shown
        // only when that title is non-empty.
        mapStylesViewModel.loadTitle(mapStylesViewModel.viewId)
        if(!MapStylesViewModel.title.isNullOrEmpty()) {
            binding.toolbarTitle.visibility = View.VISIBLE
            binding.toolbarTitle.text = MapStylesViewModel.title
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only when the activity is finishing, not on recreation. The view model is closed
        // before the view is notified.
        if (isFinishing) {
            mapStylesViewModel.onViewClosed()
            GEMMapStylesView.onViewClosed(viewId)
        }
    }

    /**
     * Swaps in a new layout manager so the column count follows the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        binding.mapStylesList.layoutManager = GridLayoutManager(this,  if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            2
        else
            1)
        super.onConfigurationChanged(newConfig)
    }

    fun close() {
        finish()
    }

    fun refreshItems() {
        mapStylesListAdapter?.refresh()
    }

    fun refreshItem(index : Int) {
        mapStylesListAdapter?.refreshItem(index)
    }

    fun refreshItemStatus(index : Int) {
        mapStylesListAdapter?.refreshItemStatus(index)
    }

    fun refreshItemProgress(index : Int, progress:Float) {
        mapStylesListAdapter?.refreshItemProgress(index, progress)
    }

    fun refreshItemStatusColor(index : Int, color:Int) {
        mapStylesListAdapter?.refreshItemStatusColor(index, color)
    }

    fun refreshItemActions(index : Int) {
        mapStylesListAdapter?.refreshItemActions(index)
    }

    fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        binding.progressBar.visibility = View.GONE
    }
}
