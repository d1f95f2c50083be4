package com.lorvonex.androidsphere.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.DegreesDecimalMinutesCoordinatesFragmentBinding
import com.lorvonex.androidsphere.search.viewmodel.CoordinatesFragmentViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Enters a coordinate as whole degrees plus decimal minutes and a hemisphere button, for both
 * latitude and longitude. It can render the input as decimal minutes, as degrees-minutes-seconds,
 * or as decimal degrees.
 */
class DegreesDecimalMinutesCoordinatesFragment : SearchCoordinatesFragment() {

    /**
     * Assigned in onCreateView. Every method using it must run after that.
     */
    lateinit var binding: DegreesDecimalMinutesCoordinatesFragmentBinding

    var viewId = 0L
    /**
     * The factory is built once, on first access, with whatever viewId holds at that moment. Later
     * changes to viewId do not reach it.
     */
    private val degreesDecimalMinutesCoordinatesViewModel: CoordinatesFragmentViewModel by lazy {
        ViewModelProvider(
            this,
            GEMViewModelFactory(viewId)
        ).get(CoordinatesFragmentViewModel::class.java)
    }

    companion object {
        /**
         * The key used in order to pass the view id in bundles
         */
        const val VIEW_ID = "viewId"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding =
            DegreesDecimalMinutesCoordinatesFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Unwrap the view id
        viewId = arguments?.getLong(VIEW_ID) ?: 0L

        super.onViewCreated(view, savedInstanceState)

        // load the texts from the view model, and set them
        degreesDecimalMinutesCoordinatesViewModel.loadLatLong()
        binding.latText.text = degreesDecimalMinutesCoordinatesViewModel.latStr
        binding.latDegreesEditText.hint = degreesDecimalMinutesCoordinatesViewModel.degreesHint
        setFocusListener(
            binding.latDegreesEditText,
            degreesDecimalMinutesCoordinatesViewModel.degreesHint
        )
        binding.latDegreesString.text = degreesDecimalMinutesCoordinatesViewModel.degreesStr
        binding.latMinutesEditText.hint = degreesDecimalMinutesCoordinatesViewModel.minutesHint
        setFocusListener(
            binding.latMinutesEditText,
            degreesDecimalMinutesCoordinatesViewModel.minutesHint
        )
        binding.latMinutesString.text = degreesDecimalMinutesCoordinatesViewModel.minutesStr
        // The spinner keeps its layout text when the list is empty.
        if (degreesDecimalMinutesCoordinatesViewModel.latSpinnerList.isNotEmpty())
            binding.latSpinner.text = degreesDecimalMinutesCoordinatesViewModel.latSpinnerList[0]
        binding.latSpinner.setOnClickListener {
            onSpinnerClick(it as MaterialButton, true)
        }

        binding.longText.text = degreesDecimalMinutesCoordinatesViewModel.longStr
        binding.longDegreesEditText.hint = degreesDecimalMinutesCoordinatesViewModel.degreesHint
        setFocusListener(
            binding.longDegreesEditText,
            degreesDecimalMinutesCoordinatesViewModel.degreesHint
        )
        binding.longDegreesString.text = degreesDecimalMinutesCoordinatesViewModel.degreesStr
        binding.longMinutesEditText.hint = degreesDecimalMinutesCoordinatesViewModel.minutesHint
        setFocusListener(
            binding.longMinutesEditText,
            degreesDecimalMinutesCoordinatesViewModel.minutesHint
        )
        binding.longMinutesString.text = degreesDecimalMinutesCoordinatesViewModel.minutesStr
        if (degreesDecimalMinutesCoordinatesViewModel.longSpinnerList.isNotEmpty())
            binding.longSpinner.text = degreesDecimalMinutesCoordinatesViewModel.longSpinnerList[0]
        binding.longSpinner.setOnClickListener {
            onSpinnerClick(it as MaterialButton, false)
        }

        // keep the numbers in LTR
        binding.latDegreesEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.latMinutesEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.longDegreesEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.longMinutesEditText.textDirection = View.TEXT_DIRECTION_LTR

        // add the text watcher to the edit text fields
        addTextChangedListener(binding.latDegreesEditText)
        addTextChangedListener(binding.latMinutesEditText)
        addTextChangedListener(binding.longDegreesEditText)
        addTextChangedListener(binding.longMinutesEditText)

        binding.latSpinner.setOnTouchListener { _, event ->
            // Hide the keyboard when the spinner is pressed
            if (event.action == MotionEvent.ACTION_DOWN) {
                AppUtils.hideKeyboard(requireActivity())
            }
            // Returning false leaves the touch unconsumed, so the click listener still runs and
            // toggles the hemisphere.
            false
        }
        binding.longSpinner.setOnTouchListener { _, event ->
            // Hide the keyboard when the spinner is pressed
            if (event.action == MotionEvent.ACTION_DOWN) {
                AppUtils.hideKeyboard(requireActivity())
            }
            false
        }

        // DPad Navigation
        defineFocusNavigation()
    }

