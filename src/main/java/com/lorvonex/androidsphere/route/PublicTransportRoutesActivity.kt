/*
 * Shows a list of public transport routes for a view id taken from the launching intent and
 * forwards user actions to GEMPublicTransportRoutesView. onCreate registers this activity under
 * that id, creates a PublicTransportRoutesViewModel for the same id, loads it, and fills the
 * toolbar, settings icon and route list adapter from it. Taps on the settings button and on sort
 * menu items are posted through GEMSdk.post rather than called directly. The registry reaches this
 * screen back through the IRoutesView methods to refresh the list, toggle the progress bar, change
 * the toolbar text or close. It is told about the close once the activity is finishing.
 */
package com.lorvonex.androidsphere.route

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.PublicTransportRoutesActivityBinding
import com.lorvonex.androidsphere.route.adapters.PublicTransportRoutesAdapter
import com.lorvonex.androidsphere.route.viewmodel.PublicTransportRoutesViewModel
import com.lorvonex.androidsphere.utils.AppUtils

class PublicTransportRoutesActivity : GEMActivity(), IRoutesView {
    private lateinit var binding: PublicTransportRoutesActivityBinding
    private var publicTransportRoutesAdapter: PublicTransportRoutesAdapter? = null
    private lateinit var publicTransportRoutesViewModel: PublicTransportRoutesViewModel
    /**
     * Defaults to 0 when the intent has no "viewId" extra; the same value keys the registry, the
     * view model and the adapter.
     */
    var viewId: Long = 0
    private var viewType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PublicTransportRoutesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        binding.toolbar.overflowIcon?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_ATOP)
        viewId = intent.getLongExtra("viewId", 0)
        viewType = intent.getIntExtra("viewType", 0)
        // Registration lets the registry call this activity through the IRoutesView overrides
        // below; after recreation the same id is registered again.
        GEMPublicTransportRoutesView.registerView(viewId, this)
        // The factory passes viewId into the view model's constructor; asking it for any other
        // class throws IllegalArgumentException.
        val viewModelFactory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass == PublicTransportRoutesViewModel::class.java) {
                    @Suppress("UNCHECKED_CAST")
                    return PublicTransportRoutesViewModel(viewId) as T
                }
                throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
            }
        }
        publicTransportRoutesViewModel =
            ViewModelProvider(this, viewModelFactory).get(PublicTransportRoutesViewModel::class.java)

        // load() runs on every onCreate, before title, toolbarText and settingsIcon are read
        // below.
        publicTransportRoutesViewModel.load()

        // An empty title leaves toolbarTitle with its layout visibility.
        if (publicTransportRoutesViewModel.title.isNotEmpty()) {
            binding.toolbarTitle.isVisible = true
            binding.toolbarTitle.text = publicTransportRoutesViewModel.title
        }

        val routesList = binding.routesList
        routesList.layoutManager = LinearLayoutManager(this)
        publicTransportRoutesAdapter =
            PublicTransportRoutesAdapter(this, viewId, viewType, publicTransportRoutesViewModel)
        routesList.adapter = publicTransportRoutesAdapter
        val mapButtonsPadding =
            routesList.resources.getDimension(R.dimen.map_buttons_padding).toInt()
        val params = routesList.layoutParams as ViewGroup.MarginLayoutParams
        // Both margins are set to map_buttons_padding only under the night theme, otherwise reset
        // to 0.
        params.topMargin = if (isNightThemeOn) mapButtonsPadding else 0
        params.bottomMargin = if (isNightThemeOn) mapButtonsPadding else 0
        binding.publicTransportBarText.text = publicTransportRoutesViewModel.toolbarText

        // If changeBitmapColor returns null, the safe call yields null and the button is left
        // without an icon.
        binding.settingsIcon.icon =
            AppUtils.changeBitmapColor(
                publicTransportRoutesViewModel.settingsIcon,
                ContextCompat.getColor(this, R.color.default_text_color_config_dark)
            )?.toDrawable(binding.settingsIcon.resources)

        binding.settingsIcon.setOnClickListener {
            isBottomToTopAnimation = true
            GEMSdk.post { GEMPublicTransportRoutesView.didTapToolbarButton(viewId) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a finishing activity reports the close, so a destroy caused by a configuration
        // change keeps the registration for the recreated instance.
        if (isFinishing) {
            GEMPublicTransportRoutesView.onViewClosed(viewId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // All items share order 0, so they keep insertion order; their ids 0, 1 and 2 are what
        // didTapSortMenuItem later receives as itemId.
        val order = 0
        menu.add(Menu.NONE, 0, order, publicTransportRoutesViewModel.sortByTimeText)
        menu.add(Menu.NONE, 1, order, publicTransportRoutesViewModel.sortByDepartureTimeText)
        menu.add(Menu.NONE, 2, order, publicTransportRoutesViewModel.sortByTripDurationText)
        // Exclusive checking makes the group behave like radio buttons; menuSelectedItemIndex must
        // be 0 to 2, e.g. 1 checks the departure time item.
        menu.setGroupCheckable(Menu.NONE, true, true)
        menu.getItem(publicTransportRoutesViewModel.menuSelectedItemIndex).isChecked = true
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow is handled by the base class and not forwarded to the SDK.
        if (item.itemId == android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        GEMSdk.post { GEMPublicTransportRoutesView.didTapSortMenuItem(viewId, item.itemId) }
        // The item is checked at once on the UI thread, without waiting for the posted call to
        // run.
        item.isChecked = true
        return super.onOptionsItemSelected(item)
    }

    override fun refresh() {
        publicTransportRoutesAdapter?.refresh()
    }

    override fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun hideBusyIndicator() {
        binding.progressBar.visibility = View.GONE
    }

    override fun refreshSelectedItem(selectedIndex: Int) {
    }

    override fun refreshToolbarText(text: String) {
        binding.publicTransportBarText.text = text
    }

    /**
     * Finishing here makes the later onDestroy see isFinishing and call onViewClosed.
     */
    override fun close() {
        finish()
    }
}
