/*
 * Collects a latitude and a longitude as degrees, minutes and seconds in six edit texts, with a
 * toggle button for each direction, and turns that input into validity checks and DMS,
 * decimal-minutes and decimal-degree strings. onViewCreated reads the view id from the arguments
 * before the lazy view model is first used, fills labels and hints from it, and attaches the text
 * watchers, keyboard hiding and TV-remote focus entries. The focus entries go into the maps owned
 * by a parent SearchCoordinatesActivity. The overridden hooks answer the base
 * SearchCoordinatesFragment about validity, content and clearing. Every conversion method re-reads
 * the edit texts, so its result follows the current input.
 */
package com.lorvonex.androidsphere.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.DmsCoordinatesFragmentBinding
import com.lorvonex.androidsphere.search.viewmodel.CoordinatesFragmentViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import java.util.Locale
import kotlin.math.abs

class DmsCoordinatesFragment : SearchCoordinatesFragment() {
    /**
     * Assigned in onCreateView. Reading it before that, or using it outside the view's lifetime,
     * throws or touches a stale view.
     */
    lateinit var binding: DmsCoordinatesFragmentBinding

    companion object {
        const val VIEW_ID = "viewId"
    }

    /**
     * Passed to GEMViewModelFactory when the lazy view model is first created, so it must hold the
     * argument value before any access to dmsCoordinatesViewModel.
     */
    var viewId = 0L

