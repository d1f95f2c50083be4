/*
 * Shows a settings screen as a RecyclerView list with nine kinds of rows: plain or options-list
 * rows, switches, sliders, slider plus options list, switch plus options list, colour pickers,
 * status rows with badge and progress, one date-time picker and section headers. getItemViewType
 * turns each item's itemType into a SettingsVHType ordinal, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it and then sets the divider and, in full-screen
 * mode, the sectioned background. User edits in a holder are handed to GEMSdkCall.execute as
 * action objects, and the holder also writes the new value back into the SettingsListItem in
 * place. Holders share state through the adapter: dialogRef for the one options dialog,
 * currentDate for the date-time row, and viewModel fields for the picker mode and layout data.
 */
package com.lorvonex.androidsphere.settings.adapter

import android.content.res.Configuration
import android.graphics.Typeface
import android.util.TypedValue
import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity.EFocusKEY
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.SectionHeaderBinding
import com.lorvonex.androidsphere.databinding.SettingsListItemColorPickerBinding
import com.lorvonex.androidsphere.databinding.SettingsListItemImageProgressBinding
import com.lorvonex.androidsphere.databinding.SettingsListItemPublicTransportDateTimePickerBinding
import com.lorvonex.androidsphere.databinding.SettingsListItemSeekbarBinding
import com.lorvonex.androidsphere.databinding.SettingsListItemSimpleBinding
import com.lorvonex.androidsphere.databinding.SettingsListItemSwitchBinding
import com.lorvonex.androidsphere.databinding.SettingsListItemSwitchOptionsListBinding
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.settings.BaseSettingsActivity
import com.lorvonex.androidsphere.settings.DialogSettingsActivity
import com.lorvonex.androidsphere.settings.FullScreenSettingsActivity
import com.lorvonex.androidsphere.settings.GEMSettingsView.TSettingImageType
import com.lorvonex.androidsphere.settings.GEMSettingsView.TSettingItemType
import com.lorvonex.androidsphere.settings.OptionsListDialogFragment
import com.lorvonex.androidsphere.settings.SettingsViewModel
import com.lorvonex.androidsphere.settings.model.SettingsListItem
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.setIsVisible
import com.skydoves.colorpickerview.ColorPickerDialog
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Calendar.getInstance
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

/**
 * activity supplies the fragment manager, resources, focus map and search view used by the
 * holders, and viewId is passed to every OptionsListDialogFragment. currentDate is a mutable
 * adapter-wide Calendar that the date-time row both shows and edits, so it outlives any one
 * holder.
 */
