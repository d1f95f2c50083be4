/*
 * Shows one public transport vehicle's line inside the map activity's bottom sheet: a header with
 * the vehicle icon, a colored line badge, the destination, accessibility icons and an exit button,
 * then a ViewPager2 of pages, each holding a RecyclerView of stops with tab icons to switch pages.
 * The fragment builds its view model from viewId and registers under that id with
 * GEMPublicTransportVehicleView, which then drives it through the IVehicleView callbacks (refresh,
 * busy indicator, close). newInstance must set parent and viewId before onCreate runs, and load()
 * must run before any page count is read. It also reshapes the parent's map layout and panel size
 * for portrait or landscape. ViewPagerAdapter and the page view holders share isRefreshingList and
 * recyclerViewReferencedList with the fragment, which switches each page's keyboard focus on page
 * change.
 */
package com.lorvonex.androidsphere.route

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.divider.MaterialDivider
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.PublicTransportVehicleViewBinding
import com.lorvonex.androidsphere.map.LocationDetailsFragment
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.route.model.PublicTransportVehicleItem
import com.lorvonex.androidsphere.route.model.PublicTransportVehiclePageItem
import com.lorvonex.androidsphere.route.viewmodel.PublicTransportVehicleViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.setIsVisible
import com.lorvonex.androidsphere.web.WebActivity

/**
 * Every lifecycle callback dereferences parent, so an instance not created through newInstance
 * fails on first access of that lateinit property.
 */
class PublicTransportVehicleFragment : GEMFragment(), IVehicleView {
    private lateinit var binding: PublicTransportVehicleViewBinding
    private lateinit var publicTransportVehicleViewModel: PublicTransportVehicleViewModel

    /**
     * Key under which this view is registered, closed and reported to
     * GEMPublicTransportVehicleView; it stays 0 until newInstance assigns it, and the view model
     * factory in onCreate captures it.
     */
    var viewId: Long = 0
    lateinit var parent: MapActivity
    private var vehiclesPagerAdapter: ViewPagerAdapter? = null
    /**
     * Set by ViewPagerAdapter.refresh; the next ViewPagerViewHolder.bind takes the in-place update
     * path and clears it, so later binds do the full setup again.
     */
    private var isRefreshingList = false

    /**
     * Index equals page position. Slots stay null until that page's holder binds, and
     * onPageSelected skips null slots when it switches focus.
     */
    private var recyclerViewReferencedList: MutableList<RecyclerView?> = arrayListOf()

