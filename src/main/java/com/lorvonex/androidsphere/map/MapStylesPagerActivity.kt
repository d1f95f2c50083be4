/*
 * Shows map styles as pages in a ViewPager2 that users cannot swipe, each page a RecyclerView grid
 * filled from MapStylesPagerActivityViewModel, which is built from the viewId and aspectRatio
 * intent extras. Outside code reaches the screen through GEMMapStylesPagerView, which receives the
 * activity keyed by viewId. The public busy and refresh methods forward to the inner
 * MapStylesPagerAdapter, which passes per-page calls on to a list of MapStylesPagerListAdapter
 * indexed by page. The activity, pager adapter and view holder share currentPage, adapters and
 * recyclerViewReferencedList, and keep focusNavMap entries in sync so that D-pad moves land on the
 * selected page's list. Teardown runs only when the activity is finishing.
 */
package com.lorvonex.androidsphere.map

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.core.view.get
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity.EFocusKEY
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.MapStylesPagerActivityBinding
import com.lorvonex.androidsphere.map.adapters.MapStylesPagerListAdapter
import com.lorvonex.androidsphere.map.model.MapStylesPageItem
import com.lorvonex.androidsphere.map.viewmodel.MapStylesPagerActivityViewModel
import com.lorvonex.androidsphere.map.viewmodel.MapStylesViewModel
import com.lorvonex.androidsphere.pager.PagerEditButtonsActivity
import com.lorvonex.androidsphere.pager.PagerEditButtonsViewModel
import com.lorvonex.androidsphere.utils.AppUtils

import kotlin.math.min

/**
 * currentPage, focusNavMap, setTabLayout and setToolbarEditButtons are used here without being
 * declared in this class; the overrides below plug this screen's toolbar, titles and focus rules
 * into them.
 */
class MapStylesPagerActivity : PagerEditButtonsActivity() {
    private lateinit var binding: MapStylesPagerActivityBinding
    private lateinit var mapStylesPagerActivityViewModel: MapStylesPagerActivityViewModel
    /**
     * Nullable, and every forwarding method calls it with ?., so a refresh that arrives before
     * onCreate builds the adapter does nothing.
     */
    private var mapStylesPagerAdapter: MapStylesPagerAdapter? = null
    /**
     * Remembers a busy request from outside so that page changes can show or hide the progress
     * bar, which only ever appears on page 0.
     */
    private var shouldShowBusyIndicator: Boolean = false
    /**
     * Defaults to 0 when the intent has no extra; it keys the registry calls and every list
     * adapter.
     */
    private var viewId: Long = 0
    /**
     * One slot per page, null until that page's view holder binds; onPageSelected and bind index
     * it by page position, so its size must cover every page.
     */
    private var recyclerViewReferencedList: MutableList<RecyclerView?> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MapStylesPagerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.apply {
            inflateMenu(R.menu.search_toolbar_menu) // Inflate menu in Toolbar
        }

