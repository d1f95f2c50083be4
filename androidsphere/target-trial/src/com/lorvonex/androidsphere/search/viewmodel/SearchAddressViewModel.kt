package com.lorvonex.androidsphere.search.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.search.GEMAddressSearchView
import com.lorvonex.androidsphere.search.SearchAddressActivity
import com.lorvonex.androidsphere.search.model.SearchAddressListItem
import com.lorvonex.androidsphere.utils.AppUtils

class SearchAddressViewModel(val viewId: Long) : ViewModel() {
    private var navigated = false
    var shouldSelectIntersection = false
    var searchAddressList = MutableLiveData<List<SearchAddressListItem>>()
    private val _toolbarTitle = MutableLiveData<String>()
    private val _countryFlag = MutableLiveData<Bitmap>()

    /**
     * Observers of isInputValid are notified only when the value changes, so setting the same
     * validity twice is ignored.
     */
    val _isInputValid = MutableLiveData<Boolean>(true)
    val isInputValid: LiveData<Boolean> = _isInputValid.distinctUntilChanged()

    private val _currentText = MutableLiveData<String>()
    var previousInputText = ""

    val currentHint = MutableLiveData<String>()

    val currentField = MutableLiveData<TAddressField>()

    private var cityHint: String = ""
    private var streetHint: String = ""
    private var streetNumberHint: String = ""
    private var intersectionHint: String = ""
    private var stateHint: String = ""

    private val _stateChipText = MutableLiveData<String>()
    private val _cityChipText = MutableLiveData<String>()
    private val _streetChipText = MutableLiveData<String>()
    private val _numberChipText = MutableLiveData<String>()
    private val _intersectionChipText = MutableLiveData<String>()

    private val iconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()

    init {
        GEMSdkCall.execute {
            _toolbarTitle.postValue(GEMAddressSearchView.getTitle(viewId))
            cityHint = GEMAddressSearchView.getHint(viewId, TAddressField.EAFCity.index)
            streetHint = GEMAddressSearchView.getHint(viewId, TAddressField.EAFStreet.index)
            streetNumberHint = GEMAddressSearchView.getHint(viewId, TAddressField.EAFStreetNumber.index)
            intersectionHint = GEMAddressSearchView.getHint(viewId, TAddressField.EAFIntersection.index)
            stateHint = GEMAddressSearchView.getHint(viewId, TAddressField.EAFState.index)
        }
    }

    fun getToolbarTitle(): LiveData<String> {
        return _toolbarTitle
    }

    fun getFlag(): LiveData<Bitmap> {
        return _countryFlag
    }

    fun getCurrentText(): LiveData<String> = _currentText

    /**
     * The map lambda ignores its argument and reads the source value and the hint when it runs, so
     * the text reflects the hint at emit time.
     */
    fun getStateChipText(): LiveData<String> = _stateChipText.map {
        "$stateHint: " + _stateChipText.value
    }

    fun getCityChipText(): LiveData<String> = _cityChipText.map {
        "$cityHint: " + _cityChipText.value
    }

    fun getStreetChipText(): LiveData<String> = _streetChipText.map {
        "$streetHint: " + _streetChipText.value
    }

    fun getNumberChipText(): LiveData<String> = _numberChipText.map {
        "$streetNumberHint: " + _numberChipText.value
    }

    fun getIntersectionChipText(): LiveData<String> = _intersectionChipText.map {
        "$intersectionHint: " + _intersectionChipText.value
    }

    fun getFlagBitmap() {
        GEMSdkCall.execute {
            val bitmap = GEMAddressSearchView.getCountryFlag(viewId, iconSize, iconSize)
            _countryFlag.postValue(AppUtils.createBitmap(bitmap, iconSize, iconSize))
        }
    }

    fun flagWasClicked() {
        GEMSdk.post { GEMAddressSearchView.didTapCountryFlag(viewId) }
    }

    fun getNavigated(): Boolean {
        return navigated
    }

    fun setNavigated(t: Boolean) {
        navigated = t
    }

    fun setCurrentHint(currentField: TAddressField?) {
        currentHint.value = when (currentField) {
            TAddressField.EAFCity -> cityHint
            TAddressField.EAFStreet -> streetHint
            TAddressField.EAFStreetNumber -> streetNumberHint
            TAddressField.EAFIntersection -> intersectionHint
            TAddressField.EAFState -> stateHint
            else -> null
        }
    }

    fun performSearch(inputText: String?) {
        if (inputText == null) return
        GEMSdk.post {
            // The field is read when the posted task runs, so a field change before then sends the
            // text to the new field.
            currentField.value?.let { currField ->
                GEMAddressSearchView.didChangeFilter(
                    viewId,
                    currField.index, inputText
                )
            }
        }

    }

    fun didTapItem(row: Int) {
        GEMSdk.post {
            GEMAddressSearchView.didTapItem(viewId, row)
        }
    }

    fun didTapSearchButton(row: Int) {
        // For street number and intersection the search button selects the given row
        if (currentField.value == TAddressField.EAFStreetNumber || currentField.value == TAddressField.EAFIntersection) {
            GEMSdk.post {
                GEMAddressSearchView.didTapItem(viewId, row)
            }
        } else {
            GEMSdk.post {
                GEMAddressSearchView.didTapSearchButton(viewId)
            }
        }
    }

