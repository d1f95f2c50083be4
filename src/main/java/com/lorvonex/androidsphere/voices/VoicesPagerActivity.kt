/*
 * Shows a paged screen of voice lists for one `viewId`, with each ViewPager2 page holding its own
 * RecyclerView and list adapter. The page data comes from a `VoicesPagerActivityViewModel` built
 * for that `viewId`. Refresh, progress and selection calls enter through the activity's public
 * methods and pass through `VoicesPagerAdapter` to the list adapter stored for the given page
 * index. Each page's RecyclerView is remembered by index so that D-pad focus routes can be added
 * to `focusNavMap` for the current page. The activity is registered with `GEMVoicesPagerView`
 * under `viewId` after creation and unregistered only when it finishes.
 */
package com.lorvonex.androidsphere.voices

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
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
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.VoicesPagerActivityBinding
import com.lorvonex.androidsphere.pager.PagerEditButtonsActivity
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.voices.adapters.VoicesPagerListAdapter
import com.lorvonex.androidsphere.voices.model.VoicesPageItem
import com.lorvonex.androidsphere.voices.viewmodel.VoicesPagerActivityViewModel

class VoicesPagerActivity : PagerEditButtonsActivity() {

    /**
     * Read from the "viewId" intent extra in `onCreate`; it stays 0 when the extra is missing.
     */
    private var viewId: Long = 0L
    private var voicesPagerAdapter: VoicesPagerAdapter? = null
    private lateinit var voicesViewModel: VoicesPagerActivityViewModel
    private lateinit var binding: VoicesPagerActivityBinding
    /**
     * One slot per page index, null until that page is bound; `onPageSelected` and `bind` read it
     * to set focus routes and focusability.
     */
    private var recyclerViewReferencedList = mutableListOf<RecyclerView?>()
    /**
     * Remembers a busy request so that the progress bar can be shown again when the user returns
     * to page 0.
     */
    private var shouldShowBusyIndicator = false

