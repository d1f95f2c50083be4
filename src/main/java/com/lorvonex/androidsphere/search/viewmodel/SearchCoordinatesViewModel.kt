/*
 * Gathers the fixed texts and input screens for one coordinate search view, identified by viewId.
 * At construction it reads a title, a four-line warning and three coordinate-format labels from
 * GEMSearchCoordinatesView. It also builds three input fragments that each carry the same viewId.
 * As a result, observers of title and warningText and users of the label getters all see data for
 * that one view.
 */
package com.lorvonex.androidsphere.search.viewmodel

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.search.DecimalCoordinatesFragment
import com.lorvonex.androidsphere.search.DegreesDecimalMinutesCoordinatesFragment
import com.lorvonex.androidsphere.search.DmsCoordinatesFragment
import com.lorvonex.androidsphere.search.GEMSearchCoordinatesView

class SearchCoordinatesViewModel(val viewId: Long) : ViewModel() {
    var selectedItemPosition = 0

    private val _title = MutableLiveData<String>()
    val title: LiveData<String> get() = _title

    /**
     * Holds the decimal-degrees label so that it becomes entry 0 of coordinatesTypeList.
     */
    private var defaultValue = ""

    val warningText: LiveData<String> get() = _warningText

    private val _warningText = MutableLiveData<String>()

    /**
     * Empty until init runs, and init then fills exactly three entries. The getters below read
     * them by position, so an array shorter than three makes those getters throw.
     */
    var coordinatesTypeList: Array<String> = arrayOf()

    /** The format labels, at their places in coordinatesTypeList. */
    val latLongDecimalDegrees: String get() = coordinatesTypeList[0]
    val latLongDMS: String get() = coordinatesTypeList[1]
    val latLongDecimalMinutes: String get() = coordinatesTypeList[2]

    /**
     * Starts with no value, and nothing in this class sets it, so it stays unset until written
     * from outside through this public field.
     */
    val _coordinates = MutableLiveData<String>()
    val coordinates: LiveData<String> get() = _coordinates

    /**
     * Each fragment is created eagerly with the view model and gets viewId under the key "viewId"
     * in its arguments. All three therefore receive the same identifier as this view model.
     */
    val decimalCoordinatesFragment: DecimalCoordinatesFragment =
        DecimalCoordinatesFragment().apply {
            arguments = Bundle().apply {
                putLong("viewId", viewId)
            }
        }
    val dmsCoordinatesFragment: DmsCoordinatesFragment = DmsCoordinatesFragment().apply {
        arguments = Bundle().apply {
            putLong("viewId", viewId)
        }
    }
    val degreesDecimalMinutesCoordinatesFragment: DegreesDecimalMinutesCoordinatesFragment =
        DegreesDecimalMinutesCoordinatesFragment().apply {
            arguments = Bundle().apply {
                putLong("viewId", viewId)
            }
        }

    init {
        // postValue hands the value to the main thread, so observers see the title only after the
        // main loop runs, not during construction.
        _title.postValue(GEMSearchCoordinatesView.getTitle(viewId))
        // Joins four texts with newlines in this order: EPleaseEnsure, ELatitudeInInterval,
        // ELongitudeInInterval, EMinuteAndSecondInInterval. No newline follows the last one.
        _warningText.postValue(
            GEMSearchCoordinatesView.getText(
                viewId,
                GEMSearchCoordinatesView.TSearchFieldType.EPleaseEnsure.ordinal
            ) + "\n" +
                    GEMSearchCoordinatesView.getText(
                        viewId,
                        GEMSearchCoordinatesView.TSearchFieldType.ELatitudeInInterval.ordinal
                    ) + "\n" +
                    GEMSearchCoordinatesView.getText(
                        viewId,
                        GEMSearchCoordinatesView.TSearchFieldType.ELongitudeInInterval.ordinal
                    ) + "\n" +
                    GEMSearchCoordinatesView.getText(
                        viewId,
                        GEMSearchCoordinatesView.TSearchFieldType.EMinuteAndSecondInInterval.ordinal
                    )
        )
        defaultValue =
            GEMSearchCoordinatesView.getText(
                viewId,
                GEMSearchCoordinatesView.TSearchFieldType.ELatLongDecimalDegrees.ordinal
            )
        // Positions 0, 1 and 2 must match latLongDecimalDegrees, latLongDMS and
        // latLongDecimalMinutes above. Unlike the LiveData fields, this array is set directly.
        coordinatesTypeList = arrayOf(
            defaultValue,
            GEMSearchCoordinatesView.getText(
                viewId,
                GEMSearchCoordinatesView.TSearchFieldType.ELatLongDMS.ordinal
            ),
            GEMSearchCoordinatesView.getText(
                viewId,
                GEMSearchCoordinatesView.TSearchFieldType.ELatLongDDD_MM_MMM.ordinal
            )
        )
    }
}
