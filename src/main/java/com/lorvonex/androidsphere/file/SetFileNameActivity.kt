/*
 * Shows a dialog-style screen where the user edits a file name for the native view whose id comes
 * from the launching intent. It registers itself with GEMSetFileNameView so native code can finish
 * it, and it binds a view model built for that id. Changes to the name switch the Done button on
 * or off. Done, or the keyboard's done action, sends the name to native code through GEMSdk.post.
 * Once the activity is finishing, the first of onPause or onDestroy to run reports the close,
 * which also unregisters the activity.
 */
package com.lorvonex.androidsphere.file

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.internal.CheckableImageButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.EditFavouriteToolbarBinding
import com.lorvonex.androidsphere.databinding.SetFileNameActivityBinding
import com.lorvonex.androidsphere.file.viewmodel.SetFileNameViewModel
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

class SetFileNameActivity : GEMActivity() {
    private lateinit var _binding: SetFileNameActivityBinding
    private lateinit var _toolbarBinding: EditFavouriteToolbarBinding

    /**
     * Stays 0 until onCreate reads the intent extra, and the lazy view model factory captures it,
     * so the view model must not be touched before that read.
     */
    internal var _viewId: Long = 0
    /**
     * Both onPause and onDestroy call destroyView while finishing, and this flag keeps
     * onViewClosed from running twice.
     */
    private var isViewDestroyed = false
    internal val _setFileNameViewModel: SetFileNameViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(_viewId)).get(SetFileNameViewModel::class.java)
    }

    /**
     * The text field's end-icon button, looked up by the Material library id, which serves as the
     * Enter target in the focus map.
     */
    private val clearButton: CheckableImageButton by lazy {
        _binding.renameFileInputLayout.findViewById(com.google.android.material.R.id.text_input_end_icon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        isDialogActivity = true
        super.onCreate(savedInstanceState)

        setFinishOnTouchOutside(false)
        _binding = SetFileNameActivityBinding.inflate(layoutInflater)
        _toolbarBinding = _binding.setFileNameToolbar

        // Set custom tool bar
        setSupportActionBar(_toolbarBinding.root)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_highlight_off)
        }
        // Get view ID
        _viewId = intent.getLongExtra("viewId", 0L)

        // Hold a link to this activity (for later use)
        GEMSetFileNameView.registerActivity(_viewId, this)

        // Lets data binding observe the view model's LiveData, and this is also the first access
        // that creates the view model, after _viewId is set.
        _binding.lifecycleOwner = this
        _binding.viewModel = _setFileNameViewModel

        val renameFileInput = _binding.renameFileInput
        setCustomKeyListenerToView(renameFileInput)

        clearButton.setOnFocusChangeListener(null)

        // This observer is used to enable/disable the done button
        _setFileNameViewModel.fileName.observe(this) {
            // An empty name disables Done: clearing the field to "" greys it out, and typing one
            // character enables it again.
            _toolbarBinding.toolbarButton.isEnabled = it.isNotEmpty()
        }

        _setFileNameViewModel.toolbarTitle.observe(this) {
            _toolbarBinding.toolbarTitle.text = it
        }

        _setFileNameViewModel.doneButtonText.observe(this) {
            _toolbarBinding.toolbarButton.text = it.uppercase()
        }

        _toolbarBinding.toolbarButton.setOnClickListener {
            GEMSdk.post {
                // The name is read when the posted block runs, not at tap time, and this path
                // leaves closing to native code.
                GEMSetFileNameView.didTapDoneButton(_viewId, _setFileNameViewModel.fileName.value!!)
            }
        }

        renameFileInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                GEMSdk.post {
                    GEMSetFileNameView.didTapDoneButton(_viewId, _setFileNameViewModel.fileName.value!!)
                }
                // Unlike the toolbar button, this path finishes the activity itself, and returning
                // false still lets the default editor handling run.
                this@SetFileNameActivity.finish()
            }
            false
        }

        // Place the cursor at the end of the text once the field gets focus
        renameFileInput.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                (v as EditText).postDelayed({
                    v.setSelection(v.length())
                }, 100)
            }
        }

        renameFileInput.requestFocus()

        setContentView(_binding.root)
    }

    /**
     * Fills the base class's per-key maps from a focused view to the view that key should move
     * focus to.
     */
    override fun defineFocusMap() {
        focusNavMap[GEMActivity.EFocusKEY.Key_DOWN]?.also { mapForKeyDown ->
            mapForKeyDown[_toolbarBinding.root] = _binding.renameFileInput
            mapForKeyDown[_toolbarBinding.toolbarButton] = _binding.renameFileInput
        }

        focusNavMap[GEMActivity.EFocusKEY.Key_UP]?.also { mapForKeyUp ->
            mapForKeyUp[_binding.renameFileInput] = _toolbarBinding.root
        }

        focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.also { mapForKeyEnter ->
            mapForKeyEnter[_toolbarBinding.root] = _toolbarBinding.toolbarButton
            mapForKeyEnter[_binding.renameFileInput] = clearButton // clear button from text field
        }
    }

    /**
     * Left empty, so the base class's toolbar coloring is not applied to this dialog.
     */
    override fun setToolbarColor() {
        // We don't call super's setToolbarColor
    }

    override fun onPause() {
        super.onPause()
        destroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyView()
    }

    private fun destroyView()
    {
        // A pause without finishing, for example when another activity covers this one, does not
        // tell native code the view closed.
        if (this.isFinishing && !isViewDestroyed) {
            isViewDestroyed = true

            // Notify the view's controller
            GEMSetFileNameView.onViewClosed(_viewId)
        }
    }
}
