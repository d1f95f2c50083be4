/*
 * Shows a route's description list inside the map screen's bottom panel, and sizes that panel and
 * moves the map's bottom-left button to suit the current orientation. newInstance puts the view
 * id, presentation mode and resizable flag into the arguments and attaches a view-model factory.
 * onCreate reads them back and registers the fragment with GEMRouteDescriptionView under that id.
 * In resizable mode the fragment listens for orientation changes, and when destroyed it notifies
 * the view model and GEMRouteDescriptionView and then recomputes the map's bar dimensions. Every
 * bar-size change is handed to the map activity through GEMSdk.post.
 */
package com.lorvonex.androidsphere.route

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.RouteDescriptionViewBinding
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.route.adapters.RouteDescriptionListAdapter
import com.lorvonex.androidsphere.route.viewmodel.RouteDescriptionVMFactory
import com.lorvonex.androidsphere.route.viewmodel.RouteDescriptionViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.setIsVisible

class RouteDescriptionFragment : GEMFragment(), IRouteDescriptionView {
    private lateinit var binding: RouteDescriptionViewBinding
    private var instanceFactory: RouteDescriptionVMFactory? = null
    /**
     * Lazy, so the first access (onViewCreated or setPendingClose) picks the factory. It uses the
     * instance's own factory when newInstance set one. Otherwise it falls back to the companion
     * factory, and reading that before any newInstance call throws
     * UninitializedPropertyAccessException.
     */
    private val routeDescriptionFragmentViewModel: RouteDescriptionViewModel by lazy {
        ViewModelProvider(
            this,
            instanceFactory ?: factory
        )[RouteDescriptionViewModel::class.java]
    }
    /**
     * Holds the ordinal of ListView.TViewPresentationMode passed in the arguments, or 0 when there
     * are no arguments; it is forwarded to the list adapter.
     */
    var viewType: Int = 0
    /**
     * Key under which this fragment registers with GEMRouteDescriptionView and which it passes to
     * the adapter and to the pager size notification.
     */
    var viewId: Long = 0
    private var viewIsClosing = false
    private var isInResizableView: Boolean = false
    private lateinit var routeDescriptionListAdapter: RouteDescriptionListAdapter
    /**
     * Share of screen height used by the panel in portrait; newInstance sets 0.5 in multi-window
     * mode and 0.4 otherwise, so a 2000 px screen gives 800 px or 1000 px.
     */
    private var portraitPanelFactor = 0.4
    /**
     * Share of screen width used by the panel in landscape: 0.55 in multi-window mode, 0.45
     * otherwise.
     */
    private var landscapeWidthPanelFactor = 0.45

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If close() ran while this fragment was not the current one, it only set
        // shouldCloseFragment; the pop happens here instead.
        if (requireActivity() is MapActivity) {
            if (shouldCloseFragment) {
                (requireActivity() as MapActivity).fragmentDispatcher.popFragment(this)
            }
        }
        viewId = arguments?.getLong(VIEW_ID) ?: 0
        viewType = arguments?.getInt(VIEW_TYPE) ?: 0
        isInResizableView = arguments?.getBoolean(IS_IN_RESIZABLE_VIEW) ?: false
        GEMRouteDescriptionView.registerView(viewId, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Refreshed here and again in onConfigurationChanged, where it picks the header text
        // color.
        isNightThemeOn = AppUtils.isNightThemeOn()
        binding = RouteDescriptionViewBinding.inflate(inflater, container, false)

        // Only resizable views follow orientation changes; onDestroyView removes the same
        // listener.
        if (isInResizableView) {
            (requireActivity() as? MapActivity)?.addOrientationChangeListener(this)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uses the default firstTime = true, so the panel is also expanded, locked against swiping
        // and shown.
        setConstraints(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        if (isInResizableView) {
            // The title is loaded only in resizable mode, because the toolbar holding it is shown
            // only then (next lines).
            routeDescriptionFragmentViewModel.loadTitle()
            binding.headerTitleFragment.text = routeDescriptionFragmentViewModel.title
        }

        binding.fragmentToolbar.setIsVisible(isInResizableView)
        binding.exitButton.setOnClickListener {
            viewIsClosing = true
            GEMRouteDescriptionView.close(viewId)
        }

        binding.routeDescriptionList.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(requireActivity())
            // The cast throws if the host is not a GEMActivity, so the fragment requires one.
            routeDescriptionListAdapter = RouteDescriptionListAdapter(
                viewId, viewType, routeDescriptionFragmentViewModel, activity as GEMActivity
            )
            adapter = routeDescriptionListAdapter
        }

        // With no animator, refreshItem redraws a row in place rather than cross-fading the
        // change.
        binding.routeDescriptionList.itemAnimator = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        viewIsClosing = true

        // With a single back-stack entry there is nothing left to fill the panel, so it is
        // collapsed to zero height and hidden. With more entries it is left as it is.
        if (requireActivity() is MapActivity && (requireActivity() as MapActivity).getBackStackEntryCount() == 1) {
            (requireActivity() as MapActivity).bottomPanelHeight = 0
            (requireActivity() as MapActivity).bottomSheetView.bottomSheetBehavior?.state =
                BottomSheetBehavior.STATE_COLLAPSED
            (requireActivity() as MapActivity).bottomSheetView.bottomSheetBehavior?.peekHeight = 0
            (requireActivity() as MapActivity).hideBottomPanel()
        }

        if (isInResizableView) {
            (requireActivity() as? MapActivity)?.removeOrientationChangeListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Gives the same close notification that setPendingClose(true) sends.
        if (isInResizableView) {
            routeDescriptionFragmentViewModel.onViewClosed()
            GEMRouteDescriptionView.onViewClosed(viewId)

            // Captured now because the fragment may already be detached, with activity null, by
            // the time the posted block runs.
            val mapActivity = activity as? MapActivity
            // Deferred on the UI handler, so toolbar visibility and measured heights are read
            // after this teardown. Example: status bar 60 + visible toolbar 140 gives top 200; a
            // visible bottom toolbar measured at 120 gives bottom 120; the side width is 0 because
            // the panel is gone.
            GEMApplication.uiHandler.post {
                var topBarHeight = 0
                var bottomBarHeight = 0

                if (mapActivity != null) {
                    topBarHeight = mapActivity.getStatusBarHeightForAllVersions()
                    if (mapActivity.toolbars.isToolbarVisible()) {
                        topBarHeight += mapActivity.toolbars.getToolbarHeight()
                    }
                    if (mapActivity.contentMainBinding.customBottomToolbar.visibility == View.VISIBLE) {
                        bottomBarHeight =
                            mapActivity.contentMainBinding.customBottomToolbar.measuredHeight
                    }
                    GEMSdk.post { mapActivity.setBarsDimensions(topBarHeight, bottomBarHeight, 0) }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        isNightThemeOn = AppUtils.isNightThemeOn()

        // Theme resources are reapplied only while the view is shown; getExitIconRes receives -1
        // when the host is not a MapActivity.
        if (binding.root.visibility == View.VISIBLE) {
            binding.exitButton.icon = ResourcesCompat.getDrawable(
                resources,
                getExitIconRes((activity as? MapActivity)?.getBackStackEntryCount() ?: -1),
                requireActivity().theme
            )
            binding.headerTitleFragment.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
                )
            )
            // Rebinds every row so the items pick up the new theme's resources.
            routeDescriptionListAdapter.notifyDataSetChanged()
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        // Passes firstTime = false, so the panel keeps its state and only sizes, button
        // constraints and bar dimensions are updated.
        setConstraints(isLandscapeOrientation, false)
        GEMSdk.post { GEMRouteDescriptionPagerView.didChangeViewSize(viewId) }
    }

    /**
     * Does nothing unless the host is a MapActivity. Landscape height is the full screen height
     * minus the navigation bar inset (tablets on API 33+ only), the status bar and the button
     * padding. Example: 1200 − 48 − 50 − 16 = 1086. Portrait height is screenHeight ×
     * portraitPanelFactor.
     */
    private fun setConstraints(isLandscapeOrientation: Boolean, firstTime: Boolean = true) {

        if (requireActivity() as? MapActivity != null) {

            val mapActivity = requireActivity() as MapActivity

            val buttonsPadding =
                (requireActivity() as MapActivity).resources.getDimension(R.dimen.map_buttons_padding)
                    .toInt()

            val screenHeight = AppUtils.getScreenHeight(requireActivity() as MapActivity)
            val screenWidth = AppUtils.getScreenWidth(requireActivity() as MapActivity)

            val panelHeight: Int

            if (isLandscapeOrientation) {

                var bottomPadding = 0

                // The navigation-bar inset is subtracted only on tablets running API 33 or higher;
                // in every other case bottomPadding stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (requireActivity() as MapActivity).resources.getBoolean(
                        R.bool.isTablet
                    )
                ) {
                    bottomPadding = (requireActivity() as MapActivity).windowManager?.currentWindowMetrics?.windowInsets?.getInsets(
                        WindowInsetsCompat.Type.navigationBars()
                    )?.bottom ?: 0
                }

                panelHeight =
                    screenHeight - bottomPadding - (requireActivity() as MapActivity).getStatusBarHeightForAllVersions() - buttonsPadding
            } else {
                panelHeight = (screenHeight * portraitPanelFactor).toInt()
            }

            // Used only on the non-first path, as the top bar size given to setBarsDimensions.
            var statusAndToolbarHeight = (requireActivity() as MapActivity).getStatusBarHeight()
            if ((requireActivity() as MapActivity).toolbars.isToolbarVisible()) {
                statusAndToolbarHeight += (requireActivity() as MapActivity).toolbars.getToolbarHeight()
            }

            (requireActivity() as MapActivity).updateBottomPanelHeight(panelHeight)
            (requireActivity() as MapActivity).updateBottomPanelPeekHeight(panelHeight)

            // Expanding, disabling swipe and showing the panel happen only on the first layout, so
            // an orientation change leaves the panel's state alone.
            if (firstTime) {
                (requireActivity() as MapActivity).updateBottomPanelState(true)
                (requireActivity() as MapActivity).setBottomSheetSwipeEnabled(false)
                (requireActivity() as MapActivity).showBottomPanel()
            }

            val set = ConstraintSet()

            if (isLandscapeOrientation) {
                // Example: a 2400 px wide screen at 0.45 gives a 1080 px panel, so the button's
                // start margin becomes 16 + 1080 when the padding is 16.
                val panelWidth = (screenWidth * landscapeWidthPanelFactor).toInt()
                (requireActivity() as MapActivity).updateBottomPanelWidth(panelWidth)

                // for landscape, place the button beside the panel
                set.clone((requireActivity() as MapActivity).contentMainBinding.constraintLayoutContainer)
                // Cloning the container's current constraints first means only the bottom-left
                // button's bottom and start links are replaced by the connect calls.
                set.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    buttonsPadding
                )
                set.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    buttonsPadding + panelWidth
                )

                // The first layout sets only the left bar width. Later layouts reset all three
                // dimensions, with bottom 0 because the panel now sits at the side.
                if (firstTime) {
                    GEMSdk.post {
                        mapActivity.setLeftBarWidth(panelWidth)
                    }
                } else {
                    GEMSdk.post {
                        mapActivity.setBarsDimensions(
                            statusAndToolbarHeight,
                            0,
                            panelWidth
                        )
                    }
                }

            } else {

                // for portrait, place the button above the panel
                set.clone((requireActivity() as MapActivity).contentMainBinding.constraintLayoutContainer)

                // Lifts the button above the panel. Example: padding 16 + panel 800 gives a bottom
                // margin of 816.
                set.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    buttonsPadding + panelHeight
                )
                set.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    buttonsPadding
                )

                // The first layout sets only the bottom bar height. Later layouts also restore the
                // top height and clear the left width left over from landscape.
                if (firstTime) {
                    GEMSdk.post {
                        mapActivity.setBottomBarHeight(panelHeight)
                    }
                } else {
                    GEMSdk.post {
                        mapActivity.setBarsDimensions(
                            statusAndToolbarHeight,
                            panelHeight,
                            0
                        )
                    }
                }
            }

