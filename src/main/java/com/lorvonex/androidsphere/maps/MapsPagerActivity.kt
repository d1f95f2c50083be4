/*
 * Hosts a ViewPager2 of MapsPagerFragment pages whose data is held by MapsPagerActivityViewModel,
 * keyed by the viewId read from the launching intent. GEMMapsPagerView pushes changes in through
 * the public refresh methods; each updates the view model and then, when the page's fragment is
 * recorded in currentList, asks that fragment to redraw. User actions flow the other way, to
 * GEMMapsPagerView tagged with viewId and page. Key navigation lives in focusNavMap and is
 * re-pointed at the selected page on every page change. onCreate must read viewId before the lazy
 * view model is first used, and onDestroy stops the image loaders and unregisters only when the
 * activity is finishing.
 */
package com.lorvonex.androidsphere.maps

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.activity.OnBackPressedCallback
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity.EFocusKEY
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.MapsPagerActivityBinding
import com.lorvonex.androidsphere.maps.model.MapsPagerItem
import com.lorvonex.androidsphere.maps.viewmodel.MapsPagerActivityViewModel
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.pager.PagerEditButtonsActivity
import com.lorvonex.androidsphere.pager.PagerView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

class MapsPagerActivity : PagerEditButtonsActivity() {
    lateinit var binding: MapsPagerActivityBinding

    // Adapters
    private var mapsPagerAdapter: MapsPagerAdapter? = null

    // View identifier for notifications
    private var viewId: Long = 0

    // Create ViewModel instance
    private val mapViewModel: MapsPagerActivityViewModel by lazy {
        // Built lazily, so the first access in onCreate happens after viewId is read; any earlier
        // access would hand the factory an id of 0.
        ViewModelProvider(this, GEMViewModelFactory(viewId))[MapsPagerActivityViewModel::class.java]
    }

    // Used for focus map
    var recyclerViewReferencedList: MutableList<RecyclerView?> = ArrayList()
    /**
     * Both lists are replaced in onCreate with one null slot per page, and updateFocusNavMap reads
     * them by currentPage, so their size must match pagesCount.
     */
    var mapsUpdateButtonReferencedList: MutableList<MaterialButton?> = ArrayList()

    // region LIFECYCLE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MapsPagerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra gives 0. Registering right away lets GEMMapsPagerView find this instance
        // by its id.
        viewId = intent.getLongExtra("viewId", 0)
        GEMMapsPagerView.registerActivity(viewId, this)

        if (isNightThemeOn) {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        } else {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_gray)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        // loadInitially has to run before pagesCount is read for the list sizes below and for the
        // adapter's item count; for example, pagesCount 3 gives [null, null, null] in both lists.
        mapViewModel.loadInitially()
        mapsUpdateButtonReferencedList = MutableList(mapViewModel.pagesCount) { null }
        recyclerViewReferencedList = MutableList(mapViewModel.pagesCount) { null }
        // Every page's image loader is started here and stopped again only in onDestroy when
        // finishing.
        mapViewModel.pagesImageLoadersMap.forEach { (pageNumber, imgLoader) ->
            imgLoader.start()
        }

        // Set on click listeners for toolbar buttons
        setupToolbar(currentPage, mapViewModel, binding.searchView)
        binding.searchView.setVisible(true)

        // The keyboard is raised only in portrait, and onConfigurationChanged keeps the same rule
        // when the device rotates.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            binding.searchView.requestFocusAndShowKeyboard()

        val editText = binding.searchView.editText
        setCustomKeyListenerToView(editText)

