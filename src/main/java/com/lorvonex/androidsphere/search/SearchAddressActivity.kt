package com.lorvonex.androidsphere.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.databinding.SearchAddressViewBinding
import com.lorvonex.androidsphere.search.model.SearchAddressListItem
import com.lorvonex.androidsphere.search.viewmodel.SearchAddressViewModel
import com.lorvonex.androidsphere.search.viewmodel.TAddressField
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import com.lorvonex.androidsphere.utils.setIsVisible
import java.lang.ref.WeakReference

/**
 * This is a public top-level constant, so it can be used outside this file and package.
 */
const val SCREEN_ROTATED_TAG = "SCREEN_ROTATED"

/**
 * The address search that the engine opens through GEMAddressSearchView: the user picks the state (where the
 * country has them), city, street and then a street number or an intersection, each from the engine's results
 * for the text typed, and searches the address built so far.
 */
class SearchAddressActivity : GEMActivity(), ItemListener {
    private var viewId = 0L
    lateinit var binding: SearchAddressViewBinding
    private lateinit var searchAddressViewModel: SearchAddressViewModel
    private val addressSearchAdapter = AddressSearchAdapter(this)

    companion object {
        /**
         * The result the search button takes: the first row of the latest results, null when there are none.
         */
        var selectedItem: SearchAddressListItem? = null

        private var current: WeakReference<SearchAddressActivity>? = null

        /**
         * Lets the results list take a tap again (the adapter ignores taps after the first one).
         */
        fun setClickable(clickable: Boolean) {
            current?.get()?.addressSearchAdapter?.listItemClicked = !clickable
        }

        /** The address fields in the order the user fills them, at their TAddressField ordinals. */
        private val fieldsOrder = TAddressField.values().toList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewId = intent.getLongExtra("viewId", 0L)
        GEMAddressSearchView.registerActivity(viewId, this)
        current = WeakReference(this)

        binding = SearchAddressViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        searchAddressViewModel =
            ViewModelProvider(this, GEMViewModelFactory(viewId))[SearchAddressViewModel::class.java]
        binding.lifecycleOwner = this
        binding.viewModel = searchAddressViewModel

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        binding.addressSearchList.layoutManager = LinearLayoutManager(this)
        binding.addressSearchList.adapter = addressSearchAdapter
        searchAddressViewModel.searchAddressList.observe(this) { list ->
            addressSearchAdapter.submitList(list)
            setClickable(true)
            // The typed text is valid while it matches something (an empty text always is).
            searchAddressViewModel._isInputValid.value =
                list.isNotEmpty() || binding.input.text.isNullOrEmpty()
        }
        searchAddressViewModel.isInputValid.observe(this) { valid ->
            binding.addressSearchButton.isEnabled = valid
        }

        // A rotation keeps the fields chosen so far; a new screen starts at the first field.
        if (savedInstanceState?.getBoolean(SCREEN_ROTATED_TAG) != true) {
            searchAddressViewModel.resetChips()
            searchAddressViewModel.resetCurrentField(searchAddressViewModel.hasState)
            searchAddressViewModel.previousInputText = ""
            searchAddressViewModel.performSearch("")
        }
        searchAddressViewModel.setCurrentHint(searchAddressViewModel.currentField.value)
        searchAddressViewModel.getFlagBitmap()
        refreshChips()

        binding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                if (text != searchAddressViewModel.previousInputText) {
                    searchAddressViewModel.previousInputText = text
                    searchAddressViewModel.performSearch(text)
                }
            }
        })
        binding.input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchButton()
                true
            } else false
        }
        setCustomKeyListenerToView(binding.input)

        binding.addressSearchButton.setOnClickListener { onSearchButton() }
        binding.searchFlagIcon.setOnClickListener { searchAddressViewModel.flagWasClicked() }
        binding.addressCopyButton.setOnClickListener {
            AppUtils.copyTextToClipboard(this, searchAddressViewModel.returnAddressString())
        }
        binding.addressShareButton.setOnClickListener {
            AppUtils.shareMessage(this, searchAddressViewModel.returnAddressString())
        }
        binding.swapIcon.setOnClickListener { swapNumberAndIntersection() }

        listOf(
            binding.stateClearButton, binding.cityClearButton, binding.streetClearButton,
            binding.numberClearButton, binding.intersectionClearButton
        ).forEachIndexed { row, clearButton ->
            clearButton.setOnClickListener { goBackToField(fieldsOrder[row]) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SCREEN_ROTATED_TAG, true)
    }

    override fun onResume() {
        super.onResume()
        // Back from the screen that the chosen address opened: the results take taps again.
        if (searchAddressViewModel.getNavigated()) {
            searchAddressViewModel.setNavigated(false)
            setClickable(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (current?.get() == this) {
            current = null
        }
        // A configuration change keeps the registration: the new activity registers under the same id.
        if (isFinishing) {
            GEMAddressSearchView.unregisterActivity(viewId)
            GEMApplication.uiHandler.postDelayed({ GEMAddressSearchView.onViewClosed(viewId) }, 200)
        }
    }

    /**
     * A tapped result becomes the field's value and the next field is asked for.
     */
    override fun onItemCLicked(position: Int) {
        val item = searchAddressViewModel.searchAddressList.value?.getOrNull(position) ?: return
        val field = searchAddressViewModel.currentField.value
        val isLastField = field == TAddressField.EAFStreetNumber || field == TAddressField.EAFIntersection
        selectedItem = item
        searchAddressViewModel.setChipTextValue(item.text)
        searchAddressViewModel.didTapItem(position)
        if (isLastField) {
            searchAddressViewModel.setNavigated(true)
        }
        searchAddressViewModel.setNextField()
        onFieldChanged(searchForNextField = !isLastField)
    }

    private fun onSearchButton() {
        val row = searchAddressViewModel.searchAddressList.value?.indexOf(selectedItem) ?: -1
        searchAddressViewModel.setNavigated(true)
        searchAddressViewModel.didTapSearchButton(maxOf(row, 0))
    }

    /**
     * Street number and intersection are the two ways to end an address; the swap button goes from one to the
     * other.
     */
    private fun swapNumberAndIntersection() {
        val toIntersection = searchAddressViewModel.currentField.value == TAddressField.EAFStreetNumber
        searchAddressViewModel.shouldSelectIntersection = toIntersection
        searchAddressViewModel.currentField.value =
            if (toIntersection) TAddressField.EAFIntersection else TAddressField.EAFStreetNumber
        searchAddressViewModel.setCurrentText("")
        onFieldChanged(searchForNextField = true)
    }

    /**
     * A chosen part's clear button clears it and every later part, and asks for that field again.
     */
    private fun goBackToField(field: TAddressField) {
        for (later in fieldsOrder.subList(fieldsOrder.indexOf(field), fieldsOrder.size)) {
            searchAddressViewModel.currentField.value = later
            searchAddressViewModel.setChipTextValue(null)
        }
        searchAddressViewModel.currentField.value = field
        searchAddressViewModel.setCurrentText("")
        onFieldChanged(searchForNextField = true)
    }

    private fun onFieldChanged(searchForNextField: Boolean) {
        searchAddressViewModel.setCurrentHint(searchAddressViewModel.currentField.value)
        refreshChips()
        if (searchForNextField) {
            searchAddressViewModel.previousInputText = ""
            searchAddressViewModel.performSearch("")
        }
    }

    /** Shows the card of each part chosen so far, and the swap button while an address can end. */
    private fun refreshChips() {
        listOf(
            binding.stateCardView, binding.cityCardView, binding.streetCardView,
            binding.numberCardView, binding.intersectionCardView
        ).forEachIndexed { row, card ->
            card.setIsVisible(!searchAddressViewModel.getChipTextAt(row).isNullOrEmpty())
        }
        val field = searchAddressViewModel.currentField.value
        binding.swapButton.setIsVisible(
            field == TAddressField.EAFStreetNumber || field == TAddressField.EAFIntersection
        )
    }

    fun refreshItems() {
        searchAddressViewModel.loadList()
    }

    fun refreshCountryFlag() {
        searchAddressViewModel.getFlagBitmap()
        searchAddressViewModel.resetChips()
        searchAddressViewModel.resetCurrentField(searchAddressViewModel.hasState)
        searchAddressViewModel.setCurrentText("")
        onFieldChanged(searchForNextField = true)
    }

    fun showBusyIndicator() {
        binding.searchAddressProgressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        binding.searchAddressProgressBar.visibility = View.INVISIBLE
    }
}
