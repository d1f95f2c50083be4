/*
 * Hosts a set of pages, each either a list backed by a CachedViewData or an elevation profile with
 * a map surface, inside a ViewPager driven by a GenericPagerActivityData model. onCreate loads the
 * model, setPages builds one view per page into parallel per-page arrays, and setPager attaches
 * the adapter plus either a bottom tab bar or dot indicators depending on the display type. The
 * model then pushes changes back through the IPagerView callbacks (didUpdate..., showPage,
 * releaseView), which refresh adapters, tabs or the action bar for the affected page. A static map
 * from view id to activity lets other code find the instance that owns a given list, and onDestroy
 * removes only the entries this instance owns.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.egl.MapSurfaceView;
import com.cyvelio.android.egl.MapSurfaceViewL14;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.mvc.CachedViewData.Item;
import com.cyvelio.android.mvc.GenericPagerActivityData.IPagerView;
import com.cyvelio.android.mvc.GenericPagerActivityData.TPagerDisplayType;
import com.cyvelio.android.mvc.GenericPagerActivityData.TPagerViewType;
import com.cyvelio.android.mvc.UIGenericViewData.EButtonsPosition;
import com.cyvelio.android.mvc.UIGenericViewData.THeaderType;
import com.cyvelio.android.mvc.UIGenericViewData.TItemActions;
import com.cyvelio.android.mvc.UIGenericViewData.TViewOpenStyle;
import com.cyvelio.android.mvc.UIGenericViewData.TViewStyle;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.CustomViewPager;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.MergeAdapter;

import java.util.HashMap;
import java.util.Map;

public class GenericPagerActivity extends GEMGenericActivity implements
        ViewPager.OnPageChangeListener, IPagerView {

    /**
     * Shared by every instance: maps a CachedViewData view id to the activity displaying it.
     * setPages adds entries, getInstance reads them, and onDestroy removes an entry only while it
     * still points to this instance, so a newer activity that took over the id keeps its mapping.
     */
    private static Map<Long, GenericPagerActivity> instancesMap = new HashMap<Long, GenericPagerActivity>();

    private GenericPagerActivityData m_data;
    public ElevationViewData elevationViewData;
    private CustomViewPager viewPager;
    private ViewPagerAdapter mAdapter;
    /**
     * One prebuilt root view per page, indexed like the other per-page arrays; ViewPagerAdapter
     * hands these out instead of inflating on demand, and a slot stays null when its page produced
     * no view.
     */
    private View[] itemViews;
    /**
     * Index of the page shown; every callback that takes no page index (didUpdateItem,
     * setTopAndBottomContainers, didUpdatePinPositionOnMap) acts on this page, so it must be
     * updated before those run.
     */
    private int currentPageIndex;
    private int mPagesCount;
    /**
     * Long-press target remembered between onItemLongClick and the context-menu callbacks, which
     * receive no item reference of their own; selectedChapter and selectedItem below complete the
     * address.
     */
    private CachedViewData selectedCachedViewData;
    private int selectedChapter;
    private int selectedItem;

    /**
     * The per-page arrays below are all sized mPagesCount by setPages and only filled for list
     * pages; an elevation page leaves its slots null, which later code uses to tell the two page
     * types apart.
     */
    private ListView[] mGenericLists;
    private LinearLayout[] mGenericActivityTopContainer;
    private LinearLayout[] mGenericActivityBottomContainer;
    private RelativeLayout[] mGenericActivityRootView;
    private LinearLayout llPagerDots;
    private ImageView[] ivArrayDotsPager;
    /**
     * These two drawables are single shared instances placed in every dot ImageView, so a color
     * filter applied to one affects every dot that shows it.
     */
    Drawable tabIndicatorDefault;
    Drawable tabIndicatorSelected;

    /**
     * Read once in onCreate from ThemeManager; list backgrounds, adapters and dot colors all take
     * this captured value rather than re-reading the theme.
     */
    private boolean themeColorNight = false;
    private MergeAdapter[] mAdapters;

    private MapSurfaceView surfaceView;
    private ElevationProfile elevationProfile;
    private boolean refreshMapActivityToolbar = false; // whether the map activity
                                                       // toolbar must be refreshed
                                                       // when this view closes
    private boolean chartHasBeenAnimated; // method called several times on Swipe, only 1st time animate chart
    /**
     * Height of the pager indicator in pixels, subtracted when sizing the elevation map so the map
     * ends above the indicator.
     */
    private int bottomPadding;

    /**
     * Rebuilds every page view from m_data and resets all per-page arrays, so it can run again
     * from didUpdatePagerView. For each page it registers the CachedViewData with the static map
     * and JNI_Callbacks, inflates the list layout or the elevation layout, and fills the matching
     * slots. It also raises the inherited m_bSupportsFiltering and m_bGroupedStyle flags if any
     * page needs them; they are only ever switched on here, never back off.
     */
    private void setPages() {
        currentPageIndex = m_data.getCurrentPageIndex();
        mPagesCount = m_data.getPagesCount();

        mAdapters = new MergeAdapter[mPagesCount];
        mGenericLists = new ListView[mPagesCount];
        mGenericActivityTopContainer = new LinearLayout[mPagesCount];
        mGenericActivityBottomContainer = new LinearLayout[mPagesCount];
        mGenericActivityRootView = new RelativeLayout[mPagesCount];
        itemViews = new View[mPagesCount];
        for (int i = 0; i < mPagesCount; i++) {
            // Slots are cleared before filling so a rerun never keeps views from an earlier build
            // when a page changes type or has no data.
            mAdapters[i] = null;
            mGenericLists[i] = null;
            mGenericActivityTopContainer[i] = null;
            mGenericActivityBottomContainer[i] = null;
            mGenericActivityRootView[i] = null;
            itemViews[i] = null;

            CachedViewData cachedViewData = m_data.getCachedViewData(i);
            if (cachedViewData != null) {
                instancesMap.put(cachedViewData.getViewId(), this);
                cachedViewData.setActivity(this);

                // Once one page supports filtering the flag stays true for the whole activity;
                // later pages can't turn it off.
                if (!m_bSupportsFiltering) {
                    m_bSupportsFiltering = cachedViewData.supportsFiltering();
                }
            }
            // PagerView Type:List
            if (m_data.getPageType(i) == TPagerViewType.kPTList.ordinal()) {
                View view = getLayoutInflater().inflate(
                        R.layout.generic_activity, null, false);
                if (view != null) {
                    itemViews[i] = view;

                    mGenericLists[i] = (ListView) view
                            .findViewById(R.id.generic_activity_custom_list);
                    if (mGenericLists[i] != null) {
                        // Each list page gets its own MergeAdapter, the same instance registered
                        // with JNI_Callbacks and later refilled in place by reloadData, so the
                        // list never needs a new adapter.
                        if (mAdapters[i] == null) {
                            mAdapters[i] = new MergeAdapter();
                        }
                        if (m_data != null && cachedViewData != null) {
                            long viewId = cachedViewData.getViewId();

                            boolean bGroupedStyle = (cachedViewData
                                    .getStyleType() == TViewStyle.EVSGrouped);
                            // Like filtering, the activity-wide grouped flag becomes true if any
                            // page is grouped and stays so.
                            if (!m_bGroupedStyle) {
                                m_bGroupedStyle = bGroupedStyle;
                            }

                            JNI_Callbacks.registerMapCachedViewData(viewId,
                                    cachedViewData);
                            JNI_Callbacks.registerMapCurrentAdapter(viewId,
                                    mAdapters[i]);

                            mGenericActivityRootView[i] = (RelativeLayout) view
                                    .findViewById(R.id.generic_activity_root_view);
                            if (mGenericActivityRootView[i] != null
                                    && bGroupedStyle) {
                                if (themeColorNight) {
                                    mGenericActivityRootView[i]
                                            .setBackgroundResource(R.color.generic_form_view_root_night);
                                } else {
                                    mGenericActivityRootView[i]
                                            .setBackgroundResource(R.color.generic_form_view_root);
                                }
                            }
                            mGenericActivityTopContainer[i] = (LinearLayout) view
                                    .findViewById(R.id.generic_activity_top_bar_container);
                            mGenericActivityBottomContainer[i] = (LinearLayout) view
                                    .findViewById(R.id.generic_activity_bottom_container);

                            // The list is wired up asynchronously; setGenericListView posts its
                            // work to the UI handler, so adapter and listeners are attached after
                            // this method returns.
                            setGenericListView(i, mGenericLists[i],
                                    mAdapters[i], cachedViewData);

                            // A page that dims its list while filtering is treated as grouped from
                            // here on (selector drawn on top) and, when it is the current page,
                            // hides the keyboard instead of applying the native keyboard
                            // preference below.
                            boolean bDimListWhenFiltering = cachedViewData
                                    .dimListWhenFiltering();
                            if (bDimListWhenFiltering) {
                                if (i == currentPageIndex) {
                                    hideKeyboard(getCurrentFocus());
                                }
                                bGroupedStyle = true;
                            }

                            if (bGroupedStyle) {
                                mGenericLists[i].setDrawSelectorOnTop(true);
                            }

                            // Zero chapters means the cache holds nothing yet, so a reload is
                            // requested before the page is first shown.
                            if (cachedViewData.getChaptersCount() == 0) {
                                // data has not been loaded yet, so try to reload it
                                cachedViewData.reloadData();
                            }

                            // Keyboard state is decided only for the current page;
                            // Native.makeKeyboardVisible chooses between forcing the soft keyboard
                            // open and the inherited visibility handling.
                            if (i == currentPageIndex) {
                                if (!bDimListWhenFiltering) {
                                    if (Native.makeKeyboardVisible()) {
                                        forceSoftKeyboard(getCurrentFocus());
                                    } else {
                                        setKeyboardVisibilityState(getCurrentFocus());
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (m_data.getPageType(i) == TPagerViewType.kPTHeightProfile
                    .ordinal()) { // PagerView Type:ElevationProfile
                View elevationView = getLayoutInflater().inflate(R.layout.elevation_profile, null, false);

                if (elevationView != null) {
                    itemViews[i] = elevationView;
                }
                // Only the elevation page fills elevationViewData, elevationProfile and
                // surfaceView; with more than one such page the last one processed keeps these
                // fields.
                elevationViewData = m_data.getElevationViewData(i);
                if (elevationViewData != null) {
                    bottomPadding = (int) getResources().getDimension(R.dimen.pager_indicator_height);
                    // The map gets the screen height minus status bar, action bar and pager
                    // indicator; for example 1920 - 72 - 168 - 48 gives a 1632-pixel map.
                    int mapHeight = getScreenHeight() - getStatusBarHeight() - getActionBarHeight(true) - bottomPadding;

                    elevationProfile = new ElevationProfile(this, elevationView, elevationViewData, themeColorNight, mapHeight);

                    Native.setTopBarHeight(0);
                    // Setting this flag makes destroyActivity refresh the map activity's toolbar
                    // when this view closes, since the native top bar height was just zeroed.
                    refreshMapActivityToolbar = true;

                    if (elevationView != null) {
                        surfaceView = new MapSurfaceViewL14(this, elevationView);
                    }

                    if (surfaceView != null) {
                        // Touches on the embedded surface go to the map activity's touch handler,
                        // with parent interception disabled so the pager doesn't steal map drags;
                        // destroyActivity restores interception.
                        if (Native.getMapActivity() != null) {
                            Native.getMapActivity().touchHandler.setRequestDisallowInterceptTouchEvent(true);
                            surfaceView.setSurfaceOnTouchListener(Native.getMapActivity().touchHandler);
                        }
                        surfaceView.setSurfaceOrientation(this.getResources().getConfiguration().orientation);
                    }

                    // setCanMapHandleSurfaceOrientationChangeEvents to false
                    // only for the current page
                    if (currentPageIndex == i && Native.getMapActivity() != null) {
                        Native.getMapActivity().setCanHandleSurfaceOrientationChangeEventsWhenInBackground(false);
                        GEMApplication.setMapControlVisible(true);
                    }

                }

            }
        }
    }

    /**
     * Attaches a fresh adapter over itemViews, jumps to currentPageIndex without animation and
     * refreshes the action bar for it. Must run after setPages and after viewPager has been found
     * in the content view; with a null viewPager it does nothing.
     */
    private void setPager() {

        if (viewPager != null) {
            mAdapter = new ViewPagerAdapter();
            viewPager.setAdapter(mAdapter);
            viewPager.setCurrentItem(currentPageIndex, false);
            viewPager.setOnPageChangeListener(this);
            setTopAndBottomContainers();

            // Bottom tabs turn off swiping so pages change only by tapping a tab, while swipe mode
            // keeps swiping and shows dots; any other display type gets neither.
            if (m_data.getDisplayType() == TPagerDisplayType.kPDTBottomTabs
                    .ordinal()) {
                viewPager.disableScroll(true);
                setupTabController();
            } else if (m_data.getDisplayType() == TPagerDisplayType.kPDTSwipePages
                    .ordinal()) {
                viewPager.disableScroll(false);
                setupPagerIndicatorDots();
            }
        }
    }

    /**
     * Builds the whole screen from the view id passed in the intent extras. Order matters: m_data
     * is loaded and setPages runs before super.onCreate, the layout for the display type is set
     * next, and only then can the pager be found and set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without an SD card or an initialized engine the activity starts empty: only the
        // superclass is created and m_data stays null, which every later callback checks for.
        if (!GEMApplication.isSdCardPresent()
                || !GEMApplication.getInstance().isEngineInitialized()) {
            super.onCreate(savedInstanceState);
            return;
        }

        chartHasBeenAnimated = false;
        tabIndicatorSelected = this.getResources().getDrawable(
                R.drawable.tab_indicator_selected);
        tabIndicatorDefault = this.getResources().getDrawable(
                R.drawable.tab_indicator_default);

        themeColorNight = ThemeManager.areNightColorsSet();

        if (getIntent() != null && getIntent().getExtras() != null) {
            m_data = new GenericPagerActivityData(getIntent().getExtras()
                    .getLong("gem.viewId"));

            // add activity to stack
            addActivityToStack(getIntent().getExtras().getLong("gem.activityId"), this);

            // The activity registers as the model's view before loading pages, so the model can
            // call back into it during loading.
            m_data.registerView(this);
            m_data.loadPagesData();

            setPages();

            super.onCreate(savedInstanceState);

            // Only the two known display types set a content view; any other leaves none,
            // findViewById then returns null and setPager skips all pager setup.
            if (m_data.getDisplayType() == TPagerDisplayType.kPDTBottomTabs
                    .ordinal()) {
                this.setContentView(R.layout.tab_controller);
            } else if (m_data.getDisplayType() == TPagerDisplayType.kPDTSwipePages
                    .ordinal()) {
                this.setContentView(R.layout.pager_view);
            }

            addTitleToActionBar(m_data.getTitle());

            if (m_data.getViewOpenStyle() == TViewOpenStyle.KVOSFromBottomToTop) {
                overridePendingTransition(R.anim.activity_bottom_to_top_slide_in,
                        R.anim.activity_close_exit_custom);
            } else if (m_data.getViewOpenStyle() == TViewOpenStyle.KVOSFromLeftToRight) {
                overridePendingTransition(R.anim.activity_left_to_right_slide_in,
                        R.anim.activity_close_exit_custom);
            }
            
            // Looked up after setContentView because both pager layouts supply R.id.pager; before
            // that the lookup would return null.
            viewPager = (CustomViewPager) this.findViewById(R.id.pager);
            setPager();
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Holds the bottom tab bar when tabs are used; onPageSelected and didUpdateButton read its
     * children by index, one child per page in page order.
     */
    ConstraintLayout tabControllerLayout;

    /**
     * Shows the tab bar only when there are at least two pages, sizing it to the action bar height
     * less twice the toolbar padding, pinned to the bottom. The more-than-one check also guards
     * addViewsToTabLayoutForMapUpdate, whose constraint chain reads the neighbour at i+1 for the
     * first tab.
     */
    private void setupTabController() {
        tabControllerLayout = (ConstraintLayout) findViewById(R.id.tab_controller_layout);
        if (tabControllerLayout != null) {

            if (mPagesCount > 1) {
                tabControllerLayout.setVisibility(View.VISIBLE);

                int tabControllerHeight = getActionBarHeight(false) - UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, tabControllerHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tabControllerLayout.setLayoutParams(layoutParams);

                // Cleared first so rebuilding from didUpdatePagerView doesn't stack a second set
                // of tabs.
                tabControllerLayout.removeAllViews(); //clear previous views in TabView
                
                if (ThemeManager.areNightColorsSet()) {
                    tabControllerLayout.setBackground(getResources().getDrawable(R.drawable.top_shadow_background_night));
                } else {
                    tabControllerLayout.setBackground(getResources().getDrawable(R.drawable.top_shadow_background));
                }
                int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionItemPadding);
                tabControllerLayout.setPadding(padding, 0, padding, 0);

                addViewsToTabLayoutForMapUpdate();

            } else {
                tabControllerLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Inflates one tab per page, with page 1 using the layout that carries a badge and a progress
     * bar, then chains the tabs horizontally with a ConstraintSet. Each tab gets id 100 + page
     * index, which the constraints refer to; the ids are kept in a ten-slot array indexed by page.
     */
    private void addViewsToTabLayoutForMapUpdate() {
        int[] bottomBarButtonsIds = new int[10];
        for (int i = 0; i < mPagesCount; i++) {
            RelativeLayout rLayout = null;
            if (i == 1) {
                rLayout = (RelativeLayout) getLayoutInflater().inflate(
                        R.layout.download_maps_bottom_badge_action, null);
            } else {
                rLayout = (RelativeLayout) getLayoutInflater().inflate(
                        R.layout.download_maps_bottom_no_badge_action, null);
            }
            if (rLayout != null) {
                rLayout.setId(100 + i);
                bottomBarButtonsIds[i] = rLayout.getId();
                ImageView iView = (ImageView) rLayout
                        .findViewById(R.id.gem_actionBarIconMaps);
                if (iView != null) {
                    if (i == 1) {
                        if (m_data.hasBadgeNumber(1)) {
                            TextView textView = (TextView) rLayout
                                    .findViewById(R.id.gem_badgeNumberMaps);
                            if (textView != null) {
                                int num = m_data.getBadgeNumber(1);
                                // Badges show only counts 1 to 99; for example 7 shows as is, 12
                                // shows with text shrunk to 85% of its current size, and 0 or 150
                                // hide the badge.
                                if (num > 0 && num <= 99) {
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setText(String.valueOf(num));
                                    // In case of numbers after 10 (10, 11,...),
                                    // decrease text size to fit into red circle
                                    if (num >= 10) {
                                        textView.setTextSize(
                                                TypedValue.COMPLEX_UNIT_PX,
                                                (textView.getTextSize() * 0.85f));
                                    }
                                } else {
                                    textView.setVisibility(View.GONE);
                                }
                            }
                        }

                        if (m_data.hasProgressValue(1)) {
                            ProgressBar progressBar = (ProgressBar) rLayout
                                    .findViewById(R.id.progress_bar_maps);
                            if (progressBar != null) {
                                // Progress comes as a fraction and is shown as a percentage: 0.42
                                // becomes 42. A value of 0 or 1 and above hides the bar, so it is
                                // visible only while work is partly done.
                                float progressValue = m_data.getProgressValue(1);
                                // The current tab uses the colored progress drawable and the
                                // others the gray one, matching the icon tint below;
                                // onPageSelected swaps these when the page changes.
                                if (i == currentPageIndex) {
                                    progressBar.setProgressDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.gem_progress_vertical));
                                } else {
                                    progressBar.setProgressDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.gem_progress_vertical_gray));
                                }
                                if (progressValue > 0 && progressValue < 1) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(Math
                                            .round(progressValue * 100));
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    iView.setImageBitmap(m_data.getPageImage(i));
                    if (i == currentPageIndex) {
                        iView.setColorFilter(getResources().getColor(
                                R.color.blue_color_new_design));
                    } else {
                        iView.setColorFilter(getResources().getColor(
                                R.color.dark_gray));
                    }
                }

                // Copied to a final local so each click listener keeps its own page index; the
                // listener switches pages without animation, and onPageSelected then handles the
                // visual update.
                final int currentIndex = i;
         
                rLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (viewPager != null) {
                            viewPager.setCurrentItem(currentIndex, false);
                        }
                    }
                });

                tabControllerLayout.addView(rLayout);
            }
        }
        
        ConstraintSet cSet = new ConstraintSet();
        cSet.clone(tabControllerLayout);
        
        // Builds a chain from left to right: with three pages, tab 100 links start to the parent
        // and end to 101, tab 101 sits between 100 and 102, and tab 102 links end to the parent.
        for (int i = 0; i < mPagesCount; i++) {
            if (i == 0) {
                cSet.connect(bottomBarButtonsIds[i], ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                cSet.connect(bottomBarButtonsIds[i], ConstraintSet.END, bottomBarButtonsIds[i+1], ConstraintSet.START);
            }
            if (i > 0 && i < mPagesCount-1) {
                cSet.connect(bottomBarButtonsIds[i], ConstraintSet.START, bottomBarButtonsIds[i-1], ConstraintSet.END);
                cSet.connect(bottomBarButtonsIds[i], ConstraintSet.END, bottomBarButtonsIds[i+1], ConstraintSet.START);
            }
            if (i == mPagesCount-1) {
                cSet.connect(bottomBarButtonsIds[i], ConstraintSet.START, bottomBarButtonsIds[i-1], ConstraintSet.END);
                cSet.connect(bottomBarButtonsIds[i], ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            }
        }
        
        // The chain style is set on its head, the first tab; spread-inside puts the first and last
        // tabs at the edges and spaces the rest evenly.
        cSet.setHorizontalChainStyle(bottomBarButtonsIds[0],ConstraintSet.CHAIN_SPREAD_INSIDE); 
        cSet.applyTo(tabControllerLayout);
    }

    /**
     * When the embedded surface goes away, the map activity is asked to recreate its own surface
     * 10 ms later on the UI thread, if a map activity exists then.
     */
    @Override
    public void onSurfaceDestroyed() {
        AppUtils.runDelayedOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (Native.getMapActivity() != null) {
                    Native.getMapActivity().recreateSurface();
                }
            }

        }, 10);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Writes nothing and does not call the superclass, so no view-hierarchy state goes into the
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Posts all list setup to the UI handler, so it runs after the caller returns. It sets fast
     * scroll, grouped padding, the context menu, the adapter, tap and long-press listeners, and a
     * scroll listener tied to the input method manager. Taps go straight to the cache as (chapter,
     * index); long presses store the selection for the context menu.
     */
    private void setGenericListView(final int pagerPosition, final ListView listView,
            final MergeAdapter adapter, final CachedViewData cachedViewData) {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listView != null && adapter != null && cachedViewData != null) {
                    if (cachedViewData.supportFastScroll()
                            && cachedViewData.isFastScrollEnabled()) {
                        listView.setFastScrollEnabled(true);
                    } else {
                        listView.setFastScrollEnabled(false);
                    }

                    boolean bGrouped = false;
                    TViewStyle styleType = cachedViewData.getStyleType();

                    if (styleType == TViewStyle.EVSGrouped) {
                        bGrouped = true;
                    }
                    boolean bDimListWhenFiltering = cachedViewData
                            .dimListWhenFiltering();
                    // Grouped or dim-while-filtering lists drop dividers and get side padding; a
                    // grouped list in an activity that filters gets negative top padding equal to
                    // the toolbar padding, pulling it up toward the filter bar.
                    if (bGrouped || bDimListWhenFiltering) {
                        listView.setDivider(null);
                        listView.setClipToPadding(true);
                        int padding = UIUtils
                                .getSizeInPixelsFromRes(R.dimen.bigPadding);
                        int topPadding = 0;
                        if (bGrouped && m_bSupportsFiltering) {
                            topPadding = -UIUtils
                                    .getSizeInPixelsFromRes(R.dimen.toolbar_padding);
                        }
                        listView.setPadding(padding, topPadding, padding, 0);
                    }

                    registerForContextMenu(listView);

                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
                            Object object = adapter.getItem(position);
                            // Only rows whose adapter item is a CachedViewData.Item react; header
                            // rows supplied by the MergeAdapter return other objects and are
                            // ignored.
                            if (object != null && object instanceof CachedViewData.Item) {
                                Item item = (CachedViewData.Item) object;
                                cachedViewData.onTap(item.chapter, item.index);
                            }
                        }
                    });

                    listView.setOnItemLongClickListener(new OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
                            Object object = adapter.getItem(position);
                            if (object != null && object instanceof CachedViewData.Item) {
                                Item item = (CachedViewData.Item) object;
                                selectedChapter = item.chapter;
                                selectedItem = item.index;
                                selectedCachedViewData = cachedViewData;
                                if (selectedCachedViewData != null) {
                                    // Returning false leaves the long press unhandled so the list
                                    // opens the context menu registered above; true consumes it,
                                    // so items with no actions show no menu.
                                    if (selectedCachedViewData.getItemActionsCount(selectedChapter, selectedItem) > 0) {
                                        return false; // show context menu
                                    }
                                }
                            }
                            return true;
                        }
                    });

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    setListScrollListener(listView, imm);
                }
            }
        });
    }

    /**
     * Builds the menu from the item chosen by the last long press, using each action id as the
     * menu item id so onContextItemSelected can pass it straight back. The status-image-tap action
     * is left out of the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (selectedCachedViewData == null) {
            return;
        }

        for (int i = 0; i < selectedCachedViewData.getItemActionsCount(selectedChapter, selectedItem); i++) {
            int actionId = selectedCachedViewData.getItemActionId(selectedChapter, selectedItem, i);
            if (actionId != TItemActions.IAStatusImageTap.ordinal()) {
                // Below KitKat labels are added as plain text; from KitKat on they pass through
                // UIUtils.getLargeResizedText first.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    menu.add(0, actionId, 0,
                            selectedCachedViewData.getItemActionLabel(selectedChapter, selectedItem, i));
                } else {
                    menu.add(0, actionId, 0,
                            UIUtils.getLargeResizedText(selectedCachedViewData.getItemActionLabel(selectedChapter, selectedItem, i)));
                }
            }
        }
    }

    /**
     * Below KitKat every chosen item is sent to the cache. From KitKat on only items whose title
     * is a SpannableStringBuilder are sent; any other item, or a call with no remembered
     * selection, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (selectedCachedViewData != null) {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                selectedCachedViewData.didChooseAction(selectedChapter, selectedItem, item.getItemId());
                return true;
            }

            CharSequence title = item.getTitle();
            if (title instanceof SpannableStringBuilder) {
                selectedCachedViewData.didChooseAction(selectedChapter, selectedItem, item.getItemId());
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Unregisters the view from the model, may start the destroy timer, and removes this
     * instance's entries from the static map and JNI_Callbacks, skipping ids that another instance
     * now owns. When m_data is null the activity started empty and only the stack entry is
     * removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        surfaceView = null;
        GEMLog.debug(this, "GenericPagerActivity.onDestroy()");
        if (m_data != null) {
            GEMLog.debug(this, "GenericPagerActivity.onDestroy(1)");

            m_data.unregisterView(m_data.getViewId());
            // The delayed teardown in destroyActivity is started only when notifyCloseView reports
            // that the close was handled.
            if (notifyCloseView()) {
                GEMLog.debug(this, "GenericPagerActivity.onDestroy(2)");
                startDestroyActivityTimer();
            }

            int pageCount = m_data.getPagesCount();
            for (int i = 0; i < pageCount; i++) {
                CachedViewData cachedViewData = m_data.getCachedViewData(i);
                if (cachedViewData != null && instancesMap.get(cachedViewData.getViewId()) == this) {
                    instancesMap.remove(cachedViewData.getViewId());
                    JNI_Callbacks.unregisterMapCachedViewData(cachedViewData.getViewId());
                    JNI_Callbacks.unregisterMapCurrentAdapter(cachedViewData.getViewId());
                }
            }
        }

        // remove activity from stack
        removeActivityFromStack(this);
    }

    /**
     * Final teardown, acting only once the model no longer has a view attached: it closes the view
     * in the model, hides the map control, refreshes the map toolbar if an elevation page changed
     * it, and lets parents intercept map touches again.
     */
    @Override
    public void destroyActivity() {
        if (m_data != null) {
            if (m_data.getView() == null) {
                m_data.notifyCloseView();
                GEMApplication.setMapControlVisible(false);
                if (Native.getMapActivity() != null) {
                    if (refreshMapActivityToolbar) {
                        Native.getMapActivity().onActionBarUpdated();
                    }
                    Native.getMapActivity().touchHandler.setRequestDisallowInterceptTouchEvent(false);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Runs whenever the pager settles on a page, including tab taps and showPage. Out-of-range
     * positions are ignored. It tells the model about the change, turns on map controls for an
     * elevation page, recolors either dots or tab icons and progress bars for the new selection,
     * and finally refreshes the action bar and header for the page.
     */
    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < mPagesCount) {
            currentPageIndex = position;
            if (m_data != null) {
                m_data.didChangePage(position);
                if (m_data.getPageType(position) == TPagerViewType.kPTHeightProfile.ordinal()) {
                    if (Native.getMapActivity() != null) {
                        Native.getMapActivity().setCanHandleSurfaceOrientationChangeEventsWhenInBackground(false);
                    }
                    GEMApplication.setMapControlVisible(true);
                }
            }
            if (m_data != null && (m_data.getDisplayType() == TPagerDisplayType.kPDTSwipePages.ordinal()) && ivArrayDotsPager != null) {

                // Every dot is reset on each change, selected or default, because the two
                // drawables are shared and their filters have to be reapplied.
                for (int j = 0; j < ivArrayDotsPager.length; j++) {
                    if (j != currentPageIndex) {
                        if (themeColorNight) {
                            tabIndicatorDefault.setColorFilter(Color.WHITE,
                                    PorterDuff.Mode.SRC_ATOP);
                            ivArrayDotsPager[j]
                                    .setImageDrawable(tabIndicatorDefault);
                        } else {
                            tabIndicatorDefault.setColorFilter(Color.DKGRAY,
                                    PorterDuff.Mode.SRC_ATOP);
                            ivArrayDotsPager[j]
                                    .setImageDrawable(tabIndicatorDefault);
                        }
                    } else {
                        if (themeColorNight) {
                            tabIndicatorSelected.setColorFilter(Color.WHITE,
                                    PorterDuff.Mode.SRC_ATOP);
                            ivArrayDotsPager[j]
                                    .setImageDrawable(tabIndicatorSelected);
                        } else {
                            tabIndicatorSelected.setColorFilter(Color.DKGRAY,
                                    PorterDuff.Mode.SRC_ATOP);
                            ivArrayDotsPager[j]
                                    .setImageDrawable(tabIndicatorSelected);
                        }
                    }
                }
            }

            if (m_data != null && (m_data.getDisplayType() == TPagerDisplayType.kPDTBottomTabs.ordinal()) && tabControllerLayout != null) {
                // Tab children are matched to pages by child index, which holds because
                // addViewsToTabLayoutForMapUpdate adds exactly one child per page in order.
                for (int j = 0; j < tabControllerLayout.getChildCount(); j++) {
                    RelativeLayout rLayout = (RelativeLayout) tabControllerLayout.getChildAt(j);
                    if (rLayout != null) {
                        ImageView iView = (ImageView) rLayout.findViewById(R.id.gem_actionBarIconMaps);
                        if (iView != null) {
                            if (j == currentPageIndex) {
                                iView.setColorFilter(getResources().getColor(R.color.blue_color_new_design));
                            } else {
                                iView.setColorFilter(getResources().getColor(R.color.dark_gray));
                            }
                        }
                        ProgressBar progressBar = (ProgressBar) rLayout.findViewById(R.id.progress_bar_maps);
                        if (progressBar != null) {
                            if (j == currentPageIndex) {
                                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gem_progress_vertical));
                            } else {
                                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gem_progress_vertical_gray));
                            }
                        }
                    }
                }
            }

            setTopAndBottomContainers();
           
        }
    }

    /**
     * Adds one dot per page with 20-pixel side margins, highlighting currentPageIndex; colors and
     * the strip background depend on the night theme. With no pages the strip is hidden. Dots get
     * images only when both indicator drawables loaded in onCreate are present.
     */
    private void setupPagerIndicatorDots() {
        llPagerDots = (LinearLayout) findViewById(R.id.pager_dots);
        if (llPagerDots != null) {
            llPagerDots.removeAllViews();

            if (mPagesCount > 0) {
                llPagerDots.setVisibility(View.VISIBLE);
                ivArrayDotsPager = new ImageView[mPagesCount];

                for (int i = 0; i < ivArrayDotsPager.length; i++) {
                    ivArrayDotsPager[i] = new ImageView(this);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(20, 0, 20, 0);
                    ivArrayDotsPager[i].setLayoutParams(lp);

                    if (tabIndicatorSelected != null && tabIndicatorDefault != null) {
                        if (themeColorNight) {
                            if (i == currentPageIndex) {
                                tabIndicatorSelected.setColorFilter(
                                        Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                llPagerDots.setBackgroundColor(Color.parseColor("#303030"));
                                ivArrayDotsPager[i].setImageDrawable(tabIndicatorSelected);
                            } else {
                                tabIndicatorDefault.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                llPagerDots.setBackgroundColor(Color.parseColor("#303030"));
                                ivArrayDotsPager[i].setImageDrawable(tabIndicatorDefault);
                            }
                        } else {
                            if (i == currentPageIndex) {
                                tabIndicatorSelected.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                                llPagerDots.setBackgroundColor(Color.parseColor("#FAFAFA"));
                                ivArrayDotsPager[i].setImageDrawable(tabIndicatorSelected);
                            } else {
                                tabIndicatorDefault.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                                llPagerDots.setBackgroundColor(Color.parseColor("#FAFAFA"));
                                ivArrayDotsPager[i].setImageDrawable(tabIndicatorDefault);
                            }
                        }

                    }
                    llPagerDots.addView(ivArrayDotsPager[i]);
                    // Keeps the dot strip drawn above the pager, which shares its parent.
                    llPagerDots.bringToFront();
                }

            } else {
                llPagerDots.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int args) {

    }

    /**
     * Returns the activity that registered this view id in setPages, or null when none did or it
     * has been destroyed.
     */
    static public GenericPagerActivity getInstance(long viewId) {
        return instancesMap.get(viewId);
    }

    /**
     * Rebuilds the list of the page that owns the given cache, found by identity, from the cache's
     * pending updated data. A new MergeAdapter is filled with one optional header and one item
     * adapter per chapter, its content is moved into the page's existing adapter, and the list is
     * redrawn. Unknown caches or pages without a list are ignored.
     */
    public void reloadData(CachedViewData cachedViewData) {

        if (cachedViewData == null) {
            return;
        }
        // Starts at -1, meaning the cache belongs to no page of this activity; the method then
        // returns without changing anything.
        int currentPager = -1;
        if (m_data != null) {
            for (int pageInd = 0; pageInd < mPagesCount; pageInd++) {
                CachedViewData cacheViewData = m_data
                        .getCachedViewData(pageInd);
                if (cachedViewData == cacheViewData) {
                    currentPager = pageInd;
                    break;
                }
            }
        }
        if (currentPager < 0) {
            return;
        }
        ListView listView = mGenericLists[currentPager];
        MergeAdapter adapter = mAdapters[currentPager];
        if (listView == null || adapter == null || cachedViewData == null) {
            return;
        }

        MergeAdapter newAdapter = new MergeAdapter();
        boolean bGroupedStyle = (cachedViewData.getStyleType() == TViewStyle.EVSGrouped);
        if (cachedViewData.getUpdatedData() != null) {
            for (int i = 0; i < cachedViewData.getUpdatedData().getChaptersCount(); i++) {
                CustomAdapter itemsAdapter = new CustomAdapter(this,
                        cachedViewData, i, false, bGroupedStyle, themeColorNight);

                String chapterTitle = cachedViewData.getUpdatedData()
                        .getChapterTitle(i);
                // A header is added for chapters with a title and, in grouped style, for every
                // chapter; for example a grouped view with an untitled chapter still gets a blank
                // section header.
                if (chapterTitle.length() > 0 || bGroupedStyle) {
                    CustomHeaderAdapter headerAdapter = new CustomHeaderAdapter(
                            this, chapterTitle, bGroupedStyle, cachedViewData,
                            i);
                    newAdapter.addAdapter(headerAdapter);
                }
                newAdapter.addAdapter(itemsAdapter);
            }
        }

        // Order matters: the old rows are removed first, the pending data becomes the cache's
        // current data and is cleared before the rebuilt adapters are copied in, so when
        // notifyDataSetChanged runs the list reads the new chapters.
        adapter.removeData();
        cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
        cachedViewData.clearUpdatedData();

        adapter.addAllData(newAdapter);
        adapter.notifyDataSetChanged();

        // The temporary adapter is emptied once its content has been handed to the page's adapter,
        // which the list keeps using.
        newAdapter.removeData();
        refreshGenericListLayoutParams(cachedViewData, currentPager);
    }

    /**
     * Layout is applied to the views of the given page. Page 1 never gets the top header, and the
     * bottom container is always hidden.
     */
    private void refreshGenericListLayoutParams(CachedViewData cachedViewData, int page) {
        // The list is stretched between top and bottom rules. With a visible header it sits below
        // the top container, otherwise it is aligned to the parent top.
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (mGenericActivityTopContainer[page] != null) {
            if (cachedViewData.hasHeader() && (page != 1)) {
                listParams.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
                loadHeaderNewMaps(cachedViewData, page);
                mGenericLists[page].setLayoutParams(listParams);
                mGenericActivityTopContainer[page].setVisibility(View.VISIBLE);
            } else {
                listParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mGenericActivityTopContainer[page].setVisibility(View.GONE);
            }
        }

        listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (mGenericActivityBottomContainer[page] != null) {
            mGenericActivityBottomContainer[page].setVisibility(View.GONE);
        }
        if (mGenericLists[page] != null) {
            mGenericLists[page].setLayoutParams(listParams);
        }
    }

    /**
     * Refreshes the action bar and header for the current page. A list page gets its header and
     * then a filter box, right-side buttons or a plain title, in that order of preference. A page
     * with no cache or no list is treated as the elevation page: its title goes to the action bar
     * and the chart animates the first time it is shown.
     */
    private void setTopAndBottomContainers() {
        if (m_data != null && (currentPageIndex >= 0)
                && (currentPageIndex < mPagesCount)) {
            CachedViewData cachedViewData = m_data
                    .getCachedViewData(currentPageIndex);
            ListView listView = mGenericLists[currentPageIndex];
            if (cachedViewData != null && listView != null) {
                if (mGenericActivityTopContainer[currentPageIndex] != null) {
                    // Page index 1 never shows the header, the same rule
                    // refreshGenericListLayoutParams keeps.
                    if (cachedViewData.hasHeader() && (currentPageIndex != 1)) {
                        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        listParams.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
                        loadHeaderNewMaps(cachedViewData, currentPageIndex);
                        listView.setLayoutParams(listParams);
                        mGenericActivityTopContainer[currentPageIndex].setVisibility(View.VISIBLE);
                    } else {
                        mGenericActivityTopContainer[currentPageIndex].setVisibility(View.GONE);
                    }
                }

                if (cachedViewData.supportsFiltering()) {

                    boolean isEmptyTitle = false;

                    String strFilter = cachedViewData.getFilter();
                    String strPrompt = cachedViewData.getFilterHint(); // Hint

                    // The filter box shows the filter text if any, else the hint, else the page
                    // title. For example an empty filter with hint "Search" shows "Search" and
                    // flags the title as empty, so the box treats it as a placeholder.
                    if (strFilter == null || strFilter.isEmpty()) {
                        isEmptyTitle = true;
                        if (strPrompt == null || strPrompt.isEmpty()) {
                            strFilter = cachedViewData.getTitle(); // Title
                        } else {
                            strFilter = strPrompt;
                        }
                    }

                    EditText edit = addFilteringToActionBar(strFilter,
                            isEmptyTitle, -1, strPrompt);
                    setTopFilterBar(edit, cachedViewData, listView);
                } else {
                    if (cachedViewData.hasButtons(EButtonsPosition.EBPRight
                            .ordinal())) {
                        addTopButtonsToActionBar(cachedViewData, false);
                    } else {
                        addTitleToActionBar(cachedViewData.getTitle());
                    }
                }
            } else {
                ElevationViewData tempElevationData = m_data.getElevationViewData(currentPageIndex);
                if (tempElevationData != null) {
                    // The chart animates over 1000 ms only once per activity, even though swiping
                    // back and forth calls this method repeatedly.
                    if (!chartHasBeenAnimated) {
                        if (elevationProfile != null) {
                            elevationProfile.mElevationChart.animateY(1000);
                            chartHasBeenAnimated = true;
                        }
                    }
                    addTitleToActionBar(tempElevationData.getTitle());
                }
            }

        }
    }

    /**
     * Only the update-maps header type is drawn. Its view replaces whatever the given page's top
     * container held.
     */
    private void loadHeaderNewMaps(final CachedViewData cachedViewData, int page) {
        // The update-maps header is the only type drawn; for any other header type the top
        // container keeps what it already holds.
        if (cachedViewData.getHeaderType() == THeaderType.EHTUpdateMaps
                .ordinal()) {
            LinearLayout headerAlternative = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.generic_pager_top_header_new_maps, null,
                            false);
            if (headerAlternative != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;

                Button newMapsButton = (Button) headerAlternative
                        .findViewById(R.id.new_maps_button);
                if (newMapsButton != null) {
                    // The first header button shows only when it has a non-empty label; when
                    // disabled it is restyled gray and gets no click listener, so taps do nothing.
                    if (cachedViewData.getHeaderButtonLabel(0) != null
                            && cachedViewData.getHeaderButtonLabel(0).length() > 0) {
                        newMapsButton.setVisibility(View.VISIBLE);
                        newMapsButton.setText(cachedViewData
                                .getHeaderButtonLabel(0));
                        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParamsButton.topMargin = UIUtils
                                .getSizeInPixelsFromRes(R.dimen.xxPadding);
                        newMapsButton.setLayoutParams(layoutParamsButton);

                        if (cachedViewData.headerButtonIsEnabled(0)) {
                            newMapsButton
                                    .setBackground(getResources()
                                            .getDrawable(
                                                    R.drawable.new_maps_button_background));
                            newMapsButton.setTextColor(getResources().getColor(
                                    R.color.blue_color_new_design));
                            newMapsButton
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cachedViewData
                                                    .didTapHeaderButton(0);
                                        }
                                    });
                        } else {
                            newMapsButton.setTextColor(getResources().getColor(
                                    R.color.light_gray));
                            newMapsButton
                                    .setBackground(getResources()
                                            .getDrawable(
                                                    R.drawable.new_maps_button_background_disabled));
                        }
                    } else {
                        newMapsButton.setVisibility(View.GONE);
                    }
                }
                TextView headerText = (TextView) headerAlternative
                        .findViewById(R.id.header_text_view);
                if (headerText != null) {
                    if (cachedViewData.getHeaderTitle() != null && cachedViewData.getHeaderTitle().length() > 0) {

                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(cachedViewData.getHeaderTitle());
                    } else {
                        headerText.setVisibility(View.GONE);
                    }
                }

                mGenericActivityTopContainer[page].removeAllViews();
                headerAlternative.setLayoutParams(layoutParams);
                mGenericActivityTopContainer[page]
                        .addView(headerAlternative);
            }
        }
    }

    /**
     * Posts the filter box setup to the UI handler: submit handling, debounced text changes,
     * visibility, focus outside landscape, cursor at the end of existing text, and the inherited
     * touch listener. Does nothing if any argument is null.
     */
    private void setTopFilterBar(final EditText searchBoxET,
            final CachedViewData cachedViewData, final ListView listView) {
        if (cachedViewData == null || listView == null || searchBoxET == null) {
            return;
        }

        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                searchBoxET
                        .setOnEditorActionListener(new OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v,
                                    int actionId, KeyEvent event) {
                                // For key events other than key-down, Enter is consumed without
                                // acting, so one key press doesn't submit twice.
                                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                                    return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                                }
                                // Submits on the search action, on a null event (an IME action
                                // without a key) or on Enter; the keyboard is hidden only when the
                                // cache reports that the submit was handled.
                                if (actionId == EditorInfo.IME_ACTION_SEARCH
                                        || event == null
                                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        
                                    if (cachedViewData
                                            .onPushKeyboardSubmitButton()){
                                        InputMethodManager manager = (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                        manager.hideSoftInputFromWindow(
                                                v.getWindowToken(), 0);
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });

                searchBoxET.addTextChangedListener(new TextWatcher() {
                    // Debounces filter changes: the first keystroke schedules a notifier 100 ms
                    // later, and later keystrokes before it fires only replace its text. Typing
                    // "abc" quickly therefore gives one didChangeFilterValue("abc"). Running on
                    // the UI handler, the notifier clears this field so the next keystroke starts
                    // a new window.
                    private TextChangeNotifier notifier = null;

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        if (notifier != null) {
                            notifier.setCharSequence(s);
                        } else {
                            notifier = new TextChangeNotifier(s);
                            notifier.start();
                        }
                        boolean isEmpty = (s == null || s.length() == 0);
                        setEditTextIcons(searchBoxET, -1, isEmpty);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                        // Image loading for the list is stopped before each edit, since the filter
                        // is about to change the rows being shown.
                        cachedViewData.stopImageLoader();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    class TextChangeNotifier implements Runnable {
                        private CharSequence charSequence;

                        TextChangeNotifier(CharSequence cs) {
                            charSequence = cs;
                        }

                        public void setCharSequence(CharSequence cs) {
                            charSequence = cs;
                        }

                        @Override
                        public void run() {
                            cachedViewData.didChangeFilterValue(charSequence
                                    .toString());
                            notifier = null;
                        }

                        public void start() {
                            GEMApplication.getInstance().getUIHandler()
                                    .postDelayed(this, 100);
                        }
                    }
                });

                searchBoxET.setVisibility(View.VISIBLE);
                // Focus is requested only outside landscape, which keeps the keyboard from taking
                // most of a landscape screen.
                if (GenericPagerActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    searchBoxET.requestFocus();
                }
                if (searchBoxET.getText() != null
                        && !searchBoxET.getText().toString().isEmpty()) {
                    searchBoxET.setSelection(searchBoxET.getText().length());
                }

                setSearchBoxOnTouchListener(searchBoxET);

            }
        });
    }

    /**
     * Reloads one item on a given page and redraws that page's list; out-of-range pages or pages
     * without list data are ignored. didUpdateItem below does the same for the current page.
     */
    @Override
    public void didUpdateItemOnPage(int pageIndex, int chapterId, int itemId) {
        if (m_data != null && (pageIndex >= 0)
                && (pageIndex < mPagesCount)) {
            CachedViewData cachedViewData = m_data
                    .getCachedViewData(pageIndex);
            MergeAdapter adapter = mAdapters[pageIndex];
            if (cachedViewData != null && adapter != null) {
                cachedViewData.reloadItemData(chapterId, itemId);
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public void didUpdateItem(int chapterId, int itemId) {
        if (m_data != null && (currentPageIndex >= 0)
                && (currentPageIndex < mPagesCount)) {
            CachedViewData cachedViewData = m_data
                    .getCachedViewData(currentPageIndex);
            MergeAdapter adapter = mAdapters[currentPageIndex];
            if (cachedViewData != null && adapter != null) {
                cachedViewData.reloadItemData(chapterId, itemId);
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Forwards the map pin position to the elevation chart, but only while the current page is the
     * elevation page.
     */
    @Override
    public void didUpdatePinPositionOnMap(double pinPosition) {
        
        if (m_data != null && m_data.getPageType(currentPageIndex) == TPagerViewType.kPTHeightProfile.ordinal() && elevationViewData != null) {
            if (elevationProfile != null) {
                elevationProfile.didUpdatePinPosition(pinPosition);
            }
        }
        
    }

    /**
     * Rebuilds all pages from freshly loaded model data and reattaches the pager, replacing the
     * adapter, tabs or dots; it assumes m_data was set in onCreate.
     */
    @Override
    public void didUpdatePagerView() {
        m_data.loadPagesData();
        setPages();
        setPager();
    }

    /**
     * List pages reload their cache; a page without a cache reloads the elevation data instead,
     * provided it is the elevation page and the profile exists.
     */
    @Override
    public void didUpdateAllItemsOnPage(int pageIndex) {
        if (m_data != null && (pageIndex >= 0)
                && (pageIndex < mPagesCount)) {
            CachedViewData cachedViewData = m_data
                    .getCachedViewData(pageIndex);
            if (cachedViewData != null) {
                cachedViewData.reloadData();
            } else if (m_data != null && m_data.getPageType(pageIndex) == TPagerViewType.kPTHeightProfile.ordinal() && elevationViewData != null) {
                if (elevationProfile != null) {
                    elevationViewData.reloadData();
                }
            }
        }
    }
    
    @Override
    public void didUpdateElevationChartInterval(double from, double to) {
        if (elevationProfile != null) {
            elevationProfile.updateElevationChartInterval(from, to);
        }

    }

    @Override
    public void didUpdateItemProgressOnPage(int pageIndex, int chapterId,
            int itemId, float progress) {
        if (m_data != null && (pageIndex >= 0)
                && (pageIndex < mPagesCount)) {
            CachedViewData cachedViewData = m_data
                    .getCachedViewData(pageIndex);
            MergeAdapter adapter = mAdapters[pageIndex];
            if (cachedViewData != null && adapter != null) {
                cachedViewData.reloadItemProgress(chapterId, itemId, progress);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The filter field is looked up in the whole activity by id rather than per page, then cleared
     * and given the page's current hint.
     */
    @Override
    public void didUpdateFilterHintOnPage(int pageIndex) {
        if (m_data != null && (pageIndex >= 0)
                && (pageIndex < mPagesCount)) {
            CachedViewData cachedViewData = m_data
                    .getCachedViewData(pageIndex);
            if (cachedViewData != null) {
                EditText search = (EditText) findViewById(R.id.gem_edit_text_search);
                if (search != null) {
                    String strHint = cachedViewData.getFilterHint();
                    search.setText("");
                    search.setHint(strHint);
                }
            }
        }
    }

    @Override
    public void didUpdateChapterOnPage(int pageIndex, int chapterId) {
        if (m_data != null && (pageIndex >= 0)
                && (pageIndex < mPagesCount)) {
            CachedViewData cachedViewData = m_data
                    .getCachedViewData(pageIndex);
            MergeAdapter adapter = mAdapters[pageIndex];
            if (cachedViewData != null && adapter != null) {
                cachedViewData.reloadChapterData(chapterId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void didChangeViewLayoutOnPage(int pageIndex) {
        if (m_data != null && (pageIndex >= 0)
                && (pageIndex < mPagesCount)) {
            CachedViewData cachedViewData = m_data
                    .getCachedViewData(pageIndex);
            if (cachedViewData != null) {
                cachedViewData.reloadData();
            }
        }
    }

    /**
     * Acts only on the current page and uses itemId directly as the list position; chapterId is
     * not used.
     */
    @Override
    public void didScrollPageTo(int pageIndex, int chapterId, int itemId) {
        if (pageIndex == currentPageIndex && mGenericLists[pageIndex] != null) {
            mGenericLists[pageIndex].setSelection(itemId);
        }
    }

    /**
     * Refreshes one tab's icon, badge and progress bar from the model, matching the tab by child
     * index pageIndex; position is not read.
     */
    @Override
    public void didUpdateButton(int position, int pageIndex) {
        RelativeLayout rLayout = (RelativeLayout) tabControllerLayout
                .getChildAt(pageIndex);
        if (rLayout != null) {
            ImageView iView = (ImageView) rLayout
                    .findViewById(R.id.gem_actionBarIconMaps);

            // Download maps button => show download icon || update icon
            if (iView != null && m_data.hasProgressValue(pageIndex)) {
                iView.setImageBitmap(m_data.getPageImage(pageIndex));
            }
            if (m_data.hasBadgeNumber(pageIndex)) {
                TextView textView = (TextView) rLayout
                        .findViewById(R.id.gem_badgeNumberMaps);
                // Badge size is reset from the dimension resource each time, not scaled from the
                // current size, so repeated updates don't keep shrinking two-digit counts; for
                // example 12 sets 85% of the default and 5 sets the default back.
                float defaultWitdh = (float) ((int) getResources()
                        .getDimension(R.dimen.gem_badge_text_size));
                if (textView != null) {
                    int num = m_data.getBadgeNumber(pageIndex);
                    if (num > 0 && num <= 99) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(Integer.toString(num));
                        // In case of numbers having 2 digits (10, 11,...),
                        // decrease text size
                        // so that it will fit into red circle
                        if (num >= 10) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    defaultWitdh * 0.85f);
                        } else {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    defaultWitdh);
                        }
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
            if (m_data.hasProgressValue(pageIndex)) {
                ProgressBar progressBar = (ProgressBar) rLayout
                        .findViewById(R.id.progress_bar_maps);
                if (progressBar != null) {
                    float progressValue = m_data.getProgressValue(pageIndex);
                    if (progressValue > 0 && progressValue < 1) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(Math.round(progressValue * 100));
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * Only updates for the right-side button position matter here; they rebuild the action bar
     * buttons for the current page's cache.
     */
    @Override
    public void didUpdateAllButtons(int position) {
        if (position == EButtonsPosition.EBPRight.ordinal()) {
            if (m_data != null && (currentPageIndex >= 0)
                    && (currentPageIndex < mPagesCount)) {
                CachedViewData cachedViewData = m_data
                        .getCachedViewData(currentPageIndex);
                if (cachedViewData != null) {
                    addTopButtonsToActionBar(cachedViewData, false);
                }
            }
        }
    }

    /**
     * Jumps to a page without animation, setting currentPageIndex first so the header and action
     * bar refresh for the new page; indexes outside the page range and a missing pager are
     * ignored.
     */
    @Override
    public void showPage(final int pageIndex) {
        if (pageIndex >= 0 && pageIndex < mPagesCount) {
            if (viewPager != null) {
                currentPageIndex = pageIndex;
                viewPager.setCurrentItem(pageIndex, false);

                if (m_data != null
                        && m_data.getPageType(pageIndex) == TPagerViewType.kPTHeightProfile.ordinal()) {
                    if (Native.getMapActivity() != null) {
                        Native.getMapActivity().setCanHandleSurfaceOrientationChangeEventsWhenInBackground(false);
                    }
                    GEMApplication.setMapControlVisible(true);
                }

                setTopAndBottomContainers();
            }
        }
    }

    // ViewPager adapters
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPagesCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page with no prebuilt view returns null and adds nothing to the container.
            View pager = null;
            if (position >= 0 && position < mPagesCount) {
                pager = itemViews[position];
            }

            if (pager != null)
                container.addView(pager);
            return pager;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public GenericPagerActivityData getData() {
        return m_data;
    }

    /**
     * Closes the activity when the model asks, unless it is already finishing.
     */
    @Override
    public void releaseView() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public boolean isThemable() {
        return true;
    }

}
