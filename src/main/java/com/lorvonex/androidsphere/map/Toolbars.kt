/*
 * Builds and updates the map screen's toolbars, all of them views already held by the activity's
 * content binding. openToolbar reads the toolbar type from ToolbarViewModel and hands off to a
 * setup method. That method tags a container with the view id, registers it with GEMToolbarView,
 * fills it from the view model and wires taps to lambdas sent through GEMSdk.post. Later refresh,
 * show, hide and close calls find their container by matching its tag against the view id.
 * ConstraintSet edits keep the compass, speed panel and bottom-left button placed around the shown
 * bars, and a 100 ms handler loop drives the right button's count-down.
 */
package com.lorvonex.androidsphere.map

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.speech.RecognizerIntent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.graphics.drawable.toDrawable
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.marginBottom
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.ChooseRouteTypeItemBinding
import com.lorvonex.androidsphere.databinding.ContentMainBinding
import com.lorvonex.androidsphere.directions.model.ChooseRouteTypeItem
import com.lorvonex.androidsphere.map.GEMToolbarView.TToolbarButtonType
import com.lorvonex.androidsphere.map.GEMToolbarView.TToolbarType
import com.lorvonex.androidsphere.map.model.BottomToolbarButtonData
import com.lorvonex.androidsphere.map.viewmodel.ToolbarViewModel
import com.lorvonex.androidsphere.search.SearchFragment
import com.lorvonex.androidsphere.utils.AppUtils

import java.util.Locale

/**
 * Works only on views reached through parentActivity.contentMainBinding. Apart from the vehicle
 * PopupWindow, it keeps no view references of its own, so every method looks its views up again on
 * each call.
 */
