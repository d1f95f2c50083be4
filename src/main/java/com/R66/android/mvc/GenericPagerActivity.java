/*
 * Hosts several content pages in one activity, shown either as swipeable pages with indicator dots
 * or as pages switched by a row of bottom tab icons. onCreate loads page data, builds every page
 * view up front (a filterable list page or an elevation chart page with a map surface) and stores
 * them by page index. The pager adapter then only attaches and detaches those stored views.
 * Callbacks such as didUpdateItemOnPage and reloadData locate a page by index or by its
 * CachedViewData and refresh that page's adapter or chart. A static map from view id to activity
 * lets getInstance route updates to the activity that owns a page.
 */
package com.R66.android.mvc;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.app.R66Application;
import com.R66.android.egl.MapSurfaceView;
import com.R66.android.egl.MapSurfaceViewL14;
import com.R66.android.elevation.Climb;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;
import com.R66.android.util.CustomViewPager;
import com.R66.android.util.SquaredImageView;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.MergeAdapter;
import com.github.mikephil.charting.highlight.Highlight;

import de.codecrafters.tableview.listeners.TableDataClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * This class uses ViewPager or bottom tabs for swiping between views to be used in GenericActivities.
 */

public class GenericPagerActivity extends R66GenericActivity implements ViewPager.OnPageChangeListener {

    /**
     * Long-press target, written by the list long-click listener and read afterwards by
     * onCreateContextMenu and onContextItemSelected; null until the first long press on an item.
     */
    private CachedViewData selectedCachedViewData = null;
    private int selectedChapter, selectedItem;
    /**
     * Page views built in onCreate, indexed by page; the pager adapter reuses these instances
     * rather than inflating pages on demand.
     */
    private View[] itemViews;
    private ViewPagerAdapter mAdapter;
    private GenericPagerActivityData m_data;
    private LinearLayout llPagerDots;
    private int mPagesCount;
    private int currentPageIndex;
    /**
     * The arrays from here down are sized to mPagesCount and indexed by page; only list pages fill
     * the list, adapter and container slots, so those entries stay null for elevation pages.
     */
    private MergeAdapter[] mAdapters;
    private ListView[] mGenericLists;
    private LinearLayout[] mGenericActivityTopContainer;
    private LinearLayout[] mGenericActivityBottomContainer;
    private RelativeLayout[] mGenericActivityRootView;
    private ImageView[] ivArrayDotsPager;
    private final static double PRECISION = 10000.0;
    /**
     * Maps each list page's view id to the activity showing it; onDestroy removes an entry only
     * while it still points to that activity, so a newer activity registered for the same id keeps
     * its entry.
     */
    private static Map<Long, GenericPagerActivity> instancesMap = new HashMap<Long, GenericPagerActivity>();
    ConstraintLayout tabControllerLayout ;
    /**
     * Set for each elevation page in the build loop, so with several such pages it holds the last
     * one's data.
     */
    public ElevationViewData elevationViewData ;
    private boolean themeColorNight = false;
    /**
     * Set once an elevation page is built; destroyActivity uses it to have the map activity
     * refresh its action bar.
     */
    private boolean refreshMapActivityToolbar = false;
    private MapChartList mapChartList ;
    private MapSurfaceView surfaceView;
    /**
     * Height of the pager indicator, subtracted from the screen height when sizing the elevation
     * layout in both orientations.
     */
    private int bottomPadding;
    private CustomViewPager viewPager;
    /**
     * Ensures the elevation chart's one-second Y animation plays only the first time an elevation
     * page becomes current.
     */
    private boolean chartHasBeenAnimated ;
    /**
     * Single drawable instances shared by all indicator dots, so a color filter applied to one
     * applies to every dot showing it.
     */
    Drawable tabIndicatorSelected;
    Drawable tabIndicatorDefault;


