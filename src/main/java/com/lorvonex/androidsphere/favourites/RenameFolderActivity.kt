/*
 * Shows a dialog-style screen for renaming a folder, bound to a view model keyed by a view id
 * passed in the intent. The id is read and registered with GEMRenameFolderView in onCreate before
 * the lazy view model is first touched, so the factory receives it. The toolbar button and the
 * keyboard's done action both post the current name to GEMRenameFolderView through GEMSdk.post and
 * then finish. Closing is reported once, from onPause or onDestroy, and only while the activity is
 * finishing.
 */
package com.lorvonex.androidsphere.favourites

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.internal.CheckableImageButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.EditFavouriteToolbarBinding
import com.lorvonex.androidsphere.databinding.RenameFolderActivityBinding
import com.lorvonex.androidsphere.favourites.viewmodel.RenameFolderViewModel
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

class RenameFolderActivity : GEMActivity() {
    private lateinit var _binding: RenameFolderActivityBinding
    private lateinit var _toolbarBinding: EditFavouriteToolbarBinding
    var _viewId = 0L
    private var isViewDestroyed = false

    /**
     * Lazy so it is built only after _viewId has been read from the intent; touching it earlier
     * would pass 0 to the factory.
     */
    private val _renameFolderViewModel: RenameFolderViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(_viewId))[RenameFolderViewModel::class.java]
    }

    private val clearButton by lazy {
        // Looks up the input layout's end icon by the Material library id; lazy because _binding
        // exists only once onCreate has run.
        _binding.renameFolderInputLayout.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
    }

    // Keeps the toolbar colour defined by the layout.
    override fun setToolbarColor() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        isDialogActivity = true
        super.onCreate(savedInstanceState)
        // Touches outside the dialog do not close it.
        setFinishOnTouchOutside(false)

        _binding = RenameFolderActivityBinding.inflate(layoutInflater)
        _toolbarBinding = _binding.renameFolderToolbar

        setSupportActionBar(_toolbarBinding.root)
        with(supportActionBar) {
            this?.setDisplayHomeAsUpEnabled(true)
            this?.setHomeAsUpIndicator(R.drawable.ic_highlight_off)
        }

        // Falls back to 0 when the extra is missing.
        _viewId = intent.getLongExtra("viewId", 0)
        GEMRenameFolderView.registerActivity(_viewId, this)

        _binding.apply {
            lifecycleOwner = this@RenameFolderActivity
            viewModel = _renameFolderViewModel

            renameFolderInput.setCustomKeyListenerToView()

            (clearButton as View).onFocusChangeListener = null
        }

        _renameFolderViewModel.toolbarTitle.observe(this) {
            _toolbarBinding.toolbarTitle.text = it
        }

        _renameFolderViewModel.doneButtonText.observe(this) {
            _toolbarBinding.toolbarButton.text = it.uppercase()
        }

        _toolbarBinding.toolbarButton.setOnClickListener {
            GEMSdk.post {
                // The name is read inside the posted block, so it is the value at the time GEMSdk
                // runs the block, not at the time of the tap.
                GEMRenameFolderView.didTapDoneButton(_viewId, _renameFolderViewModel.currentName.value!!)
            }
            finish()
        }

        _binding.renameFolderInput.apply {
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    GEMSdk.post {
                        GEMRenameFolderView.didTapDoneButton(_viewId, _renameFolderViewModel.currentName.value!!)
                    }
                    finish()
                }

                // Returning false lets the editor's default handling of the action run as well.
                false
            }
            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    val editText = view as EditText
                    // Moves the cursor to the end 50 ms later, after the focus change has been
                    // processed.
                    editText.postDelayed({
                        editText.setSelection(editText.length())
                    }, 50)
                }
            }
            requestFocus()
        }

        setContentView(_binding.root)
    }

    override fun defineFocusMap() {
        _binding.apply {
            // Entries are added only if the map already holds this key; DOWN from the toolbar or
            // its button leads to the input.
            focusNavMap[EFocusKEY.Key_DOWN]?.apply {
                set(_toolbarBinding.root, renameFolderInput)
                set(_toolbarBinding.toolbarButton, renameFolderInput)
            }

            focusNavMap[EFocusKEY.Key_UP]?.apply {
                set(renameFolderInput, _toolbarBinding.root)
            }

            // ENTER on the toolbar goes to its button, and on the input goes to the clear icon.
            focusNavMap[EFocusKEY.Key_ENTER]?.apply {
                set(_toolbarBinding.root, _toolbarBinding.toolbarButton)
                set(renameFolderInput, clearButton)
            }
        }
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
        // isFinishing keeps an ordinary pause from reporting a close; the flag stops onPause
        // followed by onDestroy from reporting it twice.
        if (isFinishing && !isViewDestroyed) {
            isViewDestroyed = true
            GEMRenameFolderView.onViewClosed(_viewId)
        }
    }
}
