/*
 * Dialog-style activity for entering a roadblock's name, its validity window (a "from" and a "to"
 * date-time) and a transport mode, sending each choice to GEMSetRoadblockView under the view id
 * taken from the intent. onCreate binds the layout to SetRoadblockViewModel, whose LiveData fill
 * the labels and enable the toolbar button. The from/to toggle group picks which of the view
 * model's calendars the shared time and date buttons edit. The pickers write into currentDateTime
 * and then call setDateTime. Done, from the toolbar or the keyboard, sends the name and both
 * instants in epoch milliseconds, and onViewClosed is reported once when the activity finishes.
 */
package com.lorvonex.androidsphere.roadblock

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.EditFavouriteToolbarBinding
import com.lorvonex.androidsphere.databinding.SetRoadblockActivityBinding
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import java.util.Calendar
import java.util.TimeZone

class SetRoadblockActivity : GEMActivity() {

    private lateinit var _binding: SetRoadblockActivityBinding
    private lateinit var _toolbarBinding: EditFavouriteToolbarBinding
    /**
     * Must be assigned from the intent before _setRoadblockViewModel is first read, because the
     * lazy factory captures whatever value this holds at that moment.
     */
    internal var _viewId: Long = 0
    /**
     * Lazy so the factory gets the real view id: the first access is the binding assignment in
     * onCreate, which runs after _viewId is read from the intent.
     */
    internal val _setRoadblockViewModel by lazy {
        ViewModelProvider(
            this, GEMViewModelFactory(_viewId)
        )[SetRoadblockViewModel::class.java]
    }

    private lateinit var timePickerDialog: MaterialTimePicker
    private lateinit var datePickerDialog: MaterialDatePicker<Long>
    /**
     * Lazy because _binding is lateinit. It resolves the end-icon button of the name input layout
     * and is first touched only after inflation.
     */
    private val clearButton by lazy {
        _binding.setRoadblockNameInputLayout.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
    }
    /**
     * Both onPause and onDestroy call destroyView, so this flag keeps onViewClosed to a single
     * call.
     */
    private var isViewDestroyed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        isDialogActivity = true
        super.onCreate(savedInstanceState)

        // Taps outside the dialog do not finish it. It closes only through the toolbar's up action
        // or the keyboard Done path.
        setFinishOnTouchOutside(false)
        _binding = SetRoadblockActivityBinding.inflate(layoutInflater)
        _binding.apply {
            _toolbarBinding = setRoadblockToolbar
            setSupportActionBar(_toolbarBinding.root)
            supportActionBar?.apply { //allows the back button to be displayed in toolbar
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_highlight_off)
            }

