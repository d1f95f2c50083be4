/*
 * Base activity for pager screens that pairs a Material SearchView toolbar and a TabLayout with a
 * ViewPager2, taking its edit-button bitmaps and tab icons from a PagerEditButtonsViewModel.
 * setupToolbar styles the search bar, forwards typed text to onSearchBarTextChanged and ends by
 * calling setToolbarEditButtons. That method shows or hides three menu items from the page's entry
 * in toolbarButtonsMap and routes their clicks to onEditButtonClick with the page and the button's
 * list index. setTabLayout loads the tab icons, attaches the mediator, tints the selected tab and
 * keeps currentPage in step with the selection before it calls setToolbarViews. The view model's
 * data is read as it stands, so each page's button list should be built before the toolbar is set
 * up.
 */
package com.lorvonex.androidsphere.pager

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton
import com.google.android.material.search.SearchView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication

abstract class PagerEditButtonsActivity : GEMActivity() {
    /**
     * Index of the selected tab, set to 0 by setTabLayout and updated on selection; setupToolbar
     * and setToolbarEditButtons ignore it and take their page as a parameter.
     */
    var currentPage = 0

    protected fun setupToolbar(page: Int, viewModel: PagerEditButtonsViewModel, searchView: SearchView, withTextChangedListener: Boolean = true) {
        // Both paddings feed the search field's container height below, and the horizontal one
        // also sets the gap beside the search icon.
        val searchBarHorizontalPadding = searchView.resources.getDimension(R.dimen.nav_bottom_bar_horizontal_padding).toInt()
        val searchBarSidePadding = searchView.resources.getDimension(R.dimen.app_widget_small_padding).toInt()

        val toolbar = searchView.toolbar
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setBackgroundResource(R.color.toolbar_bar_color)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white)
        toolbar.navigationIcon?.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
        // The cast assumes the toolbar's direct parent is a FrameLayout and throws
        // ClassCastException otherwise; that parent is forced to the toolbar height.
        val frameLayout = toolbar.parent as FrameLayout
        frameLayout.layoutParams.height = toolbar.resources.getDimension(R.dimen.toolbar_height).toInt()
        // Uses the Material library's own id for the SearchView clear button, so this lookup
        // relies on that library's internal layout.
        val clearButton: ImageButton = searchView.findViewById(com.google.android.material.R.id.open_search_view_clear_button)
        clearButton.setColorFilter(ContextCompat.getColor(this, R.color.color_on_background))
        // This menu supplies the edit_or_done_button, select_deselect_all_button and delete_icon
        // items that setToolbarEditButtons looks up, so it must be inflated before that call at
        // the end.
        searchView.inflateMenu(R.menu.search_toolbar_menu)

