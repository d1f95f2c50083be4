/*
 * Drives a range-finder settings panel shown in the map activity's bottom sheet. The user picks a
 * transport mode, range type, bike options, hills, avoid options and range values, and each choice
 * the user makes is posted to GEMRangeFinderView under this fragment's viewId.
 * RangeFinderViewModel supplies the labels, spinner lists and seek bar limits, and the fragment
 * keeps the views in step with it. Selecting a transport mode rebuilds the range-type spinner and
 * shows or hides the bicycle controls. Selecting a range type in turn shows or hides the weight
 * bars and reloads the range seek bar, while orientation and theme callbacks recompute layout and
 * colours.
 */
package com.lorvonex.androidsphere.route

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.RangeFinderViewBinding
import com.lorvonex.androidsphere.map.LocationDetailsFragment
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.route.GEMRangeFinderView.TRangeFinderText
import com.lorvonex.androidsphere.route.GEMRangeFinderView.TRangeType
import com.lorvonex.androidsphere.route.GEMRangeFinderView.TTransportMode
import com.lorvonex.androidsphere.route.viewmodel.AvoidParameterListItem
import com.lorvonex.androidsphere.route.viewmodel.RangeFinderViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import com.lorvonex.androidsphere.utils.IThemeListener
import com.lorvonex.androidsphere.utils.ThemeManager

/**
 * Listens for orientation changes from the map view and for theme changes from ThemeManager.
 * Create it through newInstance so that parentActivity and viewId are set before onCreate runs.
 * While parentActivity is null, every parentActivity?.let block is skipped, which includes the
 * spinner adapters, the panel sizing and the focus setup.
 */
class RangeFinderFragment : GEMFragment(), IOrientationChangeListener, IThemeListener {

    /**
     * Updated by setConstraints. The exit button reads it to decide whether to restore the panel
     * height, which it does only in portrait.
     */
    private var isLandscapeOrientation = false
    private var parentActivity: MapActivity? = null
    /**
     * Bottom panel height recorded the first time setConstraints runs, before this fragment
     * resizes the panel. The exit button passes it back to the activity in portrait.
     */
    private var initialPanelHeight = 0
    private lateinit var binding: RangeFinderViewBinding
    /**
     * Shared by all three spinners. Any spinner's touch listener sets it, and a reported selection
     * clears it. Selections made in code, such as setSelection during setup or the adapter swaps
     * in setViewsColors, find it false and so send nothing to GEMRangeFinderView.
     */
    private var isSelectionFromTouch = false
    /**
     * Spinner item layout for the current theme, set by setViewsColors. onViewCreated calls
     * setViewsColors before it builds the spinner adapters, so this is not 0 when the adapters are
     * created.
     */
    private var spinnerViewResId: Int = 0
    private var avoidParametersAdapter: AvoidParametersAdapter? = null
    lateinit var rangeFinderViewModel: RangeFinderViewModel
    /**
     * Key for every GEMRangeFinderView call made from this fragment. newInstance sets it before
     * onCreate registers the view.
     */
    var viewId: Long = 0L
    /**
     * Share of the screen height used as the panel height in portrait; for example, a 1920 px
     * screen gives a 960 px panel.
     */
    private val portraitPanelFactor = 0.5

    // The landscape width factor depends on the multi window mode state.
    private var landscapeWidthPanelFactor = 0.45

    override val fragmentTag: String
        get() {
            return TAG
        }