    companion object {
        // Returned by getFragmentTag to identify this fragment.
        const val TAG = "PublicTransportTripFragment"

        // Lives in the companion, so it is shared by all instances and each newInstance call
        // overwrites it. setConstraints multiplies the screen width by it in landscape, e.g. 2000
        // px * 0.45 = 900 px, or 1100 px at 0.55 in multi-window mode.
        private var publicTransportTripLandscapeWidthPanelFactor: Double = 0.45

        // Portrait panel height as a share of screen height, e.g. 1920 px * 0.80 = 1536 px.
        private val publicTransportTripPanelFactor: Double = 0.80

        // The only place parent and viewId get set. Call it before the fragment is added, because
        // onCreate and onCreateView read both.
        fun newInstance(parent: MapActivity, viewId: Long): PublicTransportVehicleFragment {
            var fragment = PublicTransportVehicleFragment()
            fragment.parent = parent
            fragment.viewId = viewId

            publicTransportTripLandscapeWidthPanelFactor =
                if (AppUtils.isInMultiWindowMode(parent)) 0.55 else 0.45

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProvider keeps the model in this fragment's ViewModelStore, so the factory runs
        // only when no instance exists yet, and viewId is read at that moment.
        publicTransportVehicleViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass == PublicTransportVehicleViewModel::class.java) {
                    @Suppress("UNCHECKED_CAST") return PublicTransportVehicleViewModel(viewId) as T
                }
                // Any other requested class is rejected, so only PublicTransportVehicleViewModel
                // can come from this provider.
                throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
            }
        }).get(PublicTransportVehicleViewModel::class.java)

        // Runs after the view model exists so callbacks arriving through the registry can reach
        // it; onDestroy and setPendingClose(true) report the closing for the same viewId.
        GEMPublicTransportVehicleView.registerView(viewId, this@PublicTransportVehicleFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Read before inflation so every color choice below and in the adapters follows the
        // current theme.
        isNightThemeOn = AppUtils.isNightThemeOn()
        binding = PublicTransportVehicleViewBinding.inflate(layoutInflater, container, false)

        // Removed again in onDestroyView, so onOrientationChanged only fires while the view
        // exists.
        parent.addOrientationChangeListener(this)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val orientation = resources.configuration.orientation
        // Lays out the map container and panel size before the content is filled.
        setConstraints(orientation == Configuration.ORIENTATION_LANDSCAPE)

        // Must come before pagesCount, vehiclePagesList and the other model values are read below.
        publicTransportVehicleViewModel.load()

        // Allocate one slot per page for the recyclers' list
        recyclerViewReferencedList = MutableList(publicTransportVehicleViewModel.pagesCount) { null }

        // Toggles the sheet between collapsed and expanded only while swiping is enabled; the
        // dragging, settling and hidden states are ignored.
        binding.header.setOnClickListener {
            if (parent.bottomSheetView.bottomSheetBehavior != null &&
                (parent.bottomSheetView.bottomSheetBehavior?.isSwipeEnabled == true)
            ) {
                when (parent.bottomSheetView.bottomSheetBehavior?.state) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        parent.bottomSheetView.bottomSheetBehavior?.state =
                            BottomSheetBehavior.STATE_EXPANDED
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        parent.bottomSheetView.bottomSheetBehavior?.state =
                            BottomSheetBehavior.STATE_COLLAPSED
                    }

                    else -> {

                    }
                }
            }
        }

        binding.vehicleIcon.setImageBitmap(publicTransportVehicleViewModel.vehicleImage)

        // Rounded badge filled with the line color behind the line name.
        val lineDrawable = GradientDrawable().apply {
            cornerRadius = 20F
            setColor(publicTransportVehicleViewModel.vehicleBackgroundColor)
        }

        binding.routeLineName.let { it ->
            it.text = publicTransportVehicleViewModel.vehicleName
            it.setTextColor(publicTransportVehicleViewModel.vehicleTextColor)

            // A 2 px border shows only when the badge would blend into the theme background: a
            // black badge at night gets a white border, a white badge by day gets a black one, and
            // every other color gets a transparent border.
            if (isNightThemeOn) {
                if (publicTransportVehicleViewModel.vehicleBackgroundColor != Color.BLACK) lineDrawable.setStroke(
                    2, Color.TRANSPARENT
                )
                else lineDrawable.setStroke(2, Color.WHITE)
            } else {
                if (publicTransportVehicleViewModel.vehicleBackgroundColor != Color.WHITE) lineDrawable.setStroke(
                    2, Color.TRANSPARENT
                )
                else lineDrawable.setStroke(2, Color.BLACK)
            }

            it.background = lineDrawable
        }

        binding.routeDestination.text = publicTransportVehicleViewModel.vehicleDestination

        // The adapter's listItems is the model's page list; refresh later swaps it for the
        // reloaded list.
        vehiclesPagerAdapter = ViewPagerAdapter().apply {
            setItems(publicTransportVehicleViewModel.vehiclePagesList)
        }

        binding.vehiclesPager.apply {
            adapter = vehiclesPagerAdapter
            // Restores the page kept in the view model without animating, e.g. after the view is
            // recreated.
            setCurrentItem(publicTransportVehicleViewModel.currentPageIndex, false)

            get(0).isFocusable = false

            // Keeps keyboard and D-pad focus inside the visible page only.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Stored so a rebuilt view restores this page and ViewPagerViewHolder.bind
                    // knows which list may take focus.
                    publicTransportVehicleViewModel.currentPageIndex = position

                    // With three bound pages and page 1 selected, page 1's list takes focus before
                    // its items, while pages 0 and 2 turn unfocusable and block their descendants.
                    recyclerViewReferencedList.forEachIndexed { index, recyclerView ->
                        if (index == publicTransportVehicleViewModel.currentPageIndex) {
                            recyclerView?.apply {
                                isFocusable = true
                                // The current page's list lets its items take focus
                                descendantFocusability =
                                    ViewGroup.FOCUS_BEFORE_DESCENDANTS
                            }
                        } else {
                            recyclerView?.apply {
                                isFocusable = false
                                // The other pages keep focus away from their items
                                descendantFocusability =
                                    ViewGroup.FOCUS_BLOCK_DESCENDANTS
                            }
                        }
                    }
                }
            })
        }

        // The icon resource is only set when supported; the visibility line below hides the view
        // otherwise.
        if (publicTransportVehicleViewModel.vehicleHasWheelchairSupport) {
            binding.wheelchairIcon.setImageResource(R.drawable.ic_wheelchair_day_24)
        }
        binding.wheelchairIcon.isVisible = publicTransportVehicleViewModel.vehicleHasWheelchairSupport

        if (publicTransportVehicleViewModel.vehiclesHasBicycleSupport) {
            binding.bicycleIcon.setImageResource(R.drawable.ic_bike_day_24)
        }
        binding.bicycleIcon.isVisible = publicTransportVehicleViewModel.vehiclesHasBicycleSupport

        // The icon depends on the parent's back stack count, read once when the view is created.
        binding.exitButton.icon =
            ContextCompat.getDrawable(requireContext(), getExitIconRes(parent.getBackStackEntryCount()))
        binding.exitButton.setOnClickListener {
            close()
        }

        // The same colors are set again in onConfigurationChanged; keep the two in step when
        // adding themed views.
        val newIconColor = ContextCompat.getColor(
            requireContext(),
            if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
        )

        binding.vehicleIcon.setColorFilter(newIconColor)
        binding.routeDestination.setTextColor(newIconColor)
        binding.exitButton.iconTint = ColorStateList.valueOf(newIconColor)
        binding.wheelchairIcon.setColorFilter(newIconColor)
        binding.bicycleIcon.setColorFilter(newIconColor)
        binding.divider.dividerColor = ContextCompat.getColor(
            requireContext(),
            if (isNightThemeOn) R.color.divider_color_dark else R.color.divider_color_light
        )

        // The mediator makes one tab per pager page and gives each the theme's selector drawable;
        // the position is not used.
        TabLayoutMediator(binding.tabLayout, binding.vehiclesPager) { tab, position ->
            tab.icon = ContextCompat.getDrawable(
                requireContext(),
                if (isNightThemeOn) R.drawable.tab_selector_night else R.drawable.tab_selector_day
            )
        }.attach()

        // Clears the tab tint and sets the background and tab mode, so the selector icons show
        // their own colors.
        setupTabLayout()

        // Updating the visibility of the tabs management area
        binding.tabLayout.isVisible =
            !(publicTransportVehicleViewModel.pagesCount <= 1)

        // Register the nav routes for publicTransportVehicleView
        parent.focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT]
            ?.put(binding.header, binding.exitButton)
        // Together with the Key_RIGHT entry, the parent moves focus from the header to the exit
        // button on right and back to the header on left.
        parent.focusNavMap[GEMActivity.EFocusKEY.Key_LEFT]
            ?.put(binding.exitButton, binding.header)
    }

    /**
     * Called by the parent through the listener added in onCreateView.
     */
    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        setConstraints(isLandscapeOrientation)
    }

    /**
     * When this is the only back stack entry, the panel height, sheet state and peek height are
     * zeroed and collapsed before hideBottomPanel, so the parent is left with no open panel.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        parent.removeOrientationChangeListener(this)

        // If this is the only active fragment, hide the bottom panel
        if (parent.getBackStackEntryCount() == 1) {
            parent.bottomPanelHeight = 0
            parent.bottomSheetView.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            parent.bottomSheetView.bottomSheetBehavior?.peekHeight = 0

            parent.hideBottomPanel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the closing to the registry; setPendingClose(true) reports the same viewId
        // earlier.
        GEMPublicTransportVehicleView.onViewClosed(viewId)
    }

    /**
     * Starts hiding the panel together with the exit animation when no other fragment is stacked.
     */
    override fun onExitAnimationStart(animation: Animation?) {
        if (parent.getBackStackEntryCount() == 1) {
            parent.hideBottomPanel()
        }
    }

    override fun close() {
        // Set before the pop so it is already in place when the dispatcher removes this fragment.
        LocationDetailsFragment.shouldKeepPanelState = true
        GEMApplication.baseMapActivity?.fragmentDispatcher?.popFragment(this)
    }

    /**
     * Called through IVehicleView when the vehicle data changes.
     */
    override fun refresh() {
        // Refresh the contents of the list
        vehiclesPagerAdapter?.refresh()

        // The tabs management area will be visible or not, depending on the number of existing pages
        binding.tabLayout.setIsVisible(publicTransportVehicleViewModel.pagesCount > 1)
    }

    /**
     * Both busy-indicator callbacks only toggle the progress bar's visibility.
     */
    override fun showBusyIndicator() {
        binding.progressBar.setIsVisible(true)
    }

    override fun hideBusyIndicator() {
        binding.progressBar.setIsVisible(false)
    }

    /**
     * A pending close reports the closing to the registry at once instead of waiting for
     * onDestroy.
     */
    override fun setPendingClose(value: Boolean) {
        super.setPendingClose(value)

        if (value) GEMPublicTransportVehicleView.onViewClosed(viewId)
    }

    /**
     * Same value as TAG.
     */
    override fun getFragmentTag(): String {
        return PublicTransportVehicleFragment.TAG
    }

    /**
     * Re-reads the theme and repaints every themed view in the header, the parent's weather panel
     * and the pages.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        isNightThemeOn = AppUtils.isNightThemeOn()

        val newIconColor = ContextCompat.getColor(
            requireContext(),
            if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
        )

        binding.divider.dividerColor = ContextCompat.getColor(
            requireContext(),
            if (isNightThemeOn) R.color.divider_color_dark else R.color.divider_color_light
        )

        binding.vehicleIcon.setColorFilter(newIconColor)
        binding.routeDestination.setTextColor(newIconColor)
        binding.exitButton.iconTint = ColorStateList.valueOf(newIconColor)
        binding.wheelchairIcon.setColorFilter(newIconColor)
        binding.bicycleIcon.setColorFilter(newIconColor)

        // Refresh the weather panel
        parent.contentMainBinding.locationDetailsWeatherPanel.let {
            it.root.setCardBackgroundColor(
                ContextCompat.getColor(
                    GEMApplication.applicationContext!!,
                    if (isNightThemeOn) R.color.color_background_config_dark else R.color.color_background_config_light
                )
            )

            it.currentConditionTemperature.setTextColor(newIconColor)
            it.currentConditionTemperatureUnit.setTextColor(newIconColor)

            it.airQualityIndexText.setTextColor(newIconColor)
        }

        // Refresh the adapters
        vehiclesPagerAdapter?.notifyDataSetChanged()

        setupTabLayout()

        super.onConfigurationChanged(newConfig)
    }

    /**
     * Clones the parent container's constraints, moves the weather panel and the "Home" button
     * clear of the panel, applies them, then sizes the bottom panel for the orientation.
     */
    private fun setConstraints(isLandscapeOrientation: Boolean) {
        val screenHeight = AppUtils.getScreenHeight(parent)
        val screenWidth = AppUtils.getScreenWidth(parent)

        val mapButtonsPadding =
            parent.resources.getDimension(R.dimen.map_buttons_padding).toInt()
        val roundButtonPadding = parent.resources.getDimension(R.dimen.round_button_padding).toInt()

        // Apply different layouts for the map it landscape or portrait orientation
        parent.contentMainBinding.constraintLayoutContainer.let {
            ConstraintSet().let { constraintSet ->
                constraintSet.clone(it)

                if (isLandscapeOrientation) {
                    // The location panel width will be anchored to the left screen side
                    val landscapeWidth = (screenWidth * publicTransportTripLandscapeWidthPanelFactor).toInt()
                    parent.updateBottomPanelWidth(landscapeWidth)

                    // The weather panel will be updated
                    //
                    // Remove the weather panel alignment to the end anchor
                    constraintSet.clear(R.id.location_details_weather_panel, ConstraintSet.END)

                    // Align the weather panel start next to the location panel
                    constraintSet.connect(
                        R.id.location_details_weather_panel,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        landscapeWidth + mapButtonsPadding + roundButtonPadding
                    )

                    // Align the weather panel on the bottom
                    constraintSet.connect(
                        R.id.location_details_weather_panel,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        mapButtonsPadding * 2
                    )

                    // Align the "Home" button (bottom) to the top anchor of the weather panel
                    constraintSet.connect(
                        R.id.bottom_left_button,
                        ConstraintSet.BOTTOM,
                        R.id.location_details_weather_panel,
                        ConstraintSet.TOP,
                        // Adjust the distance from the panel
                        mapButtonsPadding
                    )

                    // Align the "Home" button start next to the location panel
                    constraintSet.connect(
                        R.id.bottom_left_button,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        landscapeWidth + mapButtonsPadding + roundButtonPadding
                    )
                } else {
                    // Portrait places the buttons above the sheet's peek height, or above 0 when
                    // there is no behavior. Example: 300 px peek and 16 px padding give 316, so
                    // the "Home" button sits 324 px above the bottom (with 8 px round padding) and
                    // the weather panel 332 px.
                    var margin =
                        (parent.bottomSheetView.bottomSheetBehavior?.peekHeight ?: 0) + mapButtonsPadding
                    constraintSet.connect(
                        R.id.bottom_left_button,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        margin + roundButtonPadding
                    )

                    constraintSet.connect(
                        R.id.bottom_left_button,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        mapButtonsPadding
                    )

                    // Remove the weather panel alignment
                    constraintSet.clear(R.id.location_details_weather_panel, ConstraintSet.START)

                    // Align the weather panel on the right
                    constraintSet.connect(
                        R.id.location_details_weather_panel,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        mapButtonsPadding * 2
                    )

                    // Align the weather panel on the bottom
                    constraintSet.connect(
                        R.id.location_details_weather_panel,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        margin + mapButtonsPadding
                    )
                }

                // Commits the edited constraints to the container; nothing changes on screen
                // before this.
                constraintSet.applyTo(it)
            }
        }

        // Set the panel dimensions
        val panelHeight = if (isLandscapeOrientation) {
            // The navigation bar's bottom inset is only subtracted on tablets running API 33 or
            // later; everywhere else it counts as 0.
            var insetHeight = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                parent.resources.getBoolean(R.bool.isTablet)
            ) {
                insetHeight = parent.windowManager?.currentWindowMetrics?.windowInsets
                    ?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
            }

            // Example: 1200 px screen height minus a 48 px navigation inset, a 24 px status bar
            // and 16 px padding gives a 1112 px panel.
            screenHeight - insetHeight -
                    // Account for the top status bar
                    parent.getStatusBarHeightForAllVersions() -
                    parent.resources.getDimension(R.dimen.map_buttons_padding).toInt()
        } else
            (screenHeight * publicTransportTripPanelFactor).toInt()

        // Height first, then swiping is enabled, then showBottomPanel applies the new layout to
        // the sheet.
        parent.updateBottomPanelHeight(panelHeight)
        parent.setBottomSheetSwipeEnabled(true)

        // Apply the bottom sheet layout changes
        parent.showBottomPanel()
    }

    /**
     * Re-applied after the mediator attaches and after configuration changes, since the tabs then
     * exist and the theme may have changed.
     */
    private fun setupTabLayout() {
        // Without a tint, the selector drawables show their own day or night colors.
        binding.tabLayout.tabIconTint = null

        binding.tabLayout.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (isNightThemeOn) R.color.color_background_config_dark else R.color.color_background_config_light
            )
        )

        binding.tabLayout.tabMode = TabLayout.MODE_FIXED

        // getTabAt returns null when there are fewer tabs than pages, so those indices are
        // skipped.
        for (idx in 0 until publicTransportVehicleViewModel.vehiclePagesList.size)
            binding.tabLayout.getTabAt(idx)?.icon = ContextCompat.getDrawable(
                requireContext(),
                if (isNightThemeOn) R.drawable.tab_selector_night else R.drawable.tab_selector_day
            )
    }

    //-------------------------------------------------------------------------------------------
    // Inner classes
    //-------------------------------------------------------------------------------------------

    inner class PublicTransportVehicleAdapter(listItems: MutableList<PublicTransportVehicleItem>, val page: Int) :
        GEMGenericAdapter<PublicTransportVehicleItem>(listItems) {

        /**
         * When the line has an agency name, the last row is the agency entry. Example: with 5
         * items, position 4 uses the agency layout and positions 0 to 3 are stops.
         */
        override fun getLayoutId(position: Int): Int {
            if (publicTransportVehicleViewModel.agencyName.isNotEmpty() &&
                position == listItems.size - 1
            )
                return R.layout.public_transport_vehicle_agency_item

            return R.layout.public_transport_vehicle_list_item
        }

        override fun getViewHolder(
            view: View,
            viewType: Int
        ): GEMGenericViewHolder<PublicTransportVehicleItem> {
            // viewType is compared against the layout ids from getLayoutId; any other value falls
            // back to the stop holder.
            when (viewType) {
                R.layout.public_transport_vehicle_agency_item -> {
                    return PublicTransportVehicleAgencyViewHolder(view)
                }

                R.layout.public_transport_vehicle_list_item -> {
                    return PublicTransportVehicleViewHolder(view)
                }

                else -> {
                    return PublicTransportVehicleViewHolder(view)
                }
            }
        }

        inner class PublicTransportVehicleViewHolder(view: View) :
            GEMGenericViewHolder<PublicTransportVehicleItem>(view) {

            private val stopName: TextView = itemView.findViewById(R.id.stop_name)
            private val stopStatus: TextView = itemView.findViewById(R.id.stop_status)
            private val departureTime: TextView =
                itemView.findViewById(R.id.stop_departure_time)
            private val itemLine: FrameLayout = itemView.findViewById(R.id.item_line)
            private val itemLineCircle: View = itemView.findViewById(R.id.line_circle)
            private val divider: MaterialDivider = itemView.findViewById(R.id.material_divider)

            /**
             * Recycled holders keep the colors, alphas and backgrounds of their last bind, so
             * every branch below sets each property it depends on.
             */
            override fun bind(data: PublicTransportVehicleItem?, position: Int) {
                // Return if invalid data
                data ?: return

                // Default text color for the current theme, used for the stop name and the default
                // status color.
                val textColor = ContextCompat.getColor(
                    requireContext(),
                    if (isNightThemeOn) R.color.default_text_color_config_dark
                    else R.color.default_text_color_config_light
                )

                stopName.text = data.stationName
                // Set the station status
                stopStatus.text = data.stationStatus

                // Set the station status color
                when (data.stationStatusColor) {
                    GEMPublicTransportVehicleView.TStationStatusColor.EDefault.ordinal -> {
                        stopStatus.setTextColor(textColor)
                        departureTime.setTextColor(textColor)
                    }

                    GEMPublicTransportVehicleView.TStationStatusColor.EGreen.ordinal -> {
                        val color = ContextCompat.getColor(parent, R.color.neon_green)
                        stopStatus.setTextColor(color)
                        departureTime.setTextColor(color)
                    }

                    GEMPublicTransportVehicleView.TStationStatusColor.EBlue.ordinal -> {
                        stopStatus.setTextColor(Color.BLUE)
                        departureTime.setTextColor(Color.BLUE)
                    }

                    GEMPublicTransportVehicleView.TStationStatusColor.ERed.ordinal -> {
                        stopStatus.setTextColor(Color.RED)
                        departureTime.setTextColor(Color.RED)
                    }
                }

                // Set the station departure time
                departureTime.text = data.stationDepartureTime

                // Adjust the custom drawable

                // Retrieve the last station position (the agency entry, when present, is the last one)
                val lastPos = if (publicTransportVehicleViewModel.agencyName.isNotEmpty())
                    listItems.size - 2 // When the last entry in the list is the line's agency name
                else
                    listItems.size - 1 // The generic route

                when (position) {
                    0 -> itemLine.setBackgroundResource(R.drawable.line_bg_top)
                    lastPos -> itemLine.setBackgroundResource(R.drawable.line_bg_bottom)
                    else -> itemLine.setBackgroundResource(R.drawable.line_bg_middle)
                }

                // Each bind sets the circle drawable again before the color filter is applied to
                // its background.
                itemLineCircle.setBackgroundResource(R.drawable.white_circle)

                // SRC_IN recolors the circle with the opposite theme's text color, so it contrasts
                // with the line drawn behind it.
                itemLineCircle.background.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        if (isNightThemeOn) R.color.default_text_color_config_light else R.color.default_text_color_config_dark
                    ), PorterDuff.Mode.SRC_IN
                )

                // The line takes the vehicle color, except that white uses the theme's primary
                // color instead.
                val backgroundColor = publicTransportVehicleViewModel.vehicleBackgroundColor
                itemLine.background.colorFilter =
                    if (backgroundColor != Color.WHITE) PorterDuffColorFilter(
                        backgroundColor, PorterDuff.Mode.SRC_IN
                    ) else PorterDuffColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            if (isNightThemeOn) R.color.dark_color_primary else R.color.light_color_primary
                        ), PorterDuff.Mode.SRC_IN
                    )

                // Stations that are no longer upcoming are dimmed; the else branch restores full
                // opacity on recycled rows.
                if (!data.isUpcomingStation) {
                    itemLineCircle.alpha = 0.6f
                    itemLine.alpha = 0.5f
                    stopName.alpha = 0.5f
                    departureTime.alpha = 0.5f
                    stopStatus.alpha = 0.5f
                } else {
                    itemLineCircle.setBackgroundResource(R.drawable.white_circle)
                    itemLineCircle.alpha = 1f
                    itemLine.alpha = 1f
                    stopName.alpha = 1f
                    departureTime.alpha = 1f
                    stopStatus.alpha = 1f
                }

                // Notify the sdk about the bound station
                GEMSdk.post {
                    GEMPublicTransportVehicleView.didTapStation(viewId, page, position)
                }

                // Set the station name color
                stopName.setTextColor(textColor)

                divider.dividerColor = ContextCompat.getColor(
                    requireContext(),
                    if (isNightThemeOn) R.color.divider_color_dark else R.color.divider_color_light
                )
            }
        }

        inner class PublicTransportVehicleAgencyViewHolder(view: View) :
            GEMGenericViewHolder<PublicTransportVehicleItem>(view) {

            private val agencyName: TextView = itemView.findViewById(R.id.agency_name)

            /**
             * Shows the model's agency name and ignores data; a click opens WebActivity with the
             * URL under "url" only when the URL is not empty, and nothing starts when there is no
             * top activity.
             */
            override fun bind(data: PublicTransportVehicleItem?, position: Int) {
                agencyName.text = publicTransportVehicleViewModel.agencyName
                agencyName.setOnClickListener {
                    if (publicTransportVehicleViewModel.agencyUrl.isNotEmpty()) {
                        val intent = Intent(parent, WebActivity::class.java).apply {
                            putExtra(
                                "url", publicTransportVehicleViewModel.agencyUrl
                            )
                        }

                        GEMApplication.topActivity?.startActivity(intent)
                    }
                }
            }
        }
    }

    inner class ViewPagerAdapter : GEMGenericAdapter<PublicTransportVehiclePageItem>() {

        /**
         * One slot per page, starting as empty placeholders tagged page 0; the first full bind of
         * each page replaces its slot.
         */
        var adapters: MutableList<PublicTransportVehicleAdapter?> =
            MutableList(publicTransportVehicleViewModel.pagesCount) {
                PublicTransportVehicleAdapter(
                    arrayListOf(),
                    0
                )
            }

        override fun getLayoutId(position: Int): Int = R.layout.view_pager_layout_item

        override fun getViewHolder(
            view: View, viewType: Int
        ): GEMGenericViewHolder<PublicTransportVehiclePageItem> {
            return ViewPagerViewHolder(view)
        }

        inner class ViewPagerViewHolder(view: View) :
            GEMGenericViewHolder<PublicTransportVehiclePageItem>(view) {

            private val pagerList: RecyclerView = view.findViewById(R.id.pager_list)

            /**
             * After a refresh, the existing page adapter is updated in place and the list's scroll
             * position is saved and restored around it. Otherwise the list gets a new layout
             * manager and adapter and is recorded for focus switching.
             */
            override fun bind(data: PublicTransportVehiclePageItem?, position: Int) {
                // Return if invalid data
                if (data == null) return

                if (isRefreshingList) {
                    val saveState = pagerList.layoutManager?.onSaveInstanceState()

                    adapters[position]?.notifyDataSetChanged()

                    pagerList.layoutManager?.onRestoreInstanceState(saveState)

                    isRefreshingList = false

                } else {
                    // Set the recycler view layout manager
                    pagerList.layoutManager = LinearLayoutManager(parent)

                    // Set the adapter for each page
                    adapters[position] = listItems[position]?.pageItems?.let {
                        PublicTransportVehicleAdapter(it, position)
                    }
                    // The slot becomes null when the page item has no pageItems, leaving that list
                    // without an adapter.
                    pagerList.adapter = adapters[position]

                    pagerList.isFocusable = false

                    // references the recyclerViews
                    recyclerViewReferencedList[position] = pagerList

                    // Pages other than the current one block focus, matching what onPageSelected
                    // does on later page changes.
                    if (publicTransportVehicleViewModel.currentPageIndex != position) {
                        pagerList.apply {
                            isFocusable = false
                            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                        }
                    }
                }
            }
        }

        /**
         * Reloads all pages, takes the new list, grows the adapter and recycler slots to match
         * (they never shrink), then flags the next bind as a refresh and rebinds.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun refresh() {
            // Refresh the list of items to set the list of adapters content
            publicTransportVehicleViewModel.loadAllPages()

            listItems = publicTransportVehicleViewModel.vehiclePagesList

            // Add one slot per new page when the page count has grown
            while (adapters.size < listItems.size) adapters.add(null)
            while (recyclerViewReferencedList.size < listItems.size) recyclerViewReferencedList.add(null)

            isRefreshingList = true

            notifyDataSetChanged()
        }
    }
}
