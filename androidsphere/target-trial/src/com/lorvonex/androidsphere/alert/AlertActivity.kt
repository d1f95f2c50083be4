package com.lorvonex.androidsphere.alert

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.slider.Slider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.AlertActivityBinding
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

/**
 * Screen for editing an alert: its name, radius and e-mail notification settings.
 */
class AlertActivity : GEMActivity() {
    private lateinit var _binding: AlertActivityBinding
    private var _viewId = 0L
    /**
     * Lazy because the factory needs _viewId. The first access is the binding assignment in
     * onCreate, after _viewId is read from the intent. Touching it earlier would build the view
     * model with id 0.
     */
    private val _alertViewModel: AlertViewModel by lazy {
        val viewModelFactory = GEMViewModelFactory(_viewId)
        ViewModelProvider(this, viewModelFactory)[AlertViewModel::class.java]
    }

    /**
     * Material's internal end-icon id finds the clear button inside the name field. It is lazy so
     * the lookup runs after inflation. The button is used as a key and target in the focus maps.
     */
    private val nameClearButton: CheckableImageButton by lazy {
        _binding.nameInputContainer.findViewById(com.google.android.material.R.id.text_input_end_icon)
    }

    private val toClearButton by lazy {
        _binding.toContainer.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
    }

    private val arrivalClearButton by lazy {
        _binding.messageOnArrivalContainer.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
    }

    private val departureClearButton by lazy {
        _binding.messageOnDepartureContainer.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        _binding = AlertActivityBinding.inflate(layoutInflater)
        setContentView(_binding.root)

        intent.let {
            // A missing "viewId" extra leaves the id at 0.
            this._viewId = it.getLongExtra("viewId", 0L)
        }

        GEMAlertView.registerActivity(_viewId, this)

        setSupportActionBar(_binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        _binding.lifecycleOwner = this
        _binding.viewModel = _alertViewModel

        _alertViewModel.currentNameValue.observe(this) {
            // Saving is allowed only while the name has a non-whitespace character. Null counts as
            // blank.
            _binding.saveButton.isEnabled = !it.isNullOrBlank()
            _alertViewModel.isNameValid.value = !it.isNullOrBlank()

            _binding.nameInputLayout.error =
                if (!it.isNullOrBlank()) null else GEMSdkCall.execute {
                    Native.getUIString(Native.TUIString.ENameNotFilled.ordinal)
                }
        }

        // The range observers are registered before the value observer, because Slider rejects a
        // value outside valueFrom..valueTo. With stepSize 1 the value must also be whole, which
        // the toInt round trip keeps.
        _binding.radiusSeekBar.let { slider ->
            slider.stepSize = 1f
            slider.isTickVisible = false
            _alertViewModel.maxRadiusValue.observe(this) {
                slider.valueTo = it.toFloat()
            }

            _alertViewModel.minRadiusValue.observe(this) {
                slider.valueFrom = it.toFloat()
            }

            _alertViewModel.currentRadiusValue.observe(this) {
                slider.value = it.toFloat()
            }

            // The radius observer sets slider.value, which fires this listener with fromUser
            // false. Skipping those calls stops the value from being written back into the
            // LiveData it came from.
            slider.addOnChangeListener { _, value, fromUser ->
                if (!fromUser) return@addOnChangeListener
                _alertViewModel.currentRadiusValue.value = value.toInt()
            }
            // The current value text is hidden while the thumb is dragged and shown again on
            // release.
            slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {
                    AppUtils.showView(_binding.currentValueText, false)
                }

                override fun onStopTrackingTouch(slider: Slider) {
                    AppUtils.showView(_binding.currentValueText, true)
                }
            })
        }

        _alertViewModel.alertSwitchValue.observe(this) {
            onSetAlertSwitchCheckedChanged(it)
        }

        _alertViewModel.emailSwitchValue.observe(this) {
            onEmailSwitchCheckedChanged(it)
        }

        _binding.saveButton.setOnClickListener {
            _alertViewModel.saveButtonClicked()
        }

        _alertViewModel.toTextValue.observe(this) {
            // Validation runs on the trimmed text, so padding spaces do not make an address
            // invalid.
            _alertViewModel.isEmailValid.value = AppUtils.isValidEmailAddress(it.trim())

            _binding.toContainer.error =
                if (AppUtils.isValidEmailAddress(it.trim())) null else GEMSdkCall.execute {
                    Native.getUIString(Native.TUIString.EInvalidEmail.ordinal)
                }
        }