            // Falls back to 0 when the extra is missing.
            _viewId = intent.getLongExtra("viewId", 0)
            GEMSetRoadblockView.registerActivity(_viewId, this@SetRoadblockActivity)
            lifecycleOwner = this@SetRoadblockActivity
            viewModel = _setRoadblockViewModel
            setCustomKeyListenerToView(roadblockNameInput!!)
            with(clearButton) {
                // Clears any focus-change listener on the clear icon.
                this.setOnFocusChangeListener(null)
            }
            _setRoadblockViewModel.apply {
                roadblockName.observe(this@SetRoadblockActivity) {
                    // The toolbar Done button is enabled only while the observed name is
                    // non-empty.
                    _toolbarBinding.toolbarButton.isEnabled = it.isNotEmpty()
                }
                from.observe(this@SetRoadblockActivity) {
                    leftButton.text = it
                }
                to.observe(this@SetRoadblockActivity) {
                    rightButton.text = it
                }
                car.observe(this@SetRoadblockActivity) {
                    carChip.text = it
                }
                truck.observe(this@SetRoadblockActivity) {
                    truckChip.text = it
                }
                bike.observe(this@SetRoadblockActivity) {
                    bikeChip.text = it
                }
            }
            carChip.apply {
                this.setOnClickListener {
                    // Chip indices are car 0, truck 1 and bike 2. Tapping the already-selected
                    // mode does nothing, so no duplicate call is posted. For example, tapping
                    // truck while car is set changes the index from 0 to 1, unchecks car, checks
                    // truck and posts didSelectTransportMode(viewId, 1). The checked states are
                    // set by hand so that exactly one chip shows as selected.
                    if (_setRoadblockViewModel.transportModeIndex != 0) {
                        _setRoadblockViewModel.transportModeIndex = 0
                        carChip.isChecked = true
                        truckChip.isChecked = false
                        bikeChip.isChecked = false

                        GEMSdkCall.post {
                            GEMSetRoadblockView.didSelectTransportMode(_viewId, 0)
                        }
                    }
                }
            }
            truckChip.apply {
                this.setOnClickListener {
                    if (_setRoadblockViewModel.transportModeIndex != 1) {
                        _setRoadblockViewModel.transportModeIndex = 1
                        carChip.isChecked = false
                        truckChip.isChecked = true
                        bikeChip.isChecked = false

                        GEMSdkCall.post {
                            GEMSetRoadblockView.didSelectTransportMode(_viewId, 1)
                        }
                    }
                }
            }
            bikeChip.apply {
                this.setOnClickListener {
                    if (_setRoadblockViewModel.transportModeIndex != 2) {
                        _setRoadblockViewModel.transportModeIndex = 2
                        carChip.isChecked = false
                        truckChip.isChecked = false
                        bikeChip.isChecked = true

                        GEMSdkCall.post {
                            GEMSetRoadblockView.didSelectTransportMode(_viewId, 2)
                        }
                    }
                }
            }
            // Labels start from currentDateTime. Both pickers are built here so the lateinit
            // picker fields exist before any button click reads them.
            timeButton.text = getTimeString(_setRoadblockViewModel.currentDateTime)
            dateButton.text = getDateString(_setRoadblockViewModel.currentDateTime)
            setTimePickerDialog(_setRoadblockViewModel.currentDateTime)
            setDatePickerDialog(_setRoadblockViewModel.currentDateTime)
            timeButton.setOnClickListener {
                // A picker fragment that is already added is not shown again, which guards against
                // a quick double tap.
                if (timePickerDialog.isAdded)
                    return@setOnClickListener
                timePickerDialog.show(
                    supportFragmentManager, "TimePicker"
                )
            }
            dateButton.setOnClickListener {
                if (datePickerDialog.isAdded)
                    return@setOnClickListener
                datePickerDialog.show(
                    supportFragmentManager, "DatePicker"
                )
            }
            // The listener also fires when a button is unchecked; those events are ignored. Index
            // 0 means "from" and 1 means "to". The chosen calendar is handed to setDateTime
            // together with currentDateTime, and both pickers are rebuilt so they open at that
            // calendar's values.
            buttonsContainer.addOnButtonCheckedListener { _, checkedId, isChecked ->
                if (!isChecked) return@addOnButtonCheckedListener
                when (checkedId) {
                    leftButton.id -> {
                        _setRoadblockViewModel.dateTimePickerSelectedIndex = 0
                        _setRoadblockViewModel.setDateTime(
                            to = _setRoadblockViewModel.currentDateTime,
                            from = _setRoadblockViewModel.fromDateTime
                        )
                        setDatePickerDialog(_setRoadblockViewModel.fromDateTime)
                        setTimePickerDialog(_setRoadblockViewModel.fromDateTime)
                        timeButton.text = getTimeString(_setRoadblockViewModel.fromDateTime)
                        dateButton.text = getDateString(_setRoadblockViewModel.fromDateTime)
                    }

                    rightButton.id -> {
                        _setRoadblockViewModel.dateTimePickerSelectedIndex = 1
                        _setRoadblockViewModel.setDateTime(
                            to = _setRoadblockViewModel.currentDateTime,
                            from = _setRoadblockViewModel.toDateTime
                        )
                        setDatePickerDialog(_setRoadblockViewModel.toDateTime)
                        setTimePickerDialog(_setRoadblockViewModel.toDateTime)
                        timeButton.text = getTimeString(_setRoadblockViewModel.toDateTime)
                        dateButton.text = getDateString(_setRoadblockViewModel.toDateTime)
                    }
                }
            }

            _setRoadblockViewModel.apply {
                viewTitle.observe(this@SetRoadblockActivity) {
                    _toolbarBinding.toolbarTitle.text = it
                }
                done.observe(this@SetRoadblockActivity) {
                    _toolbarBinding.toolbarButton.text = it.uppercase()
                }
            }

            // Sends the current name and both instants in epoch milliseconds. The !! throws if the
            // name LiveData holds null. This handler itself does not finish the activity.
            _toolbarBinding.toolbarButton.setOnClickListener {
                GEMSdk.post {
                    GEMSetRoadblockView.didTapDoneButton(
                        _viewId,
                        _setRoadblockViewModel.roadblockName.value!!,
                        _setRoadblockViewModel.fromDateTime.timeInMillis,
                        _setRoadblockViewModel.toDateTime.timeInMillis
                    )
                }

            }

