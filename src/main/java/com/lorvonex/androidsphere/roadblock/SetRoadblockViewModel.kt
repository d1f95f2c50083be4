/*
 * Holds the state of a form for creating a roadblock: text labels from the native set-roadblock
 * view, a from and a to Calendar, the picker target and the chosen vehicle index. The labels start
 * as empty strings and are filled asynchronously through postValue. A date or time picker edits
 * currentDateTime, and setDateTime then copies it into fromDateTime or toDateTime according to
 * dateTimePickerSelectedIndex.
 */
package com.lorvonex.androidsphere.roadblock

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.app.GEMSdkCall
import java.util.Calendar

class SetRoadblockViewModel(val viewId: Long) : ViewModel() {
    val viewTitle: MutableLiveData<String> = MutableLiveData("")
    val roadblockNameString: MutableLiveData<String> = MutableLiveData("")
    val roadblockName: MutableLiveData<String> = MutableLiveData("")
    val from: MutableLiveData<String> = MutableLiveData("")
    val to: MutableLiveData<String> = MutableLiveData("")
    val done: MutableLiveData<String> = MutableLiveData("")
    val car: MutableLiveData<String> = MutableLiveData("")
    val truck: MutableLiveData<String> = MutableLiveData("")
    val bike: MutableLiveData<String> = MutableLiveData("")

    /**
     * Scratch calendar that the picker writes into before setDateTime copies it to a target.
     */
    val currentDateTime: Calendar = Calendar.getInstance()
    val fromDateTime: Calendar = Calendar.getInstance()
    val toDateTime: Calendar = Calendar.getInstance()

    /**
     * 0 targets fromDateTime; any other value targets toDateTime.
     */
    var dateTimePickerSelectedIndex = 0

    /** The chosen vehicle type chip: 0 car, 1 truck, 2 bike. */
    var transportModeIndex = 0

    init {
        //set "to" date to the current date + 1 hour
        toDateTime.apply {
            // Offsets from fromDateTime's millis rather than a new now, and rolls over days
            // correctly: a from time of 23:30 gives 00:30 on the next day.
            timeInMillis = fromDateTime.timeInMillis + 3600000
        }
        // postValue can be called from any thread, and observers see "" until these posts land.
        GEMSdkCall.execute {
            viewTitle.postValue(GEMSetRoadblockView.getFieldText(viewId, GEMSetRoadblockView.TSetRoadblockField.EViewTitle.ordinal))
            roadblockNameString.postValue(GEMSetRoadblockView.getFieldText(viewId, GEMSetRoadblockView.TSetRoadblockField.ERoadblockNameString.ordinal))
            roadblockName.postValue(GEMSetRoadblockView.getFieldText(viewId, GEMSetRoadblockView.TSetRoadblockField.ERoadblockName.ordinal))
            done.postValue(GEMSetRoadblockView.getFieldText(viewId, GEMSetRoadblockView.TSetRoadblockField.EDone.ordinal))
            from.postValue(GEMSetRoadblockView.getFieldText(viewId, GEMSetRoadblockView.TSetRoadblockField.EFrom.ordinal))
            to.postValue(GEMSetRoadblockView.getFieldText(viewId, GEMSetRoadblockView.TSetRoadblockField.ETo.ordinal))
            car.postValue(GEMSetRoadblockView.getFieldText(viewId, GEMSetRoadblockView.TSetRoadblockField.ECar.ordinal))
            truck.postValue(GEMSetRoadblockView.getFieldText(viewId, GEMSetRoadblockView.TSetRoadblockField.ETruck.ordinal))
            bike.postValue(GEMSetRoadblockView.getFieldText(viewId, GEMSetRoadblockView.TSetRoadblockField.EBike.ordinal))
        }
    }

    fun setDateTime() {
        if (dateTimePickerSelectedIndex == 0)
            setDateTime(currentDateTime, fromDateTime)
        else
            setDateTime(currentDateTime, toDateTime)
    }

    /**
     * The parameters shadow the from and to LiveData properties here. Seconds and milliseconds of
     * the target are kept, so a target at 10:00:45 set from 14:20 becomes 14:20:45.
     */
    fun setDateTime(from: Calendar, to: Calendar) {
        to.set(Calendar.YEAR, from.get(Calendar.YEAR))
        to.set(Calendar.MONTH, from.get(Calendar.MONTH))
        to.set(Calendar.DAY_OF_MONTH, from.get(Calendar.DAY_OF_MONTH))
        to.set(Calendar.HOUR_OF_DAY, from.get(Calendar.HOUR_OF_DAY))
        to.set(Calendar.MINUTE, from.get(Calendar.MINUTE))
    }
}
