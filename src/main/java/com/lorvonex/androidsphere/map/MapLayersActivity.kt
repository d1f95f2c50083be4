/*
 * Shows the layers of one map view, named by the intent extra "viewId", as a grid of chapters with
 * header rows. onCreate registers with GEMMapLayersView under that id, binds the view model and
 * adapter, and submits a copy of the layer list. Each refresh method updates the view model's
 * selection, then submits a new copy.
 */
package com.lorvonex.androidsphere.map

import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.databinding.MapLayersActivityBinding
import com.lorvonex.androidsphere.map.adapters.MapLayersAdapter
import com.lorvonex.androidsphere.map.viewmodel.MapLayersViewModel
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

class MapLayersActivity : GEMActivity() {
    private lateinit var binding: MapLayersActivityBinding
    private lateinit var mapsLayersLayoutManager: GridLayoutManager
    /**
     * Read from the intent in onCreate. The lazy view model and adapter take it on first access,
     * so that access must come after the read.
     */
    private var viewId: Long = 0

    private val mapLayersViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId)).get(MapLayersViewModel::class.java)
    }

    private val mapLayersAdapter by lazy {
        MapLayersAdapter(viewId,this,mapLayersViewModel.chapterSizes)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MapLayersActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.mapLayersToolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        viewId = intent.getLongExtra("viewId", 0L)
        GEMMapLayersView.registerActivity(viewId, this)

        // This is the first access to the lazy view model, and it comes after viewId is set, so
        // the factory gets the real id.
        binding.model = mapLayersViewModel
        binding.lifecycleOwner = this
        binding.mapLayersListView.adapter = mapLayersAdapter

        // One column in portrait or when shown as a dialog, two otherwise.
        val columnSpan = if ((resources.configuration.orientation == ORIENTATION_PORTRAIT) ||
                isDialogActivity
        ) {
            1
        } else {
            2
        }

        mapsLayersLayoutManager = GridLayoutManager(this, columnSpan)
        // Headers span the full row when more than one column is shown
        mapsLayersLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // For example, with columnSpan 2 a header returns 2 and fills the row, while a layer
            // item returns 1 and takes half of it; with one column every position returns 1.
            override fun getSpanSize(position: Int): Int {
                return when {
                    mapLayersAdapter.getItemViewType(position) == MapLayersAdapter.MapLayersVHType.HeaderVH.ordinal && columnSpan > 1 -> {
                        2
                    }
                    else -> {
                        1
                    }
                }
            }
        }

        binding.mapLayersListView.layoutManager = mapsLayersLayoutManager
        // toList() submits a new list, so later changes to the view model's list do not alter what
        // the adapter holds.
        mapLayersAdapter.submitList(mapLayersViewModel.mapLayersList.toList())
        binding.mapLayersToolbarTitle.text = mapLayersViewModel.title
        binding.mapLayersListView.itemAnimator = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is skipped when the activity is only recreated for a configuration change. The
        // closed notification goes out 200 ms later on the UI handler.
        if (isFinishing) {
            GEMMapLayersView.unregisterActivity(viewId)
            GEMApplication.uiHandler.postDelayed({GEMMapLayersView.onViewClosed(viewId)},200)
        }
    }

    fun refreshItemsSelection(chapter: Int) {
        mapLayersViewModel.refreshSectionSelection(chapter)
        mapLayersAdapter.submitList(mapLayersViewModel.mapLayersList.toList())
    }

    fun refreshItemSelection(chapter: Int, index: Int) {
        mapLayersViewModel.refreshItemSelection(chapter, index)
        mapLayersAdapter.submitList(mapLayersViewModel.mapLayersList.toList())
    }
}
