/*
 * Shows a list of search results with optional image buttons above it, either as a full screen
 * inside an activity or as a resizable panel docked over a MapActivity map. newInstance stores the
 * viewId and the mode in the arguments. onCreate builds a SearchViewModel for that viewId, and
 * onViewCreated loads it and then picks a flat or a chaptered adapter, a layout manager and, for
 * the flat list, drag-and-drop. User actions go to GEMSearchView keyed by viewId: row clicks,
 * long-press menu actions, selection toggles, drag moves and header button taps. The ISearchView
 * callbacks (refreshItems, refreshHeader, refreshItemsSelection and the busy and selection
 * toggles) pull fresh state from the view model into the views. In resizable mode, setConstraints
 * sizes the bottom panel and moves the map's bottom-left button for the current orientation. Theme
 * and map texture view listeners are added in onCreateView and removed in onDestroyView.
 */
package com.lorvonex.androidsphere.search

import android.content.res.ColorStateList
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.ActionCompletionContract
import com.lorvonex.androidsphere.adapters.DragAndDropHelper
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.adapters.expandablelist.GenericExpandableAdapter
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.SearchViewBinding
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.search.model.SearchListItem
import com.lorvonex.androidsphere.search.viewmodel.SearchViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import com.lorvonex.androidsphere.utils.IThemeListener
import com.lorvonex.androidsphere.utils.ThemeManager

/**
 * A fragment representing a list of Items.
 */
class SearchFragment : GEMFragment(), ISearchView, IThemeListener {

