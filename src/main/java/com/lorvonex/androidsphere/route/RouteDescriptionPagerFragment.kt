/*
 * Shows route description pages in a ViewPager2 inside the host map activity's bottom panel, with
 * a tab strip, a header title and an exit button. The view model, created lazily for the viewId
 * read from the arguments, supplies the page list, and the inner pager adapter binds each page's
 * RecyclerView to a nested list adapter built from that page's items. setConstraints sizes the
 * panel and moves the map's bottom-left button and bar insets for portrait or landscape, both when
 * the view is created and on each orientation change. The activity's focusNavMap is rewired
 * whenever a page is selected or bound, so key navigation can enter only the current page's list.
 * Closing notifies the view model and GEMRouteDescriptionPagerView, then deferred code recomputes
 * the activity's bar dimensions.
 */
package com.lorvonex.androidsphere.route

import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.RouteDescriptionPagerViewBinding
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.route.adapters.RouteDescriptionPagerListAdapter
import com.lorvonex.androidsphere.route.model.RouteDescriptionListItem
import com.lorvonex.androidsphere.route.model.RouteDescriptionPagerItem
import com.lorvonex.androidsphere.route.viewmodel.RouteDescriptionPagerViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import com.lorvonex.androidsphere.utils.IOrientationChangeListener

class RouteDescriptionPagerFragment : GEMFragment(), IOrientationChangeListener {
    private lateinit var binding: RouteDescriptionPagerViewBinding
    private var viewIsClosing = false
    /**
     * Assigned only by newInstance. When it is null, onCreateView returns no view and
     * setConstraints returns before doing anything.
     */
    private var parentActivity: MapActivity? = null

    /**
     * Fraction of screen height used as the panel height in portrait. newInstance sets it to 0.5
     * in multi-window mode and 0.4 otherwise, so a 2000 px tall screen gives an 800 px panel.
     */
    private var portraitPanelFactor = 0.4
    /**
     * Fraction of screen width used as the panel width in landscape. With 0.45 on a 1000 px wide
     * screen, the panel is 450 px wide.
     */
    private var landscapeWidthPanelFactor = 0.45

    /**
     * Index of the selected page. onPageSelected updates it, and bind reads it to decide which
     * page's RecyclerView gets focus wiring.
     */
    private var currentPage: Int = 0

    private var routeDescriptionPagerAdapter: RouteDescriptionPagerAdapter? = null