        // ViewPager
        mapsPagerAdapter = MapsPagerAdapter(this)
        val mapsPager = binding.mapsPager
        // Swiping is off, so pages change only through the tab layout or the back handling below.
        mapsPager.isUserInputEnabled = false
        mapsPager.adapter = mapsPagerAdapter
        (mapsPager.adapter as MapsPagerAdapter?)?.let { pagerAdapter ->
            mapsPager.registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    // currentPage is stored first because updateFocusNavMap reads it to choose
                    // which page's views take focus.
                    override fun onPageSelected(position: Int) {
                        currentPage = position
                        updateFocusNavMap()
                    }
                },
            )
        }

        setTabLayout(mapViewModel, binding.tabLayout, binding.mapsPager)
        setToolbarViews(currentPage)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Back from any page except the first returns to page 0; only a back press on page
                // 0 closes the activity.
                override fun handleOnBackPressed() {
                    if (binding.mapsPager.currentItem == 0) {
                        finish()
                        return
                    }
                    binding.mapsPager.currentItem = 0
                }
            },
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.searchView.requestFocusAndShowKeyboard()
        } else {
            AppUtils.hideKeyboard(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the activity is destroyed without finishing, the loaders keep running and the
        // registration stays in place.
        if (isFinishing) {
            mapViewModel.pagesImageLoadersMap.forEach { (pageNo, imgLoader) ->
                imgLoader.stop()
            }

            GEMMapsPagerView.unregisterActivity(viewId)
            // onViewClosed is posted to run 200 ms after unregisterActivity, on the UI handler.
            GEMApplication.uiHandler.postDelayed({
                GEMMapsPagerView.onViewClosed(viewId)
            }, 200)
        }
    }
    // endregion

    // region FOCUS MAP
    override fun defineFocusMap() {
        // set focus on view pager items when pressing down key
        val searchEditText = binding.searchView.editText
        // The clear button belongs to the Material search view, so it is looked up by that
        // library's id.
        val searchClearBtn = binding.searchView.findViewById<ImageButton>(com.google.android.material.R.id.open_search_view_clear_button)
        // The edit, select-all and delete buttons come from action views that may not exist, which
        // is why each one is added below through let.
        val editButton = binding.searchView.toolbar.menu.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button)
        val selectAllBtn = binding.searchView.toolbar.menu.findItem(R.id.select_deselect_all_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button)
        val deleteBtn = binding.searchView.toolbar.menu.findItem(R.id.delete_icon)?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        // Each map sends focus from a source view to a target view for one key; if a key has no
        // map, its puts are skipped by the safe calls.
        val downKeyNavMap = focusNavMap[EFocusKEY.Key_DOWN]
        downKeyNavMap?.put(searchEditText, binding.mapsPager)
        downKeyNavMap?.put(searchClearBtn, binding.mapsPager)
        editButton?.let { downKeyNavMap?.put(it, binding.mapsPager) }
        selectAllBtn?.let { downKeyNavMap?.put(it, binding.mapsPager) }
        deleteBtn?.let { downKeyNavMap?.put(it, binding.mapsPager) }
        // binding.mapsPager[0] is the pager's first child view, and it stands in as the focus
        // target for the whole pager in every map.
        downKeyNavMap?.put(binding.mapsPager[0], binding.tabLayout)

        // Set focus on search bar when pressing up key from view pager items
        val upKeyNavMap = focusNavMap[EFocusKEY.Key_UP]
        upKeyNavMap?.put(binding.mapsPager[0], searchEditText)
        upKeyNavMap?.put(binding.tabLayout, binding.mapsPager)

        val enterKeyNavMap = focusNavMap[EFocusKEY.Key_ENTER]
        // Enter and right both step through search text, then the clear button, then the edit
        // button.
        enterKeyNavMap?.put(searchEditText, searchClearBtn)
        enterKeyNavMap?.put(searchClearBtn, editButton)

        val rightKeyNavMap = focusNavMap[EFocusKEY.Key_RIGHT]
        rightKeyNavMap?.put(searchEditText, searchClearBtn)
        rightKeyNavMap?.put(searchClearBtn, editButton)
    }

    fun updateFocusNavMap() {
        // Pressing enter on the view pager moves focus to the maps update button if visible, otherwise to the list
        if (mapsUpdateButtonReferencedList.isNotEmpty() && recyclerViewReferencedList.isNotEmpty()) {
            val enterKeyNavMap = focusNavMap[EFocusKEY.Key_ENTER]
            enterKeyNavMap?.put(
                binding.mapsPager[0],
                if (mapsUpdateButtonReferencedList[currentPage]?.isVisible == true) {
                    mapsUpdateButtonReferencedList[currentPage]
                } else {
                    recyclerViewReferencedList[currentPage]
                },
            )

            // Map the current page's recycler view back to the view pager
            val currentRecyclerView = recyclerViewReferencedList[currentPage]
            if (currentRecyclerView != null)
                // Under the UNDEFINED key the current list maps back to the pager child.
                focusNavMap[EFocusKEY.UNDEFINED]?.put(currentRecyclerView, binding.mapsPager[0])
        }

        // Update focus and descendantFocusability flags for current fragment
        recyclerViewReferencedList.forEachIndexed { index, recyclerView ->
            if (index == currentPage) {
                recyclerView?.isFocusable = true
                recyclerView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            } else {
                recyclerView?.isFocusable = false
                recyclerView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
        }

        // currentList keeps each fragment under its page number, which is compared with the page
        // on screen.
        mapViewModel.currentList.forEach { (index, fragment) ->
            (fragment as MapsPagerFragment).binding?.root?.isFocusable = index == currentPage
            // binding may still be null for a fragment whose view is not created, and then the
            // safe calls skip it.
            fragment.binding?.root?.descendantFocusability =
                if (index == currentPage) ViewGroup.FOCUS_AFTER_DESCENDANTS
                else ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }
    // endregion

    // region INTERFACE METHODS
    /**
     * Called when an edit button is clicked.
     */
    override fun onEditButtonClick(page: Int, index: Int) {
        // Focus moves to the search text first, and the edit tap is then posted through GEMSdk
        // rather than called inline.
        binding.searchView.editText.requestFocus()
        GEMSdk.post {
            GEMMapsPagerView.didTapEditButton(viewId, page, index)
        }
    }

    override fun onSearchBarTextChanged(page: Int, text: String) {
        GEMMapsPagerView.onTextChanged(viewId, page, text)
    }

    override fun setToolbarViews(page: Int) {
        // Set up toolbar edit buttons
        val toolbar = binding.searchView.toolbar
        setToolbarEditButtons(page, mapViewModel, toolbar)

        // Set up update check button
        val updateButton = binding.searchView.toolbar.menu.findItem(R.id.check_for_update)
        updateButton?.let {
            it.isVisible = true
            it.title = Native.getUIString(Native.TUIString.ECheckForUpdate.ordinal)

            // The listener captures the page passed in here, so it keeps reporting that page until
            // setToolbarViews runs again.
            it.setOnMenuItemClickListener {
                GEMMapsPagerView.onActionClick(viewId, page, 0, 0, PagerView.TPagerActionType.EATCheckForUpdate.ordinal)
                true
            }
        }
    }

    fun refreshEditButtons(page: Int) {
        mapViewModel.loadToolbarButtons(page)
        // The buttons are reloaded for the given page, but the toolbar is rebuilt for the page on
        // screen.
        setToolbarViews(currentPage)
    }

    fun enableItemsSelection(page: Int) {
        // The selectable flag is set on the view model whether or not the page's fragment exists;
        // the per-page state is only changed for a page that has a fragment.
        mapViewModel.areItemsSelectable = true

        if (mapViewModel.currentList.containsKey(page)) {
            mapViewModel.setItemsSelectable(page, true)
        }

        updateMapsPagerFragment(page)
    }

    fun disableItemsSelection(page: Int) {
        mapViewModel.areItemsSelectable = false

        if (mapViewModel.currentList.containsKey(page))
            mapViewModel.setItemsSelectable(page, false)

        updateMapsPagerFragment(page)
    }

    fun refreshItemsSelection(page: Int) {
        mapViewModel.loadItemsSelection(page)
        updateMapsPagerFragment(page)
    }

    fun refreshItemsInAllPages() {
        val totalPages = mapViewModel.pagesCount

        // Example: pagesCount 3 refreshes pages 0, 1 and 2 in turn.
        repeat(totalPages) { page ->
            refreshItems(page)
        }
    }

    fun refreshItems(page: Int) {
        // The view model is refreshed even when the page has no fragment yet; only the redraw
        // depends on the fragment.
        mapViewModel.refreshItemsAt(page)
        updateMapsPagerFragment(page)
    }

    fun refreshItem(page: Int, chapter: Int, itemIndex: Int) {
        // Unlike refreshItems, the view model lookup and the list update are both skipped when the
        // page has no fragment.
        if (mapViewModel.currentList.containsKey(page)) {
            val fragment: MapsPagerFragment = mapViewModel.currentList[page] as MapsPagerFragment
            val mapsItem = mapViewModel.findMapListItem(page, chapter, itemIndex)

            fragment.updateListItem(mapsItem)
        }
    }

    fun addImageLoaderRequest(page: Int, chapter: Int, itemIndex: Int) {
        val imageLoaderHelper = mapViewModel.pagesImageLoadersMap[page]
        // If the page has no image loader, the request is dropped.
        imageLoaderHelper?.addRequest(page, chapter, itemIndex)
    }

    fun refreshItemStatus(page: Int, chapter: Int, itemIndex: Int) {
        if (mapViewModel.currentList.containsKey(page)) {
            val fragment: MapsPagerFragment = mapViewModel.currentList[page] as MapsPagerFragment
            // The view model returns the updated item, and the fragment redraws just that row.
            val mapsItem = mapViewModel.refreshItemStatus(page, chapter, itemIndex)
            fragment.updateListItem(mapsItem)
        }
    }

    fun refreshItemProgress(page: Int, chapter: Int, itemIndex: Int, progress: Float) {
        if (mapViewModel.currentList.containsKey(page)) {
            val fragment: MapsPagerFragment = mapViewModel.currentList[page] as MapsPagerFragment
            // The progress value is passed through unchanged; only pages with a fragment record
            // it.
            val mapsItem = mapViewModel.refreshItemProgress(page, chapter, itemIndex, progress)
            fragment.updateListItem(mapsItem)
        }
    }

    fun didRemoveItem(page: Int, chapter: Int, itemIndex: Int) {
        if (mapViewModel.currentList.containsKey(page)) {
            val fragment: MapsPagerFragment = mapViewModel.currentList[page] as MapsPagerFragment
            // The view model removes the item and returns it, so the fragment can remove the
            // matching row.
            val mapsItem = mapViewModel.didRemoveItem(page, chapter, itemIndex)
            fragment.removedListItem(mapsItem)
        }
    }

    fun refreshNoDataSection(page: Int, text: String, description: String) {
        // The no-data texts are stored on the page's item, and refreshItems then rebuilds the page
        // so they appear.
        val mapItem = mapViewModel.mapsPagerList[page] as MapsPagerItem
        mapItem.noDataText = text
        mapItem.noDataDescription = description

        refreshItems(page)
    }

    fun refreshHeaderButtonState(page: Int, actionType: Int, bEnabled: Boolean) {
        if (mapViewModel.currentList.containsKey(page)) {
            // The view model state changes only when the fragment exists, and the fragment's
            // header button follows bEnabled.
            mapViewModel.refreshHeaderButtonState(page, actionType, bEnabled)

            val fragment: MapsPagerFragment = mapViewModel.currentList[page] as MapsPagerFragment
            fragment.enableHeaderButton(bEnabled)
        }
    }

    private fun updateMapsPagerFragment(page: Int) {
        // Only update if the fragment for this page has been created
        if (mapViewModel.currentList.containsKey(page)) {
            // Every entry in currentList is cast to MapsPagerFragment, and createFragment only
            // records fragments of that class.
            val fragment: MapsPagerFragment = mapViewModel.currentList[page] as MapsPagerFragment
            fragment.updateUI()
        }
    }

    companion object {
        /**
         * Bundle keys for the page position and viewId that createFragment puts into each
         * fragment's arguments.
         */
        const val POSITION_ARG = "positionArg"
        const val VIEW_ID_ARG = "MapsPagerViewId"
    }

    fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        // GONE removes the bar from the layout, not just from sight.
        binding.progressBar.visibility = View.GONE
    }

    // endregion
    // region PRIVATE CLASSES
    /** Adapter for the viewpager. */
    private inner class MapsPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        /**
         * The count comes from the view model, so loadInitially must have run before the adapter
         * is attached.
         */
        override fun getItemCount(): Int = mapViewModel.pagesCount

        override fun createFragment(position: Int): Fragment {
            val fragment =
                supportFragmentManager.fragmentFactory.instantiate(
                    classLoader,
                    MapsPagerFragment::class.java.name,
                )
            // The fragment factory may return another class; only a MapsPagerFragment gets
            // arguments and is recorded in currentList.
            if (fragment.javaClass.name == MapsPagerFragment::class.java.name) {
                val pagerFragment = fragment as MapsPagerFragment
                val bundle = Bundle()
                bundle.putInt(POSITION_ARG, position)
                bundle.putLong(VIEW_ID_ARG, viewId)
                pagerFragment.arguments = bundle
                // Kept under its page, so a page created again replaces its earlier fragment.
                mapViewModel.currentList[position] = pagerFragment
            }

            return fragment
        }
    }
    // endregion
}