    /**
     * The view model and the registration both use viewId, so viewId must already be set when this
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rangeFinderViewModel = RangeFinderViewModel(viewId)

        // Paired with onViewClosed, which is sent from onDestroy and also from
        // setPendingClose(true).
        GEMRangeFinderView.registerView(viewId, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        binding = RangeFinderViewBinding.inflate(layoutInflater, container, false)

        // Add the listeners.
        ThemeManager.addListener(this)
        // The map view delivers onOrientationChanged. This listener and the ThemeManager listener
        // are removed again in onDestroyView.
        parentActivity?.mapView?.addListener(this)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set default texts from view model.
        rangeFinderViewModel.initialLoad()
        // Read from the current configuration so the first layout matches the screen before any
        // orientation callback arrives.
        isLandscapeOrientation = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Passing firstTime = true makes setConstraints record initialPanelHeight and passes the
        // flag on to the activity's panel-area call.
        setConstraints(isLandscapeOrientation, true)
        // Must come before the spinner adapters below are built, because it sets spinnerViewResId
        // to the themed item layout.
        setViewsColors(ThemeManager.isNightModeOn)
        binding.headerTitleFragment.text = rangeFinderViewModel.title
        binding.transportModeText.text = rangeFinderViewModel.transportModeText
        binding.bikeTypeText.text = rangeFinderViewModel.bikeTypeText
        binding.rangeTypeText.text = rangeFinderViewModel.rangeTypeText
        binding.bikeWeightText.text = rangeFinderViewModel.bikeWeightText
        binding.bikerWeightText.text = rangeFinderViewModel.bikerWeightText
        binding.hillsText.text = rangeFinderViewModel.hillsText
        binding.avoidText.text = rangeFinderViewModel.avoidText
        binding.rangeValueText.text = rangeFinderViewModel.rangeValueText
        binding.addButton.text = rangeFinderViewModel.addButtonText

        // Handle actions for TransportMode Spinner.
        binding.transportModeSpinner.adapter =
            parentActivity?.let {
                ArrayAdapter(
                    it,
                    spinnerViewResId,
                    R.id.spinner_text,
                    rangeFinderViewModel.transportModeSpinnerList
                )
            }
        // Unlike the other spinners, this listener runs onTransportModeSelected for every
        // selection, not only touched ones. The range-type spinner and the visibility of the
        // bicycle controls depend on the mode, whatever set it. Only the report to the SDK depends
        // on the touch flag.
        binding.transportModeSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    onTransportModeSelected(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // Any selection callback this triggers runs while isSelectionFromTouch is still false. It
        // therefore builds the range-type spinner for the first mode without posting a change.
        binding.transportModeSpinner.setSelection(0, true)
        binding.transportModeSpinner.dropDownVerticalOffset = 1
        // Returning false leaves the touch unconsumed, so the spinner still opens its drop-down.
        // The flag marks the next selection as one made by the user.
        binding.transportModeSpinner.setOnTouchListener { _, _ ->
            isSelectionFromTouch = true
            false
        }

        // Handle actions for BikeType Spinner.
        binding.bikeTypeSpinner.adapter =
            parentActivity?.let {
                ArrayAdapter(
                    it,
                    spinnerViewResId,
                    R.id.spinner_text,
                    rangeFinderViewModel.bikeTypeSpinnerList
                )
            }
        binding.bikeTypeSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Ignores selections made in code, for example the initial setSelection below
                    // or a restored position after a theme change.
                    if (!isSelectionFromTouch) return

                    // Send message to GEMSDK.
                    GEMSdk.post {
                        // The EBikeType ordinal names the setting and the spinner position is its
                        // value.
                        GEMRangeFinderView.didChooseNewValue(
                            viewId,
                            TRangeFinderText.EBikeType.ordinal,
                            position
                        )
                    }
                    isSelectionFromTouch = false
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        binding.bikeTypeSpinner.setSelection(0, true)
        binding.bikeTypeSpinner.dropDownVerticalOffset = 1
        binding.bikeTypeSpinner.setOnTouchListener { _, _ ->
            isSelectionFromTouch = true
            false
        }

        parentActivity?.let {
            // With more than two back stack entries, the exit button shows an arrow icon;
            // otherwise it shows a close icon. For example, a count of 3 gives the arrow and a
            // count of 2 gives the close icon.
            binding.exitButton.setImageResource(if (it.getBackStackEntryCount() > 2) R.drawable.ic_circle_arrow_black else R.drawable.ic_circle_close_black)
        }

        // AvoidParameters
        binding.avoidParameters.layoutManager =
            FlexboxLayoutManager(parentActivity).apply {
                // Avoid options flow in rows from the start edge and wrap onto a new row when the
                // width runs out.
                flexDirection = FlexDirection.ROW
                flexWrap = FlexWrap.WRAP
                justifyContent = JustifyContent.FLEX_START
            }
        avoidParametersAdapter = AvoidParametersAdapter()
        binding.avoidParameters.adapter = avoidParametersAdapter

        // On add button clicked.
        binding.addButton.setOnClickListener {
            with(rangeFinderViewModel) {
                // A value already in the list is not added a second time, but didTapAddButton is
                // still posted below. For example, with "10 km" already listed, tapping add at "10
                // km" leaves the list unchanged while the SDK still receives the tap.
                if (!this.currentSelectedRanges.contains(this.rangeCurrentValueText)) {
                    this.currentSelectedRanges.add(this.rangeCurrentValueText)
                }

                renderSelectedRanges()
            }

            // Send message to GEMSDK.
            GEMSdk.post {
                GEMRangeFinderView.didTapAddButton(viewId)
            }
        }

        // On exit button clicked.
        binding.exitButton.setOnClickListener {
            // In portrait the panel goes back to the height recorded on first layout before the
            // fragment pops. In landscape this step is skipped.
            if (!isLandscapeOrientation) {
                parentActivity?.updateBottomPanelHeight(initialPanelHeight, true)
            }

            close()
        }

        // Runs last, once the bindings exist, because it stores the spinner, seek bar and button
        // views in the activity's focus maps.
        defineFocusNavigation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the two listeners added in onCreateView, so callbacks stop reaching a binding
        // that no longer has views.
        ThemeManager.removeListener(this)
        parentActivity?.mapView?.removeListener(this)

        // Only when the back stack holds exactly one entry: the panel height is reset to 0, the
        // sheet is collapsed with a zero peek height, and the panel is hidden.
        parentActivity?.takeIf { it.getBackStackEntryCount() == 1 }?.let { activity ->
            activity.bottomPanelHeight = 0

            activity.bottomSheetView.bottomSheetBehavior?.apply {
                state = BottomSheetBehavior.STATE_COLLAPSED
                peekHeight = 0
            }

            activity.hideBottomPanel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells GEMRangeFinderView that this viewId is gone.
        GEMRangeFinderView.onViewClosed(viewId)

        parentActivity?.let { activity ->
            var viewsHeight = activity.getStatusBarHeight()
            // viewsHeight is the status bar height plus the toolbar height when the toolbar shows.
            // For example, 60 + 140 = 200; with the toolbar hidden it stays 60.
            if (activity.toolbars.isToolbarVisible()) {
                viewsHeight += activity.toolbars.getToolbarHeight()
            }

            var bottomMargin = 0
            // The bottom margin is the measured height of the custom bottom toolbar when it is
            // visible, and 0 otherwise.
            if (activity.contentMainBinding.customBottomToolbar.visibility == View.VISIBLE) {
                bottomMargin =
                    activity.contentMainBinding.customBottomToolbar.measuredHeight
            }

            // Send message to GEMSDK.
            GEMSdk.post {
                // viewsHeight and bottomMargin are computed before the post, so the posted block
                // uses the values from the moment of destruction.
                activity.resetPanelArea(viewsHeight, bottomMargin)
            }
        }
    }

    override fun setPendingClose(value: Boolean) {
        super.setPendingClose(value)
        // onViewClosed is sent only when the fragment is marked for closing, not when the mark is
        // cleared.
        if (value) {
            GEMRangeFinderView.onViewClosed(viewId)
        }
    }

    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        // firstTime keeps its default of false here, so initialPanelHeight keeps the value
        // recorded on first layout.
        setConstraints(isLandscapeOrientation)
    }

    override fun onThemeChanged(isNightTheme: Boolean) {
        setViewsColors(isNightTheme)
    }

    override fun onExitAnimationStart(animation: Animation?) {
        // Hide the bottom panel before the exit animation starts.
        if ((parentActivity?.getBackStackEntryCount() ?: 0) == 1) {
            parentActivity?.hideBottomPanel()
        }
    }

    fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Records whether the bottom sheet is collapsed in
     * LocationDetailsFragment.shouldSetPanelState, then pops this fragment through the activity's
     * dispatcher. Without a parent activity it does nothing.
     */
    fun close() {
        parentActivity?.let {
            LocationDetailsFragment.shouldSetPanelState =
                it.bottomSheetView.bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED
            it.fragmentDispatcher.popFragment(this)
        }
    }