        val editText = searchView.editText
        // Only tablets get an explicit text size; it is applied as pixels because getDimension
        // already returns pixels.
        if (editText.resources.getBoolean(R.bool.isTablet))
            searchView.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.resources.getDimension(R.dimen.standard_text_size_dp))
        editText.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat
                .getDrawable(
                    this,
                    R.drawable.ic_search_gray
                )
                ?.apply {
                    colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(
                            this@PagerEditButtonsActivity,
                            R.color.color_on_surface_variant
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }, null, null, null
        )
        editText.setCompoundDrawablePadding(searchBarHorizontalPadding)
        val editTextParent = editText.parent as View
        // The container height is the toolbar height minus both paddings on each side; for
        // example, a 56px toolbar with 8px and 4px paddings gives 56 - 16 - 8 = 32px. The margin
        // cast on the next line assumes MarginLayoutParams.
        editTextParent.layoutParams.height =
            editTextParent.resources.getDimension(R.dimen.toolbar_height).toInt() - 2 * searchBarHorizontalPadding - 2 * searchBarSidePadding
        (editTextParent.layoutParams as MarginLayoutParams).marginEnd = editTextParent.resources.getDimension(R.dimen.big_padding).toInt()
        editTextParent.setBackgroundResource(R.drawable.toolbar_background_with_padding)
        ViewCompat.setElevation(
            editTextParent,
            editTextParent.resources.getDimension(com.google.android.material.R.dimen.cardview_default_elevation)
        )
        // The hint may carry HTML markup, which legacy mode turns into styled spans.
        val searchBarText: Spanned? = HtmlCompat.fromHtml(viewModel.searchBarHint, HtmlCompat.FROM_HTML_MODE_LEGACY)
        searchView.setHint(searchBarText)

        // Each call with true adds one more watcher, so setting up the same SearchView twice fires
        // onSearchBarTextChanged twice per edit.
        if (withTextChangedListener) {
            searchView.editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The page was captured when setupToolbar ran, not read from currentPage, so
                    // text always goes to the page the toolbar was built for.
                    onSearchBarTextChanged(page, s.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        }
        setToolbarEditButtons(page, viewModel, searchView.toolbar)
    }

    /**
     * Grows a pager's per-page lists to [pagesCount] after its pages were reloaded, so a page that
     * the engine added later can be bound, and reloads the tab icons when there are fewer than pages.
     */
    protected fun <A> growPageLists(
        viewModel: PagerEditButtonsViewModel,
        pagesCount: Int,
        adapters: MutableList<A?>,
        recyclerViews: MutableList<RecyclerView?>,
        newAdapter: () -> A
    ) {
        // Entries are only added and never removed, and recycler views get null placeholders so
        // that list indexes line up with page numbers.
        while (adapters.size < pagesCount) {
            adapters.add(newAdapter())
        }
        while (recyclerViews.size < pagesCount) {
            recyclerViews.add(null)
        }
        if (viewModel.tabsIconsList.size < pagesCount) {
            viewModel.loadTabIcons()
        }
    }

    protected open fun setTabLayout(viewModel: PagerEditButtonsViewModel, tabLayout: TabLayout, pager: ViewPager2) {
        // Icons load before attach because the configure lambda indexes tabsIconsList by position;
        // a list shorter than the page count throws IndexOutOfBoundsException.
        viewModel.loadTabIcons()

        // Attaching the layout with the view pager
        TabLayoutMediator(tabLayout, pager, true) { tab, position ->
            val imageSize = GEMApplication.appResources.getDimension(R.dimen.history_tab_icon_size).toInt()
            // Each tab gets a freshly inflated custom view, sized and given the unselected tint.
            // With autoRefresh set to true, the mediator rebuilds the tabs and runs this lambda
            // again when the adapter's data changes.
            val linearLayout = layoutInflater.inflate(
                R.layout.button_image,
                tabLayout,
                false
            ) as ConstraintLayout
            val imageView: ImageView = linearLayout.findViewById(R.id.image)
            imageView.setImageBitmap(viewModel.tabsIconsList[position])
            imageView.layoutParams.height = imageSize
            imageView.layoutParams.width = imageSize
            imageView.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.default_text_color_config_dark
                )
            )
            tab.customView = linearLayout
        }.attach()

        // Selection applies a blend-mode tint and unselection restores the plain colour filter.
        // The title is set for any non-null tab, but currentPage and setToolbarViews change only
        // when the tab has a custom view.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val position = tab.position
                    setTitleForPage(position)
                }
                if (tab != null && tab.customView != null) {
                    val linearLayout = tab.customView as ConstraintLayout
                    val imageView: ImageView = linearLayout.findViewById(R.id.image)
                    imageView.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(
                                this@PagerEditButtonsActivity,
                                R.color.tab_icon_selected_color
                            ), BlendModeCompat.SRC_ATOP
                        )
                    )
                    currentPage = tab.position
                    setToolbarViews(tab.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null && tab.customView != null) {
                    val linearLayout = tab.customView as ConstraintLayout
                    val imageView: ImageView = linearLayout.findViewById(R.id.image)
                    imageView.setColorFilter(
                        ContextCompat.getColor(
                            this@PagerEditButtonsActivity,
                            R.color.default_text_color_config_dark
                        )
                    )
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // If attach already selected tab 0 before this listener existed, select() reaches only the
        // empty onTabReselected. The title, tint and currentPage are therefore applied directly
        // here, and the cast assumes the tab has a custom view.
        val tab = tabLayout.getTabAt(0)
        tab?.let {
            setTitleForPage(0)
            val linearLayout = tab.customView as ConstraintLayout
            val imageView: ImageView = linearLayout.findViewById(R.id.image)
            imageView.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(
                        this,
                        R.color.tab_icon_selected_color
                    ), BlendModeCompat.SRC_ATOP
                )
            )
            tab.select()
            currentPage = 0
        }
    }

    protected fun setToolbarEditButtons(page: Int, viewModel: PagerEditButtonsViewModel, toolbar: Toolbar) {
        val toolbarMenu = toolbar.menu
        // A page with no entry yields an empty list, which hides the edit item as well as the
        // other two.
        val buttonsBitmaps = viewModel.toolbarButtonsMap[page] ?: ArrayList()
        val editToggleButton = toolbarMenu.findItem(R.id.edit_or_done_button)
        val selectAllButton = toolbarMenu.findItem(R.id.select_deselect_all_button)
        val deleteButton = toolbarMenu.findItem(R.id.delete_icon)
        editToggleButton?.isVisible = buttonsBitmaps.isNotEmpty()
        // Select-all and delete start hidden on every call and only the loop shows them, so
        // visibility left from another page is reset.
        selectAllButton?.isVisible = false
        deleteButton?.isVisible = false

        // Index 0: edit/done, index 1: select/deselect all, others: delete
        for ((index, bitmap) in buttonsBitmaps.withIndex()) {
            when (index) {
                0 -> {
                    val button = editToggleButton.actionView?.findViewById<MaterialButton>(R.id.image_button)
                    button?.let {
                        // A null bitmap at index 0 clears the icon, but the item stays visible and
                        // clickable.
                        it.setIcon(if (bitmap != null) bitmap.toDrawable(resources) else null)
                        it.setOnClickListener {
                            // The index reported is the position in the bitmap list, not a button
                            // type.
                            onEditButtonClick(page, index)
                        }
                    }
                }

                1 -> {
                    // A null bitmap at index 1 leaves select-all hidden.
                    if (bitmap != null) {
                        val button = selectAllButton.actionView?.findViewById<MaterialButton>(R.id.image_button)
                        button?.let {
                            it.icon = bitmap.toDrawable(resources)
                            it.setOnClickListener {
                                onEditButtonClick(page, index)
                            }
                        }
                        selectAllButton.isVisible = true
                    }
                }

                else -> {
                    val button = deleteButton.actionView?.findViewById<MaterialButton>(R.id.image_button)
                    button?.let {
                        if (bitmap != null) {
                            it.icon = bitmap.toDrawable(resources)
                            it.setOnClickListener {
                                onEditButtonClick(page, index)
                            }
                        }
                    }
                    // Unlike index 1, delete becomes visible even with a null bitmap and then
                    // keeps whatever icon and listener the button already had.
                    deleteButton.isVisible = true
                }
            }
        }
    }

    open fun onSearchBarTextChanged(page: Int, text: String) {
    }

    open fun setTitleForPage(page: Int) {}
    /**
     * Receives the page and list index of a tapped toolbar button.
     */
    abstract fun onEditButtonClick(page: Int, index: Int)
    /**
     * Called on tab selection once currentPage holds the new position.
     */
    abstract fun setToolbarViews(page: Int)
}