    /**
     * The one shared mTextWatcher is removed from all four fields before it is dropped.
     */
    override fun onDestroyView() {
        // remove the text watcher from edit text fields
        binding.latDegreesEditText.removeTextChangedListener(mTextWatcher)
        binding.latMinutesEditText.removeTextChangedListener(mTextWatcher)
        binding.longDegreesEditText.removeTextChangedListener(mTextWatcher)
        binding.longMinutesEditText.removeTextChangedListener(mTextWatcher)

        // remove text watcher
        mTextWatcher = null

        super.onDestroyView()
    }

    override fun onResume() {
        // check if shouldClearEditTexts flag is set to true
        if (shouldClearEditTexts) {
            // clear text field by changing text to empty
            clearEditTexts()
            // set the flag back to false
            shouldClearEditTexts = false
        }

        super.onResume()
    }

    override fun clearEditTexts() {
        binding.latDegreesEditText.text?.clear()
        binding.latMinutesEditText.text?.clear()
        binding.longDegreesEditText.text?.clear()
        binding.longMinutesEditText.text?.clear()
    }

    /**
     * Each degrees value must be within its range and each minutes value within 0 to 60. The
     * hemisphere spinners are not checked.
     */
    override fun areAllCoordinatesValid(): Boolean {
        val lat = getCoordinateIntValue(binding.latDegreesEditText.text.toString())
        val latMin = getCoordinateDoubleValue(binding.latMinutesEditText.text.toString())
        val long = getCoordinateIntValue(binding.longDegreesEditText.text.toString())
        val longMin = getCoordinateDoubleValue(binding.longMinutesEditText.text.toString())

        return (isLatValid(lat)
                && !(abs(lat) == 90 && latMin > 0.0)
                && isLongValid(long)
                && !(abs(long) == 180 && longMin > 0.0)
                && isMinuteValid(latMin)
                && isMinuteValid(longMin)
                )
    }

    /**
     * The buttons and coordinates text need both degree fields filled. Empty minute fields do not
     * hide them.
     */
    override fun shouldShowButtonsAndCoordinatesText(): Boolean {
        return binding.latDegreesEditText.text != null &&
                binding.latDegreesEditText.text!!.isNotEmpty() &&
                binding.longDegreesEditText.text != null &&
                binding.longDegreesEditText.text!!.isNotEmpty()
    }

    /**
     * This is true as soon as any one of the four fields holds text.
     */
    override fun isAtLeastOneEditTextHavingContent(): Boolean {
        return (
                (binding.latDegreesEditText.text != null && binding.latDegreesEditText.text!!.isNotEmpty()) ||
                        (binding.latMinutesEditText.text != null && binding.latMinutesEditText.text!!.isNotEmpty()) ||
                        (binding.longDegreesEditText.text != null && binding.longDegreesEditText.text!!.isNotEmpty()) ||
                        (binding.longMinutesEditText.text != null && binding.longMinutesEditText.text!!.isNotEmpty())
                )
    }

