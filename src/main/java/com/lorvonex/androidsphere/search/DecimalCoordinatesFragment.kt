/*
 * Shows a decimal-degrees coordinate entry screen with two input modes: a single field holding
 * "lat, long" and separate latitude and longitude fields. A shared text watcher validates the
 * input on each edit and tells the host SearchCoordinatesActivity whether to show the range hint
 * or the result buttons. It also rewires that activity's key focus maps. Validation detaches the
 * watcher from the input mode that is not in use, and the watcher re-attaches it to all three
 * fields once they are all empty. Getter methods turn the valid input into decimal,
 * degrees-minutes-seconds or degrees-decimal-minutes strings built from view model labels.
 */
package com.lorvonex.androidsphere.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.DecimalCoordinatesFragmentBinding
import com.lorvonex.androidsphere.search.viewmodel.DecimalCoordinatesViewModel
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import java.util.Locale

class DecimalCoordinatesFragment : SearchCoordinatesFragment()
{
    lateinit var binding: DecimalCoordinatesFragmentBinding
    /**
     * Key passed to GEMViewModelFactory. It stays 0 until onViewCreated reads it from the
     * arguments, so the lazy view model must not be touched before then.
     */
    var viewId : Long = 0
    /**
     * One watcher instance is shared by all three EditTexts, so adding and removing it by
     * reference works on any of them.
     */
    private var decimalCoordinatesTextWatcher: DecimalCoordinatesTextWatcher? = null