            // Nothing moves on screen until this call; the connect calls only edit the cloned set.
            set.applyTo((requireActivity() as MapActivity).contentMainBinding.constraintLayoutContainer)
        }
    }

    override fun refreshItems() {
        routeDescriptionListAdapter.refresh()
    }

    override fun refreshItem(index: Int) {
        routeDescriptionListAdapter.refreshItem(index)
    }

    /**
     * Pops immediately only when the base map activity's current fragment tag matches this
     * fragment's tag. Otherwise it sets the flag that onCreate checks.
     */
    override fun close() {
        val baseMapActivity = GEMApplication.baseMapActivity
        if (baseMapActivity?.currentFragment == this.tag) {
            baseMapActivity?.fragmentDispatcher?.popFragment(this)
        } else {
            shouldCloseFragment = true
        }
    }

    override fun setPendingClose(value: Boolean) {
        super.setPendingClose(value)
        // A pending close triggers the same view-model and GEMRouteDescriptionView notifications
        // as onDestroy in resizable mode; passing false only calls through to the superclass.
        if (value) {
            routeDescriptionFragmentViewModel.onViewClosed()
            GEMRouteDescriptionView.onViewClosed(viewId)
        }
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    companion object {
        const val TAG = "RouteDescriptionFragment"
        private const val VIEW_ID = "viewId"
        private const val VIEW_TYPE = "viewType"
        private const val IS_IN_RESIZABLE_VIEW = "isInResizableView"

        /**
         * Replaced on every newInstance call. It is the fallback for fragments whose
         * instanceFactory is null.
         */
        lateinit var factory: RouteDescriptionVMFactory

        fun newInstance(
            viewId: Long,
            viewType: Int,
            parentActivity: Activity,
        ): RouteDescriptionFragment {
            val fragment = RouteDescriptionFragment()
            fragment.portraitPanelFactor =
                if (AppUtils.isInMultiWindowMode(parentActivity)) 0.5 else 0.4
            fragment.landscapeWidthPanelFactor =
                if (AppUtils.isInMultiWindowMode(parentActivity)) 0.55 else 0.45

            // True for every presentation mode except the horizontal one; the factory receives it
            // together with the view id.
            val isNotHorizontalView = viewType != ListView.TViewPresentationMode.EHorizontalView.ordinal
            // The factory lives in the companion and carries the viewId and flag from the latest
            // newInstance call. Each fragment also keeps its own copy, read lazily on first access.
            factory = RouteDescriptionVMFactory(viewId, isNotHorizontalView)
            fragment.instanceFactory = factory
            val args = Bundle().apply {
                putLong(VIEW_ID, viewId)
                putInt(VIEW_TYPE, viewType)
                // The resizable flag is derived from viewType, so callers cannot set it on its
                // own.
                putBoolean(
                    IS_IN_RESIZABLE_VIEW,
                    viewType == ListView.TViewPresentationMode.EResizableView.ordinal
                )
            }
            fragment.arguments = args
            return fragment
        }
    }
}
