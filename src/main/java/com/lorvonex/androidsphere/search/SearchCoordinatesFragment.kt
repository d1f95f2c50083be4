/*
 * Base fragment for coordinate-entry screens. It ties each registered EditText, and the selection
 * listener, to the subclass checks (validity, content, whether to show buttons), and passes the
 * results to a SearchCoordinatesActivity host as show/hide calls for its interval text, buttons
 * and coordinates summary. All activity calls are skipped when the host is some other activity.
 * Subclasses register their fields with addTextChangedListener and setFocusListener, and can react
 * through the focus-navigation hooks that the watcher calls after each text change.
 */
package com.lorvonex.androidsphere.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import androidx.fragment.app.Fragment

abstract class SearchCoordinatesFragment : Fragment() {

    var shouldClearEditTexts: Boolean = false

    protected var mTextWatcher: CoordinatesWithDegreesTextWatcher? = null

    /**
     * On any selection, the host's coordinate list is refreshed, but only once the subclass
     * reports every coordinate as valid.
     */
    protected open val itemClickedListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (areAllCoordinatesValid() && activity is SearchCoordinatesActivity) {
                    // update coordinate list
                    (activity as SearchCoordinatesActivity?)!!.updateAllCoordinatesContainer()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    abstract fun areAllCoordinatesValid(): Boolean

    abstract fun shouldShowButtonsAndCoordinatesText(): Boolean

    open fun clearEditTexts() {}

    abstract fun isAtLeastOneEditTextHavingContent(): Boolean

    /**
     * Starts each new view with the interval text and the buttons/coordinates text hidden; text
     * changes bring them back.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (activity is SearchCoordinatesActivity) {
            (activity as SearchCoordinatesActivity?)!!.hideIntervalText()
            (activity as SearchCoordinatesActivity?)!!.hideButtonsAndCoordinatesText()
        }
    }

    /**
     * While focused, a field is left-aligned with no hint; when focus leaves, it is centred and
     * shows the given hint again.
     */
    fun setFocusListener(editText: EditText, hint: String) {
        editText.onFocusChangeListener =
            View.OnFocusChangeListener { _, gainedFocus ->
                if (gainedFocus) {
                    editText.gravity = Gravity.LEFT
                    editText.hint = ""
                } else {
                    editText.gravity = Gravity.CENTER
                    editText.hint = hint
                }
            }
    }

    /**
     * The extension and the member overload compile to the same JVM signature, so the extension
     * needs its own JVM name; the same holds at the two similar annotations below.
     */
    @JvmName("setFocusListenerToReceiver")
    fun EditText.setFocusListener(hint: String) = setFocusListener(this, hint)

    @JvmName("getReceiverCoordinateIntValue")
    protected fun String?.getCoordinateIntValue(): Int = getCoordinateIntValue(this)

    /**
     * Null or empty text counts as 0; otherwise the string is parsed with toInt.
     */
    protected fun getCoordinateIntValue(coordinate: String?): Int {
        return if (!coordinate.isNullOrEmpty()) coordinate.toInt() else 0
    }

    /**
     * Null or empty gives 0.0, and text that does not parse gives Double.MAX_VALUE; for example
     * "12.5" gives 12.5 and "abc" gives Double.MAX_VALUE.
     */
    protected fun getCoordinateDoubleValue(coordinate: String?): Double {
        return if (!coordinate.isNullOrEmpty()) coordinate.toDoubleOrNull() ?: Double.MAX_VALUE else 0.0
    }

    open fun setFocusNavigationOnButtonsVisible() {}

    open fun setFocusNavigationOnButtonsHidden() {}

    @JvmName("addTextChangedListenerToReceiver")
    fun EditText.addTextChangedListener() = addTextChangedListener(this)

    fun addTextChangedListener(editText: EditText) {
        // One watcher is created and shared by every field passed here. Its gravity handling
        // applies to whichever field holds focus and owns the edited text.
        if (mTextWatcher == null) {
            mTextWatcher = CoordinatesWithDegreesTextWatcher(editText)
        }
        editText.addTextChangedListener(mTextWatcher)
    }

    inner class CoordinatesWithDegreesTextWatcher(private val editText: EditText) :
        TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence, start: Int, count: Int,
            after: Int
        ) {
        }

        /**
         * When all fields are valid, the interval text is hidden, the list is refreshed, and the
         * buttons and focus navigation are switched together based on
         * shouldShowButtonsAndCoordinatesText. Otherwise the interval text is shown and the
         * buttons are hidden.
         */
        override fun onTextChanged(
            charSequence: CharSequence, start: Int, before: Int,
            count: Int
        ) {
            if (activity is SearchCoordinatesActivity) {
                if (areAllCoordinatesValid()) {
                    val currentActivity = activity as SearchCoordinatesActivity?
                    val currentFragment = this@SearchCoordinatesFragment
                    currentActivity!!.hideIntervalText()
                    currentActivity.updateAllCoordinatesContainer()
                    if (shouldShowButtonsAndCoordinatesText()) {
                        currentActivity.showButtonsAndCoordinatesText()
                        currentFragment.setFocusNavigationOnButtonsVisible()
                    } else {
                        currentActivity.hideButtonsAndCoordinatesText()
                        currentFragment.setFocusNavigationOnButtonsHidden()
                    }
                } else {
                    (activity as SearchCoordinatesActivity?)!!.showIntervalsText()
                    (activity as SearchCoordinatesActivity?)!!.hideButtonsAndCoordinatesText()
                }
            }
        }

        override fun afterTextChanged(editable: Editable) {
            val focusedEditText = view?.findFocus() as? EditText
            // Checking identity ensures only the field that owns this Editable is realigned:
            // centred when it has text, start-aligned when empty.
            if (focusedEditText != null && focusedEditText.text === editable) {
                if (editable.isNotEmpty()) {
                    focusedEditText.gravity = Gravity.CENTER
                } else {
                    focusedEditText.gravity = Gravity.START
                }
            }

            // Hides everything only once the edited field is empty and no other field has content.
            if (editable.isEmpty() && !isAtLeastOneEditTextHavingContent() && activity is SearchCoordinatesActivity) {
                (activity as SearchCoordinatesActivity?)!!.hideButtonsAndCoordinatesText()
                (activity as SearchCoordinatesActivity?)!!.hideIntervalText()
            }
        }
    }
}