    fun loadList() {
        val newList: MutableList<SearchAddressListItem> = mutableListOf()
        GEMSdkCall.execute {
            val nrItems = GEMAddressSearchView.getItemsCount(viewId)
            // A negative count is treated as no items, giving an empty list and no selected item.
            if (nrItems >= 0) {
                for (row in 0 until nrItems) {
                    val bitmap = GEMAddressSearchView.getItemImage(viewId, row, iconSize, iconSize)

                    newList.add(
                        SearchAddressListItem(
                            AppUtils.createBitmap(bitmap, iconSize, iconSize),
                            GEMAddressSearchView.getItemText(viewId, row),
                            GEMAddressSearchView.getItemDescription(viewId, row)
                        )
                    )
                }
            }
            // postValue delivers the list to observers later, while selectedItem below is set at
            // once.
            searchAddressList.postValue(newList)
            // The first row becomes the default selection; an empty result clears it.
            SearchAddressActivity.selectedItem = if (nrItems > 0) newList[0] else null
        }
    }

    fun resetCurrentField(state: Boolean?): TAddressField {
        currentField.value = if (state == true) TAddressField.EAFState else TAddressField.EAFCity
        // setValue updates the value synchronously, so the just-assigned field is non-null here.
        return currentField.value!!
    }

    fun setNextField() {
        currentField.value =
            when (currentField.value) {
                TAddressField.EAFState -> {
                    shouldSelectIntersection = false
                    TAddressField.EAFCity
                }
                TAddressField.EAFCity -> {
                    shouldSelectIntersection = false
                    TAddressField.EAFStreet
                }
                TAddressField.EAFStreet -> {
                    shouldSelectIntersection = false
                    TAddressField.EAFStreetNumber
                }
                // The shouldSelectIntersection flag is kept here, because the intersection step
                // reads it next.
                TAddressField.EAFStreetNumber -> {
                    TAddressField.EAFIntersection
                }
                TAddressField.EAFIntersection -> {
                    SearchAddressActivity.setClickable(true)
                    // Without an intersection selection, the flow returns to street number rather
                    // than advancing.
                    if (shouldSelectIntersection) TAddressField.EAFIntersection
                    else TAddressField.EAFStreetNumber
                }
                else -> resetCurrentField(hasState)
            }
        // The input text is cleared on every field change.
        setCurrentText("");
    }

    fun setCurrentText(txt: String?) {
        this._currentText.value = txt
    }

    fun setChipTextValue(text: String?) {
        when (currentField.value) {
            TAddressField.EAFCity -> _cityChipText.value = text
            TAddressField.EAFStreet -> _streetChipText.value = text
            TAddressField.EAFStreetNumber -> _numberChipText.value = text
            TAddressField.EAFIntersection -> _intersectionChipText.value = text
            TAddressField.EAFState -> _stateChipText.value = text
            else -> _stateChipText.value = text
        }
    }

    fun getCurrentChipText(): String? {
        return when (currentField.value) {
            TAddressField.EAFCity -> _cityChipText.value
            TAddressField.EAFStreet -> _streetChipText.value
            TAddressField.EAFStreetNumber -> _numberChipText.value
            TAddressField.EAFIntersection -> _intersectionChipText.value
            TAddressField.EAFState -> _stateChipText.value
            else -> _stateChipText.value
        }
    }

    /**
     * The row is matched against the enum ordinal, not the SDK index, so the row order must follow
     * the enum declaration.
     */
    fun getChipTextAt(row: Int): String? {
        return when (row) {
            TAddressField.EAFCity.ordinal -> _cityChipText.value
            TAddressField.EAFStreet.ordinal -> _streetChipText.value
            TAddressField.EAFStreetNumber.ordinal -> _numberChipText.value
            TAddressField.EAFIntersection.ordinal -> _intersectionChipText.value
            TAddressField.EAFState.ordinal -> _stateChipText.value
            else -> ""
        }
    }

    fun resetChips() {
        _stateChipText.value = null
        _cityChipText.value = null
        _streetChipText.value = null
        _numberChipText.value = null
        _intersectionChipText.value = null
    }

    /**
     * This is queried from the SDK on every access and is not cached.
     */
    val hasState: Boolean?
        get() = GEMSdkCall.execute {
            GEMAddressSearchView.hasState(viewId)
        }

    /**
     * Builds the address from the non-blank chips. For example, with hasState false, city "C",
     * street "St", intersection "X" and an intersection field, the result is "C, St& X". With
     * state "S" and number "5" on the street number field, it is "S, C, St, 5".
     */
    fun returnAddressString(): String {
        val stateText = if (_stateChipText.value.isNullOrBlank()) "" else _stateChipText.value
        val cityText = if (!_cityChipText.value.isNullOrBlank()) {
            // The city takes a leading comma unless hasState is exactly false, including when it
            // is null.
            if (this.hasState == false) {
                _cityChipText.value
            } else {
                ", " + _cityChipText.value
            }
        } else {
            ""
        }
        val streetText = if (_streetChipText.value.isNullOrBlank()) "" else ", " + _streetChipText.value
        val numberText = if (_numberChipText.value.isNullOrBlank()) "" else ", " + _numberChipText.value
        val intersectionText = if (_intersectionChipText.value.isNullOrBlank()) "" else "& " + _intersectionChipText.value
        // Only one of number or intersection is appended; the number is appended only while the
        // street number field is current.
        return stateText + cityText + streetText + if (currentField.value != TAddressField.EAFStreetNumber) {
            intersectionText
        } else {
            numberText
        }
    }
}
