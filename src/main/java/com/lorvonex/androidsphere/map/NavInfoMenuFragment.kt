/*
 * Drives the bottom navigation panel shown during navigation. The panel holds a row of search
 * buttons, a card for the next intermediate waypoint, a grid of menu items that can be reordered
 * by drag and drop, and a pager of arrival, trip time and distance texts with one page per
 * destination. Data comes from a NavInfoViewModel and the owning MapActivity, both handed in by
 * newInstance. The click handlers set here post action objects to GEMSdk instead of acting
 * directly. onViewCreated builds the views once, and the refresh methods then push new data into
 * them. Panel heights are computed here and handed to the activity, and the pager's text sizes are
 * shrunk in 1 px steps until each text group fits the panel width.
 */
package com.lorvonex.androidsphere.map

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textview.MaterialTextView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.ActionCompletionContract
import com.lorvonex.androidsphere.adapters.DragAndDropHelper
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.NavBottomPanelBinding
import com.lorvonex.androidsphere.databinding.NavMenuTextsPagerListItemBinding
import com.lorvonex.androidsphere.map.model.NavMenuItem
import com.lorvonex.androidsphere.map.model.NavMenuTextsPagerItem
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Must be built through newInstance, which sets the lateinit parent and the view model before the
 * fragment is shown; onCreateView already reads parent.
 */
class NavInfoMenuFragment : GEMFragment() {
    lateinit var parent: MapActivity
    /**
     * Null only when the fragment is built without newInstance. In that case onViewCreated stops
     * after theming, and the adapters and refresh methods skip their view-model work.
     */
    var navInfoViewModel: NavInfoViewModel? = null
    /**
     * Set from navInfoViewModel.viewId in newInstance and passed to GEMNavInfoView.onViewClosed in
     * onDestroy; it stays -1 if newInstance was not used.
     */
    var viewId: Long = -1

    var navMenuTextsPagerAdapter: NavMenuTextsPagerAdapter? = null

