/*
 * Shows one traffic event's details in the map activity's bottom panel, sizes that panel for the
 * current orientation, and moves the activity's bottom-left map button clear of it. newInstance
 * stores the activity, the panel size factors and the view id argument. onCreate reads that id,
 * and onViewCreated lays out the panel, loads the view model keyed by the id and registers with
 * GEMTrafficEventView, which can then call showProgressBar, hideProgressBar and refresh. Teardown
 * collapses the panel in onDestroyView, and onDestroy reports the close and restores the map bar
 * paddings only when the fragment is really leaving. Map bar sizes are always handed over through
 * GEMSdk.post.
 */
package com.lorvonex.androidsphere.overlays

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Build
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
import com.lorvonex.androidsphere.databinding.TrafficEventFragmentBinding
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

class TrafficEventFragment : GEMFragment() {

    private lateinit var binding: TrafficEventFragmentBinding
    /**
     * Set only by newInstance and not kept in the arguments, so an instance created any other way
     * keeps null and onCreateView then returns no view.
     */
    private var parentActivity: MapActivity? = null
    /**
     * Identifies this view in every GEMTrafficEventView call and keys the view model factory; it
     * is read back from the arguments in onCreate.
     */
    var viewId = 0L
    private var viewIsClosing = false

    companion object {
        const val TAG = "TrafficEventFragment"
        private const val VIEW_ID = "viewId"

        /**
         * Multi-window mode gets larger factors, e.g. 0.5 instead of 0.4 of the screen height in
         * portrait, because the window itself is smaller.
         */
        fun newInstance(parentActivity: MapActivity, viewId: Long) = TrafficEventFragment().apply {
            this.parentActivity = parentActivity
            portraitPanelFactor =
                if (AppUtils.isInMultiWindowMode(parentActivity)) 0.5 else 0.4
            landscapeWidthPanelFactor =
                if (AppUtils.isInMultiWindowMode(parentActivity)) 0.55 else 0.45
            val fragmentArgs = Bundle()
            fragmentArgs.putLong(VIEW_ID, viewId)
            arguments = fragmentArgs
        }
    }