    /**
     * Returns right after super.onCreate when storage or the engine is unavailable or when no
     * extras were passed. Otherwise it builds all pages before super.onCreate and setContentView,
     * then wires the pager and its indicator.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //First check if the application is still valid and has not been unloaded
        if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) {
            super.onCreate(savedInstanceState);
            return;
        }


        chartHasBeenAnimated = false;
        tabIndicatorSelected = getResources().getDrawable(R.drawable.tab_indicator_selected);
        tabIndicatorDefault = getResources().getDrawable(R.drawable.tab_indicator_default);
        themeColorNight = ThemeManager.areNightColorsSet();


        if (getIntent() == null || getIntent().getExtras() == null) {
            super.onCreate(savedInstanceState);
            return;
        }

        // The view id selects the pager data; the activity id registers this activity on the
        // shared activity stack.
        m_data = new GenericPagerActivityData(getIntent().getExtras().getLong("r66.viewId"));
        long activityId = getIntent().getExtras().getLong("r66.activityId");
        addActivityToStack(activityId, this);
        m_data.registerPagerViewActivity(this);

        //First load data
        m_data.loadPagesData();

        currentPageIndex = m_data.getCurrentPageIndex();
        mPagesCount = m_data.getPagesCount();
        mAdapters = new MergeAdapter[mPagesCount];
        mGenericLists = new ListView[mPagesCount];
        mGenericActivityTopContainer = new LinearLayout[mPagesCount];
        mGenericActivityBottomContainer = new LinearLayout[mPagesCount];
        mGenericActivityRootView = new RelativeLayout[mPagesCount];
        itemViews = new View[mPagesCount];

        for (int i = 0; i < mPagesCount; i++) {
            mAdapters[i] = null;
            mGenericLists[i] = null;
            mGenericActivityTopContainer[i] = null;
            mGenericActivityBottomContainer[i] = null;
            mGenericActivityRootView[i] = null;
            itemViews[i] = null;
            // Null for elevation pages; list pages get a CachedViewData that is registered in the
            // static map and linked back to this activity.
            CachedViewData cachedViewData = m_data.getCachedViewData(i);
            //Register cached view data instances
            if (cachedViewData != null) {
                instancesMap.put(cachedViewData.getViewId(), this);
                cachedViewData.setActivity(this);
                // Sticky flag: it becomes true once any page supports filtering and stays true for
                // the later pages.
                if (!m_bSupportsFiltering) {
                    m_bSupportsFiltering = cachedViewData.supportsFiltering();
                }
            }
            //build list view for CachedViewData pages, chart and map view for elevation profile pages
            if (m_data.getPageType(i) == GenericPagerActivityData.TPagerViewType.kPTList.ordinal()) {
                View view = getLayoutInflater().inflate(R.layout.generic_activity, null, false);
                if (view == null) {
                    continue;
                }
                itemViews[i] = view;
                //create list view
                mGenericLists[i] = (ListView) view.findViewById(R.id.generic_activity_custom_list) ;
                if (mGenericLists[i] == null) {
                    continue;
                }
                if (mAdapters[i] == null) {
                    mAdapters[i] = new MergeAdapter();
                }
                // m_data is already set at this point, so in practice this skips a list page that
                // has no CachedViewData.
                if (m_data == null || cachedViewData == null) {
                    continue;
                }

                //Register JNI callbacks for this page
                long viewId = cachedViewData.getViewId();
                boolean groupedStyle = cachedViewData.getStyleType() == UIGenericViewData.TViewStyle.EVSGrouped;
                // The activity-wide grouped flag is true if any list page uses the grouped style.
                m_bGroupedStyle = m_bGroupedStyle || groupedStyle;
                // Registers the page's data and its MergeAdapter under the view id, which is why
                // reloadData keeps this adapter instance and swaps its contents rather than
                // replacing it.
                JNI_Callbacks.registerMapCachedViewData(viewId, cachedViewData);
                JNI_Callbacks.registerMapCurrentAdapter(viewId, mAdapters[i]);


                mGenericActivityRootView[i] = (RelativeLayout) view.findViewById(R.id.generic_activity_root_view);
                if (mGenericActivityRootView[i] != null) {
                    if (groupedStyle) {
                        if (themeColorNight) {
                            mGenericActivityRootView[i].setBackgroundResource(R.color.generic_form_view_root_night);
                        } else {
                            mGenericActivityRootView[i].setBackgroundResource(R.color.generic_form_view_root);
                        }
                    }
                }
                mGenericActivityTopContainer[i] = (LinearLayout) view.findViewById(R.id.generic_activity_top_bar_container);
                mGenericActivityBottomContainer[i] = (LinearLayout) view.findViewById(R.id.generic_activity_bottom_container);

                boolean dimList = false;
                // The list setup is posted to the UI handler, so it runs after this onCreate call
                // returns.
                setGenericListView(i, mGenericLists[i], mAdapters[i], cachedViewData);
                if (cachedViewData.dimListWhenFiltering()) {
                    dimList = true;
                    // Keyboard handling is only applied to the page that opens first: a dimmed
                    // list hides the keyboard, otherwise the native flag chooses between forcing
                    // it up and restoring the saved visibility state.
                    if (i == currentPageIndex) {
                        hideKeyboard(getCurrentFocus());
                    }
                }
                if (groupedStyle || dimList) {
                    //draw selector on top in grouped or dimmed style
                    mGenericLists[i].setDrawSelectorOnTop(true);
                }

                // A page with no chapters yet requests its data; arrival is reported later through
                // the didUpdate callbacks.
                if (cachedViewData.getChaptersCount() == 0) {
                    //Reload data and at the end notify data arrived
                    cachedViewData.reloadData();
                }
                if (i == currentPageIndex && !dimList) {
                    //Show keyboard if needed
                    if (Native.makeKeyboardVisible()) {
                        View view1 = getCurrentFocus();
                        forceSoftKeyboard(view1);
                    } else {
                        View view1 = getCurrentFocus();
                        setKeyboardVisibilityState(view1);
                    }
                }

            } else if (m_data.getPageType(i) == GenericPagerActivityData.TPagerViewType.kPTHeightProfile.ordinal()) {
                View view = getLayoutInflater().inflate(R.layout.elevation_profile, null, false);
                if (view != null) {
                    itemViews[i] = view;
                }
                //build chart view for elevation profile
                elevationViewData = m_data.getElevationViewData(i);
                if (elevationViewData == null) {
                    continue;
                }
                Color.parseColor("#f6f6f6");
                int sizeType;
                final boolean isInLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                sizeType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                bottomPadding = (int) getResources().getDimension(R.dimen.pager_indicator_height);
                mapChartList = new MapChartList(view, elevationViewData, themeColorNight);
                if (mapChartList != null) {
                    mapChartList.setMarkerView(this);

                    int sideMargin;
                    int tableHeight;
                    // Only the side margin depends on orientation: two twentieths of the width in
                    // landscape and three in portrait, e.g. 108 or 162 pixels on a 1080-pixel-wide
                    // screen. The table height is screen height minus status bar, action bar and
                    // pager indicator in both cases.
                    if (isInLandscape) {
                        sideMargin = getScreenWidth() * 2 / 20;
                        tableHeight = getScreenHeight() - mapChartList.getStatusBarHeight(this) - getActionBarHeight(true)  - bottomPadding;
                    } else {
                        sideMargin = getScreenWidth() * 3 / 20;
                        tableHeight = getScreenHeight() - mapChartList.getStatusBarHeight(this) - getActionBarHeight(true)  - bottomPadding;
                    }
                    // Chart setup runs in this order: layout sizes, chart attributes, axis bounds,
                    // data, extra info, then text size for the orientation.
                    mapChartList.initLayout(tableHeight, getScreenWidth(), isInLandscape, sideMargin);
                    mapChartList.setAttributesToChart();
                    mapChartList.setAxisBounds();
                    mapChartList.drawAndSetData();
                    mapChartList.setElevationExtraInfo(this);
                    mapChartList.setChartTextSize(isInLandscape);
                }

                Native.setTopBarHeight(0);
                refreshMapActivityToolbar = true;
                if (view != null) {
                    surfaceView = new MapSurfaceViewL14(this, view);
                }
                if (surfaceView != null) {
                    // Touches on this page's map surface go to the map activity's handler, which
                    // is told not to let parents intercept them; destroyActivity turns that off
                    // again.
                    if (Native.getMapActivity() != null) {
                        Native.getMapActivity().touchHandler.setRequestDisallowInterceptTouchEvent(true);
                        surfaceView.setSurfaceOnTouchListener(Native.getMapActivity().touchHandler);
                    }

                    surfaceView.setSurfaceOrientation(getResources().getConfiguration().orientation);
                }
                // If the elevation page opens first, the map activity stops handling orientation
                // changes in the background and the map control is marked visible, as
                // onPageSelected and showPage also do.
                if (currentPageIndex == i && Native.getMapActivity() != null) {
                    Native.getMapActivity().setCanHandleSurfaceOrientationChangeEventsWhenInBackground(false);
                    R66Application.setMapControlVisible(true);
                }

                // Uses the mapChartList just built for this page.
                addTableView();

            }
        }
        super.onCreate(savedInstanceState);
        // The content layout depends on the display type: a tab controller layout for bottom tabs,
        // a pager view for swipe pages.
        if (m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTBottomTabs.ordinal()) {
            setContentView(R.layout.tab_controller);

        } else if (m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTSwipePages.ordinal()) {
            setContentView(R.layout.pager_view);
        }

        addTitleToActionBar(m_data.getTitle());
        if (m_data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromBottomToTop) {
            overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom);
        } else if (m_data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromLeftToRight) {
            overridePendingTransition(R.anim.activity_left_to_right_slide_in, R.anim.activity_close_exit_custom);
        }
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // Everything below needs a pager in the chosen layout; without one no adapter, listener or
        // indicator is installed.
        if (viewPager != null) {

            //Initialize mAdapter
            mAdapter = new ViewPagerAdapter();
            viewPager.setAdapter(mAdapter);
            //Set current page
            viewPager.setCurrentItem(currentPageIndex);
            //Add on page change listener
            viewPager.setOnPageChangeListener(this);
            setTopAndBottomContainers();

            // Indicators are only built with two or more pages, which the constraint chain for
            // tabs relies on.
            if (mPagesCount > 1) {
                if (m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTBottomTabs.ordinal()) {
                    // In tab mode swiping is turned off so pages change only through tab taps or
                    // showPage.
                    viewPager.disableScroll(true);
                    setupTabController();
                } else if (m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTSwipePages.ordinal()) {
                    viewPager.disableScroll(false);
                    setupPagerIndicatorDots();
                }
            }
        }
    }


    /**
     * Sizes the tab bar to the action bar height minus twice the toolbar padding, pins it to the
     * bottom of its parent, and rebuilds its icons from scratch.
     */
    private void setupTabController() {
        tabControllerLayout = (ConstraintLayout) findViewById(R.id.tab_controller_layout);
        int size = getActionBarHeight(false) - UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2;
        if (tabControllerLayout != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tabControllerLayout.setLayoutParams(lp);

            // Clearing old children keeps child i matched to page i, which onPageSelected relies
            // on when recoloring tabs.
            tabControllerLayout.removeAllViews();
            if (ThemeManager.areNightColorsSet()) {
                tabControllerLayout.setBackground(getResources().getDrawable(R.drawable.top_shadow_background_night));

            } else {
                tabControllerLayout.setBackgroundColor(Color.WHITE);
            }
            int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding);
            tabControllerLayout.setPadding(padding, 0, padding, 0);
            addCenteredViewsToConstraintLayout(tabControllerLayout, mPagesCount, padding);
        }
    }


    /**
     * Adds one icon per page and links them into a horizontal chain from parent start to parent
     * end with spread-inside style, so the first and last icons sit at the edges and the rest
     * share the space between. itemsCount must be at least two, because the chain links reach
     * counter + 1 and counter - 1, and at most ten, the size of generatedIds.
     */
    private void addCenteredViewsToConstraintLayout(ConstraintLayout constraintLayout,
                                                    int itemsCount, int padding) {
        // Create a generatedIds list
        int[] generatedIds = new int[10];
        for (int counter = 0; counter < itemsCount; counter++) {
            SquaredImageView view = new SquaredImageView(this);
            // Ids start at 100 plus the page index, giving each icon a distinct id that the
            // constraint set can reference.
            view.setId(100+counter);
            generatedIds[counter] = view.getId();
            view.setImageBitmap(m_data.getPageImage(counter));


            final int index = counter;
            // Add ConstraintLayout.LayoutParams
            view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT));
            view.setPadding(padding, padding, padding, padding);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        // Tapping an icon changes the page, which in turn triggers onPageSelected
                        // to recolor the icons.
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // The starting page's icon is tinted blue and the others dark gray, the same scheme
            // onPageSelected applies.
            if (counter == currentPageIndex) {
                view.setColorFilter(getResources().getColor(R.color.blue_color_new_design));
            } else {
                view.setColorFilter(getResources().getColor(R.color.dark_gray));
            }

            // Add constraintLayout child view
            constraintLayout.addView(view);
        }
        // Apply constraints
        ConstraintSet constraintSet = new ConstraintSet();
        // The constraint set copies the layout's current constraints after all icons are added,
        // then gets the chain links before being applied back.
        constraintSet.clone(constraintLayout);
        for (int counter = 0; counter < itemsCount; counter++) {
            if (counter == 0) {
                constraintSet.connect(generatedIds[counter], ConstraintSet.START, ConstraintSet.PARENT_ID
                        , ConstraintSet.START
                );
                constraintSet.connect(generatedIds[counter], ConstraintSet.END, generatedIds[counter + 1]
                        , ConstraintSet.START
                );
            }
            if (counter > 0 && counter < itemsCount - 1) {
                constraintSet.connect(generatedIds[counter], ConstraintSet.START, generatedIds[counter - 1]
                        , ConstraintSet.END
                );
                constraintSet.connect(generatedIds[counter], ConstraintSet.END, generatedIds[counter + 1]
                        , ConstraintSet.START
                );
            }
            if (counter == itemsCount - 1) {
                constraintSet.connect(generatedIds[counter], ConstraintSet.START, generatedIds[counter - 1]
                        , ConstraintSet.END
                );
                constraintSet.connect(generatedIds[counter], ConstraintSet.END, ConstraintSet.PARENT_ID
                        , ConstraintSet.END
                );
            }

        }
        constraintSet.setHorizontalChainStyle(generatedIds[0],
                ConstraintSet.CHAIN_SPREAD_INSIDE);
        // Apply the changes on the constraint layout
        constraintSet.applyTo(constraintLayout);
    }


    /**
     * Tapping a climb row in the elevation table narrows the chart to that climb's span and
     * scrolls the page back to the top.
     */
    private void addTableView() {
        if (mapChartList.tableView != null) {
            mapChartList.setDataForTableView();
            mapChartList.tableView.addDataClickListener(new TableDataClickListener<Climb>() {

                @Override
                public void onDataClicked(int rowIndex, Climb clickedData) {
                   if (clickedData != null) {
                                    // The start is the text before the first space; the end is the
                                    // text after the last slash, cut at its first space. For "12.5
                                    // km/18.3 km" this gives 12.5 and 18.3.
                                    String startKm = clickedData.getStartEndPoint().split("\\ ")[0];
                                    String endKm = clickedData.getStartEndPoint().substring(clickedData.getStartEndPoint().lastIndexOf("/") + 1).split("\\ ")[0];

                                    double start =  Double.parseDouble(startKm);
                                    double end = Double.parseDouble(endKm);
                                    // Each bound moves 0.01 inward, so the example becomes 12.51
                                    // to 18.29.
                                    start += 0.01;
                                    end -= 0.01;
                                    // Clears the current highlight and resets the touch position
                                    // to the chart's minimum X before applying the new interval to
                                    // the data and to the chart view.
                                    mapChartList.mChart.highlightValue(null);
                                    elevationViewData.onTouchChart(0, elevationViewData.getChartMinValueX());
                                    elevationViewData.onChartIntervalUpdate(start, end, true);
                                    didUpdateElevationChartInterval(start, end);

                                   // Animates the scroll view's scrollY to 0 over 500 ms so the
                                   // chart is back in view.
                                   ObjectAnimator anim = ObjectAnimator
                                           .ofInt(mapChartList.scrollView, "scrollY",  0);
                                   anim.setDuration(500).start();
                                }
                }
            });
        }
    }


    @Override
    public void onSurfaceDestroyed() {
        // Asks the map activity to recreate its surface 10 ms later on the UI thread.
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
        // Only acts when the orientation differs from the one the map surface last recorded; the
        // surface orientation itself is updated only while the app is in the foreground.
        if (surfaceView != null && newConfig.orientation != surfaceView.getSurfaceOrientation()) {
            if (R66Application.getInstance().isAppInForeground()) {
                surfaceView.setSurfaceOrientation(newConfig.orientation);
            }


            if (mapChartList != null) {
                int sizeType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                boolean inLandscape = false;
                // Landscape hides the map, the top chart container and the table by giving them
                // zero size, and gives the scroll view and chart the full screen width and the
                // available height.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    inLandscape = true;
                    int size = getScreenHeight() - mapChartList.getStatusBarHeight(this) - getActionBarHeight(true)  - bottomPadding;
                    mapChartList.paramsMapView.width = 0;
                    mapChartList.paramsMapView.height = 0;
                    mapChartList.paramsScrollView.width = getScreenWidth();
                    mapChartList.paramsScrollView.height = size;
                    mapChartList.paramsChartView.width = getScreenWidth();
                    mapChartList.paramsChartView.height = size;
                    mapChartList.paramsTopChartContainer.width = 0;
                    mapChartList.paramsTopChartContainer.height = 0;
                    mapChartList.paramsTopChartContainer.setMargins(mapChartList.chartHorizontalMargin, 0, mapChartList.chartHorizontalMargin, 0);
                    mapChartList.paramsTableView.height = 0;
                    mapChartList.paramsTableView.width = 0;
                    inLandscape = true;
                    mapChartList.map_layout.setLayoutParams(mapChartList.paramsMapView);
                    mapChartList.scrollView.setLayoutParams(mapChartList.paramsScrollView);
                    mapChartList.chart_layout.setLayoutParams(mapChartList.paramsChartView);
                    mapChartList.topChartContainer.setLayoutParams(mapChartList.paramsTopChartContainer);
                    mapChartList.tableView.setLayoutParams(mapChartList.paramsTableView);
                    mapChartList.setChartTextSize(true);
                }
                // Portrait splits the available height in thirtieths with integer division. For a
                // size of 1500: map 850, scroll view 650, chart 450, top container 200.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {


                    int size = (int) getScreenHeight() - mapChartList.getStatusBarHeight(this) - getActionBarHeight(true)  - bottomPadding;
                    mapChartList.rootView.setOrientation(LinearLayout.VERTICAL);
                    mapChartList.paramsMapView.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    mapChartList.paramsMapView.height = (int) (size * 17 / 30);
                    mapChartList.paramsScrollView.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    mapChartList.paramsScrollView.height = size  - mapChartList.paramsMapView.height;
                    mapChartList.paramsChartView.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    mapChartList.paramsChartView.height = (int) (size * 9 / 30);
                    mapChartList.paramsTopChartContainer.height = (int) (size * 4 / 30);
                    mapChartList.paramsTopChartContainer.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    mapChartList.paramsTopChartContainer.setMargins(mapChartList.chartHorizontalMargin, 0, mapChartList.chartHorizontalMargin, 0);

                    // With vertical bands the table gets a header row plus one row per climb, each
                    // row three twentieths of the width and data rows one pixel taller. On a
                    // 1080-pixel screen with three rows: 162 + 163 × 3 = 651.
                    if (elevationViewData.getChartVerticalBandsCount() > 0) {
                        int rowHeight = getScreenWidth() * 3 / 20;
                        mapChartList.paramsTableView.height = rowHeight + (rowHeight + 1) * (elevationViewData.getClimbDetailsRowsCount());
                        mapChartList.paramsTableView.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        mapChartList.paramsTableView.height = 0;
                        mapChartList.paramsTableView.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                    mapChartList.setChartTextSize(false);

                    inLandscape = true;
                }
                // Applies the portrait params to the views; the landscape branch has already
                // applied its own.
                if (inLandscape) {
                    mapChartList.map_layout.setLayoutParams(mapChartList.paramsMapView);
                    mapChartList.scrollView.setLayoutParams(mapChartList.paramsScrollView);
                    mapChartList.chart_layout.setLayoutParams(mapChartList.paramsChartView);
                    mapChartList.topChartContainer.setLayoutParams(mapChartList.paramsTopChartContainer);
                    mapChartList.tableView.setLayoutParams(mapChartList.paramsTableView);
                }
            }
        }
        super.onConfigurationChanged(newConfig);
    }


    /**
     * The body is empty and super is not called, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Configures one list page on the UI thread: fast scroll, padding for grouped or dimmed
     * styles, context menu registration, adapter, tap and long-press handling, and scroll
     * listener.
     */
    private void setGenericListView(final int index, final ListView genericList, final MergeAdapter mAdapter, final CachedViewData cachedViewData) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (genericList == null || mAdapter == null || cachedViewData == null) {
                    return;
                }
                if (cachedViewData.supportFastScroll() && cachedViewData.isFastScrollEnabled()) {
                    genericList.setFastScrollEnabled(true);
                } else {
                    genericList.setFastScrollEnabled(false);
                }
                UIGenericViewData.TViewStyle style = cachedViewData.getStyleType();
                boolean isGrouped = style == UIGenericViewData.TViewStyle.EVSGrouped;
                boolean paddingNeeded = cachedViewData.dimListWhenFiltering();
                if (isGrouped || paddingNeeded) {
                    genericList.setDivider(null);
                    genericList.setClipToPadding(true);
                    int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
                    int topPadding = 0;
                    // Grouped lists on a filtering activity get a negative top padding of one
                    // toolbar padding, which pulls the content up by that amount.
                    if (isGrouped && m_bSupportsFiltering) {
                        topPadding = -UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);
                    }
                    genericList.setPadding(padding, topPadding, padding, 0);

                }

                registerForContextMenu(genericList);
                genericList.setAdapter(mAdapter);

                genericList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Object obj = mAdapter.getItem(position);
                        if (obj != null && obj instanceof CachedViewData.Item) {
                            CachedViewData.Item item = (CachedViewData.Item) obj;
                            // Taps on header rows or other non-Item entries are ignored; item taps
                            // are passed on with their chapter and index.
                            cachedViewData.onTap(item.chapter, item.index);
                        }
                    }
                });


                genericList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Object obj = mAdapter.getItem(position);
                        if (obj != null && obj instanceof CachedViewData.Item) {
                            CachedViewData.Item item = (CachedViewData.Item) obj;

                            // The selection is recorded for the context menu whether or not the
                            // item has actions.
                            selectedChapter = item.chapter;
                            selectedItem = item.index;
                            selectedCachedViewData = cachedViewData;
                            if (cachedViewData != null && cachedViewData.getItemActionsCount(selectedChapter, selectedItem) > 0) {
                                // Returning false lets the list go on to open the context menu
                                // registered above; returning true consumes the long press so no
                                // menu appears.
                                return false;
                            }
                        }
                        return true;
                    }
                });
                setListScrollListener(genericList, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Below API 19 every chosen item is treated as an item action. From API 19 only items
        // whose title is a SpannableStringBuilder are; all others go to the superclass.
        if (selectedCachedViewData != null) {
            if (Build.VERSION.SDK_INT < 19) {
                selectedCachedViewData.didChooseAction(selectedChapter, selectedItem, item.getItemId());
                return true;
            } else if (item.getTitle() instanceof SpannableStringBuilder) {
                selectedCachedViewData.didChooseAction(selectedChapter, selectedItem, item.getItemId());
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (selectedCachedViewData == null) {
            return;
        }
        // One menu entry per action of the long-pressed item, using the action id as the item id
        // that onContextItemSelected passes back. From API 19 the label goes through
        // UIUtils.getLargeResizedText.
        for (int i = 0; i < selectedCachedViewData.getItemActionsCount(selectedChapter, selectedItem); i++) {
            if (Build.VERSION.SDK_INT < 19) {
                menu.add(0, selectedCachedViewData.getItemActionId(selectedChapter, selectedItem, i), 0,
                        selectedCachedViewData.getItemActionLabel(selectedChapter, selectedItem, i));
            } else {
                menu.add(0, selectedCachedViewData.getItemActionId(selectedChapter, selectedItem, i), 0,
                        UIUtils.getLargeResizedText(selectedCachedViewData.getItemActionLabel(selectedChapter, selectedItem, i)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // surfaceView is cleared right after super.onDestroy; the surface field is not used again
        // here.
        super.onDestroy();
        surfaceView=null;

        R66Log.debug(this, "GenericPagerActivity.onDestroy()");
        if (m_data != null) {
            R66Log.debug(this, "GenericPagerActivity.onDestroy(1)");
            m_data.unregisterPagerViewActivity(m_data.getViewId());
            // The destroy timer is started only when notifyCloseView reports true.
            if (notifyCloseView()) {
                R66Log.debug(this, "GenericPagerActivity.onDestroy(2)");
                startDestroyActivityTimer();
            }

            int pagesCount = m_data.getPagesCount();
            for (int i = 0; i < pagesCount; i++) {
                CachedViewData cachedViewData = m_data.getCachedViewData(i);
                // An entry is removed, and its JNI callbacks unregistered, only if it still
                // belongs to this activity; an entry already taken by another activity for the
                // same view id stays registered.
                if (cachedViewData != null && instancesMap.get(cachedViewData.getViewId()) == this) {
                    instancesMap.remove(cachedViewData.getViewId());
                    JNI_Callbacks.unregisterMapCachedViewData(cachedViewData.getViewId());
                    JNI_Callbacks.unregisterMapCurrentAdapter(cachedViewData.getViewId());
                }
            }
        }
        removeActivityFromStack(this);
    }

    @Override
    public void destroyActivity() {
        // Runs only when the data no longer has a view: it closes the view, hides the map control,
        // refreshes the map toolbar if an elevation page was built, and lets parents intercept map
        // touches again.
        if (m_data != null && m_data.getView() == null) {
            m_data.notifyCloseView();
            R66Application.setMapControlVisible(false);
            if (Native.getMapActivity() != null) {
                if(refreshMapActivityToolbar) {
                    Native.getMapActivity().onActionBarUpdated();
                }
                Native.getMapActivity().touchHandler.setRequestDisallowInterceptTouchEvent(false);
            }

        }

    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside the page range are ignored, leaving currentPageIndex unchanged.
        if (position < 0 || position >= mPagesCount) {
            return;
        }
        this.currentPageIndex = position;
        if (m_data != null) {
            m_data.didChangePage(position);
            // Selecting an elevation page makes the map control visible and stops the map activity
            // from handling orientation changes in the background.
            if (m_data.getPageType(position) == GenericPagerActivityData.TPagerViewType.kPTHeightProfile.ordinal()) {
                if (Native.getMapActivity() != null) {
                    Native.getMapActivity().setCanHandleSurfaceOrientationChangeEventsWhenInBackground(false);
                }
                R66Application.setMapControlVisible(true);
            }
        }
        if (m_data != null && m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTSwipePages.ordinal()) {
            if (ivArrayDotsPager != null) {
                //Set the appropriate icons
                for (int i = 0; i < ivArrayDotsPager.length; i++) {
                    if (i != this.currentPageIndex) {
                        if (themeColorNight) {
                            tabIndicatorDefault.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            ivArrayDotsPager[i].setImageDrawable(tabIndicatorDefault);
                        } else {
                            tabIndicatorDefault.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                            ivArrayDotsPager[i].setImageDrawable(tabIndicatorDefault);
                        }

                    } else {
                        if (themeColorNight) {
                            tabIndicatorSelected.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            ivArrayDotsPager[i].setImageDrawable(tabIndicatorSelected);
                        } else {
                            tabIndicatorSelected.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                            ivArrayDotsPager[i].setImageDrawable(tabIndicatorSelected);
                        }
                    }
                }
            }
        } else if (m_data != null && m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTBottomTabs.ordinal()) {
            if (tabControllerLayout != null) {
                //Set the appropriate icons

                for (int i = 0; i < tabControllerLayout.getChildCount(); i++) {
                    SquaredImageView view = (SquaredImageView) tabControllerLayout.getChildAt(i);
                    if (view != null) {
                        if (i != this.currentPageIndex) {
                            view.setColorFilter(getResources().getColor(R.color.dark_gray));

                        } else {
                            view.setColorFilter(getResources().getColor(R.color.blue_color_new_design));
                        }
                    }
                }
            }
        }
        // The action bar title or filter box is rebuilt for the newly current page.
        setTopAndBottomContainers();
    }


    /**
     * Adds one dot per page to the dot container and brings it to the front so it draws over the
     * pager.
     */
    private void setupPagerIndicatorDots() {
        llPagerDots = (LinearLayout) findViewById(R.id.pager_dots);
        if (llPagerDots != null) {
            ivArrayDotsPager = new ImageView[mPagesCount];

            for (int i = 0; i < ivArrayDotsPager.length; i++) {
                ivArrayDotsPager[i] = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels, 20 on each side.
                params.setMargins(20, 0, 20, 0);
                ivArrayDotsPager[i].setLayoutParams(params);
                if (tabIndicatorSelected != null && tabIndicatorDefault != null) {
                    if (themeColorNight) {
                        if (i == currentPageIndex) {
                            tabIndicatorSelected.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            // The container background is set on every iteration, dark gray with
                            // night colors and near-white otherwise; only the last call matters.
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
                llPagerDots.bringToFront();

            }
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }


    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Returns null for a view id that no live activity has registered or that onDestroy has
     * removed.
     */
    public static GenericPagerActivity getInstance(long viewId) {
        return instancesMap.get(viewId);
    }


    /**
     * Applies pending updated data to the page that owns cachedViewData, found by identity;
     * unknown data is ignored.
     */
    public void reloadData(CachedViewData cachedViewData) {
        if (cachedViewData == null) {
            return;
        }
        int index = -1;
        if (m_data != null) {
            for (int i = 0; i < mPagesCount; i++) {
                if (cachedViewData == m_data.getCachedViewData(i)) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            //We didn't find anything so cachedViewData is not correct
            return;
        }
        ListView list = mGenericLists[index];
        MergeAdapter mergeAdapter = mAdapters[index];
        if (list == null || mergeAdapter == null || cachedViewData == null) {
            return;
        }
        MergeAdapter adapter = new MergeAdapter();
        boolean isGrouped = cachedViewData.getStyleType() == UIGenericViewData.TViewStyle.EVSGrouped;
        if (cachedViewData.getUpdatedData() != null) {
            // Builds a temporary adapter: for each chapter an optional header (added when the
            // title is non-empty or the style is grouped) followed by that chapter's rows.
            for (int j = 0; j < cachedViewData.getUpdatedData().getChaptersCount(); j++) {
                CustomAdapter ad = new CustomAdapter(this, cachedViewData, j, false, isGrouped, themeColorNight);
                String chapterTitle = cachedViewData.getUpdatedData().getChapterTitle(j);
                if (chapterTitle.length() > 0 || isGrouped) {
                    adapter.addAdapter(new CustomHeaderAdapter(this, chapterTitle, isGrouped, cachedViewData, j));
                }
                adapter.addAdapter(ad);
            }
        }
        // The live adapter is emptied and refilled rather than replaced, since the list and
        // JNI_Callbacks both hold this instance. The updated data is committed to the cache before
        // the list is notified.
        mergeAdapter.removeData();
        cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
        cachedViewData.clearUpdatedData();

        mergeAdapter.addAllData(adapter);
        mergeAdapter.notifyDataSetChanged();
        // Empties the temporary adapter once its parts are copied into the live one.
        adapter.removeData();

        refreshGenericListLayoutParams(cachedViewData);
    }

    /**
     * Acts on the page that holds cachedViewData, or the current page if none matches. It hides
     * both containers and stretches that page's list between parent top and bottom.
     */
    private void refreshGenericListLayoutParams(CachedViewData cachedViewData) {
        // Falls back to the current page when cachedViewData matches no page.
        int pageIndex = currentPageIndex;
        if (m_data != null) {
            for (int i = 0; i < mPagesCount; i++) {
                if (cachedViewData == m_data.getCachedViewData(i)) {
                    pageIndex = i;
                    break;
                }
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both parent-top and parent-bottom rules apply, so with WRAP_CONTENT the list still spans
        // the full parent height.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (mGenericActivityTopContainer[pageIndex] != null) {
            mGenericActivityTopContainer[pageIndex].setVisibility(View.GONE);
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (mGenericActivityBottomContainer[pageIndex] != null) {
            mGenericActivityBottomContainer[pageIndex].setVisibility(View.GONE);
        }


        if (mGenericLists[pageIndex] != null) {
            mGenericLists[pageIndex].setLayoutParams(params);
        }
    }

    /**
     * Sets the action bar for the current page: a filter box or title for list pages, or the chart
     * title for elevation pages. The top container of a list page is always hidden.
     */
    private void setTopAndBottomContainers() {
        if (m_data == null) return;
        if (currentPageIndex < 0 || currentPageIndex >= mPagesCount) {
            return;
        }
        CachedViewData cachedViewData = m_data.getCachedViewData(currentPageIndex);
        ListView currentList = mGenericLists[currentPageIndex];
        if (cachedViewData != null && currentList != null) {
            if (mGenericActivityTopContainer[currentPageIndex] != null) {
                mGenericActivityTopContainer[currentPageIndex].setVisibility(View.GONE);
            }

            if (cachedViewData.supportsFiltering()) {
                String filterHint = cachedViewData.getFilterHint();
                String filterText = cachedViewData.getFilter();
                boolean filterEmpty = false;
                String hint_EditText;
                // Text for the filter box: the current filter if any, else the filter hint, else
                // the page title. With filter "" and hint "Search" it shows "Search" and marks the
                // filter as empty.
                if (filterText == null || filterText.isEmpty()) {
                    filterEmpty = true;
                    if (filterHint == null || filterHint.isEmpty()) {
                        hint_EditText = cachedViewData.getTitle();
                    } else {
                        hint_EditText = filterHint;
                    }
                } else {
                    hint_EditText = filterText;
                }
                EditText searchBox = addFilteringToActionBar(hint_EditText, filterEmpty, -1, filterHint);
                setTopFilterBar(searchBox, cachedViewData, currentList);
            } else {
                addTitleToActionBar(cachedViewData.getTitle());
            }
        } else {
            // Reached for pages without list data, such as elevation pages, and for list pages
            // whose list was not built.
            ElevationViewData elevationViewData = m_data.getElevationViewData(currentPageIndex);
            if (elevationViewData != null) {
                // mChart.animateY(1000) plays the first time an elevation page becomes current,
                // because chartHasBeenAnimated then stays true.
                if (!chartHasBeenAnimated && mapChartList != null) {
                    mapChartList.mChart.animateY(1000);
                    chartHasBeenAnimated = true;
                }
                addTitleToActionBar(elevationViewData.getTitle());
            }
        }
    }

    /**
     * Wires the action bar search box to the page's data: submit handling, delayed filter updates,
     * icons, focus and caret position. Runs later through the UI handler.
     */
    private void setTopFilterBar(final EditText searchBoxET, final CachedViewData cachedViewData, final ListView genericList) {
        if (cachedViewData == null || genericList == null || searchBoxET == null) {
            return;
        }
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {

                searchBoxET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        // If the event is not a key-down event, only consume it for the "enter" button
                        if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                            // Releases of the key are consumed only for Enter, so a key press is
                            // not submitted twice.
                            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                        }
                        // Only the search action or the enter key execute the submit action
                        if (actionId != EditorInfo.IME_ACTION_SEARCH && event != null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                            return false;
                        }
                        //hide the keyboard when the submit has been handled
                        if (cachedViewData.onPushKeyboardSubmitButton()) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        return true;
                    }
                });

                searchBoxET.addTextChangedListener(new TextWatcher() {


                    private TextChangeNotifier notifier = null;

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        // Stops loading images for the current rows before the filter changes
                        // them.
                        cachedViewData.stopImageLoader();
                    }

                    @Override
                    public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {

                        // Debounce: the first change schedules a notifier 100 ms ahead; later
                        // changes before it fires only replace its text. Typing "a", "ab", "abc"
                        // within 100 ms sends one filter change, "abc".
                        if (notifier != null) {
                            notifier.setCharSequence(charSequence);
                        } else {
                            notifier = new TextChangeNotifier(charSequence);
                            notifier.start();
                        }
                        boolean bIsEmpty = (charSequence == null || charSequence.length() == 0);
                        setEditTextIcons(searchBoxET, -1, bIsEmpty);
                    }

                    // Delivers the latest filter text after a short delay
                    class TextChangeNotifier implements Runnable {
                        private CharSequence charSequence;

                        TextChangeNotifier(CharSequence ch) {
                            charSequence = ch;
                        }

                        public void setCharSequence(CharSequence ch) {
                            charSequence = ch;
                        }

                        @Override
                        public void run() {
                            cachedViewData.didChangeFilterValue(charSequence.toString());
                            // Clearing the notifier lets the next text change schedule a new
                            // delayed update.
                            notifier = null;
                        }

                        public void start() {
                            R66Application.getInstance().getUIHandler().postDelayed(this, 100);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }

                });

                searchBoxET.setVisibility(View.VISIBLE);

                // The box takes focus in portrait only.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    searchBoxET.requestFocus();
                }
                // Puts the caret after any existing text.
                if (searchBoxET.getText() != null && !searchBoxET.getText().toString().isEmpty()) {
                    searchBoxET.setSelection(searchBoxET.getText().length());
                }
                setSearchBoxOnTouchListener(searchBoxET);

            }
        });
    }

    /**
     * Reloads one item's data on a list page and refreshes that page's list; out-of-range pages
     * and pages without list data are ignored.
     */
    public void didUpdateItemOnPage(int index, int chapter, int viewIndex) {
        if (m_data == null || index < 0 || index >= mPagesCount) {
            return;
        }
        CachedViewData cachedViewData = m_data.getCachedViewData(index);
        MergeAdapter mergeAdapter = mAdapters[index];
        if (cachedViewData != null && mergeAdapter != null) {
            cachedViewData.reloadItemData(chapter, viewIndex);
            mergeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the elevation chart to the pin position from the map, but only while an elevation page
     * is current. The chart keeps its visible width and is recentered on km only when km lies
     * outside the visible range.
     */
    public void didUpdatePinPositionOnMap(double km) {
        if (m_data == null || m_data.getPageType(currentPageIndex) != GenericPagerActivityData.TPagerViewType.kPTHeightProfile.ordinal()) {
            return;
        }
        if (elevationViewData == null || mapChartList == null) {
            return;
        }
        boolean liesBetween = false;
        float currentXValue = (float) km;
        // Example: visible 10 to 30 and km 5 give halfInterval 10 and a window of -5 to 15, which
        // is not between 10 and 30.
        float halfInterval =  (mapChartList.mChart.getHighestVisibleX() - mapChartList.mChart.getLowestVisibleX())/2;
        float lowerValue = currentXValue - halfInterval;
        float higherValue = currentXValue + halfInterval;
        if (currentXValue >= mapChartList.mChart.getLowestVisibleX() && currentXValue <= mapChartList.mChart.getHighestVisibleX()) {
            liesBetween = true;
        }

        // The window is shifted to stay inside the chart's X range without changing its width:
        // with minimum 0 the example becomes 0 to 20.
        if(lowerValue < (float)elevationViewData.getChartMinValueX()){
            lowerValue = (float)elevationViewData.getChartMinValueX();
            higherValue = lowerValue + 2* halfInterval;
        }
        if(higherValue > (float)elevationViewData.getChartMaxValueX()){
            higherValue = (float)elevationViewData.getChartMaxValueX();
            lowerValue = higherValue - 2* halfInterval;
        }


        //remember the selected value, it is used for onTouchChart and the highlight
        float yValue =  elevationViewData.getChartYValue(currentXValue);
        // The selected point is stored on mapChartList, created on first use, and holds km and its
        // elevation.
        if (mapChartList.lastChartValueSelected == null) {
            mapChartList.lastChartValueSelected = new Point(0, 0);
        }
        mapChartList.lastChartValueSelected.setX(currentXValue);
        mapChartList.lastChartValueSelected.setY(yValue);


        if (!liesBetween) {
            mapChartList.updateChart(mapChartList.mChart, lowerValue, higherValue);
           mapChartList.mChart.moveViewToX(lowerValue);
            elevationViewData.onChartIntervalUpdate(lowerValue, higherValue, false);
            mapChartList.mChart.invalidate();
        }

        // Highlights km and its elevation on the first data set in either case.
        Highlight highlight = new Highlight(currentXValue, yValue, 0);
        highlight.setDataIndex(0);
        if (highlight.getDataIndex() == 0) {
            mapChartList.mChart.highlightValue(highlight);
        }

        // The pin is drawn on its left side when km is in the leftmost twentieth of the window:
        // for 0 to 20 the limit is 1, so km 0.5 does this and km 5 does not.
        float offset = (float) ((higherValue - lowerValue) / 20);
        float conversionLimit = lowerValue + offset;
        if (currentXValue < conversionLimit) {
            mapChartList.mChart.setPinOnLeftSide(true);
            mapChartList.getLastPinTouchedInfo(mapChartList.mChart);
        } else {
            mapChartList.mChart.setPinOnLeftSide(false);
        }

    }

    /**
     * List pages reload their data; a page without list data reloads elevation data only if it is
     * an elevation page and the chart exists.
     */
    public void didUpdateAllItemsOnPage(int index) {
        if (m_data == null || index < 0 || index >= mPagesCount) {
            return;
        }
        CachedViewData cachedViewData = m_data.getCachedViewData(index);
        if (cachedViewData != null) {
            cachedViewData.reloadData();
        } else {
            if (m_data == null || m_data.getPageType(index) != GenericPagerActivityData.TPagerViewType.kPTHeightProfile.ordinal()) {
                return;
            }
            if (elevationViewData == null || mapChartList == null) {
                return;
            }
            elevationViewData.reloadData();
        }
    }

    /**
     * Zooms the chart's X axis by the ratio of the old visible width to the new one, then updates
     * the chart data and highlight and moves the view to start. Visible 0 to 40 with a new span of
     * 10 to 20 gives a 4x zoom; a zero-width span is ignored, which also avoids dividing by zero.
     */
    public void didUpdateElevationChartInterval(double start, double end) {
        if (mapChartList == null) {
            return;
        }
        float lowerValue = mapChartList.mChart.getLowestVisibleX();
        float higherValue = mapChartList.mChart.getHighestVisibleX();
        float oldInterval = higherValue - lowerValue;
        float newInterval = (float)end  - (float)start;
        if (newInterval == 0) {
            return;
        }

        mapChartList.mChart.zoomToCenter(oldInterval / newInterval, 1.0f);
        mapChartList.updateChart(mapChartList.mChart, (float)start, (float)end);

        mapChartList.updateHighlight(mapChartList.mChart);


        mapChartList.mChart.moveViewToX((float) start);
    }


    /**
     * Passes the progress for one item to the page's data and refreshes the list; out-of-range
     * pages are ignored.
     */
    public void didUpdateItemProgressOnPage(int index, int chapter, int viewIndex, float progress) {
        if (m_data == null || index < 0 || index >= mPagesCount) {
            return;
        }
        CachedViewData cachedViewData = m_data.getCachedViewData(index);
        MergeAdapter mergeAdapter = mAdapters[index];
        if (cachedViewData != null && mergeAdapter != null) {
            cachedViewData.reloadItemProgress(chapter, viewIndex, progress);
            mergeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards a filter hint change to the page's data; out-of-range pages and pages without list
     * data are ignored.
     */
    public void didUpdateFilterHintOnPage(int index) {
        if (m_data == null || index < 0 || index >= mPagesCount) {
            return;
        }
        CachedViewData cachedViewData = m_data.getCachedViewData(index);
        if (cachedViewData != null) {
            cachedViewData.didUpdateFilterHint();
        }
    }

    /**
     * Reloads one chapter and refreshes the page's list; out-of-range pages are ignored.
     */
    public void didUpdateChapterOnPage(int index, int chapter) {
        if (m_data == null || index < 0 || index >= mPagesCount) {
            return;
        }
        CachedViewData cachedViewData = m_data.getCachedViewData(index);
        MergeAdapter mergeAdapter = mAdapters[index];
        if (cachedViewData != null && mergeAdapter != null) {
            cachedViewData.reloadChapterData(chapter);
            mergeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A layout change triggers a full reload of the page's data, which reports back through the
     * didUpdate callbacks.
     */
    public void didChangeViewLayoutOnPage(int index) {
        if (m_data == null || index < 0 || index >= mPagesCount) {
            return;
        }
        CachedViewData cachedViewData = m_data.getCachedViewData(index);
        if (cachedViewData != null) {
            cachedViewData.reloadData();
        }
    }

    /**
     * Sets the page's adapter on its list again, so the list rebuilds its rows from it.
     */
    public void didScrollPageTo(int index, int chapter, int viewIndex) {
        if (m_data == null || index < 0 || index >= mPagesCount) {
            return;
        }
        ListView list = mGenericLists[index];
        MergeAdapter mergeAdapter = mAdapters[index];
        if (list != null && mergeAdapter != null) {
            list.setAdapter(mergeAdapter);
        }
    }

    /**
     * Switches pages from code. With a different page, setCurrentItem also fires onPageSelected,
     * so the elevation and title handling below may run twice.
     */
    public void showPage(int index) {
        if (index < 0 || index >= mPagesCount || viewPager == null) {
            return;
        }
        currentPageIndex = index;
        viewPager.setCurrentItem(currentPageIndex);

        if (m_data != null && m_data.getPageType(currentPageIndex) == GenericPagerActivityData.TPagerViewType.kPTHeightProfile.ordinal()) {
            if (Native.getMapActivity() != null) {
                Native.getMapActivity().setCanHandleSurfaceOrientationChangeEventsWhenInBackground(false);
            }
            R66Application.setMapControlVisible(true);
        }


        setTopAndBottomContainers();
    }

    @Override
    public boolean isThemable() {
        return true;
    }


    /**
     * Pages are never inflated here: instantiateItem attaches the stored view for the position and
     * destroyItem detaches it, leaving it in itemViews for reuse. A position without a stored view
     * gets null, and nothing is attached.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPagesCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == (View) o;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View page = null;

            if (position >= 0 && position < mPagesCount) {
                page = itemViews[position];
            }

            if (page != null)
                container.addView(page);

            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


    }

}
