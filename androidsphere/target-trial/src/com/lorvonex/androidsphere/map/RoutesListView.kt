package com.lorvonex.androidsphere.map

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.route.GEMPublicTransportRoutesView
import com.lorvonex.androidsphere.route.IRoutesView
import com.lorvonex.androidsphere.route.adapters.PublicTransportRoutesAdapter
import com.lorvonex.androidsphere.route.viewmodel.PublicTransportRoutesViewModel
import com.lorvonex.androidsphere.utils.IOnSnapPositionChangeListener
import com.lorvonex.androidsphere.utils.SnapOnScrollListener

/**
 * The public transport routes shown over the map (the engine's horizontal map list): one route a page in the
 * horizontal list of MapActivity; the route snapped to is the one selected.
 */
class RoutesListView(private val parent: MapActivity) : IRoutesView {
    private val snapHelper = PagerSnapHelper()
    private var routesAdapter: PublicTransportRoutesAdapter? = null
    private var snapOnScrollListener: SnapOnScrollListener? = null
    private var viewId: Long = 0
    private var viewModel: PublicTransportRoutesViewModel? = null

    fun openRoutesListView(viewId: Long, viewType: Int) {
        this.viewId = viewId
        GEMPublicTransportRoutesView.registerView(viewId, this)

        val viewModel = ViewModelProvider(parent, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return PublicTransportRoutesViewModel(viewId) as T
            }
        })[viewId.toString(), PublicTransportRoutesViewModel::class.java]
        this.viewModel = viewModel

        routesAdapter = PublicTransportRoutesAdapter(parent, viewId, viewType, viewModel)

        parent.contentMainBinding.horizontalMapList.apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(this@RoutesListView.parent, LinearLayoutManager.HORIZONTAL, false)
            snapHelper.attachToRecyclerView(this)
            adapter = routesAdapter
            snapOnScrollListener = SnapOnScrollListener(
                snapHelper,
                SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE,
                object : IOnSnapPositionChangeListener {
                    override fun onSnapPositionChange(position: Int) {
                        GEMSdk.post { GEMPublicTransportRoutesView.didSelectItem(viewId, position) }
                    }
                }
            ).also { addOnScrollListener(it) }
        }
    }

    fun themeChanged(isNightThemeOn: Boolean) {
        routesAdapter?.notifyDataSetChanged()
    }

    override fun close() {
        parent.contentMainBinding.horizontalMapList.apply {
            visibility = View.GONE
            snapOnScrollListener?.let { removeOnScrollListener(it) }
            adapter = null
        }
        snapHelper.attachToRecyclerView(null)
        routesAdapter = null
        GEMPublicTransportRoutesView.onViewClosed(viewId)
    }

    override fun refresh() {
        routesAdapter?.refresh()
    }

    override fun refreshSelectedItem(selectedIndex: Int) {
        parent.contentMainBinding.horizontalMapList.scrollToPosition(selectedIndex)
    }

    // The map list has no toolbar of its own: the text is kept with the routes for their next binding.
    override fun refreshToolbarText(text: String) {
        viewModel?.toolbarText = text
    }

    override fun showBusyIndicator() {
        parent.contentMainBinding.progressBar.visibility = View.VISIBLE
    }

    override fun hideBusyIndicator() {
        parent.contentMainBinding.progressBar.visibility = View.GONE
    }
}