    companion object {
        const val SEARCH_BAR_TAG: String = "search_bar_tag"
        /**
         * Argument keys written by newInstance and read back in onCreate and getFragmentTag;
         * values kept in the arguments bundle survive the framework recreating the fragment.
         */
        private const val VIEW_ID = "viewId"
        private const val IS_IN_RESIZABLE_VIEW = "isInResizableView"
        private const val FRAGMENT_NAME = "SearchFragment"

        /**
         * Shared by every instance: each newInstance call overwrites it with the tag built from
         * the most recently passed viewId.
         */
        var fragmentTag: String = ""

        /**
         * This method is used to create a new instance of SearchFragment.
         *
         * @param fragmentActivity The fragment activity that contains this fragment.
         * @param viewId An identifier that identifies a view.
         * @param isInResizableView Indicates if the fragment will be used to construct a resizable search view.
         *
         * @return a new instance of SearchFragment.
         */
        fun newInstance(
            fragmentActivity: FragmentActivity,
            viewId: Long, isInResizableView: Boolean
        ): SearchFragment {
            val fragment = SearchFragment()
            fragment.fragmentActivity = fragmentActivity
            // In landscape the side panel takes 55% of the screen width in multi-window mode and
            // 45% otherwise, so on a 2000 px wide screen setConstraints makes it 1100 px or 900 px
            // wide.
            fragment.landscapeWidthPanelFactor =
                if (AppUtils.isInMultiWindowMode(fragmentActivity as Activity)) .55 else .45
            // For viewId 7 this is "SearchFragment7", the same string getFragmentTag returns for
            // this instance.
            fragmentTag = FRAGMENT_NAME + viewId
            val bundle = Bundle()
            bundle.putLong(VIEW_ID, viewId)
            bundle.putBoolean(IS_IN_RESIZABLE_VIEW, isInResizableView)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set only by newInstance and not kept in the arguments. Most MapActivity and GEMActivity
     * branches reach it through safe casts, so they do nothing when it is null or is another
     * activity type.
     */
    var fragmentActivity: FragmentActivity? = null
    private var isInResizableView = false
    /**
     * Key passed to SearchViewModel and to every GEMSearchView call; it is 0 when the fragment has
     * no arguments.
     */
    var viewId: Long = 0
    lateinit var searchViewModel: SearchViewModel
    lateinit var binding: SearchViewBinding
    /**
     * Each spread-evenly header button gets this base plus its index as its view id, so three
     * buttons get 100, 101 and 102, and the ConstraintSet chain in renderHeaderButtons refers to
     * them by these ids.
     */
    private val buttonsContainerIdsBase = 100
    /**
     * Read from application resources when the fragment is constructed; it is used as both the
     * width and the height of every header button image.
     */
    private val headerButtonsImageSize: Int = GEMApplication.appResources
        .getDimension(R.dimen.map_style_progress_size).toInt()
    /**
     * Share of the screen height given to the bottom panel in portrait; a 2000 px tall screen gets
     * an 800 px panel.
     */
    private val portraitPanelFactor = .40
    private var landscapeWidthPanelFactor = .45
    /**
     * Read by the grid span lookup and by setConstraints, and updated by onOrientationChanged, so
     * the span lookup sees the latest orientation on its next layout pass.
     */
    private var isLandscape = false
    /**
     * Stays null when searchListType matches neither list type. The RecyclerView then gets no
     * adapter, and the adapter calls reached through safe calls or safe casts do nothing.
     */
    private var searchListAdapter: GEMGenericAdapter<SearchListItem>? = null
    /**
     * Initialised in onViewCreated only for the one-chapter list, which is the only list whose
     * rows start drags with it.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read before the view model is built because the factory below captures
        // viewId.
        viewId = arguments?.getLong(VIEW_ID) ?: 0L
        isInResizableView = arguments?.getBoolean(IS_IN_RESIZABLE_VIEW) ?: false

        // A custom factory is needed because SearchViewModel takes the viewId in its constructor.
        // ViewModelProvider keeps an existing instance for this fragment across configuration
        // changes, so the factory only runs when none exists yet.
        searchViewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The factory builds only SearchViewModel; a request for any other class
                    // throws instead of returning a wrongly typed object.
                    if (modelClass != SearchViewModel::class.java) {
                        throw IllegalArgumentException(
                            "Factory cannot make ViewModel of type " +
                                    modelClass.simpleName
                        )
                    }

                    @Suppress("UNCHECKED_CAST")
                    return SearchViewModel(viewId) as T
                }
            }).get(SearchViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SearchViewBinding.inflate(
            inflater,
            container,
            false
        )

        // Only the resizable variant hosted by a MapActivity listens to ThemeManager and the map
        // texture view. onDestroyView removes both listeners under the same two conditions.
        if (isInResizableView) {
            val mapActivity = fragmentActivity as? MapActivity

            if (mapActivity != null) {
                ThemeManager.addListener(this)
                mapActivity.mapTextureView.addListener(this)
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The orientation read here sets the initial grid span count, the span lookup result and
        // the first setConstraints layout.
        isLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val mapActivity = fragmentActivity as? MapActivity

        if (isInResizableView && mapActivity != null) {
            // The first call uses firstTime = true, so it also disables swiping on the bottom
            // sheet and shows the panel.
            setConstraints(isLandscape)

            GEMSearchView.registerView(viewId, this)

            // With more than two back stack entries the exit button shows a back arrow, otherwise
            // a close icon; in both cases the click calls GEMSearchView.close for this view.
            if (mapActivity.getBackStackEntryCount() > 2) binding.exitButton.setIconResource(R.drawable.ic_circle_arrow_black)
            else binding.exitButton.setIconResource(R.drawable.ic_circle_close_black)
        }

        // initialLoad runs before anything below reads buttonsCount, the button images, the
        // display style or the list type from the view model.
        searchViewModel.initialLoad()

        if (isInResizableView) {
            // The title is loaded before it is copied into the toolbar text.
            searchViewModel.loadTitle()
            binding.toolbar.visibility = View.VISIBLE
            binding.headerTitleFragment.text = searchViewModel.title

            // The same white-or-black choice is made again in onThemeChanged whenever the theme
            // changes later.
            if (ThemeManager.isNightModeOn) {
                binding.exitButton.iconTint = ColorStateList.valueOf(Color.WHITE)
                binding.headerTitleFragment.setTextColor(Color.WHITE)
            } else {
                binding.exitButton.iconTint = null
                binding.headerTitleFragment.setTextColor(Color.BLACK)
            }

            binding.exitButton.setOnClickListener {
                GEMSearchView.close(searchViewModel.viewId)
            }
        } else {
            binding.toolbar.visibility = View.GONE
        }

        renderHeaderButtons(
            searchViewModel.buttonsCount,
            searchViewModel.buttonsImages,
            searchViewModel.headerButtonsDisplayStyle
        )

        // One-chapter lists get the flat adapter with selection and drag support; many-chapter
        // lists get the expandable adapter, which allows several chapters to be open at once.
        if (searchViewModel.searchListType == ListView.TListType.EOneChapterList.ordinal) {
            searchListAdapter = SimpleSearchListAdapter()
        } else if (searchViewModel.searchListType == ListView.TListType.EManyChaptersList.ordinal) {
            searchListAdapter = ExpandableSearchListAdapter(GenericExpandableAdapter.ExpandableListMode.MODE_MULTIPLE_ITEMS_EXPANDED)
        }

        // Items are loaded now for one-chapter lists and for every resizable view; a full-screen
        // many-chapters list gets no items from this method.
        if (searchViewModel.searchListType == ListView.TListType.EOneChapterList.ordinal || isInResizableView) {
            refreshItems()
        }

        // The resizable panel always uses a single column. The full-screen list uses a grid with 2
        // columns in landscape and 1 in portrait, and onConfigurationChanged updates the count
        // later.
        if (isInResizableView) {
            binding.searchList.layoutManager = LinearLayoutManager(fragmentActivity)
        } else {
            binding.searchList.layoutManager =
                GridLayoutManager(fragmentActivity, if (isLandscape) 2 else 1)

            // In landscape a chapter header takes both grid columns so it starts a full-width row,
            // while each item takes one column, so items sit two per row under their header. In
            // portrait every row has span 1 in a 1-column grid.
            if (searchViewModel.searchListType == ListView.TListType.EManyChaptersList.ordinal) {
                (binding.searchList.layoutManager as GridLayoutManager)
                    .spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        if (isLandscape) {
                            val viewType = searchListAdapter?.getItemViewType(position)
                            if (viewType == R.layout.search_expandable_list_item_header) return 2
                        }

                        return 1
                    }
                }
            }
        }

        binding.searchList.adapter = searchListAdapter

        // Drag-and-drop is attached only to the flat list; the cast holds because that adapter was
        // created above for this same list type.
        if (searchViewModel.searchListType == ListView.TListType.EOneChapterList.ordinal) {
            val touchHelperCallback: ItemTouchHelper.Callback =
                DragAndDropHelper(
                    searchListAdapter as SimpleSearchListAdapter,
                    false,
                    true
                )

            itemTouchHelper = ItemTouchHelper(touchHelperCallback)
            itemTouchHelper.attachToRecyclerView(binding.searchList)
        }

        // Any touch on the list hides the soft keyboard. Returning false leaves the event
        // unconsumed, so scrolling, clicks and drags still work.
        binding.searchList.setOnTouchListener { _, _ ->
            fragmentActivity?.let {
                AppUtils.hideKeyboard(
                    it
                )
            }
            false
        }

        // In full-screen mode the hosting AppCompatActivity's action bar shows its up arrow.
        if (!isInResizableView) {
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * When the back stack count is exactly one, the bottom panel is reset to zero height,
     * collapsed with a zero peek height and hidden, so no empty panel stays over the map.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val mapActivity = fragmentActivity as? MapActivity

        if (mapActivity != null) {
            if (mapActivity.getBackStackEntryCount() == 1) {
                mapActivity.bottomPanelHeight = 0
                mapActivity.bottomSheetView.bottomSheetBehavior?.state =
                    BottomSheetBehavior.STATE_COLLAPSED
                mapActivity.bottomSheetView.bottomSheetBehavior?.peekHeight = 0
                mapActivity.hideBottomPanel()
            }

            if (isInResizableView) {
                ThemeManager.removeListener(this)
                mapActivity.mapTextureView.removeListener(this)
            }
        }
    }

    /**
     * A resizable view tells GEMSearchView it has closed and posts a reset of the map's bar
     * dimensions to zero through GEMSdk.post.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isInResizableView) {
            (fragmentActivity as? MapActivity)?.let { mapActivity ->
                GEMSearchView.onViewClosed(viewId)
                GEMSdk.post { mapActivity.setBarsDimensions(0, 0, 0) }
            }
        }
    }

    /**
     * Hides the bottom panel as soon as the exit animation starts, under the same back stack
     * condition as onDestroyView, so the panel does not linger while the fragment animates out.
     */
    override fun onExitAnimationStart(animation: Animation?) {
        val mapActivity = fragmentActivity as? MapActivity

        if (mapActivity != null) {
            if (mapActivity.getBackStackEntryCount() == 1) mapActivity.hideBottomPanel()
        }
    }

    /**
     * Only the full-screen mode uses a GridLayoutManager; the resizable view uses a
     * LinearLayoutManager, so the cast is valid only inside this guard.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (!isInResizableView) {
            (binding.searchList.layoutManager as GridLayoutManager).spanCount =
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1
        }
    }

    /**
     * Unlike the first call from onViewCreated, this passes firstTime = false: the panel is not
     * shown again, and GEMSearchView.didChangeViewSize is notified after the bars are resized.
     */
    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        isLandscape = isLandscapeOrientation
        if (isInResizableView) {
            setConstraints(isLandscapeOrientation, false)
        }
    }

    /**
     * Skipped while the view is not visible. Otherwise the header is recoloured and all rows are
     * rebound, since each row reads ThemeManager.isNightModeOn in bind.
     */
    override fun onThemeChanged(isNightTheme: Boolean) {
        if (binding.root.visibility != View.VISIBLE) return

        if (isNightTheme) {
            binding.exitButton.iconTint = ColorStateList.valueOf(Color.WHITE)
            binding.headerTitleFragment.setTextColor(Color.WHITE)
        } else {
            binding.exitButton.iconTint = null
            binding.headerTitleFragment.setTextColor(Color.BLACK)
        }

        searchListAdapter?.notifyDataSetChanged()
    }

    /**
     * Marking the fragment for closing tells GEMSearchView at once; onDestroy also calls
     * onViewClosed for resizable views.
     */
    override fun setPendingClose(value: Boolean) {
        super.setPendingClose(value)

        if (value) {
            GEMSearchView.onViewClosed(viewId)
        }
    }

    /**
     * Key navigation between the fragment's parts: down from the header buttons goes to the result list, up from
     * the list back to them, and enter on the list goes into its rows.
     */
    fun defineFocusNavigation() {
        // Does nothing unless the host is a GEMActivity. When the card around the linear container
        // is visible, the linear container is the header target, otherwise the constraint
        // container is; an entry is added only where focusNavMap already has a map for that key.
        val activity = fragmentActivity as? GEMActivity ?: return
        val buttons = if (binding.linearLayoutButtonsContainerCard.visibility == View.VISIBLE)
            binding.linearLayoutButtonsContainer else binding.constraintLayoutButtonsContainer
        activity.focusNavMap[GEMActivity.EFocusKEY.Key_DOWN]?.put(buttons, binding.searchList)
        activity.focusNavMap[GEMActivity.EFocusKEY.Key_UP]?.put(binding.searchList, buttons)
        activity.focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.put(binding.searchList, binding.searchList)
    }

    /**
     * Built per instance from the arguments, falling back to the viewId field, unlike the shared
     * companion fragmentTag.
     */
    override fun getFragmentTag(): String = FRAGMENT_NAME + (arguments?.getLong(VIEW_ID) ?: viewId)

    /**
     * Sizes the MapActivity bottom panel and moves the map's bottom-left button beside or above
     * it. In landscape the panel is a full-height strip on the left; in portrait it is a strip
     * along the bottom. Bar dimensions go to MapActivity through GEMSdk.post, and the constraint
     * change waits for the bottom sheet animation. The firstTime flag separates the first show
     * from later resizes.
     */
    private fun setConstraints(isLandscapeOrientation: Boolean, firstTime: Boolean = true) {
        (fragmentActivity as? MapActivity)?.let { mapActivity ->
            val buttonsPadding =
                mapActivity.resources.getDimension(R.dimen.map_buttons_padding).toInt()
            val screenHeight = AppUtils.getScreenHeight(mapActivity)
            val screenWidth = AppUtils.getScreenWidth(mapActivity)
            val statusBarHeight = mapActivity.getStatusBarHeightForAllVersions()
            // Landscape height is the screen height minus the status bar and the padding, and
            // portrait height is 40% of the screen. With a 2000 px screen, an 80 px status bar and
            // 20 px padding, that gives 1900 px and 800 px.
            val bottomPanelHeight =
                if (isLandscapeOrientation) screenHeight - statusBarHeight - buttonsPadding
                else (screenHeight * portraitPanelFactor).toInt()
            mapActivity.updateBottomPanelPeekHeight(bottomPanelHeight)
            mapActivity.updateBottomPanelHeight(bottomPanelHeight)

            // Only the first layout locks swiping and shows the panel; later orientation changes
            // just resize it.
            if (firstTime) {
                mapActivity.setBottomSheetSwipeEnabled(false)
                mapActivity.showBottomPanel()
            }

            val constraintSet = ConstraintSet()

            if (isLandscapeOrientation) {
                // With a 1000 px wide screen and the 0.45 factor, the panel is 450 px wide and the
                // button's start margin becomes 20 + 450 = 470 px when the padding is 20 px.
                val leftPanelWidth = (screenWidth * landscapeWidthPanelFactor).toInt()
                mapActivity.updateBottomPanelWidth(leftPanelWidth)
                constraintSet.clone(mapActivity.contentMainBinding.constraintLayoutContainer)
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    buttonsPadding
                )
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    buttonsPadding + leftPanelWidth
                )

                // The first landscape layout sets only the left bar width. Later ones set the top,
                // bottom and left bar sizes together and then report the size change to
                // GEMSearchView.
                if (firstTime) {
                    GEMSdk.post { mapActivity.setLeftBarWidth(leftPanelWidth) }
                } else {
                    GEMSdk.post {
                        mapActivity.setBarsDimensions(statusBarHeight, 0, leftPanelWidth)
                        GEMSearchView.didChangeViewSize(viewId)
                    }
                }
            } else {
                constraintSet.clone(mapActivity.contentMainBinding.constraintLayoutContainer)
                // In portrait the button sits above the panel: its bottom margin is the padding
                // plus the panel height, for example 20 + 800 = 820 px, and its start margin
                // returns to the plain padding.
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    buttonsPadding + bottomPanelHeight
                )
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    buttonsPadding
                )