    /**
     * While the buttons are visible, Down from the longitude row moves to the share, copy and go
     * buttons. It is a no-op if the host is not a SearchCoordinatesActivity or has no Down map.
     */
    override fun setFocusNavigationOnButtonsVisible() {
        if (activity is SearchCoordinatesActivity) {
            val activity = activity as SearchCoordinatesActivity
            val downKeyMap =
                activity?.focusNavMap?.get(GEMActivity.EFocusKEY.Key_DOWN) as HashMap<View, View>?
            downKeyMap?.apply {
                // Go down from longDegreesEditText to shareButton
                this[binding.longDegreesEditText] = activity.binding.shareButton
                // Go down from longMinutesEditText to copyButton
                this[binding.longMinutesEditText] = activity.binding.copyButton
                // Go down from longSpinner to goButton
                this[binding.longSpinner] = activity.binding.goButton
            }
        }
    }

    /**
     * When the buttons are hidden, the same keys stay in the Down map but map to null.
     */
    override fun setFocusNavigationOnButtonsHidden() {
        if (activity is SearchCoordinatesActivity) {
            val downKeyMap =
                (activity as SearchCoordinatesActivity?)?.focusNavMap?.get(GEMActivity.EFocusKEY.Key_DOWN) as HashMap<View, View?>?
            downKeyMap?.apply {
                // Go down from longDegreesEditText to null
                this[binding.longDegreesEditText] = null
                // Go down from longMinutesEditText to null
                this[binding.longMinutesEditText] = null
                // Go down from longSpinner to null
                this[binding.longSpinner] = null
            }
        }
    }

    private fun onSpinnerClick(v: MaterialButton, isLat: Boolean) {
        val spinnerList = if (isLat) {
            degreesDecimalMinutesCoordinatesViewModel.latSpinnerList
        } else {
            degreesDecimalMinutesCoordinatesViewModel.longSpinnerList
        }
        // The spinner list must hold at least two entries. The button toggles between the first
        // two, and any other text switches it to the first.
        if (v.text == spinnerList[0]) {
            v.text = spinnerList[1]
        } else v.text = spinnerList[0]

        // The coordinates container is refreshed only when all four fields are in range. A
        // hemisphere toggle made while a field is out of range updates nothing.
        if (areAllCoordinatesValid() && activity is SearchCoordinatesActivity) {
            (activity as SearchCoordinatesActivity).updateAllCoordinatesContainer()
        }
    }

    fun getDecimalMinutesString(): String {
        var lat = getCoordinateIntValue(binding.latDegreesEditText.text.toString())
        var latMin = getCoordinateDoubleValue(binding.latMinutesEditText.text.toString())
        val latSuffix = binding.latSpinner.text.toString()
        var long = getCoordinateIntValue(binding.longDegreesEditText.text.toString())
        var longMin = getCoordinateDoubleValue(binding.longMinutesEditText.text.toString())
        val longSuffix = binding.longSpinner.text.toString()

        // Minutes of exactly 60 pass isMinuteValid, so they are carried into the next degree here:
        // 12 and 60.0 become 13 and 0.0.
        if (latMin == 60.0) {
            lat++
            latMin = 0.0
        }

        if (longMin == 60.0) {
            long++
            longMin = 0.0
        }

        // Each coordinate is degrees, the degree label, minutes, the minute label, a space and the
        // hemisphere text. The two coordinates are joined by a comma and a space. Minutes are
        // printed as a Double, so 30 shows as 30.0.
        return lat.toString() + degreesDecimalMinutesCoordinatesViewModel.degreesStr + latMin + degreesDecimalMinutesCoordinatesViewModel.minutesStr + " " + latSuffix +
                ", " +
                long.toString() + degreesDecimalMinutesCoordinatesViewModel.degreesStr + longMin + degreesDecimalMinutesCoordinatesViewModel.minutesStr + " " + longSuffix
    }

