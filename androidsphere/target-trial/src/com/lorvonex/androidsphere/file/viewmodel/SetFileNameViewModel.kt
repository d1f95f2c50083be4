package com.lorvonex.androidsphere.file.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.file.GEMSetFileNameView

class SetFileNameViewModel(val viewId: Long) : ViewModel() {
    val toolbarTitle = MutableLiveData("")
    val doneButtonText = MutableLiveData("")
    val fileNameString = MutableLiveData("")
    val fileName = MutableLiveData("")

    init {
        // The SDK call may run off the main thread, so values are delivered with postValue. Until
        // they arrive, each field holds an empty string, and each is read only once, at
        // construction.
        GEMSdkCall.execute {
            toolbarTitle.postValue(GEMSetFileNameView.getFieldText(viewId, GEMSetFileNameView.TSetFileNameField.EViewTitle.ordinal))
            doneButtonText.postValue(GEMSetFileNameView.getFieldText(viewId, GEMSetFileNameView.TSetFileNameField.EDone.ordinal))
            fileNameString.postValue(GEMSetFileNameView.getFieldText(viewId, GEMSetFileNameView.TSetFileNameField.EFileNameString.ordinal))
            fileName.postValue(GEMSetFileNameView.getFieldText(viewId, GEMSetFileNameView.TSetFileNameField.EFileName.ordinal))
        }
    }
}
