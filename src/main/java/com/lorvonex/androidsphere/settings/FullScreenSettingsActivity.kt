/*
 * Shows settings full screen in one of two layouts, chosen by the view model's hasSearchBar flag.
 * With a search bar, the plain toolbar and its container are hidden, and the Material SearchView
 * is styled to act as the toolbar. Each text change in that layout is posted to the SDK as a
 * filter for this view's id. Without a search bar, the regular toolbar becomes the action bar with
 * a back arrow and shows the title when it is non-empty. defineFocusMap links the search input,
 * its clear button and the results list for key navigation, and does so only in the search-bar
 * layout.
 */
package com.lorvonex.androidsphere.settings

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.search.SearchView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.utils.AppUtils

class FullScreenSettingsActivity: BaseSettingsActivity() {

    // ------------------------------------------------------------- Override Methods ----------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding and settingsViewModel are read only after this call.
        super.onCreate(savedInstanceState)

        // If has search bar
        if (settingsViewModel.hasSearchBar) {

            binding.apply {
                settingsToolbar.visibility = View.GONE
                linearContainer.visibility = View.GONE

                searchView.apply {
                    setupSearchViewToolbar(this)
                    visibility = View.VISIBLE
                    // SearchView keeps its own shown state apart from View visibility, so both are
                    // set here; the else branch clears both the same way.
                    setVisible(true)

                    setCustomKeyListenerToView(this.editText)
                }

                // Hide keyboard when touching the list
                binding.searchViewSettingsList.setOnTouchListener { _, _ ->
                    AppUtils.hideKeyboard(this@FullScreenSettingsActivity)
                    // Returning false leaves the touch unconsumed, so the list still scrolls and
                    // handles taps after the keyboard is hidden.
                    false
                }
            }
        }
        // Doesn't have search bar
        else {
            binding.apply {
                searchView.visibility = View.GONE
                searchView.setVisible(false)

                settingsToolbar.visibility = View.VISIBLE
                linearContainer.visibility = View.VISIBLE
            }

            setSupportActionBar(binding.settingsToolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // The white arrow replaces the default up indicator, which shows only because
            // home-as-up was enabled on the line above.
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)

            // Settings screen title
            if (settingsViewModel.title.isNotEmpty()) {
                // The title text is set only when it is non-empty; an empty title leaves the title
                // view as the layout defines it.
                binding.settingsToolbar.visibility = View.VISIBLE
                binding.settingsToolbarTitle.visibility = View.VISIBLE
                binding.settingsToolbarTitle.text = settingsViewModel.title
            }
        }
    }

    // ---------------------------------------------------- Private Methods --------------------------------------------------------------------

    private fun setupSearchViewToolbar(searchView: SearchView) {
        // Both values are pixel dimensions truncated to Int; they size the search box below and
        // set the gap between the icon and the text.
        val margin = searchView.resources.getDimension(R.dimen.nav_bottom_bar_horizontal_padding).toInt()
        val padding = searchView.resources.getDimension(R.dimen.app_widget_small_padding).toInt()

        searchView.toolbar.apply {
            // The search toolbar's navigation button finishes the activity, so it acts as back.
            setNavigationOnClickListener { finish() }
            this.setBackgroundResource(R.color.toolbar_bar_color)

            this.setNavigationIcon(R.drawable.ic_arrow_back_white)
            // SRC_IN keeps the icon's shape from its alpha and paints every visible pixel white,
            // whatever colors the drawable had.
            this.navigationIcon?.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            (parent as FrameLayout).layoutParams.height = this.resources.getDimension(R.dimen.toolbar_height).toInt()
        }

        // Change the color of the clear button from the searchView
        searchView.findViewById<ImageButton>(com.google.android.material.R.id.open_search_view_clear_button).colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this, R.color.color_on_background), PorterDuff.Mode.SRC_ATOP)

        // Change the size of the input text
        if (searchView.editText.resources.getBoolean(R.bool.isTablet)) {
            // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to
            // avoid scaling it a second time; on phones the default size is kept.
            searchView.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchView.editText.resources.getDimension(R.dimen.standard_text_size_dp))
        }

        ///Change icon's color and the size of padding
        searchView.editText.apply {
            // The tinted search icon goes at the start of the input; the ?.apply tints it only if
            // the drawable loads, and otherwise no start icon is set.
            this.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this@FullScreenSettingsActivity, R.drawable.ic_search_gray)
                    ?.apply {
                        ContextCompat.getColor(this@FullScreenSettingsActivity, R.color.color_on_surface_variant)
                            .let { PorterDuffColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
                            .also { colorFilter = it }
                    }, null, null, null
            )
            this.compoundDrawablePadding = margin
        }

        //Change searchView height, margin and background
        (searchView.editText.parent as View).apply {
            // The box height is the toolbar height minus the margin and padding on both sides; for
            // example, toolbar 56px, margin 8px and padding 4px give 56 - 16 - 8 = 32px.
            this.layoutParams.height = this.resources.getDimension(R.dimen.toolbar_height).toInt() - margin * 2 - padding * 2
            (this.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = this.resources.getDimension(R.dimen.big_padding).toInt()
            this.setBackgroundResource(R.drawable.toolbar_background_with_padding)
            ViewCompat.setElevation(this, this.resources.getDimension(com.google.android.material.R.dimen.cardview_default_elevation))
        }

        // Set hint
        searchView.hint = settingsViewModel.searchHint

        // Register for listening text changing
        searchView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Forward the filter text to the SDK
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The text is copied to a String here, so the posted task gets a fixed value
                // rather than the live text of the field.
                val text = s.toString()
                // viewId tells the SDK which settings view to filter; this runs on every
                // keystroke, including when the text is cleared.
                GEMSdk.post { GEMSettingsView.didChangeFilterView(viewId, text) }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * The ?. calls add nothing if the map holds no table for a direction key.
     */
    override fun defineFocusMap() {
        if (settingsViewModel.hasSearchBar) {
            val searchViewInputText = binding.searchView.editText
            val clearButton = findViewById<ImageButton>(com.google.android.material.R.id.open_search_view_clear_button)

            // SearchView -> Right -> Clear Button
            focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT]?.put(searchViewInputText, clearButton)

            // SearchView -> Down -> Settings List
            focusNavMap[GEMActivity.EFocusKEY.Key_DOWN]?.apply {
                // Pressing down from either the input or the clear button moves focus to the
                // results list.
                put(searchViewInputText, binding.searchViewSettingsList)
                put(clearButton, binding.searchViewSettingsList)
            }
        }
    }
}