    /**
     * Created on first use, which is in onViewCreated after onCreate has restored viewId; touching
     * it earlier would build the view model with id 0.
     */
    private val trafficEventViewModel: TrafficEventViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId))[TrafficEventViewModel::class.java]
    }

    /**
     * Fractions of screen height (portrait) and screen width (landscape) used by setConstraints;
     * these defaults apply when newInstance is bypassed.
     */
    private var portraitPanelFactor = 0.4
    private var landscapeWidthPanelFactor = 0.45

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The pop is only requested; the rest of onCreate still runs.
        if (shouldCloseFragment) {
            parentActivity?.fragmentDispatcher?.popFragment(this)
        }

        // Missing arguments leave the id at 0.
        viewId = arguments?.getLong(VIEW_ID) ?: 0

        // Clears the panel height before layout; setConstraints later supplies the real height.
        parentActivity?.apply {
            updateBottomPanelHeight(0)
            updateBottomPanelState(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Read before inflating so the first setViewsThemeColor call picks the matching palette.
        isNightThemeOn = AppUtils.isNightThemeOn()

        // With no view returned, onViewCreated is not called and binding stays uninitialized.
        parentActivity ?: return null

        binding = TrafficEventFragmentBinding.inflate(inflater, container, false)

        // Paired with the removal in onDestroyView, so orientation callbacks only arrive while
        // binding exists.
        parentActivity?.addOrientationChangeListener(this)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isLandscapeOrientation =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        setConstraints(isLandscapeOrientation)

        binding.apply {
            // The icon choice depends on the back stack depth, with -1 passed when there is no
            // activity.
            exitButton.icon = ContextCompat.getDrawable(
                requireContext(),
                getExitIconRes(parentActivity?.getBackStackEntryCount() ?: -1)
            )

            // The tap does not pop the fragment here; closing goes through GEMTrafficEventView by
            // id.
            exitButton.setOnClickListener {
                viewIsClosing = true
                GEMTrafficEventView.close(viewId)
            }
        }

        setViewsThemeColor()

        // load must run before the description is read; an empty description hides the whole
        // content container instead of filling it.
        trafficEventViewModel.load()

        if (trafficEventViewModel.trafficEventDescription.isEmpty()) {
            binding.constraintContainer.visibility = View.GONE
        } else {
            setViewsContent()
        }

        // Registered last, so callbacks such as refresh or showProgressBar find the views already
        // set up.
        GEMTrafficEventView.registerFragment(viewId, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        viewIsClosing = true

        parentActivity?.apply {
            // resume position only when is the last entry in the back stack
            if (getBackStackEntryCount() == 1) {
                // Zero height and zero peek with a collapsed state leave no visible panel strip
                // once it is hidden.
                bottomPanelHeight = 0
                bottomSheetView.bottomSheetBehavior?.apply {
                    state = BottomSheetBehavior.STATE_COLLAPSED
                    peekHeight = 0
                }
                hideBottomPanel()
            }
        }

        parentActivity?.removeOrientationChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy caused by a configuration change returns here, so the close is reported only
        // when the fragment is removed or the activity is finishing.
        if (!isRemoving && !requireActivity().isFinishing)
            return

        GEMTrafficEventView.onViewClosed(viewId)
        // Recomputes the map insets without the panel: top is status bar plus a visible toolbar,
        // bottom is the custom bottom toolbar's measured height when shown, and the left bar width
        // goes back to 0.
        GEMApplication.uiHandler.post {
            var topPixelPadding = 0
            var bottomPixelPadding = 0
            parentActivity?.apply {
                topPixelPadding = getStatusBarHeightForAllVersions()
                if (toolbars.isToolbarVisible())
                    topPixelPadding += toolbars.getToolbarHeight()
                if (contentMainBinding.customBottomToolbar.visibility == View.VISIBLE)
                    bottomPixelPadding = contentMainBinding.customBottomToolbar.measuredHeight
                GEMSdk.post {
                    setBarsDimensions(topPixelPadding, bottomPixelPadding, 0)
                }
            }
        }
    }

    override fun getFragmentTag() = TAG

    /**
     * firstTime = false skips re-showing the panel and sends all bar sizes through
     * setBarsDimensions before the size change is reported.
     */
    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        setConstraints(isLandscapeOrientation, firstTime = false)
        GEMSdk.post {
            GEMTrafficEventView.didChangeViewSize(viewId)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        isNightThemeOn = AppUtils.isNightThemeOn()
        // binding may be uninitialized when onCreateView returned null; only a visible root is
        // recolored.
        if (::binding.isInitialized && binding.root.visibility == View.VISIBLE) {
            setViewsThemeColor()
            super.onConfigurationChanged(newConfig)
        } else {
            super.onConfigurationChanged(newConfig)
        }
    }

    fun showProgressBar() {
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Reloads the view model and rewrites every field, making the content container visible again.
     */
    fun refresh() {
        trafficEventViewModel.load()
        setViewsContent()
    }

    /**
     * Panel height always fills the bottom sheet peek; in landscape the panel is a left column
     * whose width comes from landscapeWidthPanelFactor.
     */
    private fun setConstraints(
        isLandscapeOrientation: Boolean,
        firstTime: Boolean = true
    ) {
        parentActivity?.apply {
            val res = resources
            val margin =
                res.getDimension(R.dimen.map_buttons_padding).toInt()
            val height = AppUtils.getScreenHeight(this)
            val width = AppUtils.getScreenWidth(this)
            var bottomBarHeight: Int

            // Portrait height is a share of the screen, e.g. 2000 px × 0.4 = 800 px.
            if (isLandscapeOrientation) {
                // landscape
                val navBarHeight =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && resources.getBoolean(
                            R.bool.isTablet
                        )
                    ) windowManager?.currentWindowMetrics?.windowInsets?.getInsets(
                        WindowInsetsCompat.Type.navigationBars()
                    )?.bottom ?: 0 else 0
                // Landscape uses nearly the full height, e.g. 1080 − 0 − 60 − 24 = 996 px; the
                // navigation bar inset is subtracted only on tablets at API 33 or later, otherwise
                // 0.
                bottomBarHeight = height - navBarHeight - getStatusBarHeightForAllVersions() - margin
            } else {
                // portrait
                bottomBarHeight = (height * portraitPanelFactor).toInt()
            }

            var topPixelPadding = getStatusBarHeight()
            if (toolbars.isToolbarVisible())
                topPixelPadding += toolbars.getToolbarHeight()

            // Height and peek height are equal, so the collapsed sheet shows the whole panel.
            updateBottomPanelHeight(bottomBarHeight)
            updateBottomPanelPeekHeight(bottomBarHeight)

            // Only the first layout opens the panel and disables swiping; orientation updates keep
            // its current state.
            if (firstTime) {
                updateBottomPanelState(true)
                setBottomSheetSwipeEnabled(false)
                showBottomPanel()
            }

            val constraints = ConstraintSet()
            if (isLandscapeOrientation) {
                // The variable is reused for the panel width, e.g. 2400 px × 0.45 = 1080 px, and
                // the bottom-left button is pushed right by margin + 1080.
                bottomBarHeight = (width * landscapeWidthPanelFactor).toInt()
                updateBottomPanelWidth(bottomBarHeight)

                // For the other buttons
                constraints.clone(contentMainBinding.constraintLayoutContainer)
                constraints.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    margin
                )
                constraints.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    margin + bottomBarHeight
                )

                // The first layout sets only the left bar width; later layouts resend all bar
                // sizes with bottom 0.
                if (firstTime) GEMSdk.post { setLeftBarWidth(bottomBarHeight) }
                else GEMSdk.post { setBarsDimensions(topPixelPadding, 0, bottomBarHeight) }
            } else {
                constraints.clone(contentMainBinding.constraintLayoutContainer)
                // In portrait the button is raised above the panel by margin + its height and kept
                // at the start margin.
                constraints.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    margin + bottomBarHeight
                )
                constraints.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    margin
                )

                if (firstTime) GEMSdk.post { setBottomBarHeight(bottomBarHeight) }
                else GEMSdk.post { setBarsDimensions(topPixelPadding, bottomBarHeight, 0) }
            }
            // Cloned from the container's current constraints, so only the two connections on the
            // bottom-left button change.
            constraints.applyTo(contentMainBinding.constraintLayoutContainer)
        }
    }

    private fun setViewsContent() {
        trafficEventViewModel.apply {
            // transport mode codes: 0 car, 1 truck, 3 bicycle
            val drawable = when (transportMode) {
                0 -> R.drawable.ic_directions_car_24
                1 -> R.drawable.ic_directions_truck_24
                3 -> R.drawable.ic_directions_bike_24
                else -> -1
            }


            if (drawable >= 0) {
                binding.iconContainer.visibility = View.VISIBLE
                binding.transportMode.setImageResource(drawable)
                binding.trafficEventImage.visibility = View.INVISIBLE
            } else {
                binding.iconContainer.visibility = View.INVISIBLE
                binding.trafficEventImage.visibility = View.VISIBLE
                binding.trafficEventImage.setImageBitmap(trafficEventImage)
            }

            binding.trafficEventDescription.text = trafficEventDescription

            binding.lengthText.text = lengthText
            binding.delayText.text = delayText

            binding.fromText.text = fromText
            binding.fromValue.text = fromValue

            binding.toText.text = toText
            binding.toValue.text = toValue

            binding.validFromText.text = validFromText
            binding.validFromValue.text = validFromValue

            binding.validUntilText.text = validUntilText
            binding.validUntilValue.text = validUntilValue

            // Both valid-until views hide when the value is empty, so no label is left without a
            // value.
            binding.validUntilText.visibility =
                if (validUntilValue.isNotEmpty()) View.VISIBLE else View.GONE
            binding.validUntilValue.visibility =
                if (validUntilValue.isNotEmpty()) View.VISIBLE else View.GONE

            binding.delayText.visibility = if (delayText.isNotEmpty()) View.VISIBLE else View.GONE
            // INVISIBLE rather than GONE keeps the divider's space when length or delay is
            // missing.
            binding.lengthDelayDivider.visibility =
                if (delayText.isEmpty() || lengthText.isEmpty()) View.INVISIBLE else View.VISIBLE

            if (hasDeleteAction) {
                binding.deleteButton.visibility = View.VISIBLE
                binding.deleteButton.setOnClickListener {
                    // Qualified so the fragment's id is sent, not a member reached through the
                    // view model receiver.
                    GEMTrafficEventView.didTapDeleteButton(this@TrafficEventFragment.viewId)
                }
            } else {
                binding.deleteButton.visibility = View.GONE
            }

            binding.constraintContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Colors every text, divider and icon with the palette chosen by isNightThemeOn; called at
     * view creation and on configuration changes.
     */
    private fun setViewsThemeColor() {
        val defaultTextColor = ContextCompat.getColor(
            requireContext(),
            if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
        )

        val dividerColor = ContextCompat.getColor(
            requireContext(),
            if (isNightThemeOn) R.color.divider_color_dark else R.color.divider_color_light
        )

        // set these colors to all elements from landscape view and from portrait view

        binding.apply {
            // The exit icon is fetched again before tinting, using the current back stack depth.
            exitButton.icon = ContextCompat.getDrawable(
                requireContext(),
                getExitIconRes(parentActivity?.getBackStackEntryCount() ?: -1)
            )
            exitButton.iconTint = ColorStateList.valueOf(defaultTextColor)
            trafficEventDescription.setTextColor(defaultTextColor)
            lengthText.setTextColor(defaultTextColor)
            delayText.setTextColor(defaultTextColor)
            fromText.setTextColor(defaultTextColor)
            fromValue.setTextColor(defaultTextColor)
            toText.setTextColor(defaultTextColor)
            toValue.setTextColor(defaultTextColor)
            validFromText.setTextColor(defaultTextColor)
            validFromValue.setTextColor(defaultTextColor)
            validUntilText.setTextColor(defaultTextColor)
            validUntilValue.setTextColor(defaultTextColor)

            lengthDelayDivider.setDividerColor(dividerColor)
            fromDivider.setDividerColor(dividerColor)
            validFromDivider.setDividerColor(dividerColor)

            transportMode.imageTintList = (ColorStateList.valueOf(defaultTextColor))
        }
    }
}