    /**
     * onCreate fills this from the arguments before the lazy view model below is first used in
     * onViewCreated. That order ensures the factory receives the real id.
     */
    var viewId: Long = 0L
    private val routeDescriptionViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId)).get(RouteDescriptionPagerViewModel::class.java)
    }

    /**
     * One slot per page, holding the RecyclerView currently bound to that page or null. Indexing
     * by pager position assumes the pager never has more pages than pagesCount, which sizes this
     * list in onViewCreated.
     */
    private var recyclerViewReferencedList = mutableListOf<RecyclerView?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (shouldCloseFragment) {
            parentActivity?.fragmentDispatcher?.popFragment(this)
        }

        // Falls back to 0 when the fragment has no arguments.
        viewId = arguments?.getLong(VIEW_ID) ?: 0

        // Collapses the panel to zero height; setConstraints gives it its real size once the view
        // exists.
        parentActivity?.updateBottomPanelHeight(0)
        parentActivity?.updateBottomPanelState(true)

        // Lets GEMRouteDescriptionPagerView look this fragment up by viewId.
        GEMRouteDescriptionPagerView.registerFragment(viewId, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read before inflating, so that setupTabLayout and bind choose day or night resources.
        isNightThemeOn = AppUtils.isNightThemeOn()

        parentActivity ?: return null
        binding = RouteDescriptionPagerViewBinding.inflate(inflater, container, false) // Inflate the layout for this fragment
        // Paired with removeOrientationChangeListener in onDestroyView, so orientation callbacks
        // arrive only while the view exists.
        parentActivity?.addOrientationChangeListener(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val isLandscapeOrientation = Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
        setConstraints(isLandscapeOrientation)

        routeDescriptionViewModel.run {
            // The exit icon depends on the back-stack depth, and -1 is passed when there is no
            // host activity.
            binding.exitButton.let { exitButton ->

                exitButton.icon =
                    ContextCompat.getDrawable(requireContext(), getExitIconRes(parentActivity?.getBackStackEntryCount() ?: -1))

                exitButton.setOnClickListener {
                    viewIsClosing = true
                    // Closing goes through GEMRouteDescriptionPagerView by viewId instead of
                    // popping this fragment here.
                    GEMRouteDescriptionPagerView.close(viewId)
                }
            }

            val pagerAdapter = RouteDescriptionPagerAdapter()
            routeDescriptionPagerAdapter = pagerAdapter
            // Every slot starts null; bind fills a slot as each page's RecyclerView is bound.
            recyclerViewReferencedList = MutableList(this.pagesCount) { null }
            binding.routeDescriptionPager.apply {
                adapter = pagerAdapter

                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        currentPage = position

                        // Enter pressed on the pager's first child moves focus into the selected
                        // page's list, and the UNDEFINED entry maps back the other way. If the
                        // page has not been bound yet, its slot is null and the map is left
                        // unchanged.
                        parentActivity?.focusNavMap?.let { map ->
                            recyclerViewReferencedList[position]?.let {
                                map[GEMActivity.EFocusKEY.Key_ENTER]?.put(
                                    binding.routeDescriptionPager[0],
                                    it
                                )
                                map[GEMActivity.EFocusKEY.UNDEFINED]?.put(
                                    it,
                                    binding.routeDescriptionPager[0]
                                )
                            }
                        }

                        // Only the current page's list may take focus. Every other bound page
                        // blocks its descendants, so keys cannot move into off-screen pages.
                        recyclerViewReferencedList.forEachIndexed { index, view ->
                            if (index == currentPage) {
                                view?.let {
                                    it.isFocusable = true
                                    it.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                                }
                            } else {
                                view?.let {
                                    it.isFocusable = false
                                    it.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                                }
                            }
                        }
                    }
                })
            }

            // The mediator only creates one tab per page and needs no tab configuration.
            // setupTabLayout gives the tabs their icons afterwards.
            TabLayoutMediator(binding.tabLayout, binding.routeDescriptionPager) { tab, position -> }.attach()

            // Keeps the header title in step with the selected page. If the page's item is null,
            // the title text is cleared.
            binding.routeDescriptionPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (routeDescriptionPagerList.isNotEmpty()) {
                        binding.headerTitleFragment.text = routeDescriptionPagerList[position]?.title
                    }
                }
            })
        }

        // Runs after attach, so getTabAt finds the tabs the mediator created.
        setupTabLayout()
        defineFocusMap()
    }

    /**
     * Called at view creation and again on configuration change to reapply day or night colors.
     * Setting the icon tint to null lets the selector drawables show their own colors.
     */
    private fun setupTabLayout() {
        binding.tabLayout.tabIconTint = null
        binding.tabLayout.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (isNightThemeOn) R.color.color_background_config_dark else R.color.color_background_config_light
            )
        )
        binding.tabLayout.tabMode = TabLayout.MODE_FIXED

        // getTabAt returns null for an index past the last tab, and such an index is skipped.
        for (i in 0..<routeDescriptionViewModel.routeDescriptionPagerList.size) {
            binding.tabLayout.getTabAt(i)?.icon = ContextCompat.getDrawable(
                requireContext(),
                if (isNightThemeOn) R.drawable.tab_selector_night else R.drawable.tab_selector_day
            )
        }
    }

    private fun defineFocusMap() {
        // Up from the tabs goes to the exit button, and Down from the pager's first child goes to
        // the tabs.
        parentActivity?.focusNavMap?.let { map ->
            map[GEMActivity.EFocusKEY.Key_UP]?.put(binding.tabLayout, binding.exitButton)
            map[GEMActivity.EFocusKEY.Key_DOWN]?.put(binding.routeDescriptionPager[0], binding.tabLayout)
        }
    }

    /**
     * firstTime is true only from onViewCreated. In that case it also expands the panel, disables
     * swiping, shows the panel and posts a single bar update. Orientation changes pass false and
     * post a full setBarsDimensions call instead.
     */
    private fun setConstraints(isLandscapeOrientation: Boolean, firstTime: Boolean = true) {
        val mainActivity = parentActivity ?: return
        val margin =
            mainActivity.resources.getDimension(R.dimen.map_buttons_padding).toInt()

        val screenHeight = AppUtils.getScreenHeight(mainActivity)
        val screenWidth = AppUtils.getScreenWidth(mainActivity)

        val mBottomPanelHeight: Int
        // In landscape the panel fills the height below the status bar. For example, a 1080 px
        // screen with a 60 px status bar, a 24 px margin and no navigation bar gives 996 px. The
        // navigation bar is subtracted only on tablets at API 33 or higher.
        if (isLandscapeOrientation) {
            val mBottomNavigationHeight: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mainActivity.resources.getBoolean(R.bool.isTablet)) {
                val windowMetrics = mainActivity.windowManager?.currentWindowMetrics
                mBottomNavigationHeight =
                    windowMetrics?.windowInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
            } else {
                mBottomNavigationHeight = 0
            }
            mBottomPanelHeight =
                screenHeight - mBottomNavigationHeight - mainActivity.getStatusBarHeightForAllVersions() - margin
        } else {
            // In portrait the height is a fraction of the screen, for example 2000 × 0.4 = 800 px.
            mBottomPanelHeight = (screenHeight * portraitPanelFactor).toInt()
        }
        // Status bar height plus toolbar height when the toolbar is shown. It is used only by the
        // non-first-time setBarsDimensions calls.
        var statusBarAndNavigationBarHeight = mainActivity.getStatusBarHeight()

        if (mainActivity.toolbars.isToolbarVisible()) {
            statusBarAndNavigationBarHeight += mainActivity.toolbars.getToolbarHeight()
        }

        mainActivity.updateBottomPanelHeight(mBottomPanelHeight)
        mainActivity.updateBottomPanelPeekHeight(mBottomPanelHeight)

        if (firstTime) {
            mainActivity.updateBottomPanelState(true)
            mainActivity.setBottomSheetSwipeEnabled(false)
            mainActivity.showBottomPanel()
        }

        // Cloning the container's current constraints means only the bottom-left button's two
        // connections change. An end id of 0 is ConstraintSet.PARENT_ID, so the button is tied to
        // the parent.
        val mapConstraints = ConstraintSet()
        if (isLandscapeOrientation) {
            val width = (screenWidth * landscapeWidthPanelFactor).toInt()
            mainActivity.updateBottomPanelWidth(width)

            mapConstraints.clone(mainActivity.contentMainBinding.constraintLayoutContainer)

            // In landscape the button sits margin from the bottom and to the right of the side
            // panel. With width 450 and margin 24, its start margin is 474.
            mapConstraints.connect(
                R.id.bottom_left_button,
                ConstraintSet.BOTTOM,
                0,
                ConstraintSet.BOTTOM,
                margin
            )
            mapConstraints.connect(
                R.id.bottom_left_button,
                ConstraintSet.START,
                0,
                ConstraintSet.START,
                margin + width
            )

            if (firstTime) {
                GEMSdk.post { mainActivity.setLeftBarWidth(width) }
            } else {
                GEMSdk.post {
                    mainActivity.setBarsDimensions(statusBarAndNavigationBarHeight, 0, width)
                }
            }
        } else {
            mapConstraints.clone(mainActivity.contentMainBinding.constraintLayoutContainer)
            // In portrait the button sits just above the panel. With an 800 px panel and a 24 px
            // margin, its bottom margin is 824.
            mapConstraints.connect(
                R.id.bottom_left_button,
                ConstraintSet.BOTTOM,
                0,
                ConstraintSet.BOTTOM,
                margin + mBottomPanelHeight
            )
            mapConstraints.connect(
                R.id.bottom_left_button,
                ConstraintSet.START,
                0,
                ConstraintSet.START,
                margin
            )

            if (firstTime) {
                GEMSdk.post { mainActivity.setBottomBarHeight(mBottomPanelHeight) }
            } else {
                GEMSdk.post {
                    mainActivity.setBarsDimensions(
                        statusBarAndNavigationBarHeight,
                        mBottomPanelHeight,
                        0
                    )
                }
            }
        }
        // Nothing takes effect until the modified set is applied back to the container.
        mapConstraints.applyTo(mainActivity.contentMainBinding.constraintLayoutContainer)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewIsClosing = true

        val mainActivity = parentActivity ?: return
        // The panel is collapsed to zero and hidden only when this is the sole back-stack entry.
        // Otherwise it is left as it is.
        if (mainActivity.getBackStackEntryCount() == 1) {
            mainActivity.bottomPanelHeight = 0
            mainActivity.bottomSheetView.bottomSheetBehavior?.run {
                state = BottomSheetBehavior.STATE_COLLAPSED
                peekHeight = 0
            }
            mainActivity.hideBottomPanel()
        }

        parentActivity?.removeOrientationChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // isRemoving or a finishing activity separates a real close from recreation after a
        // configuration change. Only a real close notifies, and setPendingClose(true) sends the
        // same two notifications.
        if (isRemoving || requireActivity().isFinishing) {
            routeDescriptionViewModel.onViewClosed()
            GEMRouteDescriptionPagerView.onViewClosed(viewId)

            // Deferred to the UI handler. At that point the activity's status bar, toolbar and
            // bottom toolbar heights are read, and the bars are reset with a panel width of 0.
            GEMApplication.uiHandler.post {
                var mStatusBarAndNavigationBarHeight = 0
                var mBottomNavigationHeight = 0
                parentActivity?.let {
                    mStatusBarAndNavigationBarHeight = it.getStatusBarHeightForAllVersions()

                    mStatusBarAndNavigationBarHeight += if (it.toolbars.isToolbarVisible()) {
                        it.toolbars.getToolbarHeight()
                    } else {
                        0
                    }

                    // The bottom toolbar counts with its measured height only while it is VISIBLE.
                    mBottomNavigationHeight = if (it.contentMainBinding.customBottomToolbar.visibility
                        == View.VISIBLE
                    ) {
                        it.contentMainBinding.customBottomToolbar.measuredHeight
                    } else {
                        0
                    }

                    GEMSdk.post {
                        it.setBarsDimensions(
                            mStatusBarAndNavigationBarHeight,
                            mBottomNavigationHeight,
                            0
                        )
                    }
                }
            }
        }
    }

    /**
     * Re-lays out the panel without the first-time steps, then tells GEMRouteDescriptionPagerView
     * that the view size changed.
     */
    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        setConstraints(isLandscapeOrientation, false)

        GEMSdk.post { GEMRouteDescriptionPagerView.didChangeViewSize(viewId) }
    }

    override fun setPendingClose(value: Boolean) {
        super.setPendingClose(value)

        // Only setting a pending close triggers the notifications; clearing it does nothing extra.
        if (value) {
            routeDescriptionViewModel.onViewClosed()
            GEMRouteDescriptionPagerView.onViewClosed(viewId)
        }
    }

    override fun getFragmentTag(): String = TAG

    override fun onConfigurationChanged(newConfig: Configuration) {
        isNightThemeOn = AppUtils.isNightThemeOn()

        // binding is uninitialized if no view was ever created, and only a visible view is
        // restyled.
        val mustAdaptForNight = ::binding.isInitialized && binding.root.visibility == View.VISIBLE

        if (mustAdaptForNight) {
            // Exit button
            binding.exitButton.icon = ContextCompat.getDrawable(
                requireContext(),
                getExitIconRes(parentActivity?.getBackStackEntryCount() ?: -1)
            )
            // The same color resource tints the exit icon and colors the title.
            val mTextColor =
                if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
            binding.exitButton.iconTint = ContextCompat.getColorStateList(
                requireContext(),
                mTextColor
            )

            // Fragment title
            binding.headerTitleFragment.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    mTextColor
                )
            )

            // Recycler View
            routeDescriptionPagerAdapter?.let { adapter ->
                adapter.refreshInAllPages()
            }

            // Reapplies the tab background and icons for the new theme.
            setupTabLayout()
        }

        super.onConfigurationChanged(newConfig)
    }

    /**
     * Inner class so it can use the view model, viewId, binding and currentPage directly.
     * Construction loads every page and creates one placeholder list adapter per page, and bind
     * later replaces each one with an adapter holding that page's items.
     */
    inner class RouteDescriptionPagerAdapter :
        GEMGenericAdapter<RouteDescriptionPagerItem>() {
        var adapters: MutableList<RouteDescriptionPagerListAdapter?>

        init {
            routeDescriptionViewModel.run {
                // Adapter init with the data loaded for all pages
                loadAllPages()

                setListItems(routeDescriptionPagerList)

                // The placeholders have empty item lists and page index 0. When a page item is
                // null, the maximum description rows default to 2.
                adapters = MutableList(pagesCount) {
                    RouteDescriptionPagerListAdapter(
                        viewId,
                        ListView.TViewPresentationMode.EResizableView.ordinal,
                        this@run,
                        mutableListOf(),
                        0,
                        activity as GEMActivity,
                        routeDescriptionPagerList[it]?.descriptionDisplayMaxRowsCount ?: 2
                    )
                }
            }
        }

        /**
         * Every page uses the same layout.
         */
        override fun getLayoutId(position: Int): Int {
            return R.layout.pager_list_item
        }


        override fun getViewHolder(
            view: View,
            viewType: Int
        ): GEMGenericViewHolder<RouteDescriptionPagerItem> {
            return RouteDescriptionPagerViewHolder(view)
        }

        /**
         * Reloads all pages and rebinds every page, and each bind builds a fresh nested adapter.
         */
        fun refreshInAllPages() {
            // Adapters refresh occurred for all pages
            routeDescriptionViewModel.run {
                loadAllPages()
                setListItems(routeDescriptionPagerList)
                notifyDataSetChanged()
            }
        }

        /**
         * page must lie within 0 until pagesCount. A page whose adapter is null is skipped.
         */
        fun refreshItem(page: Int, index: Int) {
            // Adapter at position page refresh occurs
            adapters[page]?.refreshItem(page, index)
        }

        inner class RouteDescriptionPagerViewHolder(view: View) :
            GEMGenericViewHolder<RouteDescriptionPagerItem>(view) {
            private val pagerListCard: MaterialCardView = view.findViewById(R.id.pager_list_card)
            private val pagerList: RecyclerView = view.findViewById(R.id.pager_list)
            private val noDataText: TextView = view.findViewById(R.id.no_data_text)
            private val noDataContainer: MaterialCardView = view.findViewById(R.id.no_data_container)

            /**
             * A null data item leaves the holder untouched.
             */
            override fun bind(data: RouteDescriptionPagerItem?, position: Int) {
                data?.let {
                    pagerList.apply {
                        // A new layout manager is created on every bind. The cast assumes the
                        // RecyclerView's item animator is a SimpleItemAnimator, and turning off
                        // change animations stops refreshed rows from flashing.
                        layoutManager = LinearLayoutManager(parentActivity)
                        (pagerList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                            false

                        var subItems: List<RouteDescriptionListItem>? = null

                        // subItems stays null when the page item or its pageItems list is missing.
                        listItems[position]?.let { pageItemList ->
                            pageItemList.pageItems?.let { listItem ->
                                subItems = listItem
                            }
                        }

                        // A page without items gets a null adapter, so its list shows no rows.
                        adapters[position] =
                            if (listItems[position] != null && subItems != null) {
                                RouteDescriptionPagerListAdapter(
                                    viewId,
                                    ListView.TViewPresentationMode.EResizableView.ordinal,
                                    routeDescriptionViewModel,
                                    subItems!!.toMutableList(),
                                    position,
                                    parentActivity as GEMActivity,
                                    listItems[position]?.descriptionDisplayMaxRowsCount ?: 2,
                                )
                            } else {
                                null
                            }

                        adapter = adapters[position]
                        // A recycled RecyclerView may still sit in another page's slot. Clearing
                        // those slots first ensures one view is never listed under two pages.
                        for (i in recyclerViewReferencedList.indices) {
                            if (recyclerViewReferencedList[i] === this) recyclerViewReferencedList[i] = null
                        }
                        recyclerViewReferencedList[position] = this

                        // Focus entries are wired only for the page that is currently selected.
                        // The non-null assertion relies on the slot having just been set above.
                        if (currentPage == position) {
                            parentActivity?.focusNavMap?.let { map ->
                                map[GEMActivity.EFocusKEY.Key_ENTER]?.put(
                                    binding.routeDescriptionPager[0],
                                    recyclerViewReferencedList[position]!!
                                )
                                recyclerViewReferencedList[position]?.let { rv ->
                                    map[GEMActivity.EFocusKEY.UNDEFINED]?.put(
                                        rv,
                                        binding.routeDescriptionPager[0]
                                    )
                                }
                            }
                        }

                        // bind never sets the current page back to focusable. That is done in
                        // onPageSelected.
                        if (currentPage != position) {
                            isFocusable = false
                            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                        }
                    }

                    pagerListCard.setBackgroundColor(Color.TRANSPARENT)

                    // A non-empty noDataText shows the message card and hides the list as
                    // INVISIBLE, which keeps its layout space. Otherwise the message is GONE and
                    // the list is shown.
                    if (data.noDataText.isNotEmpty()) {
                        noDataContainer.apply {
                            (this.layoutParams as  ViewGroup.MarginLayoutParams).setMargins(0,0,0,0)
                            setPadding(0,0,0,0)
                            setBackgroundColor(Color.TRANSPARENT)
                            visibility = View.VISIBLE
                        }
                         noDataText.apply {
                             setTextColor(
                                 ContextCompat.getColorStateList(
                                     requireContext(),
                                     if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
                                 )
                             )
                             text = data.noDataText
                         }

                        pagerListCard.visibility = View.INVISIBLE
                    } else {
                        noDataContainer.visibility = View.GONE
                        pagerListCard.visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    /**
     * Does nothing until onViewCreated has created the pager adapter.
     */
    fun refreshItemsInAllPages() {
        routeDescriptionPagerAdapter?.refreshInAllPages()
    }

    /**
     * Jumps straight to page 0 rather than to the previous index. It returns true whenever the
     * pager is not already on page 0, before the posted change runs.
     */
    fun moveToPreviousPage(): Boolean {
        if (binding.routeDescriptionPager.currentItem > 0) {
            GEMApplication.uiHandler.post { binding.routeDescriptionPager.currentItem = 0 }
            return true
        }

        return false
    }

    fun refreshItem(page: Int, index: Int) {
        routeDescriptionPagerAdapter?.refreshItem(page, index)
    }

    companion object {
        const val TAG = "RouteDescriptionPagerFragment"
        private const val VIEW_ID = "viewId"

        /**
         * The only place parentActivity is set. The multi-window factors make the panel larger:
         * 0.5 of the height in portrait and 0.55 of the width in landscape.
         */
        fun newInstance(parentActivity: MapActivity, viewId: Long): RouteDescriptionPagerFragment {
            val fragment = RouteDescriptionPagerFragment()
            fragment.parentActivity = parentActivity

            fragment.portraitPanelFactor =
                if (AppUtils.isInMultiWindowMode(parentActivity)) 0.5 else 0.4
            fragment.landscapeWidthPanelFactor =
                if (AppUtils.isInMultiWindowMode(parentActivity)) 0.55 else 0.45

            val args = Bundle()
            // The viewId travels in the arguments so that onCreate can read it back.
            args.putLong(VIEW_ID, viewId)
            fragment.arguments = args

            return fragment
        }
    }
}