        // Trimming on focus loss writes the LiveData again, which re-runs the validation observer
        // above.
        _binding.toEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                _alertViewModel.toTextValue.value = _alertViewModel.toTextValue.value?.trim()
            }
        }

        // A visible error line under the "to" field needs extra room. The arrival field's top
        // margin grows to list_item_padding while the address is invalid.
        _alertViewModel.isEmailValid.observe(this) { valid ->
            _binding.messageOnArrivalContainer.let {
                val p = it.layoutParams as ViewGroup.MarginLayoutParams
                p.topMargin = resources.getDimension(
                    if (valid) R.dimen.no_error_margin else R.dimen.list_item_padding
                ).toInt()
            }
        }

        // The same spacing rule applies below the name field while the name is blank.
        _alertViewModel.isNameValid.observe(this) { valid ->
            _binding.nameInputContainer.let {
                val p = it.layoutParams as ViewGroup.MarginLayoutParams
                p.bottomMargin = resources.getDimension(
                    if (valid) R.dimen.no_error_margin else R.dimen.list_item_padding
                ).toInt()
            }
        }

        _binding.nameInput.let {
            setCustomKeyListenerToView(_binding.nameInput)
        }

        _binding.toEditText.let {
            setCustomKeyListenerToView(_binding.toEditText)
        }
        _binding.messageOnArrivalEditText.let {
            setCustomKeyListenerToView(_binding.messageOnArrivalEditText)
        }
        _binding.messageOnDepartureEditText.let {
            setCustomKeyListenerToView(_binding.messageOnDepartureEditText)
        }
        _binding.setAlertSwitch.let {
            setCustomKeyListenerToView(_binding.setAlertSwitch)
        }
        _binding.emailSwitch.let {
            setCustomKeyListenerToView(_binding.emailSwitch)
        }
    }

    /**
     * These maps drive key-based focus moves. Each clear button shares its field's up and down
     * targets, so leaving the icon behaves like leaving the field.
     */
    override fun defineFocusMap() {
        _binding.let {
            focusNavMap[GEMActivity.EFocusKEY.Key_DOWN]?.let { keyDownFocusMap ->
                keyDownFocusMap[it.saveButton] = it.nameInput
                keyDownFocusMap[it.toolbar] = it.nameInput
                keyDownFocusMap[it.nameInput] = it.setAlertSwitch
                keyDownFocusMap[nameClearButton] = it.setAlertSwitch
                keyDownFocusMap[it.emailSwitch] = it.toEditText
                keyDownFocusMap[it.toEditText] = it.messageOnArrivalEditText
                keyDownFocusMap[toClearButton] = it.messageOnArrivalEditText
                keyDownFocusMap[it.messageOnArrivalEditText] = it.messageOnDepartureEditText
                keyDownFocusMap[arrivalClearButton] = it.messageOnDepartureEditText
            }
            focusNavMap[GEMActivity.EFocusKEY.Key_UP]?.let { keyUpFocusMap ->
                keyUpFocusMap[it.nameInput] = it.toolbar
                keyUpFocusMap[nameClearButton] = it.toolbar
                keyUpFocusMap[it.setAlertSwitch] = it.nameInput
                keyUpFocusMap[it.toEditText] = it.emailSwitch
                keyUpFocusMap[toClearButton] = it.emailSwitch
                keyUpFocusMap[it.messageOnArrivalEditText] = it.toEditText
                keyUpFocusMap[arrivalClearButton] = it.toEditText
                keyUpFocusMap[it.messageOnDepartureEditText] = it.messageOnArrivalEditText
                keyUpFocusMap[departureClearButton] = it.messageOnArrivalEditText
            }
            // Enter on a field moves focus onto its clear button. Enter on the toolbar moves it
            // onto the save button.
            focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.let { keyEnterFocusMap ->
                keyEnterFocusMap[it.toolbar] = it.saveButton
                keyEnterFocusMap[it.nameInput] = nameClearButton
                keyEnterFocusMap[it.toEditText] = toClearButton
                keyEnterFocusMap[it.messageOnArrivalEditText] = arrivalClearButton
                keyEnterFocusMap[it.messageOnDepartureEditText] = departureClearButton
            }
        }
    }

    private fun onEmailSwitchCheckedChanged(checked: Boolean) {
        _binding.let {
            listOf(it.toContainer, it.messageOnArrivalContainer, it.messageOnDepartureContainer)
                .forEach { textView ->
                    enableView(textView, checked)
                }

            // With e-mail off, the address error is drawn in the warning style instead of the
            // error style.
            it.toContainer.let { toEditText ->
                toEditText.setErrorIconDrawable(
                    ResourcesCompat.getDrawable(
                        toEditText.resources,
                        if (checked) R.drawable.ic_error_filled_white else R.drawable.ic_warning_blue_24dp,
                        theme
                    )
                )
                val myColor = AppCompatResources.getColorStateList(
                    this,
                    if (checked) R.color.color_error else R.color.warning_color
                )
                toEditText.setErrorTextColor(myColor)
                toEditText.setErrorIconTintList(myColor)
                toEditText.setHintTextColor(myColor)
            }
        }
    }

    private fun onSetAlertSwitchCheckedChanged(checked: Boolean) {
        _binding.let {
            it.radiusSeekBar.isEnabled = checked
            // The e-mail switch is unchecked before it is disabled, so e-mail can never stay on
            // while the alert is off.
            if (!checked) {
                it.emailSwitch.isChecked = false
            }
            it.emailSwitch.isEnabled = checked
        }
    }

    private fun enableView(textView: View, checked: Boolean) {
        // Focus is cleared first so a field being disabled does not keep focus.
        textView.clearFocus()
        textView.isEnabled = checked
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a real close unregisters the view. Destruction for a configuration change keeps the
        // registration. The close notice is posted 200 ms later on the UI handler.
        if (isFinishing) {
            GEMAlertView.unregisterActivity(_viewId)
            GEMApplication.uiHandler.postDelayed(
                { GEMAlertView.onViewClosed(viewId = _viewId) }, 200
            )
        }
    }
}
