/*
 * Shows history entries as swipeable pages, each a list of rows with a search bar, a tab strip and
 * an edit/selection toolbar. HistoryViewModel, built with the viewId taken from the launching
 * intent, holds the page data. The activity registers itself with GEMHistoryView under that
 * viewId, so calls such as refreshItems or enableItemsSelection reach ViewPagerAdapter, which
 * forwards them to the matching per-page HistoryListAdapter; that adapter reloads from the view
 * model and notifies. User input (typing, taps, selection toggles, long-press actions, the edit
 * button) goes back to GEMHistoryView, some of it through GEMSdk.post. The shared focusNavMap,
 * keyed by EFocusKEY, is rewired whenever a page is selected or bound, so hardware-key navigation
 * targets the visible page's list.
 */
package com.lorvonex.androidsphere.history

import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.get
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity.EFocusKEY
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.HistoryActivityBinding
import com.lorvonex.androidsphere.pager.PagerEditButtonsActivity
import com.lorvonex.androidsphere.pager.PagerEditButtonsViewModel
import com.lorvonex.androidsphere.pager.PagerView.TPagerActionType
import com.lorvonex.androidsphere.pager.PagerView.TPagerItemImageType
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * currentPage, focusNavMap, setupToolbar, setTabLayout and growPageLists are used here but not
 * declared in this class.
 */
class HistoryActivity : PagerEditButtonsActivity() {

