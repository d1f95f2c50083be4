/*
 * Base activity that styles a Material SearchView's toolbar as a search bar with a back button, an
 * optional text listener and up to three edit buttons. setupToolbar inflates search_toolbar_menu
 * before calling setToolbarEditButtons, which looks up those menu items, so the inflate must come
 * first. Button bitmaps and the hint come from ListEditButtonsViewModel, and each button click
 * reaches the subclass through onEditButtonClick with the button's index.
 */
package com.lorvonex.androidsphere.list

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.search.SearchView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity

abstract class ListEditButtonsActivity : GEMActivity()
{
	/**
	 * Passing withTextChangedListener = false leaves text handling to the caller, and
	 * onSearchBarTextChanged is then never called from here.
	 */
	protected fun setupToolbar(
		viewModelListEditButtons: ListEditButtonsViewModel, searchView: SearchView, withTextChangedListener: Boolean = true   // Add text changed listener as default
	) {
		// Set search bar and toolbar
		val actionbarHorizontalPadding = searchView.resources.getDimension(R.dimen.nav_bottom_bar_horizontal_padding).toInt()
		// Both paddings are subtracted twice from the toolbar height to size the editor layout
		// below.
		val actionbarSmallPadding = searchView.resources.getDimension(R.dimen.app_widget_small_padding).toInt()

		// Toolbar
		val toolbar = searchView.toolbar
		// The navigation (back) button simply finishes the activity.
		toolbar.setNavigationOnClickListener { finish() }
		toolbar.setBackgroundResource(R.color.toolbar_bar_color)

		// Back button
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white)
		val navIcon = toolbar.navigationIcon
		navIcon?.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

		// The toolbar's parent must be a FrameLayout; it is resized to the toolbar_height
		// dimension.
		val frameLayoutParams : ViewGroup.LayoutParams = (toolbar.parent as FrameLayout).layoutParams
		frameLayoutParams.height = toolbar.resources.getDimension(R.dimen.toolbar_height).toInt()

		// Search view clear button
		val clearIconView: ImageButton = searchView.findViewById(com.google.android.material.R.id.open_search_view_clear_button)
		clearIconView.setColorFilter(ContextCompat.getColor(this, R.color.color_on_background))

		// Search view menu
		searchView.inflateMenu(R.menu.search_toolbar_menu)
		// Edit text
		val searchEditText = searchView.editText
		// Only tablets get an explicit text size; getDimension returns pixels, hence
		// COMPLEX_UNIT_PX.
		if (searchEditText.resources.getBoolean(R.bool.isTablet)) {
			searchView.editText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchEditText.resources.getDimension(R.dimen.standard_text_size_dp))
		}
		var drawable = ContextCompat.getDrawable(this, R.drawable.ic_search_gray)
		drawable?.colorFilter = PorterDuffColorFilter(
			ContextCompat.getColor(this, R.color.color_on_surface_variant),
			PorterDuff.Mode.SRC_ATOP
		)


		searchEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
		// The same horizontal padding separates the search icon from the typed text.
		searchEditText.compoundDrawablePadding = actionbarHorizontalPadding

		val searchHint = viewModelListEditButtons.searchBarHint

		// Editor layout (parent of search view)
		val searchViewEditorLayout = searchEditText.parent as View
		// Update search view height here
		searchViewEditorLayout.layoutParams.height = searchViewEditorLayout.resources.getDimension(R.dimen.toolbar_height).toInt() - (2 * actionbarHorizontalPadding) - (2 * actionbarSmallPadding)

		(searchViewEditorLayout.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = searchViewEditorLayout.resources.getDimension(R.dimen.big_padding).toInt()
		// The editor height set above is the toolbar height minus twice each padding; with 56, 8
		// and 4 px that is 56 − 16 − 8 = 32 px.
		searchViewEditorLayout.setBackgroundResource(R.drawable.toolbar_background_with_padding)

		ViewCompat.setElevation(searchViewEditorLayout, searchViewEditorLayout.resources.getDimension(com.google.android.material.R.dimen.cardview_default_elevation))

		// The hint is parsed as HTML, so markup in searchBarHint is rendered rather than shown
		// literally.
		searchView.hint = HtmlCompat.fromHtml(searchHint, HtmlCompat.FROM_HTML_MODE_LEGACY)

		if (withTextChangedListener) {
			searchView.editText.addTextChangedListener(object: TextWatcher {
				override fun beforeTextChanged(aCharSequence: CharSequence?, aStart: Int, aCount: Int, aAfter: Int) {}

				override fun onTextChanged(aCharSequence: CharSequence?, aStart: Int, aBefore: Int, aCount: Int) {
					   // Each edit forwards the whole current text, not just the changed range.
					   onSearchBarTextChanged(aCharSequence.toString())
				   }

				   override fun afterTextChanged(aEditable: Editable?) {}
			   }
			   )
		}

		// Setup edit buttons from search toolbar menu
		val menu = searchView.toolbar
		// Relies on the menu inflated earlier in this method.
		setToolbarEditButtons(viewModelListEditButtons, menu)
	}

	open fun onSearchBarTextChanged(aItemsFilter: String) {}

	abstract fun onEditButtonClick(aButtonIndex: Int)

	protected fun setToolbarEditButtons(viewModelListEditButtons: ListEditButtonsViewModel, menu: Toolbar) {
		val editOrDoneButton = menu.menu.findItem(R.id.edit_or_done_button)
		val selectDeselectAllButton = menu.menu.findItem(R.id.select_deselect_all_button)
		val deleteAllButton = menu.menu.findItem(R.id.delete_icon)

		// The edit/done button shows only when the view model supplies at least one button; the
		// other two start hidden and are shown by the loop.
		editOrDoneButton.isVisible = viewModelListEditButtons.toolbarButtonsList.isEmpty() == false
		selectDeselectAllButton.isVisible = false
		deleteAllButton.isVisible = false
		val toolbarButtonsList = viewModelListEditButtons.toolbarButtonsList
		// Index 0 sets the edit/done button, whose icon is cleared for a null bitmap while it
		// stays clickable. Index 1 shows select/deselect only when its bitmap is non-null. Every
		// later index reuses the delete button, so the last one wins. For [a, null, c], edit shows
		// a, select stays hidden and delete shows c with index 2.
		for ((btnIndex, bmp) in toolbarButtonsList.withIndex()) {
			when (btnIndex) {
				0 -> {
					val img = editOrDoneButton.actionView?.findViewById<MaterialButton>(R.id.image_button)
					img?.icon = if (bmp != null) BitmapDrawable(resources, bmp) else null
					// The lambda captures btnIndex, so the subclass receives the view model's list
					// position.
					img?.setOnClickListener{ onEditButtonClick(btnIndex) }
		        }
				1 -> {
					bmp?.let {
						val img = selectDeselectAllButton.actionView?.findViewById<MaterialButton>(R.id.image_button)
						img?.setIcon(BitmapDrawable(resources, bmp))
						img?.setOnClickListener{ onEditButtonClick(btnIndex) }
						selectDeselectAllButton.isVisible = true
					}
				}
				else -> {
					bmp?.let {
						val img = deleteAllButton.actionView?.findViewById<MaterialButton>(R.id.image_button)
						img?.setIcon(BitmapDrawable(resources, bmp))
						img?.setOnClickListener{ onEditButtonClick(btnIndex) }
					}
					// The delete button is made visible for any index ≥ 2, even when its bitmap is
					// null and no icon or listener was set.
					deleteAllButton.isVisible = true
				}
		    }
		}
	}
}
