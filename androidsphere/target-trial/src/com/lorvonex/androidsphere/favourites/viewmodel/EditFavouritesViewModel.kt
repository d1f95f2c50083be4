package com.lorvonex.androidsphere.favourites.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.favourites.GEMEditFavouriteView

/**
 * Class representing the loading of the strings of the edit favourite view.
 * Based on the view identifier, the strings the following viewModel variables are serviced.
 * @property viewId the view identifier number
 */
class EditFavouritesViewModel(val viewId: Long) : ViewModel() {
    /**
     * These backing strings are read only once, when the matching lazy LiveData is first accessed.
     */
    private var toolbarTitleValue: String = ""
    private var saveButtonTextValue: String = ""
    private var nameValueString: String = ""
    private var folderValueString: String = ""
    private var phoneValueString: String = ""
    private var urlValueString: String = ""
    var nameString: String = ""
    var folderString: String = ""
    var phoneString: String = ""
    var urlString: String = ""
    var folderItemsCount = 0
    var folderItems = mutableListOf<String>()

    /**
     * Reference to the toolbar title available in different languages.
     * @return LiveData containing the String
     */
    val titleOfToolbar: LiveData<String> by lazy {
        // The value is captured on first access. Later writes to toolbarTitleValue never reach
        // this LiveData, and an access before the SDK block has run yields an empty string.
        MutableLiveData(toolbarTitleValue)
    }
    /**
     * Reference to the save button text available in different languages.
     * @return LiveData containing the String
     */
    val saveButtonText: LiveData<String> by lazy {
        MutableLiveData(saveButtonTextValue)
    }
    /**
     * Reference to the name field value available in different languages.
     * @return LiveData containing the String
     */
    val nameValue: MutableLiveData<String> by lazy {
        MutableLiveData(nameValueString)
    }
    /**
     * Reference to the folder field value available in different languages.
     * @return LiveData containing the String
     */
    val folderValue: MutableLiveData<String> by lazy {
        MutableLiveData(folderValueString)
    }
    /**
     * Reference to the phone field value available in different languages.
     * @return LiveData containing the String
     */
    val phoneValue: MutableLiveData<String> by lazy {
        MutableLiveData(phoneValueString)
    }
    /**
     * Reference to the URL field value available in different languages.
     * @return LiveData containing the String
     */
    val urlValue: MutableLiveData<String> by lazy {
        MutableLiveData(urlValueString)
    }
    /**
     * Reference to the name validator if is valid.
     * @return LiveData containing the Boolean
     */
    val isNameValid: MutableLiveData<Boolean> = MutableLiveData(true)

    /**
     * SDK function called to load resources in different languages for the strings
     * used in the edit favourite View
     */
    init {
        GEMSdkCall.execute()
        {
            // Each field is identified by its enum ordinal, so the order of TEditFavouriteField
            // decides which field is requested.
            toolbarTitleValue =
                GEMEditFavouriteView.getFieldText(viewId, TEditFavouriteField.EEditFavourite.ordinal)
            saveButtonTextValue =
                GEMEditFavouriteView.getFieldText(viewId, TEditFavouriteField.ESave.ordinal)
            nameString =
                GEMEditFavouriteView.getFieldText(viewId, TEditFavouriteField.EName.ordinal)
            folderString =
                GEMEditFavouriteView.getFieldText(viewId, TEditFavouriteField.EFolder.ordinal)
            phoneString =
                GEMEditFavouriteView.getFieldText(viewId, TEditFavouriteField.EPhone.ordinal)
            urlString =
                GEMEditFavouriteView.getFieldText(viewId, TEditFavouriteField.EURL.ordinal)

            // These are the same fields as above, read through getFieldValue instead of
            // getFieldText.
            nameValueString =
                GEMEditFavouriteView.getFieldValue(viewId, TEditFavouriteField.EName.ordinal)
            folderValueString =
                GEMEditFavouriteView.getFieldValue(viewId, TEditFavouriteField.EFolder.ordinal)
            phoneValueString =
                GEMEditFavouriteView.getFieldValue(viewId, TEditFavouriteField.EPhone.ordinal)
            urlValueString =
                GEMEditFavouriteView.getFieldValue(viewId, TEditFavouriteField.EURL.ordinal)

            folderItemsCount =
                GEMEditFavouriteView.getFoldersCount(viewId)

            // A negative count leaves folderItems as it was, so it may not match folderItemsCount.
            // A count of zero gives a fresh empty list.
            if (folderItemsCount >= 0) {
                // This replaces the list object, so a reference taken earlier still points to the
                // old list.
                folderItems = mutableListOf()
                for (i in 0 until folderItemsCount) {
                    val folderItem = GEMEditFavouriteView.getFolderText(viewId, i)

                    folderItems.add(folderItem)
                }
            }
        }
    }
}