    private fun defineFocusNavigation() {
        parentActivity?.let {
            // Each map is cast to HashMap<View, View>. If the activity has no entry for the key,
            // the cast gives null and nothing is stored.
            val transportModeSpinnerList =
                it.focusNavMap[GEMActivity.EFocusKEY.Key_UP] as HashMap<View, View>?
            transportModeSpinnerList?.put(binding.transportModeSpinner, binding.exitButton)

            // Under Key_UP the transport-mode spinner maps to the exit button; under Key_ENTER the
            // range seek bar maps to the add button.
            val rangeValueSliderList =
                it.focusNavMap[GEMActivity.EFocusKEY.Key_ENTER] as HashMap<View, View>?
            rangeValueSliderList?.put(
                binding.rangeValueSeekBar.seekBar,
                binding.addButton
            )
        }
    }

    /**
     * Reports the mode when it was touched, then rebuilds the range-type spinner, sets the
     * visibility of the mode's controls, reloads the avoid options and drops any selected ranges.
     * The report is posted before the view work, and the flag is cleared so later selections made
     * in code are not reported.
     */
    private fun onTransportModeSelected(position: Int) {
        // send new selected setting to GEMSDK.
        if (isSelectionFromTouch) {
            GEMSdk.post {
                GEMRangeFinderView.didChooseNewValue(
                    viewId,
                    TRangeFinderText.ETransportMode.ordinal,
                    position
                )
            }
            isSelectionFromTouch = false
        }

        // The range-type choices follow the mode: car and lorry get fastest and shortest,
        // pedestrian gets only fastest, and bicycle gets fastest and economic.
        with(rangeFinderViewModel) {
            // Because with is inline, the else -> return exits onTransportModeSelected itself. A
            // position that matches none of the four modes leaves the spinner, visibility, avoid
            // list and selected ranges as they were.
            rangeTypeSpinnerList =
                when (position) {
                    TTransportMode.ECar.ordinal -> mutableListOf(fastestText, shortestText)
                    TTransportMode.ELorry.ordinal -> mutableListOf(fastestText, shortestText)
                    TTransportMode.EPedestrian.ordinal -> mutableListOf(fastestText)
                    TTransportMode.EBicycle.ordinal -> mutableListOf(fastestText, economicText)
                    else -> return
                }
        }

        // set rangeTypeSpinner items from rangeTypeSpinnerList.
        binding.rangeTypeSpinner.adapter =
            parentActivity?.let {
                // The adapter is rebuilt with the themed item layout held in spinnerViewResId.
                ArrayAdapter(
                    it,
                    spinnerViewResId,
                    R.id.spinner_text,
                    rangeFinderViewModel.rangeTypeSpinnerList
                )
            }
        // The listener is set again each time the spinner is rebuilt. Its callbacks go to
        // onRangeTypeSelected, which reports only touched selections.
        binding.rangeTypeSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    onRangeTypeSelected(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        with(rangeFinderViewModel) {
            // Selecting the stored range type lets that selection's callback run
            // onRangeTypeSelected in code. That sets the weight bar visibility and loads the range
            // seek bar for the new mode.
            this.loadCurrentRangeType()
            binding.rangeTypeSpinner.setSelection(this.getCurrentRangeType(), true)
        }
        binding.rangeTypeSpinner.dropDownVerticalOffset = 1
        // Uses the same shared touch flag as the other spinners.
        binding.rangeTypeSpinner.setOnTouchListener { _, _ ->
            isSelectionFromTouch = true
            false
        }

        // set bicycle parameters viewState.
        if (position == TTransportMode.EBicycle.ordinal) {
            // The hills seek bar is loaded with the bicycle data before it is made visible.
            refreshHillsSeekBar()
            binding.bikeTypeText.visibility = View.VISIBLE
            binding.bikeTypeSpinner.visibility = View.VISIBLE
            binding.bikeTypeSpinnerIcon.visibility = View.VISIBLE
            binding.hillsText.visibility = View.VISIBLE
            binding.hillsSeekBar.root.visibility = View.VISIBLE
        } else {
            binding.bikeTypeText.visibility = View.GONE
            binding.bikeTypeSpinner.visibility = View.GONE
            binding.bikeTypeSpinnerIcon.visibility = View.GONE
            binding.hillsText.visibility = View.GONE
            binding.hillsSeekBar.root.visibility = View.GONE
        }

        // set rangeType parameters viewState.
        if (position == TTransportMode.EPedestrian.ordinal) {
            // Pedestrian has a single range type, so its label, spinner and icon are hidden.
            binding.rangeTypeText.visibility = View.GONE
            binding.rangeTypeSpinner.visibility = View.GONE
            binding.rangeTypeSpinnerIcon.visibility = View.GONE
        } else {
            binding.rangeTypeText.visibility = View.VISIBLE
            binding.rangeTypeSpinner.visibility = View.VISIBLE
            binding.rangeTypeSpinnerIcon.visibility = View.VISIBLE
        }

        // The avoid options depend on the mode, so the list is reloaded from the view model each
        // time the mode changes.
        refreshAvoidParameters(position)

        // clear previous current ranges.
        if (rangeFinderViewModel.currentSelectedRanges.isNotEmpty()) {
            // Ranges chosen under the previous mode are dropped. The chips are re-rendered only if
            // there was something to remove.
            rangeFinderViewModel.currentSelectedRanges.clear()
            renderSelectedRanges()
        }
    }

    /**
     * Reports the touched range type, shows the bike weight bars only for the bicycle's economic
     * entry, reloads the range seek bar and drops the selected ranges.
     */
    private fun onRangeTypeSelected(position: Int) {
        // send new selected setting to GEMSDK.
        if (isSelectionFromTouch) {
            // For bicycle, index 1 of the list holds economic, whereas for car and lorry index 1
            // holds shortest. The bicycle value is therefore sent one higher: touching index 1
            // sends 2, while index 0 (fastest) is sent as 0.
            if (binding.transportModeSpinner.selectedItemPosition == TTransportMode.EBicycle.ordinal && position == 1) {
                GEMSdk.post {
                    GEMRangeFinderView.didChooseNewValue(
                        viewId,
                        TRangeFinderText.ERangeType.ordinal,
                        position + 1
                    )
                }
            } else {
                GEMSdk.post {
                    GEMRangeFinderView.didChooseNewValue(
                        viewId,
                        TRangeFinderText.ERangeType.ordinal,
                        position
                    )
                }
            }

            isSelectionFromTouch = false
        }

        // This compares the shifted bicycle value sent to the SDK. The bike and biker weight bars
        // appear only when that value equals the EEconomic ordinal.
        if (binding.transportModeSpinner.selectedItemPosition == TTransportMode.EBicycle.ordinal && position + 1 == TRangeType.EEconomic.ordinal) {
            // The weight bars are loaded before they are shown.
            refreshBikeWeightSeekBars()
            binding.bikeWeightText.visibility = View.VISIBLE
            binding.bikeWeightSeekBar.root.visibility = View.VISIBLE
            binding.bikerWeightText.visibility = View.VISIBLE
            binding.bikerWeightSeekBar.root.visibility = View.VISIBLE
        } else {
            binding.bikeWeightText.visibility = View.GONE
            binding.bikeWeightSeekBar.root.visibility = View.GONE
            binding.bikerWeightText.visibility = View.GONE
            binding.bikerWeightSeekBar.root.visibility = View.GONE
        }

        // Reloaded on every range-type selection, including ones made in code, so the limits and
        // texts match the new type.
        refreshRangeSeekBar()

        // clear previous current ranges.
        if (rangeFinderViewModel.currentSelectedRanges.isNotEmpty()) {
            // As with a mode change, ranges chosen under the old range type are cleared.
            rangeFinderViewModel.currentSelectedRanges.clear()
            renderSelectedRanges()
        }
    }

    private fun refreshAvoidParameters(currentTransportMode: Int) {
        // The view model builds the list for the given mode first, then the adapter receives it.
        rangeFinderViewModel.loadAvoidParameters(currentTransportMode)
        avoidParametersAdapter?.setItems(rangeFinderViewModel.avoidParametersList)
    }

    private fun refreshRangeSeekBar() {
        // The view model data is loaded first, because setSeekBar reads its min, current and max
        // values and their texts.
        rangeFinderViewModel.loadRangeSeekBarData()
        with(binding.rangeValueSeekBar) {
            setSeekBar(
                seekBar,
                minValueText,
                currentValueText,
                maxValueText,
                rangeFinderViewModel.rangeMinValue,
                rangeFinderViewModel.rangeCurrentValue,
                rangeFinderViewModel.rangeMaxValue,
                rangeFinderViewModel.rangeMinValueText,
                rangeFinderViewModel.rangeCurrentValueText,
                rangeFinderViewModel.rangeMaxValueText
            ) { value, fromUser ->
                if (fromUser) {
                    // Only user drags are reported. Progress set in code is passed on with
                    // fromUser false and ignored here.
                    GEMSdk.post {
                        GEMRangeFinderView.didChooseNewValue(
                            viewId,
                            TRangeFinderText.ERangeValue.ordinal,
                            value
                        )
                    }
                    // The new value is stored, the view model data is reloaded through
                    // GEMSdkCall.execute, and then the current-value label is taken from the
                    // reloaded text.
                    rangeFinderViewModel.rangeCurrentValue = value
                    GEMSdkCall.execute { rangeFinderViewModel.loadRangeSeekBarData() }
                    this.currentValueText.text = rangeFinderViewModel.rangeCurrentValueText
                }
            }
        }
    }

    private fun refreshHillsSeekBar() {
        // Loads the hills limits and texts that setSeekBar reads below.
        rangeFinderViewModel.loadHillsSeekBarData()
        with(binding.hillsSeekBar) {
            setSeekBar(
                seekBar,
                minValueText,
                currentValueText,
                maxValueText,
                rangeFinderViewModel.hillsMinValue,
                rangeFinderViewModel.hillsCurrentValue,
                rangeFinderViewModel.hillsMaxValue,
                rangeFinderViewModel.hillsMinValueText,
                rangeFinderViewModel.hillsCurrentValueText,
                rangeFinderViewModel.hillsMaxValueText
            ) { value, fromUser ->
                if (fromUser) {
                    // The hills value is posted under the EHills ordinal, then stored, reloaded
                    // and shown in the label in the same order as the range bar.
                    GEMSdk.post {
                        GEMRangeFinderView.didChooseNewValue(
                            viewId,
                            TRangeFinderText.EHills.ordinal,
                            value
                        )
                    }
                    rangeFinderViewModel.hillsCurrentValue = value
                    GEMSdkCall.execute { rangeFinderViewModel.loadHillsSeekBarData() }
                    this.currentValueText.text = rangeFinderViewModel.hillsCurrentValueText
                }
            }
        }
    }

    private fun refreshBikeWeightSeekBars() {
        // A single load supplies both the bike weight bar and the biker weight bar.
        rangeFinderViewModel.loadBikeWeightSeekBarData()

        with(binding.bikeWeightSeekBar) {
            setSeekBar(
                seekBar,
                minValueText,
                currentValueText,
                maxValueText,
                rangeFinderViewModel.getBikeWeightMinValue(),
                rangeFinderViewModel.getBikeWeightCurrentValue(),
                rangeFinderViewModel.getBikeWeightMaxValue(),
                rangeFinderViewModel.getBikeWeightMinValueText(),
                rangeFinderViewModel.getBikeWeightCurrentValueText(),
                rangeFinderViewModel.getBikeWeightMaxValueText()
            ) { value, fromUser ->
                if (fromUser) {
                    GEMSdk.post {
                        GEMRangeFinderView.didChooseNewValue(
                            viewId,
                            TRangeFinderText.EBikeWeight.ordinal,
                            value
                        )
                    }
                    // Stores the bike weight, reloads the weight data and refreshes only this
                    // bar's current-value label.
                    rangeFinderViewModel.setBikeWeightCurrentValue(value)
                    GEMSdkCall.execute { rangeFinderViewModel.loadBikeWeightSeekBarData() }
                    this.currentValueText.text =
                        rangeFinderViewModel.getBikeWeightCurrentValueText()
                }
            }
        }

        with(binding.bikerWeightSeekBar) {
            setSeekBar(
                seekBar,
                minValueText,
                currentValueText,
                maxValueText,
                rangeFinderViewModel.getBikerWeightMinValue(),
                rangeFinderViewModel.getBikerWeightCurrentValue(),
                rangeFinderViewModel.getBikerWeightMaxValue(),
                rangeFinderViewModel.getBikerWeightMinValueText(),
                rangeFinderViewModel.getBikerWeightCurrentValueText(),
                rangeFinderViewModel.getBikerWeightMaxValueText()
            ) { value, fromUser ->
                if (fromUser) {
                    GEMSdk.post {
                        GEMRangeFinderView.didChooseNewValue(
                            viewId,
                            TRangeFinderText.EBikerWeight.ordinal,
                            value
                        )
                    }
                    // The biker weight is stored and then reloaded through the same bike weight
                    // loader that feeds both bars.
                    rangeFinderViewModel.setBikerWeightCurrentValue(value)
                    GEMSdkCall.execute { rangeFinderViewModel.loadBikeWeightSeekBarData() }
                    this.currentValueText.text =
                        rangeFinderViewModel.getBikerWeightCurrentValueText()
                }
            }
        }
    }

    /**
     * Fills the three labels, scales the seek bar to the value range and maps progress back to a
     * Double for the callback. For example, min 0, max 10 and current 2.5 give max 1000 and
     * progress 250. Dragging to 730 then yields 0 + 730 * 10 / 1000 = 7.3.
     */
    private fun setSeekBar(
        seekBar: AppCompatSeekBar,
        minValueTextView: TextView,
        currentValueTextView: TextView,
        maxValueTextView: TextView,
        minValue: Double,
        currentValue: Double,
        maxValue: Double,
        minValueText: String,
        currentValueText: String,
        maxValueText: String,
        onProgressChanged: (Double, Boolean) -> Unit
    ) {
        minValueTextView.text = minValueText
        currentValueTextView.text = currentValueText
        maxValueTextView.text = maxValueText
        // The span is cut to a whole number before it is multiplied by 100, giving 100 seek bar
        // steps per unit. For example, min 1.5 and max 4 give (2) * 100 = 200 steps.
        val difference = (maxValue - minValue).toInt() * 100

        seekBar.progressDrawable = GEMApplication.getDrawableResource(R.drawable.seekbar_progress)
        seekBar.max = difference
        // Places the thumb at the current value's share of the range. For example, current 5 in a
        // 0–10 range with 1000 steps gives progress 500.
        seekBar.progress = (difference * ((currentValue - minValue) / (maxValue - minValue))).toInt()
        // Replaces any earlier listener, so each refresh binds the callback to the newly loaded
        // limits.
        seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Map the seek bar progress back to the value range.
                    val value = minValue + progress * (maxValue - minValue) / difference
                    // fromUser is passed through so callers can ignore progress that was set in
                    // code.
                    onProgressChanged.invoke(value, fromUser)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            }
        )
    }

    /**
     * Renders the current ranges selected by the user, allowing them to remove any range.
     */
    private fun renderSelectedRanges() {
        // With no selected ranges, the whole scroll container is hidden and no chips are built.
        if (rangeFinderViewModel.currentSelectedRanges.isEmpty()) {
            binding.currentRangesScrollContainer.visibility = View.GONE

            return
        }

        binding.currentRangesScrollContainer.visibility = View.VISIBLE

        // Remove all views from 'currentRangesContainer' and rebuild them based on the current state of the 'currentSelectedRanges' list.
        binding.currentRangesContainer.removeAllViews()

        // Creates a new view for the range clear button.
        for (i in 0..<rangeFinderViewModel.currentSelectedRanges.size) {
            // Inflated without attaching to the container, then added explicitly at the end of
            // each pass.
            val clearButton =
                layoutInflater.inflate(
                    R.layout.button_text_clear,
                    binding.currentRangesContainer,
                    false
                ) as
                        ConstraintLayout
            val textButton: TextView = clearButton.findViewById(R.id.text_button)
            val clearIcon: ImageView = clearButton.findViewById(R.id.icon)

            // Chip colours follow the current theme at render time, which is why setViewsColors
            // calls this method again.
            if (ThemeManager.isNightModeOn) {
                textButton.setTextColor(Color.WHITE)
                clearButton.setBackgroundResource(R.drawable.rounded_background_dark)
            } else {
                textButton.setTextColor(Color.BLACK)
                clearButton.setBackgroundResource(R.drawable.rounded_background_light)
            }

            textButton.text = rangeFinderViewModel.currentSelectedRanges[i]
            // Sets a click listener to the clear button to remove the corresponding range.
            clearIcon.setOnClickListener {
                // Send message to GEMSDK.
                GEMSdk.post {
                    // i is the chip's index in this render. For example, with ranges [10, 20, 30],
                    // tapping 20's icon posts index 1.
                    GEMRangeFinderView.didTapDeleteRange(viewId, i)
                }
                // After the removal the list is, for example, [10, 30]. Re-rendering rebuilds the
                // chips, so 30 now carries index 1 for its next tap.
                rangeFinderViewModel.currentSelectedRanges.removeAt(i)

                renderSelectedRanges()
            }

            binding.currentRangesContainer.addView(clearButton)
        }

        // Scroll down so that the last range is visible.
        binding.verticalScrollContainer.post {
            // Posted, so the scroll runs after the new chips are laid out and the full height is
            // known.
            binding.verticalScrollContainer.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Sets the constraints for the view based on the given orientation.
     *
     * @param isLandscapeOrientation true if the orientation is landscape, false for portrait.
     * @param firstTime true if the view is opened for the first time.
     */
    private fun setConstraints(isLandscapeOrientation: Boolean, firstTime: Boolean = false) {
        // Stored first, so the exit button and later calls see the orientation this layout was
        // built for.
        this.isLandscapeOrientation = isLandscapeOrientation

        parentActivity?.let { activity ->
            val deviceHeight = AppUtils.getScreenHeight(activity)
            val deviceWidth = AppUtils.getScreenWidth(activity)
            val mapBtnPadding = activity.resources.getDimension(R.dimen.map_buttons_padding).toInt()
            val btnPadding = activity.resources.getDimension(R.dimen.round_button_padding).toInt()
            var panelHeight: Int
            var showMinimizeBtn: Boolean

            val constraintLayout: ConstraintLayout =
                activity.contentMainBinding.constraintLayoutContainer
            // Clones the container's current constraints, repositions only bottom_left_button, and
            // applies the result back to the same layout.
            ConstraintSet().apply {
                clone(constraintLayout)

                if (isLandscapeOrientation) {
                    showMinimizeBtn = false
                    // In landscape the panel spans the screen height minus the status bar and the
                    // map button padding. For example, 1080 - 60 - 40 = 980.
                    panelHeight =
                        deviceHeight -
                                activity.getStatusBarHeightForAllVersions() -
                                activity.resources.getDimension(R.dimen.map_buttons_padding).toInt()

                    // Width of the panel.
                    val width: Int = (deviceWidth * landscapeWidthPanelFactor).toInt()
                    // The bottom-left button sits past the panel's right edge. For example, a 2000
                    // px screen at factor 0.45 gives a width of 900, and with paddings of 20 and
                    // 40 the start margin is 960.
                    val widthWithMargins = width + btnPadding + mapBtnPadding
                    activity.updateBottomPanelWidth(width)

                    connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, widthWithMargins)
                    connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, mapBtnPadding)

                    // firstTime and viewId go to the activity along with the panel width.
                    GEMSdk.post {
                        activity.setLandscapePanelArea(width, firstTime, viewId)
                    }
                } else {
                    // The portrait panel is half the screen height, with no margins taken off.
                    val panelWithoutMargins = (deviceHeight * portraitPanelFactor).toInt()
                    showMinimizeBtn = true
                    panelHeight = panelWithoutMargins

                    // Place the bottom left button above the bottom panel.
                    val bottomSheetBehavior = activity.bottomSheetView.bottomSheetBehavior
                    val bottomPanelPeekHeight = bottomSheetBehavior?.peekHeight ?: 0
                    // Lifts the bottom-left button above the sheet's peek height. For example, a
                    // peek of 300 with paddings 40 and 20 gives a bottom margin of 360; without a
                    // behaviour the peek counts as 0.
                    connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottomPanelPeekHeight + mapBtnPadding + btnPadding)
                    connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, mapBtnPadding)

                    // 'viewsHeight' includes the status bar height and the toolbar height, if visible.
                    var viewsHeight = activity.getStatusBarHeight()
                    if (activity.toolbars.isToolbarVisible()) {
                        viewsHeight += activity.toolbars.getToolbarHeight()
                    }

                    // Send message to GEMSDK.
                    GEMSdk.post {
                        // viewsHeight is the status bar height plus the toolbar height when shown,
                        // and it is sent with the panel height.
                        activity.setPortraitPanelArea(viewsHeight, panelWithoutMargins, firstTime, viewId)
                    }
                }

                applyTo(constraintLayout)
            }

            // This is read before updateBottomPanelHeight below, so it records the height from
            // before this fragment resized the panel. The exit button restores this height in
            // portrait. Only the first call records it.
            if (firstTime) {
                initialPanelHeight = activity.contentMainBinding.bottomSheetPanel.root.layoutParams.height
            }

            // The minimize button is shown only in portrait. Height and show are called after the
            // constraints are applied.
            activity.updateBottomPanelHeight(panelHeight, showMinimizeBtn)
            activity.showBottomPanel()
        }
    }

    /**
     * Sets text and icon colours, chooses the spinner item layout and rebuilds the spinner
     * adapters for the theme. It ends by re-rendering the range chips and flipping the exit icon
     * for right-to-left layouts.
     */
    private fun setViewsColors(isNightTheme: Boolean) {
        if (isNightTheme) {
            binding.headerTitleFragment.setTextColor(Color.WHITE)
            binding.exitButton.setColorFilter(Color.WHITE)
            binding.transportModeText.setTextColor(Color.WHITE)
            binding.bikeTypeText.setTextColor(Color.WHITE)
            binding.rangeTypeText.setTextColor(Color.WHITE)
            binding.bikeWeightText.setTextColor(Color.WHITE)
            binding.bikerWeightText.setTextColor(Color.WHITE)
            binding.hillsText.setTextColor(Color.WHITE)
            binding.avoidText.setTextColor(Color.WHITE)
            binding.rangeValueText.setTextColor(Color.WHITE)
            binding.transportModeSpinnerIcon.setColorFilter(Color.WHITE)
            binding.bikeTypeSpinnerIcon.setColorFilter(Color.WHITE)
            binding.rangeTypeSpinnerIcon.setColorFilter(Color.WHITE)
            spinnerViewResId = R.layout.range_spinner_item_dark

            parentActivity?.let {
                // Positions are read before the adapters are replaced. Setting a new adapter moves
                // a spinner back to its first item, so only a non-zero position is restored. The
                // restoring callbacks run with isSelectionFromTouch false, so nothing is posted to
                // the SDK.
                val transportModePosition = binding.transportModeSpinner.selectedItemPosition
                val bikeTypePosition = binding.bikeTypeSpinner.selectedItemPosition
                val rangeTypePosition = binding.rangeTypeSpinner.selectedItemPosition
                binding.transportModeSpinner.background = ContextCompat.getDrawable(it, R.drawable.spinner_background_dark)
                binding.transportModeSpinner.setPopupBackgroundResource(R.drawable.spinner_background_dark)
                binding.transportModeSpinner.adapter = ArrayAdapter(it, spinnerViewResId, R.id.spinner_text, rangeFinderViewModel.transportModeSpinnerList)
                if (transportModePosition > 0) binding.transportModeSpinner.setSelection(transportModePosition)
                binding.bikeTypeSpinner.background = ContextCompat.getDrawable(it, R.drawable.spinner_background_dark)
                binding.bikeTypeSpinner.setPopupBackgroundResource(R.drawable.spinner_background_dark)
                binding.bikeTypeSpinner.adapter = ArrayAdapter(it, spinnerViewResId, R.id.spinner_text, rangeFinderViewModel.bikeTypeSpinnerList)
                if (bikeTypePosition > 0) binding.bikeTypeSpinner.setSelection(bikeTypePosition)
                binding.rangeTypeSpinner.background = ContextCompat.getDrawable(it, R.drawable.spinner_background_dark)
                binding.rangeTypeSpinner.setPopupBackgroundResource(R.drawable.spinner_background_dark)
                binding.rangeTypeSpinner.adapter = ArrayAdapter(it, spinnerViewResId, R.id.spinner_text, rangeFinderViewModel.rangeTypeSpinnerList)
                if (rangeTypePosition > 0) binding.rangeTypeSpinner.setSelection(rangeTypePosition)
            }

            binding.bikeWeightSeekBar.apply {
                minValueText.setTextColor(Color.WHITE)
                currentValueText.setTextColor(Color.WHITE)
                maxValueText.setTextColor(Color.WHITE)
            }
            binding.bikerWeightSeekBar.apply {
                minValueText.setTextColor(Color.WHITE)
                currentValueText.setTextColor(Color.WHITE)
                maxValueText.setTextColor(Color.WHITE)
            }
            binding.hillsSeekBar.apply {
                minValueText.setTextColor(Color.WHITE)
                currentValueText.setTextColor(Color.WHITE)
                maxValueText.setTextColor(Color.WHITE)
            }
            binding.rangeValueSeekBar.apply {
                minValueText.setTextColor(Color.WHITE)
                currentValueText.setTextColor(Color.WHITE)
                maxValueText.setTextColor(Color.WHITE)
            }
        } else {
            binding.headerTitleFragment.setTextColor(Color.BLACK)
            binding.exitButton.clearColorFilter()
            binding.transportModeText.setTextColor(Color.BLACK)
            binding.bikeTypeText.setTextColor(Color.BLACK)
            binding.rangeTypeText.setTextColor(Color.BLACK)
            binding.bikeWeightText.setTextColor(Color.BLACK)
            binding.bikerWeightText.setTextColor(Color.BLACK)
            binding.hillsText.setTextColor(Color.BLACK)
            binding.avoidText.setTextColor(Color.BLACK)
            binding.rangeValueText.setTextColor(Color.BLACK)
            binding.transportModeSpinnerIcon.clearColorFilter()
            binding.bikeTypeSpinnerIcon.clearColorFilter()
            binding.rangeTypeSpinnerIcon.clearColorFilter()
            spinnerViewResId = R.layout.range_spinner_item

            parentActivity?.let {
                // The light branch saves and restores the spinner positions in the same way as the
                // dark one.
                val transportModePosition = binding.transportModeSpinner.selectedItemPosition
                val bikeTypePosition = binding.bikeTypeSpinner.selectedItemPosition
                val rangeTypePosition = binding.rangeTypeSpinner.selectedItemPosition
                binding.transportModeSpinner.background = ContextCompat.getDrawable(it, R.drawable.spinner_background_light)
                binding.transportModeSpinner.setPopupBackgroundResource(R.drawable.spinner_background_light)
                binding.transportModeSpinner.adapter = ArrayAdapter(it, spinnerViewResId, R.id.spinner_text, rangeFinderViewModel.transportModeSpinnerList)
                if (transportModePosition > 0) binding.transportModeSpinner.setSelection(transportModePosition)
                binding.bikeTypeSpinner.background = ContextCompat.getDrawable(it, R.drawable.spinner_background_light)
                binding.bikeTypeSpinner.setPopupBackgroundResource(R.drawable.spinner_background_light)
                binding.bikeTypeSpinner.adapter = ArrayAdapter(it, spinnerViewResId, R.id.spinner_text, rangeFinderViewModel.bikeTypeSpinnerList)
                if (bikeTypePosition > 0) binding.bikeTypeSpinner.setSelection(bikeTypePosition)
                binding.rangeTypeSpinner.background = ContextCompat.getDrawable(it, R.drawable.spinner_background_light)
                binding.rangeTypeSpinner.setPopupBackgroundResource(R.drawable.spinner_background_light)
                binding.rangeTypeSpinner.adapter = ArrayAdapter(it, spinnerViewResId, R.id.spinner_text, rangeFinderViewModel.rangeTypeSpinnerList)
                if (rangeTypePosition > 0) binding.rangeTypeSpinner.setSelection(rangeTypePosition)
            }

            binding.bikeWeightSeekBar.apply {
                minValueText.setTextColor(Color.BLACK)
                currentValueText.setTextColor(Color.BLACK)
                maxValueText.setTextColor(Color.BLACK)
            }
            binding.bikerWeightSeekBar.apply {
                minValueText.setTextColor(Color.BLACK)
                currentValueText.setTextColor(Color.BLACK)
                maxValueText.setTextColor(Color.BLACK)
            }
            binding.hillsSeekBar.apply {
                minValueText.setTextColor(Color.BLACK)
                currentValueText.setTextColor(Color.BLACK)
                maxValueText.setTextColor(Color.BLACK)
            }
            binding.rangeValueSeekBar.apply {
                minValueText.setTextColor(Color.BLACK)
                currentValueText.setTextColor(Color.BLACK)
                maxValueText.setTextColor(Color.BLACK)
            }
        }

        // In a right-to-left layout the exit icon is mirrored horizontally.
        binding.exitButton.scaleX =
            if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                -1f
            } else {
                1f
            }

        // Rebuilds the chips so their text and background match the new theme.
        renderSelectedRanges()
        // The same adapter is assigned again so the avoid list is set up afresh after the theme
        // switch.
        binding.avoidParameters.adapter = avoidParametersAdapter
    }

    /**
     * Inner class, so item clicks can reach the fragment's viewId.
     */
    inner class AvoidParametersAdapter :
        GEMGenericAdapter<AvoidParameterListItem>() {
        override fun getLayoutId(position: Int): Int {
            return R.layout.avoid_parameters_list_item
        }

        override fun getViewHolder(
            view: View,
            viewType: Int,
        ): GEMGenericViewHolder<AvoidParameterListItem> {
            return AvoidParametersViewHolder(view)
        }

        inner class AvoidParametersViewHolder(itemView: View) :
            GEMGenericViewHolder<AvoidParameterListItem>(itemView) {
            private val textView = itemView.findViewById<TextView>(R.id.avoid_parameter)

            override fun bind(
                data: AvoidParameterListItem?,
                position: Int,
            ) {
                data?.let { avoidParameterListItem ->
                    textView.text = avoidParameterListItem.text
                    // The enabled state of the text shows whether the option is selected.
                    textView.isEnabled = avoidParameterListItem.isSelected

                    itemView.setOnClickListener {
                        // A tap flips the stored selection. For example, a selected item becomes
                        // unselected, its text is disabled, and 0.0 is posted.
                        avoidParameterListItem.isSelected = !avoidParameterListItem.isSelected
                        textView.isEnabled = avoidParameterListItem.isSelected

                        val value = if (textView.isEnabled) 1.0 else 0.0

                        // Send message to GEMSDK.
                        GEMSdk.post {
                            // The item's id serves as the setting key, with 1.0 for selected and
                            // 0.0 for not selected.
                            GEMRangeFinderView.didChooseNewValue(
                                viewId,
                                avoidParameterListItem.id,
                                value
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "RangeFragment"

        /**
         * Sets parentActivity and viewId on the new fragment before it is attached, so onCreate
         * can register the view.
         */
        fun newInstance(parentActivity: MapActivity, viewId: Long): RangeFinderFragment {
            val fragment = RangeFinderFragment()
            fragment.parentActivity = parentActivity
            fragment.viewId = viewId
            // In multi-window mode the landscape panel takes 0.55 of the screen width; otherwise
            // it takes 0.45.
            fragment.landscapeWidthPanelFactor = if (AppUtils.isInMultiWindowMode(parentActivity)) 0.55 else 0.45

            return fragment
        }
    }
}