class SettingsAdapter(
    private val activity: BaseSettingsActivity,
    val viewId: Long,
    val viewModel: SettingsViewModel,
    var currentDate: Calendar
) : ListAdapter<SettingsListItem, RecyclerView.ViewHolder>(diff) {
    /**
     * Ordinals of this enum are the RecyclerView view-type ints. getItemViewType produces them and
     * getType maps them back by index, so both sides follow the enum order if it changes.
     */
    enum class SettingsVHType {
        Simple, WithSwitch, WithSeekBar, WithProgress, DateTimePicker, WithSeekbarAndOptionsList, ColorPicker, WithSwitchAndOptionsList, Header
    }

    /**
     * One reference for the whole adapter. Each options-list row checks isAdded on it before
     * opening a new dialog, so while any options dialog is showing, taps on other rows do nothing.
     * A dismissed dialog is simply replaced on the next tap.
     */
    private var dialogRef: OptionsListDialogFragment? = null

    /**
     * Row showing a colour swatch. Tapping it opens a colour dialog seeded with the item's colour;
     * the positive button hands the result to ColorEnvelopeSelectionListener together with the
     * item, adapter and holder.
     */
    inner class ColorPickerVH(private val binding: SettingsListItemColorPickerBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // getItem returns null for an out-of-range bindingAdapterPosition (such as -1 while
            // the row is being removed), so the tap is then ignored. A null label from
            // GEMSdkCall.execute becomes an empty button text.
            itemView.setOnClickListener {
                getItem(bindingAdapterPosition)?.apply {
                    val dialog =
                        ColorPickerDialog.Builder(activity, R.style.Theme_GEM_Dialog)
                            .setTitle(this.text)
                            .setPositiveButton(
                                GEMSdkCall.execute(ColorPickerSelectLabel)?.uppercase() ?: "",
                                ColorEnvelopeSelectionListener(this, this@SettingsAdapter, this@ColorPickerVH)
                            ).setNegativeButton(GEMSdkCall.execute(ColorPickerCancelLabel)?.uppercase() ?: "") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .attachAlphaSlideBar(false)
                            .attachBrightnessSlideBar(true)

                    // The dialog opens on the item's current colour, not on the library default.
                    dialog.colorPickerView.setInitialColor(this.color)
                    dialog.colorPickerView.setFlagView(
                        ColorPickerFlagView(
                            activity, R.layout.color_picker_flag_view
                        )
                    )
                    // Flipping is turned off, so the flag view keeps its orientation.
                    dialog.colorPickerView.flagView.setFlipAble(false)

                    // Keep the surrounding views from taking over drags on the picker and its slider
                    val colorPickerView = dialog.colorPickerView
                    // Returning false leaves the event to the picker itself; the listener only
                    // asks parents to stop intercepting. The request is true on DOWN and MOVE and
                    // false on any other action, so UP or CANCEL lets the parent intercept again.
                    // performClick keeps the touch listener paired with a click for accessibility.
                    colorPickerView.setOnTouchListener { _, event ->
                        colorPickerView.requestDisallowInterceptTouchEvent(
                            event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE
                        )
                        colorPickerView.performClick()
                        false
                    }
                    // The brightness slider may be absent, hence the safe call; the same
                    // true-on-DOWN/MOVE, false-otherwise rule applies.
                    colorPickerView.brightnessSlider?.setOnTouchListener { _, event ->
                        colorPickerView.requestDisallowInterceptTouchEvent(
                            event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE
                        )
                        false
                    }

                    // A new dialog is built on every tap, so nothing from an earlier dialog
                    // carries over.
                    dialog.show()
                }
            }
        }

        /**
         * Disabled items are drawn at half opacity on both text and swatch, and the row itself is
         * disabled too. The click listener from init stays attached either way.
         */
        fun bind(position: Int) {
            getItem(position)?.apply {
                binding.settingsText.text = text
                binding.colorIcon.setBackgroundColor(this.color)
                itemView.isEnabled = isEnabled
                binding.settingsText.isEnabled = isEnabled

                if (isEnabled) {
                    binding.settingsText.alpha = 1f
                    binding.colorIcon.alpha = 1f
                } else {
                    binding.settingsText.alpha = 0.5f
                    binding.colorIcon.alpha = 0.5f
                }
            }
        }
    }

    /**
     * Public-transport date-time row with three modes (index 0, 1, 2 of
     * viewModel.ptDateTimePickerSelectedItemIndex). The shown time lives in the adapter's
     * currentDate, and previousDate is this holder's backup, used to restore the user's pick when
     * leaving mode 2.
     */
    inner class DateTimeVH(private val binding: SettingsListItemPublicTransportDateTimePickerBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * false only in mode 2. While false, the now, time and date buttons ignore clicks even
         * though their listeners remain set.
         */
        private var isNowButtonEnabled = true

        /**
         * Starts at the device's current time, but init overwrites it straight away with the view
         * model's reference time.
         */
        var previousDate = getInstance()

        /**
         * Calendar.set(year, month, day, hour, minute) leaves seconds and milliseconds as they
         * were. This runs each time a DateTimeVH is created, so a newly created holder resets
         * currentDate to the view model's reference time.
         */
        init {
            currentDate.set(
                viewModel.ptDateTimePickerReferenceTimeYear,
                viewModel.ptDateTimePickerReferenceTimeMonth,
                viewModel.ptDateTimePickerReferenceTimeDay,
                viewModel.ptDateTimePickerReferenceTimeHour,
                viewModel.ptDateTimePickerReferenceTimeMinute
            )

            // previousDate now equals currentDate, so switching to mode 0 or 1 before any other
            // change restores the same time.
            setCurrentTimeAndDate(previousDate, currentDate)

            // Fires for both the unchecked and the checked button. Only the checked event is
            // handled, so each mode switch is processed once.
            binding.buttonsContainer.addOnButtonCheckedListener { _, checkedId, isChecked ->
                if (!isChecked) {
                    return@addOnButtonCheckedListener
                }
                // Modes 0 and 1 (left and middle buttons) re-enable the pickers and copy the saved
                // previousDate back into currentDate.
                if (checkedId == binding.leftButton.id) {
                    isNowButtonEnabled = true
                    binding.nowButton.isEnabled = true
                    binding.timeButton.isEnabled = true
                    binding.dateButton.isEnabled = true
                    viewModel.ptDateTimePickerSelectedItemIndex = 0
                    setCurrentTimeAndDate(currentDate, previousDate)
                } else if (checkedId == binding.middleButton.id) {
                    isNowButtonEnabled = true
                    binding.nowButton.isEnabled = true
                    binding.timeButton.isEnabled = true
                    binding.dateButton.isEnabled = true
                    viewModel.ptDateTimePickerSelectedItemIndex = 1
                    setCurrentTimeAndDate(currentDate, previousDate)
                } else if (checkedId == binding.rightButton.id) {
                    isNowButtonEnabled = false
                    binding.nowButton.isEnabled = false
                    binding.timeButton.isEnabled = false
                    binding.dateButton.isEnabled = false
                    viewModel.ptDateTimePickerSelectedItemIndex = 2
                    setCurrentTimeAndDate(previousDate, currentDate)
                    setCurrentTimeAndDate(currentDate, getInstance())
                    currentDate.set(Calendar.HOUR_OF_DAY, 23)
                    currentDate.set(Calendar.MINUTE, 59)
                }

                // Rebinds this row so the button texts and pickers are rebuilt from the new
                // currentDate.
                notifyItemChanged(bindingAdapterPosition)
            }
        }

        /**
         * Formats only the date part: same Native call as getTimeString but with the two boolean
         * flags swapped.
         */
        fun getDateString(calendar: Calendar): String {
            return Native.formatDateTime(
                calendar,
                Native.EDateTimeFormat.Short.ordinal,
                true,
                false
            )
        }

        private fun getTimeString(calendar: Calendar): String {
            return Native.formatDateTime(
                calendar,
                Native.EDateTimeFormat.Short.ordinal,
                false,
                true
            )
        }

        /**
         * Copies year, month, day, hour and minute from the second argument into the first;
         * seconds and milliseconds of the target stay unchanged. The destination comes first, so
         * swapping the arguments reverses the copy.
         */
        fun setCurrentTimeAndDate(to: Calendar, from: Calendar) {
            to.set(YEAR, from.get(YEAR))
            to.set(MONTH, from.get(MONTH))
            to.set(DAY_OF_MONTH, from.get(DAY_OF_MONTH))
            to.set(HOUR_OF_DAY, from.get(HOUR_OF_DAY))
            to.set(MINUTE, from.get(MINUTE))
        }

        /**
         * Both pickers are rebuilt on every bind from the current currentDate, so after
         * notifyItemChanged each picker opens on the value last shown. The returned binding is not
         * used by onBindViewHolder.
         */
        fun bind(position: Int): SettingsListItemPublicTransportDateTimePickerBinding {
            getItem(position)
            binding.nowButton.text = GEMSdkCall.execute(DateTimeNowLabel)

            binding.timeButton.text = getTimeString(currentDate)
            binding.dateButton.text = getDateString(currentDate)

            // Clock face with 24-hour or 12-hour format, following Native.use24HourFormat.
            val timePicker = MaterialTimePicker.Builder()
                .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
                .setTimeFormat(if (Native.use24HourFormat()) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
                .setHour(currentDate.get(Calendar.HOUR_OF_DAY))
                .setMinute(currentDate.get(Calendar.MINUTE))
                .build()

            // Accepting a time updates currentDate and also copies it into previousDate, so a
            // later switch away from mode 2 restores this new time.
            timePicker.addOnPositiveButtonClickListener {
                currentDate.set(HOUR_OF_DAY, timePicker.hour)
                currentDate.set(MINUTE, timePicker.minute)
                binding.timeButton.text = getTimeString(currentDate)
                setCurrentTimeAndDate(previousDate, currentDate)
                notifyItemChanged(position)
            }

            // MaterialDatePicker treats its selection as a UTC instant. The local year, month and
            // day are copied into a UTC calendar so the picker highlights the same calendar day
            // whatever the device offset is.
            val calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calUTC.set(YEAR, currentDate.get(YEAR))
            calUTC.set(MONTH, currentDate.get(MONTH))
            calUTC.set(DAY_OF_MONTH, currentDate.get(DAY_OF_MONTH))

            val datePicker =
                MaterialDatePicker.Builder.datePicker().setSelection(calUTC.timeInMillis).build()
            // Acceptance of the date is handled by DatePickerSelectionAction, which receives the
            // adapter, this holder, the binding and the bound position.
            val datePickerListener =
                DatePickerSelectionAction(this@SettingsAdapter, this@DateTimeVH, binding, position)
            datePicker.addOnPositiveButtonClickListener(datePickerListener)

            // The isAdded check stops the same dialog fragment from being shown twice on quick
            // repeated taps; showing an already-added fragment would fail.
            binding.timeButton.setOnClickListener {
                if (isNowButtonEnabled && !timePicker.isAdded) {
                    timePicker.show(activity.supportFragmentManager, "TimePicker")
                }
            }

            binding.dateButton.setOnClickListener {
                if (isNowButtonEnabled && !datePicker.isAdded) {
                    datePicker.show(activity.supportFragmentManager, "DatePicker")
                }
            }

            // Jumps to the present time and also saves it as previousDate. The early return makes
            // the button inert in mode 2.
            binding.nowButton.setOnClickListener {
                if (!isNowButtonEnabled) {
                    return@setOnClickListener
                }

                setCurrentTimeAndDate(currentDate, getInstance())
                setCurrentTimeAndDate(previousDate, currentDate)
                notifyItemChanged(position)
            }

            binding.leftButton.text = GEMSdkCall.execute(DateTimeDepartLabel)
            binding.middleButton.text = GEMSdkCall.execute(DateTimeArriveLabel)
            binding.rightButton.text = GEMSdkCall.execute(DateTimeLastLabel)

            // Posted so the check runs after this bind returns. Checking a button goes through the
            // toggle-group listener from init, which applies that mode's date rules.
            binding.buttonsContainer.post {
                when (this@SettingsAdapter.viewModel.ptDateTimePickerSelectedItemIndex) {
                    0 -> binding.buttonsContainer.check(binding.leftButton.id)
                    1 -> binding.buttonsContainer.check(binding.middleButton.id)
                    2 -> binding.buttonsContainer.check(binding.rightButton.id)
                }
            }
            return binding
        }
    }

    /**
     * Slider row whose tap also opens an options list. It uses the same layout as SeekBarVH but
     * always treats the value as a double.
     */
    inner class DoubleOptionsListVH(val binding: SettingsListItemSeekbarBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            activity.apply {
                // Registers the slider with the activity's key handling and links row and slider
                // in focusNavMap: down from the row goes to the slider, up from the slider returns
                // to the row.
                setCustomKeyListenerToView(this@DoubleOptionsListVH.binding.seekBar)
                focusNavMap[EFocusKEY.Key_DOWN]?.put(itemView, this@DoubleOptionsListVH.binding.seekBar)
                focusNavMap[EFocusKEY.Key_UP]?.put(this@DoubleOptionsListVH.binding.seekBar, itemView)
            }

            // Changes made by bind (fromUser false) are ignored, so only user drags are sent on.
            // The label is read after both calls, so it shows whatever they left in
            // seekBarProgressDoubleText; the float value is then stored as the item's double
            // progress.
            binding.seekBar.addOnChangeListener { _, value, fromUser ->
                if (!fromUser) {
                    return@addOnChangeListener
                }

                getItem(bindingAdapterPosition)?.apply {
                    GEMSdkCall.execute(DoubleOptionsValueAction(this@SettingsAdapter, this, value))
                    GEMSdkCall.execute(DoubleTextUpdateAction(this, this@SettingsAdapter))
                    binding.currentValueText.text = seekBarProgressDoubleText
                    seekBarProgressDouble = value.toDouble()
                }
            }

            // Start and stop of a drag are handled by DoubleOptionsSliderTouchListener, which gets
            // this holder.
            binding.seekBar.addOnSliderTouchListener(DoubleOptionsSliderTouchListener(this))

            // Opens the options dialog for this item unless any options dialog is already showing;
            // selection is handled by DoubleOptionsItemSelectionAction.
            itemView.setOnClickListener {
                getItem(bindingAdapterPosition)?.apply {

                    if (dialogRef != null && dialogRef!!.isAdded) {
                        return@apply
                    }

                    dialogRef = OptionsListDialogFragment.newInstance(
                        viewId, this, DoubleOptionsItemSelectionAction(this@SettingsAdapter, this)
                    )
                    dialogRef?.show(activity.supportFragmentManager, "OptionsListDialogFragment")
                }
            }

            // Moves focus from the first grid row up into the search field. Only key-down events,
            // screens with a search bar and landscape orientation take part; every other case
            // returns false so normal focus handling goes on.
            itemView.setOnKeyListener { view, keyCode, keyEvent ->
                if (keyEvent.action != KeyEvent.ACTION_DOWN) {
                    return@setOnKeyListener false
                }

                if (!viewModel.hasSearchBar) {
                    return@setOnKeyListener false
                }

                // The cast needs the row's parent to be a RecyclerView with a GridLayoutManager;
                // any other parent or manager would throw. With two spans, adapter positions 1 and
                // 2 move up to the search field; with one span only position 1 does. Any other
                // span count falls through to false.
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val layoutManager = (view.parent as RecyclerView).layoutManager as GridLayoutManager
                    when (layoutManager.spanCount) {
                        0 -> return@setOnKeyListener false
                        2 -> {
                            if (keyCode == KEYCODE_DPAD_UP) {
                                if (bindingAdapterPosition == 1 || bindingAdapterPosition == 2) {
                                    activity.binding.searchView.editText.requestFocus()
                                    return@setOnKeyListener true
                                }
                            }
                        }

                        1 -> {
                            if (keyCode == KEYCODE_DPAD_UP) {
                                if (bindingAdapterPosition == 1) {
                                    activity.binding.searchView.editText.requestFocus()
                                    return@setOnKeyListener true
                                }
                            }
                        }
                    }
                }
                return@setOnKeyListener false
            }
        }

        /**
         * The selected option's text is shown only when optionsListSelectedItemIndex is a valid
         * index. Otherwise the value view keeps whatever it showed from an earlier bind.
         */
        fun bind(position: Int) {
            getItem(position)?.apply {
                binding.settingsText.text = text

                if (this.optionsList.size > optionsListSelectedItemIndex && optionsListSelectedItemIndex >= 0) {
                    val selectedText =
                        this.optionsList[optionsListSelectedItemIndex]?.text?.ifEmpty { "" }
                    binding.settingsTextValue.text = selectedText ?: ""
                    AppUtils.showView(binding.settingsTextValue, !selectedText.isNullOrEmpty())
                }

                // Splits width between title and value by their lengths, kept within 45%–60% for
                // the title. Example: title 30 and value 10 chars gives 0.75, capped to 0.6; 10
                // and 30 gives 0.25, raised to 0.45; 20 and 20 gives 0.5. With no value shown, the
                // title takes the full width (1).
                if (binding.settingsTextValue.isVisible) {
                    val totalLines =
                        text.length + binding.settingsTextValue.text.length
                    val titleLinesPer = text.length / 1.0f / totalLines
                    val minPer = min(titleLinesPer, 0.6f)
                    val maxPer = max(minPer, 0.45f)
                    binding.guideline.setGuidelinePercent(maxPer)
                } else {
                    binding.guideline.setGuidelinePercent(1f)
                }

                binding.seekBar.isEnabled = isEnabled
                binding.minValueText.isEnabled = isEnabled
                binding.currentValueText.isEnabled = isEnabled
                binding.maxValueText.isEnabled = isEnabled

                val alpha = if (isEnabled) 1f else 0.5f
                binding.minValueText.alpha = alpha
                binding.minValueText.alpha = alpha
                binding.currentValueText.alpha = alpha
                binding.maxValueText.alpha = alpha

                binding.minValueText.text = seekBarMinDoubleText
                binding.currentValueText.text = seekBarProgressDoubleText
                binding.maxValueText.text = seekBarMaxDoubleText
                // stepSize 0 makes the slider continuous. The Material slider checks value against
                // valueFrom and valueTo, so the item's progress must lie inside its min–max range.
                with(binding.seekBar) {
                    stepSize = 0f
                    valueFrom = seekBarMinDouble.toFloat()
                    valueTo = seekBarMaxDouble.toFloat()
                    value = seekBarProgressDouble.toFloat()
                    setLabelFormatter { seekBarProgressDoubleText }
                }

                // Text sizes are only ever shrunk to the max_settings_slider_text_size dimension,
                // never enlarged. Because each bind re-reads the current size, repeated binds keep
                // the same result.
                val maxTextSize =
                    activity.resources.getDimension(R.dimen.max_settings_slider_text_size)
                binding.minValueText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, min(
                        binding.minValueText.textSize, maxTextSize
                    )
                )
                binding.currentValueText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, min(
                        binding.currentValueText.textSize, maxTextSize
                    )
                )
                binding.maxValueText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, min(
                        binding.maxValueText.textSize, maxTextSize
                    )
                )

                // In the dialog activity the row gets the dialog background colour; other
                // activities keep what onBindViewHolder sets.
                if (activity.isDialogActivity) {
                    itemView.setBackgroundResource(R.color.dialog_background_color)
                }
            }
        }
    }

    /**
     * Row with an optional category icon, a badge, a status image and a progress bar. Taps go to
     * ProgressItemTapAction.
     */
    inner class ProgressVH(private val binding: SettingsListItemImageProgressBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                // Ignores taps while the holder has no valid position in currentList, such as
                // during removal, so the action always gets a position with an item.
                if (bindingAdapterPosition < 0 || bindingAdapterPosition >= currentList.size) {
                    return@setOnClickListener
                }
                GEMSdkCall.execute(ProgressItemTapAction(this@SettingsAdapter, this@ProgressVH))
            }
        }

        /**
         * Description is hidden when it is blank. Icons are shown only when the view model says
         * items have images.
         */
        fun bind(position: Int) {
            getItem(position)?.apply {
                binding.settingsText.text = text
                binding.settingsDescription.text = description

                binding.settingsDescription.isVisible = description.isNotBlank()

                // imageType is compared with TSettingImageType ordinals to choose a bundled icon.
                if (activity.settingsViewModel.itemsHaveImages) {
                    when (imageType) {
                        TSettingImageType.EMobileData.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_cell_tower_24
                        )

                        TSettingImageType.EGeneral.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_settings_24
                        )

                        TSettingImageType.EWarnings.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_warning_24
                        )

                        TSettingImageType.EAIDashCam.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_videocam_24
                        )

                        TSettingImageType.EMaps.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_map_24
                        )

                        TSettingImageType.ENavigation.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_navigation_24
                        )

                        TSettingImageType.EAdvancedSettings.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_advanced_settings_24
                        )

                        TSettingImageType.ESupport.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_support_24
                        )

                        TSettingImageType.EGPSInformation.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_location_24
                        )

                        TSettingImageType.EAbout.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_info_24
                        )

                        TSettingImageType.EDonate.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_donation_24
                        )

                        else -> return

                    }
                    binding.settingsIcon.visibility = View.VISIBLE

                } else {
                    binding.settingsIcon.visibility = View.GONE
                }

                // An empty badge hides the whole badge, image and progress block. A non-empty
                // badge shows it, tinting the item's image (if any) with the on-surface-variant
                // colour through AppUtils.changeBitmapColor.
                if (badge.isEmpty()) {
                    binding.imageBadgeProgressContainer.visibility = View.GONE
                    binding.badgeText.visibility = View.GONE
                } else {
                    binding.imageBadgeProgressContainer.visibility = View.VISIBLE
                    image?.apply {
                        binding.image.setImageBitmap(
                            AppUtils.changeBitmapColor(
                                this, ContextCompat.getColor(
                                    activity, R.color.color_on_surface_variant
                                )
                            )
                        )
                    }
                    binding.badgeText.visibility = View.VISIBLE
                    binding.badgeText.text = badge
                    // Badge text size depends only on length: a one-character badge uses the
                    // one-digit size, and any longer badge uses the two-digit size.
                    if (badge.length == 1) {
                        binding.badgeText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            GEMApplication.appResources.getDimension(R.dimen.badge_text_size_one_digit)
                        )
                    } else {
                        binding.badgeText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            GEMApplication.appResources.getDimension(R.dimen.badge_text_size_two_digits)
                        )
                    }

                    // Only the exact text "!" is bold; every other badge is normal weight, which
                    // also resets a recycled view.
                    when (badge) {
                        "!" -> binding.badgeText.setTypeface(null, Typeface.BOLD)
                        else -> binding.badgeText.setTypeface(null, Typeface.NORMAL)
                    }

                    // A negative progress hides the bar. Otherwise progress is scaled by 100 and
                    // truncated, e.g. 0.425 becomes 42.
                    if (progress >= 0) {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.progressBar.progress = (progress * 100).toInt()
                    } else {
                        binding.progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Slider row for EInt and EDouble items. Both types share this holder, and each callback
     * branches on itemType.
     */
    inner class SeekBarVH(val binding: SettingsListItemSeekbarBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            activity.apply {
                setCustomKeyListenerToView(this@SeekBarVH.binding.seekBar)
                focusNavMap[EFocusKEY.Key_DOWN]?.put(itemView, this@SeekBarVH.binding.seekBar)
                focusNavMap[EFocusKEY.Key_UP]?.put(this@SeekBarVH.binding.seekBar, itemView)
            }

            // Only user drags are handled, so setting the value in bind sends nothing. For each
            // type the value action runs first, then the text update, and only then is the label
            // refreshed and the progress field stored.
            binding.seekBar.addOnChangeListener { _, value, fromUser ->
                if (!fromUser) {
                    return@addOnChangeListener
                }

                getItem(bindingAdapterPosition)?.apply {
                    // The slider reports a float, which is passed as-is to SeekBarIntValueAction
                    // and truncated with toInt for the stored progress.
                    if (this.itemType == TSettingItemType.EInt.ordinal) {
                        GEMSdkCall.execute(SeekBarIntValueAction(this@SettingsAdapter, this, value))
                        GEMSdkCall.execute(IntTextUpdateAction(this, this@SettingsAdapter))
                        binding.currentValueText.text = seekBarProgressIntText
                        seekBarProgressInt = value.toInt()
                    }
                    if (this.itemType == TSettingItemType.EDouble.ordinal) {
                        GEMSdkCall.execute(SeekBarDoubleValueAction(this@SettingsAdapter, this, value))
                        GEMSdkCall.execute(SeekBarDoubleTextUpdate(this, this@SettingsAdapter))
                        binding.currentValueText.text = seekBarProgressDoubleText
                        seekBarProgressDouble = value.toDouble()
                    }
                }
            }

            // Start and stop of a drag are handled by SeekBarTouchListener, which gets this
            // holder.
            binding.seekBar.addOnSliderTouchListener(SeekBarTouchListener(this))
        }

        /**
         * Items whose type is neither EInt nor EDouble get text and enabled state, but their
         * slider range and value are left untouched.
         */
        fun bind(position: Int) {
            getItem(position)?.apply {
                binding.settingsText.text = text

                binding.seekBar.isEnabled = isEnabled
                binding.settingsText.isEnabled = isEnabled
                binding.minValueText.isEnabled = isEnabled
                binding.currentValueText.isEnabled = isEnabled
                binding.maxValueText.isEnabled = isEnabled

                val alpha = if (isEnabled) 1f else 0.5f
                binding.settingsText.alpha = alpha
                binding.minValueText.alpha = alpha
                binding.minValueText.alpha = alpha
                binding.currentValueText.alpha = alpha
                binding.maxValueText.alpha = alpha

                // Integer sliders step by 1, so the progress must be a whole number of steps from
                // min. Tick marks show only when the max is 10 or less; for example a 0–10 slider
                // shows ticks and a 0–20 one does not.
                if (itemType == TSettingItemType.EInt.ordinal) {
                    binding.minValueText.text = seekBarMinIntText
                    binding.currentValueText.text = seekBarProgressIntText
                    binding.maxValueText.text = seekBarMaxIntText
                    with(binding.seekBar) {
                        stepSize = 1f
                        valueFrom = seekBarMinInt.toFloat()
                        valueTo = seekBarMaxInt.toFloat()
                        value = seekBarProgressInt.toFloat()
                        setLabelFormatter { seekBarProgressIntText }
                        isTickVisible = seekBarMaxInt <= 10
                    }
                }
                // Double sliders are continuous (stepSize 0) and use the item's double min, max
                // and progress.
                if (this.itemType == TSettingItemType.EDouble.ordinal) {
                    binding.minValueText.text = seekBarMinDoubleText
                    binding.currentValueText.text = seekBarProgressDoubleText
                    binding.maxValueText.text = seekBarMaxDoubleText
                    with(binding.seekBar) {
                        stepSize = 0f
                        valueFrom = seekBarMinDouble.toFloat()
                        valueTo = seekBarMaxDouble.toFloat()
                        value = seekBarProgressDouble.toFloat()
                        setLabelFormatter { seekBarProgressDoubleText }
                    }
                }

                // Same text-size cap as the slider in DoubleOptionsListVH.
                val maxTextSize =
                    activity.resources.getDimension(R.dimen.max_settings_slider_text_size)
                binding.minValueText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, min(
                        binding.minValueText.textSize, maxTextSize
                    )
                )
                binding.currentValueText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, min(
                        binding.currentValueText.textSize, maxTextSize
                    )
                )
                binding.maxValueText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, min(
                        binding.maxValueText.textSize, maxTextSize
                    )
                )

                if (activity.isDialogActivity) {
                    itemView.setBackgroundResource(R.color.dialog_background_color)
                }
            }
        }
    }

    /**
     * Row for text and options-list items (and any unmapped type), with an optional selected-value
     * text, description and category icon.
     */
    inner class SimpleVH(private val binding: SettingsListItemSimpleBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // The dialog activity uses the theme's selectableItemBackground. Other activities get
            // the sectioned ripple here, which onBindViewHolder replaces in the full-screen
            // activity.
            if (activity is DialogSettingsActivity) {
                val outValue = TypedValue()
                itemView.context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    outValue,
                    true
                )
                itemView.setBackgroundResource(outValue.resourceId)
            } else {
                itemView.setBackgroundResource(R.drawable.sectioned_item_ripple_effect)
            }

            // EText items go to ItemTapAction whether or not they are enabled. EOptionsList items
            // open the options dialog only when enabled, and all other types ignore taps.
            itemView.setOnClickListener {
                getItem(bindingAdapterPosition)?.apply {
                    if (this.itemType == TSettingItemType.EText.ordinal) {
                        GEMSdkCall.execute(ItemTapAction(this@SettingsAdapter, this))
                        return@setOnClickListener
                    }

                    if (this.itemType != TSettingItemType.EOptionsList.ordinal) {
                        return@setOnClickListener
                    }

                    if (!isEnabled) {
                        return@setOnClickListener
                    }

                    // Any options dialog already showing, from any row, blocks a second one.
                    if (dialogRef != null && dialogRef!!.isAdded) {
                        return@apply
                    }
                    
                    dialogRef = OptionsListDialogFragment.newInstance(
                        viewId, this, SimpleOptionSelected(this@SettingsAdapter, this)
                    )
                    dialogRef?.show(activity.supportFragmentManager, "OptionsListDialogFragment")
                }
            }

            // Same landscape rule as DoubleOptionsListVH: up from adapter position 1 (or 1 and 2
            // with two spans) moves focus to the search field.
            itemView.setOnKeyListener { view, keyCode, keyEvent ->
                if (keyEvent.action != KeyEvent.ACTION_DOWN) {
                    return@setOnKeyListener false
                }

                if (!viewModel.hasSearchBar) {
                    return@setOnKeyListener false
                }

                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val layoutManager = (view.parent as RecyclerView).layoutManager as GridLayoutManager
                    when (layoutManager.spanCount) {
                        0 -> return@setOnKeyListener false
                        2 -> {
                            if (keyCode == KEYCODE_DPAD_UP) {
                                if (bindingAdapterPosition == 1 || bindingAdapterPosition == 2) {
                                    activity.binding.searchView.editText.requestFocus()
                                    return@setOnKeyListener true
                                }
                            }
                        }

                        1 -> {
                            if (keyCode == KEYCODE_DPAD_UP) {
                                if (bindingAdapterPosition == 1) {
                                    activity.binding.searchView.editText.requestFocus()
                                    return@setOnKeyListener true
                                }
                            }
                        }
                    }
                }
                return@setOnKeyListener false
            }
        }

        /**
         * Fills title, description and the selected value, then sizes the title and value columns
         * and applies the enabled look.
         */
        fun bind(position: Int) {
            getItem(position)?.apply {
                binding.settingsText.text = text
                binding.settingsDescription.text = description

                // A valid optionsListSelectedItemIndex shows that option's text and hides the
                // value view when the text is empty or null.
                if (this.optionsList.size > optionsListSelectedItemIndex && optionsListSelectedItemIndex >= 0) {
                    val selectedText =
                        this.optionsList[optionsListSelectedItemIndex]?.text?.ifEmpty { "" }
                    binding.settingsOptionListSelected.text = selectedText ?: ""
                    AppUtils.showView(binding.settingsOptionListSelected, !selectedText.isNullOrEmpty())
                } else {
                    // With no valid option index, a non-empty textValue is shown instead; an empty
                    // one hides the value view.
                    val isPtFilter = textValue.isNotEmpty()
                    binding.settingsOptionListSelected.text = if (isPtFilter) textValue else ""
                    AppUtils.showView(binding.settingsOptionListSelected, isPtFilter)
                    AppUtils.showView(binding.settingsDescription, isPtFilter)
                }

                // Same 45%–60% title share as in DoubleOptionsListVH, based on the title and shown
                // value lengths.
                if (binding.settingsOptionListSelected.isVisible) {
                    val totalLines =
                        text.length + binding.settingsOptionListSelected.text.length
                    val titleLinesPer = text.length / 1.0f / totalLines
                    val minPer = min(titleLinesPer, 0.6f)
                    val maxPer = max(minPer, 0.45f)
                    binding.guideline.setGuidelinePercent(maxPer)
                } else {
                    binding.guideline.setGuidelinePercent(1f)
                }

                // Description visibility is finally set from whether it is blank, after the
                // branches above.
                binding.settingsDescription.setIsVisible(description.isNotBlank())

                itemView.isEnabled = isEnabled

                binding.settingsOptionListSelected.isEnabled = isEnabled
                binding.settingsText.isEnabled = isEnabled
                binding.settingsDescription.isEnabled = isEnabled

                val alpha = if (isEnabled) 1f else 0.5f
                binding.settingsText.alpha = alpha
                binding.settingsDescription.alpha = alpha
                binding.settingsOptionListSelected.alpha = alpha

                // Same imageType-to-icon mapping as ProgressVH, used only when the view model says
                // items have images.
                if (activity.settingsViewModel.itemsHaveImages) {
                    when (imageType) {
                        TSettingImageType.EMobileData.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_cell_tower_24
                        )

                        TSettingImageType.EGeneral.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_settings_24
                        )

                        TSettingImageType.EWarnings.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_warning_24
                        )

                        TSettingImageType.EAIDashCam.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_videocam_24
                        )

                        TSettingImageType.EMaps.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_map_24
                        )

                        TSettingImageType.ENavigation.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_navigation_24
                        )

                        TSettingImageType.EAdvancedSettings.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_advanced_settings_24
                        )

                        TSettingImageType.ESupport.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_support_24
                        )

                        TSettingImageType.EGPSInformation.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_location_24
                        )

                        TSettingImageType.EAbout.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_info_24
                        )

                        TSettingImageType.EDonate.ordinal -> binding.settingsIcon.setImageResource(
                            R.drawable.ic_donation_24
                        )

                        else -> return

                    }
                    binding.settingsIcon.visibility = View.VISIBLE

                } else {
                    binding.settingsIcon.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Row with a switch and an options list: the switch area toggles a boolean, and the rest of
     * the row opens the options dialog.
     */
    inner class SwitchOptionsListVH(val binding: SettingsListItemSwitchOptionsListBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Links the row and its switch container in focusNavMap, so down and up move between
            // them.
            activity.apply {
                focusNavMap[EFocusKEY.Key_DOWN]?.put(itemView, this@SwitchOptionsListVH.binding.switchContainer)
                focusNavMap[EFocusKEY.Key_UP]?.put(this@SwitchOptionsListVH.binding.switchContainer, itemView)
            }

            // Skips the call when the new state equals the item's stored state. This is what keeps
            // bind, which sets isChecked from the item, from re-sending the value. The item field
            // is updated after the action call.
            binding.settingsSwitch.setOnCheckedChangeListener { _, isChecked ->
                getItem(bindingAdapterPosition)?.apply {
                    if (isChecked == isSwitchChecked) {
                        return@apply
                    }

                    GEMSdkCall.execute(SwitchOptionsBoolAction(this@SettingsAdapter, this, isChecked))

                    isSwitchChecked = isChecked
                }
            }

            // Tapping anywhere in the container flips the switch, which then runs the checked
            // listener above.
            binding.switchContainer.setOnClickListener {
                binding.settingsSwitch.isChecked = !binding.settingsSwitch.isChecked
            }

            // Same single-dialog guard as the other options rows; selection goes to
            // SwitchOptionsListSelected.
            itemView.setOnClickListener {
                getItem(bindingAdapterPosition)?.apply {
                    if (dialogRef != null && dialogRef!!.isAdded) {
                        return@apply
                    }

                    dialogRef = OptionsListDialogFragment.newInstance(
                        viewId, this, SwitchOptionsListSelected(this@SettingsAdapter, this)
                    )
                    dialogRef?.show(activity.supportFragmentManager, "OptionsListDialogFragment")
                }
            }
        }

        /**
         * Setting isChecked first matches the item's stored state, so the checked listener returns
         * without calling the SDK.
         */
        fun bind(position: Int) {
            getItem(position)?.apply {
                binding.settingsText.text = text
                binding.switchText.text = switchText
                binding.settingsSwitch.isChecked = isSwitchChecked

                if (optionsList.size > optionsListSelectedItemIndex && optionsListSelectedItemIndex >= 0) {
                    val selectedText =
                        optionsList[optionsListSelectedItemIndex]?.text?.ifEmpty { "" }
                    binding.settingsOptionListSelected.text = selectedText ?: ""
                    AppUtils.showView(binding.settingsOptionListSelected, !selectedText.isNullOrEmpty())
                }

                itemView.isEnabled = isEnabled

                binding.settingsText.isEnabled = isEnabled
                binding.settingsOptionListSelected.isEnabled = isEnabled
                binding.switchText.isEnabled = isEnabled
                binding.settingsSwitch.isEnabled = isEnabled
                binding.switchContainer.isEnabled = isEnabled

                // The switch is stretched 1.2× vertically on tablets (isTablet resource) and left
                // at normal size elsewhere.
                binding.settingsSwitch.scaleY =
                    if (itemView.context.resources.getBoolean(R.bool.isTablet)) {
                        1.2f
                    } else {
                        1f
                    }

                val alpha = if (isEnabled) 1f else 0.5f

                binding.settingsText.alpha = alpha
                binding.settingsOptionListSelected.alpha = alpha
                binding.switchText.alpha = alpha
                binding.settingsSwitch.alpha = alpha

                // Disabled items also make the container non-clickable, so its tap cannot flip the
                // switch.
                binding.switchContainer.isClickable = isEnabled

                if (binding.settingsOptionListSelected.isVisible) {
                    val totalLines =
                        text.length + binding.settingsOptionListSelected.text.length
                    val titleLinesPer = text.length / 1.0f / totalLines
                    val minPer = min(titleLinesPer, 0.6f)
                    val maxPer = max(minPer, 0.45f)
                    binding.guideline.setGuidelinePercent(maxPer)
                } else {
                    binding.guideline.setGuidelinePercent(1f)
                }
            }
        }
    }

    /**
     * Boolean row in which a tap anywhere on the row flips the switch.
     */
    inner class SwitchVH(private val binding: SettingsListItemSwitchBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Same guard as SwitchOptionsListVH: only a state that differs from isSwitchChecked
            // reaches SwitchBoolAction, so rebinding does not send anything.
            binding.settingsSwitch.setOnCheckedChangeListener { _, isChecked ->
                getItem(bindingAdapterPosition)?.apply {
                    if (isChecked == isSwitchChecked) {
                        return@apply
                    }

                    GEMSdkCall.execute(SwitchBoolAction(this@SettingsAdapter, this, isChecked))

                    isSwitchChecked = isChecked
                }
            }

            itemView.setOnClickListener {
                binding.settingsSwitch.isChecked = !binding.settingsSwitch.isChecked
            }
        }

        /**
         * An empty description is hidden with GONE. Disabled items are dimmed to half opacity on
         * text and description, while the switch keeps full opacity.
         */
        fun bind(position: Int) {
            getItem(position)?.apply {
                binding.settingsText.text = text
                binding.settingsDescription.text = description
                binding.settingsSwitch.isChecked = isSwitchChecked

                itemView.isEnabled = isEnabled

                binding.settingsText.isEnabled = isEnabled
                binding.settingsDescription.isEnabled = isEnabled
                binding.settingsSwitch.isEnabled = isEnabled

                binding.settingsDescription.visibility =
                    if (description.isNotEmpty()) View.VISIBLE else View.GONE

                binding.settingsSwitch.scaleY =
                    if (itemView.context.resources.getBoolean(R.bool.isTablet)) {
                        1.2f
                    } else {
                        1f
                    }

                val alpha = if (isEnabled) 1f else 0.5f
                binding.settingsText.alpha = alpha
                binding.settingsDescription.alpha = alpha
            }
        }
    }

    /**
     * Section title row. A blank title collapses the whole row to GONE.
     */
    inner class HeaderVH(val binding: SectionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            // Reads currentList directly rather than through getItem.
            binding.settingsHeaderText.text = currentList[position].text

            binding.settingsHeaderText.visibility =
                if (currentList[position].text.isNotBlank()) View.VISIBLE else View.GONE
            itemView.visibility = if (currentList[position].text.isBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Read once from dimension resources when the adapter is built and reused for every
     * full-screen row.
     */
    private val itemElevation = activity.resources.getDimension(R.dimen.card_elevation)
    private val margin = (activity.resources.getDimension(R.dimen.list_item_padding)).toInt()

    /**
     * viewType is a SettingsVHType ordinal from getItemViewType. The slider and
     * slider-with-options rows inflate the same seekbar layout but get different holders.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (getType(viewType)) {
            SettingsVHType.Simple -> SimpleVH(
                SettingsListItemSimpleBinding.inflate(
                    inflater, parent, false
                )
            )

            SettingsVHType.WithSwitch -> SwitchVH(
                SettingsListItemSwitchBinding.inflate(
                    inflater, parent, false
                )
            )

            SettingsVHType.WithSwitchAndOptionsList -> SwitchOptionsListVH(
                SettingsListItemSwitchOptionsListBinding.inflate(inflater, parent, false)
            )

            SettingsVHType.WithSeekBar -> SeekBarVH(
                SettingsListItemSeekbarBinding.inflate(
                    inflater, parent, false
                )
            )

            SettingsVHType.WithSeekbarAndOptionsList -> DoubleOptionsListVH(
                SettingsListItemSeekbarBinding.inflate(
                    inflater, parent, false
                )
            )

            SettingsVHType.ColorPicker -> ColorPickerVH(
                SettingsListItemColorPickerBinding.inflate(inflater, parent, false)
            )

            SettingsVHType.WithProgress -> ProgressVH(
                SettingsListItemImageProgressBinding.inflate(
                    inflater, parent, false
                )
            )

            SettingsVHType.DateTimePicker -> DateTimeVH(
                SettingsListItemPublicTransportDateTimePickerBinding.inflate(
                    inflater, parent, false
                )
            )

            SettingsVHType.Header -> HeaderVH(
                SectionHeaderBinding.inflate(
                    inflater, parent, false
                )
            )
        }
    }

    /**
     * The type is worked out again from the position, so each cast matches the holder that
     * onCreateViewHolder built for that type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vhType = getType(getItemViewType(position))
        when (vhType) {
            SettingsVHType.Simple -> (holder as SimpleVH).bind(position)

            SettingsVHType.WithSwitch -> (holder as SwitchVH).bind(position)

            SettingsVHType.WithSeekBar -> (holder as SeekBarVH).bind(position)

            SettingsVHType.WithProgress -> (holder as ProgressVH).bind(position)

            SettingsVHType.DateTimePicker -> (holder as DateTimeVH).bind(position)

            SettingsVHType.WithSeekbarAndOptionsList -> (holder as DoubleOptionsListVH).bind(position)

            SettingsVHType.ColorPicker -> (holder as ColorPickerVH).bind(position)

            SettingsVHType.WithSwitchAndOptionsList -> (holder as SwitchOptionsListVH).bind(position)

            SettingsVHType.Header -> (holder as HeaderVH).bind(position)
        }

        // Headers get no divider or card styling. In the full-screen activity, other rows get
        // rounded backgrounds, margins and the card elevation.
        if (vhType != SettingsVHType.Header) {
            updateSearchItemViewHolderDivider(position, holder.itemView.findViewById(R.id.settings_divider))
            if (activity is FullScreenSettingsActivity) {
                updatedSearchItemViewHolderBackground(position, holder.itemView)
                holder.itemView.elevation = itemElevation
            }
        }
    }

    /**
     * The count comes from viewModel.settingsList, the same list getItem reads. getItemViewType,
     * HeaderVH and the layout helpers index currentList, so both lists have to hold the same items
     * in the same order.
     */
    override fun getItemCount(): Int {
        return viewModel.settingsList.size
    }

    /**
     * Int and Double share the slider holder, EText and EOptionsList share the simple holder, and
     * any unlisted type also falls back to the simple holder.
     */
    override fun getItemViewType(position: Int): Int {
        return when ((currentList[position]).itemType) {

            TSettingItemType.EOptionsList.ordinal, TSettingItemType.EText.ordinal -> SettingsVHType.Simple.ordinal

            TSettingItemType.EBoolean.ordinal -> SettingsVHType.WithSwitch.ordinal

            TSettingItemType.EInt.ordinal, TSettingItemType.EDouble.ordinal -> SettingsVHType.WithSeekBar.ordinal

            TSettingItemType.EPTDateTimePicker.ordinal -> SettingsVHType.DateTimePicker.ordinal

            TSettingItemType.ETextWithStatusImage.ordinal -> SettingsVHType.WithProgress.ordinal

            TSettingItemType.EHeader.ordinal -> SettingsVHType.Header.ordinal

            TSettingItemType.EDoubleOptionsList.ordinal -> SettingsVHType.WithSeekbarAndOptionsList.ordinal

            TSettingItemType.EBoolOptionsList.ordinal -> SettingsVHType.WithSwitchAndOptionsList.ordinal

            TSettingItemType.EColorPicker.ordinal -> SettingsVHType.ColorPicker.ordinal

            else -> SettingsVHType.Simple.ordinal
        }
    }

    /**
     * Returns null instead of throwing for positions outside viewModel.settingsList, such as -1
     * during removal. Every holder therefore uses a safe call on the result.
     */
    override fun getItem(position: Int): SettingsListItem? {
        if (position >= 0 && position < viewModel.settingsList.size)
            return viewModel.settingsList[position]
        return null
    }

    /**
     * Hides the divider on the last item of a chapter. The divider view may be missing from a
     * layout, in which case nothing changes.
     */
    private fun updateSearchItemViewHolderDivider(position: Int, dividerView: View? = null) {
        var noDivider: Boolean
        // In the landscape grid the second-to-last item also ends the section's last row
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && activity is FullScreenSettingsActivity) {
            // chaptersSizes must have an entry for the item's sectionIndex. The itemIndex >= 0
            // check stops an itemIndex of -1 from matching when chapterSize is 1, since 1 - 2 =
            // -1. Example: a chapter of 5 has chapterSize - 2 = 3, so index 3 counts along with
            // the bottom item.
            val chapterSize = viewModel.chaptersSizes[currentList[position].sectionIndex]
            val secondLastInSection =
                (currentList[position].itemIndex == chapterSize - 2) && (currentList[position].itemIndex >= 0)

            noDivider = secondLastInSection || currentList[position].isBottomOfChapter

            dividerView?.visibility = if (noDivider) View.GONE else View.VISIBLE
        } else {
            noDivider = currentList[position].isBottomOfChapter
            dividerView?.visibility = if (noDivider) View.GONE else View.VISIBLE
        }
    }

    /**
     * Gives full-screen rows card styling: outer margins and one of four ripple backgrounds,
     * depending on whether the row starts or ends its chapter. The params cast needs a
     * GridLayoutManager.
     */
    private fun updatedSearchItemViewHolderBackground(position: Int, view: View) {
        val chapterSize = viewModel.chaptersSizes[currentList[position].sectionIndex]

        val isBottom: Boolean

        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val secondLastInSection =
                ((currentList[position].itemIndex == chapterSize - 2) && (currentList[position].itemIndex >= 0))

            isBottom = secondLastInSection || currentList[position].isBottomOfChapter
        } else {
            isBottom = currentList[position].isBottomOfChapter
        }

        // In landscape, itemIndex 1 also counts as top, matching how the second-to-last item
        // counts as bottom. In portrait only isTopOfChapter decides.
        val isTop = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val secondFirstInSection =
                (currentList[position].itemIndex == 1)

            secondFirstInSection || currentList[position].isTopOfChapter
        } else {
            currentList[position].isTopOfChapter
        }

        val params: GridLayoutManager.LayoutParams =
            view.layoutParams as GridLayoutManager.LayoutParams
        // Left and right margins always apply. Top and bottom margins appear only at the chapter's
        // edges, so rows within a chapter touch.
        params.setMargins(
            margin, if (isTop) margin else 0, margin, if (isBottom) margin else 0
        )
        view.layoutParams = params
        // A one-item chapter is both top and bottom and gets the fully rounded ripple; inner rows
        // get the plain one.
        when {
            isBottom && isTop -> {
                view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect_rounded)
            }

            isBottom -> {
                view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect_bottom)
            }

            isTop -> {
                view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect_top)
            }

            else -> {
                view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect)
            }
        }
    }

    /**
     * Only ordinals produced by getItemViewType reach this, so the index is always within the
     * enum.
     */
    private fun getType(ordinal: Int): SettingsVHType {
        return SettingsVHType.values()[ordinal]
    }

    companion object {
        /**
         * Items count as the same row when their text matches, so two items with identical text
         * are treated as one identity. Content equality uses SettingsListItem's equals.
         */
        val diff = object : DiffUtil.ItemCallback<SettingsListItem>() {
            override fun areItemsTheSame(
                oldItem: SettingsListItem, newItem: SettingsListItem
            ): Boolean {
                // Compares by text only; no id or position is used.
                return newItem.text == oldItem.text
            }

            override fun areContentsTheSame(
                oldItem: SettingsListItem, newItem: SettingsListItem
            ): Boolean {
                // A row is redrawn when equals reports a change.
                return newItem == oldItem
            }
        }
    }
}