    /**
     * Set by newInstance and onOrientationChanged. Together with multi-window mode it selects the
     * window-mode dimensions throughout, and on its own it picks the landscape panel factor and
     * panel width.
     */
    var isLandscape = false
    private var navMenuAdapter: NavMenuAdapter? = null
    private var binding: NavBottomPanelBinding? = null
    /**
     * True between onViewCreated and onDestroyView. refreshNavInfo and adjustBottomPanelDimensions
     * return early while it is false, so calls arriving before the views exist are dropped, not
     * deferred.
     */
    var created = false
    /**
     * These six fields record the text lengths of the pager's value and unit views after the last
     * size fit. adjustNavInfoTextSize skips the fit when all six still match. They live on the
     * fragment, so every pager page shares one cache.
     */
    private var distanceTextLength = 0
    private var distanceUnitLength = 0
    private var tripDurationTextLength = 0
    private var tripDurationUnitLength = 0
    private var etaTextLength = 0
    private var etaUnitLength = 0
    /**
     * Drawable chosen by setViewsTheme for day or night and applied by
     * NavMenuAdapter.onRowSelected to the row being dragged.
     */
    private var onRowSelectedDrawableRes = 0
    /**
     * Search button views get ids starting at this base so the ConstraintSet in
     * renderSearchButtons can refer to them; for example, three buttons get ids 100, 101 and 102.
     */
    private val buttonsContainerIdsBase = 100
    /**
     * Screen width in pixels, refreshed on orientation change. MenuItemViewHolder.bind picks the
     * menu text size from it: at least 1920, at most 800, or in between.
     */
    private var displayWidth: Int = 0
    /**
     * Fractions of the screen height used as the expanded bottom sheet height, chosen by
     * getPanelFactor: 0.8 in portrait and 0.9 in landscape.
     */
    private val bottomSheetPanelFactor = 0.8
    private val bottomSheetLandscapePanelFactor = 0.9
    /**
     * Edge length of each search button image. newInstance replaces this default with a different
     * dimension in multi-window landscape mode.
     */
    private var headerButtonsImageSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.nav_speed_panel_sign_size).toInt()
    /**
     * While true, each pager page bind forces a full text size fit. It is cleared once the last
     * page is bound and set again on orientation change.
     */
    private var firstTime = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The theme flag is read first so that setViewsTheme and the adapters' binds use the
        // current day or night mode.
        isNightThemeOn = AppUtils.isNightThemeOn()
        // When a close is pending, the fragment asks the dispatcher to pop it; the inflation below
        // still goes ahead.
        if (shouldCloseFragment) {
            parent.fragmentDispatcher.popFragment(this)
        }
        binding = NavBottomPanelBinding.inflate(inflater, container, false)
        displayWidth = AppUtils.getScreenWidth(parent)
        // The activity's bottom panel state and sheet swipe are enabled as soon as the view
        // exists; onDestroyView resets the sheet sizes when this is the last back stack entry.
        parent.updateBottomPanelState(true, true)
        parent.setBottomSheetSwipeEnabled(true, true)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared first so that any refresh arriving after the views are gone returns early.
        created = false
        // Only when this fragment is the single back stack entry is the shared bottom sheet reset:
        // it is collapsed, its peek height and panel height go to 0, and the panel is hidden if
        // still visible. With more entries the sheet is left as it is.
        if (parent!!.getBackStackEntryCount() == 1) {
            parent!!.navigationMenuBottomPanelHeight = 0
            val navigationMenuBottomSheetBehavior =
                parent!!.navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior
            if (navigationMenuBottomSheetBehavior != null) {
                navigationMenuBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                navigationMenuBottomSheetBehavior.peekHeight = 0
            }
            parent.updateBottomPanelHeight(0, false, true)
            if (parent.contentMainBinding.navigationMenuBottomSheet.root.visibility == View.VISIBLE) parent.hideBottomPanel(
                true
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs in onDestroy rather than onDestroyView, so the view with this viewId is reported
        // closed once per fragment instance, not on each view recreation.
        GEMNavInfoView.onViewClosed(viewId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before any setup so that refreshNavInfo and adjustBottomPanelDimensions, called at
        // the end of this method, are not skipped.
        created = true
        parent.showBottomPanel(true)
        // Captured so that click lambdas inside apply blocks, where this refers to a view, can
        // pass the fragment to the posted actions.
        val fragment = this
        binding?.root?.visibility = View.VISIBLE
        setViewsTheme()
        // Without a view model, only the visibility and theme above are applied; none of the
        // buttons, adapters or listeners below are set up.
        val navInfoViewModel = navInfoViewModel ?: return
        // load data
        navInfoViewModel.loadSearchItemsImages()

        // construct navigation info view
        renderSearchButtons(
            navInfoViewModel.searchItemsCount,
            navInfoViewModel.searchButtonsImages
        )

        binding?.apply {
            // In multi-window landscape mode, smaller report-button dimensions are used for the
            // icon and the button; otherwise the standard sizes apply. The same two values size
            // the exit, remove, more and report buttons.
            val iconSize =
                GEMApplication.appResources.getDimension(if (AppUtils.isInMultiWindowMode(parent) && isLandscape) R.dimen.report_button_icon_size_window_mode else R.dimen.report_button_icon_size)
                    .toInt()
            val buttonSize =
                GEMApplication.appResources.getDimension(if (AppUtils.isInMultiWindowMode(parent) && isLandscape) R.dimen.report_button_height else R.dimen.nav_bottom_panel_buttons_size)
                    .toInt()

            exitButton.apply {
                layoutParams.width = buttonSize
                layoutParams.height = buttonSize
                this.iconSize = iconSize
                // Clicks are not handled here; an ExitButtonAction carrying this fragment is
                // posted to GEMSdk.
                setOnClickListener {
                    GEMSdk.post(
                        ExitButtonAction(
                            fragment
                        )
                    )
                }
            }

            waypointIcon.apply {
                layoutParams.width = iconSize
                layoutParams.height = iconSize
            }

            waypointText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, GEMApplication.appResources
                    .getDimension(
                        if (AppUtils.isInMultiWindowMode(parent) && isLandscape) R.dimen.small_text_size_dp else R.dimen.standard_text_size_dp
                    )
            )

            // Shows or hides the waypoint card and the more button from intermediateWaypointsCount
            // before those buttons get their listeners.
            setNextIntermediateWaypointPanel()

            removeButton.apply {
                layoutParams.width = buttonSize
                layoutParams.height = buttonSize
                // Posts RemoveNextWaypointAction, then updates the panel locally at once. The
                // count is decremented and the card refreshed; for example, a count of 1 drops to
                // 0 and hides both the card and the more button. The name shown is re-read from
                // navInfo as it currently stands.
                setOnClickListener {
                    GEMSdk.post(
                        RemoveNextWaypointAction(
                            fragment
                        )
                    )

                    // remove current intermediate waypoint if any
                    fragment.navInfoViewModel?.navInfo?.let { navInfo ->
                        navInfo.intermediateWaypointsCount--
                        fragment.setNextIntermediateWaypointPanel()
                    }
                }
            }

            moreButton.apply {
                layoutParams.width = buttonSize
                layoutParams.height = buttonSize
                setOnClickListener {
                    GEMSdk.post(
                        ShowWaypointsAction(
                            fragment
                        )
                    )
                }
            }

            // construct bottom menu
            navigationMenu.layoutManager = GridLayoutManager(parent, 3)
            // Created before the report button block below because the adapter's init calls
            // loadReportEventImage on the view model. That call runs before reportEventBitmap is
            // read further down.
            navMenuAdapter = NavMenuAdapter()
            navigationMenu.adapter = navMenuAdapter

            // construct navigation bar texts
            navMenuTextsPagerAdapter = NavMenuTextsPagerAdapter(NavMenuTextsDiffCallback())

            // The pager height uses the same dimension pair as adjustBottomPanelDimensions, so the
            // peek height computed there matches this view.
            navTextsViewPager.apply {
                layoutParams.height = GEMApplication.appResources
                    .getDimension(if (AppUtils.isInMultiWindowMode(this@NavInfoMenuFragment.parent) && isLandscape) R.dimen.nav_bottom_panel_texts_pager_height_window_mode else R.dimen.nav_bottom_panel_texts_pager_height)
                    .toInt()
                adapter = navMenuTextsPagerAdapter

                // An empty page transformer, so no per-page transform is applied while paging.
                setPageTransformer { page, position -> }
                // ViewPager2 holds its pages in an internal RecyclerView as its first child;
                // turning off that child's overscroll removes the edge glow.
                if (getChildAt(0) is RecyclerView)
                    (getChildAt(0) as? RecyclerView)?.overScrollMode =
                        View.OVER_SCROLL_NEVER  // disable over scroll animation
                offscreenPageLimit = 1 // destroy views outside current page plus one to each side
                isUserInputEnabled = false  // disable scrolling on nav bar

                // User scrolling on the pager is turned off just above, so this touch listener is
                // the only touch handling attached to the pager here.
                setOnTouchListener(
                    PagerSwipeListener(
                        fragment,
                        navTextsViewPager,
                        GEMApplication.applicationContext
                    )
                )
            }

            // Tabs are created only when there is an intermediate waypoint, which is when
            // refreshNavInfo builds two pages. With one page the strip is INVISIBLE and keeps its
            // space; refreshNavInfo later switches it between VISIBLE and GONE.
            if (navInfoViewModel.navInfo?.hasIntermediateWaypoint == true) {
                // autoRefresh is true so the tabs follow the adapter's page count. Each tab gets a
                // day or night selector icon, and its view is made neither clickable nor
                // focusable, so the tabs work only as page indicators.
                TabLayoutMediator(
                    navTextsTabLayout,
                    navTextsViewPager,
                    true
                ) { tab: TabLayout.Tab, _ ->
                    tab.setIcon(
                        if (isNightThemeOn) R.drawable.nav_menu_tab_selector_night else R.drawable.nav_menu_tab_selector_day
                    )
                    tab.view.apply {
                        isClickable = false
                        isFocusable = false
                        isFocusableInTouchMode = false
                    }
                }.attach()

                navTextsTabLayout.apply {
                    // A null tint leaves the selector icons in their own colours. The layout's
                    // touchables are also made non-clickable and non-focusable so taps and focus
                    // do not reach them.
                    tabIconTint = null
                    visibility = View.VISIBLE
                    touchables.forEach {
                        it.apply {
                            isClickable = false
                            isFocusable = false
                            isFocusableInTouchMode = false
                        }
                    }
                }
            } else
                navTextsTabLayout.visibility = View.INVISIBLE

            // construct report button
            navInfoViewModel.reportEventBitmap?.let {
                // The report button is shown only when the view model has a report event bitmap;
                // otherwise it is GONE. Its visibility also changes the width budget in
                // adjustNavInfoTextSize and the focus links in defineFocusNavigation.
                reportButton.apply {
                    layoutParams.width = buttonSize
                    layoutParams.height = buttonSize
                    icon = BitmapDrawable(GEMApplication.appResources, it)
                    this.iconSize = iconSize
                    setOnClickListener {
                        GEMSdk.post(
                            ReportEventAction(
                                fragment
                            )
                        )
                    }
                    visibility = View.VISIBLE
                }
            } ?: run {
                reportButton.visibility = View.GONE
            }

            navMenuAdapter?.apply {
                // Drag and drop on the menu grid. The helper receives the adapter, which
                // implements ActionCompletionContract through onViewMoved, onRowSelected,
                // onRowClear and onDragAndDropFinished.
                val callback: ItemTouchHelper.Callback = DragAndDropHelper(this, true, true)
                ItemTouchHelper(callback).attachToRecyclerView(navigationMenu)
            }

            // Touches on the grid go to ResizeOnClickListener, which is given the activity and
            // this fragment.
            navigationMenu.setOnTouchListener(ResizeOnClickListener(parent, fragment))
        }

        // The order matters. Pager data comes first, then the panel heights, which depend on
        // hasIntermediateWaypoint. Focus links come last because they read the report button's
        // final visibility.
        refreshNavInfo()
        adjustBottomPanelDimensions()
        defineFocusNavigation()
    }

    override fun onExitAnimationStart(animation: Animation?) {
        // Hides the shared panel as the exit animation starts, but only when this is the last back
        // stack entry, matching the condition in onDestroyView.
        if (parent.getBackStackEntryCount() == 1) {
            parent.hideBottomPanel(true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        isNightThemeOn = AppUtils.isNightThemeOn()
        val root = binding?.root
        // When the root exists but is hidden, only the superclass runs. A null root (no binding)
        // still goes through the theme refresh below.
        if (root != null && root.visibility != View.VISIBLE) {
            super.onConfigurationChanged(newConfig)
            return
        }
        setViewsTheme()
        // Full rebinds, so every menu row and pager page picks up the new theme colours in bind.
        navMenuAdapter?.notifyDataSetChanged()
        navMenuTextsPagerAdapter?.notifyDataSetChanged()
        super.onConfigurationChanged(newConfig)
    }

    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        // The width is re-read and firstTime is reset so the next pager binds redo the text size
        // fit for the new width instead of relying on the length cache.
        isLandscape = isLandscapeOrientation
        displayWidth = AppUtils.getScreenWidth(parent)
        navMenuAdapter?.notifyDataSetChanged()
        adjustBottomPanelDimensions()
        firstTime = true
        navMenuTextsPagerAdapter?.notifyDataSetChanged()
    }


    /**
     * Reads isNightThemeOn, so callers update that flag first; it also sets
     * onRowSelectedDrawableRes for drag highlighting.
     */
    private fun setViewsTheme() {
        val colorStroke = if (isNightThemeOn)
            R.color.nav_menu_item_stroke_color_night
        else
            R.color.nav_menu_item_stroke_color_day

        // cardBgColor is resolved from the stroke colour resources and applied with
        // setStrokeColor. cardStrokeColor is resolved from the background colour resources and
        // applied as the card background.
        val cardBgColor = ContextCompat.getColor(
            GEMApplication.applicationContext,
            colorStroke
        )
        val cardStrokeColor = ContextCompat.getColor(
            GEMApplication.applicationContext,
            if (isNightThemeOn)
                R.color.nav_menu_item_background_night
            else
                R.color.nav_menu_item_background_day
        )
        onRowSelectedDrawableRes = if (isNightThemeOn)
            R.drawable.rounded_border_night
        else
            R.drawable.rounded_border_day

        binding?.apply {
            waypointsCard.apply {
                setStrokeColor(cardBgColor)
                setCardBackgroundColor(cardStrokeColor)
            }
            waypointText.apply {
                setTextColor(
                    ContextCompat.getColor(
                        GEMApplication.applicationContext,
                        if (isNightThemeOn)
                            R.color.default_text_color_config_dark
                        else
                            R.color.default_text_color_config_light
                    )
                )
            }
            // The more button uses the same stroke resource, a theme background tint, and the
            // theme's primary colour for its icon.
            moreButton.apply {
                setStrokeColorResource(colorStroke)
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        GEMApplication.applicationContext,
                        if (isNightThemeOn)
                            R.color.color_background_config_dark
                        else
                            R.color.color_background_config_light
                    )
                )
                iconTint = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        GEMApplication.applicationContext,
                        if (isNightThemeOn)
                            R.color.dark_color_primary
                        else
                            R.color.light_color_primary
                    )
                )
            }
        }
    }

    /**
     * Left from the pager goes to the report button when it is visible; otherwise the entry is
     * stored as null. Right from the report button leads back to the pager. A hidden report button
     * is made non-focusable. If a direction's map is absent from focusNavMap, that put is skipped.
     */
    private fun defineFocusNavigation() {
        binding?.apply {
            reportButton.isFocusable = (reportButton.visibility == View.VISIBLE)
            (parent!!.focusNavMap[GEMActivity.EFocusKEY.Key_LEFT] as HashMap<View, View?>?)
                ?.put(
                    navTextsViewPager, if (reportButton.visibility == View.VISIBLE) {
                        reportButton
                    } else null
                )
            (parent!!.focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT] as HashMap<View, View?>?)?.put(
                reportButton,
                navTextsViewPager
            )
        }
    }

    /**
     * Rebuilds the search button row from scratch on each call. All old children are removed, one
     * inflated button per item is added with id 100 + index, focus links are set between
     * neighbours, and a horizontal chain spaces the buttons. A count of zero or less hides the
     * container instead. searchButtonsImages must hold at least searchButtonsCount entries; a null
     * entry shows no image.
     */
    private fun renderSearchButtons(
        searchButtonsCount: Int,
        searchButtonsImages: Array<Bitmap?>
    ) {
        if (searchButtonsCount <= 0)
            binding?.constraintLayoutButtonsContainer?.apply {
                visibility = View.GONE
            }
        else binding?.apply {
            constraintLayoutButtonsContainer.removeAllViews()
            constraintLayoutButtonsContainer.visibility = View.VISIBLE

            // Kept so that the ConstraintSet step can look up each button's id by index.
            val searchButtonIds: Array<Int?> = arrayOfNulls(searchButtonsCount)

            for (i in 0 until searchButtonsCount) {
                val cl = layoutInflater.inflate(
                    R.layout.button_image, constraintLayoutButtonsContainer, false
                ) as ConstraintLayout

                val image = cl.findViewById<ImageView>(R.id.image)

                image.apply {
                    setImageBitmap(searchButtonsImages[i])
                    layoutParams.height = headerButtonsImageSize
                    layoutParams.width = headerButtonsImageSize
                }

                cl.apply {
                    id = buttonsContainerIdsBase + i
                    searchButtonIds[i] = cl.id
                    // i is captured per button, so SearchItemAction carries the index of the
                    // tapped search item.
                    setOnClickListener {
                        GEMSdk.post(
                            SearchItemAction(
                                this@NavInfoMenuFragment, i
                            )
                        )
                    }
                }

                constraintLayoutButtonsContainer.addView(cl)
            }

            // adjust focus navigation
            for (i in 0 until constraintLayoutButtonsContainer.childCount) {
                // Up from any button goes to the pager. Left and right links form a row; for three
                // buttons, 0 goes right to 1, 1 goes left to 0 and right to 2, and 2 goes left to
                // 1. A single button takes the i == 0 branch and gets no side links.
                val v = constraintLayoutButtonsContainer.getChildAt(i)

                // set up navigation up from buttons to the nav texts pager
                (parent!!.focusNavMap[GEMActivity.EFocusKEY.Key_UP] as HashMap<View, View?>?)
                    ?.put(v, navTextsViewPager)

                if (i == 0) {
                    // left
                    if (constraintLayoutButtonsContainer.childCount > 1)
                        (parent!!.focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT] as HashMap<View, View?>?)
                            ?.put(v, constraintLayoutButtonsContainer[1])
                } else if (i == constraintLayoutButtonsContainer.childCount - 1) {
                    // right
                    (parent!!.focusNavMap[GEMActivity.EFocusKEY.Key_LEFT] as HashMap<View, View?>?)
                        ?.put(v, constraintLayoutButtonsContainer[i - 1])
                } else {
                    // middle
                    (parent!!.focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT] as HashMap<View, View?>?)
                        ?.put(v, constraintLayoutButtonsContainer[i + 1])
                    (parent!!.focusNavMap[GEMActivity.EFocusKEY.Key_LEFT] as HashMap<View, View?>?)
                        ?.put(v, constraintLayoutButtonsContainer[i - 1])
                }
            }

            // chain the buttons horizontally
            val buttonsConstraints = ConstraintSet()
            // clone copies the container's current constraints, so only the horizontal links set
            // below are changed.
            buttonsConstraints.clone(constraintLayoutButtonsContainer)

            // Links are built only for two or more buttons. The first is pinned to the parent's
            // start and the last to the parent's end. Each button links its end to the next
            // button's start and its start to the previous button's end, which forms the chain. A
            // single button gets no links here.
            if (searchButtonsCount > 1) {
                val lastIndex = searchButtonsCount - 1

                for (i in 0 until searchButtonsCount) {
                    if (i == 0) {
                        // align first item to parent
                        searchButtonIds[i]?.let {
                            buttonsConstraints.connect(
                                it,
                                ConstraintSet.START, ConstraintSet.PARENT_ID,
                                ConstraintSet.START
                            )
                        }

                        // connect next to it
                        searchButtonIds[i]?.let {
                            searchButtonIds[i + 1]?.let { it1 ->
                                buttonsConstraints.connect(
                                    it,
                                    ConstraintSet.END, it1,
                                    ConstraintSet.START
                                )
                            }
                        }
                    } else if (i == lastIndex) {
                        // connect prev to
                        searchButtonIds[i]?.let {
                            searchButtonIds[i - 1]?.let { it1 ->
                                buttonsConstraints.connect(
                                    it,
                                    ConstraintSet.START, it1,
                                    ConstraintSet.END
                                )
                            }
                        }

                        // align last item to parent
                        searchButtonIds[i]?.let {
                            buttonsConstraints.connect(
                                it,
                                ConstraintSet.END, ConstraintSet.PARENT_ID,
                                ConstraintSet.END
                            )
                        }
                    } else {
                        // connect prev
                        searchButtonIds[i]?.let {
                            searchButtonIds[i - 1]?.let { it1 ->
                                buttonsConstraints.connect(
                                    it,
                                    ConstraintSet.START, it1,
                                    ConstraintSet.END
                                )
                            }
                        }

                        // connect next
                        searchButtonIds[i]?.let {
                            searchButtonIds[i + 1]?.let { it1 ->
                                buttonsConstraints.connect(
                                    it,
                                    ConstraintSet.END, it1,
                                    ConstraintSet.START
                                )
                            }
                        }
                    }
                }
            }
            // The first button is the chain head. Spread-inside places the two end buttons at the
            // edges and spreads the rest evenly between them.
            searchButtonIds[0]?.let {
                buttonsConstraints.setHorizontalChainStyle(
                    it, ConstraintSet.CHAIN_SPREAD_INSIDE
                )
            }

            buttonsConstraints.applyTo(constraintLayoutButtonsContainer)
        }
    }

    /**
     * Called when search items change. It reloads their images in the view model and rebuilds the
     * button row; without a view model it does nothing.
     */
    fun refreshSearchItems() {
        val navInfoViewModel = navInfoViewModel ?: return

        // load data
        navInfoViewModel.loadSearchItemsImages()

        // update search items panel
        renderSearchButtons(
            navInfoViewModel.searchItemsCount,
            navInfoViewModel.searchButtonsImages
        )
    }

    /**
     * This method and the three after it forward to NavMenuAdapter; until onViewCreated creates
     * the adapter, they do nothing.
     */
    fun refreshMenuItems() {
        navMenuAdapter?.refreshMenuItems()
    }

    fun refreshMenuItem(index: Int) {
        navMenuAdapter?.refreshMenuItem(index)
    }

    fun refreshMenuItemImage(index: Int) {
        navMenuAdapter?.refreshMenuItemImage(index)
    }

    fun refreshMenuItemImageColor(index: Int, color: Int) {
        navMenuAdapter?.refreshMenuItemImageColor(index, color)
    }

    /**
     * Builds one pager item for the final destination and, with an intermediate waypoint, a second
     * item for that waypoint. It then submits the list, updates the tab strip and waypoint card,
     * and resizes the panel if the view model asked for it. It does nothing before onViewCreated,
     * after onDestroyView, or when navInfo is null.
     */
    fun refreshNavInfo() {
        if (!this.created)
            return

        navInfoViewModel?.navInfo?.let { navInfo ->
            val tabLayoutItemsCount: Int = if (navInfo.hasIntermediateWaypoint)
                2
            else
                1

            // preparing tabLayout's navigation info
            val navMenuTextsPagerItemsList = ArrayList<NavMenuTextsPagerItem?>(tabLayoutItemsCount)
            // Items start empty and are filled by index below; page 0 is always the final
            // destination.
            repeat(tabLayoutItemsCount) { _ -> navMenuTextsPagerItemsList.add(NavMenuTextsPagerItem()) }

            navMenuTextsPagerItemsList.forEachIndexed { i, t ->
                when (i) {
                    // Destination page. Null strings become empty and a null rtt colour becomes 0,
                    // which as an ARGB text colour is fully transparent. The icon tint is red.
                    0 -> {
                        t?.apply {
                            eta = navInfo.eta ?: ""
                            etaUnit = navInfo.etaUnit ?: ""
                            rtt = navInfo.rtt ?: ""
                            rttUnit = navInfo.rttUnit ?: ""
                            rttColor = navInfo.rttColor ?: 0
                            rtd = navInfo.rtd ?: ""
                            rtdUnit = navInfo.rtdUnit ?: ""
                            iconTint = ContextCompat.getColor(parent!!, R.color.way_point_red_color)
                        }
                    }

                    // Intermediate waypoint page, with the same null defaults and a gray icon
                    // tint.
                    1 -> {
                        t?.apply {
                            eta = navInfo.intermediateWaypointETA ?: ""
                            etaUnit = navInfo.intermediateWaypointETAUnit ?: ""
                            rtt = navInfo.intermediateWaypointRTT ?: ""
                            rttUnit = navInfo.intermediateWaypointRTTUnit ?: ""
                            rttColor = navInfo.intermediateWaypointRTTColor ?: 0
                            rtd = navInfo.intermediateWaypointRTD ?: ""
                            rtdUnit = navInfo.intermediateWaypointRTDUnit ?: ""
                            iconTint = ContextCompat.getColor(parent!!, R.color.gray_color)
                        }
                    }
                }
            }

            // ListAdapter diffs the new list against the current one using the callback given at
            // construction, and rebinds pages according to that diff.
            navMenuTextsPagerAdapter?.submitList(navMenuTextsPagerItemsList)

            // Here the strip becomes GONE without an intermediate waypoint, whereas onViewCreated
            // used INVISIBLE.
            binding?.navTextsTabLayout?.apply {
                visibility =
                    if (navInfo.hasIntermediateWaypoint) View.VISIBLE
                    else View.GONE
            }

            setNextIntermediateWaypointPanel()

            // check if bottom panel dimensions should be updated
            if (navInfoViewModel?.shouldAdjustBottomPanelDimensions == true) {
                adjustBottomPanelDimensions()
                navInfoViewModel?.shouldAdjustBottomPanelDimensions = false
            }
        }
    }

    /**
     * The card and the more button are shown only while intermediateWaypointsCount is above 0; the
     * waypoint name is set even when they are hidden.
     */
    private fun setNextIntermediateWaypointPanel() {
        navInfoViewModel?.let { viewModel ->
            binding?.apply {
                waypointsCard.visibility =
                    if (viewModel.navInfo.intermediateWaypointsCount > 0) View.VISIBLE else View.GONE
                moreButton.visibility =
                    if (viewModel.navInfo.intermediateWaypointsCount > 0) View.VISIBLE else View.GONE
                waypointText.text = viewModel.navInfo.nextIntermediateWaypointName
            }
        }
    }

    /**
     * Computes the collapsed (peek) and expanded heights of the activity's bottom sheet. Peek =
     * pager height (+ tab height + small margin with an intermediate waypoint) + drag handle +
     * small margin. For example, pager 100, tab 24, margin 8 and handle 20 give 160 px with a
     * waypoint and 128 without. Expanded height = screen height × 0.8 in portrait or × 0.9 in
     * landscape, so 2000 gives 1600 in portrait.
     */
    private fun adjustBottomPanelDimensions() {
        if (!created || binding == null)
            return
        val dragHandleHeight =
            GEMApplication.appResources.getDimension(R.dimen.default_drag_handle_height)
                .toInt()
        val smallMarginHeight =
            GEMApplication.appResources
                .getDimension(R.dimen.small_padding)
                .toInt()
        var textsPagerUnitHeight =
            GEMApplication.appResources.getDimension(if (AppUtils.isInMultiWindowMode(parent) && isLandscape) R.dimen.nav_bottom_panel_texts_pager_height_window_mode else R.dimen.nav_bottom_panel_texts_pager_height)
                .toInt()
        val tabLayoutHeight =
            GEMApplication.appResources.getDimension(R.dimen.nav_bottom_panel_tab_layout_height)
                .toInt()

        navInfoViewModel?.run {
            if (navInfo?.hasIntermediateWaypoint == true) {
                textsPagerUnitHeight += tabLayoutHeight + smallMarginHeight
            }
        }

        val displayHeight = AppUtils.getScreenHeight(parent)
        val peekHeight = textsPagerUnitHeight + dragHandleHeight + smallMarginHeight
        parent!!.updateBottomPanelPeekHeight(peekHeight, true)
        parent!!.updateBottomPanelHeight(
            (displayHeight * getPanelFactor()).toInt(),
            false,
            true
        )
        adjustViewsWithBottomPanelHeight(peekHeight)
    }

    private fun adjustViewsWithBottomPanelHeight(bottomPanelHeight: Int) {
        // Runs only in portrait: the peek height is posted as a BottomPanelHeightAction and the
        // lane container is repositioned, so isLandscape is always false in the call below.
        if (isLandscape)
            return
        GEMSdk.post(
            BottomPanelHeightAction(
                parent, bottomPanelHeight
            )
        )

        GEMNavInfoView.adjustLaneContainerPosition(isLandscape)
    }

    /**
     * True when both texts' widths, measured by AppUtils.getTextWidth with an Int.MAX_VALUE limit,
     * add up to at most width; equality counts as fitting.
     */
    private fun textGroupFitInsideWidth(
        text1: TextView,
        text2: TextView,
        width: Int
    ): Boolean {
        return (AppUtils.getTextWidth(
            text1, Int.MAX_VALUE
        ) + AppUtils.getTextWidth(
            text2, Int.MAX_VALUE
        ) <= width)
    }

    /**
     * Same check for any number of views. Every entry must be non-null or the !! throws. An empty
     * list sums to 0 and fits any non-negative width.
     */
    private fun textGroupFitInsideWidth(
        textGroup: ArrayList<TextView?>,
        width: Int
    ): Boolean {
        var textGroupWidth = 0
        for (textView in textGroup) {
            textGroupWidth += AppUtils.getTextWidth(textView!!, Int.MAX_VALUE)
        }
        return textGroupWidth <= width
    }

    /**
     * Width available to the pager texts: the full screen width in portrait, or that width scaled
     * by NavInfoView.getNavInfoPanelFactor in landscape. It is read fresh on each call rather than
     * taken from displayWidth.
     */
    private fun getPanelWidth(): Int {
        val displayWidth = AppUtils.getScreenWidth(parent)
        return if (isLandscape)
            (displayWidth * NavInfoView.getNavInfoPanelFactor(parent)).toInt()
        else displayWidth
    }

    private fun getPanelFactor(): Double {
        return if (isLandscape) bottomSheetLandscapePanelFactor else bottomSheetPanelFactor
    }

    /**
     * Menu grid adapter whose rows mirror viewModel.menuItemsList. listItems is reassigned from
     * the view model on load and on per-index refresh, and reordered locally while dragging.
     */
    inner class NavMenuAdapter :
        GEMGenericAdapter<NavMenuItem?>(),
        ActionCompletionContract {

        init {
            // Loads the report image and menu items as soon as the adapter is constructed; without
            // a view model the list keeps its default.
            navInfoViewModel?.let { viewModel ->
                viewModel.loadReportEventImage()
                viewModel.loadMenuItems()
                listItems = viewModel.menuItemsList
            }
        }

        override fun getLayoutId(position: Int): Int {
            return R.layout.nav_menu_item
        }

        override fun getViewHolder(
            view: View,
            viewType: Int
        ): GEMGenericViewHolder<NavMenuItem?> {
            return MenuItemViewHolder(view)
        }

        /**
         * Moves the item in listItems to match the drag; for example, moving 0 to 2 on [A, B, C]
         * gives [B, C] after removeAt and [B, C, A] after add. Only the adapter's list changes
         * here; the finished move is posted from onDragAndDropFinished.
         */
        override fun onViewMoved(oldPosition: Int, newPosition: Int) {
            val targetItem = listItems.removeAt(oldPosition)
            listItems.add(newPosition, targetItem)
            notifyItemMoved(oldPosition, newPosition)
        }

        /**
         * Highlights the dragged row with the theme drawable from setViewsTheme; onRowClear resets
         * it to transparent.
         */
        override fun onRowSelected(viewHolder: RecyclerView.ViewHolder) {
            viewHolder.itemView.setBackgroundResource(onRowSelectedDrawableRes)
        }

        override fun onRowClear(viewHolder: RecyclerView.ViewHolder) {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        /**
         * Posts the drag's start and end positions, together with this fragment, as a
         * DragAndDropFinishedAction.
         */
        override fun onDragAndDropFinished(oldPosition: Int, newPosition: Int) {
            GEMSdk.post(
                DragAndDropFinishedAction(
                    this@NavInfoMenuFragment, oldPosition, newPosition
                )
            )
        }

        /**
         * Reloads the whole list from the view model and rebinds every row.
         */
        fun refreshMenuItems() {
            navInfoViewModel?.let { viewModel ->
                viewModel.loadMenuItems()
                listItems = viewModel.menuItemsList
            }
            notifyDataSetChanged()
        }

        /**
         * Refreshes one entry in the view model and copies it into listItems at the same index;
         * index must be valid for listItems. If the view model is null, the slot is set to null
         * and bind leaves that row's views as they were. The two methods below follow the same
         * pattern.
         */
        fun refreshMenuItem(index: Int) {
            navInfoViewModel?.refreshMenuItem(index)
            listItems[index] = navInfoViewModel?.menuItemsList?.get(index)
            this.notifyItemChanged(index)
        }

        fun refreshMenuItemImage(index: Int) {
            navInfoViewModel?.refreshMenuItemImage(index)
            listItems[index] = navInfoViewModel?.menuItemsList?.get(index)
            this.notifyItemChanged(index)
        }

        fun refreshMenuItemImageColor(index: Int, color: Int) {
            navInfoViewModel?.refreshMenuItemImageColor(index, color)
            listItems[index] = navInfoViewModel?.menuItemsList?.get(index)
            this.notifyItemChanged(index)
        }

        /**
         * Each row reports taps by posting MenuItemTapAction with the holder itself, not with an
         * index.
         */
        inner class MenuItemViewHolder(view: View) :
            GEMGenericViewHolder<NavMenuItem?>(view) {
            val icon: ShapeableImageView
            val text: MaterialTextView

            init {
                icon = view.findViewById(R.id.icon)
                text = view.findViewById(R.id.text)

                val viewHolder = this
                itemView.setOnClickListener {
                    GEMSdk.post(
                        MenuItemTapAction(
                            this@NavInfoMenuFragment, viewHolder
                        )
                    )
                }
            }

            /**
             * A null item leaves the row as it was. Icon size and padding switch to window-mode
             * dimensions in multi-window landscape, and the icon is kept square.
             */
            override fun bind(data: NavMenuItem?, position: Int) {
                data?.let { item ->
                    val fragment = this@NavInfoMenuFragment
                    icon.apply {
                        layoutParams.height =
                            GEMApplication.appResources
                                .getDimension(
                                    if (AppUtils.isInMultiWindowMode(fragment.parent!!) && fragment.isLandscape) {
                                        R.dimen.nav_bottom_panel_menu_item_size_window_mode
                                    } else {
                                        R.dimen.nav_bottom_panel_menu_item_size
                                    }
                                )
                                .toInt()
                        layoutParams.width = layoutParams.height
                        setImageBitmap(item.itemImage)
                        val padding =
                            GEMApplication.appResources
                                .getDimension(
                                    if (AppUtils.isInMultiWindowMode(fragment.parent!!) && fragment.isLandscape) {
                                        R.dimen.nav_bottom_panel_menu_item_content_padding_window_mode
                                    } else {
                                        R.dimen.nav_bottom_panel_menu_item_content_padding
                                    }
                                )
                                .toInt()
                        setContentPadding(padding, padding, padding, padding)
                        // SRC_IN paints the theme's primary colour over the bitmap's opaque
                        // pixels, so the image's own colours do not show.
                        imageTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                GEMApplication.applicationContext,
                                if (fragment.isNightThemeOn) R.color.dark_color_primary else R.color.light_color_primary
                            )
                        )
                        imageTintMode = PorterDuff.Mode.SRC_IN
                        backgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                GEMApplication.applicationContext,
                                if (fragment.isNightThemeOn) R.color.nav_menu_item_background_night else R.color.nav_menu_item_background_day
                            )
                        )
                        setStrokeColorResource(
                            if (fragment.isNightThemeOn) R.color.nav_menu_item_stroke_color_night else R.color.nav_menu_item_stroke_color_day
                        )
                    }

                    text.apply {
                        text = item.itemText
                        setTextColor(if (fragment.isNightThemeOn) Color.WHITE else Color.BLACK)
                        // The text size depends on screen width. At 1920 px or wider it is
                        // standard (medium in multi-window landscape). At 800 px or narrower it is
                        // small (route list small in multi-window landscape). In between it is
                        // medium (small in multi-window landscape). For example, 1080 px in
                        // portrait picks medium_text_size.
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            if (displayWidth >= 1920) {
                                if (AppUtils.isInMultiWindowMode(fragment.parent!!) && fragment.isLandscape) {
                                    GEMApplication.appResources
                                        .getDimension(R.dimen.medium_text_size)
                                } else {
                                    GEMApplication.appResources
                                        .getDimension(R.dimen.standard_text_size)
                                }
                            } else if (displayWidth <= 800) {
                                GEMApplication.appResources
                                    .getDimension(
                                        if (AppUtils.isInMultiWindowMode(fragment.parent!!) && fragment.isLandscape) {
                                            R.dimen.route_list_font_size_small
                                        } else {
                                            R.dimen.small_text_size
                                        }
                                    )
                            } else {
                                GEMApplication.appResources
                                    .getDimension(
                                        if (AppUtils.isInMultiWindowMode(fragment.parent!!) && fragment.isLandscape) {
                                            R.dimen.small_text_size
                                        } else {
                                            R.dimen.medium_text_size
                                        }
                                    )
                            }
                        )
                    }.run {
                        // Whatever size was chosen is then capped at max_medium_text_size.
                        val maxTextSize =
                            GEMApplication.appResources.getDimension(R.dimen.max_medium_text_size)
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, min(textSize, maxTextSize))
                    }
                }
            }
        }

    }

    /**
     * Pager adapter for the arrival, trip time and distance texts; its pages come from submitList
     * in refreshNavInfo.
     */
    inner class NavMenuTextsPagerAdapter(diffUtil: DiffUtil.ItemCallback<NavMenuTextsPagerItem>) :
        ListAdapter<NavMenuTextsPagerItem?, NavMenuTextsPagerAdapter.NavMenuTextsViewHolder?>(
            diffUtil
        ) {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): NavMenuTextsViewHolder {
            val binding =
                NavMenuTextsPagerListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            return NavMenuTextsViewHolder(binding)
        }

        /**
         * The page count follows currentList, built in refreshNavInfo (2 with an intermediate
         * waypoint, otherwise 1), because bind indexes currentList by position.
         */
        override fun getItemCount(): Int {
            return currentList.size
        }

        override fun onBindViewHolder(holder: NavMenuTextsViewHolder, position: Int) {
            holder.bind(position)
        }

        inner class NavMenuTextsViewHolder(val binding: NavMenuTextsPagerListItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

            /**
             * Fills one page from currentList. Colours follow the theme, except the trip duration
             * texts, which take the item's rttColor. Then the text sizes are fitted, forced while
             * firstTime is true.
             */
            fun bind(position: Int) {
                currentList[position]?.let { item ->
                    val fragment = this@NavInfoMenuFragment
                    val binding = this@NavMenuTextsViewHolder.binding
                    fragment.navInfoViewModel?.let { navInfoViewModel ->
                        binding.apply {
                            // iconTint
                            waypointTypeIcon.apply {
                                // The waypoint type icon shows only when there is an intermediate
                                // waypoint; it is tinted red on the destination page and gray on
                                // the waypoint page.
                                visibility =
                                    if (navInfoViewModel.navInfo.hasIntermediateWaypoint) View.VISIBLE else View.GONE
                                imageTintList = ColorStateList.valueOf(item.iconTint)
                            }

                            if (fragment.isNightThemeOn) {
                                // eta views
                                navMenuETAText.setTextColor(Color.WHITE)
                                navMenuETAUnit.setTextColor(Color.WHITE)
                                // distance views
                                navMenuDistanceText.setTextColor(Color.WHITE)
                                navMenuDistanceUnit.setTextColor(Color.WHITE)

                                dotSeparator.setTextColor(Color.WHITE)
                            } else {
                                // eta views
                                navMenuETAText.setTextColor(Color.BLACK)
                                navMenuETAUnit.setTextColor(Color.BLACK)
                                // distance views
                                navMenuDistanceText.setTextColor(Color.BLACK)
                                navMenuDistanceUnit.setTextColor(Color.BLACK)

                                dotSeparator.setTextColor(Color.BLACK)
                            }

                            // Texts are assigned only when they differ; adjustNavInfoTextSize then
                            // compares the resulting lengths with its cache.
                            if (navMenuETAText.text != (item.eta)) {
                                navMenuETAText.text = item.eta
                            }
                            if (navMenuETAUnit.text != (item.etaUnit)) {
                                navMenuETAUnit.text = item.etaUnit
                            }
                            // trip duration time
                            navMenuTripDurationText.setTextColor(item.rttColor)
                            if (navMenuTripDurationText.text != (item.rtt)) {
                                navMenuTripDurationText.text = item.rtt
                            }
                            navMenuTripDurationUnit.setTextColor(item.rttColor)
                            if (navMenuTripDurationUnit.text != (item.rttUnit)) {
                                navMenuTripDurationUnit.text = item.rttUnit
                            }
                            // distance value
                            if (navMenuDistanceText.text != (item.rtd)) {
                                navMenuDistanceText.text = item.rtd
                            }
                            // distance unit
                            if (navMenuDistanceUnit.text != (item.rtdUnit)) {
                                navMenuDistanceUnit.text = item.rtdUnit
                            }

                            // Forced on first binds. Later binds skip the fit when all six text
                            // lengths match the cache.
                            adjustNavInfoTextSize(firstTime)

                            // firstTime is cleared only when the last position is bound; for
                            // example, with two pages the bind of position 1 clears it.
                            if (firstTime && position == itemCount - 1) {
                                firstTime = false
                            }
                        }
                    }
                }
            }

            /**
             * Shrinks the value and unit texts of one page until two checks pass. The ETA pair
             * must fit the panel width, and the trip duration plus distance group must fit the
             * width left after the dot separator. The default of true forces the fit; with false
             * it returns early when the text lengths match the fragment's cache. Sizes are first
             * reset to the big and small defaults, so each fit starts from scratch.
             */
            fun adjustNavInfoTextSize(forceRecalculation: Boolean = true) {
                binding.apply {
                    val fragment = this@NavInfoMenuFragment
                    // no new changes, no need to compute
                    if (!forceRecalculation && fragment.etaTextLength == navMenuETAText.text.length && fragment.etaUnitLength == navMenuETAUnit.text.length && fragment.tripDurationTextLength == navMenuTripDurationText.text.length && fragment.tripDurationUnitLength == navMenuTripDurationUnit.text.length && fragment.distanceTextLength == navMenuDistanceText.text.length && fragment.distanceUnitLength == navMenuDistanceUnit.text.length
                    ) return

                    // keep the current texts to restore them afterwards
                    val etaTextValue = navMenuETAText.text
                    val tripDurationTextValue = navMenuTripDurationText.text
                    val distanceTextValue = navMenuDistanceText.text

                    // restore default textSize for all textViews
                    navMenuETAText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        GEMApplication.appResources
                            .getDimension(R.dimen.nav_bottom_bar_big_text_size_dp)
                    )
                    navMenuTripDurationText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        GEMApplication.appResources
                            .getDimension(R.dimen.nav_bottom_bar_big_text_size_dp)
                    )
                    navMenuDistanceText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        GEMApplication.appResources
                            .getDimension(R.dimen.nav_bottom_bar_big_text_size_dp)
                    )
                    navMenuETAUnit.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        GEMApplication.appResources
                            .getDimension(R.dimen.nav_bottom_bar_small_text_size_dp)
                    )
                    navMenuTripDurationUnit.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        GEMApplication.appResources
                            .getDimension(R.dimen.nav_bottom_bar_small_text_size_dp)
                    )
                    navMenuDistanceUnit.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        GEMApplication.appResources
                            .getDimension(R.dimen.nav_bottom_bar_small_text_size_dp)
                    )

                    //  subtract all margins
                    var panelWidth: Int = fragment.getPanelWidth()
                    // The ETA text's start margin is used as the margin unit for the width budget;
                    // it is 0 if the view has no margin params.
                    val defaultMarginSize = (navMenuETAText.layoutParams as? ViewGroup.MarginLayoutParams)
                        ?.let { it.marginStart } ?: 0

                    val buttonSize =
                        GEMApplication.appResources
                            .getDimension(
                                if (AppUtils.isInMultiWindowMode(this@NavInfoMenuFragment.parent!!) && isLandscape) {
                                    R.dimen.report_button_height
                                } else {
                                    R.dimen.nav_bottom_panel_buttons_size
                                }
                            )
                            .toInt()
                    // With the report button shown, 6 margins and 2 buttons are subtracted;
                    // otherwise 4 margins and 1 button. For example, width 1080, margin 16 and
                    // button 120 give 1080 − 96 − 240 = 744 with the report button and 1080 − 64 −
                    // 120 = 896 without.
                    if (fragment.binding?.reportButton?.visibility == View.VISIBLE) {
                        panelWidth -= (6 * defaultMarginSize)
                        panelWidth -= 2 * buttonSize
                    } else {
                        panelWidth -= (4 * defaultMarginSize)
                        panelWidth -= buttonSize
                    }

                    // Rounding to whole pixels makes the 1 px steps below land on whole sizes.
                    var etaTextSize = navMenuETAText.textSize.roundToInt().toFloat()
                    var etaUnitSize = navMenuETAUnit.textSize.roundToInt().toFloat()
                    // Each lower bound is (size + 2) / 3, about a third of the start size; for
                    // example, 40 px gives 14 and 22 px gives 8.
                    val etaTextMinTextSize = (etaTextSize+2f) / 3f
                    val etaUnitMinTextSize = (etaUnitSize+2f) / 3f

                    // Only the trip duration and distance group loses the separator's width; the
                    // ETA pair is checked against the full panelWidth.
                    var tripDurationPlusDistanceWidth = panelWidth
                    //  subtract dot separator width
                    val dotSeparator = dotSeparator
                    tripDurationPlusDistanceWidth -= AppUtils.getTextWidth(
                        dotSeparator, Int.MAX_VALUE
                    )

                    // temporary values to compute the group fit with if needed
                    if (navMenuETAText.text.length < 5) navMenuETAText.text = "2:45"
                    else navMenuETAText.text = "12:45"

                    // Each value is replaced by a fixed text of the same length class, so the fit
                    // depends only on text length, matching the length-based cache check.
                    // Durations of 2 or 3 characters both measure as two, and distances of 0 to 2
                    // characters all measure as two.
                    if (navMenuTripDurationText.text.length >= 5) navMenuTripDurationText.text =
                        "20:46"
                    else if (navMenuTripDurationText.text.length == 4) navMenuTripDurationText.text =
                        "2:46"
                    else if (navMenuTripDurationText.text.length >= 2) navMenuTripDurationText.text =
                        "46"
                    else navMenuTripDurationText.text = "6"

                    if (navMenuDistanceText.text.length >= 5) navMenuDistanceText.text = "20000"
                    else if (navMenuDistanceText.text.length == 4) navMenuDistanceText.text = "2000"
                    else if (navMenuDistanceText.text.length == 3) navMenuDistanceText.text = "200"
                    else navMenuDistanceText.text = "20"

                    // Both checks run once before the loop; if both groups already fit at the
                    // default sizes, no shrinking happens.
                    var etaFitsWidth =
                        fragment.textGroupFitInsideWidth(navMenuETAText, navMenuETAUnit, panelWidth)
                    var tripDurationAndDistanceFitWidth =
                        fragment.textGroupFitInsideWidth(
                            arrayListOf(navMenuTripDurationText, navMenuTripDurationUnit, navMenuDistanceText, navMenuDistanceUnit
                            ), tripDurationPlusDistanceWidth
                        )

                    var counter = 0

                    // loop to make the text groups fit
                    while (!etaFitsWidth || !tripDurationAndDistanceFitWidth) {
                        // Each pass lowers the value texts by 1 px, and lowers the unit texts by 1
                        // px only on even counters. For example, starting at 40 and 22, after four
                        // passes values are 36 and units 20. All three pairs share these two
                        // sizes.
                        etaTextSize -= 1f
                        // unit texts shrink at half the rate of the value texts
                        if (counter % 2 == 0)
                            etaUnitSize -= 1f

                        navMenuETAText.setTextSize(TypedValue.COMPLEX_UNIT_PX, etaTextSize)
                        navMenuETAUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, etaUnitSize)
                        navMenuTripDurationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, etaTextSize)
                        navMenuTripDurationUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, etaUnitSize)
                        navMenuDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, etaTextSize)
                        navMenuDistanceUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, etaUnitSize)

                        etaFitsWidth =
                            fragment.textGroupFitInsideWidth(navMenuETAText, navMenuETAUnit, panelWidth)
                        tripDurationAndDistanceFitWidth =
                            fragment.textGroupFitInsideWidth(
                                arrayListOf(navMenuTripDurationText, navMenuTripDurationUnit, navMenuDistanceText, navMenuDistanceUnit
                                ), tripDurationPlusDistanceWidth
                            )

                        // The loop also stops once either size reaches its lower bound, even if
                        // the texts still do not fit; for example, values starting at 40 stop at
                        // 14 after 26 passes, with units at 9.
                        counter++
                        // stop once a minimum text size is reached
                        if (etaTextSize <= etaTextMinTextSize || etaUnitSize <= etaUnitMinTextSize) break
                    }

                    // restore text for all group
                    navMenuETAText.text = etaTextValue
                    navMenuTripDurationText.text = tripDurationTextValue
                    navMenuDistanceText.text = distanceTextValue

                    //  save last text length
                    fragment.etaTextLength = navMenuETAText.text.length
                    fragment.etaUnitLength = navMenuETAUnit.text.length
                    fragment.tripDurationTextLength = navMenuTripDurationText.text.length
                    fragment.tripDurationUnitLength = navMenuTripDurationUnit.text.length
                    fragment.distanceTextLength = navMenuDistanceText.text.length
                    fragment.distanceUnitLength = navMenuDistanceUnit.text.length
                }
            }
        }
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun setPendingClose(value: Boolean) {
        super.setPendingClose(value)
    }

    companion object {
        const val TAG: String = "NavInfoMenuFragment"

        /**
         * Sets parent, orientation, the view model and viewId directly on the new instance, not
         * through a Bundle, before the fragment is attached.
         */
        fun newInstance(
            parent: MapActivity,
            navInfoViewModel: NavInfoViewModel,
            isLandscapeOrientation: Boolean
        ): NavInfoMenuFragment {
            val fragment = NavInfoMenuFragment()
            fragment.parent = parent
            fragment.isLandscape = isLandscapeOrientation
            fragment.navInfoViewModel = navInfoViewModel
            fragment.viewId = navInfoViewModel.viewId
            // Search button images use route_description_container_height in multi-window
            // landscape; otherwise they use the same dimension as the field's default.
            fragment.headerButtonsImageSize =
                GEMApplication.appResources
                    .getDimension(
                        if (AppUtils.isInMultiWindowMode(parent) && isLandscapeOrientation) {
                            R.dimen.route_description_container_height
                        } else {
                            R.dimen.nav_speed_panel_sign_size
                        }
                    ).toInt()

            return fragment
        }
    }
}