    /**
     * Needs `voicesViewModel` to be set before it is built, because `init` loads the pages from it
     * straight away.
     */
    inner class VoicesPagerAdapter : GEMGenericAdapter<VoicesPageItem>() {
        /**
         * Indexed by page; each entry starts as an empty placeholder and is replaced in `bind`, so
         * calls made before a page is bound reach an adapter with no items.
         */
        var adapters: MutableList<VoicesPagerListAdapter?>

        init {
            voicesViewModel.loadAllPages()
            setListItems(voicesViewModel.voicesPagesList)
            // Sized to `pagesCount` read after `loadAllPages`, so that each page index has a slot.
            adapters = MutableList(voicesViewModel.pagesCount) {
                VoicesPagerListAdapter(this@VoicesPagerActivity, viewId, voicesViewModel, mutableListOf())
            }
            voicesViewModel.loadToolbarButtons()
        }

        override fun getLayoutId(position: Int): Int {
            return R.layout.pager_list_item
        }

        override fun getViewHolder(
            view: View,
            viewType: Int
        ): GEMGenericViewHolder<VoicesPageItem> {
            return VoicesPagerViewHolder(view)
        }

        /**
         * After reloading, `growPageLists` receives the page count, both per-page lists and a
         * factory for new empty adapters. `notifyDataSetChanged` then rebinds every page, and
         * `bind` rebuilds each page's list adapter.
         */
        fun refreshInAllPages() {
            voicesViewModel.loadAllPages()
            growPageLists(voicesViewModel, voicesViewModel.pagesCount, adapters, recyclerViewReferencedList) {
                VoicesPagerListAdapter(this@VoicesPagerActivity, viewId, voicesViewModel, mutableListOf())
            }
            setListItems(voicesViewModel.voicesPagesList)
            notifyDataSetChanged()
        }

        /**
         * The view model updates the page's no-data text, and the full rebind then shows or hides
         * that page's message.
         */
        fun refreshNoDataSection(page: Int, text: String, description: String) {
            voicesViewModel.refreshNoDataSection(page, text, description)
            setListItems(voicesViewModel.voicesPagesList)
            notifyDataSetChanged()
        }

        /**
         * When the flag is true the card takes the activity background colour and zero elevation,
         * so it sits flat; otherwise it gets the card colour and `card_elevation`.
         */
        private fun updateCardBackground(view: MaterialCardView?, doesNotHaveInternet: Boolean) {
            if (view != null) {
                view.setCardBackgroundColor(
                    ContextCompat.getColor(
                        this@VoicesPagerActivity,
                        if (doesNotHaveInternet) R.color.activity_background_color else R.color.card_view_background_color
                    )
                )

                view.elevation = if (doesNotHaveInternet) 0f else view.resources.getDimension(R.dimen.card_elevation)
            }
        }

        inner class VoicesPagerViewHolder(view: View) : GEMGenericViewHolder<VoicesPageItem>(view) {

            private val pagerList: RecyclerView = view.findViewById(R.id.pager_list)
            private val noDataTextView: TextView = view.findViewById(R.id.no_data_text)
            private val noDataDescriptionTextView: TextView = view.findViewById(R.id.no_data_description)
            private val noDataContainer: MaterialCardView = view.findViewById(R.id.no_data_container)
            private val card: MaterialCardView = view.findViewById(R.id.pager_list_card)

            /**
             * Runs on every rebind, including the one that `onConfigurationChanged` triggers, so
             * the layout manager is rebuilt each time to pick up the current orientation.
             */
            override fun bind(data: VoicesPageItem?, position: Int) {
                if (data == null) return

                // An empty description only hides its own text; the container is hidden only when
                // `noDataText` is empty.
                noDataContainer.visibility = if (data.noDataText.isNotEmpty()) View.VISIBLE else View.GONE
                noDataDescriptionTextView.visibility = if (data.noDataDescription.isNotEmpty()) View.VISIBLE else View.GONE
                noDataTextView.text = data.noDataText
                noDataDescriptionTextView.text = data.noDataDescription

                // Only page 0 switches to the flat card, and only while it shows no-data text;
                // every other page keeps the normal card.
                if (position == 0) {
                    updateCardBackground(card, data.noDataText.isNotEmpty())
                } else {
                    updateCardBackground(card, false)
                }

                // Adjust span count based on orientation
                val useTwoColumns = !AppUtils.isInMultiWindowMode(this@VoicesPagerActivity) &&
                        this@VoicesPagerActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                pagerList.layoutManager = GridLayoutManager(this@VoicesPagerActivity, if (useTwoColumns) 2 else 1)
                // With no item animator, item refreshes are applied without change animations.
                pagerList.itemAnimator = null

                // If the page has no `pageItems`, the slot becomes null; the refresh methods below
                // then do nothing for that page because of their `?.` calls.
                adapters[position] = getListItems()[position]?.pageItems?.let {
                    VoicesPagerListAdapter(this@VoicesPagerActivity, viewId, voicesViewModel, it, position)
                }

                pagerList.adapter = adapters[position]

                recyclerViewReferencedList[position] = pagerList

                // For the current page, Enter on the pager's first child (ViewPager2's inner view)
                // moves into this list, and the UNDEFINED route leads from the list back to that
                // child.
                if (this@VoicesPagerActivity.currentPage == position) {
                    this@VoicesPagerActivity.focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.put(
                        binding.voicesPager[0],
                        recyclerViewReferencedList[position]
                    )
                    recyclerViewReferencedList[position]?.let {
                        this@VoicesPagerActivity.focusNavMap[GEMActivity.EFocusKEY.UNDEFINED]?.put(
                            it,
                            binding.voicesPager[0]
                        )
                    }
                }

                // Pages that are bound but not shown, which `offscreenPageLimit` 1 keeps, block
                // focus so that D-pad moves cannot land in them.
                if (this@VoicesPagerActivity.currentPage != position) {
                    pagerList.isFocusable = false
                    pagerList.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                } else {
                    pagerList.isFocusable = true
                    pagerList.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                }
            }
        }

        /**
         * Each of these forwards to the page's list adapter. The page must be below
         * `adapters.size`, or indexing throws.
         */
        fun refreshItem(page: Int, index: Int) {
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

        fun didRemoveItem(page: Int, index: Int) {
            adapters[page]?.didRemoveItem(page, index)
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
    }

    /**
     * Order matters here: the binding, `viewId` and the view model must exist before
     * `VoicesPagerAdapter` is created, and `recyclerViewReferencedList` is sized only after the
     * adapter has loaded the pages.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VoicesPagerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        viewId = intent.getLongExtra("viewId", 0)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }
        // The factory passes `viewId` into the view model and refuses any other ViewModel class
        // with `IllegalArgumentException`.
        voicesViewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass == VoicesPagerActivityViewModel::class.java) {
                        return VoicesPagerActivityViewModel(viewId) as T
                    } else {
                        throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                    }
                }
            },
        )[VoicesPagerActivityViewModel::class.java]

        voicesViewModel.pagerImageLoader.start()

        // Swiping is off, so pages change only through code, such as the back handler below or the
        // tabs set up in `setTabLayout`.
        binding.voicesPager.isUserInputEnabled = false
        // Keeps one page on each side of the current page bound, which is why `bind` and
        // `onPageSelected` both update focusability.
        binding.voicesPager.offscreenPageLimit = 1

        voicesPagerAdapter = VoicesPagerAdapter()

        // Every slot starts null and is filled when the page's view holder binds.
        recyclerViewReferencedList = MutableList(voicesViewModel.pagesCount) {
            null
        }
        binding.voicesPager.adapter = voicesPagerAdapter

        binding.voicesPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // `currentPage` is read by `bind`, `refreshEditButtons` and the toolbar setup, so
                // it must be updated before the focus work below.
                currentPage = position

                // Runs when position != 0
                if (position != 0 && shouldShowBusyIndicator) {
                    binding.progressBar.visibility = View.GONE
                }

                // Runs when position == 0
                if (position == 0 && shouldShowBusyIndicator) {
                    binding.progressBar.visibility = View.VISIBLE
                }

                // If the selected page is not bound yet, Enter maps to null, and the UNDEFINED
                // route is skipped.
                focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.put(
                    binding.voicesPager[0],
                    recyclerViewReferencedList[position]
                )
                recyclerViewReferencedList[position]?.let {
                    focusNavMap[GEMActivity.EFocusKEY.UNDEFINED]?.put(
                        it,
                        binding.voicesPager[0]
                    )
                }

                // Only the list at `currentPage` accepts focus; slots that are still null are
                // skipped.
                recyclerViewReferencedList.forEachIndexed { index, view ->
                    if (index == currentPage) {
                        view?.isFocusable = true
                        view?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                    } else {
                        view?.isFocusable = false
                        view?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    }
                }
            }
        })

        setTabLayout(voicesViewModel, binding.tabLayout, binding.voicesPager)

        // Focus arriving on the toolbar itself is passed on to the edit-or-done button, or to the
        // pager when that menu item has no button.
        binding.toolbar.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val editOrDoneBtn = binding.toolbar.menu.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button)
                if (editOrDoneBtn != null) {
                    editOrDoneBtn.requestFocus()
                } else {
                    binding.voicesPager.requestFocus()
                }
            }
        }

        // Back from any page other than 0 returns to page 0, and only back on page 0 closes the
        // screen. For example, on page 2 the first back goes to page 0 and the second finishes.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.voicesPager.currentItem == 0) {
                        finish()
                    } else {
                        binding.voicesPager.currentItem = 0
                    }
                }
            },
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        
        // Registration happens after `onCreate` has set up the binding and the pager adapter that
        // the public refresh methods use.
        GEMVoicesPagerView.registerActivity(viewId, this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_toolbar_menu, menu)
        // The menu is inflated and the toolbar buttons are set before `defineFocusMap`, which
        // looks those buttons up in the menu.
        setToolbarViews(currentPage)
        // Configuring focus map.
        defineFocusMap()
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Rebinding every page lets `bind` recompute the grid's column count for the new
        // orientation.
        voicesPagerAdapter?.notifyDataSetChanged()
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clean-up runs only when the activity is really finishing, not when it is recreated.
        // `GEMVoicesPagerView.onViewClosed` is posted 200 ms after unregistering, and the posted
        // call captures the activity to read its `viewId`.
        if (isFinishing) {
            voicesViewModel.onViewClosed()

            GEMVoicesPagerView.unregisterActivity(viewId)
            val activity = this
            GEMApplication.uiHandler.postDelayed({ GEMVoicesPagerView.onViewClosed(activity.viewId) }, 200)
        }
    }

    fun refreshItemsInAllPages() {
        voicesPagerAdapter?.refreshInAllPages()
    }

    fun refreshItem(page: Int, index: Int) {
        voicesPagerAdapter?.refreshItem(page, index)
    }

    fun refreshItems(page: Int) {
        voicesPagerAdapter?.refreshItems(page)
    }

    fun refreshItemStatus(page: Int, index: Int) {
        voicesPagerAdapter?.refreshItemStatus(page, index)
    }

    fun refreshItemProgress(page: Int, index: Int, progress: Float) {
        voicesPagerAdapter?.refreshItemProgress(page, index, progress)
    }

    fun didRemoveItem(page: Int, index: Int) {
        voicesPagerAdapter?.didRemoveItem(page, index)
    }

    fun refreshNoDataSection(page: Int, text: String, description: String) {
        voicesPagerAdapter?.refreshNoDataSection(page, text, description)
    }

    override fun defineFocusMap() {
        // Any of these buttons is null when its menu item or action view is missing, and a null
        // button gets no Down route.
        val editOrDoneBtn = binding.toolbar.menu.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button)
        val selectDeselectAllBtn = binding.toolbar.menu.findItem(R.id.select_deselect_all_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button)
        val deleteBtn = binding.toolbar.menu.findItem(R.id.delete_icon)?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        focusNavMap[GEMActivity.EFocusKEY.Key_DOWN]?.let {
            if (editOrDoneBtn != null) it.put(editOrDoneBtn, binding.voicesPager)
            if (selectDeselectAllBtn != null) it.put(selectDeselectAllBtn, binding.voicesPager)
            if (deleteBtn != null) it.put(deleteBtn, binding.voicesPager)

            // Down from the pager's inner view goes to the tab layout, and Up (below) goes back to
            // the toolbar, so vertical D-pad moves run toolbar, pager, tabs.
            it.put(binding.voicesPager[0], binding.tabLayout)
        }

        focusNavMap[GEMActivity.EFocusKEY.Key_UP]?.let {
            it.put(binding.voicesPager[0], binding.toolbar)
            it.put(binding.tabLayout, binding.voicesPager)
        }

        // Enter on the toolbar moves to the edit-or-done button; the value stored is null when
        // that button does not exist.
        focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.put(binding.toolbar, editOrDoneBtn)
    }

    fun showBusyIndicator() {
        // The flag is always stored, but the bar is shown only while page 0 is visible;
        // `onPageSelected` applies it later otherwise.
        shouldShowBusyIndicator = true
        if (binding.voicesPager.currentItem == 0) binding.progressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        shouldShowBusyIndicator = false
        binding.progressBar.visibility = View.GONE
    }

    fun refreshEditButtons(page: Int) {
        // The button data is reloaded for any page, but the toolbar is rebuilt only when that page
        // is the one on screen.
        voicesViewModel.loadToolbarButtons(page)
        if (page == currentPage) {
            setToolbarViews(page)
        }
    }

    fun enableItemsSelection(page: Int) {
        voicesPagerAdapter?.enableItemsSelection(page)
    }

    fun disableItemsSelection(page: Int) {
        voicesPagerAdapter?.disableItemsSelection(page)
    }

    fun refreshItemsSelection(page: Int) {
        voicesPagerAdapter?.refreshItemsSelection(page)
    }

    override fun setTitleForPage(page: Int) {
        val newTitle = voicesViewModel.voicesPagesList[page]?.title
        // A null or empty title leaves the previous title and its visibility unchanged.
        if (!newTitle.isNullOrEmpty()) {
            binding.toolbarTitle.text = newTitle
            binding.toolbarTitle.visibility = View.VISIBLE
        }
    }

    override fun onEditButtonClick(page: Int, index: Int) {
        // Focus moves to the edit-or-done button first, and the tap is then reported to
        // `GEMVoicesPagerView` through `GEMSdk.post`, with the same `viewId`, page and index.
        val editOrDoneBtn = binding.toolbar.menu.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        if (editOrDoneBtn != null) {
            editOrDoneBtn.requestFocus()
        }

        GEMSdk.post {
            GEMVoicesPagerView.didTapEditButton(viewId, page, index)
        }
    }

    override fun setToolbarViews(page: Int) {
        // Builds the toolbar's edit buttons for the page from the view model's toolbar-button
        // data.
        setToolbarEditButtons(page, voicesViewModel, binding.toolbar)
    }
}