    fun getDmsStringFromDecimalMinutes(): String {
        var lat = getCoordinateIntValue(binding.latDegreesEditText.text.toString())
        var latMin = getCoordinateDoubleValue(binding.latMinutesEditText.text.toString())
        val latSuffix = binding.latSpinner.text.toString()
        var long = getCoordinateIntValue(binding.longDegreesEditText.text.toString())
        var longMin = getCoordinateDoubleValue(binding.longMinutesEditText.text.toString())
        val longSuffix = binding.longSpinner.text.toString()

        // Round the minutes to whole seconds first, so a carry reaches minutes and degrees.
        latMin = (latMin * 60).roundToInt() / 60.0
        longMin = (longMin * 60).roundToInt() / 60.0

        if (latMin == 60.0) {
            lat++
            latMin = 0.0
        }

        if (longMin == 60.0) {
            long++
            longMin = 0.0
        }

        // The fractional part of the minutes becomes seconds. For 30.5 minutes, latMin.toInt() is
        // 30 and 0.5 * 60 rounds to 30 seconds.
        val latFraction = latMin - latMin.toInt()
        val longFraction = longMin - longMin.toInt()

        // This uses the same layout as the decimal-minutes string, with whole minutes and rounded
        // seconds in place of decimal minutes.
        return lat.toString() + degreesDecimalMinutesCoordinatesViewModel.degreesStr + latMin.toInt() + degreesDecimalMinutesCoordinatesViewModel.minutesStr + (latFraction * 60).roundToInt() + degreesDecimalMinutesCoordinatesViewModel.secondsStr + " " + latSuffix +
                ", " +
                long.toString() + degreesDecimalMinutesCoordinatesViewModel.degreesStr + longMin.toInt() + degreesDecimalMinutesCoordinatesViewModel.minutesStr + (longFraction * 60).roundToInt() + degreesDecimalMinutesCoordinatesViewModel.secondsStr + " " + longSuffix
    }

    fun getDecimalCoordinatesStringFromDecimalMinutes(): String {
        // convert decimal minutes text to decimal coordinates
        val latitudeDecimal = convertLatitudeToDecimal()
        val longitudeDecimal = convertLongitudeToDecimal()

        // stringify and return the latitude and longitude decimal values in the correct format
        val latStr =
            if (latitudeDecimal == 0.0) latitudeDecimal.toString() else String.format(
                Locale.US,
                "%.6f",
                latitudeDecimal
            )
        val longStr =
            if (longitudeDecimal == 0.0) longitudeDecimal.toString() else String.format(
                Locale.US,
                "%.6f",
                longitudeDecimal
            )

        // The result is latitude then longitude, joined by a comma and a space. For example:
        // "-45.500000, 0.0".
        return "$latStr, $longStr"
    }

    /**
     * Convert latitude value that is in decimal minutes format to degrees in decimal format
     *
     * @return a Double latitude value in decimal format
     */
    fun convertLatitudeToDecimal(): Double {
        val latDegrees = getCoordinateIntValue(binding.latDegreesEditText.text.toString())
        val latMinute = getCoordinateDoubleValue(binding.latMinutesEditText.text.toString())
        val latSuffix = binding.latSpinner.text.toString()

        // Degrees plus minutes over 60 gives decimal degrees. For 45 and 30.0 this is 45 + 30.0 /
        // 60 = 45.5.
        var latDecimal = if (latDegrees < 0) (latDegrees - (latMinute / 60)) else (latDegrees + (latMinute / 60))
        // The second spinner entry marks the negative hemisphere, so 45.5 becomes -45.5. The match
        // is on the button text, so it must equal the list entry exactly.
        if (latSuffix == degreesDecimalMinutesCoordinatesViewModel.latSpinnerList[1])
            latDecimal *= -1

        return latDecimal
    }

    /**
     * Convert longitude value that is in decimal minutes format to degrees in decimal format
     *
     * @return a Double longitude value in decimal format
     */
    fun convertLongitudeToDecimal(): Double {
        val longDegrees = getCoordinateIntValue(binding.longDegreesEditText.text.toString())
        val longMinute = getCoordinateDoubleValue(binding.longMinutesEditText.text.toString())
        val longSuffix = binding.longSpinner.text.toString()

        var longDecimal = if (longDegrees < 0) (longDegrees - (longMinute / 60)) else (longDegrees + (longMinute / 60))
        // The second spinner entry marks the negative hemisphere and flips the sign, as for
        // latitude.
        if (longSuffix == degreesDecimalMinutesCoordinatesViewModel.longSpinnerList[1])
            longDecimal *= -1

        return longDecimal
    }

