/*
 * Shows the details of one safety camera, identified by viewId, in the map activity's bottom
 * sheet, and moves the map's bars and buttons around that sheet. newInstance stores the activity,
 * the panel size factors and the viewId argument. onViewCreated sizes the panel, loads
 * SafetyCameraViewModel, fills the views and registers with GEMSafetyCameraView. refresh reloads
 * the same data. Orientation changes resize the panel and report the new size, and the destroy
 * callbacks collapse the sheet and restore the bar dimensions.
 */
package com.lorvonex.androidsphere.overlays

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.SafetyCameraFragmentBinding
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

class SafetyCameraFragment : GEMFragment() {

    private lateinit var binding: SafetyCameraFragmentBinding

    private var parentActivity: MapActivity? = null

    /**
     * Read from the arguments in onCreate, so the lazy view model below must not be touched before
     * then, or its factory gets 0.
     */
    var viewId: Long = 0

    private var viewIsClosing = false

    private val safetyCameraViewModel: SafetyCameraViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId)).get(SafetyCameraViewModel::class.java)
    }

    /**
     * Fraction of the screen height the panel takes in portrait; newInstance raises it to 0.50 in
     * multi-window mode.
     */
    private var portraitPanelFactor = 0.4

    /**
     * Fraction of the screen width the panel takes in landscape; newInstance raises it to 0.55 in
     * multi-window mode.
     */
    private var landscapeWidthPanelFactor = 0.45

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inherited shouldCloseFragment flag makes the fragment ask the activity's dispatcher
        // to pop it.
        if (shouldCloseFragment) parentActivity?.fragmentDispatcher?.popFragment(this)
        viewId = arguments?.getLong(VIEW_ID) ?: 0L
        parentActivity?.run {
            // The panel starts at height 0 and stays that way until setConstraints computes its
            // real size in onViewCreated.
            updateBottomPanelHeight(0)
            updateBottomPanelState(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        isNightThemeOn = AppUtils.isNightThemeOn()
        // parentActivity is only set through newInstance; without it no view is inflated and
        // binding stays uninitialized.
        parentActivity ?: return null
        binding = SafetyCameraFragmentBinding.inflate(inflater, container, false)

        // Subscribes this fragment to onOrientationChanged; onDestroyView unsubscribes it.
        parentActivity?.addOrientationChangeListener(this)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setConstraints(
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        )

        binding.exitButton.icon = ContextCompat.getDrawable(
            requireContext(),
            getExitIconRes(parentActivity?.getBackStackEntryCount() ?: -1),
        )

        binding.exitButton.setOnClickListener {
            viewIsClosing = true
            GEMSafetyCameraView.close(viewId)
        }

        setViewsThemeColor()

        // Must run before setViewsContent, which reads every value from the view model's
        // properties.
        safetyCameraViewModel.load()

        setViewsContent()

        // Registration happens only after the views are bound and filled.
        GEMSafetyCameraView.registerFragment(viewId, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Inform on closing the view.
        viewIsClosing = true
        parentActivity?.run {
            // The sheet is collapsed to zero peek height and hidden only when this fragment is the
            // sole back stack entry; otherwise it is left to whatever is below.
            if (getBackStackEntryCount() == 1) {
                bottomPanelHeight = 0
                bottomSheetView.bottomSheetBehavior?.run {
                    this.state = BottomSheetBehavior.STATE_COLLAPSED
                    this.peekHeight = 0
                }
                hideBottomPanel()
            }
        }
        parentActivity?.removeOrientationChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A plain recreation, such as a configuration change, returns here; onViewClosed and the
        // bar reset run only when the fragment is removed or the activity is finishing.
        if (!isRemoving && !requireActivity().isFinishing) return
        // Inform that the view is closed only if the fragment is removed from the container.
        GEMSafetyCameraView.onViewClosed(viewId)

        // Measures the status bar, the visible toolbar and the custom bottom toolbar later on the
        // UI handler, then hands the SDK bar dimensions with a left width of 0.
        GEMApplication.uiHandler.post {
            var topBarHeight = 0
            var bottomBarHeight = 0
            parentActivity?.run {
                topBarHeight = getStatusBarHeightForAllVersions()
                if (toolbars.isToolbarVisible()) {
                    topBarHeight += toolbars.getToolbarHeight()
                }
                if (contentMainBinding.customBottomToolbar.visibility == View.VISIBLE) {
                    bottomBarHeight = contentMainBinding.customBottomToolbar.measuredHeight
                }
                GEMSdk.post { setBarsDimensions(topBarHeight, bottomBarHeight, 0) }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        isNightThemeOn = AppUtils.isNightThemeOn()
        // binding can be uninitialized when onCreateView returned early, so theme colors are only
        // reapplied on a created, visible view.
        if (::binding.isInitialized && binding.root.visibility == View.VISIBLE) {
            setViewsThemeColor()
            super.onConfigurationChanged(newConfig)
        } else {
            super.onConfigurationChanged(newConfig)
        }
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        // firstTime = false skips the panel state, swipe and show setup, and sends full bar
        // dimensions instead of a single bar size.
        setConstraints(isLandscapeOrientation, false)
        // Posted to the SDK after the layout change so the camera view can react to its new size.
        GEMSdk.post { GEMSafetyCameraView.didChangeViewSize(viewId) }
    }

    fun refresh() {
        safetyCameraViewModel.load()
        setViewsContent()
    }

    private fun setConstraints(isLandscapeOrientation: Boolean, firstTime: Boolean = true) {
        parentActivity?.run {
            val buttonsMargin = resources.getDimension(R.dimen.map_buttons_padding).toInt()
            val baseScreenHeight = AppUtils.getScreenHeight(this)
            val baseScreenWidth = AppUtils.getScreenWidth(this)
            // Landscape uses nearly the full height, for example 1080 - 0 inset - 60 status - 32
            // margin = 988 px. Portrait uses a fraction, for example 2000 * 0.4 = 800 px, or 1000
            // px in multi-window mode.
            val bottomPanelHeightPx = if (isLandscapeOrientation) {
                var navigationBarInset = 0
                // The navigation bar inset is subtracted only on tablets running API 33 or later;
                // otherwise it counts as 0.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
                    resources.getBoolean(R.bool.isTablet)
                ) {
                    navigationBarInset = windowManager?.currentWindowMetrics
                        ?.windowInsets
                        ?.getInsets(WindowInsetsCompat.Type.navigationBars())
                        ?.bottom ?: 0
                }
                baseScreenHeight - navigationBarInset - getStatusBarHeightForAllVersions() - buttonsMargin
            } else {
                (baseScreenHeight * portraitPanelFactor).toInt()
            }

            var topBarHeight = getStatusBarHeight()
            if (toolbars.isToolbarVisible()) {
                topBarHeight += toolbars.getToolbarHeight()
            }
            // Height and peek height are set to the same value, so the sheet shows the whole panel
            // at its resting position.
            updateBottomPanelHeight(bottomPanelHeightPx)
            updateBottomPanelPeekHeight(bottomPanelHeightPx)
            if (firstTime) {
                updateBottomPanelState(true)
                setBottomSheetSwipeEnabled(false)
                showBottomPanel()
            }
            val cs = ConstraintSet().apply {
                if (isLandscapeOrientation) {
                    // For example, a 2400 px wide screen with factor 0.45 gives a 1080 px wide
                    // panel down the left side.
                    val panelWidthPx = (baseScreenWidth * landscapeWidthPanelFactor).toInt()
                    updateBottomPanelWidth(panelWidthPx)
                    // Cloning copies the container's current constraints, so applying the set at
                    // the end changes only the two bottom_left_button edges connected here.
                    clone(contentMainBinding.constraintLayoutContainer)
                    connect(
                        R.id.bottom_left_button,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        buttonsMargin,
                    )
                    // Shifts the button right by the panel width so it sits beside the side panel
                    // instead of under it.
                    connect(
                        R.id.bottom_left_button,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        buttonsMargin + panelWidthPx,
                    )
                    if (firstTime) {
                        // The first layout sends only the left bar width; later layouts send all
                        // three dimensions, with a bottom bar of 0 because the panel is on the
                        // side.
                        GEMSdk.post { setLeftBarWidth(panelWidthPx) }
                    } else {
                        GEMSdk.post {
                            setBarsDimensions(
                                topBarHeight,
                                0,
                                panelWidthPx,
                            )
                        }
                    }
                } else {
                    clone(contentMainBinding.constraintLayoutContainer)
                    // In portrait the button is lifted by the panel height, so it stays just above
                    // the sheet.
                    connect(
                        R.id.bottom_left_button,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        buttonsMargin + bottomPanelHeightPx,
                    )
                    connect(
                        R.id.bottom_left_button,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        buttonsMargin,
                    )
                    if (firstTime) {
                        // Mirrors the landscape case: the first layout sends only the bottom bar
                        // height, and later ones send every dimension with a left width of 0.
                        GEMSdk.post { setBottomBarHeight(bottomPanelHeightPx) }
                    } else {
                        GEMSdk.post {
                            setBarsDimensions(
                                topBarHeight,
                                bottomPanelHeightPx,
                                0,
                            )
                        }
                    }
                }
            }
            cs.applyTo(contentMainBinding.constraintLayoutContainer)
        }
    }

    /**
     * Set up the views content from the view model.
     */
    private fun setViewsContent() {
        with(safetyCameraViewModel) {
            binding.safetyCameraImage.setImageBitmap(safetyCameraImage)
            binding.safetyCameraType.text = safetyCameraType
            binding.speedLimitValue.text = speedLimitValue
            binding.speedLimitUnit.text = speedLimitUnit
            binding.cameraStatusText.text = cameraStatusText
            binding.cameraStatusValue.text = cameraStatusValue
            binding.drivingDirectionText.text = drivingDirectionText
            binding.drivingDirectionValue.text = drivingDirectionValue
            binding.locationText.text = locationText
            binding.locationValue.text = locationValue
            binding.towardsText.text = towardsText
            binding.towardsValue.text = towardsValue
            binding.addedToDatabaseText.text = addedToDatabaseText
            binding.addedToDatabaseValue.text = addedToDatabaseValue

            // The speed limit value, its unit and the vertical divider are all hidden together
            // when the view model gives an empty speed limit.
            binding.speedLimitValue.visibility = if (speedLimitValue.isNotEmpty()) View.VISIBLE else View.GONE
            binding.speedLimitUnit.visibility = if (speedLimitValue.isNotEmpty()) View.VISIBLE else View.GONE
            binding.verticalDivider.visibility = if (speedLimitValue.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Set views text color based on theme.
     */
    private fun setViewsThemeColor() {
        val defaultTextColor = ContextCompat.getColor(
            requireContext(),
            if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light,
        )
        val dividerTextColor = ContextCompat.getColor(
            requireContext(),
            if (isNightThemeOn) R.color.divider_color_dark else R.color.divider_color_light,
        )

        with(binding) {
            // The exit icon is fetched again here, so a theme change picks up a fresh drawable
            // before it is tinted below.
            exitButton.icon = ContextCompat.getDrawable(
                requireContext(),
                getExitIconRes(parentActivity?.getBackStackEntryCount() ?: -1),
            )
            exitButton.iconTint = ColorStateList.valueOf(defaultTextColor)
            safetyCameraType.setTextColor(defaultTextColor)
            speedLimitValue.setTextColor(defaultTextColor)
            speedLimitUnit.setTextColor(defaultTextColor)
            cameraStatusText.setTextColor(defaultTextColor)
            cameraStatusValue.setTextColor(defaultTextColor)
            drivingDirectionText.setTextColor(defaultTextColor)
            drivingDirectionValue.setTextColor(defaultTextColor)
            locationText.setTextColor(defaultTextColor)
            locationValue.setTextColor(defaultTextColor)
            towardsText.setTextColor(defaultTextColor)
            towardsValue.setTextColor(defaultTextColor)
            addedToDatabaseText.setTextColor(defaultTextColor)
            addedToDatabaseValue.setTextColor(defaultTextColor)
            verticalDivider.setDividerColor(dividerTextColor)
            horizontalDivider.setDividerColor(dividerTextColor)
        }
    }

    companion object {
        const val TAG = "SafetyCameraFragment"

        private const val VIEW_ID = "viewId"

        /**
         * Create a new instance of [SafetyCameraFragment].
         */
        fun newInstance(parentActivity: MapActivity, viewId: Long): SafetyCameraFragment {
            return SafetyCameraFragment().apply {
                this.parentActivity = parentActivity
                // Multi-window mode gives the panel a larger share of the smaller window.
                portraitPanelFactor = if (AppUtils.isInMultiWindowMode(parentActivity)) 0.50 else 0.40
                landscapeWidthPanelFactor = if (AppUtils.isInMultiWindowMode(parentActivity)) 0.55 else 0.45

                // Only viewId goes into the arguments; parentActivity and the factors are plain
                // fields that a system-recreated instance does not get back.
                arguments = Bundle().apply { putLong(VIEW_ID, viewId) }
            }
        }
    }
}