    /**
     * Assigned in onCreate before ViewPagerAdapter is built, because that adapter's initializers
     * read it.
     */
    private lateinit var historyViewModel: HistoryViewModel
    private var historyViewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Key under which GEMHistoryView knows this screen; it is 0 when the intent has no "viewId"
     * extra.
     */
    var viewId: Long = 0L
    lateinit var binding: HistoryActivityBinding
    /**
     * Makes setTabLayout run only once: either in onCreate when state is restored, or on the first
     * refreshItemsInAllPages.
     */
    private var shouldSetTabLayout = true
    /**
     * One slot per page holding the RecyclerView last bound for that page, null until bound; the
     * focus wiring reads it by page index.
     */
    private var recyclerViewReferencedList: MutableList<RecyclerView?> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read first because the factory below captures viewId when it builds the view model.
        viewId = intent.getLongExtra("viewId", 0)
        binding = HistoryActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A custom factory is needed because HistoryViewModel takes a constructor argument;
        // ViewModelProvider only calls it when no instance exists yet for this owner, so after a
        // rotation the existing model is reused.
        val viewModelProviderFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return if (modelClass == HistoryViewModel::class.java) {
                    HistoryViewModel(viewId) as T
                } else {
                    throw IllegalArgumentException("Factory cannot make ViewModel of type " + modelClass.simpleName)
                }
            }
        }
        historyViewModel = ViewModelProvider(this, viewModelProviderFactory)[HistoryViewModel::class.java]
        // Must run before the next line, which sizes the page slots from pagesCount; for example,
        // 3 pages give [null, null, null].
        historyViewModel.initialLoad(currentPage)
        recyclerViewReferencedList = MutableList(historyViewModel.pagesCount) { null }
        setupToolbar(currentPage, historyViewModel as PagerEditButtonsViewModel, binding.searchView)
        binding.searchView.setVisible(true)
        // The keyboard is raised only in portrait; onConfigurationChanged applies the same rule on
        // rotation.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.searchView.requestFocusAndShowKeyboard()
        }

        setCustomKeyListenerToView(binding.searchView.editText)
        historyViewPagerAdapter = ViewPagerAdapter()
        binding.historyPagerView.adapter = historyViewPagerAdapter
        binding.historyPagerView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // ENTER on the pager's first child is redirected to the selected page's list, and the
            // UNDEFINED entry maps that list back to the pager child. The UNDEFINED entry is added
            // only once the page's list has been bound.
            override fun onPageSelected(position: Int) {
                // Updated before the loop below and before any later bind, since both compare
                // against currentPage.
                currentPage = position //keep the current page id as current page
                //focus map customisation on page changed
                val keyEnterMap = focusNavMap[EFocusKEY.Key_ENTER] as HashMap<View?, View?>?
                keyEnterMap?.put(binding.historyPagerView[0], recyclerViewReferencedList[position])

                recyclerViewReferencedList[position]?.let {
                    val undefinedMap = focusNavMap[EFocusKEY.UNDEFINED] as HashMap<View?, View?>?
                    undefinedMap?.put(recyclerViewReferencedList[position], binding.historyPagerView[0])
                }
                // Only the selected page's list can take focus; the others block focus to their
                // descendants so key navigation cannot land on off-screen rows. With 3 pages and
                // position 1, index 1 is opened and indexes 0 and 2 are blocked.
                recyclerViewReferencedList.forEachIndexed { index, recyclerView ->
                    if (index == currentPage) {
                        recyclerView?.isFocusable = true
                        recyclerView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                    } else {
                        recyclerView?.isFocusable = false
                        recyclerView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    }
                }
            }
        })

        // On recreation the tabs are set up here and the flag cleared. On a fresh start they wait
        // for the first refreshItemsInAllPages, when the pages are known.
        if (savedInstanceState != null) {
            setTabLayout(historyViewModel as PagerEditButtonsViewModel, binding.tabLayout, binding.historyPagerView)
            shouldSetTabLayout = false
        }

        // Back from any other page returns to the first page; only back on page 0 closes the
        // activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.historyPagerView.currentItem == 0) {
                    finish()
                } else {
                    binding.historyPagerView.currentItem = 0
                }
            }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Registration waits until onCreate has finished, so calls from GEMHistoryView find
        // binding and the adapter ready.
        GEMHistoryView.registerActivity(viewId, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only on a real close, not on a configuration recreation. The entry is removed at once,
        // and onViewClosed is posted 200 ms later on the UI handler.
        if (isFinishing) {
            GEMHistoryView.unregisterActivity(viewId)
            val activity = this
            GEMApplication.uiHandler.postDelayed({ GEMHistoryView.onViewClosed(activity.viewId) }, 200)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinding every page makes ViewPagerViewHolder.bind rebuild the GridLayoutManager with
        // the new column count (2 in landscape, 1 in portrait).
        historyViewPagerAdapter?.notifyDataSetChanged()

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.searchView.requestFocusAndShowKeyboard()
        } else {
            AppUtils.hideKeyboard(this)
        }
    }

    /**
     * DOWN leads from the search field, the clear button and whichever toolbar buttons exist to
     * the pager, and from the pager's child to the tabs; UP reverses this. ENTER and RIGHT chain
     * search field to clear button to edit button. Toolbar items may be absent, hence the nullable
     * lookups.
     */
    override fun defineFocusMap() {
        val clearSearchEditText = binding.searchView.editText
        val clearButton: ImageButton? =
            binding.searchView.findViewById(com.google.android.material.R.id.open_search_view_clear_button)
        val editButton = binding.searchView.toolbar.menu.findItem(R.id.edit_or_done_button)
        val cancelEditButton = binding.searchView.toolbar.menu.findItem(R.id.delete_icon)
            ?.actionView
            ?.findViewById<MaterialButton>(R.id.image_button)
        val editButtonMaterialButton = editButton?.actionView?.findViewById<MaterialButton>(
            R.id.image_button
        )
        val selectAllButton =
            binding.searchView.toolbar.menu.findItem(R.id.select_deselect_all_button)
        val selectAllButtonMaterialButton = selectAllButton?.actionView?.findViewById<MaterialButton>(
            R.id.image_button
        )

        val keyDownMap = focusNavMap[EFocusKEY.Key_DOWN] as HashMap<View?, View?>?
        keyDownMap?.apply {
            put(clearSearchEditText, binding.historyPagerView)
            put(clearButton, binding.historyPagerView)
            editButtonMaterialButton?.let {
                put(it, binding.historyPagerView)
            }
            selectAllButtonMaterialButton?.let {
                put(it, binding.historyPagerView)
            }
            cancelEditButton?.let {
                put(it, binding.historyPagerView)
            }
            // The pager must already have its first child here, because the index-based get throws
            // when there is none.
            put(binding.historyPagerView[0], binding.tabLayout)
        }
        val keyUpMap = focusNavMap[EFocusKEY.Key_UP] as HashMap<View?, View?>?
        keyUpMap?.apply {
            put(binding.historyPagerView[0], clearSearchEditText)
            put(binding.tabLayout, binding.historyPagerView)
        }
        val keyEnterMap = focusNavMap[EFocusKEY.Key_ENTER] as HashMap<View?, View?>?
        keyEnterMap?.apply {
            put(clearSearchEditText, clearButton)
            put(clearButton, editButtonMaterialButton)
        }
        val keyRightMap = focusNavMap[EFocusKEY.Key_RIGHT] as HashMap<View?, View?>?
        keyRightMap?.apply {
            put(clearSearchEditText, clearButton)
            put(clearButton, editButtonMaterialButton)
        }
    }

    /**
     * Focus is moved to the search field before GEMHistoryView is notified, and that notification
     * is queued through GEMSdk.post rather than called directly.
     */
    override fun onEditButtonClick(page: Int, index: Int) {
        binding.searchView.editText.requestFocus()
        GEMSdk.post {
            GEMHistoryView.didTapEditButton(viewId, page, index)
        }
    }

    /**
     * Unlike the edit button, text changes are forwarded directly on the calling thread.
     */
    override fun onSearchBarTextChanged(page: Int, text: String) {
        GEMHistoryView.onTextChanged(viewId, page, text)
    }

    /**
     * The page argument is not used; the toolbar is always rebuilt for currentPage.
     */
    override fun setToolbarViews(page: Int) {
        setToolbarEditButtons(currentPage, historyViewModel as PagerEditButtonsViewModel, binding.searchView.toolbar)
    }

    /**
     * These forwarders do nothing while historyViewPagerAdapter is still null.
     */
    fun refreshItems(page: Int) {
        historyViewPagerAdapter?.refreshItems(page)
    }

    fun refreshEditButtons(page: Int) {
        historyViewPagerAdapter?.refreshEditButtons(page)
    }

    fun refreshItem(page: Int, index: Int) {
        historyViewPagerAdapter?.refreshItem(page, index)
    }

    fun refreshItemsInAllPages() {
        historyViewPagerAdapter?.refreshItemsInAllPages()
    }

    fun enableItemsSelection(page: Int) {
        historyViewPagerAdapter?.enableItemsSelection(page)
    }

    fun disableItemsSelection(page: Int) {
        historyViewPagerAdapter?.disableItemsSelection(page)
    }

    fun refreshItemsSelection(page: Int) {
        historyViewPagerAdapter?.refreshItemsSelection(page)
    }

    /**
     * Starts HistoryActivity from whichever activity is on top, with no extras. CLEAR_TOP together
     * with SINGLE_TOP finishes the activities above an existing instance and hands the intent to
     * that instance instead of creating a new one.
     */
    fun popToView() {
        val topActivity: AppCompatActivity? = GEMApplication.topActivity
        topActivity?.apply {
            val intent = Intent(this, HistoryActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            this.startActivity(intent)
        }
    }

    fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * One pager item per HistoryPageItem; each page's rows are served by its own
     * HistoryListAdapter kept in adapters.
     */
    inner class ViewPagerAdapter : GEMGenericAdapter<HistoryPageItem>() {

        /**
         * Starts with one empty placeholder per page, so calls by page index before the first bind
         * hit a real adapter; bind replaces each slot.
         */
        var adapters: MutableList<HistoryListAdapter?> = MutableList(historyViewModel.pagesCount) {
            HistoryListAdapter(mutableListOf(), 0)
        }

        init {
            // Runs at construction, which is why historyViewModel must already be assigned.
            setListItems(historyViewModel.historyPagesList)
        }

        override fun getLayoutId(position: Int): Int {
            return R.layout.view_pager_layout_item
        }

        override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<HistoryPageItem> {
            return ViewPagerViewHolder(view)
        }

        /**
         * Like the forwarders below, this indexes adapters[page] directly, so page must be below
         * its size.
         */
        fun refreshItems(page: Int) {
            val adapter = adapters[page]
            adapter?.refreshItems(page)
        }

        /**
         * Reloads every page, then grows adapters and recyclerViewReferencedList to the new
         * pagesCount with empty adapters for the added slots. It swaps in the new page list and
         * rebinds all pages, and on its first run builds the tabs.
         */
        fun refreshItemsInAllPages() {
            historyViewModel.loadAllPages()
            growPageLists(historyViewModel, historyViewModel.pagesCount, adapters, recyclerViewReferencedList) {
                HistoryListAdapter(mutableListOf(), 0)
            }
            setListItems(historyViewModel.historyPagesList)
            notifyDataSetChanged()

            if (shouldSetTabLayout) {
                setTabLayout(historyViewModel as PagerEditButtonsViewModel, binding.tabLayout, binding.historyPagerView)
                shouldSetTabLayout = false
            }
        }

        /**
         * The toolbar data is always reloaded, but the toolbar views are rebuilt only when that
         * page is the visible one.
         */
        fun refreshEditButtons(page: Int) {
            historyViewModel.loadToolbar(page)
            if (page == currentPage) {
                setToolbarViews(page)
            }
        }

        fun refreshItem(page: Int, index: Int) {
            val adapter = adapters[page]
            adapter?.refreshItem(page, index)
        }

        fun enableItemsSelection(page: Int) {
            val adapter = adapters[page]
            adapter?.enableItemsSelection()
        }

        fun disableItemsSelection(page: Int) {
            val adapter = adapters[page]
            adapter?.disableItemsSelection()
        }

        fun refreshItemsSelection(page: Int) {
            val adapter = adapters[page]
            adapter?.refreshItemsSelection(page)
        }

        inner class ViewPagerViewHolder(view: View) : GEMGenericViewHolder<HistoryPageItem>(view) {

            private val pagerList: RecyclerView = view.findViewById(R.id.pager_list)

            /**
             * Runs each time a page is bound, including after notifyDataSetChanged on rotation or
             * a full refresh.
             */
            override fun bind(data: HistoryPageItem?, position: Int) {
                data?.apply {
                    setToolbarViews(position)

                    // Two columns in landscape, one in portrait, decided at bind time.
                    pagerList.layoutManager =
                        GridLayoutManager(this@HistoryActivity, if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1)
                    // To not lose the selection status, we need to keep it saved for next operation
                    val areItemsSelectable: Boolean? = adapters[position]?.areItemsSelectable
                    // A fresh adapter replaces the slot on every bind. If the page item or its
                    // pageItems is null, the slot becomes null and later forwarded calls for that
                    // page do nothing.
                    adapters[position] =
                        this@ViewPagerAdapter.listItems[position]?.pageItems?.let { HistoryListAdapter(it, position) }
                    areItemsSelectable?.let { adapters[position]?.areItemsSelectable = it }

                    pagerList.adapter = adapters[position]
                    // Touching the list hides the keyboard and clears search focus; returning
                    // false lets the RecyclerView still handle the touch for scrolling and clicks.
                    pagerList.setOnTouchListener { _, _ ->
                        AppUtils.hideKeyboard(this@HistoryActivity)
                        binding.searchView.editText.clearFocus()
                        false
                    }

                    // Recorded here because onPageSelected may have run before this page's list
                    // existed.
                    recyclerViewReferencedList[position] = pagerList

                    //focus map customisation on page changed
                    //special operations to restore the focus target on the correct page
                    if (currentPage == position) {
                        // This repeats the wiring from onPageSelected, which skips the UNDEFINED
                        // entry while the slot is still null.
                        val keyEnterMap = focusNavMap[EFocusKEY.Key_ENTER] as HashMap<View?, View?>?
                        keyEnterMap?.put(binding.historyPagerView[0], recyclerViewReferencedList[position])

                        recyclerViewReferencedList[position]?.let {
                            val undefinedMap = focusNavMap[EFocusKEY.UNDEFINED] as HashMap<View?, View?>?
                            undefinedMap?.put(recyclerViewReferencedList[position], binding.historyPagerView[0])
                        }
                    }
                    // The current page's focusability is not set here; onPageSelected opens it.
                    if (currentPage != position) {
                        pagerList.isFocusable = false
                        pagerList.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    }
                }
            }
        }
    }

    /**
     * Holds one page's rows; page is fixed at construction and passed on to the view model when
     * bitmaps are loaded.
     */
    inner class HistoryListAdapter(mList: MutableList<HistoryListItem>, val page: Int) : GEMGenericAdapter<HistoryListItem>(mList) {

        /**
         * Controls whether rows show checkboxes and whether a tap toggles selection instead of
         * opening the item.
         */
        var areItemsSelectable = false

        override fun getLayoutId(position: Int): Int {
            return R.layout.checkbox_list_item
        }

        override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<HistoryListItem> {
            return HistoryViewHolder(view)
        }

        /**
         * Reloads from the view model and replaces the rows only when the page has items, but
         * always redraws.
         */
        fun refreshItems(page: Int) {
            historyViewModel.loadPageList(page)
            (historyViewModel.historyPagesList[page]?.pageItems)?.let {
                setListItems(it)
            }
            notifyDataSetChanged()
        }

        /**
         * Replaces and redraws only the row at index, which must exist in this adapter's list.
         */
        fun refreshItem(page: Int, index: Int) {
            historyViewModel.loadPageListItem(page, index)
            this.listItems[index] =
                historyViewModel.historyPagesList[page]?.pageItems?.get(index)
            notifyItemChanged(index)
        }

        fun enableItemsSelection() {
            areItemsSelectable = true
            notifyDataSetChanged()
        }

        fun disableItemsSelection() {
            areItemsSelectable = false
            notifyDataSetChanged()
        }

        /**
         * Reloads the selection state from the view model and redraws every row.
         */
        fun refreshItemsSelection(page: Int) {
            historyViewModel.loadItemsSelection(page)
            (historyViewModel.historyPagesList[page]?.pageItems)?.let {
                setListItems(it)
            }
            notifyDataSetChanged()
        }

        /**
         * Swaps in the reloaded rows without notifying, so rows already on screen are not redrawn
         * by this call.
         */
        private fun loadBitmaps(page: Int, startPosition: Int, endPosition: Int) {
            historyViewModel.loadBitmaps(page, startPosition, endPosition)
            (historyViewModel.historyPagesList[page]?.pageItems)?.let {
                setListItems(it)
            }
        }

        inner class HistoryViewHolder(view: View) : GEMGenericViewHolder<HistoryListItem>(view) {

            private val text = view.findViewById<TextView>(R.id.text)
            private val icon = view.findViewById<ImageView>(R.id.icon)
            private val description = view.findViewById<TextView>(R.id.description)
            private val checkbox = view.findViewById<ImageView>(R.id.checkbox)

            override fun bind(data: HistoryListItem?, position: Int) {

                data?.let {

                    if (data.bmp == null) {
                        // A missing bitmap requests a window starting at this row: position 5
                        // passes 5 and 25 to the view model, whatever the list length is.
                        loadBitmaps(page, position, position + MAX_NUMBER_OF_BITMAPS_TO_LOAD)
                    }
                    icon.setImageBitmap(data.bmp)
                    // Transport-mode icons are tinted with the default text color using SRC_IN,
                    // which keeps only the image's shape. Every other type clears the filter,
                    // because a recycled view would otherwise keep a previous tint.
                    when (data.itemImageType) {
                        TPagerItemImageType.ETransportMode.ordinal -> {
                            icon.setColorFilter(
                                ContextCompat.getColor(
                                    this@HistoryActivity,
                                    R.color.default_text_color
                                ), PorterDuff.Mode.SRC_IN
                            )
                        }
                        TPagerItemImageType.EMapPlace.ordinal -> {
                            icon.clearColorFilter()
                        }
                        else -> {
                            icon.clearColorFilter()
                        }
                    }

                    // The item text is parsed as HTML in legacy mode.
                    text.text = HtmlCompat.fromHtml(data.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    // Without a description the title gets 3 lines in normal weight; with one it
                    // gets 2 lines in bold and the description is shown.
                    text.maxLines = if (data.description.isEmpty()) 3 else 2
                    description.text = data.description
                    if (data.description.isEmpty()) {
                        description.visibility = View.GONE
                        text.typeface = Typeface.create(text.typeface, Typeface.NORMAL)
                    } else {
                        description.visibility = View.VISIBLE
                        text.typeface = Typeface.create(text.typeface, Typeface.BOLD)
                    }
                    // Visibility follows the adapter's mode, while the checked or empty image
                    // follows each item's isSelected.
                    if (areItemsSelectable)
                        checkbox.visibility = View.VISIBLE
                    else
                        checkbox.visibility = View.GONE
                    if (data.isSelected)
                        checkbox.setImageResource(R.drawable.ic_check_box)
                    else
                        checkbox.setImageResource(R.drawable.ic_check_box_outline)
                    // In selection mode a tap flips isSelected locally, swaps the icon and posts
                    // the change through GEMSdk. Otherwise the click is reported directly. Both
                    // use currentPage and the position captured at bind time.
                    itemView.setOnClickListener {
                        if (areItemsSelectable) {
                            data.isSelected = !data.isSelected
                            if (data.isSelected) {
                                checkbox.setImageResource(R.drawable.ic_check_box)
                                GEMSdk.post {
                                    GEMHistoryView.didSelectItem(viewId, currentPage, position)
                                }
                            } else {
                                checkbox.setImageResource(R.drawable.ic_check_box_outline)
                                GEMSdk.post {
                                    GEMHistoryView.didDeselectItem(viewId, currentPage, position)
                                }
                            }

                        } else {
                            GEMHistoryView.onItemClick(viewId, currentPage, position)
                        }
                    }
                    // Long press asks the view model which actions apply to this row and adds one
                    // menu entry per available action. The menu appears only if at least one entry
                    // was added, and returning true consumes the press so the click listener does
                    // not also fire.
                    itemView.setOnLongClickListener {
                        val p = PopupMenu(this@HistoryActivity, itemView)
                        historyViewModel.loadActions(currentPage, position)

                        if (historyViewModel.hasDeleteAction) {
                            p.menu.add(historyViewModel.deleteText)
                        }
                        if (historyViewModel.hasEditAction) {
                            p.menu.add(historyViewModel.editText)
                        }
                        if (historyViewModel.hasShareAction) {
                            p.menu.add(historyViewModel.shareText)
                        }

                        if (p.menu.size() != 0) {
                            p.show()
                            p.setOnMenuItemClickListener { menuItem: MenuItem ->
                                when (menuItem.title) {
                                    historyViewModel.deleteText -> {
                                        GEMHistoryView.onActionClick(
                                            historyViewModel.viewId,
                                            currentPage,
                                            position,
                                            TPagerActionType.EATDelete.ordinal
                                        )
                                    }
                                    historyViewModel.editText -> {
                                        GEMHistoryView.onActionClick(
                                            historyViewModel.viewId,
                                            currentPage,
                                            position,
                                            TPagerActionType.EATEdit.ordinal
                                        )
                                    }
                                    historyViewModel.shareText -> {
                                        GEMHistoryView.onActionClick(
                                            historyViewModel.viewId,
                                            currentPage,
                                            position,
                                            TPagerActionType.EATShare.ordinal
                                        )
                                    }
                                }
                                // Reports every menu click as handled, including titles that match
                                // no branch.
                                true
                            }
                        }
                        true
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Size of the bitmap window requested from a row whose bitmap is missing.
         */
        private const val MAX_NUMBER_OF_BITMAPS_TO_LOAD = 20
    }
}