            roadblockNameInput.apply {
                // Acts only on the IME Done action with a non-empty name: it posts the same call
                // as the toolbar button and then finishes. It returns false in every case, so the
                // editor action is never reported as consumed.
                this.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE &&
                        !_setRoadblockViewModel.roadblockName.value.isNullOrEmpty()
                    ) {
                        GEMSdk.post {
                            GEMSetRoadblockView.didTapDoneButton(
                                _viewId,
                                _setRoadblockViewModel.roadblockName.value!!,
                                _setRoadblockViewModel.fromDateTime.timeInMillis,
                                _setRoadblockViewModel.toDateTime.timeInMillis
                            )
                        }
                        finish()
                    }
                    return@setOnEditorActionListener false
                }
                // When the field gains focus, the caret moves to the end of the text after a 100
                // ms delay.
                this.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        (v as EditText).postDelayed({
                            v.setSelection(v.length())
                        }, 100)
                    }
                }
                requestFocus()
            }

        }

        setContentView(_binding.root)
    }

    /**
     * Differs from getTimeString only in the two booleans passed to Native.formatDateTime. Both
     * use the Short format.
     */
    private fun getDateString(date: Calendar): String {
        return Native.formatDateTime(
            date, Native.EDateTimeFormat.Short.ordinal, true, false
        )
    }

    private fun getTimeString(date: Calendar): String {
        return Native.formatDateTime(
            date, Native.EDateTimeFormat.Short.ordinal, false, true
        )
    }

    /**
     * Builds a fresh clock-mode picker preset to value's hour and minute, shown in 24-hour or
     * 12-hour style according to Native.use24HourFormat. For example, 14:05 opens as 2:05 PM in
     * 12-hour mode. On confirm it writes into currentDateTime, not into value, then relabels the
     * time button and calls setDateTime.
     */
    private fun setTimePickerDialog(value: Calendar) {
        val timePickerDialogBuilder = MaterialTimePicker.Builder().setInputMode(
            MaterialTimePicker.INPUT_MODE_CLOCK
        ).setTimeFormat(
            if (Native.use24HourFormat()) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H
        ).setHour(value[Calendar.HOUR_OF_DAY]).setMinute(value[Calendar.MINUTE])
        val picker = timePickerDialogBuilder.build()
        picker.addOnPositiveButtonClickListener {
            _setRoadblockViewModel.currentDateTime[Calendar.HOUR_OF_DAY] = picker.hour
            _setRoadblockViewModel.currentDateTime[Calendar.MINUTE] = picker.minute
            _binding.timeButton.text =
                getTimeString(_setRoadblockViewModel.currentDateTime)
            _setRoadblockViewModel.setDateTime()

        }
        // Replaces the previous picker, so the time button always shows the most recently built
        // one.
        timePickerDialog = picker
    }

    private fun setDatePickerDialog(value: Calendar) {
        // MaterialDatePicker selections are UTC-based millis. Copying year, month and day into a
        // UTC calendar makes the picker highlight the same calendar day as value, whatever the
        // device's time zone.
        val cal: Calendar = Calendar.getInstance(
            TimeZone.getTimeZone(
                "UTC"
            )
        )
        cal[Calendar.YEAR] = value[Calendar.YEAR]
        cal[Calendar.MONTH] = value[Calendar.MONTH]
        cal[Calendar.DAY_OF_MONTH] = value[Calendar.DAY_OF_MONTH]
        val datePickerDialogBuilder =
            MaterialDatePicker.Builder.datePicker().setSelection(cal.timeInMillis)
        val picker = datePickerDialogBuilder.build()
        picker.addOnPositiveButtonClickListener {
            // The selection is read back through a UTC calendar for the same reason. Reading it in
            // a zone such as UTC-5 would land on the previous evening and shift the day by one.
            // Only year, month and day are copied, so the time of day in currentDateTime is kept.
            val dateCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            dateCal.timeInMillis = it
            _setRoadblockViewModel.currentDateTime[Calendar.YEAR] = dateCal[Calendar.YEAR]
            _setRoadblockViewModel.currentDateTime[Calendar.MONTH] = dateCal[Calendar.MONTH]
            _setRoadblockViewModel.currentDateTime[Calendar.DAY_OF_MONTH] =
                dateCal[Calendar.DAY_OF_MONTH]
            _binding.dateButton.text =
                getDateString(_setRoadblockViewModel.currentDateTime)
            _setRoadblockViewModel.setDateTime()
        }
        datePickerDialog = picker
    }

    /**
     * Empty override, so no toolbar coloring is applied.
     */
    override fun setToolbarColor() {}

    /**
     * Key navigation map. Down moves from the toolbar or its button to the name field. Up moves
     * from the field back to the toolbar. Enter goes from the toolbar to its button and from the
     * field to the clear icon. Each block is skipped if the map has no entry for that key.
     */
    override fun defineFocusMap() {
        with(_binding) {
            focusNavMap[EFocusKEY.Key_DOWN]?.apply {
                put(_toolbarBinding.root, roadblockNameInput!!)
                put(_toolbarBinding.toolbarButton, roadblockNameInput)
            }

            focusNavMap[EFocusKEY.Key_UP]?.apply {
                put(roadblockNameInput!!, _toolbarBinding.root)
            }

            focusNavMap[EFocusKEY.Key_ENTER]?.apply {
                put(_toolbarBinding.root, _toolbarBinding.toolbarButton)
                put(roadblockNameInput!!, clearButton)
            }
        }
    }

    /**
     * Reporting from onPause lets the closing be sent as soon as a finishing activity pauses,
     * without waiting for onDestroy. The flag stops the later onDestroy call from repeating it.
     */
    override fun onPause() {
        super.onPause()
        destroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyView()
    }

    private fun destroyView() {
        // isFinishing is false for configuration changes or simply going to the background, so
        // nothing is reported in those cases.
        if (isFinishing && !isViewDestroyed) {
            isViewDestroyed = true
            GEMSetRoadblockView.onViewClosed(_viewId)
        }
    }
}
