package com.lorvonex.androidsphere.alert

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.alert.GEMAlertView.TAlertViewField
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Holds the alert view fields for one native viewId; every value is fetched once, in init.
 */
class AlertViewModel(val viewId: Long) : ViewModel() {

    val saveButtonText: LiveData<String>
        get() = _saveButtonText

    val setAlertText: LiveData<String>
        get() = _setAlertText

    val nameHint: LiveData<String>
        get() = _nameHint

    val currentNameValue: MutableLiveData<String> = MutableLiveData()

    val radiusText: LiveData<String>
        get() = _radiusText

    val minRadiusValue: LiveData<Int>
        get() = _minRadiusValue

    val maxRadiusValue: LiveData<Int>
        get() = _maxRadiusValue

    val currentRadiusValue: MutableLiveData<Int> = MutableLiveData()

    val emailText: LiveData<String>
        get() = _emailText

    val toHint: LiveData<String>
        get() = _toHint

    val arrivalHint: LiveData<String>
        get() = _arrivalHint

    val departureHint: LiveData<String>
        get() = _departureHint

    val toTextValue: MutableLiveData<String> = MutableLiveData()

    val messageOnArrivalValue: MutableLiveData<String> = MutableLiveData()

    val messageOnDepartureValue: MutableLiveData<String> = MutableLiveData()

    val isEmailValid: MutableLiveData<Boolean> = MutableLiveData()

    val isNameValid: MutableLiveData<Boolean> = MutableLiveData()

    val alertSwitchValue: MutableLiveData<Boolean> = MutableLiveData()

    val emailSwitchValue: MutableLiveData<Boolean> = MutableLiveData()

    private val _saveButtonText: MutableLiveData<String> = MutableLiveData()

    private val _setAlertText: MutableLiveData<String> = MutableLiveData()

    private val _nameHint: MutableLiveData<String> = MutableLiveData()

    private val _radiusText: MutableLiveData<String> = MutableLiveData()

    private val _minRadiusValue: MutableLiveData<Int> = MutableLiveData()

    private val _maxRadiusValue: MutableLiveData<Int> = MutableLiveData()

    private val _emailText: MutableLiveData<String> = MutableLiveData()
    
    private val _toHint: MutableLiveData<String> = MutableLiveData()
    
    private val _arrivalHint: MutableLiveData<String> = MutableLiveData()

    private val _departureHint: MutableLiveData<String> = MutableLiveData()

    val radiusUnit = MutableLiveData<String>()

    init {
        // Runs through GEMSdkCall, so results go out with postValue and observers see null until
        // the posts arrive.
        GEMSdkCall.execute{
            // The enum ordinal is the field index sent across, so reordering TAlertViewField
            // changes every lookup.
            _saveButtonText.postValue(GEMAlertView.getText(viewId, TAlertViewField.ESave.ordinal).uppercase())
            _setAlertText.postValue(GEMAlertView.getText(viewId, TAlertViewField.ESetAlert.ordinal))
            currentNameValue.postValue(GEMAlertView.getStringValue(viewId, TAlertViewField.EName.ordinal))
            _nameHint.postValue(GEMAlertView.getText(viewId, TAlertViewField.EName.ordinal))
            _radiusText.postValue(GEMAlertView.getText(viewId, TAlertViewField.ERadius.ordinal))
            _minRadiusValue.postValue(GEMAlertView.getIntValue(viewId, TAlertViewField.ERadiusMinValue.ordinal))
            _maxRadiusValue.postValue(GEMAlertView.getIntValue(viewId, TAlertViewField.ERadiusMaxValue.ordinal))
            currentRadiusValue.postValue(GEMAlertView.getIntValue(viewId, TAlertViewField.ERadiusCurrentValue.ordinal))

            _emailText.postValue(GEMAlertView.getText(viewId, TAlertViewField.EEmail.ordinal))
            _toHint.postValue(GEMAlertView.getText(viewId, TAlertViewField.ETo.ordinal))
            _arrivalHint.postValue(GEMAlertView.getText(viewId, TAlertViewField.EMessageOnArrival.ordinal))
            _departureHint.postValue(GEMAlertView.getText(viewId, TAlertViewField.EMessageOnDeparture.ordinal))
            toTextValue.postValue(GEMAlertView.getStringValue(viewId, TAlertViewField.ETo.ordinal))
            messageOnArrivalValue.postValue(GEMAlertView.getStringValue(viewId, TAlertViewField.EMessageOnArrival.ordinal))
            messageOnDepartureValue.postValue(GEMAlertView.getStringValue(viewId, TAlertViewField.EMessageOnDeparture.ordinal))

            // A positive int from the native side means the switch is on.
            alertSwitchValue.postValue(GEMAlertView.getIntValue(viewId, TAlertViewField.ESetAlert.ordinal) > 0)
            emailSwitchValue.postValue(GEMAlertView.getIntValue(viewId, TAlertViewField.EEmail.ordinal) > 0)

            // the unit is the part of the radius text between parentheses
            val fullString = GEMAlertView.getText(viewId, TAlertViewField.ERadius.ordinal)
            // For "Radius (km)", '(' is at 7 and ')' at 10, so the slice 8..9 gives "km". Without
            // either bracket the range is empty and the unit is "".
            val newString = fullString.slice((fullString.indexOf('(') + 1)..(fullString.indexOf(')') - 1))
            radiusUnit.postValue(newString)
        }
    }

    /**
     * Every value must have been posted by init first, otherwise the !! throws.
     */
    fun saveButtonClicked(){
        // The values are read when the posted block runs, not at the moment of the click.
        GEMSdk.post {
            GEMAlertView.didTapSaveButton(viewId,
                alertSwitchValue.value!!,
                currentNameValue.value!!,
                currentRadiusValue.value!!,
                emailSwitchValue.value!!,
                toTextValue.value!!,
                messageOnArrivalValue.value!!,
                messageOnDepartureValue.value!!)
        }
    }

}