    /**
     * The factory takes viewId when the view model is first accessed, so that first access has to
     * come after viewId is set.
     */
    private val decimalCoordinatesViewModel: DecimalCoordinatesViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId)).get(DecimalCoordinatesViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        binding = DecimalCoordinatesFragmentBinding.inflate(inflater, container, false)
        // The watcher is created only here, and onDestroyView sets it to null.
        decimalCoordinatesTextWatcher = DecimalCoordinatesTextWatcher()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This must run before the first use of decimalCoordinatesViewModel below, because the
        // lazy factory keeps whatever viewId holds at that moment. A missing argument gives 0.
        viewId = arguments?.getLong(VIEW_ID) ?: 0

        super.onViewCreated(view, savedInstanceState)

        // load() fills the labels, hints, saved texts and direction lists that the following lines
        // and the format getters read.
        decimalCoordinatesViewModel.load()

        binding.quickInputText.setText(decimalCoordinatesViewModel.quickInputStr) // Access the TextView
        binding.exampleText.setText(decimalCoordinatesViewModel.exampleStr) // Access and set text for another TextView
        binding.latLongEditText.setHint(decimalCoordinatesViewModel.latLongHint) // Access and set hint for EditText
        binding.latLongEditText.setText(decimalCoordinatesViewModel.latLongText)

        binding.detailedInputText.setText(decimalCoordinatesViewModel.orStr)

        binding.latText.setText(decimalCoordinatesViewModel.latStr) // Access the TextView
        binding.latEditText.setHint(decimalCoordinatesViewModel.latHint) // Access and set hint for EditText
        binding.latEditText.setText(decimalCoordinatesViewModel.latValueText)

        binding.longText.setText(decimalCoordinatesViewModel.longStr) // Access the TextView
        binding.longEditText.setHint(decimalCoordinatesViewModel.longHint) // Access and set hint for EditText
        binding.longEditText.setText(decimalCoordinatesViewModel.longValueText)

        // Coordinates stay left-to-right even in right-to-left locales, so a minus sign and the
        // comma stay in place.
        binding.latLongEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.latEditText.textDirection = View.TEXT_DIRECTION_LTR
        binding.longEditText.textDirection = View.TEXT_DIRECTION_LTR

        //Add text listeners
        binding.latEditText.addTextChangedListener(decimalCoordinatesTextWatcher)
        binding.longEditText.addTextChangedListener(decimalCoordinatesTextWatcher)
        binding.latLongEditText.addTextChangedListener(decimalCoordinatesTextWatcher)

        //Add focus listeners
        val editTextFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focusing either detailed field clears the quick field, so quick input is dropped
                // as soon as the user moves to the detailed fields.
                binding.latLongEditText.text?.clear()
            }
        }
        binding.latEditText.onFocusChangeListener = editTextFocusChangeListener
        binding.longEditText.onFocusChangeListener = editTextFocusChangeListener

        binding.latLongEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
            {
                // The reverse case: focusing the quick field clears both detailed fields.
                binding.latEditText.text?.clear()
                binding.longEditText.text?.clear()
            }
        }

        defineFocusNavigation()
    }
    /**
     * The watcher is removed from each field before the reference is nulled. Otherwise the views
     * would keep a watcher whose outer fragment no longer has a view.
     */
    override fun onDestroyView()
    {
        //Remove text listeners
        binding.latEditText.removeTextChangedListener(decimalCoordinatesTextWatcher)
        binding.longEditText.removeTextChangedListener(decimalCoordinatesTextWatcher)
        binding.latLongEditText.removeTextChangedListener(decimalCoordinatesTextWatcher)
        decimalCoordinatesTextWatcher = null
        super.onDestroyView()
    }

    override fun onResume() {
        // The flag comes from the base class. Clearing here runs before super.onResume and fires
        // the watcher on any field that still has it.
        if (shouldClearEditTexts) {
            clearEditTexts()
            shouldClearEditTexts = false
        }
        super.onResume()
    }
    override fun clearEditTexts() {
        binding.latEditText.text?.clear()
        binding.longEditText.text?.clear()
        binding.latLongEditText.text?.clear()
    }
    /**
     * Checks fields in the order latitude, longitude, quick, and returns on the first non-empty
     * one. This is used to tell whether everything has been erased.
     */
    override fun isAtLeastOneEditTextHavingContent(): Boolean {
        if (binding.latEditText.text?.isNotEmpty() == true) {
            return true
        }
        if (binding.longEditText.text?.isNotEmpty() == true) {
            return true
        }
        return binding.latLongEditText.text?.isNotEmpty() == true
    }
    override fun areAllCoordinatesValid(): Boolean {
        // Detailed input is tested first. Because of the short-circuit, a valid detailed input
        // means the quick validator, with its side effect on the listeners, is not run at all.
        return isDetailedInputValid() || isQuickInputValid()
    }
    override fun shouldShowButtonsAndCoordinatesText(): Boolean {
        // Buttons show when both detailed fields have text, or when the quick field has text. A
        // single detailed field is not enough.
        if (binding.latEditText.text?.isNotEmpty() == true && binding.longEditText.text?.isNotEmpty() == true) {
            return true
        }
        return binding.latLongEditText.text?.isNotEmpty() == true
    }

    /**
     * Enable text listeners for EditTexts. The watcher is removed first, so a field that still
     * has it does not get it twice.
     */
    fun enableAllTextListeners()
    {
        // Removing before adding keeps the watcher registered at most once per field, whichever
        // fields the validators detached it from.
        binding.latEditText.removeTextChangedListener(decimalCoordinatesTextWatcher)
        binding.longEditText.removeTextChangedListener(decimalCoordinatesTextWatcher)
        binding.latLongEditText.removeTextChangedListener(decimalCoordinatesTextWatcher)
        binding.latEditText.addTextChangedListener(decimalCoordinatesTextWatcher)
        binding.longEditText.addTextChangedListener(decimalCoordinatesTextWatcher)
        binding.latLongEditText.addTextChangedListener(decimalCoordinatesTextWatcher)
    }

    /**
     * Get the latitude value from decimal input.
     * @return [Double] The latitude value.
     */
    fun getLatValue(): Double {
        // Stays 0.0 when neither input mode is valid.
        var latitude = 0.0

        if (isDetailedInputValid()) {
            latitude = getCoordinateDoubleValue(binding.latEditText.text.toString())
        }

        // Quick input is checked second, so it wins when both modes are valid. Example: "45.5,
        // -73.25" loses its spaces, is split on the comma, and part 0 gives 45.5.
        if (isQuickInputValid()) {
            latitude = binding.latLongEditText.text.toString().replace(" ", "").split(",")[0].toDouble()
        }

        return latitude
    }

    /**
     * Get the longitude value from decimal input.
     * @return [Double] The longitude value.
     */
    fun getLonValue(): Double {
        var longitude = 0.0

        if (isDetailedInputValid()) {
            longitude = getCoordinateDoubleValue(binding.longEditText.text.toString())
        }

        if (isQuickInputValid()) {
            // Same parsing as getLatValue, taking part 1. For "45.5, -73.25" this gives -73.25.
            longitude = binding.latLongEditText.text.toString().replace(" ", "").split(",")[1].toDouble()
        }

        return longitude
    }

    /**
     * Get the coordinates in decimal format.
     * Non-zero values are formatted with six decimals, zero values are kept as they are.
     * @return [String] Decimal coordinates.
     */
    fun getDecimalCoordinatesString(): String {
        // Defaults of 0.0 remain when no input is valid, which gives "0.0, 0.0".
        var latitude = 0.0
        var longitude = 0.0

        if (isDetailedInputValid()) {
            latitude = getCoordinateDoubleValue(binding.latEditText.text.toString())
            longitude = getCoordinateDoubleValue(binding.longEditText.text.toString())
        }

        // As in the single-value getters, a valid quick input overrides a valid detailed one.
        if (isQuickInputValid()) {
            val latLongArr = binding.latLongEditText.text.toString().replace(" ", "").split(",")
            latitude = latLongArr[0].toDouble()
            longitude = latLongArr[1].toDouble()
        }

        // Zero prints as "0.0" rather than "0.000000". Other values get six decimals with a
        // decimal point, e.g. 45.5 becomes "45.500000".
        val latResult = if (latitude == 0.0) latitude.toString() else String.format(Locale.US, "%.6f", latitude)
        val longResult = if (longitude == 0.0) longitude.toString() else String.format(Locale.US, "%.6f", longitude)

        // Concatenate the two formatted values with ", "
        return "$latResult, $longResult"
    }

    /**
     * Get the coordinate in degrees format.
     * @return [String] DMS coordinates.
     */
    fun getDmsStringFromDecimalCoordinates(): String {
        // The value is read the same way as in getDecimalCoordinatesString. It is then split into
        // whole degrees, minutes and seconds.
        var latitude = 0.0
        var longitude = 0.0

        if (isDetailedInputValid()) {
            latitude = getCoordinateDoubleValue(binding.latEditText.text.toString())
            longitude = getCoordinateDoubleValue(binding.longEditText.text.toString())
        }

        if (isQuickInputValid()) {
            val latLongArr = binding.latLongEditText.text.toString().replace(" ", "").split(",")
            latitude = latLongArr[0].toDouble()
            longitude = latLongArr[1].toDouble()
        }

        // Index 1 of each direction list is used for negative values, and index 0 for zero or
        // positive. The sign is removed just below, so the output carries direction only as this
        // label.
        val latDirection = if (latitude < 0) decimalCoordinatesViewModel.latSpinnerList[1] else decimalCoordinatesViewModel.latSpinnerList[0]
        val longDirection = if (longitude < 0) decimalCoordinatesViewModel.longSpinnerList[1] else decimalCoordinatesViewModel.longSpinnerList[0]

        if (latitude < 0) latitude *= -1
        if (longitude < 0) longitude *= -1

        // Example: 33.75 gives 33 degrees. The fraction 0.75 times 60 gives 45 minutes. The
        // remaining 0.75 - 45/60 = 0 gives 0 seconds. Each step truncates with toInt, so no value
        // is rounded up.
        val latDegrees = latitude.toInt()
        var latMinutesInDecimal = latitude - latDegrees
        val latMinutes = (latMinutesInDecimal * 60).toInt()
        var latSecondsInDecimal = latMinutesInDecimal - (latMinutes / 60.0)
        // The leftover fraction of a degree is multiplied by 3600, because one degree has 3600
        // seconds.
        val latSeconds = (latSecondsInDecimal * 3600).toInt()

        val longDegrees = longitude.toInt()
        var longMinutesInDecimal = longitude - longDegrees
        val longMinutes = (longMinutesInDecimal * 60).toInt()
        var longSecondsInDecimal = longMinutesInDecimal - (longMinutes / 60.0)
        val longSeconds = (longSecondsInDecimal * 3600).toInt()

        // Construct the format
        return "$latDegrees${decimalCoordinatesViewModel.degreesStr}$latMinutes${decimalCoordinatesViewModel.minutesStr}$latSeconds${decimalCoordinatesViewModel.secondsStr} $latDirection, " +
                "$longDegrees${decimalCoordinatesViewModel.degreesStr}$longMinutes${decimalCoordinatesViewModel.minutesStr}$longSeconds${decimalCoordinatesViewModel.secondsStr} $longDirection"
    }

    /**
     * Get the coordinate in degrees and decimal minutes format.
     * @return [String] Degrees and decimal minutes coordinates.
     */
    fun getDecimalMinutesStringFromDecimalCoordinates(): String {
        // Reads the coordinates the same way as the other format getters. It then builds degrees
        // plus decimal minutes.
        var latitude = 0.0
        var longitude = 0.0

        if (isDetailedInputValid()) {
            latitude = getCoordinateDoubleValue(binding.latEditText.text.toString())
            longitude = getCoordinateDoubleValue(binding.longEditText.text.toString())
        }

        if (isQuickInputValid()) {
            val latLongArr = binding.latLongEditText.text.toString().replace(" ", "").split(",")
            latitude = latLongArr[0].toDouble()
            longitude = latLongArr[1].toDouble()
        }

        val latDirection = if (latitude < 0) decimalCoordinatesViewModel.latSpinnerList[1] else decimalCoordinatesViewModel.latSpinnerList[0]
        val longDirection = if (longitude < 0) decimalCoordinatesViewModel.longSpinnerList[1] else decimalCoordinatesViewModel.longSpinnerList[0]

        if (latitude < 0) latitude *= -1
        if (longitude < 0) longitude *= -1

        // Whole minutes plus the leftover fraction times 60 gives the full minutes value, which is
        // stored in latSeconds. Example: 33.755 gives 33 degrees, a fraction of about 0.755, whole
        // minutes 45, and 45 + 0.3 = 45.3, printed as "45.3000".
        val latDegrees = latitude.toInt()
        var latMinutesInDecimal = latitude - latDegrees

        var latMinutes = (latMinutesInDecimal * 60).toInt().toDouble()
        var latSeconds = ((latMinutesInDecimal - (latMinutes / 60.0)) * 60) + latMinutes

        val longDegrees = longitude.toInt()
        var longMinutesInDecimal = longitude - longDegrees

        // Same steps as for latitude, applied to the absolute longitude.
        var longMinutes = (longMinutesInDecimal * 60).toInt().toDouble()
        var longSeconds = ((longMinutesInDecimal - (longMinutes / 60.0)) * 60) + longMinutes

        // A zero keeps Double.toString form ("0.0"), and other values get four decimals.
        // The decimal separator is a point whatever the device locale.
        val latSecondsResult = if (latSeconds == 0.0) latSeconds.toString() else String.format(Locale.US, "%.4f", latSeconds)
        val longSecondsResult = if (longSeconds == 0.0) longSeconds.toString() else String.format(Locale.US, "%.4f", longSeconds)
        // Construct the format
        return "$latDegrees${decimalCoordinatesViewModel.degreesStr}$latSecondsResult${decimalCoordinatesViewModel.minutesStr}" +
                " $latDirection, $longDegrees${decimalCoordinatesViewModel.degreesStr}$longSecondsResult${decimalCoordinatesViewModel.minutesStr}" +
                " $longDirection"
    }
    /**
     * Define focus navigation.
     */
    private fun defineFocusNavigation() {
        // Nothing is wired when the host is another activity, so the fields then get no custom key
        // handling or focus map entries.
        if (activity is SearchCoordinatesActivity) {
            val searchCoordinatesActivity = activity as SearchCoordinatesActivity

            //Apply custom listener
            searchCoordinatesActivity.setCustomKeyListenerToView(binding.latLongEditText)
            searchCoordinatesActivity.setCustomKeyListenerToView(binding.latEditText)
            searchCoordinatesActivity.setCustomKeyListenerToView(binding.longEditText)

            // The down map chains the fields: quick, then latitude, then longitude. If the map is
            // absent, the safe call skips it.
            @Suppress("UNCHECKED_CAST")
            (searchCoordinatesActivity
                .focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as HashMap<View, View>?)?.let {
                it[binding.latLongEditText] = binding.latEditText
                it[binding.latEditText] = binding.longEditText
            }

            // The up map reverses that chain. Going up from the quick field leaves the fragment
            // for the activity's autocomplete menu.
            @Suppress("UNCHECKED_CAST")
            (searchCoordinatesActivity
                .focusNavMap[GEMActivity.EFocusKEY.Key_UP] as HashMap<View, View>?)?.let {
                it[binding.latLongEditText] = searchCoordinatesActivity.binding.menuAutocomplete
                it[binding.latEditText] = binding.latLongEditText
                it[binding.longEditText] = binding.latEditText
            }
        }
    }

    /**
     * Validate quick input.
     * @return [Boolean] true if the quick input is valid, or false otherwise.
     */
    private fun isQuickInputValid(): Boolean {
        // Spaces are stripped before splitting, so "10, 20" and "10,20" parse alike. A third comma
        // or a missing comma fails the size check.
        val latLongArr = binding.latLongEditText.text.toString().replace(" ", "").split(",")

        if (latLongArr.size != 2) {
            return false
        }

        // A part that is not a number, including an empty part from input like "10,", gives null
        // and makes the input invalid.
        val latitude = latLongArr[0].toDoubleOrNull()
        val longitude = latLongArr[1].toDoubleOrNull()

        if (latitude == null || longitude == null) {
            return false
        }

        if (!isLatValid(latitude) || !isLongValid(longitude)) {
            return false
        }

        // This is a side effect of a passing check. The detailed fields lose the watcher, so their
        // edits stop driving the activity while quick input is valid. enableAllTextListeners puts
        // it back.
        binding.latEditText.removeTextChangedListener(decimalCoordinatesTextWatcher)
        binding.longEditText.removeTextChangedListener(decimalCoordinatesTextWatcher)
        return true
    }

    /**
     * Validate detailed input.
     * @return [Boolean] true if the detailed input is valid, or false otherwise.
     */
    private fun isDetailedInputValid(): Boolean {
        // Returns false only when both fields are empty. A single filled field still goes on to
        // parsing through getCoordinateDoubleValue.
        if (binding.latEditText.text?.isEmpty() == true && binding.longEditText.text?.isEmpty() == true) {
            return false
        }

        val latitude = getCoordinateDoubleValue(binding.latEditText.text.toString())
        val longitude = getCoordinateDoubleValue(binding.longEditText.text.toString())

        if (!isLatValid(latitude) || !isLongValid(longitude)) {
            return false
        }

        // This is the mirror side effect: once detailed input passes, the quick field loses the
        // watcher.
        binding.latLongEditText.removeTextChangedListener(decimalCoordinatesTextWatcher)
        return true
    }

    /**
     * Validate latitude.
     * @return [Boolean] true if the latitude is valid, or false otherwise.
     */
    private fun isLatValid(latitude: Double): Boolean {
        // Both bounds are inclusive, so exactly 90 and -90 pass. NaN fails, because every
        // comparison with it is false.
        return latitude in -90.0..90.0
    }

    /**
     * Validate longitude.
     * @return [Boolean] true if the longitude is valid, or false otherwise.
     */
    private fun isLongValid(longitude: Double): Boolean {
        // The range is inclusive, so 180 and -180 both pass.
        return longitude in -180.0..180.0
    }

    /**
     * DecimalCoordinatesTextWatcher implementation.
     */
    inner class DecimalCoordinatesTextWatcher: TextWatcher {
        /**
         * There is nothing to do before a change. All the work happens in onTextChanged and
         * afterTextChanged.
         */
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        /**
         * Runs on every keystroke in any field that still has the watcher. Validating here may
         * itself detach the watcher from the other input mode.
         */
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            if (activity is SearchCoordinatesActivity) {
                if (areAllCoordinatesValid()) {
                    val searchCoordinatesActivity = activity as SearchCoordinatesActivity
                    val decimalCoordinatesFragment = this@DecimalCoordinatesFragment
                    // Valid input hides the range hint and asks the activity to refresh its
                    // coordinate display before the buttons are decided.
                    searchCoordinatesActivity.hideIntervalText()
                    searchCoordinatesActivity.updateAllCoordinatesContainer()
                    if (shouldShowButtonsAndCoordinatesText()) {
                        searchCoordinatesActivity.showButtonsAndCoordinatesText()
                        @Suppress("UNCHECKED_CAST")
                        (searchCoordinatesActivity
                            .focusNavMap[GEMActivity.EFocusKEY.Key_ENTER] as HashMap<View, View>?)?.apply {
                                // With buttons showing, Enter on the quick field and Down on the
                                // longitude field both move focus to the share button.
                                put(decimalCoordinatesFragment.binding.latLongEditText, searchCoordinatesActivity.binding.shareButton)
                            }
                            @Suppress("UNCHECKED_CAST")
                            (searchCoordinatesActivity
                            .focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as HashMap<View, View>?)?.apply {
                                put(decimalCoordinatesFragment.binding.longEditText, searchCoordinatesActivity.binding.shareButton)
                            }
                    } else {
                        // The input is valid but not complete enough to show buttons. The same two
                        // focus entries are set to null, so they no longer point at the share
                        // button.
                        searchCoordinatesActivity.hideButtonsAndCoordinatesText()
                        @Suppress("UNCHECKED_CAST")
                        (searchCoordinatesActivity
                            .focusNavMap[GEMActivity.EFocusKEY.Key_ENTER] as HashMap<View, View?>?)?.apply {
                                put(decimalCoordinatesFragment.binding.latLongEditText, null)
                            }
                            @Suppress("UNCHECKED_CAST")
                            (searchCoordinatesActivity
                            .focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as HashMap<View, View?>?)?.apply {
                                put(decimalCoordinatesFragment.binding.longEditText, null)
                            }
                    }
                } else {
                    (activity as SearchCoordinatesActivity).apply {
                        // Invalid input shows the range hint and hides the buttons. The focus map
                        // entries set earlier are left unchanged.
                        showIntervalsText()
                        hideButtonsAndCoordinatesText()
                    }
                }
            }
        }

        override fun afterTextChanged(editable: Editable) {
            // Acts only when the edited field has just become empty and no other field has text.
            // Clearing one field while another still has text changes nothing here.
            if (editable.isEmpty()) {
                if (!isAtLeastOneEditTextHavingContent()) {
                    activity?.let {
                        (activity as SearchCoordinatesActivity).apply {
                            hideButtonsAndCoordinatesText()
                            hideIntervalText()
                        }
                        // Once everything is erased, both input modes are usable again. This
                        // restores the watcher on every field the validators detached it from.
                        enableAllTextListeners()
                    }
                }
            }
        }
    }

    companion object
    {
        // Argument key read in onViewCreated to get viewId.
        const val VIEW_ID = "viewId"
    }
}
