package com.lorvonex.androidsphere.favourites.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.favourites.GEMRenameFolderView

/**
 * Class representing the loading of the strings of the rename folder view.
 * Based on the view identifier the strings the following viewModel variables are serviced.
 * @property viewId the view identifier number
 */
class RenameFolderViewModel(val viewId: Long) : ViewModel() {
    /**
     * Reference to the toolbar title available in different languages.
     * @return LiveData containing the String
     */
    val toolbarTitle = MutableLiveData("")

    /**
     * Reference to the done button text available in different languages.
     * @return LiveData containing the String
     */
    val doneButtonText = MutableLiveData("")

    /**
     * Reference to the new folder field value available in different languages.
     * @return LiveData containing the String
     */
    val renameFolderString = MutableLiveData("")

    /**
     * Reference to the current folder name field value available in different languages.
     * @return LiveData containing the String
     */
    val currentName = MutableLiveData("")

    /**
     * SDK function called to load resources in different languages for the strings
     * used in the rename favourite folder View
     */
    init {
        // postValue may be called from any thread, and the values reach observers on the main
        // thread.
        GEMSdkCall.execute() {

            // Until this post is delivered, observers see the initial empty string.
            toolbarTitle.postValue(
                GEMRenameFolderView.getFieldText(
                    viewId,
                    GEMRenameFolderView.TRenameFolderField.ERenameFolder.ordinal
                )
            )

            doneButtonText.postValue(
                GEMRenameFolderView.getFieldText(
                    viewId,
                    GEMRenameFolderView.TRenameFolderField.EDone.ordinal
                )
            )

            renameFolderString.postValue(
                GEMRenameFolderView.getFieldText(
                    viewId,
                    GEMRenameFolderView.TRenameFolderField.EFolderName.ordinal
                )
            )

            // Every field is requested through getFieldText, including the current folder name.
            currentName.postValue(
                GEMRenameFolderView.getFieldText(
                    viewId,
                    GEMRenameFolderView.TRenameFolderField.ECurrentFolderName.ordinal
                )
            )
        }
    }
}