    /**
     * Created once, on first access, with whatever viewId holds at that moment. Later changes to
     * viewId do not reach the view model.
     */
    private val dmsCoordinatesViewModel: CoordinatesFragmentViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId)).get(CoordinatesFragmentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DmsCoordinatesFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Falls back to 0 when there are no arguments or no VIEW_ID entry. It is set before the
        // super call and before the view model is touched below, so the factory gets the real id.
        viewId = arguments?.getLong(VIEW_ID) ?: 0L
        super.onViewCreated(view, savedInstanceState)

        dmsCoordinatesViewModel.apply {
                // Called first, before any of the view model's labels, hints or spinner lists are
                // read in this block.
                loadLatLong()
                binding.latText.text = latStr
                binding.latDegreesEditText.hint = degreesHint
                binding.latDegreesEditText.setFocusListener(degreesHint)
                binding.latDegreesString.text = degreesStr
                binding.latMinutesEditText.hint = minutesHint
                binding.latMinutesEditText.setFocusListener(minutesHint)
                binding.latMinutesString.text = minutesStr
                binding.latSecondsEditText.hint = secondsHint
                binding.latSecondsEditText.setFocusListener(secondsHint)
                binding.latSecondsString.text = secondsStr

                // The button keeps its layout text when the list is empty. onSpinnerClick and the
                // decimal converters index entries 0 and 1, so they expect at least two entries.
                if (latSpinnerList.isNotEmpty()) binding.latSpinner.text = latSpinnerList[0]
                // The cast assumes the spinner is a MaterialButton. The second argument tells
                // onSpinnerClick which direction list to use.
                binding.latSpinner.setOnClickListener { v -> onSpinnerClick(v as MaterialButton, true) }

                binding.longText.text = longStr
                binding.longDegreesEditText.hint = degreesHint
                binding.longDegreesEditText.setFocusListener(degreesHint)
                binding.longDegreesString.text = degreesStr
                binding.longMinutesEditText.hint = minutesHint
                binding.longMinutesEditText.setFocusListener(minutesHint)
                binding.longMinutesString.text = minutesStr
                binding.longSecondsEditText.hint = secondsHint
                binding.longSecondsEditText.setFocusListener(secondsHint)
                binding.longSecondsString.text = secondsStr

                if (longSpinnerList.isNotEmpty()) binding.longSpinner.text = longSpinnerList[0]
                binding.longSpinner.setOnClickListener { v -> onSpinnerClick(v as MaterialButton, false) }
        }

        // make sure all editTexts have the text direction set as left to right to handle correctly the hints before and after entering text
        binding.latDegreesEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.latMinutesEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.latSecondsEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.longDegreesEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.longMinutesEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.longSecondsEditText.textDirection = View.TEXT_DIRECTION_LTR

        // set the listeners responsible for the text change events for each of the edits
        binding.latDegreesEditText.addTextChangedListener()
        binding.latMinutesEditText.addTextChangedListener()
        binding.latSecondsEditText.addTextChangedListener()
        binding.longDegreesEditText.addTextChangedListener()
        binding.longMinutesEditText.addTextChangedListener()
        binding.longSecondsEditText.addTextChangedListener()

        // set the listeners responsible for hiding keyboard on spinner click
        binding.latSpinner.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) AppUtils.hideKeyboard(requireActivity())
            // Returning false leaves the touch unconsumed, so the button still gets its click and
            // toggles after the keyboard is hidden.
            false
        }
        binding.longSpinner.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) AppUtils.hideKeyboard(requireActivity())
            false
        }

        // call function that defines the tv remote navigation
        defineFocusNavigation()
    }

    /**
     * Detaches the shared mTextWatcher from all six edits before the view goes away.
     */
    override fun onDestroyView() {
        binding.latDegreesEditText.removeTextChangedListener(mTextWatcher)
        binding.latMinutesEditText.removeTextChangedListener(mTextWatcher)
        binding.latSecondsEditText.removeTextChangedListener(mTextWatcher)
        binding.longDegreesEditText.removeTextChangedListener(mTextWatcher)
        binding.longMinutesEditText.removeTextChangedListener(mTextWatcher)
        binding.longSecondsEditText.removeTextChangedListener(mTextWatcher)

        // Cleared after the removals above, because those calls need the watcher reference.
        mTextWatcher = null

        super.onDestroyView()
    }

    override fun onResume() {
        // The flag is reset after one clear, so each request empties the fields only once, on the
        // next resume.
        if (shouldClearEditTexts) {
            clearEditTexts()
            shouldClearEditTexts = false
        }
        super.onResume()
    }

    /**
     * The safe call skips any edit text whose Editable is null. Direction buttons are left as they
     * are.
     */
    override fun clearEditTexts() {
        binding.latDegreesEditText.text?.clear()
        binding.latMinutesEditText.text?.clear()
        binding.latSecondsEditText.text?.clear()
        binding.longDegreesEditText.text?.clear()
        binding.longMinutesEditText.text?.clear()
        binding.longSecondsEditText.text?.clear()
    }

    /**
     * Each field is range-checked first, and then the total arc is checked in seconds against 90°
     * or 180°. The direction buttons are not checked. Example: 89°59'60" gives 320400 + 3540 + 60
     * = 324000, which is valid. 90°0'1" gives 324001, which is invalid. abs lets -90°0'0" pass the
     * same way.
     */
    override fun areAllCoordinatesValid(): Boolean {
        val latDegrees = binding.latDegreesEditText.text.toString().getCoordinateIntValue()
        val latMinutes = binding.latMinutesEditText.text.toString().getCoordinateIntValue()
        val latSeconds = binding.latSecondsEditText.text.toString().getCoordinateIntValue()
        val longDegrees = binding.longDegreesEditText.text.toString().getCoordinateIntValue()
        val longMinutes = binding.longMinutesEditText.text.toString().getCoordinateIntValue()
        val longSeconds = binding.longSecondsEditText.text.toString().getCoordinateIntValue()

        // return a boolean value that returns true if all coordinates are valid.
        // the result is true if the degrees, minutes and seconds are valid
        return (isLatValid(latDegrees) && isLongValid(longDegrees)
                && areMinutesAndSecondsValid(latMinutes) && areMinutesAndSecondsValid(latSeconds)
                && areMinutesAndSecondsValid(longMinutes) && areMinutesAndSecondsValid(longSeconds)
                && abs(latDegrees) * 3600 + latMinutes * 60 + latSeconds <= 90 * 3600
                && abs(longDegrees) * 3600 + longMinutes * 60 + longSeconds <= 180 * 3600)

    }

    /**
     * Only the two degree fields must be filled. Empty minute and second fields do not hide the
     * buttons.
     */
    override fun shouldShowButtonsAndCoordinatesText(): Boolean {
        return (!binding.latDegreesEditText.text.isNullOrEmpty() && !binding.longDegreesEditText.text.isNullOrEmpty())
    }

    override fun isAtLeastOneEditTextHavingContent(): Boolean {
        // return a boolean value that returns true only if at least one edit text has content
        return (!binding.latDegreesEditText.text.isNullOrEmpty()
                || !binding.latMinutesEditText.text.isNullOrEmpty()
                || !binding.latSecondsEditText.text.isNullOrEmpty()
                || !binding.longDegreesEditText.text.isNullOrEmpty()
                || !binding.longMinutesEditText.text.isNullOrEmpty()
                || !binding.longSecondsEditText.text.isNullOrEmpty())
    }

    /**
     * Adds down-key entries from the three longitude edits to the activity's share, copy and go
     * buttons. It does nothing when the parent is another activity or the down map is absent.
     */
    override fun setFocusNavigationOnButtonsVisible() {
        val binding = binding
        if (activity is SearchCoordinatesActivity) {
            with(activity as SearchCoordinatesActivity) {
                (focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as HashMap<View, View>?)?.apply {
                    put(binding.longDegreesEditText, this@with.binding.shareButton)
                    put(binding.longMinutesEditText, this@with.binding.copyButton)
                    put(binding.longSecondsEditText, this@with.binding.goButton)
                }
            }
        }
    }

    override fun setFocusNavigationOnButtonsHidden() {
        (activity as? SearchCoordinatesActivity)?.let {
            (it.focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as HashMap<View, View?>?)?.apply {
                // The entries are overwritten with null rather than removed. Down from these
                // longitude fields then leads to no button while the buttons are hidden.
                put(binding.longDegreesEditText, null)
                put(binding.longMinutesEditText, null)
                put(binding.longSecondsEditText, null)
            }
        }
    }

    /**
     * Toggles between the first two entries of the chosen list. Any other text, such as the layout
     * text when the list was empty, becomes entry 0. If the coordinates are then valid, the
     * activity's coordinate container is refreshed so that it shows the new direction.
     */
    private fun onSpinnerClick(v: MaterialButton, isLat: Boolean) {
        val spinnerList = if (isLat) dmsCoordinatesViewModel.latSpinnerList else dmsCoordinatesViewModel.longSpinnerList
        if (v.text == spinnerList[0]) {
            v.text = spinnerList[1]
        } else {
            v.text = spinnerList[0]
        }
        // Copied to a local so that the `is` check below can smart-cast it. The fragment's
        // activity property is a getter that cannot be smart-cast.
        val activity = activity
        if (areAllCoordinatesValid() && activity is SearchCoordinatesActivity) {
            activity.updateAllCoordinatesContainer()
        }
    }

    /**
     * Returns the DMS coordinates as a string and it format them if seconds or minutes are 60.
     */
    fun getDmsString(): String {
        // Get the coordinates int value.
        var latDegrees = binding.latDegreesEditText.text.toString().getCoordinateIntValue()
        var latMinutes = binding.latMinutesEditText.text.toString().getCoordinateIntValue()
        var latSeconds = binding.latSecondsEditText.text.toString().getCoordinateIntValue()
        val latDirection = binding.latSpinner.text.toString()
        var longDegrees = binding.longDegreesEditText.text.toString().getCoordinateIntValue()
        var longMinutes = binding.longMinutesEditText.text.toString().getCoordinateIntValue()
        var longSeconds = binding.longSecondsEditText.text.toString().getCoordinateIntValue()
        // The direction is written exactly as the button currently shows it.
        val longDirection = binding.longSpinner.text.toString()

        // Handle the cases when one of the values is 60 (seconds, minutes).
        with(0) {
            // Seconds carry before minutes, so a carried second can push minutes to 60 and roll on
            // into degrees. Example: 10°59'60" becomes 10°60'0" and then 11°0'0". Only the value
            // 60 is handled, which is the largest value validation accepts.
            if (latSeconds == 60) {
                latMinutes++
                latSeconds = 0
            }

            if (latMinutes == 60) {
                latDegrees++
                latMinutes = 0
            }

            if (longSeconds == 60) {
                longMinutes++
                longSeconds = 0
            }

            if (longMinutes == 60) {
                longDegrees++
                longMinutes = 0
            }
        }

        // Return the formatted DMS string.
        return "${latDegrees}${dmsCoordinatesViewModel.degreesStr}${latMinutes}${dmsCoordinatesViewModel.minutesStr}" +
                "${latSeconds}${dmsCoordinatesViewModel.secondsStr} $latDirection, " +
                "${longDegrees}${dmsCoordinatesViewModel.degreesStr}${longMinutes}${dmsCoordinatesViewModel.minutesStr}" +
                "${longSeconds}${dmsCoordinatesViewModel.secondsStr} $longDirection"
    }

    /**
     * Returns the Decimal Minutes coordinates as a string and it format them if seconds or minutes are 60.
     */
    fun getDecimalMinutesStringFromDms(): String {
        // Get the coordinates int value.
        var latDegrees = binding.latDegreesEditText.text.toString().getCoordinateIntValue()
        var latMinutes = binding.latMinutesEditText.text.toString().getCoordinateIntValue()
        var latSeconds = binding.latSecondsEditText.text.toString().getCoordinateIntValue()
        val latDirection = binding.latSpinner.text.toString()
        var longDegrees = binding.longDegreesEditText.text.toString().getCoordinateIntValue()
        var longMinutes = binding.longMinutesEditText.text.toString().getCoordinateIntValue()
        var longSeconds = binding.longSecondsEditText.text.toString().getCoordinateIntValue()
        val longDirection = binding.longSpinner.text.toString()

        // Handle the case when one of the values is 60 (seconds, minutes).
        with(0) {
            // The same carry as in getDmsString, applied here before the seconds are folded into
            // minutes.
            if (latSeconds == 60) {
                latMinutes++
                latSeconds = 0
            }

            if (latMinutes == 60) {
                latDegrees++
                latMinutes = 0
            }

            if (longSeconds == 60) {
                longMinutes++
                longSeconds = 0
            }

            if (longMinutes == 60) {
                longDegrees++
                longMinutes = 0
            }
        }

        // Get the Decimal minutes value from minutes and seconds and format it.
        val latDecimalMinutes = latMinutes + (latSeconds / 60.0)
        // The seconds become a fraction of a minute after the carry. Example: 0'30" gives 0 + 30 /
        // 60.0 = 0.5, which is printed as "0.5000".
        val longDecimalMinutes = longMinutes + (longSeconds / 60.0)

        // An exact zero prints as "0.0" instead of "0.0000". The decimal separator is always a
        // point, whatever the device locale. For example, 30.25 becomes "30.2500".
        val latDecimalMinutesStr = when (latDecimalMinutes) {
            // Exact comparison with 0.0, so only a true zero, such as 0'0", takes the short "0.0"
            // form.
            0.0 -> latDecimalMinutes.toString()
            else -> String.format(Locale.US, "%.4f", latDecimalMinutes)
        }
        val longDecimalMinutesStr = when (longDecimalMinutes) {
            0.0 -> longDecimalMinutes.toString()
            else -> String.format(Locale.US, "%.4f", longDecimalMinutes)
        }

        // Return the formatted Decimal Minutes string.
        return "${latDegrees}${dmsCoordinatesViewModel.degreesStr}${latDecimalMinutesStr}${dmsCoordinatesViewModel.minutesStr}" +
                " $latDirection, " +
                "${longDegrees}${dmsCoordinatesViewModel.degreesStr}${longDecimalMinutesStr}${dmsCoordinatesViewModel.minutesStr}" +
                " $longDirection"

    }

    /**
     * The signs are already applied by the two converters. Six decimals are used, again with a
     * point separator, and an exact zero prints as "0.0". Example: 45°30'0" with the first
     * direction entry gives 45.5, printed as "45.500000".
     */
    fun getDecimalCoordinatesStringFromDms(): String {
        val binding = binding

        val latDecimalMinutes = convertLatitudeToDecimal()
        val longDecimalMinutes = convertLongitudeToDecimal()

        val latDecimalMinutesStr = when (latDecimalMinutes) {
            0.0 -> latDecimalMinutes.toString()
            else -> String.format(Locale.US, "%.6f", latDecimalMinutes)
        }

        val longDecimalMinutesStr = when (longDecimalMinutes) {
            0.0 -> longDecimalMinutes.toString()
            else -> String.format(Locale.US, "%.6f", longDecimalMinutes)
        }

        return "$latDecimalMinutesStr, $longDecimalMinutesStr"
    }

    /**
     * Minutes and seconds are added away from zero, so -10°30'0" gives -10.5 rather than -9.5. If
     * the button shows the second entry of latSpinnerList, the sign then flips. Example: 10°30'0"
     * with that entry gives -10.5, and negative degrees with that entry become positive.
     */
    fun convertLatitudeToDecimal(): Double {
        val degrees = binding.latDegreesEditText.text.toString().getCoordinateIntValue()
        val minutes = binding.latMinutesEditText.text.toString().getCoordinateIntValue()
        val seconds = binding.latSecondsEditText.text.toString().getCoordinateIntValue()
        val direction = binding.latSpinner.text.toString()

        var decimal = if (degrees < 0) degrees - (minutes / 60.0) - (seconds / 3600.0) else degrees + (minutes / 60.0) + (seconds / 3600.0)
        if (direction == dmsCoordinatesViewModel.latSpinnerList[1]) decimal *= -1
        return decimal
    }

    /**
     * Follows the same rule as convertLatitudeToDecimal, using the longitude fields and
     * longSpinnerList. Example: 20°15'0" with the second entry gives -20.25.
     */
    fun convertLongitudeToDecimal(): Double {
        val degrees = binding.longDegreesEditText.text.toString().getCoordinateIntValue()
        val minutes = binding.longMinutesEditText.text.toString().getCoordinateIntValue()
        val seconds = binding.longSecondsEditText.text.toString().getCoordinateIntValue()
        val direction = binding.longSpinner.text.toString()

        var decimal = if (degrees < 0) degrees - (minutes / 60.0) - (seconds / 3600.0) else degrees + (minutes / 60.0) + (seconds / 3600.0)
        if (direction == dmsCoordinatesViewModel.longSpinnerList[1]) decimal *= -1
        return decimal
    }

    /**
     * Function that is responsible to set the custom key listeners required for the navigation with tv remote.
     */
    private fun defineFocusNavigation() {
        // Shadows `binding` for the same reason as in setFocusNavigationOnButtonsVisible.
        val binding = binding
        // check that the parent activity is a SearchCoordinatesActivity
        if (activity is SearchCoordinatesActivity) {
            with(activity as SearchCoordinatesActivity) {
                // add custom key listeners to the focusable views
                binding.latDegreesEditText.setCustomKeyListenerToView()
                binding.latMinutesEditText.setCustomKeyListenerToView()
                binding.latSecondsEditText.setCustomKeyListenerToView()
                binding.longDegreesEditText.setCustomKeyListenerToView()
                binding.longMinutesEditText.setCustomKeyListenerToView()
                binding.longSecondsEditText.setCustomKeyListenerToView()

                // get the Key_Down hash map focus object so that it can be updated
                (focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as HashMap<View, View>?)?.apply {
                    //put the views as keys and their respective down views as values in the map
                    put(this@with.binding.menuAutocomplete, binding.latDegreesEditText)
                    // From the activity's autocomplete menu, down leads to latitude degrees. Each
                    // latitude field leads down to the longitude field of the same unit, and the
                    // latitude button leads to longitude degrees. Down from the longitude fields
                    // is set later by the button-visibility hooks.
                    put(binding.latDegreesEditText, binding.longDegreesEditText)
                    put(binding.latMinutesEditText, binding.longMinutesEditText)
                    put(binding.latSecondsEditText, binding.longSecondsEditText)
                    put(binding.latSpinner, binding.longDegreesEditText)
                }
                // get the Key_Up hash map focus object so that it can be updated
                (focusNavMap[GEMActivity.EFocusKEY.Key_UP] as HashMap<View, View>?)?.apply {
                    //put the views as keys and their respective above views as values in the map
                    put(binding.latDegreesEditText, this@with.binding.menuAutocomplete)
                    // The three latitude fields all go up to the activity's autocomplete menu. The
                    // longitude fields go up to the latitude field of the same unit.
                    put(binding.latMinutesEditText, this@with.binding.menuAutocomplete)
                    put(binding.latSecondsEditText, this@with.binding.menuAutocomplete)
                    put(binding.longDegreesEditText, binding.latDegreesEditText)
                    put(binding.longMinutesEditText, binding.latMinutesEditText)
                    put(binding.longSecondsEditText, binding.latSecondsEditText)
                }
                // get the Key_Right hash map focus object so that it can be updated
                (focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT] as HashMap<View, View>?)?.apply {
                    //put the views as keys and their respective right views as values in the map
                    put(binding.latDegreesEditText, binding.latMinutesEditText)
                    put(binding.latMinutesEditText, binding.latSecondsEditText)
                    // Seconds lead right to that row's direction button. Neither button gets a
                    // right entry.
                    put(binding.latSecondsEditText, binding.latSpinner)
                    put(binding.longDegreesEditText, binding.longMinutesEditText)
                    put(binding.longMinutesEditText, binding.longSecondsEditText)
                    put(binding.longSecondsEditText, binding.longSpinner)
                }
                // get the Key_Left hash map focus object so that it can be updated
                (focusNavMap[GEMActivity.EFocusKEY.Key_LEFT] as HashMap<View, View>?)?.apply {
                    //put the views as keys and their respective left views as values in the map
                    put(binding.latSpinner, binding.latSecondsEditText)
                    // Each row steps back toward degrees. Degree fields get no left entry.
                    put(binding.latSecondsEditText, binding.latMinutesEditText)
                    put(binding.latMinutesEditText, binding.latDegreesEditText)
                    put(binding.longSpinner, binding.longSecondsEditText)
                    put(binding.longSecondsEditText, binding.longMinutesEditText)
                    put(binding.longMinutesEditText, binding.longDegreesEditText)
                }
            }
        }
    }

    /**
     * Accepts 0 to 60 inclusive. The value 60 is later carried into the next unit by the string
     * builders.
     */
    private fun areMinutesAndSecondsValid(value: Int): Boolean {
        return value >= 0 && value < 61
    }

    /**
     * Accepts -90 to 90 inclusive. The total-seconds check in areAllCoordinatesValid then caps the
     * full angle.
     */
    private fun isLatValid(latitude: Int): Boolean {
        return -90 <= latitude && latitude < 91
    }

    private fun isLongValid(longitude: Int): Boolean {
        // Accepts -180 to 180 inclusive.
        return -180 <= longitude && longitude < 181
    }
}
