/*
 * Runs a dialog-style form for editing a favourite's name, folder, phone and URL, linked to
 * GEMEditFavouriteView by a view id taken from the intent. onCreate reads that id and registers
 * the activity, binds the view model whose LiveData drive the toolbar title, the save label and
 * the folder field's margin, then sets up the toolbar, the folder suggestion adapter and the text
 * fields before showing the layout. Saving from the toolbar button or the keyboard's Done key
 * posts the four field values through GEMSdk and finishes. Closing is reported once through
 * destroyView, and D-pad focus moves along focusNavMap.
 */
package com.lorvonex.androidsphere.favourites

import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Filter
import com.google.android.material.internal.CheckableImageButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.EditFavouriteActivityBinding
import com.lorvonex.androidsphere.databinding.EditFavouriteToolbarBinding
import com.lorvonex.androidsphere.favourites.viewmodel.EditFavouritesViewModel
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import androidx.lifecycle.ViewModelProvider
import java.util.Locale

class EditFavouriteActivity : GEMActivity() {

    private lateinit var _binding: EditFavouriteActivityBinding
    private lateinit var _toolbarBinding: EditFavouriteToolbarBinding
    /**
     * Must be set before _editFavouritesViewModel is first read, because the lazy factory passes
     * this id in on first access.
     */
    internal var _viewId: Long = 0
    /**
     * Both onPause and onDestroy call destroyView, so this flag keeps the close report to a single
     * call.
     */
    private var isViewDestroyed = false
    internal val _editFavouritesViewModel: EditFavouritesViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(_viewId)).get(EditFavouritesViewModel::class.java)
    }
    /**
     * Pixel height of one folder suggestion row, multiplied in filteringFinished to size the
     * dropdown.
     */
    private val _suggestionsItemHeight =
        GEMApplication.appResources.getDimension(R.dimen.map_button_height).toInt()

    /**
     * Material's end icon inside the name layout, found by its library id; lazy so the lookup
     * waits until _binding exists, and used as the ENTER focus target.
     */
    private val nameClearButton by lazy {
        _binding.nameInputLayout.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
    }

    private val folderClearButton by lazy {
        _binding.folderInputLayout.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
    }

    private val phoneClearButton by lazy {
        _binding.phoneInputLayout.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
    }

    private val urlClearButton by lazy {
        _binding.urlInputLayout.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
    }

    companion object {
        /**
         * The folder dropdown grows with the match count up to this many rows and stays at this
         * height beyond it.
         */
        const val MAX_VISIBLE_SUGGESTIONS_NUMBER = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before calling super.onCreate, so it is already in place while the base class's
        // onCreate runs.
        isDialogActivity = true

        super.onCreate(savedInstanceState)

        // Touching outside the dialog window does not close the form.
        setFinishOnTouchOutside(false)

        _binding = EditFavouriteActivityBinding.inflate(layoutInflater).apply {
            _toolbarBinding = editFavouriteToolbar
            setSupportActionBar(_toolbarBinding.root)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_outline_cancel_34)
            }

            _viewId = intent.getLongExtra("viewId", 0)
            GEMEditFavouriteView.registerActivity(_viewId, this@EditFavouriteActivity)

            lifecycleOwner = this@EditFavouriteActivity
            viewModel = _editFavouritesViewModel
            activity = this@EditFavouriteActivity

            setCustomKeyListenerToView(nameInput)
            setCustomKeyListenerToView(phoneInput)
            setCustomKeyListenerToView(urlInput)

            // Handles only key-down; while the suggestion popup is open it returns false so the
            // popup handles arrows and Enter, otherwise the key moves focus along the map.
            folderInput.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                if (folderInput.isPopupShowing) return@setOnKeyListener false

                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> requestFocusOnNextView(GEMActivity.EFocusKEY.Key_UP)
                    KeyEvent.KEYCODE_DPAD_DOWN -> requestFocusOnNextView(GEMActivity.EFocusKEY.Key_DOWN)
                    KeyEvent.KEYCODE_ENTER -> requestFocusOnNextView(GEMActivity.EFocusKEY.Key_ENTER)
                    else -> false
                }
            }

            _editFavouritesViewModel.titleOfToolbar.observe(this@EditFavouriteActivity) {
                _toolbarBinding.toolbarTitle.text = it
            }

            _editFavouritesViewModel.saveButtonText.observe(this@EditFavouriteActivity) {
                _toolbarBinding.toolbarButton.text = it.uppercase(Locale.ROOT)
            }

            // The folder field gets list_item_padding as top margin while the name is invalid,
            // which leaves room for the name's error text, and no_error_margin otherwise.
            _editFavouritesViewModel.isNameValid.observe(this@EditFavouriteActivity) {
                val layoutParams = _binding.folderInputLayout.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = if (it) {
                    resources.getDimension(R.dimen.no_error_margin).toInt()
                } else {
                    resources.getDimension(R.dimen.list_item_padding).toInt()
                }
            }
        }

        setToolbar()

        setEditTexts(setAdapter())

        setContentView(_binding.root)
    }

    /**
     * Fills only the directions the map already holds; for example, DOWN from the toolbar or its
     * button goes to the name field, UP from the name field goes back to the toolbar, and the URL
     * field has no DOWN entry.
     */
    override fun defineFocusMap() {
        _binding.apply {
            focusNavMap[GEMActivity.EFocusKEY.Key_DOWN]?.let {
                it[_toolbarBinding.root] = nameInput
                it[_toolbarBinding.toolbarButton] = nameInput

                it[nameInput] = folderInput
                it[folderInput] = phoneInput
                it[phoneInput] = urlInput
            }

            focusNavMap[GEMActivity.EFocusKEY.Key_UP]?.let {
                it[nameInput] = _toolbarBinding.root

                it[folderInput] = nameInput
                it[phoneInput] = folderInput
                it[urlInput] = phoneInput
            }

            focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.let {
                it[_toolbarBinding.root] = _toolbarBinding.toolbarButton


                // ENTER on a field moves focus to that field's clear icon.
                it[nameInput] = nameClearButton
                it[folderInput] = folderClearButton
                it[phoneInput] = phoneClearButton
                it[urlInput] = urlClearButton
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false while the folder popup is open with focus keeps the base class's key
        // handling from consuming keys the popup needs.
        if (currentFocus == _binding.folderInput && _binding.folderInput.isPopupShowing) {
            return false
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()

        destroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        destroyView()
    }

    private fun destroyView() {
        // Pausing without finishing reports nothing; during finish, whichever of onPause or
        // onDestroy comes first sends the report.
        if (isFinishing && !isViewDestroyed) {
            isViewDestroyed = true
            GEMEditFavouriteView.onViewClosed(_viewId)
        }
    }

    override fun setToolbarColor() {
        //not used
    }

    /**
     * A null, empty or whitespace-only name disables save, marks the name invalid and shows a
     * native UI string, fetched through GEMSdkCall.execute, as the error; any other name clears
     * the error.
     */
    fun nameChangeListener(name: CharSequence?) {
        _toolbarBinding.toolbarButton.isEnabled = !(name.isNullOrBlank())
        _editFavouritesViewModel.isNameValid.value = !(name.isNullOrBlank())
        _binding.nameInputLayout.error = if (name.isNullOrBlank()) GEMSdkCall.execute {
            Native.getUIString(Native.TUIString.EInvalidEmail.ordinal)
        } else null
    }

    private fun setToolbar() {
        _editFavouritesViewModel.apply {
            _toolbarBinding.toolbarButton.apply {
                // Initial state comes from the view model's name; the !! throws if that LiveData
                // holds no value.
                isEnabled = nameValue.value!!.isNotEmpty()
                setOnClickListener {
                    // The values are read when the posted block runs, while finish() is called at
                    // once without waiting for it.
                    GEMSdk.post {
                        GEMEditFavouriteView.didTapSaveButton(
                            _viewId, nameValue.value!!,
                            folderValue.value!!, phoneValue.value!!, urlValue.value!!
                        )
                    }
                    finish()
                }
            }
        }
    }

    private fun setAdapter(): ArrayAdapter<String> {
        // Starts from a copy of folderItems, and getFilter is overridden so typing runs nameFilter
        // instead of the default filter.
        val adapter = object :
            ArrayAdapter<String>(
                this,
                R.layout.edit_favourite_folder_list_item,
                _editFavouritesViewModel.folderItems.toMutableList()
            ) {
            override fun getFilter(): Filter {
                return nameFilter
            }

            var nameFilter = object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    // A null or empty constraint returns the whole folderItems list itself as the
                    // result.
                    return if (constraint == null || constraint.isEmpty()) {
                        FilterResults().apply {
                            values = _editFavouritesViewModel.folderItems
                            count = _editFavouritesViewModel.folderItems.size
                        }
                    } else {
                        // Each filter run builds its own list, so a published result is never
                        // changed by a later pass.
                        val suggestions = mutableListOf<String>()
                        for (value in _editFavouritesViewModel.folderItems) {
                            // Case-insensitive prefix match in the default locale: "wo" keeps
                            // "Work" and "World" but not "Home Work".
                            if (value.lowercase(Locale.getDefault()).startsWith(
                                    constraint.toString().lowercase(Locale.getDefault())
                                )
                            ) {
                                suggestions.add(value)
                            }
                        }

                        FilterResults().apply {
                            values = suggestions
                            count = suggestions.size
                        }
                    }
                }


                @Suppress("UNCHECKED_CAST")
                override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                    // Sizes the dropdown to the match count first; with zero matches the adapter
                    // keeps its previous items and only the height drops to 0.
                    val filteredList = results.values as MutableList<String>
                    filteringFinished(filteredList.size)
                    if (results.count > 0 && results.values != null) {
                        clear()
                        for (c in filteredList) {
                            add(c)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        return adapter

    }

    private fun setEditTexts(adapter: ArrayAdapter<String>) {
        _binding.apply {
            AppUtils.showKeyboard(this@EditFavouriteActivity, nameInput)

            folderInput.setAdapter(adapter)
            // Suggestions begin filtering after the first typed character.
            folderInput.threshold = 1
            // The first dropdown height fits the full folder list, capped at three rows.
            filteringFinished(_editFavouritesViewModel.folderItemsCount)

            // Done on any field saves only when the save button is enabled; this path sends the
            // view model's viewId rather than _viewId.
            listOf<EditText>(nameInput, phoneInput, folderInput, urlInput).forEach {
                it.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (_toolbarBinding.toolbarButton.isEnabled) {
                            GEMSdk.post {
                                GEMEditFavouriteView.didTapSaveButton(
                                    _editFavouritesViewModel.viewId,
                                    _editFavouritesViewModel.nameValue.value!!,
                                    _editFavouritesViewModel.folderValue.value!!,
                                    _editFavouritesViewModel.phoneValue.value!!,
                                    _editFavouritesViewModel.urlValue.value!!
                                )
                            }
                            finish()
                        }
                    }
                    // Returning false lets the keyboard's default Done handling run as well.
                    false
                }
                it.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        // Posted so the cursor moves to the end after the focus change has been
                        // processed.
                        it.post {
                            it.setSelection(it.length())
                        }
                    }
                }

            }
            nameInput.requestFocus()
        }
    }

    internal fun filteringFinished(filteredItemsCount: Int) {
        // With height h per row: 2 matches give 2h, 0 give 0, and 5 are capped at 3h.
        if (filteredItemsCount < MAX_VISIBLE_SUGGESTIONS_NUMBER) {
            _binding.folderInput.dropDownHeight = _suggestionsItemHeight * filteredItemsCount
        } else {
            _binding.folderInput.dropDownHeight =
                _suggestionsItemHeight * MAX_VISIBLE_SUGGESTIONS_NUMBER
        }
    }
}