class Toolbars (private val parentActivity: MapActivity) {
    /**
     * Scoped to the activity, so the same ToolbarViewModel is returned for every Toolbars built on
     * that activity while its ViewModelStore lives. The factory ignores modelClass and the cast is
     * unchecked, which holds only because the indexer asks for ToolbarViewModel::class.java.
     */
    var toolbarViewModel: ToolbarViewModel = ViewModelProvider(parentActivity, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ToolbarViewModel() as T
    })[ToolbarViewModel::class.java]
    /**
     * Holds the vehicle choice popup for the route overview toolbar. It is created on the first
     * route overview open, rebuilt by refreshVehicleMenu, and dismissed and set to null when that
     * toolbar is hidden, so the next open builds it from current view model data.
     */
    private var routeOverviewVehicleWindow: PopupWindow? = null
    /**
     * While true, updateRightButtonProgress neither updates nor reschedules, so the chain of
     * delayed ticks ends. resumeRightButtonCountDownTimer starts a new one.
     */
    private var rightButtonCountDownTimerIsPaused = false
    /**
     * Milliseconds left in the right button's count-down. Each tick subtracts 100 from it.
     */
    private var rightButtonRemainingTime = 0f
    /**
     * Records the view id last passed to setBottomToolbar.
     */
    private var bottomToolbarViewId = 0L
    /**
     * Starting length of the count-down in milliseconds and the divisor for the progress
     * percentage. Setting it to 0 makes the next tick stop, which is how taps, closing and
     * refreshRightButton cancel a running count-down.
     */
    private var rightButtonTotalTime = 0f
    /**
     * Both checks use equality, so an item whose text or image changed counts as a different item:
     * DiffUtil removes and inserts it rather than rebinding it in place.
     */
    private val chooseRouteTypeDiffCallback = object : DiffUtil.ItemCallback<ChooseRouteTypeItem>() {
        override fun areItemsTheSame(oldItem: ChooseRouteTypeItem, newItem: ChooseRouteTypeItem) = oldItem == newItem

        override fun areContentsTheSame(oldItem: ChooseRouteTypeItem, newItem: ChooseRouteTypeItem) = oldItem == newItem
    }

    /**
     * toolbarType is an Int compared with enum ordinals. A type matching none of the branches
     * shows no toolbar, because the when has no else.
     */
    fun openToolbar(viewId : Long) {
        toolbarViewModel.loadToolbarType(viewId)
        // The status bar height is cached on the activity before any setup method runs, so the
        // margins computed below use the current value.
        parentActivity.statusBarSize = parentActivity.getStatusBarHeight()

        when (toolbarViewModel.toolbarType) {
            // The route overview and better-route types share one layout. The flag switches the
            // latter to a single right button.
            TToolbarType.ERouteOverviewTop.ordinal -> {
                setRouteOverviewTopToolbar(viewId, false)
            }

            TToolbarType.EBetterRoute.ordinal -> {
                setRouteOverviewTopToolbar(viewId, true)
            }

            // All six waypoint-like types share the waypoint selection toolbar. They differ only
            // in what loadAddWaypointTopToolbar puts into the view model.
            TToolbarType.ESetDepartureWaypoint.ordinal, TToolbarType.ESetIntermediateWaypoint.ordinal, TToolbarType.ESetDestinationWaypoint.ordinal,
            TToolbarType.ESetHome.ordinal, TToolbarType.ESetWork.ordinal, TToolbarType.ESetParkedCar.ordinal -> {
                setAddWaypointTopToolbar(viewId)
            }

            TToolbarType.ESetRoadblock.ordinal -> {
                setDefineRoadblockTopToolbar(viewId)
            }

            // Both bottom types share customBottomToolbar. setBottomToolbar works out again from
            // the type whether the route overview button set is loaded.
            TToolbarType.EMapBottom.ordinal, TToolbarType.ERouteOverviewBottom.ordinal -> {
                setBottomToolbar(viewId, toolbarViewModel.toolbarType)
            }

            TToolbarType.EMapTop.ordinal -> {
                setMapTopToolbar(viewId)
            }
        }
    }

    // METHODS FOR OPENING THE DIFFERENT TYPES OF TOOLBARS
    private fun setMapTopToolbar(viewId: Long) {
        // Fills the search-bar top toolbar. Layout and view model load come first, then the icons,
        // colors and listeners. The bar is made visible last, and only after that are the height
        // and didCreateView posted.
        val binding = parentActivity.contentMainBinding.mapTopToolbar
        val mapTopToolbarContainer = binding.root
        mapTopToolbarContainer.tag = viewId
        GEMToolbarView.registerToolbar(viewId, mapTopToolbarContainer)
        val mapsButtonsPadding = parentActivity.resources.getDimension(R.dimen.map_buttons_padding).toInt()

        // Copies the current layout params into new ConstraintLayout.LayoutParams, keeps their
        // start, end and bottom margins, and sets the top margin to status bar plus padding. For
        // example, a 63 px status bar and 16 px padding give a 79 px top margin.
        val offsetToolbarWithStatusBarHeight: (Int) -> Unit = { statusBarHeight: Int ->
            ConstraintLayout.LayoutParams(mapTopToolbarContainer.layoutParams).apply {
                setMargins(marginStart, statusBarHeight + mapsButtonsPadding, marginEnd, bottomMargin)
            }.also {
                mapTopToolbarContainer.layoutParams = it
                mapTopToolbarContainer.requestLayout()
            }
        }
        // The lambda goes to the activity's getStatusBarHeight overload that takes a callback,
        // rather than using the cached value.
        parentActivity.getStatusBarHeight(offsetToolbarWithStatusBarHeight)

        // The clear and microphone items are looked up right after inflating, because both come
        // from this menu resource.
        binding.searchBar.inflateMenu(R.menu.map_search_bar_menu)
        val clearIcon = binding.searchBar.menu.findItem(R.id.clear_icon)
        val voiceIcon = binding.searchBar.menu.findItem(R.id.microphone_icon)

        toolbarViewModel.loadMapTopToolbar(viewId)
        // A null result from GEMSdkCall.execute is treated as offline, which selects the offline
        // search icon.
        val appRunsOnline = GEMSdkCall.execute { GEMApplication.applicationContext.appRunsOnline() } ?: false

        binding.searchBar.hint = toolbarViewModel.mapTopToolbarSearchBarHint
        binding.searchBar.navigationIcon = ContextCompat.getDrawable(parentActivity, appRunsOnline.let { if (it) R.drawable.ic_search_online else R.drawable.ic_search_offline })
        binding.searchBar.setText(toolbarViewModel.mapTopToolbarSearchBarText)
        // A left button is shown only when the view model supplies an image. Its badge and
        // progress are then drawn from view model state. Without an image, both the button and its
        // clickable container are hidden.
        if (toolbarViewModel.mapTopToolbarLeftButtonImage != null) {
            binding.leftButton.visibility = View.VISIBLE
            // The bitmap is recolored white before use. If changeBitmapColor returns null, the
            // safe call leaves the button with no icon.
            binding.leftButton.icon = (AppUtils.changeBitmapColor(toolbarViewModel.mapTopToolbarLeftButtonImage, Color.WHITE))?.toDrawable(parentActivity.resources)
            renderTopLeftButtonBadge()
            renderTopLeftButtonProgress()
        }
        else {
            binding.leftButton.visibility = View.GONE
            binding.leftButtonContainer.visibility = View.GONE
        }
        if (toolbarViewModel.mapTopToolbarRightButtonImage != null) {
            binding.rightButton.visibility = View.VISIBLE
            binding.rightButton.icon = (AppUtils.changeBitmapColor(toolbarViewModel.mapTopToolbarRightButtonImage, Color.WHITE))?.toDrawable(parentActivity.resources)
        }
        else
            binding.rightButton.visibility = View.GONE
        // The clear icon shows only when there is search text. The voice icon below uses the
        // opposite test, so at most one of them is visible at a time.
        clearIcon.isVisible = toolbarViewModel.mapTopToolbarSearchBarText.isNotEmpty()
        // Clearing empties the field locally and hides the clear icon before the engine is told,
        // so the UI responds without waiting for the posted call.
        clearIcon.setOnMenuItemClickListener {
            binding.searchBar.setText("")
            it.isVisible = false
            GEMSdk.post(clearSearchBarAction(viewId))
            true
        }
        // Initialise the voice icon on the 'MapTopToolbar'
        if (AppUtils.isSearchByVoiceEnabled && !searchByVoiceCaughtException()) {
            // Reached only when voice search is enabled and no earlier launch failure is stored in
            // preferences. Once the flag has been written, later setups leave the microphone
            // untouched.
            voiceIcon.isVisible = toolbarViewModel.mapTopToolbarSearchBarText.isEmpty() && AppUtils.isSearchByVoiceEnabled

            voiceIcon.setOnMenuItemClickListener {
                // Asks for a free-form speech model in the default locale's BCP 47 tag. If
                // searchByVoiceResultLauncher is null, the safe call skips the launch and nothing
                // happens.
                try {
                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
                    parentActivity.searchByVoiceResultLauncher?.launch(intent)
                } catch (e: Exception) {
                    // save the fact that the current device doesn't support running search by voice
                    voiceIcon.isVisible = false
                    // The preference key written here is the one searchByVoiceCaughtException
                    // reads, so the failure persists across toolbar setups.
                    PreferenceManager.getDefaultSharedPreferences(parentActivity).edit { putBoolean("search_by_voice_caught_exception", true) }
                }
                true
            }
        }

        // Initialise the text size of the search bar (it's different on tablets)
        // search_bar_text_view -> Is the ID of the TextView component inside the SearchBar
        val textView = binding.searchBar.findViewById<TextView>(com.google.android.material.R.id.open_search_bar_text_view)
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it twice.
        if (parentActivity.resources.getBoolean(R.bool.isTablet))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parentActivity.resources.getDimension(R.dimen.standard_text_size_dp))

        // The tint follows isNightThemeOn. changeTheme calls the same method so both paths agree.
        setMapTopToolbarSearchBarBackground()
        // Change color on night mode
        if (parentActivity.isNightThemeOn) {
            // The color filter goes on the navigationIcon set a few lines earlier. Setting the
            // icon again after this point would drop the tint.
            textView.setTextColor(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_dark))
            textView.setHintTextColor(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_dark))
            binding.searchBar.navigationIcon?.colorFilter =
                PorterDuffColorFilter(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_dark), PorterDuff.Mode.SRC_ATOP)
            clearIcon.setIcon(R.drawable.ic_close_night)
            voiceIcon.setIcon(R.drawable.ic_microphone_night)
        }
        else {
            textView.setTextColor(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_light))
            textView.setHintTextColor(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_light))
            binding.searchBar.navigationIcon?.colorFilter =
                PorterDuffColorFilter(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_light), PorterDuff.Mode.SRC_ATOP)
            clearIcon.setIcon(R.drawable.ic_close)
            voiceIcon.setIcon(R.drawable.ic_microphone)
        }

        // The root and the search bar both report didTapSearchField, and the left container and
        // the left button both report didTapLeftButton, so taps on the larger areas act like taps
        // on their inner controls.
        mapTopToolbarContainer.setOnClickListener { GEMSdk.post(mapTopToolbarRootAction(viewId)) }
        binding.searchBar.setOnClickListener { GEMSdk.post(mapTopToolbarSearchBarAction(viewId)) }
        binding.leftButtonContainer.setOnClickListener { GEMSdk.post(mapTopToolbarLeftButtonContainerAction(viewId)) }
        binding.leftButton.setOnClickListener { GEMSdk.post(mapTopToolbarLeftButtonAction(viewId)) }
        binding.rightButton.setOnClickListener { GEMSdk.post(mapTopToolbarRightButtonAction(viewId)) }

        mapTopToolbarContainer.visibility = View.VISIBLE
        // Bar height is the toolbar_height dimension plus the live status bar height. It is posted
        // together with didCreateView, with the height set first.
        val mapTopToolbarHeight = parentActivity.resources.getDimension(R.dimen.toolbar_height).toInt() + parentActivity.getStatusBarHeight()
        GEMSdk.post {
            parentActivity.setTopBarHeight(mapTopToolbarHeight)
            GEMToolbarView.didCreateView(viewId)
        }

        // The compass and, when the navigation panel is shown, the speed panels are constrained
        // below this toolbar.
        setCompassUnderToolbar(R.id.map_top_toolbar)

        setSpeedPanelUnderToolbar(R.id.map_top_toolbar)
    }

    /**
     * Fills the route overview top toolbar. With isBetterRoute the toolbar shrinks to a single
     * wrap-content right button. Otherwise it shows the left button, the route description and a
     * weighted right button. The right button's enabled state and progress come from the view
     * model either way.
     */
    private fun setRouteOverviewTopToolbar(viewId: Long, isBetterRoute: Boolean) {
        val binding = parentActivity.contentMainBinding.routeOverviewTopToolbar
        val routeOverviewTopToolbarContainer = binding.root
        routeOverviewTopToolbarContainer.tag = viewId
        GEMToolbarView.registerToolbar(viewId, routeOverviewTopToolbarContainer)
        // Add margin in the top for the height of the status bar and 0.7 mm
        (routeOverviewTopToolbarContainer.layoutParams as ViewGroup.MarginLayoutParams)
            .apply {
                // The layout params are changed in place rather than replaced, so requestLayout
                // below is needed for the new top margin to be laid out.
                val statusBarHeight = parentActivity.getStatusBarHeight()
                val routeOverviewTopToolbarForwardBackwardMargin = AppUtils.getSizeInPixelsFromMM(0.7f)
                setMargins(routeOverviewTopToolbarContainer.marginStart, statusBarHeight + routeOverviewTopToolbarForwardBackwardMargin, routeOverviewTopToolbarContainer.marginEnd, routeOverviewTopToolbarContainer.marginBottom)
            }
        routeOverviewTopToolbarContainer.requestLayout()

        toolbarViewModel.loadRouteOverviewTopToolbar(viewId)

        // Create the transport type menu if it doesn't exist yet
        if (routeOverviewVehicleWindow == null)
            // An existing popup is kept across opens. It is rebuilt only by refreshVehicleMenu or
            // after hideToolbar has cleared it.
            createTransportTypeMenu()


        // Night and day differ only in the description background, the icon tint and the from/to
        // text colors.
        if (parentActivity.isNightThemeOn) {
            AppUtils.setBackgroundColor(binding.routeDescriptionContainer.background, ContextCompat.getColor(parentActivity, R.color.map_button_color_dark))
            val lightGray = ContextCompat.getColor(parentActivity, R.color.light_gray_color)
            binding.transportModeIcon.setColorFilter(ContextCompat.getColor(parentActivity, R.color.map_icon_color_dark))
            binding.from.setTextColor(lightGray)
            binding.to.setTextColor(lightGray)
        } else {
            AppUtils.setBackgroundColor(binding.routeDescriptionContainer.background, ContextCompat.getColor(parentActivity, R.color.map_button_color))
            val darkGray = ContextCompat.getColor(parentActivity, R.color.dark_gray_color)
            binding.transportModeIcon.setColorFilter(ContextCompat.getColor(parentActivity, R.color.map_icon_color))
            binding.from.setTextColor(darkGray)
            binding.to.setTextColor(darkGray)
        }

        // Does nothing until the popup exists. notifyDataSetChanged makes the rows rebind, so the
        // radio buttons reflect the selected index currently held in the view model.
        binding.transportModeIcon.setOnClickListener {
            // Toggle route type menu
            if (routeOverviewVehicleWindow != null) {
                // Notify the RecyclerView about the changed data
                val dialogView = routeOverviewVehicleWindow!!.contentView.findViewById<RecyclerView>(R.id.dialog_list)
                if (dialogView.adapter != null)
                    dialogView.adapter!!.notifyDataSetChanged()

                // Tapping the icon again while the popup is showing closes it, so the icon works
                // as a toggle.
                if (routeOverviewVehicleWindow!!.isShowing)
                    routeOverviewVehicleWindow!!.dismiss()
                else {
                    binding.routeDescriptionContainer.let {
                        showChooseTransportTypeMenu(it)
                    }
                }
            }
        }
        // The progress bar starts full. A count-down started later lowers it.
        binding.rightButtonProgress.progress = 100
        // Both branches reset every property they touch, because the same views are reused when
        // switching between the better-route and normal layouts.
        if (isBetterRoute) {
            // Left button (icon)
            binding.leftButton.visibility = GONE
            // Hide the route description container
            binding.routeDescriptionContainer.visibility = GONE
            // Set wrap_content width for root toolbar
            binding.root.apply {
                // Wrap-content width lets the root shrink to the single right button, since the
                // left button and the description are gone.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                requestLayout()
            }
            // Set wrap_content width and text for 'right button'
            binding.rightButton.apply {
                // All margins are zeroed, including the start and end margins that RTL layouts
                // use, so the button fills the shrunken root.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = 0
                    rightMargin = 0
                    topMargin = 0
                    bottomMargin = 0
                    marginStart = 0
                    marginEnd = 0
                }

                val horizontalMargin = parentActivity.resources.getDimension(R.dimen.list_item_padding).toInt()
                setPadding(horizontalMargin, 0, horizontalMargin, 0)
                // Locale.ROOT makes the uppercasing independent of the device language. For
                // example, a lowercase i does not become a dotted capital under Turkish rules.
                text = toolbarViewModel.routeOverviewTopToolbarRightButtonText.uppercase(Locale.ROOT)
            }
        }
        else {
            // Left button
            binding.leftButton.visibility = VISIBLE
            // Show the route description container
            binding.routeDescriptionContainer.visibility = VISIBLE
            // Set route description onClick listener
            binding.routeDescriptionContainer.setOnClickListener { GEMSdk.post(routeOverviewDescriptionAction(viewId)) }
            // Set match_parent width for root toolbar
            binding.root.apply {
                // Match-parent width undoes the wrap-content width that a previous better-route
                // open may have set on the shared view.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                requestLayout()
            }
            // Set 0 (weighted) width and text for 'right button'
            binding.rightButton.apply {
                // A width of 0 is match-constraints in ConstraintLayout, so the horizontal weights
                // set by changeButtonsConstraints decide the button's share of the row.
                layoutParams.width = 0

                // The same padding value is used on all four sides, again covering both the
                // left/right and the start/end margins.
                val horizontalMargin = parentActivity.resources.getDimension(R.dimen.map_buttons_padding).toInt()
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = horizontalMargin
                    rightMargin = horizontalMargin
                    topMargin = horizontalMargin
                    bottomMargin = horizontalMargin
                    marginStart = horizontalMargin
                    marginEnd = horizontalMargin
                }

                val buttonPadding = parentActivity.resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
                setPadding(buttonPadding, 0, buttonPadding, 0)
                text = toolbarViewModel.routeOverviewTopToolbarRightButtonText
            }

            // Left button onClick listener
            binding.leftButton.setOnClickListener { GEMSdk.post(routeOverviewLeftButtonAction(viewId)) }
        }
        // The view model flag controls both the progress bar's visibility and whether the button
        // takes taps.
        binding.rightButtonProgress.visibility = if (toolbarViewModel.routeOverviewTopToolbarRightButtonIsEnabled) VISIBLE else GONE
        binding.rightButton.isEnabled = toolbarViewModel.routeOverviewTopToolbarRightButtonIsEnabled

        binding.rightButton.setOnClickListener {
            // Checked against the view model state at click time
            if (!toolbarViewModel.routeOverviewTopToolbarRightButtonIsEnabled) {
                // The flag is read again at click time, because refreshToolbarRightButtonState may
                // have changed it after this listener was set.
                return@setOnClickListener
            }
            // Zeroing the total stops any count-down at its next tick, so a manual tap is not
            // followed by the automatic tap from the timer.
            rightButtonTotalTime = 0f
            GEMSdk.post(routeOverviewRightButtonAction(viewId))
        }
        // The vehicle icon and route texts are filled only in normal mode, because their views are
        // hidden in better-route mode.
        if (!isBetterRoute) {
            binding.transportModeIcon.setImageBitmap(toolbarViewModel.routeOverviewTopToolbarVehicle)
            // The from and to strings are parsed as HTML in legacy mode, so markup in them is
            // rendered rather than shown as text.
            binding.from.text = HtmlCompat.fromHtml(toolbarViewModel.routeOverviewTopToolbarFromText, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // An empty destination text hides its view instead of leaving a blank line.
            if (toolbarViewModel.routeOverviewTopToolbarToText.isNotEmpty()) {
                binding.to.visibility = VISIBLE
                binding.to.text = HtmlCompat.fromHtml(toolbarViewModel.routeOverviewTopToolbarToText, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
            else
                binding.to.visibility = GONE
        }
        binding.root.visibility = View.VISIBLE
        val routeOverviewTopToolbarHeight = parentActivity.resources.getDimension(R.dimen.toolbar_height).toInt() + parentActivity.getStatusBarHeight()
        GEMSdk.post {
            parentActivity.setTopBarHeight(routeOverviewTopToolbarHeight)
            GEMToolbarView.didCreateView(viewId)
        }
        // Weights are set for the current orientation. changeButtonsConstraints is also public so
        // an orientation change can reapply them.
        changeButtonsConstraints(parentActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        setCompassUnderToolbar(R.id.route_overview_top_toolbar)
    }

    /**
     * Fills the waypoint selection top toolbar, which has a title and two buttons. The top margin
     * and height handling are the same as in the route overview setup.
     */
    private fun setAddWaypointTopToolbar(viewId: Long) {
        val binding = parentActivity.contentMainBinding.waypointSelectionTopToolbar
        val waypointSelectionToolbarContainer = binding.root
        waypointSelectionToolbarContainer.tag = viewId
        GEMToolbarView.registerToolbar(viewId, waypointSelectionToolbarContainer)
        // Add margin in the top for the height of the status bar and 0.7 mm
        (waypointSelectionToolbarContainer.layoutParams as ViewGroup.MarginLayoutParams)
            .apply {
                val statusBarHeight = parentActivity.getStatusBarHeight()
                val routeOverviewTopToolbarForwardBackwardMargin = AppUtils.getSizeInPixelsFromMM(0.7f)
                setMargins(waypointSelectionToolbarContainer.marginStart, statusBarHeight + routeOverviewTopToolbarForwardBackwardMargin, waypointSelectionToolbarContainer.marginEnd, waypointSelectionToolbarContainer.marginBottom)
            }
        waypointSelectionToolbarContainer.requestLayout()
        toolbarViewModel.loadAddWaypointTopToolbar(viewId)
        // An empty title hides the title view rather than showing an empty one.
        if (toolbarViewModel.addWaypointTitle.isNotEmpty()) {
            if (binding.toolbarTitle.visibility != VISIBLE) binding.toolbarTitle.visibility = VISIBLE
            binding.toolbarTitle.text = toolbarViewModel.addWaypointTitle
        } else
            binding.toolbarTitle.visibility = GONE
        // Both buttons are forced visible, and each gets a listener that posts its own tap action.
        if (binding.leftButton.visibility != VISIBLE)
            binding.leftButton.visibility = VISIBLE
        binding.leftButton.setOnClickListener { GEMSdk.post(addWaypointLeftButtonAction(viewId)) }
        if (binding.rightButton.visibility != VISIBLE)
            binding.rightButton.visibility = VISIBLE
        binding.rightButton.setOnClickListener { GEMSdk.post(addWaypointRightButtonAction(viewId)) }
        binding.root.visibility = View.VISIBLE
        val waypointSelectionToolbarHeight = parentActivity.resources.getDimension(R.dimen.toolbar_height).toInt() + parentActivity.getStatusBarHeight()
        GEMSdk.post {
            parentActivity.setTopBarHeight(waypointSelectionToolbarHeight)
            GEMToolbarView.didCreateView(viewId)
        }
        changeButtonsConstraints(parentActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        setCompassUnderToolbar(R.id.waypoint_selection_top_toolbar)
    }

    /**
     * Fills the roadblock top toolbar in the same way as the waypoint selection toolbar, with its
     * own title and tap actions.
     */
    private fun setDefineRoadblockTopToolbar(viewId: Long) {
        val binding = parentActivity.contentMainBinding.defineRoadblockTopToolbar
        val defineRoadblockToolbarContainer = binding.root
        defineRoadblockToolbarContainer.tag = viewId
        GEMToolbarView.registerToolbar(viewId, defineRoadblockToolbarContainer)

        // Add margin in the top for the height of the status bar and 0.7 mm
        (defineRoadblockToolbarContainer.layoutParams as ViewGroup.MarginLayoutParams)
            .apply {
                val statusBarHeight = parentActivity.getStatusBarHeight()
                val routeOverviewTopToolbarForwardBackwardMargin = AppUtils.getSizeInPixelsFromMM(0.7f)
                setMargins(defineRoadblockToolbarContainer.marginStart, statusBarHeight + routeOverviewTopToolbarForwardBackwardMargin, defineRoadblockToolbarContainer.marginEnd, defineRoadblockToolbarContainer.marginBottom)
            }
        defineRoadblockToolbarContainer.requestLayout()

        toolbarViewModel.loadDefineRoadblockTopToolbar(viewId)

        if (toolbarViewModel.defineRoadblockTitle.isNotEmpty()) {
            if (binding.toolbarTitle.visibility != VISIBLE) binding.toolbarTitle.visibility = VISIBLE
            binding.toolbarTitle.text = toolbarViewModel.defineRoadblockTitle
        } else
            binding.toolbarTitle.visibility = GONE
        if (binding.leftButton.visibility != VISIBLE)
            binding.leftButton.visibility = VISIBLE
        binding.leftButton.setOnClickListener { GEMSdk.post(defineRoadblockLeftButtonAction(viewId)) }
        if (binding.rightButton.visibility != VISIBLE)
            binding.rightButton.visibility = VISIBLE
        binding.rightButton.setOnClickListener { GEMSdk.post(defineRoadblockRightButtonAction(viewId)) }
        binding.root.visibility = View.VISIBLE
        val defineRoadblockToolbarHeight = parentActivity.resources.getDimension(R.dimen.toolbar_height).toInt() + parentActivity.getStatusBarHeight()
        GEMSdk.post {
            parentActivity.setTopBarHeight(defineRoadblockToolbarHeight)
            GEMToolbarView.didCreateView(viewId)
        }
        changeButtonsConstraints(parentActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        setCompassUnderToolbar(R.id.define_roadblock_top_toolbar)
    }

    /**
     * Fills the bottom toolbar. The bottom-left button is constrained above it first. Then old
     * buttons are cleared, the button list is loaded, and the buttons are rendered.
     */
    private fun setBottomToolbar(viewId: Long, toolbarType: Int) {
        bottomToolbarViewId = viewId
        val isRouteOverviewBottom = toolbarType == TToolbarType.ERouteOverviewBottom.ordinal
        val padding = GEMApplication.appResources.getDimensionPixelSize(R.dimen.map_buttons_padding)
        val parentLayout = parentActivity.contentMainBinding.constraintLayoutContainer
        // Place the bottom left button above the bottom toolbar
        parentLayout.also { layout ->
            val constraintSet = ConstraintSet()
            // Cloning the live constraints means only the two connections set below change. Every
            // other constraint in the container stays as it is.
            constraintSet.clone(layout)
            constraintSet.also { set ->
                set.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, R.id.custom_bottom_toolbar, ConstraintSet.TOP, padding)
                set.connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, padding)
            }
            constraintSet.applyTo(layout)
        }
        parentActivity.contentMainBinding.customBottomToolbar.apply {
            tag = viewId
            GEMToolbarView.registerToolbar(viewId, this)
            // Clearing here removes the previous toolbar's buttons even when the new list turns
            // out empty.
            removeAllViews()
            setBackgroundResource(R.drawable.top_shadow_background)
        }
        toolbarViewModel.loadBottomToolbarButtons(viewId, isRouteOverviewBottom)
        // With zero buttons the bar is hidden and the method returns before any bar height or
        // didCreateView is posted.
        if (toolbarViewModel.bottomToolbarButtonsCount <= 0) {
            parentActivity.contentMainBinding.customBottomToolbar.visibility = View.GONE
            return
        }
        parentActivity.contentMainBinding.customBottomToolbar.visibility = View.VISIBLE
        renderBottomToolbarButtons(viewId)
        // Reported height is the container dimension plus padding above and below. For example, a
        // 168 px container and 24 px padding give 216.
        val bottomToolbarHeight = parentActivity.resources.getDimension(R.dimen.toolbar_container_height).toInt() + padding * 2
        GEMSdk.post {
            parentActivity.setBottomBarHeight(bottomToolbarHeight)
            GEMToolbarView.didCreateView(viewId)
        }
    }

    // METHODS FOR CHANGING THE VISIBILITY OF THE TOOLBARS
    fun toggleToolbarVisibility(viewId: Long) {
        // An unknown view id is ignored. Otherwise the current visibility decides whether to hide
        // or show.
        GEMToolbarView.getToolbar(viewId)?.also { toolbar ->
            if (toolbar.visibility == View.VISIBLE) hideToolbar(viewId)
            else showToolbar(viewId)
        }
    }

    /**
     * This method is used to close the toolbar.
     * @param viewId the viewId of the toolbar
     */
    fun closeToolbar(viewId: Long) {

        // The close action is posted only for a registered toolbar. close() then removes it from
        // the map, so closing twice posts it once.
        if (hideToolbar(viewId)) {
            // Stop the right button count down of the route overview toolbar
            if (parentActivity.contentMainBinding.routeOverviewTopToolbar.root.tag == viewId)
            {
                // A count-down still ticking for the route overview toolbar stops at its next tick
                // once the total is 0.
                rightButtonTotalTime = 0f
            }
            GEMSdk.post(closeToolbarAction(viewId))
        }
    }

    /**
     * This method is used to show a specific toolbar
     * @param viewId the viewId for the toolbar which will be shown
     */
    private fun showToolbar(viewId: Long) {
        // Returns early for an unknown or already visible toolbar, so repeated calls do not redo
        // the constraint work.
        val toolbar = GEMToolbarView.getToolbar(viewId) ?: return

        if (toolbar.visibility == View.VISIBLE) return

        toolbar.visibility = View.VISIBLE

        // The bottom toolbar is recognized by tag equality with customBottomToolbar. Every other
        // registered view is handled as a top toolbar.
        if (toolbar.tag == parentActivity.contentMainBinding.customBottomToolbar.tag) {
            val padding = GEMApplication.appResources.getDimensionPixelSize(R.dimen.map_buttons_padding)
            var constraintSet = ConstraintSet()
            // Starts from the bar's measured height, which reflects its last measure pass and is 0
            // if it has never been measured.
            var bottomBarHeight = parentActivity.contentMainBinding.customBottomToolbar.measuredHeight
            parentActivity.contentMainBinding.constraintLayoutContainer.apply {
                constraintSet = ConstraintSet()
                constraintSet.clone(this)
                // While location details or search is shown, the button is placed above the bottom panel
                var condition = false
                val currentDtFrag = parentActivity.currentFragment
                // The isNotEmpty guard is needed because contains with an empty string returns
                // true, which would match every fragment name.
                if (currentDtFrag == "LocationDetailsFragment") condition = true
                else if (SearchFragment.fragmentTag.isNotEmpty() && currentDtFrag?.contains(SearchFragment.fragmentTag) == true)
                    condition = true
                // Read up front so the else branch below leaves the button's bottom constraint
                // unchanged while the horizontal map list is shown.
                val horizontalMapListVisible = parentActivity.contentMainBinding.horizontalMapList.visibility == View.VISIBLE

                if (condition) {
                    // The button is anchored above the bottom panel. In portrait the larger of
                    // panel and toolbar height is reported. For example, a 600 px panel and a 150
                    // px bar report 600.
                    constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, padding + parentActivity.bottomPanelHeight)
                    if (parentActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && parentActivity.bottomPanelHeight > bottomBarHeight)
                        bottomBarHeight = parentActivity.bottomPanelHeight
                }
                else if (!horizontalMapListVisible)
                    constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, R.id.custom_bottom_toolbar, ConstraintSet.TOP, padding)

                // The start constraint is set in every branch, so the button keeps its left
                // padding whichever bottom anchor was chosen.
                constraintSet.connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, padding)
                constraintSet.applyTo(this)
                parentActivity.contentMainBinding.customBottomToolbar.visibility = View.VISIBLE

                // The bar height is posted after the constraints are applied.
                GEMSdk.post {
                    parentActivity.setBottomBarHeight(bottomBarHeight)
                }
            }
        }
        else {
            // Show compass (update its top margin)
            parentActivity.adjustCompassPosition()

            // Showing one of the top toolbars, require to update top margins
            parentActivity.contentMainBinding.constraintLayoutContainer
                .also {
                    // This constraint work applies only to top toolbars, and the compass has been
                    // repositioned just before it.
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(it)

                    if (toolbar.tag == parentActivity.contentMainBinding.mapTopToolbar.root.tag) {
                        val constraintExtContainerVis = parentActivity.contentMainBinding.navigationTopPanel.root.visibility
                        if (constraintExtContainerVis == View.VISIBLE) {
                            val navInfoVM = GEMNavInfoView.navInfoViewModel()
                            // The speed panel and top panel are placed below the map top toolbar
                            // only while the navigation panel is visible in tracking mode.
                            if (navInfoVM != null && navInfoVM.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                                val dimensionPixelSize = parentActivity.resources.getDimension(R.dimen.map_buttons_padding).toInt()
                                // Set view margin below top toolbar
                                constraintSet.connect(R.id.navigation_speed_panel, ConstraintSet.TOP, R.id.map_top_toolbar, ConstraintSet.BOTTOM, dimensionPixelSize)
                                constraintSet.connect(R.id.navigation_top_panel, ConstraintSet.TOP, R.id.map_top_toolbar, ConstraintSet.BOTTOM, dimensionPixelSize)
                            }
                        }
                    }
                    constraintSet.applyTo(it)

                    // The top bar height is taken from the measured toolbar view
                    if (toolbar.tag == parentActivity.contentMainBinding.mapTopToolbar.root.tag || toolbar.tag == parentActivity.contentMainBinding.routeOverviewTopToolbar.root.tag)
                        // Only the map top and route overview toolbars report a new top bar height
                        // here. Showing the waypoint or roadblock toolbar leaves the reported
                        // height unchanged.
                        GEMSdk.post {
                            parentActivity.setTopBarHeight(toolbar.measuredHeight + parentActivity.getStatusBarHeight())
                        }
                }}
    }

    /**
     * This method is used to hide a specific toolbar.
     * @param viewId the viewId for the toolbar which will be hidden
     * @return true if the toolbar exists
     */
    private fun hideToolbar(viewId: Long): Boolean {
        // Returns true whenever the toolbar exists, hidden or not, so closing a hidden toolbar still
        // reports the close. Only a visible toolbar is changed, and an unknown one returns false.
        val toolbar = GEMToolbarView.getToolbar(viewId)
        // Only a visible toolbar is changed. The bottom and top cases each update constraints and
        // the bar height reported to the activity.
        if (toolbar != null) {
            if (toolbar.visibility == View.VISIBLE) {
                toolbar.visibility = View.GONE

                if (toolbar.tag == parentActivity.contentMainBinding.customBottomToolbar.tag) {
                    // Cleared here, while each bottom toolbar button tap sets it back to true.
                    GEMActivity.isBottomToTopAnimation = false
                    parentActivity.contentMainBinding.constraintLayoutContainer
                        .also {
                            val constraintSet = ConstraintSet()
                            constraintSet.clone(it)
                            val padding = GEMApplication.appResources.getDimensionPixelSize(R.dimen.map_buttons_padding)
                            // Starts at 0, so with no bottom panel the bar height reported after
                            // hiding is 0.
                            var bottomBarHeight = 0

                            // While location details or search is shown, the button is placed above the bottom panel
                            var condition = false
                            val currentDtFrag = parentActivity.currentFragment
                            if (currentDtFrag == "LocationDetailsFragment") condition = true
                            else if (SearchFragment.fragmentTag.isNotEmpty() && currentDtFrag?.contains(SearchFragment.fragmentTag) == true)
                                condition = true

                            if (condition) {
                                // This mirrors showToolbar: with location details or search shown,
                                // the button sits above the panel. Otherwise it drops to the
                                // parent bottom plus padding, since the bar is gone.
                                constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, padding + parentActivity.bottomPanelHeight)
                                if (parentActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && parentActivity.bottomPanelHeight > bottomBarHeight)
                                    bottomBarHeight = parentActivity.bottomPanelHeight
                            }
                            else constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, padding)

                            constraintSet.connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, padding)
                            constraintSet.applyTo(it)

                            GEMSdk.post {
                                parentActivity.setBottomBarHeight(bottomBarHeight)
                            }
                        }
                } else {
                    // The four known top toolbars update margins. Any other registered non-bottom
                    // view just resets the top bar height to 0.
                    if (toolbar.tag == parentActivity.contentMainBinding.mapTopToolbar.root.tag || toolbar.tag == parentActivity.contentMainBinding.routeOverviewTopToolbar.root.tag ||
                        toolbar.tag == parentActivity.contentMainBinding.waypointSelectionTopToolbar.root.tag || toolbar.tag == parentActivity.contentMainBinding.defineRoadblockTopToolbar.root.tag) {
                        // Dismiss the choose route type menu if it exists
                        if (toolbar.tag == parentActivity.contentMainBinding.routeOverviewTopToolbar.root.tag) {
                            // Nulling the popup makes the next route overview open call
                            // createTransportTypeMenu again.
                            routeOverviewVehicleWindow?.dismiss()
                            routeOverviewVehicleWindow = null
                        }
                        // Show compass (update its top margin)
                        parentActivity.adjustCompassPosition()

                        // Hiding one of the top toolbars, require to update top margins
                        parentActivity.apply {
                            contentMainBinding.apply {
                                // The status bar height is read once and used both for the posted
                                // bar height and for the panel margins.
                                val statusBarHeight = getStatusBarHeight()
                                ConstraintSet()
                                    .also { constraintSet ->
                                        constraintSet.clone(constraintLayoutContainer)

                                        // For these two toolbars the reported top bar height falls
                                        // back to the status bar alone.
                                        if ((toolbar.tag == mapTopToolbar.root.tag || toolbar.tag == routeOverviewTopToolbar.root.tag))
                                            GEMSdk.post {
                                                setTopBarHeight(statusBarHeight)
                                            }

                                        if (toolbar.tag == mapTopToolbar.root.tag) {
                                            val constraintExtContainerVis = navigationTopPanel.root.visibility
                                            if (constraintExtContainerVis == View.VISIBLE) {
                                                val navInfoVM = GEMNavInfoView.navInfoViewModel()
                                                if (navInfoVM != null && navInfoVM.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                                                    // With the toolbar gone, the status bar height is
                                                    // added to the panels' margin. Without it, the
                                                    // panels would lose the offset the toolbar used to
                                                    // give them.
                                                    val adjustTopTopMargin = statusBarHeight + parentActivity.resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
                                                    constraintSet.connect(R.id.navigation_speed_panel, ConstraintSet.TOP, R.id.map_top_toolbar, ConstraintSet.BOTTOM, adjustTopTopMargin)
                                                    constraintSet.connect(R.id.navigation_top_panel, ConstraintSet.TOP, R.id.map_top_toolbar, ConstraintSet.BOTTOM, adjustTopTopMargin)
                                                }
                                            }
                                        }
                                        constraintSet.applyTo(constraintLayoutContainer)
                                    }
                            }
                        }
                    }
                    else
                        GEMSdk.post {
                            parentActivity.setTopBarHeight(0)
                        }
                }
            }

            // Returns true for any registered toolbar, including one that was already hidden.
            return true
        }

        return false
    }


    /**
     * Checks only the four top toolbars. The bottom toolbar's visibility does not count.
     */
    fun isToolbarVisible(): Boolean = parentActivity.contentMainBinding.mapTopToolbar.root.visibility == View.VISIBLE || parentActivity.contentMainBinding.waypointSelectionTopToolbar.root.visibility == View.VISIBLE ||
        parentActivity.contentMainBinding.routeOverviewTopToolbar.root.visibility == View.VISIBLE || parentActivity.contentMainBinding.defineRoadblockTopToolbar.root.visibility == View.VISIBLE


    fun closeTopToolbar() {
        // Acts only while the waypoint selection toolbar is visible, and closes it by posting a
        // tap on its left button rather than hiding it here.
        if (parentActivity.contentMainBinding.waypointSelectionTopToolbar.root.visibility == View.VISIBLE)
            GEMSdk.post(closeTopToolbarAction(parentActivity.contentMainBinding))
    }

    /**
     * Returns the first visible top toolbar in a fixed order. measuredHeight excludes margins, so
     * the status bar offset applied as a top margin is not included. Returns 0 when none is
     * visible.
     */
    fun getToolbarHeight(): Int =
        when {
            parentActivity.contentMainBinding.mapTopToolbar.root.visibility == View.VISIBLE -> parentActivity.contentMainBinding.mapTopToolbar.root.measuredHeight
            parentActivity.contentMainBinding.waypointSelectionTopToolbar.root.visibility == View.VISIBLE -> parentActivity.contentMainBinding.waypointSelectionTopToolbar.root.measuredHeight
            parentActivity.contentMainBinding.routeOverviewTopToolbar.root.visibility == View.VISIBLE -> parentActivity.contentMainBinding.routeOverviewTopToolbar.root.measuredHeight
            parentActivity.contentMainBinding.defineRoadblockTopToolbar.root.visibility == View.VISIBLE -> parentActivity.contentMainBinding.defineRoadblockTopToolbar.root.measuredHeight
            else -> 0
        }


    /**
     * This method is used to refresh the bottom toolbar with up-to-date information
     * @param viewId the [viewId] must be a toolbar with type [EMapBottom] or [ERouteOverviewBottom]
     */
    fun refresh(viewId: Long) {
        // The type is loaded again because refresh can be called without openToolbar. The button
        // set follows that type.
        val customBottomToolbar = parentActivity.contentMainBinding.customBottomToolbar
        toolbarViewModel.loadToolbarType(viewId)
        toolbarViewModel.loadBottomToolbarButtons(viewId, toolbarViewModel.toolbarType == TToolbarType.ERouteOverviewBottom.ordinal)
        // Unlike setBottomToolbar, a refresh posts no bar height and no didCreateView, and leaves
        // the bottom-left button's constraints alone.
        if (toolbarViewModel.bottomToolbarButtonsCount <= 0) {
            customBottomToolbar.visibility = View.GONE
            return
        }
        customBottomToolbar.visibility = View.VISIBLE
        renderBottomToolbarButtons(viewId)
    }

    fun refreshToolbarLeftButtonState(viewId : Long, enabled: Boolean) {
    }

    /**
     * Stores the badge in the view model before redrawing, since renderTopLeftButtonBadge reads
     * only the view model.
     */
    fun refreshToolbarLeftButtonBadge(viewId : Long, text: String) {
        val mapTopToolbar = parentActivity.contentMainBinding.mapTopToolbar
        if (mapTopToolbar.root.tag == viewId) {
            toolbarViewModel.mapTopToolbarLeftButtonBadge = text
            renderTopLeftButtonBadge()
        }
    }

    /**
     * Any non-negative progress shows the bar, and a negative value hides it. The fraction is
     * scaled by 100 and truncated, so 0.375 becomes 37.
     */
    private fun renderTopLeftButtonProgress() {
        val mapTopToolbar = parentActivity.contentMainBinding.mapTopToolbar
        // progress >= 0 -> show, otherwise hide
        if (toolbarViewModel.mapTopToolbarLeftButtonProgress >= 0) {
            mapTopToolbar.progressBar.isVisible = true
            mapTopToolbar.progressBar.progress = (toolbarViewModel.mapTopToolbarLeftButtonProgress * 100).toInt()
        } else {
            mapTopToolbar.progressBar.isVisible = false
        }
    }

    /**
     * Only the map top toolbar whose tag matches takes the new progress.
     */
    fun refreshToolbarLeftButtonProgress(viewId : Long, progress: Float) {
        val mapTopToolbar = parentActivity.contentMainBinding.mapTopToolbar
        if (mapTopToolbar.root.tag == viewId) {
            toolbarViewModel.mapTopToolbarLeftButtonProgress = progress
            renderTopLeftButtonProgress()
        }
    }

    /**
     * Updates the view model flag and the views, then replaces the click listener. The new
     * listener checks the enabled value captured at this call and posts
     * refreshRouteRightButtonAction, which reaches the same didTapRightButton as the original
     * listener.
     */
    fun refreshToolbarRightButtonState(viewId : Long, enabled: Boolean) {
        parentActivity.contentMainBinding.routeOverviewTopToolbar.apply {
            if (root.tag == viewId) {
                toolbarViewModel.routeOverviewTopToolbarRightButtonIsEnabled = enabled
                rightButtonProgress.visibility = if (enabled) VISIBLE else GONE
                rightButton.isEnabled = enabled

                rightButton.setOnClickListener {
                    if (!enabled)
                        return@setOnClickListener
                    // As with the first listener, a tap zeroes the total so any running count-down
                    // does not fire again.
                    rightButtonTotalTime = 0f
                    GEMSdk.post(refreshRouteRightButtonAction(viewId))
                }
            }
        }
    }

    /**
     * Updates the button state first. The text and timer fields are reset only when the route
     * overview toolbar's tag matches.
     */
    fun refreshToolbarRightButton(viewId : Long, text: String, enabled: Boolean) {
        val routeOverviewTopToolbar = parentActivity.contentMainBinding.routeOverviewTopToolbar
        refreshToolbarRightButtonState(viewId, enabled)
        if (routeOverviewTopToolbar.root.tag == viewId) {
            routeOverviewTopToolbar.rightButton.text = text
            // Zeroing both values and clearing the pause flag stops any running count-down at its
            // next tick and leaves the timer ready for a new start.
            rightButtonRemainingTime = 0f
            rightButtonTotalTime = 0f
            rightButtonCountDownTimerIsPaused = false
        }
    }

    /**
     * Keeps the menu icons consistent with the new text: the clear icon shows for non-empty text,
     * the microphone for empty text. The microphone is touched only when voice search is usable.
     */
    fun refreshSearchBarText(viewId: Long, text: String) {
        val mapTopToolbar = parentActivity.contentMainBinding.mapTopToolbar
        if (mapTopToolbar.root.tag == viewId) {
            mapTopToolbar.searchBar.setText(text)
            mapTopToolbar.searchBar.menu.findItem(R.id.clear_icon).isVisible = text.isNotEmpty()
            if (AppUtils.isSearchByVoiceEnabled && !searchByVoiceCaughtException())
                mapTopToolbar.searchBar.menu.findItem(R.id.microphone_icon).isVisible = text.isEmpty()
        }
    }

    fun refreshSearchBarHint(viewId: Long, hint: String) {
        val mapTopToolbar = parentActivity.contentMainBinding.mapTopToolbar
        if (mapTopToolbar.root.tag == viewId) {
            // Only the hint changes. The search text and the icons are left as they are.
            mapTopToolbar.searchBar.hint = hint
        }
    }

    /**
     * The text update is limited to a matching toolbar, but the vehicle icon refresh below runs
     * whenever refreshVehicleImage is true, whatever the view id.
     */
    fun refreshRouteDescriptionField(viewId: Long, from: String, to: String, refreshVehicleImage: Boolean) {
        val routeOverviewTopToolbar = parentActivity.contentMainBinding.routeOverviewTopToolbar
        if (routeOverviewTopToolbar.root.tag == viewId) {
            routeOverviewTopToolbar.from.text = HtmlCompat.fromHtml(from, HtmlCompat.FROM_HTML_MODE_LEGACY)
            if (to.isEmpty())
                routeOverviewTopToolbar.to.visibility = GONE
            else {
                routeOverviewTopToolbar.to.visibility = VISIBLE
                routeOverviewTopToolbar.to.text = HtmlCompat.fromHtml(to, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }

        if (refreshVehicleImage) {
            toolbarViewModel.refreshRouteOverviewToolbarVehicleIcon(viewId)
            // The view model is refreshed first, because the bitmap is read from it right after.
            routeOverviewTopToolbar.transportModeIcon.setImageBitmap(toolbarViewModel.routeOverviewTopToolbarVehicle)
        }
    }

    fun refreshVehicleMenu(viewId : Long) {
        val routeOverviewTopToolbar = parentActivity.contentMainBinding.routeOverviewTopToolbar
        if (routeOverviewTopToolbar.root.tag == viewId) {
            // The view model refreshes the menu data before createTransportTypeMenu builds a new
            // popup from it, replacing the field's previous popup.
            toolbarViewModel.refreshVehicleMenu(viewId)
            createTransportTypeMenu()
        }
    }

    fun refreshSearchBarImage(viewId: Long, appRunsOnline: Boolean) {
        val mapTopToolbar = parentActivity.contentMainBinding.mapTopToolbar
        if (mapTopToolbar.root.tag == viewId) {
            // Only the drawable is replaced. Unlike setMapTopToolbar, no night or day color filter
            // is applied here.
            mapTopToolbar.searchBar.navigationIcon = ContextCompat.getDrawable(parentActivity, if (appRunsOnline) R.drawable.ic_search_online else R.drawable.ic_search_offline)
        }
    }


    //RIGHT BUTTON TIMER
    private fun updateRightButtonProgress(viewId: Long) {
        // One tick of the count-down, rescheduled every 100 ms while the timer is unpaused, the
        // route overview toolbar is visible and the total is above 0. For example, a 3000 ms
        // count-down after one tick leaves 2900, so progress is 100*2900/3000 = 96.
        if (!rightButtonCountDownTimerIsPaused && parentActivity.contentMainBinding.routeOverviewTopToolbar.root.visibility == View.VISIBLE && rightButtonTotalTime > 0f) {
            rightButtonRemainingTime -= 100
            // The bar is updated only for non-negative time. For a 250 ms count-down the ticks
            // leave 150, 50 and -50, giving 60 and 20, while the last tick leaves 20 on the bar
            // and posts the tap.
            if (rightButtonRemainingTime >= 0)
                parentActivity.contentMainBinding.routeOverviewTopToolbar.rightButtonProgress.progress = (100 * rightButtonRemainingTime / rightButtonTotalTime).toInt()
            if (rightButtonRemainingTime <= 0) {
                // Reaching zero posts the same didTapRightButton a manual tap would. Returning
                // here ends the chain.
                GEMSdk.post(updateRightButtonProgressAction(viewId))
                return
            }
            GEMApplication.uiHandler.postDelayed({ updateRightButtonProgress(viewId) }, 100)
        }
    }

    /**
     * Starts the count down shown by the right button's progress bar.
     */
    fun startRightButtonCountDownTimer(viewId: Long, durationMs: Int) {
        // Does nothing unless the tag matches the route overview toolbar. With durationMs 0 the
        // total is 0, so the first tick stops at once and no tap is posted.
        val routeOverviewTopToolbar = parentActivity.contentMainBinding.routeOverviewTopToolbar
        if (routeOverviewTopToolbar.root.tag == viewId) {
            rightButtonRemainingTime = durationMs.toFloat()
            rightButtonTotalTime = rightButtonRemainingTime
            rightButtonCountDownTimerIsPaused = false
            routeOverviewTopToolbar.rightButtonProgress.progress = 100
            // The first tick runs 100 ms later, so the bar stays full for one interval.
            GEMApplication.uiHandler.postDelayed({ updateRightButtonProgress(viewId) }, 100)
            // Enabling also installs the refresh listener, and that listener zeroes the total when
            // the user taps before the count-down ends.
            refreshToolbarRightButtonState(viewId, true) // Enabled.
        }
    }

    fun pauseRightButtonCountDownTimer(viewId: Long) {
        if (parentActivity.contentMainBinding.routeOverviewTopToolbar.root.tag == viewId) {
            // The pending tick still runs, sees the flag and stops without decrementing, so the
            // remaining time is kept for resume.
            rightButtonCountDownTimerIsPaused = true
        }
    }

    fun resumeRightButtonCountDownTimer(viewId: Long) {
        if (parentActivity.contentMainBinding.routeOverviewTopToolbar.root.tag == viewId) {
            rightButtonCountDownTimerIsPaused = false
            // Runs a tick right away, so the first decrement after resuming happens now rather
            // than 100 ms later.
            updateRightButtonProgress(viewId)
        }
    }

    // HELPERS METHODS
    private fun setCompassUnderToolbar(toolbarId: Int) {
        // Place the compass below the given top toolbar, aligned to the end of the container
        val mapsButtonsPadding = GEMApplication.appResources.getDimension(R.dimen.map_buttons_padding).toInt()

        // Clones the container's constraints so only the compass's top and end connections change.
        // It sits padding below the given toolbar and padding from the end edge.
        with(ConstraintSet()) {
            clone(parentActivity.contentMainBinding.constraintLayoutContainer)
            connect(R.id.compass, ConstraintSet.TOP, toolbarId, ConstraintSet.BOTTOM, mapsButtonsPadding)
            connect(R.id.compass, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, mapsButtonsPadding)
            applyTo(parentActivity.contentMainBinding.constraintLayoutContainer)
        }
    }

    private fun setSpeedPanelUnderToolbar(toolbarId : Int) {
        // The panels are moved only while the navigation top panel is visible. Otherwise their
        // constraints are left unchanged.
        if (parentActivity.contentMainBinding.navigationTopPanel.root.visibility == View.VISIBLE) {
            parentActivity.contentMainBinding.constraintLayoutContainer
                .also {
                    ConstraintSet()
                        .apply {
                            clone(parentActivity.contentMainBinding.constraintLayoutContainer)
                            val dimensionPixelSize = parentActivity.resources.getDimension(R.dimen.map_buttons_padding).toInt()
                            connect(R.id.navigation_speed_panel, ConstraintSet.TOP, toolbarId, ConstraintSet.BOTTOM, dimensionPixelSize)
                            connect(R.id.navigation_top_panel, ConstraintSet.TOP, toolbarId, ConstraintSet.BOTTOM, dimensionPixelSize)
                            applyTo(parentActivity.contentMainBinding.constraintLayoutContainer)
                        }
                }
        }
    }

    /**
     * An empty badge hides the view. A single character uses the one-digit size and anything
     * longer the two-digit size. The value "!" is drawn bold and everything else normal.
     */
    private fun renderTopLeftButtonBadge() {
        parentActivity.contentMainBinding.mapTopToolbar.also {
            if (toolbarViewModel.mapTopToolbarLeftButtonBadge.isNotEmpty()) {
                it.badgeText.text = toolbarViewModel.mapTopToolbarLeftButtonBadge
                it.badgeText.isVisible = true
                if (toolbarViewModel.mapTopToolbarLeftButtonBadge.length == 1) it.badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GEMApplication.appResources.getDimension(R.dimen.badge_text_size_one_digit))
                else it.badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GEMApplication.appResources.getDimension(R.dimen.badge_text_size_two_digits))

                if (toolbarViewModel.mapTopToolbarLeftButtonBadge == "!")
                    it.badgeText.setTypeface(null, Typeface.BOLD)
                else
                    it.badgeText.setTypeface(null, Typeface.NORMAL)
            } else
                it.badgeText.isVisible = false
        }
    }

    /**
     * Inflates one layout per button, with an id and tag derived from the view's id bases plus the
     * index. It then chains the layouts horizontally in customBottomToolbar. Callers return before
     * this when the count is 0 or less, since constraintIds[0] below would be out of range on an
     * empty array.
     */
    private fun renderBottomToolbarButtons(viewId : Long) {
        val buttonContainerIdBase = GEMToolbarView.getButtonsContainerIdsBase(viewId)
        val buttonIdBase = GEMToolbarView.getButtonsIdsBase(viewId)
        val numOfButtons = toolbarViewModel.bottomToolbarButtonsCount
        // Stays null for any button type the when below does not handle. Those entries get no
        // view, and the chain code skips connections to them.
        val constraintIds = arrayOfNulls<Int?>(numOfButtons)
        parentActivity.contentMainBinding.customBottomToolbar.apply toolbar@{
            removeAllViews()

            for (i in 0 until toolbarViewModel.bottomToolbarButtonsCount) {
                var layout: FrameLayout? = null
                var button: MaterialButton? = null
                // Each list entry is cast to BottomToolbarButtonData, so an element of any other
                // type throws here.
                val buttonType = (toolbarViewModel.bottomToolbarButtonList[i] as BottomToolbarButtonData).buttonType
                val buttonIsEnabled = (toolbarViewModel.bottomToolbarButtonList[i] as BottomToolbarButtonData).buttonIsEnabled

                when (buttonType) {
                    TToolbarButtonType.EAddWaypoint.ordinal -> {
                        layout = parentActivity.layoutInflater.inflate(R.layout.toolbar_button_image, this, false) as FrameLayout
                        button = layout.findViewById(R.id.button)
                        button?.setIconResource(R.drawable.ic_add_circle_outline_white_24dp)
                    }
                    TToolbarButtonType.ERouteDescription.ordinal -> {
                        layout = parentActivity.layoutInflater.inflate(R.layout.toolbar_button_image, this, false) as FrameLayout
                        button = layout.findViewById(R.id.button)
                        button?.setIconResource(R.drawable.ic_format_list_bulleted_white_24dp)
                    }
                    TToolbarButtonType.ERouteProfile.ordinal -> {
                        layout = parentActivity.layoutInflater.inflate(R.layout.toolbar_button_image, this, false) as FrameLayout
                        button = layout.findViewById(R.id.button)
                        button?.setIconResource(R.drawable.ic_baseline_insert_photo_24)
                    }
                    TToolbarButtonType.ESearch.ordinal -> {
                        layout = parentActivity.layoutInflater.inflate(R.layout.toolbar_button_image, this, false) as FrameLayout
                        button = layout.findViewById(R.id.button)
                        button?.setIconResource(R.drawable.ic_search_gray)
                    }

                    TToolbarButtonType.EMaps.ordinal -> {
                        layout = parentActivity.layoutInflater.inflate(R.layout.toolbar_button_image_with_badge_and_progress, this, false) as FrameLayout
                        // Loads this index's image, progress and badge into shared view model
                        // fields. They must be read before the next iteration's load overwrites
                        // them.
                        toolbarViewModel.loadBottomToolbarButtonImageWithProgressAndBadge(viewId, i)
                        button = layout.findViewById(R.id.button)
                        button?.icon = toolbarViewModel.bottomToolbarButtonImage?.toDrawable(parentActivity.resources)

                        layout.findViewById<ProgressBar>(R.id.progress_bar).also { progressBar ->
                            if (toolbarViewModel.bottomToolbarButtonProgress >= 0) {
                                progressBar.isVisible = true
                                progressBar.progress = (toolbarViewModel.bottomToolbarButtonProgress * 100).toInt()
                            } else
                                progressBar.isVisible = false
                        }

                        layout.findViewById<TextView>(R.id.badge_text).let {
                            if (toolbarViewModel.bottomToolbarButtonBadge.isNotEmpty()) {
                                it.isVisible = true
                                it.text = toolbarViewModel.bottomToolbarButtonBadge
                                if (toolbarViewModel.bottomToolbarButtonBadge.length == 1) it.setTextSize(TypedValue.COMPLEX_UNIT_PX, GEMApplication.appResources.getDimension(R.dimen.badge_text_size_one_digit))
                                else it.setTextSize(TypedValue.COMPLEX_UNIT_PX, GEMApplication.appResources.getDimension(R.dimen.badge_text_size_two_digits))

                                // The badge uses the same size and bold rules as
                                // renderTopLeftButtonBadge, but reads the bottom toolbar's view
                                // model fields.
                                if (toolbarViewModel.bottomToolbarButtonBadge == "!")
                                    it.setTypeface(null, Typeface.BOLD)
                                else
                                    it.setTypeface(null, Typeface.NORMAL)
                            } else
                                it.isVisible = false
                        }
                    }

                    TToolbarButtonType.EMapStyles.ordinal, TToolbarButtonType.ESettings.ordinal, TToolbarButtonType.ETime.ordinal, TToolbarButtonType.EDashCam.ordinal -> {
                        layout = parentActivity.layoutInflater.inflate(R.layout.toolbar_button_image, this, false) as FrameLayout
                        // These four types share the plain image layout with a view-model image
                        // recolored white, while the first four types above use fixed drawables.
                        toolbarViewModel.loadBottomToolbarButtonImage(viewId, i)
                        button = layout.findViewById(R.id.button)
                        button?.icon = (AppUtils.changeBitmapColor(toolbarViewModel.bottomToolbarButtonImage, Color.WHITE))?.toDrawable(parentActivity.resources)
                    }

                }

                // The container's tag keeps the Long value and its id is the same value truncated
                // to Int. The chain below refers to the layouts by these ids.
                layout?.let { frame ->
                    frame.tag = buttonContainerIdBase + i
                    frame.id = (buttonContainerIdBase + i).toInt()
                    constraintIds[i] = frame.id
                    addView(frame)
                }
                button?.also {
                    it.tag = buttonIdBase + i
                    // The enabled state comes from the loaded button data, so a disabled button
                    // posts no tap.
                    it.isEnabled = buttonIsEnabled

                    it.setOnClickListener {
                        // Set before posting so the bottom-to-top flag is already true when the
                        // engine handles the tap. hideToolbar clears it again for the bottom bar.
                        GEMActivity.isBottomToTopAnimation = true
                        GEMSdk.post(
                            renderBottomToolbarButtonAction(viewId, i)
                        )
                    }
                }
            }

            // With three buttons, btn0 runs from the parent start to btn1, btn1 sits between btn0
            // and btn2, and btn2 runs to the parent end. A single button gets no connections, only
            // the chain style.
            ConstraintSet().apply {
                var idx = 0
                clone(this@toolbar)

                if (numOfButtons > 1) {
                    val lastIdx = numOfButtons - 1
                    while (idx < numOfButtons) {
                        if (idx == 0) {
                            // -> | btn0 <-> btn1
                            constraintIds[idx].also { if (it != null) connect(it, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START) }
                            constraintIds[idx].also { if (it != null) constraintIds[idx + 1]?.also { next -> connect(it, ConstraintSet.END, next, ConstraintSet.START) } }
                        } else if (idx == lastIdx) {
                            // ... btn(idx-1) <-> btn(idx) | ...
                            constraintIds[idx].also { if (it != null) constraintIds[idx - 1]?.also { prev -> connect(it, ConstraintSet.START, prev, ConstraintSet.END) } }
                            constraintIds[idx].also { if (it != null) connect(it, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END) }
                        } else {
                            // ... btn(idx-1) <-> btn(idx) <-> btn(idx+1) ...
                            constraintIds[idx].also { if (it != null) constraintIds[idx - 1]?.also { prev -> connect(it, ConstraintSet.START, prev, ConstraintSet.END) } }
                            constraintIds[idx].also { if (it != null) constraintIds[idx + 1]?.also { next -> connect(it, ConstraintSet.END, next, ConstraintSet.START) } }
                        }

                        idx++
                    }
                }

                // The chain style is set on the head, which is the first button. Spread-inside
                // puts the first and last buttons at the edges and spaces the rest evenly.
                constraintIds[0]?.also { setHorizontalChainStyle(it, ConstraintSet.CHAIN_SPREAD_INSIDE) }

                applyTo(this@toolbar)
            }

        }
    }

    /**
     * The route overview toolbar's weights are set whether or not it is visible, while the
     * waypoint and roadblock toolbars are updated only when visible. Portrait gives the route
     * overview buttons 0.43 and 0.5, so if both widths are 0 the right button gets 0.5/0.93, about
     * 54% of the row.
     */
    fun changeButtonsConstraints(isLandscapeOrientation: Boolean) {
        parentActivity.contentMainBinding.routeOverviewTopToolbar.also { binding ->
            ConstraintSet().also { constraintSet ->
                constraintSet.clone(binding.root)
                constraintSet.setHorizontalWeight(R.id.left_button, if (isLandscapeOrientation) 0.25f else 0.43f)
                constraintSet.setHorizontalWeight(R.id.right_button, if (isLandscapeOrientation) 0.3f else 0.5f)

                constraintSet.applyTo(binding.root)
            }
        }
        parentActivity.contentMainBinding.waypointSelectionTopToolbar.also { binding ->
            if (binding.root.visibility == View.VISIBLE) {
                // Equal weights on both buttons give each the same share of the row in either
                // orientation.
                val weight = if (isLandscapeOrientation) 0.15f else 0.25f

                ConstraintSet().also { constraintSet ->
                    constraintSet.clone(binding.root)
                    constraintSet.setHorizontalWeight(R.id.left_button, weight)
                    constraintSet.setHorizontalWeight(R.id.right_button, weight)

                    constraintSet.applyTo(binding.root)
                }
            }
        }
        parentActivity.contentMainBinding.defineRoadblockTopToolbar.also { binding ->
            if (binding.root.visibility == View.VISIBLE) {
                val weight = if (isLandscapeOrientation) 0.15f else 0.25f

                ConstraintSet().also { constraintSet ->
                    constraintSet.clone(binding.root)
                    constraintSet.setHorizontalWeight(R.id.left_button, weight)
                    constraintSet.setHorizontalWeight(R.id.right_button, weight)

                    constraintSet.applyTo(binding.root)
                }
            }
        }
    }



    fun changeTheme(isNightTheme: Boolean) {
        // The search bar tint is updated even if the map top toolbar is hidden. All other changes
        // below apply only to visible toolbars.
        setMapTopToolbarSearchBarBackground()

        if (isNightTheme) {
            parentActivity.contentMainBinding.mapTopToolbar.also { binding ->
                if (binding.root.visibility == View.VISIBLE) {
                    val textView = binding.searchBar.findViewById<TextView>(com.google.android.material.R.id.open_search_bar_text_view)
                    textView.setTextColor(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_dark))
                    textView.setHintTextColor(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_dark))
                    binding.searchBar.navigationIcon?.colorFilter =
                        PorterDuffColorFilter(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_dark), PorterDuff.Mode.SRC_ATOP)
                    binding.searchBar.menu.findItem(R.id.clear_icon).setIcon(R.drawable.ic_close_night)
                    // The microphone icon is swapped only when voice search is usable, the same
                    // gate used when the icon was first shown.
                    if (AppUtils.isSearchByVoiceEnabled && !searchByVoiceCaughtException())
                        binding.searchBar.menu.findItem(R.id.microphone_icon).setIcon(R.drawable.ic_microphone_night)
                }}
            parentActivity.contentMainBinding.routeOverviewTopToolbar.also { binding ->
                if (binding.root.visibility == View.VISIBLE) {
                    AppUtils.setBackgroundColor(binding.routeDescriptionContainer.background, ContextCompat.getColor(parentActivity, R.color.map_button_color_dark))
                    val lightGray = ContextCompat.getColor(parentActivity, R.color.light_gray_color)
                    // In night mode the vehicle icon is tinted light gray. The day branch clears
                    // the filter instead of applying a day color.
                    binding.transportModeIcon.setColorFilter(lightGray)
                    binding.from.setTextColor(lightGray)
                    binding.to.setTextColor(lightGray)
                }
            }
        }
        else {
            parentActivity.contentMainBinding.mapTopToolbar.also { binding ->
                if (binding.root.visibility == View.VISIBLE) {
                    val textView = binding.searchBar.findViewById<TextView>(com.google.android.material.R.id.open_search_bar_text_view)
                    textView.setTextColor(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_light))
                    textView.setHintTextColor(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_light))
                    binding.searchBar.navigationIcon?.colorFilter =
                        PorterDuffColorFilter(ContextCompat.getColor(parentActivity, R.color.default_text_color_config_light), PorterDuff.Mode.SRC_ATOP)
                    binding.searchBar.menu.findItem(R.id.clear_icon).setIcon(R.drawable.ic_close)
                    if (AppUtils.isSearchByVoiceEnabled && !searchByVoiceCaughtException())
                        binding.searchBar.menu.findItem(R.id.microphone_icon).setIcon(R.drawable.ic_microphone)
                }}
            parentActivity.contentMainBinding.routeOverviewTopToolbar.also { binding ->
                if (binding.root.visibility == View.VISIBLE) {
                    AppUtils.setBackgroundColor(binding.routeDescriptionContainer.background, ContextCompat.getColor(parentActivity, R.color.map_button_color))
                    binding.transportModeIcon.clearColorFilter()
                    val darkGray = ContextCompat.getColor(parentActivity, R.color.dark_gray_color)
                    binding.from.setTextColor(darkGray)
                    binding.to.setTextColor(darkGray)
                }
            }
        }
    }

    private fun setMapTopToolbarSearchBarBackground() {
        // Reads isNightThemeOn from the activity rather than taking the theme as a parameter.
        val color = if (parentActivity.isNightThemeOn) R.color.map_button_color_dark else R.color.map_button_color
        // The color goes in as a tint list, so the background keeps its shape drawable and only
        // its color follows the theme.
        ViewCompat.setBackgroundTintList(parentActivity.contentMainBinding.mapTopToolbar.searchBar, ContextCompat.getColorStateList(parentActivity, color))
    }

    private fun searchByVoiceCaughtException(): Boolean {
        // Reads the flag the voice launch failure handler writes. It defaults to false, so voice
        // search stays available until a launch throws.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity)
        return sharedPreferences.getBoolean("search_by_voice_caught_exception", false)
    }

    //CHOOSE ROUTE TYPE MENU
    inner class ChooseRouteTypeListAdapter : ListAdapter<ChooseRouteTypeItem, ChooseRouteTypeListAdapter.ChooseRouteTypeVH>(chooseRouteTypeDiffCallback) {

        /**
         * An inner class, so holders can reach the view model, the popup and the action builders
         * of the enclosing Toolbars.
         */
        inner class ChooseRouteTypeVH(val binding: ChooseRouteTypeItemBinding) : RecyclerView.ViewHolder(binding.root) {
            init {
                itemView.setOnClickListener {
                    // NO_POSITION means the holder is no longer bound to a row, so the click is
                    // ignored rather than storing an invalid index.
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        //saving the selected position in the view model
                        toolbarViewModel.routeOverviewTopToolbarVehicleMenuSelectedItem = bindingAdapterPosition
                        // chooseRouteTypeItemAction reads the position when it is built here,
                        // before the popup is dismissed and before the posted lambda runs.
                        GEMSdkCall.post(chooseRouteTypeItemAction(this@Toolbars, this))
                        routeOverviewVehicleWindow?.dismiss()
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChooseRouteTypeVH(ChooseRouteTypeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ChooseRouteTypeVH, position: Int) {
            val item = getItem(position)
            // Holders are marked non-recyclable, so RecyclerView does not put them back in its
            // pool for reuse.
            holder.setIsRecyclable(false)
            holder.binding.apply {
                this.routeTypeItem = item
                // A row's radio button is checked when its position equals the selected index, so
                // notifyDataSetChanged in the icon click handler refreshes the checks.
                this.chooseRouteTypeRadioBtn.isChecked = holder.bindingAdapterPosition == toolbarViewModel.routeOverviewTopToolbarVehicleMenuSelectedItem
            }
        }
    }

    /**
     * Builds a new adapter, list and PopupWindow from the view model's vehicle menu data,
     * replacing routeOverviewVehicleWindow. The number of rows follows the image list, and each
     * text is read at the same index.
     */
    private fun createTransportTypeMenu() {
        val chooseRouteTypeListAdapter = ChooseRouteTypeListAdapter()
        val routeTypeList = mutableListOf<ChooseRouteTypeItem>()
        val listSize = toolbarViewModel.routeOverviewTopToolbarVehicleMenuImages.size

        for (i in 0..<listSize) {
            val text = toolbarViewModel.routeOverviewTopToolbarVehicleMenuTexts[i]
            // A null image gives an item without a drawable, while its text is still shown.
            val image = toolbarViewModel.routeOverviewTopToolbarVehicleMenuImages[i]?.toDrawable(parentActivity.resources)
            routeTypeList.add(i, ChooseRouteTypeItem(text, image))
        }

        // The list is submitted before the RecyclerView exists, since ListAdapter keeps it until
        // the adapter is attached.
        chooseRouteTypeListAdapter.submitList(routeTypeList)

        // Inflate the custom layout
        val customLayout = parentActivity.layoutInflater.inflate(R.layout.simple_list_with_10_margin, null)
        // Define the RecyclerView in that layout (orientation is vertical by default)
        customLayout.findViewById<RecyclerView>(R.id.dialog_list).apply {
            // Prevent blinking
            itemAnimator = null
            // With a null parent, the layout's root params from XML are not applied. The popup's
            // own width and height decide its size instead.
            layoutManager = LinearLayoutManager(parentActivity)
            adapter = chooseRouteTypeListAdapter
            // Decoration
            MaterialDividerItemDecoration(parentActivity, DividerItemDecoration.VERTICAL).apply {
                // No divider is drawn after the last row, so the list ends without a trailing
                // line.
                isLastItemDecorated = false
                dividerColor = ContextCompat.getColor(parentActivity, R.color.divider_color)
                addItemDecoration(this)
            }
        }

        routeOverviewVehicleWindow = PopupWindow(customLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply {
                // The WRAP_CONTENT width from the constructor is replaced by the popup_min_width
                // dimension. showChooseTransportTypeMenu centers the popup using the same value.
                width = parentActivity.resources.getDimensionPixelSize(R.dimen.popup_min_width)
                // Outside touches together with focus make a tap outside the popup dismiss it. The
                // background drawable is taken from the inflated layout itself.
                isOutsideTouchable = true
                isFocusable = true
                setBackgroundDrawable(customLayout.background)
            }
    }

    private fun showChooseTransportTypeMenu(v: View) {
        // A 10 unit vertical gap is converted to pixels by AppUtils.getSizeInPixels.
        val yoffset = AppUtils.getSizeInPixels(10)

        // In left-to-right layouts, a 280 px popup under a 200 px view gives an x offset of -140 +
        // 100 = -40, which centers it. Right-to-left layouts use the same magnitude with the
        // opposite sign.
        val dimensionPixelSize = parentActivity.resources.getDimensionPixelSize(R.dimen.popup_min_width)
        // Compute the offsetX to center the popup under the given view
        val offsetX: Int = if (parentActivity.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) (dimensionPixelSize / 2 - v.width / 2) else (-dimensionPixelSize / 2 + v.width / 2)

        // Display the popup below the view
        routeOverviewVehicleWindow?.showAsDropDown(v, offsetX, yoffset)
    }

    // The engine's side of the toolbar taps, posted to the SDK thread.
    private fun clearSearchBarAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapSearchBarClearButton(viewId) }

    /**
     * The root and the search bar share didTapSearchField.
     */
    private fun mapTopToolbarRootAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapSearchField(viewId) }

    private fun mapTopToolbarSearchBarAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapSearchField(viewId) }

    private fun mapTopToolbarLeftButtonContainerAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapLeftButton(viewId) }

    private fun mapTopToolbarLeftButtonAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapLeftButton(viewId) }

    private fun mapTopToolbarRightButtonAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapRightButton(viewId) }

    private fun routeOverviewDescriptionAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapRouteDescriptionField(viewId) }

    private fun routeOverviewLeftButtonAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapLeftButton(viewId) }

    private fun routeOverviewRightButtonAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapRightButton(viewId) }

    private fun addWaypointLeftButtonAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapLeftButton(viewId) }

    private fun addWaypointRightButtonAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapRightButton(viewId) }

    private fun defineRoadblockLeftButtonAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapLeftButton(viewId) }

    private fun defineRoadblockRightButtonAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapRightButton(viewId) }

    private fun closeToolbarAction(viewId: Long): () -> Unit = { GEMToolbarView.didCloseView(viewId) }

    // Closing the waypoint selection toolbar is its left (cancel) button.
    private fun closeTopToolbarAction(binding: ContentMainBinding): () -> Unit {
        // The tag is read when the action is built, on the calling side. The posted lambda only
        // carries the captured id.
        val viewId = binding.waypointSelectionTopToolbar.root.tag as Long
        return { GEMToolbarView.didTapLeftButton(viewId) }
    }

    /**
     * Shares didTapRightButton with the original right button listener. Only the action builder
     * differs.
     */
    private fun refreshRouteRightButtonAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapRightButton(viewId) }

    // When the count down ends, the right button acts as if tapped.
    private fun updateRightButtonProgressAction(viewId: Long): () -> Unit = { GEMToolbarView.didTapRightButton(viewId) }

    /**
     * The index is the button's position in the loaded list, captured when the listener is created
     * during rendering.
     */
    private fun renderBottomToolbarButtonAction(viewId: Long, index: Int): () -> Unit = { GEMToolbarView.didTapButton(viewId, index) }

    /**
     * Both the view id and the row index are captured here. The posted lambda does not depend on
     * the holder's later state.
     */
    private fun chooseRouteTypeItemAction(toolbars: Toolbars, holder: RecyclerView.ViewHolder): () -> Unit {
        val viewId = toolbars.parentActivity.contentMainBinding.routeOverviewTopToolbar.root.tag as Long
        val index = holder.bindingAdapterPosition
        return { GEMToolbarView.didTapVehicleMenuItem(viewId, index) }
    }
}