                var topBarHeight = statusBarHeight

                // The top bar height includes the toolbar only while the toolbar is visible, so
                // the map's top bar covers both the status bar and the toolbar.
                if (mapActivity.toolbars.isToolbarVisible()) topBarHeight += mapActivity.toolbars.getToolbarHeight()

                if (firstTime) {
                    GEMSdk.post {
                        mapActivity.setBarsDimensions(topBarHeight, bottomPanelHeight, 0)
                    }
                } else {
                    GEMSdk.post {
                        mapActivity.setBarsDimensions(topBarHeight, bottomPanelHeight, 0)
                        GEMSearchView.didChangeViewSize(viewId)
                    }
                }
            }

            // Applies the new button constraints only after the bottom sheet animation's duration,
            // so the button moves once the panel has settled rather than jumping ahead of it (at
            // once when the panel is not animating).
            val bottomBarAnimationDuration =
                mapActivity.contentMainBinding.bottomSheetPanel.root.animation?.duration ?: 0L
            GEMApplication.uiHandler.postDelayed(
                { constraintSet.applyTo(mapActivity.contentMainBinding.constraintLayoutContainer) },
                bottomBarAnimationDuration
            )
        }
    }

    /**
     * Rebuilds the header buttons from the view model data. A count of zero or less hides both
     * containers. Each style clears the container it uses before adding buttons, so repeated calls
     * do not duplicate them. Any other style value leaves both containers as they were.
     * buttonsImages must hold at least buttonsCount entries.
     */
    private fun renderHeaderButtons(
        buttonsCount: Int,
        buttonsImages: Array<Bitmap?>,
        headerButtonsDisplayStyle: Int
    ) {
        if (buttonsCount <= 0) {
            binding.constraintLayoutButtonsContainer.visibility = View.GONE
            binding.linearLayoutButtonsContainer.visibility = View.GONE
            return
        }

        if (headerButtonsDisplayStyle == ListView.THeaderButtonsDisplayStyle.ESpreadEvenly.ordinal) {
            binding.constraintLayoutButtonsContainer.removeAllViews()
            binding.constraintLayoutButtonsContainer.visibility = View.VISIBLE
            binding.linearLayoutButtonsContainer.visibility = View.GONE
            // Collects the ids assigned below so the chain can link each button to its neighbours.
            val buttonsIds: Array<Int?> = arrayOfNulls(buttonsCount)

            for (i in 0 until buttonsCount) {
                val buttonContainer =
                    layoutInflater.inflate(
                        R.layout.search_button_image,
                        binding.constraintLayoutButtonsContainer,
                        false
                    ) as ConstraintLayout
                val imageView = buttonContainer.findViewById<ImageView>(R.id.image)
                imageView.setImageBitmap(buttonsImages[i])
                imageView.layoutParams.height = headerButtonsImageSize
                imageView.layoutParams.width = headerButtonsImageSize
                buttonContainer.id = buttonsContainerIdsBase + i
                buttonsIds[i] = buttonContainer.id
                // The click passes the loop index, so button i reports header button i to
                // GEMSearchView.
                buttonContainer.setOnClickListener {
                    GEMSearchView.onHeaderButtonClick(
                        viewId,
                        i
                    )
                }
                binding.constraintLayoutButtonsContainer.addView(buttonContainer)
            }

            // chain all buttons horizontally and spread them inside the container
            val constraintSet = ConstraintSet()
            // The set is cloned from the container after all buttons are added, so it already
            // knows every button id it will connect.
            constraintSet.clone(binding.constraintLayoutButtonsContainer)

            // For ids 100, 101 and 102: 100 starts at the parent start and ends at 101; 101 sits
            // between 100 and 102; 102 starts after 101 and ends at the parent end. A single
            // button gets no connections, only the chain style below.
            if (buttonsCount > 1) {
                val lastButtonIndex = buttonsCount - 1

                for (i in 0 until buttonsCount) {
                    if (i == 0) {
                        buttonsIds[i]?.let {
                            constraintSet.connect(
                                it,
                                ConstraintSet.START,
                                ConstraintSet.PARENT_ID,
                                ConstraintSet.START
                            )
                        }
                        buttonsIds[i]?.let {
                            buttonsIds[i + 1]?.let { it1 ->
                                constraintSet.connect(
                                    it,
                                    ConstraintSet.END,
                                    it1,
                                    ConstraintSet.START
                                )
                            }
                        }
                    } else if (i == lastButtonIndex) {
                        buttonsIds[i]?.let {
                            buttonsIds[i - 1]?.let { it1 ->
                                constraintSet.connect(
                                    it,
                                    ConstraintSet.START,
                                    it1,
                                    ConstraintSet.END
                                )
                            }
                        }
                        buttonsIds[i]?.let {
                            constraintSet.connect(
                                it,
                                ConstraintSet.END,
                                ConstraintSet.PARENT_ID,
                                ConstraintSet.END
                            )
                        }
                    } else {
                        buttonsIds[i]?.let {
                            buttonsIds[i - 1]?.let { it1 ->
                                constraintSet.connect(
                                    it,
                                    ConstraintSet.START,
                                    it1,
                                    ConstraintSet.END
                                )
                            }
                        }
                        buttonsIds[i]?.let {
                            buttonsIds[i + 1]?.let { it1 ->
                                constraintSet.connect(
                                    it,
                                    ConstraintSet.END,
                                    it1,
                                    ConstraintSet.START
                                )
                            }
                        }
                    }
                }
            }

            // The chain style is set on the head button. CHAIN_SPREAD_INSIDE keeps the first and
            // last buttons at the container edges and spreads the rest evenly between them.
            buttonsIds[0]?.let {
                constraintSet.setHorizontalChainStyle(
                    it,
                    ConstraintSet.CHAIN_SPREAD_INSIDE
                )
            }
            constraintSet.applyTo(binding.constraintLayoutButtonsContainer)
        } else if (headerButtonsDisplayStyle == ListView.THeaderButtonsDisplayStyle.EOneAfterAnother.ordinal) {
            // The linear container places buttons one after another in insertion order, so no ids
            // or constraints are needed here.
            binding.linearLayoutButtonsContainer.removeAllViews()
            binding.linearLayoutButtonsContainer.visibility = View.VISIBLE
            binding.constraintLayoutButtonsContainer.visibility = View.GONE

            for (i in 0 until buttonsCount) {
                val buttonContainer =
                    layoutInflater.inflate(
                        R.layout.search_button_image,
                        binding.constraintLayoutButtonsContainer,
                        false
                    ) as ConstraintLayout
                val imageView = buttonContainer.findViewById<ImageView>(R.id.image)
                imageView.setImageBitmap(buttonsImages[i])
                imageView.layoutParams.height = headerButtonsImageSize
                imageView.layoutParams.width = headerButtonsImageSize
                buttonContainer.setOnClickListener {
                    GEMSearchView.onHeaderButtonClick(
                        viewId,
                        i
                    )
                }
                binding.linearLayoutButtonsContainer.addView(buttonContainer)
            }
        }
    }

    /**
     * Pulls a fresh list from the view model and replaces the adapter's items. For the chaptered
     * list the cast holds because onViewCreated created the expandable adapter for that list type.
     */
    override fun refreshItems() {
        searchViewModel.loadList()
        searchListAdapter?.setItems(searchViewModel.searchList)

        if (searchViewModel.searchListType == ListView.TListType.EManyChaptersList.ordinal) {
            (searchListAdapter as ExpandableSearchListAdapter).expandItems(0, true)
        }
    }

    /**
     * Single-row refresh applies only to the flat list and is ignored for the chaptered one.
     */
    override fun refreshItem(index: Int) {
        val adapter = (searchListAdapter as? SimpleSearchListAdapter) ?: return
        adapter.refreshItem(index)
    }

    /**
     * Reloads button data before rendering, and renderHeaderButtons clears the old buttons first,
     * so the header always matches the latest view model state.
     */
    override fun refreshHeader() {
        searchViewModel.loadButtons()
        renderHeaderButtons(
            searchViewModel.buttonsCount,
            searchViewModel.buttonsImages,
            searchViewModel.headerButtonsDisplayStyle
        )
    }

    /**
     * Does nothing when there is no base map activity or no fragment dispatcher.
     */
    override fun close() {
        GEMApplication.baseMapActivity?.fragmentDispatcher?.popFragment(this)
    }

    override fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun hideBusyIndicator() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Selection mode exists only in the flat list; for the chaptered list these calls do nothing.
     */
    override fun enableItemsSelection() {
        val adapter = (searchListAdapter as? SimpleSearchListAdapter) ?: return
        adapter.enableItemsSelection()
    }

    override fun disableItemsSelection() {
        val adapter = (searchListAdapter as? SimpleSearchListAdapter) ?: return
        adapter.disableItemsSelection()
    }

    override fun refreshItemsSelection() {
        val adapter = (searchListAdapter as? SimpleSearchListAdapter) ?: return
        adapter.refreshItemsSelection()
    }

    /**
     * Adapter for the one-chapter list. It supports a selection mode with checkboxes, a long-press
     * menu of delete and edit actions, and drag reordering through the ActionCompletionContract
     * callbacks that DragAndDropHelper drives.
     */
    inner class SimpleSearchListAdapter : GEMGenericAdapter<SearchListItem>(), ActionCompletionContract {

        /**
         * When true, a row click toggles the row's selection instead of opening it, checkboxes are
         * shown, and the long-press menu is not offered.
         */
        var areItemsSelectable = false

        override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<SearchListItem> {
            return SearchItemViewHolder(view)
        }

        inner class SearchItemViewHolder(view: View) : GEMGenericViewHolder<SearchListItem>(view) {
            val icon: ImageView = view.findViewById(R.id.icon)
            val text: TextView = view.findViewById(R.id.text)
            val description: TextView = view.findViewById(R.id.description)
            private val statusText: TextView = view.findViewById(R.id.status_text)
            private val statusDescription: TextView = view.findViewById(R.id.status_description)
            private val dragHandler: ImageView = view.findViewById(R.id.drag_handler)
            private val divider: View = view.findViewById(R.id.bottom_divider)
            private val checkbox: ImageView = view.findViewById(R.id.checkbox)

            override fun bind(data: SearchListItem?, position: Int) {
                if (data != null) {
                    text.text = data.text
                    description.text = data.description
                    statusText.text = data.statusText
                    statusDescription.text = data.statusDescription
                    // An imageId of -1 means the row carries its own bitmap. Any other id is
                    // looked up in the view model's imagesMap, and the icon is set only if the map
                    // has that key.
                    if (data.imageId == -1) {
                        icon.setImageBitmap(data.bmp)
                    } else {
                        if (searchViewModel.imagesMap.containsKey(data.imageId)) {
                            icon.setImageBitmap(searchViewModel.imagesMap[data.imageId])
                        }
                    }
                    // Empty description lines are hidden so the row collapses to the text that is
                    // present.
                    if (data.description.isEmpty()) {
                        description.visibility = View.GONE
                    } else {
                        description.visibility = View.VISIBLE
                    }
                    if (data.statusDescription.isEmpty()) {
                        statusDescription.visibility = View.GONE
                    } else {
                        statusDescription.visibility = View.VISIBLE
                    }
                    if (data.isSelected) {
                        checkbox.setImageResource(R.drawable.ic_check_box)
                    } else {
                        checkbox.setImageResource(R.drawable.ic_check_box_outline)
                    }
                }
                // Checkbox visibility is set even when data is null, so it always follows the
                // current selection mode.
                if (areItemsSelectable) {
                    checkbox.visibility = View.VISIBLE
                } else {
                    checkbox.visibility = View.GONE
                }

                // The colour is read at bind time, so rebinding after a theme change recolours the
                // row.
                val color = if (ThemeManager.isNightModeOn) Color.WHITE else Color.BLACK
                text.setTextColor(color)
                description.setTextColor(color)
                statusText.setTextColor(color)
                statusDescription.setTextColor(color)

                // In selection mode the listener returns false and does not consume the long
                // press. Otherwise actions are loaded for the current position, and the menu lists
                // only the actions the view model reports. An empty menu still consumes the press
                // without showing anything.
                itemView.setOnLongClickListener {
                    val popUpMenu =
                        PopupMenu(fragmentActivity, itemView)
                    val model = searchViewModel

                    if (!areItemsSelectable) {
                        model.loadActions(bindingAdapterPosition)

                        if (model.hasDeleteAction) {
                            popUpMenu.menu.add(model.deleteText)
                        }

                        if (model.hasEditAction) {
                            popUpMenu.menu.add(model.editText)
                        }

                        if (popUpMenu.menu.size() == 0) {
                            return@setOnLongClickListener true
                        }

                        popUpMenu.show()

                        // The action is recognised by its title text, and delete is checked first,
                        // so if deleteText and editText were the same string the choice would
                        // always report delete.
                        popUpMenu.setOnMenuItemClickListener { item ->
                            val actionName = item.title
                            if (actionName == model.deleteText) {
                                GEMSearchView.onActionClick(
                                    model.viewId,
                                    bindingAdapterPosition,
                                    ListView.TActionType.EATDelete.ordinal
                                )
                            } else if (actionName == model.editText) {
                                GEMSearchView.onActionClick(
                                    model.viewId,
                                    bindingAdapterPosition,
                                    ListView.TActionType.EATEdit.ordinal
                                )
                            }
                            true
                        }
                        return@setOnLongClickListener true
                    }

                    false
                }

                // In selection mode the tap flips the item's isSelected flag and the checkbox
                // image at once, then posts the select or deselect event. The position is read
                // when the posted block runs, not at the moment of the tap.
                itemView.setOnClickListener {
                    if (areItemsSelectable) {
                        if (data != null) {
                            data.isSelected = !data.isSelected

                            if (data.isSelected) {
                                checkbox.setImageResource(R.drawable.ic_check_box)
                                GEMSdk.post {
                                    GEMSearchView.didSelectItem(
                                        viewId,
                                        bindingAdapterPosition
                                    )
                                }
                            } else {
                                checkbox.setImageResource(R.drawable.ic_check_box_outline)
                                GEMSdk.post {
                                    GEMSearchView.didDeselectItem(
                                        viewId,
                                        bindingAdapterPosition
                                    )
                                }
                            }
                        }
                    } else {
                        // Outside selection mode a tap reports the row's current adapter position
                        // as the clicked item.
                        GEMSearchView.onItemClick(
                            viewId,
                            bindingAdapterPosition
                        )
                    }
                }

                dragHandler.setImageResource(R.drawable.ic_drag_handler_24)
                // A drag starts as soon as the finger touches the handle. Returning false leaves
                // the touch unconsumed.
                dragHandler.setOnTouchListener { _, event ->
                    if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(this)
                    }
                    false
                }
                if ((searchViewModel).canMoveItems) {
                    dragHandler.visibility = View.VISIBLE
                } else {
                    dragHandler.visibility = View.GONE
                }

                divider.visibility = View.VISIBLE

                // no need to apply margins for the search view in a resizable view
                if (!isInResizableView) {
                    // Full-screen rows get small start and end margins, read from resources on
                    // each bind.
                    val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
                    val marginSize =
                        resources.getDimension(R.dimen.small_padding).toInt()
                    layoutParams.setMargins(marginSize, 0, marginSize, 0)
                }
            }
        }

        /**
         * Every row in the flat list uses one layout, so the view type never changes.
         */
        override fun getLayoutId(position: Int): Int {
            return R.layout.icon_text_status_list_item
        }

        /**
         * Called during a drag to move the item in the adapter list. For [A, B, C] moved from 0 to
         * 2, removing A gives [B, C] and inserting it at 2 gives [B, C, A].
         */
        override fun onViewMoved(oldPosition: Int, newPosition: Int) {
            val item = listItems.removeAt(oldPosition)
            listItems.add(newPosition, item)
            notifyItemMoved(oldPosition, newPosition)
        }

        /**
         * The row being dragged gets a light grey background until onRowClear restores it.
         */
        override fun onRowSelected(viewHolder: RecyclerView.ViewHolder) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY)
        }

        //set after you finish reordering
        override fun onRowClear(viewHolder: RecyclerView.ViewHolder) {
            // Restores the theme's ripple drawable, which is resolved from the
            // customRippleDrawable attribute of the fragment's context theme.
            val typedValue = TypedValue()
            context?.theme?.resolveAttribute(R.attr.customRippleDrawable, typedValue, true)
            viewHolder.itemView.setBackgroundResource(typedValue.resourceId)
        }

        /**
         * The move is reported through GEMSdk.post with the old and new positions that
         * DragAndDropHelper passes in.
         */
        override fun onDragAndDropFinished(oldPosition: Int, newPosition: Int) {
            GEMSdk.post {
                GEMSearchView.didMoveItem(
                    viewId,
                    oldPosition,
                    newPosition
                )
            }
        }

        /**
         * The index must be valid in both the adapter list and the view model list. With 5 items,
         * index 5 or -1 is ignored before the model is asked to refresh that row.
         */
        fun refreshItem(index: Int) {
            val model = searchViewModel

            if (index < 0 || index >= listItems.size) return
            if (index >= model.searchList.size) return

            model.refreshItem(index)
            notifyItemChanged(index)
        }

        /**
         * A full rebind is needed so every visible row shows its checkbox and switches its click
         * behaviour.
         */
        fun enableItemsSelection() {
            areItemsSelectable = true
            notifyDataSetChanged()
        }

        /**
         * Clears the isSelected flag on the adapter's own items before rebinding, so every
         * checkbox returns to empty. No deselect events are sent to GEMSearchView.
         */
        fun disableItemsSelection() {
            areItemsSelectable = false

            for (item in listItems.indices) {
                listItems[item]?.isSelected = false
            }

            notifyDataSetChanged()
        }

        /**
         * The adapter's list is replaced with the view model's list after the model refreshes the
         * selection state, so the checkboxes show the model's flags.
         */
        fun refreshItemsSelection() {
            val model = (searchViewModel)
            model.refreshItemsSelection()
            listItems = model.searchList
            notifyDataSetChanged()
        }
    }

    /**
     * Adapter for the many-chapters list. It mixes chapter header rows with item rows, tells them
     * apart by layout id, and reports item clicks by chapter and position within the chapter.
     */
    inner class ExpandableSearchListAdapter(mode: GenericExpandableAdapter.ExpandableListMode) :
        GenericExpandableAdapter<SearchListItem>(mode) {

        inner class SearchItemViewHolder(view: View) : GEMGenericViewHolder<SearchListItem>(view) {
            val icon: ImageView = view.findViewById(R.id.icon)
            val text: TextView = view.findViewById(R.id.text)
            val description: TextView = view.findViewById(R.id.description)
            private val statusText: TextView = view.findViewById(R.id.status_text)
            private val statusDescription: TextView = view.findViewById(R.id.status_description)

            override fun bind(data: SearchListItem?, position: Int) {
                if (data != null) {
                    text.text = data.text
                    description.text = data.description
                    statusText.text = data.statusText
                    statusDescription.text = data.statusDescription
                    // Same image rule as the flat list: -1 uses the item's own bitmap, any other
                    // id is looked up in the view model's imagesMap.
                    if (data.imageId == -1) {
                        icon.setImageBitmap(data.bmp)
                    } else {
                        val model =
                            (searchViewModel)
                        if (model.imagesMap.containsKey(data.imageId)) {
                            icon.setImageBitmap(model.imagesMap[data.imageId])
                        }
                    }
                    if (data.description.isEmpty()) {
                        description.visibility = View.GONE
                    } else {
                        description.visibility = View.VISIBLE
                    }
                    if (data.statusDescription.isEmpty()) {
                        statusDescription.visibility = View.GONE
                    } else {
                        statusDescription.visibility = View.VISIBLE
                    }
                }

                val color = if (ThemeManager.isNightModeOn) Color.WHITE else Color.BLACK
                text.setTextColor(color)
                description.setTextColor(color)
                statusText.setTextColor(color)
                statusDescription.setTextColor(color)

                // There is no selection mode here, so the long press is always consumed, even when
                // no action applies. Actions are loaded and reported by the row's adapter
                // position.
                itemView.setOnLongClickListener {
                    val popUpMenu =
                        PopupMenu(fragmentActivity, itemView)
                    val model = searchViewModel

                    model.loadActions(bindingAdapterPosition)

                    if (model.hasDeleteAction) {
                        popUpMenu.menu.add(model.deleteText)
                    }

                    if (model.hasEditAction) {
                        popUpMenu.menu.add(model.editText)
                    }

                    if (popUpMenu.menu.size() == 0) {
                        return@setOnLongClickListener true
                    }

                    popUpMenu.show()

                    popUpMenu.setOnMenuItemClickListener { item ->
                        val actionName = item.title
                        if (actionName == model.deleteText) {
                            GEMSearchView.onActionClick(
                                model.viewId,
                                bindingAdapterPosition,
                                ListView.TActionType.EATDelete.ordinal
                            )
                        } else if (actionName == model.editText) {
                            GEMSearchView.onActionClick(
                                model.viewId,
                                bindingAdapterPosition,
                                ListView.TActionType.EATEdit.ordinal
                            )
                        }
                        true
                    }
                    true
                }

                // Clicks report the item's chapterIndex and positionInChapter instead of its
                // adapter position, which also counts header rows.
                itemView.setOnClickListener {
                    data?.let {
                        GEMSearchView.onItemClick(
                            viewId,
                            data.chapterIndex, data.positionInChapter
                        )
                    }
                }
            }
        }

        /**
         * The arrow image is chosen once, when the holder is created, from the theme active at
         * that time; bind does not change it.
         */
        inner class SearchHeaderViewHolder(view: View) : HeaderViewHolder<SearchListItem>(view) {
            private val chapterTextView: TextView = view.findViewById(R.id.txt_header_name)

            init {
                arrow = view.findViewById(R.id.img_arrow)
                val arrowId =
                    if (ThemeManager.isNightModeOn) R.drawable.ic_arrow_down_white_24 else R.drawable.ic_arrow_down_black_24
                arrow.setImageResource(arrowId)
            }

            override fun bind(data: SearchListItem?, position: Int) {
                if (data != null) {
                    super.bind(data, position)
                    // The chapter title is read from visibleItems at the bound position, which is
                    // the header item itself.
                    chapterTextView.text = visibleItems[position]?.chapterText
                }
            }
        }

        /**
         * View types are compared with layout resource ids, the same convention the grid span
         * lookup in onViewCreated relies on to detect header rows.
         */
        override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<SearchListItem> {
            return if (viewType == R.layout.icon_text_status_list_item) {
                SearchItemViewHolder(view)
            } else {
                SearchHeaderViewHolder(view)
            }
        }

        /**
         * Positions outside the list fall through to the header layout, as do visible items of any
         * type other than 1001.
         */
        override fun getLayoutId(position: Int): Int {
            var newPosition = position
            if (newPosition >= 0 && newPosition < listItems.size) {
                val visibleItem = visibleItems[newPosition]
                // 1001 marks a child item, anything else is shown as a chapter header
                if (visibleItem?.getItemType() == 1001) {
                    return R.layout.icon_text_status_list_item
                }
            }
            return R.layout.search_expandable_list_item_header
        }
    }
}