        viewId = intent.getLongExtra("viewId", 0)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // Defaults to 0F when absent and is used only to construct the view model.
        val aspectRatio = intent.getFloatExtra("aspectRatio", 0F)
        // ViewModelProvider keeps an existing instance across configuration changes, so the
        // factory runs only when none exists; any class other than MapStylesPagerActivityViewModel
        // makes it throw IllegalArgumentException.
        mapStylesPagerActivityViewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass == MapStylesPagerActivityViewModel::class.java) {
                        @Suppress("UNCHECKED_CAST")
                        return MapStylesPagerActivityViewModel(viewId, aspectRatio) as T
                    }
                    throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }
            })[MapStylesPagerActivityViewModel::class.java]

        mapStylesPagerActivityViewModel.imageLoader.start()

        val pager: ViewPager2 = binding.mapStylesPager
        pager.apply {
            // Page changes therefore come only from code, such as the back callback below or
            // whatever setTabLayout wires to the tabs.
            isUserInputEnabled = false
            // Keeps one neighbour page on each side bound, so its list and its slot in
            // recyclerViewReferencedList stay filled.
            offscreenPageLimit = 1
            mapStylesPagerAdapter = MapStylesPagerAdapter()
            // Sized after the adapter's init has called loadAllPages, so pagesCount is read after
            // loading; view holders only bind once the adapter is attached on the next line, and
            // they write into this list.
            recyclerViewReferencedList =
                MutableList(mapStylesPagerActivityViewModel.pagesCount) { null }
            adapter = mapStylesPagerAdapter

            val styleViewPadding = resources
                .getDimension(R.dimen.map_styles_padding)
                .toInt()

            // Margins are only applied for the Night theme
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = if (isNightThemeOn) styleViewPadding else 0
                bottomMargin = if (isNightThemeOn) styleViewPadding else 0
            }
        }

        // Callback to determine current page
        binding.mapStylesPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Set before the focus loop below, which compares each index against currentPage.
                currentPage = position

                // With a busy request pending, leaving page 0 hides the bar and returning to page
                // 0 shows it again; for example, a switch from page 0 to page 2 hides it, and
                // pressing back restores it.
                if (position != 0 && shouldShowBusyIndicator) {
                    binding.progressBar.visibility = View.GONE
                }

                if (position == 0 && shouldShowBusyIndicator) {
                    binding.progressBar.visibility = View.VISIBLE
                }

                // add first item from pager to focus enter hash map, and this will focus first view
                // if focus is on it and user press enter, it will focus first element in pager list
                val enterFocusHashMap =
                    focusNavMap[EFocusKEY.Key_ENTER] as HashMap<View, View?>?
                enterFocusHashMap?.put(binding.mapStylesPager[0], recyclerViewReferencedList[position])

                // focus is sent back from the current page list to the first view of the pager
                val undefinedFocusHashMap =
                    focusNavMap[EFocusKEY.UNDEFINED] as HashMap<View, View?>?
                recyclerViewReferencedList[position]?.let {
                    // Only added when the list exists, so an unbound page leaves the previous
                    // mapping in place.
                    undefinedFocusHashMap?.put(it, binding.mapStylesPager[0])
                }

                // only the current page list and its items can be focused
                recyclerViewReferencedList.forEachIndexed { index, recyclerView ->
                    if (index == currentPage) {
                        // Exactly one page list, the selected one, accepts focus for itself and
                        // its items; all others block their descendants so D-pad focus cannot
                        // wander into off-screen pages.
                        recyclerView?.isFocusable = true
                        recyclerView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                    } else {
                        recyclerView?.isFocusable = false
                        recyclerView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    }
                }
            }
        })

        // Bind tabs with pager
        setTabLayout(mapStylesPagerActivityViewModel, binding.tabLayout, binding.mapStylesPager)

        // set default focus on toolbar content edit button if present
        binding.toolbar.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // focus the edit/done button, or the pager when there is none
                    binding.toolbar
                        .menu.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(
                            R.id.image_button,
                        )?.apply { requestFocus() }
                        ?: binding.mapStylesPager.requestFocus()
                }
            }

        // Back returns to the first page, or closes the screen when already on it
        onBackPressedDispatcher.addCallback(
            this@MapStylesPagerActivity,
            object : OnBackPressedCallback(true) {
                // On page 0 the screen closes; on any other page back resets the pager to page 0,
                // so from page 3 two presses are needed to close.
                override fun handleOnBackPressed() {
                    if (binding.mapStylesPager.currentItem == 0) {
                        finish()
                    } else {
                        binding.mapStylesPager.currentItem = 0
                    }
                }
            },
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Registered after onCreate has completed, so anything GEMMapStylesPagerView calls back
        // into finds binding and the adapter already initialised.
        GEMMapStylesPagerView.registerActivity(viewId, this@MapStylesPagerActivity)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_toolbar_menu, menu)
        // The toolbar buttons are set up for the current page first; defineFocusMap then reads
        // whichever edit, select-all and delete buttons exist at that moment.
        setToolbarViews(currentPage)
        // focus navigator
        defineFocusMap()
        // Returning true displays the menu.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clean up only when the activity is finishing
        if (isFinishing) {
            mapStylesPagerActivityViewModel.onViewClosed()
            GEMMapStylesPagerView.unregisterActivity(viewId)
            // The close notification is posted 200 ms later on the UI handler, after the view
            // model is closed and the activity unregistered.
            GEMApplication.uiHandler.postDelayed({
                GEMMapStylesPagerView.onViewClosed(viewId)
            }, 200)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Rebinds every page, so bind recomputes the grid's column count for the new orientation.
        mapStylesPagerAdapter?.notifyDataSetChanged() //when UI changes, the content should change too
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Down from any toolbar button goes to the pager, and Down from the pager's first child goes
     * to the tabs; Up reverses this, and Enter on the toolbar targets the edit button. Buttons
     * that are absent get no Down entry, but the Enter entry is stored even when editButton is
     * null.
     */
    override fun defineFocusMap() {
        val editButton =
            binding.toolbar
                .menu.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(
                    R.id.image_button,
                )
        val selectDeselectAllBtn =
            binding.toolbar
                .menu.findItem(R.id.select_deselect_all_button)?.actionView?.findViewById<MaterialButton>(
                    R.id.image_button,
                )
        val deleteButton =
            binding.toolbar
                .menu.findItem(R.id.delete_icon)?.actionView?.findViewById<MaterialButton>(
                    R.id.image_button,
                )

        val downFocusHashMap =
            focusNavMap[EFocusKEY.Key_DOWN] as HashMap<View, View?>?
        editButton?.apply { downFocusHashMap?.put(this, binding.mapStylesPager) }
        selectDeselectAllBtn?.apply { downFocusHashMap?.put(this, binding.mapStylesPager) }
        deleteButton?.apply { downFocusHashMap?.put(this, binding.mapStylesPager) }
        downFocusHashMap?.put(
            binding.mapStylesPager[0],
            binding.tabLayout,
        )

        val upFocusHashMap =
            focusNavMap[EFocusKEY.Key_UP] as HashMap<View, View?>?
        upFocusHashMap?.put(binding.mapStylesPager[0], binding.toolbar)
        upFocusHashMap?.put(binding.tabLayout, binding.mapStylesPager)

        // Enter on the toolbar moves focus to the edit button
        val enterHashMap = focusNavMap[EFocusKEY.Key_ENTER] as HashMap<View, View?>?
        enterHashMap?.put(binding.toolbar, editButton)
    }

    /**
     * Off page 0 the request is only remembered; onPageSelected shows the bar once page 0 is
     * selected.
     */
    fun showBusyIndicator() {
        shouldShowBusyIndicator = true
        if (binding.mapStylesPager.currentItem == 0) {
            binding.progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Clears the request and hides the bar whatever page is showing.
     */
    fun hideBusyIndicator() {
        shouldShowBusyIndicator = false
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Buttons are reloaded in the view model for any page, but the toolbar is only redrawn when
     * that page is the visible one.
     */
    fun refreshEditButtons(page: Int) {
        mapStylesPagerActivityViewModel.loadToolbarButtons(page = page)
        if (page == currentPage) {
            setToolbarViews(page)
        }
    }

    /**
     * Like the forwarders below, page must be a valid index into the adapter's list, otherwise the
     * list access throws; a null slot makes the call a no-op.
     */
    fun enableItemsSelection(page: Int) {
        mapStylesPagerAdapter?.enableItemsSelection(page)
    }

    fun disableItemsSelection(page: Int) {
        mapStylesPagerAdapter?.disableItemsSelection(page)
    }

    fun refreshItemsSelection(page: Int) {
        mapStylesPagerAdapter?.refreshItemsSelection(page)
    }

    fun refreshItemsInAllPages() {
        mapStylesPagerAdapter?.refreshItemsInAllPages()
    }

    fun refreshItems(page: Int) {
        mapStylesPagerAdapter?.refreshItems(page)
    }

    fun refreshItem(
        page: Int,
        index: Int,
    ) {
        mapStylesPagerAdapter?.refreshItem(page, index)
    }

    fun refreshItemStatus(page: Int, index: Int) {
        mapStylesPagerAdapter?.refreshItemStatus(page, index)
    }

    fun refreshItemProgress(page: Int, index: Int, progress: Float) {
        mapStylesPagerAdapter?.refreshItemProgress(page, index, progress)
    }

    fun refreshItemStatusColor(page: Int, index: Int, color: Int) {
        mapStylesPagerAdapter?.refreshItemStatusColor(page, index, color)
    }

    fun refreshItemActions(page: Int, index: Int) {
        mapStylesPagerAdapter?.refreshItemActions(page, index)
    }

    fun didRemoveItem(page: Int, index: Int) {
        mapStylesPagerAdapter?.didRemoveItem(page, index)
    }

    /**
     * Unlike the item refreshes, this one rebinds every page rather than touching one list
     * adapter.
     */
    fun refreshNoDataSection(
        page: Int,
        text: String,
        description: String,
    ) {
        mapStylesPagerAdapter?.refreshNoDataSection(page, text, description)
    }

    override fun onEditButtonClick(
        page: Int,
        index: Int,
    ) {
        // Focus moves to the edit button before the tap is reported, so D-pad users stay on the
        // toolbar.
        binding.toolbar
            .menu.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(
                R.id.image_button,
            )
            ?.requestFocus()

        // The tap is reported through GEMSdk.post rather than called directly from the click
        // handler.
        GEMSdk.post {
            GEMMapStylesPagerView.didTapEditButton(viewId, page, index)
        }
    }

    override fun setToolbarViews(page: Int) {
        val pagerActivityVM =
            mapStylesPagerActivityViewModel as PagerEditButtonsViewModel
        val toolbar = binding.toolbar

        setToolbarEditButtons(page, pagerActivityVM, toolbar)
    }

    /**
     * The title is only replaced when the page has a non-empty title; otherwise the text and
     * visibility left from before stay as they are.
     */
    override fun setTitleForPage(page: Int) {
        val mapStylesPage = mapStylesPagerActivityViewModel.mapStylesPagesList[page]
        if (mapStylesPage?.title.isNullOrEmpty().not()) {
            with(binding.toolbarTitle) {
                text = mapStylesPage?.title
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Binds one pager_list_item per page and owns the per-page list adapters the activity's
     * forwarding methods reach.
     */
    inner class MapStylesPagerAdapter :
        GEMGenericAdapter<MapStylesPageItem>() {
        /**
         * Indexed by page; the placeholders created in init are replaced each time a page binds.
         */
        var adapters: MutableList<MapStylesPagerListAdapter?>

        /**
         * MapStylesViewModel.displayWidth is shared through MapStylesViewModel and set to the
         * shorter screen side, e.g. min(1080, 2340) = 1080 in portrait and the same 1080 in
         * landscape.
         */
        init {
            with(mapStylesPagerActivityViewModel) {
                // Compute displayWidth as shortest screen side.
                MapStylesViewModel.displayWidth =
                    min(
                        AppUtils.getScreenWidth(this@MapStylesPagerActivity),
                        AppUtils.getScreenHeight(this@MapStylesPagerActivity),
                    )

                // Load all pages
                loadAllPages()

                setListItems(mapStylesPagesList)
                // Placeholder adapters with empty item lists, one per page, so per-page calls have
                // a target before any page binds.
                adapters = MutableList(pagesCount) {
                    MapStylesPagerListAdapter(
                        this@MapStylesPagerActivity,
                        viewId,
                        this,
                        mutableListOf(),
                    )
                }
            }
        }

        @LayoutRes
        override fun getLayoutId(position: Int): Int {
            return R.layout.pager_list_item
        }

        override fun getViewHolder(
            view: View,
            viewType: Int,
        ): GEMGenericAdapter.GEMGenericViewHolder<MapStylesPageItem> {
            return MapStylesPagerViewHolder(view)
        }

        fun enableItemsSelection(page: Int) {
            adapters[page]?.enableItemsSelection()
        }

        fun disableItemsSelection(page: Int) {
            adapters[page]?.disableItemsSelection()
        }

        fun refreshItemsSelection(page: Int) {
            adapters[page]?.refreshItemsSelection(page)
        }

        /**
         * After reloading, growPageLists is given the current pagesCount, both per-page lists and
         * a factory for new placeholder adapters, before every page is rebound.
         */
        fun refreshItemsInAllPages() {
            with(mapStylesPagerActivityViewModel) {
                // Load all pages
                loadAllPages()
                growPageLists(this, pagesCount, adapters, recyclerViewReferencedList) {
                    MapStylesPagerListAdapter(this@MapStylesPagerActivity, viewId, this, mutableListOf())
                }

                // Update view
                setListItems(mapStylesPagesList)
                notifyDataSetChanged()
            }
        }

        /**
         * The no-data text goes through the view model, then all pages rebind so bind shows or
         * hides the no-data card.
         */
        fun refreshNoDataSection(page: Int, text: String, description: String) {
            with(mapStylesPagerActivityViewModel) {
                refreshNoDataSection(page, text, description)
                setListItems(mapStylesPagesList)
                notifyDataSetChanged()
            }
        }

        fun refreshItem(
            page: Int,
            index: Int,
        ) {
            adapters[page]?.refreshItem(page, index)
        }

        fun refreshItems(page: Int) {
            adapters[page]?.refreshItems(page)
        }

        fun refreshItemStatus(page: Int, index: Int) {
            adapters[page]?.refreshItemStatus(page, index)
        }

        fun refreshItemProgress(page: Int, index: Int, progress: Float) {
            adapters[page]?.refreshItemProgress(page, index, progress)
        }

        fun refreshItemStatusColor(page: Int, index: Int, color: Int) {
            adapters[page]?.refreshItemStatusColor(page, index, color)
        }

        fun refreshItemActions(page: Int, index: Int) {
            adapters[page]?.refreshItemActions(page, index)
        }

        fun didRemoveItem(page: Int, index: Int) {
            adapters[page]?.didRemoveItem(page, index)
        }

        inner class MapStylesPagerViewHolder(view: View) :
            GEMGenericAdapter.GEMGenericViewHolder<MapStylesPageItem>(view) {
            /**
             * Views of one page: its grid list and the card shown when the page has no data.
             */
            private val pagerList: RecyclerView = view.findViewById(R.id.pager_list)
            private val noDataTextView: TextView = view.findViewById(R.id.no_data_text)
            private val noDataDescriptionTextView: TextView =
                view.findViewById(R.id.no_data_description)
            private val noDataContainer: MaterialCardView = view.findViewById(R.id.no_data_container)

            override fun bind(
                data: MapStylesPageItem?,
                position: Int,
            ) {
                // A null item leaves the page as previously bound.
                data ?: return

                // An empty noDataText hides the whole card; a text with an empty description shows
                // the card with the description line gone.
                if (data.noDataText.isNotEmpty()) {
                    noDataContainer.visibility = View.VISIBLE
                    noDataTextView.text = data.noDataText
                    noDataDescriptionTextView.text = data.noDataDescription
                    if (data.noDataDescription.isNotEmpty()) {
                        noDataDescriptionTextView.visibility = View.VISIBLE
                    } else {
                        noDataDescriptionTextView.visibility = View.GONE
                    }
                } else {
                    noDataContainer.visibility = View.GONE
                }

                val orientation = resources.configuration.orientation

                // Column count for the grid: 2 in landscape, 1 in any other orientation.
                val qualifier =
                    when (orientation) {
                        Configuration.ORIENTATION_LANDSCAPE -> 2
                        else -> 1
                    }

                with(pagerList) {
                    layoutManager = GridLayoutManager(this@MapStylesPagerActivity, qualifier)
                    // With the animator removed, item changes redraw without animation.
                    itemAnimator = null
                }

                val listItem = listItems[position]
                val pagerListItems = listItem?.pageItems

                // Each bind replaces the page's adapter with a new one holding the page's items
                // and position; a page without pageItems gets null, so its list is left without an
                // adapter and later forwarded calls for that page do nothing.
                adapters[position] =
                    if (pagerListItems != null) {
                        MapStylesPagerListAdapter(
                            this@MapStylesPagerActivity,
                            viewId,
                            mapStylesPagerActivityViewModel,
                            pagerListItems,
                            position,
                        )
                    } else {
                        null
                    }

                pagerList.adapter = adapters[position]

                // pass pager list ref
                recyclerViewReferencedList[position] = pagerList

                // add first item from pager to focus enter hash map, and this will focus first view
                // if focus is on it and user press enter, it will focus first element in pager list
                if (currentPage == position) {
                    // Mirrors onPageSelected for a page that binds after it was selected, so Enter
                    // on the pager reaches this list.
                    with(focusNavMap[EFocusKEY.Key_ENTER] as HashMap<View, View?>?) {
                        this?.put(binding.mapStylesPager[0], recyclerViewReferencedList[position])
                    }

                    recyclerViewReferencedList[position]?.let {
                        // focus is sent back from the current page list to the first view of the pager
                        with(focusNavMap[EFocusKEY.UNDEFINED] as HashMap<View, View?>?) {
                            this?.put(it, binding.mapStylesPager[0])
                        }
                    }
                }

                // lists of pages other than the current one can't be focused
                if (currentPage != position) {
                    // Same rule as onPageSelected: only the current page's list can take focus.
                    pagerList.isFocusable = false
                    pagerList.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                } else {
                    pagerList.isFocusable = true
                    pagerList.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                }
            }
        }
    }
}