    /**
     * Add the Key Listener to all Decimal Minutes coordinates, and define their focus navigation
     */
    private fun defineFocusNavigation() {
        (activity as? SearchCoordinatesActivity)?.let {
            // Key handling and the focus maps are set only when hosted by a
            // SearchCoordinatesActivity. Otherwise this does nothing.
            it.setCustomKeyListenerToView(binding.latDegreesEditText)
            it.setCustomKeyListenerToView(binding.latMinutesEditText)
            it.setCustomKeyListenerToView(binding.longDegreesEditText)
            it.setCustomKeyListenerToView(binding.longMinutesEditText)
            // The action to be taken when the focus is changing based on the key
            val downKeyMap = it.focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as HashMap<View, View>?
            downKeyMap?.apply {
                // Go down from menuAutocomplete to latDegreesEditText
                this[it.binding.menuAutocomplete] = binding.latDegreesEditText
                // Go down from latDegreesEditText to longDegreesEditText
                this[binding.latDegreesEditText] = binding.longDegreesEditText
                // Go down from latMinutesEditText to longMinutesEditText
                this[binding.latMinutesEditText] = binding.longMinutesEditText
                // Go down from latSpinner to longDegreesEditText
                this[binding.latSpinner] = binding.longDegreesEditText
            }

            // Up from either latitude field returns to the autocomplete menu. The latitude spinner
            // gets no Up entry here.
            val upKeyMap = it.focusNavMap[GEMActivity.EFocusKEY.Key_UP] as HashMap<View, View>?
            upKeyMap?.apply {
                // Go up from latDegreesEditText to menuAutocomplete
                this[binding.latDegreesEditText] = it.binding.menuAutocomplete
                // Go up from latMinutesEditText to menuAutocomplete
                this[binding.latMinutesEditText] = it.binding.menuAutocomplete
                // Go up from longDegreesEditText to latDegreesEditText
                this[binding.longDegreesEditText] = binding.latDegreesEditText
                // Go up from longMinutesEditText to latMinutesEditText
                this[binding.longMinutesEditText] = binding.latMinutesEditText
            }

            // Right walks degrees, then minutes, then spinner within each row.
            val rightKeyMap = it.focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT] as HashMap<View, View>?
            rightKeyMap?.apply {
                // Go right from latDegreesEditText to latMinutesEditText
                this[binding.latDegreesEditText] = binding.latMinutesEditText
                // Go right from latMinutesEditText to latSpinner
                this[binding.latMinutesEditText] = binding.latSpinner
                // Go right from longDegreesEditText to longMinutesEditText
                this[binding.longDegreesEditText] = binding.longMinutesEditText
                // Go right from longMinutesEditText to longSpinner
                this[binding.longMinutesEditText] = binding.longSpinner
            }

            // Left walks the same path in reverse. The degree fields get no Left entry here.
            val leftKeyMap = it.focusNavMap[GEMActivity.EFocusKEY.Key_LEFT] as HashMap<View, View>?
            leftKeyMap?.apply {
                // Go left from latSpinner to latMinutesEditText
                this[binding.latSpinner] = binding.latMinutesEditText
                // Go left from latMinutesEditText to latDegreesEditText
                this[binding.latMinutesEditText] = binding.latDegreesEditText
                // Go left from longSpinner to longMinutesEditText
                this[binding.longSpinner] = binding.longMinutesEditText
                // Go left from longMinutesEditText to longDegreesEditText
                this[binding.longMinutesEditText] = binding.longDegreesEditText
            }
        }
    }

    /**
     * Check if the given latitude degrees value is in the valid range.
     *
     * @param value The latitude Integer value we want to check.
     *
     * @return [Boolean] true if the latitude is between -90 and 90.
     */
    private fun isLatValid(value: Int): Boolean {
        // The upper bound is exclusive on an Int, so this is -90 to 90 inclusive.
        return (-90 <= value && value < 91)
    }

    /**
     * Check if the given longitude degrees value is in the valid range.
     *
     * @param value The longitude Integer value we want to check.
     *
     * @return [Boolean] true if the longitude is between -180 and 180.
     */
    private fun isLongValid(value: Int): Boolean {
        // The upper bound is exclusive on an Int, so this is -180 to 180 inclusive.
        return (-180 <= value && value < 181)
    }

    private fun isMinuteValid(it: Double): Boolean {
        // Both ends are inclusive. A value of 60 is accepted and carried into degrees by the
        // string builders.
        return (0.0 <= it && it <= 60.0)

    }
}
