package com.cyvelio.android.map.slider;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.data.GEMActionBarData;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout.PanelState;
import com.cyvelio.android.map.slider.fragments.ElevationProfileFragment;
import com.cyvelio.android.map.slider.fragments.ListViewFragment;
import com.cyvelio.android.map.slider.fragments.PagerFragment;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.ElevationViewData;
import com.cyvelio.android.mvc.GenericPagerActivityData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.MergeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView.OnEditorActionListener;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.mvc.CustomAdapter;
import com.cyvelio.android.mvc.CustomHeaderAdapter;
import com.cyvelio.android.mvc.ExpandableListAdapter;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.util.ThemeManager;
import java.util.TimerTask;

public class SlideViewController {
    private static final int FAST_CONFIG_CHANGE_DELAY = 100;
    private static final int CONFIG_CHANGE_DELAY = 500;
    /**
     * Public delay value; initSlider adds 250 to it, so Native.enableRendering receives 750 when a
     * view is stacked.
     */
    public static final int REGULAR_DELAY = 500;

    private static final int BLUE_COLOR = Color.parseColor("#0678f4");
    private static final int RED_COLOR = Color.parseColor("#D90202");
    /**
     * Application UI handler. It is used to post work that must wait until the current message has
     * finished, such as initSlider from openSlider and the per-state blocks run by the panel
     * listener.
     */
    private Handler m_uiHandler = GEMApplication.getInstance().getUIHandler();
    /**
     * Set by resizeView when the requested view is not yet the top view. applyPendingViewResize
     * replays the request once for the matching id and then resets both fields to -1.
     */
    private long m_pendingResizeViewId = -1;
    private int m_pendingResizeViewSize = -1;
    /**
     * Type and id of the view to reopen after the panel hides with m_bNeedRestart set.
     * onPanelHidden calls openSlider with them and then resets them to ESVTUnknown and -1.
     */
    private TSliderViewType m_restartViewType = TSliderViewType.ESVTUnknown;
    private long m_restartViewId = -1;
    /**
     * Id of the view whose opening is in flight. While it is 0 or more, openSlider queues new
     * requests instead of opening them. didCreateView clears it, and openSlider also clears it
     * after 2000 ms, so a lost creation callback cannot block openings forever.
     */
    private long m_aboutToOpenViewId = -1;
    /**
     * Set when the hide animation starts. While it is set, onPanelSlide does not report the
     * collapsed height. onPanelHidden and reloadData reset it.
     */
    private boolean m_bIsPanelHiddenExecuted;

    /**
     * When true in landscape, the panel uses the full-height layout: anchor point 1.0, logo
     * hidden, and content sized to the whole screen height.
     */
    private boolean m_bShowViewExpandedInLandscape;

    /**
     * Stack of open view data, root first. Entries are CachedViewData, ElevationViewData or
     * GenericPagerActivityData. The code treats a back stack of two entries as the root view over
     * the initial fragment, so back-stack pops stop at two.
     */
    private List<Object> m_viewDataList;

    /**
     * The three setters keep at most one of m_cachedViewData, m_elevationProfileData and
     * m_pagerViewData non-null. isVisible needs one of them to be set.
     */
    private ElevationViewData m_elevationProfileData;
    /**
     * Set while the panel is anchored, or when a view is stacked on an anchored panel. It is
     * cleared on collapse, expand, hide and configuration changes, and exposed through
     * keepAnchorPoint().
     */
    private boolean m_keepAnchorPoint;
    private MainMapActivity m_parentActivity;

    /**
     * Both values are computed by setSliderLayoutParams. The anchor-point and anchored-size
     * methods subtract m_topMargin from the screen height, and the header text-width calculations
     * start from m_availableWidth.
     */
    private int m_topMargin;
    private int m_availableWidth;
    private CachedViewData m_cachedViewData;
    private GenericPagerActivityData m_pagerViewData;
    /**
     * True from the moment a close is requested until onPanelHidden. While it is set, openSlider
     * parks new requests and the panel callbacks call retryClosing.
     */
    private boolean m_bIsClosing;

    /**
     * Size handed to a new ListViewFragment. restart, setInitialViewSize or initSlider's
     * first-view rule set it, addListViewFragment reads it, and initSlider resets it to undefined
     * at its end.
     */
    private TViewSize m_initialViewSize = TViewSize.EViewSizeUndefined;

    /**
     * True only for the LARGE screen-size class; XLARGE does not pass the equality test in the
     * constructor.
     */
    private boolean m_bIsLargeDevice;

    /**
     * Marks that the panel must be hidden and then reopened with m_restartViewId. It is cleared
     * when that view reaches a settled state, when a close starts, or just before onPanelHidden
     * reopens the view.
     */
    private boolean m_bNeedRestart;

    /**
     * willOpen and willClose are honoured by performSliderOperationsInsideOnResume, which needs
     * hasRunInsideOnResume as well. When both will-flags are set, onPanelHidden replays the parked
     * open request.
     */
    private boolean willOpenWhenActivityVisible;
    private boolean willCloseWhenActivityVisible;
    /**
     * Set when reloadData ran while the activity was hidden. reloadDataOnResume then runs the
     * deferred updateSlider with m_tempCachedViewData.
     */
    private boolean isReloadingOnActivityInvisible;
    /**
     * Set when openSlider or onPanelHidden queues m_pendingOpenViewId behind a view that is still
     * being created. didCreateView consumes it, and openSlider's 4000 ms fallback clears it.
     */
    private boolean m_bWillOpenAfterCurrentViewIsCreated;

    private long m_pendingOpenViewId = -1;
    private TSliderViewType m_pendingOpenViewType = TSliderViewType.ESVTUnknown;
    /**
     * Slider margin in pixels. It is the CardView content padding and the unit for most height
     * defaults: 10 times for the collapsed default, 20 times for the anchored and first-rows
     * fallbacks.
     */
    private int m_sliderCompatPadding;
    /**
     * Chart height for the elevation fragment. It is computed once in the constructor and reused
     * as that fragment's anchored content height.
     */
    private int m_nElevationProfileChartHeight;
    /**
     * Set by popToView when it collapses the top view. The next posted onPanelCollapsed work taps
     * the search-options cancel button and then clears it.
     */
    private boolean m_bPendingPopToCollapsed;
    /**
     * Views registered by id through registerView. popToView resizes a view that is not on top
     * through this map.
     */
    private HashMap<Long, ISlideView> m_viewsMap = new HashMap<Long, ISlideView>();

    /**
     * Shared cursor for header button rendering, as a start index, an exclusive stop index and a
     * row number. setHeaderButtons resets and advances it, and renderNavigationMenuHeaderButtons
     * continues from where it left off, so those calls must run in sequence for one header.
     */
    int m_startIndex = 0;
    int m_stopIndex = 0;
    int m_buttonsRow = 0;
    /**
     * Toolbar presence recorded at the last setSliderLayoutParams call.
     * onActionBarVisibilityUpdated compares it with the current value to decide whether the slide
     * range must change.
     */
    private boolean m_bIsPresentToolbar;
    /**
     * Set only when a request was deferred because the activity was hidden.
     * performSliderOperationsInsideOnResume acts only while it is true and clears it afterwards.
     */
    private boolean hasRunInsideOnResume;

    /**
     * Data from the last reloadData that ran while the activity was hidden. reloadDataOnResume
     * feeds it to updateSlider.
     */
    private CachedViewData m_tempCachedViewData;
    /**
     * Cleared when the user clears or cancels the search filter, so the next refresh neither
     * expands the search-options panel nor recomputes m_navMenuSecondLineHeight. reloadData (when
     * the activity is visible) and reloadDataOnResume set it back to true.
     */
    private boolean m_bCanExpandViewOnRefresh = true;
    /**
     * One-shot flags. The first expanded or anchored event after a hide posts its size report;
     * later events report directly. onPanelHidden resets them.
     */
    private boolean hasRunOnceInsideOnPanelExpanded;
    private boolean hasRunInsideOpeningState;
    private boolean hasRunOnceInsidePanelAnchored;

    /**
     * Position and time of the last touch-down on the logo, used by onTouch to detect a short tap.
     * They are reset after every up or cancel event.
     */
    float m_logoDownX = Float.MIN_VALUE;
    float m_logoDownY = Float.MIN_VALUE;
    long m_logoDownTimeMs = 0;

    /**
     * Bases for generated header button ids: the button at index i gets container id 100 + i,
     * image id 200 + i and text id 300 + i. didUpdateHeaderButtonIcon finds images again through
     * findViewById with these ids.
     */
    public static int HEADER_BUTTONS_CONTAINER_IDX_BASE = 100;
    public static int HEADER_BUTTONS_IMAGE_IDX_BASE = 200;
    public static int HEADER_BUTTONS_TEXT_IDX_BASE = 300;

    /**
     * Guards that let onPanelSlide run each of its one-time actions once per pass over its
     * threshold. They are reset when the offset moves back, and by several state callbacks.
     */
    private boolean m_bHasRunInsideExpandedState;
    private boolean m_bHasRunInsideAnchoredState;
    private ImageButton exitBackButtonHeader;
    private ImageView directionsButtonHeader;
    private LinearLayout descriptionFirstLine;
    /**
     * Measured height of the location description line, set by
     * updateDescriptionTextListViewFragment and read back through getHeaderDescriptionTextView.
     */
    private int heightForFirstLine;
    /**
     * Height of one row of location-details buttons plus its margin. It is both the anchored extra
     * height and the anchor-point numerator for that header.
     */
    private int heightForEachLayoutOfButtons;

    /**
     * Heights of the pager and list top views. Both start at the no-header height until the
     * fragments report real values through the setters.
     */
    private int m_pagerTopViewHeight = UIUtils.SliderHeights.noHeaderFragmentHeight.size;
    private int m_listTopViewHeight = UIUtils.SliderHeights.noHeaderFragmentHeight.size;

    /**
     * Adapter installed by setAdapterForListView and refilled in place by updateListView.
     * reloadData does nothing until it exists.
     */
    private MergeAdapter m_adapter = null;

    private ImageView m_pagerTopImageView;
    private ImageView elevationProfileTopImageView;
    private ImageView withHeaderTopImageView;
    private LinearLayout m_headerView;

    /**
     * Measured title height from updateHeaderTitleListViewFragment. It feeds
     * listViewFragmentTopLayout in initViewHeightsListViewFragment.
     */
    private int locationTitleHeight;
    private TextView locationTitleTextView;

    /**
     * Parts of the location-details collapsed height (bottom margin, description, top layout).
     * initViewHeightsListViewFragment fills them and getCollapsedSizeListViewFragment adds them
     * up.
     */
    private int bottomMarginListViewFragment;
    private int listViewFragmentDescriptionLayout;
    private int listViewFragmentTopLayout;

    /**
     * Stack size recorded before the activity paused. performSliderOperationsInsideOnResume
     * compares it with the current size to count the views closed in the meantime.
     */
    private int m_nInitialViewListSize;
    /**
     * Last dimensions reported to Native. getWidth and getHeight return them only while the panel
     * is visible.
     */
    private int m_nSlideViewHeight;
    private int m_nSlideViewWidth;

    /**
     * Pixel text sizes of the navigation numbers (big) and units (small). They are reapplied on
     * configuration changes before adjustNavInfoTextsSizes shrinks them again.
     */
    float m_navBigTextSize;
    float m_navSmallTextSize;
    private Button m_navMenuCancel;
    private TextView m_navMenuDistanceText;
    private TextView m_navMenuDistanceUnit;
    private TextView m_navMenuETAText;
    private TextView m_navMenuETAUnit;
    /**
     * Heights of the navigation header's first line (labels or search bar) and of the extra area
     * shown when anchored. Each header-variant method recomputes them.
     */
    private int m_navMenuFirstLineHeight;
    private LinearLayout m_navMenuReportButtonContainer;
    private EditText m_navMenuSearch;
    private LinearLayout m_navMenuSearchBarContainer;
    private int m_navMenuSecondLineHeight;
    private TextView m_navMenuTripDurationText;
    private TextView m_navMenuTripDurationUnit;

    private LinearLayout overviewContainer;
    private LinearLayout verticalLayoutRows;

    /**
     * Text views of header buttons, indexed by button index. For location details, slot 0 holds
     * null because button 0 is the separate directions button.
     */
    private ArrayList<TextView> m_headerButtonsTextViews = new ArrayList<>();
    private RecyclerViewHorizontalListAdapter m_overviewImageListAdapter;

    private CardView m_slideView;
    private SlidingUpPanelLayout m_slidingUpPaneLayout;

    /**
     * m_topView is the fragment view currently on top, set through setTopView. The first view set
     * after a hide also becomes m_rootView. onPanelHidden clears both.
     */
    private ISlideView m_rootView;
    private ISlideView m_topView;

    /**
     * Id passed to the most recent initSlider call.
     */
    private long m_viewId;

    public SlideViewController(MainMapActivity parentActivity) {
        m_parentActivity = parentActivity;
        m_viewDataList = new ArrayList<>();

        // Compares the size class for equality, so only LARGE matches and XLARGE does not.
        m_bIsLargeDevice = (m_parentActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Registering the panel also hands it this controller and the activity.
        setSlidingUpPaneLayout((SlidingUpPanelLayout) m_parentActivity.findViewById(R.id.sliding_up_layout));
        setSlideView((CardView) m_parentActivity.findViewById(R.id.top_view));

        // Must be assigned before the chart height below, because
        // getCollapsedSizeElevationProfileFragment adds this padding.
        m_sliderCompatPadding = UIUtils.SliderHeights.sliderMargin.size;

        if (m_slidingUpPaneLayout != null)
            m_slidingUpPaneLayout.setOverlayed(true);

        // Fits the elevation chart into the shorter screen side. For example, sides 1080 by 2000,
        // status bar 60, collapsed height 150, medium item 120 and padding 16 give 1080 - 60 - 150
        // - 120 - 32 = 718.
        m_nElevationProfileChartHeight = Math.min(UIUtils.getScreenSize()[0], UIUtils.getScreenSize()[1])
                - m_parentActivity.getStatusBarHeight()
                - getCollapsedSizeElevationProfileFragment()
                - UIUtils.ListItemSizes.mediumHeight.size
                - 2 * m_sliderCompatPadding;
    }

    /**
     * Runs when posted from openSlider. It records the view id, wraps list views in a new
     * CachedViewData pushed onto m_viewDataList, sizes the card and adds the fragment for the view
     * type. The list fragment reads m_initialViewSize before the reset at the end, so a stored
     * size applies to one opening only.
     */
    private void initSlider(final long viewId, final TSliderViewType viewType) {
        boolean isLandscape = isInLandscape();

        int vievStackSize = m_parentActivity.getBackStackEntryCount();

        // Transitions are animated only when stacking onto an existing view in portrait. The first
        // view (back stack of one) and landscape openings appear without animation.
        final boolean animateViewOpening = !isLandscape && vievStackSize > 1;

        if (vievStackSize > 1) {
            // When stacking over an anchored panel in the anchored layout, the anchor is kept so
            // the new view opens in the same state.
            if (!isLandscape || !m_bShowViewExpandedInLandscape) {
                if (m_slidingUpPaneLayout != null && m_slidingUpPaneLayout.getPanelState() == PanelState.ANCHORED) {
                    m_keepAnchorPoint = true;
                }
            }
        }

        // Reinstalls the panel slide listener on every opening.
        getPanelStateListener();

        setViewId(viewId);

        if (viewType != TSliderViewType.ESVTUnknown) {
            // When a view is stacked, rendering is switched off with Native.disableRendering and
            // re-enabled with a 750 argument.
            if (m_parentActivity.getBackStackEntryCount() > 1) {
                Native.disableRendering();
                Native.enableRendering(REGULAR_DELAY + 250);
            }

            switch (viewType) {
                case ESVTListView:
                case ESVTListViewGroupedSettings:
                case ESVTExpandableListView:
                    boolean groupedSettings = viewType == TSliderViewType.ESVTListViewGroupedSettings;

                    // A fresh CachedViewData replaces the current one, which also clears the
                    // elevation and pager references through the setter.
                    setCachedViewData(new CachedViewData(new UIGenericViewData(m_viewId), groupedSettings, false));

                    // Replaces an existing entry with the same id in place; otherwise appends to
                    // the stack.
                    addViewDataToViewDataList(m_cachedViewData, m_viewId);

                    // First view only. Navigation-menu headers turn off the expanded landscape
                    // layout, and the default menu opens collapsed unless a size was already
                    // chosen by restart or setInitialViewSize.
                    if (vievStackSize == 1) {
                        int headerType = m_cachedViewData.getHeaderType();
                        if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal() ||
                                headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal() ||
                                headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) {
                            m_bShowViewExpandedInLandscape = false;

                            if (m_initialViewSize == TViewSize.EViewSizeUndefined &&
                                    headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
                                m_initialViewSize = TViewSize.EViewSizeSmall;
                        }
                    }

                    setSliderLayoutParams(isLandscape);

                    addListViewFragment(viewId, animateViewOpening);
                    break;
                // Elevation and pager views are not added to m_viewDataList here; only the
                // fragment is added.
                case ESVTElevationProfileView:
                    setSliderLayoutParams(isLandscape);

                    addElevationProfileFragment(m_viewId, animateViewOpening);
                    break;
                case ESVTPagerView:
                    setSliderLayoutParams(isLandscape);

                    addPagerFragment(m_viewId, animateViewOpening);
                    break;
            }
        }

        m_initialViewSize = TViewSize.EViewSizeUndefined;
    }

    private void addListViewFragment(long viewId, boolean animateViewOpening) {
        ListViewFragment fragment = ListViewFragment.newInstance(viewId, m_initialViewSize);
        m_parentActivity.addFragmentOnTop(fragment, animateViewOpening, "ListViewFragment");
    }

    private void addElevationProfileFragment(long viewId, boolean animateViewOpening) {
        // Passes the chart height computed in the constructor, so the fragment and the anchor
        // maths use the same value.
        ElevationProfileFragment fragment = ElevationProfileFragment.newInstance(viewId, m_nElevationProfileChartHeight);
        m_parentActivity.addFragmentOnTop(fragment, animateViewOpening, "ElevationProfileFragment");
    }

    private void addPagerFragment(long viewId, boolean animateViewOpening) {
        PagerFragment fragment = PagerFragment.newInstance(viewId);
        m_parentActivity.addFragmentOnTop(fragment, animateViewOpening, "PagerFragment");
    }

    /**
     * Sizes the card. In landscape the card takes half the screen width minus 2% of the width (a
     * 2000 px screen gives 1000 - 40 = 960) and sits below the status bar or half the logo. In
     * portrait it takes the full width below one action-bar height, or two when the toolbar is
     * present. Also records m_bIsPresentToolbar for onActionBarVisibilityUpdated.
     */
    public void setSliderLayoutParams(boolean isLandscape) {
        m_bIsPresentToolbar = GEMActionBarData.getInstance().isToolBarPresent();

        if (isLandscape) {
            if (m_bShowViewExpandedInLandscape)
                m_topMargin = m_parentActivity.getStatusBarHeight();
            else
                m_topMargin = Math.max(m_parentActivity.getStatusBarHeight(),
                        UIUtils.SliderHeights.locationLogoSize.size / 2 - m_sliderCompatPadding);

            m_availableWidth = getScreenSize()[0] / 2 - getScreenSize()[0] * 2 / 100;
        } else {
            int action_bar_height = UIUtils.SliderHeights.gemActionBarHeight.size;
            // With an action bar of 140 px, the margin is 280 px when the toolbar is shown and 140
            // px without it.
            m_topMargin = (m_bIsPresentToolbar ? (action_bar_height * 2) : action_bar_height);
            m_availableWidth = getScreenSize()[0];
        }
        SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams(m_availableWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = m_topMargin;

        if (getSlideView() != null) {
            getSlideView().setLayoutParams(params);

            // Without compat padding, the inner spacing is exactly m_sliderCompatPadding on the
            // left, top and right, with no bottom padding.
            getSlideView().setUseCompatPadding(false);
            getSlideView().setRadius(UIUtils.getSizeInPixelsFromRes(R.dimen.slider_radius));
            getSlideView().setContentPadding(m_sliderCompatPadding, m_sliderCompatPadding, m_sliderCompatPadding, 0);
            getSlideView().setPreventCornerOverlap(true);

            // Outline and elevation settings need API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSlideView().setClipToOutline(false);
                getSlideView().setElevation(UIUtils.getSizeInPixelsFromRes(R.dimen.slider_elevation));
            }
        }
    }

    /**
     * Entry point for opening a view. If the activity is hidden, the request is parked for
     * onResume. While closing, it is parked for onPanelHidden with both will-flags set. If another
     * opening is in flight or a restart is pending, it is queued for didCreateView with a 4000 ms
     * give-up. Otherwise the id is marked as opening and initSlider is posted.
     */
    public void openSlider(final long viewId, final TSliderViewType viewType) {
        if (m_parentActivity.isVisible()) {
            // Setting both flags makes onPanelHidden replay this request once the close completes.
            if (m_bIsClosing) {
                willCloseWhenActivityVisible = true;
                willOpenWhenActivityVisible = true;

                m_pendingOpenViewId = viewId;
                m_pendingOpenViewType = viewType;

                return;
            }

            // Clears the resume flag so performSliderOperationsInsideOnResume does not replay an
            // older request.
            hasRunInsideOnResume = false;
            willOpenWhenActivityVisible = false;

            m_parentActivity.setSliderInitialized(true);

            // Only one pending request is kept; a newer queued request overwrites an older one.
            if (m_aboutToOpenViewId >= 0 || m_bNeedRestart) {
                m_bWillOpenAfterCurrentViewIsCreated = true;
                m_pendingOpenViewId = viewId;
                m_pendingOpenViewType = viewType;

                // If the pending view was not opened in time, close it on the native side
                AppUtils.runDelayedOnUIThread(() -> {
                    if (m_bWillOpenAfterCurrentViewIsCreated) {
                        m_bWillOpenAfterCurrentViewIsCreated = false;

                        // Each data type is created only to send notifyCloseView for the pending
                        // id. A negative id or the unknown type sends nothing.
                        if (m_pendingOpenViewId >= 0 && m_pendingOpenViewType != TSliderViewType.ESVTUnknown) {
                            switch (m_pendingOpenViewType) {
                                case ESVTListView:
                                case ESVTListViewGroupedSettings:
                                case ESVTExpandableListView:
                                    (new UIGenericViewData(m_pendingOpenViewId)).notifyCloseView();
                                    break;
                                case ESVTElevationProfileView:
                                    (new ElevationViewData(m_pendingOpenViewId)).notifyCloseView();
                                    break;
                                case ESVTPagerView:
                                    (new GenericPagerActivityData(m_pendingOpenViewId)).notifyCloseView();
                                    break;
                            }
                        }
                        resetPendingView();
                    }
                }, 4000);
                return;
            }

            // Marks the id as opening. didCreateView normally clears it sooner; otherwise this
            // 2000 ms timeout does.
            m_aboutToOpenViewId = viewId;
            AppUtils.runDelayedOnUIThread(() -> {
                m_aboutToOpenViewId = -1;
            }, 2000);

            Runnable o = new Runnable() {
                @Override
                public void run() {
                    initSlider(viewId, viewType);
                }
            };

            // Posting instead of calling initSlider directly lets the current message finish
            // first.
            m_uiHandler.post(o);
        } else {
            // Parked until onResume; hasRunInsideOnResume lets
            // performSliderOperationsInsideOnResume act on it.
            willOpenWhenActivityVisible = true;
            m_pendingOpenViewId = viewId;
            m_pendingOpenViewType = viewType;
            hasRunInsideOnResume = true;
        }
    }

    /**
     * Pops stacked fragments down to two back stack entries (five entries lead to three pops),
     * then closes the whole panel. Does nothing if the panel is missing or already hidden.
     */
    public void close() {
        if (m_slidingUpPaneLayout != null) {
            if (m_slidingUpPaneLayout.getPanelState() != PanelState.HIDDEN) {
                int viewStackSize = m_parentActivity.getBackStackEntryCount();

                for (int idx = viewStackSize; idx > 2; idx--) {
                    m_parentActivity.popBackStack(true, false);
                }

                closePanel();
            }
        }
    }

    /**
     * Sends notifyCloseView for every stacked view, root first, then empties the stack.
     */
    public void closeAllViews() {
        for (int idx = 0; idx < m_viewDataList.size(); idx++) {
            notifyCloseView(idx);
        }

        m_viewDataList.clear();
    }

    /**
     * Marks the controller as closing only when views were open, so openSlider's parking and the
     * listener's retries apply only then. The panel is asked to hide in either case.
     */
    public void closePanel() {
        if (m_viewDataList.size() > 0) {
            closeAllViews();
            setIsClosing(true);
        }

        stopCollapseViewTimer();

        if (m_slideView != null && m_slidingUpPaneLayout != null)
            m_slidingUpPaneLayout.setPanelState(PanelState.HIDDEN);
    }

    /**
     * Kind of content a native request opens. initSlider sends the three list kinds to
     * ListViewFragment (ESVTListViewGroupedSettings sets the grouped flag of CachedViewData) and
     * does nothing for ESVTUnknown.
     */
    public enum TSliderViewType {
        ESVTUnknown,
        ESVTListView,
        ESVTListViewGroupedSettings,
        ESVTElevationProfileView,
        ESVTPagerView,
        ESVTExpandableListView
    }

    /**
     * Contract for a fragment view shown in the panel. The controller reads sizes from it,
     * forwards panel state and layout changes to it, asks it to resize in popToView, and uses
     * viewWasCreated to tell when a view is still being built.
     */
    public interface ISlideView {
        float getAnchoredPoint();

        int getAnchoredSize();

        int getCollapsedSize();

        default ListView getListView() {
            return null;
        }

        long getViewId();

        default boolean hasLargeContentImage() {
            return false;
        }

        default void onLightConditionsUpdated() {
        }

        void onPanelLayout(SlidingUpPanelLayout.PanelState new_state);

        void onPanelStateChanged(SlidingUpPanelLayout.PanelState state);

        void resize(TViewSize new_size);

        boolean viewWasCreated();
    }

    /**
     * Requested panel size. resizeView and popToView receive its ordinals: 0 collapsed, 1
     * anchored, 2 expanded. EViewSizeUndefined means no size has been chosen.
     */
    public enum TViewSize {
        EViewSizeSmall,
        EViewSizeMiddle,
        EViewSizeLarge,
        EViewSizeUndefined
    }
    public void setElevationProfileTopImageView(ImageView elevationProfileTopImageView) {
        this.elevationProfileTopImageView = elevationProfileTopImageView;
    }
    public void setPagerTopImageView(ImageView pagerTopImageView) {
        this.m_pagerTopImageView = pagerTopImageView;
    }

    /**
     * Visible means the card exists, some view data is set, and the panel is in any state except
     * HIDDEN. The three checks below build on it.
     */
    public 	boolean isVisible()    {
        return (m_slideView != null && (m_cachedViewData != null || m_elevationProfileData != null || m_pagerViewData != null) && m_slidingUpPaneLayout != null && m_slidingUpPaneLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN);
    }
    public boolean         isCollapsed() { return (isVisible() && (m_slidingUpPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED));    }
    public boolean         isAnchored()  { return (isVisible() && (m_slidingUpPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED));}
    public boolean         isExpanded()  { return (isVisible() && (m_slidingUpPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED));}


    /**
     * Reports the width together with the bottom bar height to Native and stores it. Used on
     * landscape paths.
     */
    private void setSlideViewWidth(int width) {
        Native.setLeftBottomBarsDimension(width, m_parentActivity.getBottomBarHeight());
        m_nSlideViewWidth = width;
    }
    /**
     * Reports the height with width 0. A height of 0 is reported as the bottom bar height but
     * stored as 0, so getHeight returns 0.
     */
    public void setSlideViewHeight(int height) {
        Native.setLeftBottomBarsDimension(0, (height == 0) ? m_parentActivity.getBottomBarHeight() : height);
        m_nSlideViewHeight = height;
    }
    public void setSlideViewWidthAndHeight(int width, int height) {
        // the passed height is ignored; the collapsed view height is used instead
        height = getCollapsedViewHeight();

        // A collapsed height of 0, which means no known fragment is on top, is reported as the
        // bottom bar height.
        Native.setLeftBottomBarsDimension(width, (height == 0) ? m_parentActivity.getBottomBarHeight() : height);
        m_nSlideViewWidth = width;
        m_nSlideViewHeight = height;
    }
    /**
     * Returns 0 while the panel is not visible, whatever value was last stored.
     */
    public int getWidth() {
        return (isVisible()) ? m_nSlideViewWidth : 0;
    }
    public int getHeight() {
        return (isVisible()) ? m_nSlideViewHeight : 0;
    }

    /**
     * Portrait only. When the toolbar appears or disappears while the panel is anchored or
     * collapsed, the slide range is shifted by one action-bar height and the anchor fraction is
     * rescaled for the new range.
     */
    public void onActionBarVisibilityUpdated() {
        boolean bIsPresentToolBar = GEMActionBarData.getInstance().isToolBarPresent();

        if (isVisible() && !this.isInLandscape() && m_bIsPresentToolbar != bIsPresentToolBar) {
            SlidingUpPanelLayout.PanelState panelState = m_slidingUpPaneLayout.getPanelState();
            if (panelState == SlidingUpPanelLayout.PanelState.ANCHORED || panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                int slideRangeDelta = bIsPresentToolBar ? UIUtils.SliderHeights.gemActionBarHeight.size : -UIUtils.SliderHeights.gemActionBarHeight.size;
                int slideRange = m_slidingUpPaneLayout.getSlideRange();

                if (slideRange != 0) {
                    // Scales the fraction by R / (R - delta). For example, 0.5 with R 1000 and
                    // delta 100 becomes about 0.556, which is still 500 px when measured over 900
                    // px.
                    float anchorPoint = m_slidingUpPaneLayout.getAnchorPoint() * slideRange / (slideRange - slideRangeDelta);

                    m_slidingUpPaneLayout.adjustSlideRange(slideRangeDelta);
                    m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);

                    // Recomputes the top margin and updates m_bIsPresentToolbar, so a repeated
                    // call with the same toolbar state changes nothing.
                    setSliderLayoutParams(isInLandscape());
                }
            }
        }
    }

    public void setKeepAnchorPoint(boolean keepAnchorPoint) {
        m_keepAnchorPoint = keepAnchorPoint;
    }
    public boolean keepAnchorPoint() {
        return m_keepAnchorPoint;
    }

    public MainMapActivity getParentActivity() {
        return m_parentActivity;
    }

    /**
     * Hides and reopens the root navigation-menu list at its current size. This happens only when
     * that view is the sole stacked view, the list fragment is on top, and nothing else is opening
     * or closing. onPanelHidden sees m_bNeedRestart and calls openSlider with the recorded id and
     * type, and initSlider passes the recorded size to the new fragment.
     */
    public void restart()
    {
        if (isVisible() &&
            !m_bIsClosing &&
            m_aboutToOpenViewId == -1 &&
            m_parentActivity.getBackStackEntryCount() == 2 &&
            m_parentActivity.getCurrentFragment().equals("ListViewFragment") &&
            (m_cachedViewData != null) &&
            m_cachedViewData.hasHeader() &&
            m_cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
        {
        	m_bNeedRestart = true;
            m_restartViewType = getCurrentViewType();
			m_restartViewId = m_viewId;
			m_initialViewSize = TViewSize.EViewSizeUndefined;

			// Maps the current panel state to the size the reopened view should start at.
			switch (m_slidingUpPaneLayout.getPanelState()) {
				case COLLAPSED :
					m_initialViewSize = TViewSize.EViewSizeSmall;
					break;
				case ANCHORED :
					m_initialViewSize = TViewSize.EViewSizeMiddle;
					break;
				case EXPANDED :
					m_initialViewSize = TViewSize.EViewSizeLarge;
					break;
				// Because of the outer condition, a panel being dragged always restarts collapsed.
				case DRAGGING :
				if ((m_cachedViewData != null) &&
							m_cachedViewData.hasHeader() &&
							(m_cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())) {
						m_initialViewSize = TViewSize.EViewSizeSmall;
					}
					else
						m_initialViewSize = TViewSize.EViewSizeMiddle;
					break;
			}

            if ((m_elevationProfileData != null) &&
                    m_parentActivity.getCurrentFragment().equals("ElevationProfileFragment")) {
                m_elevationProfileData.zoomToInitialState();
            }

        	// Hiding triggers onPanelHidden, which performs the reopen.
        	m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Forwards the lighting change to the top view only.
     */
    public void onLightConditionsUpdated()
    {
        if(m_topView != null)
            m_topView.onLightConditionsUpdated();
    }

    /**
     * Native header updates are applied only when they target the current CachedViewData object
     * and the list fragment is on top. Updates for stale or hidden views are dropped.
     */
    public void didReceiveHeaderOverviewInfo(final CachedViewData cachedViewData)
    {
        if (cachedViewData != null && m_cachedViewData == cachedViewData && overviewContainer != null && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
            updateHeaderOverviewInfoListViewFragment(cachedViewData);
        }
    }

    /**
     * Marks one overview image as loaded; the adapter checks the index range.
     */
    public void didReceiveHeaderOverviewImage(final CachedViewData cachedViewData, int imageIdx) {
    	 if (cachedViewData != null && m_cachedViewData == cachedViewData && overviewContainer != null && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
		 	if (m_overviewImageListAdapter != null)
		 		m_overviewImageListAdapter.didLoadImage(imageIdx);
         }
    }

    /**
     * Tells the overview adapter that loading has finished, which shrinks its item count to the
     * images actually loaded.
     */
    public void didReceiveLastHeaderOverviewImage(final CachedViewData cachedViewData) {
   	 	if (cachedViewData != null && m_cachedViewData == cachedViewData && overviewContainer != null && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
   	 		if (m_overviewImageListAdapter != null)
   	 			m_overviewImageListAdapter.didLoadLastImage();
   	 	}
    }

    /**
     * For location details, reads the new label into the matching button text view and hides the
     * view when the label is empty. Indexes outside m_headerButtonsTextViews are ignored. For the
     * default navigation menu, rewrites all six first-line labels.
     */
    public void didUpdateHeaderButtonLabel(final CachedViewData cachedViewData, int headerButtonIdx) {
        if (cachedViewData != null && m_cachedViewData == cachedViewData && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
            int headerType = cachedViewData.getHeaderType();
            if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {
                if (headerButtonIdx >= 0 && headerButtonIdx < m_headerButtonsTextViews.size()) {
                    TextView buttonTextView = m_headerButtonsTextViews.get(headerButtonIdx);
                    if (buttonTextView != null) {
                        String headerButtonLabel = cachedViewData.getHeaderButtonLabel(headerButtonIdx);
                        buttonTextView.setText(headerButtonLabel);
                        if (headerButtonLabel != null && headerButtonLabel.length() > 0)
                            buttonTextView.setVisibility(View.VISIBLE);
                        else
                            buttonTextView.setVisibility(View.GONE);
                    }
                }
            }
            else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()) {
                updateNavInfoFirstLineTexts(cachedViewData);
            }
        }
    }

    /**
     * Variant that receives the label directly. Location details behaves like the other overload.
     * Navigation headers route the label by the button's type to one of the six first-line fields.
     * Button types outside the enum range are ignored.
     */
    public void didUpdateHeaderButtonLabel(final CachedViewData cachedViewData, int headerButtonIdx, String label) {
        if (cachedViewData != null && m_cachedViewData == cachedViewData && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
            int headerType = cachedViewData.getHeaderType();
            if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {
                if (headerButtonIdx >= 0 && headerButtonIdx < m_headerButtonsTextViews.size()) {
                    TextView buttonTextView = m_headerButtonsTextViews.get(headerButtonIdx);
                    if (buttonTextView != null) {
                        buttonTextView.setText(label);
                        if (label != null && label.length() > 0)
                            buttonTextView.setVisibility(View.VISIBLE);
                        else
                            buttonTextView.setVisibility(View.GONE);
                    }
                }
            }
            else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal() || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal() || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) {
                int buttonType = cachedViewData.getHeaderButtonType(headerButtonIdx);
                if (buttonType >= 0 && buttonType < UIGenericViewData.TGenericButtonType.values().length) {
                    switch (UIGenericViewData.TGenericButtonType.values()[buttonType]) {
                        case EGBTEtaText: {
                            if (m_navMenuETAText != null)
                                m_navMenuETAText.setText(label);
                        }
                        break;
                        case EGBTEtaUnit: {
                            if (m_navMenuETAUnit != null)
                                m_navMenuETAUnit.setText(label);
                        }
                        break;
                        case EGBTRttText: {
                            if (m_navMenuTripDurationText != null)
                                m_navMenuTripDurationText.setText(label);
                        }
                        break;
                        case EGBTRttUnit: {
                            if (m_navMenuTripDurationUnit != null)
                                m_navMenuTripDurationUnit.setText(label);
                        }
                        break;
                        case EGBTDistanceText: {
                            if (m_navMenuDistanceText != null)
                                m_navMenuDistanceText.setText(label);
                        }
                        break;
                        case EGBTDistanceUnit: {
                            if (m_navMenuDistanceUnit != null)
                                m_navMenuDistanceUnit.setText(label);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only trip-duration text and unit take a foreground color. The native color is split with the
     * GEM*_COLOR helpers and rebuilt as an Android ARGB int.
     */
    public void didUpdateHeaderButtonLabelForegroundColor(CachedViewData cachedViewData, int headerButtonIdx, int labelForegroundColor) {
        if (cachedViewData != null && m_cachedViewData == cachedViewData && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
            int headerType = cachedViewData.getHeaderType();

            if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal() || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal() || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) {
                int buttonType = cachedViewData.getHeaderButtonType(headerButtonIdx);
                if (buttonType >= 0 && buttonType < UIGenericViewData.TGenericButtonType.values().length) {
                    switch (UIGenericViewData.TGenericButtonType.values()[buttonType]) {
                        case EGBTRttText: {
                            if (m_navMenuTripDurationText != null) {
                                int color = Color.argb(UIUtils.GEMA_COLOR(labelForegroundColor), UIUtils.GEMR_COLOR(labelForegroundColor), UIUtils.GEMG_COLOR(labelForegroundColor), UIUtils.GEMB_COLOR(labelForegroundColor));
                                m_navMenuTripDurationText.setTextColor(color);
                            }
                        }
                        break;
                        case EGBTRttUnit: {
                            if (m_navMenuTripDurationUnit != null) {
                                int color = Color.argb(UIUtils.GEMA_COLOR(labelForegroundColor), UIUtils.GEMR_COLOR(labelForegroundColor), UIUtils.GEMG_COLOR(labelForegroundColor), UIUtils.GEMB_COLOR(labelForegroundColor));
                                m_navMenuTripDurationUnit.setTextColor(color);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Finds the image by its generated id (200 + index), sets the new bitmap and reapplies the
     * tint. A filter color of 0, which getButtonFilterColor returns for disabled buttons and some
     * button types, removes the tint.
     */
    public void didUpdateHeaderButtonIcon(final CachedViewData cachedViewData, int headerButtonIdx)
    {
        if (cachedViewData == null || m_cachedViewData != cachedViewData || !m_parentActivity.getCurrentFragment().equals("ListViewFragment"))
            return;

        View imageView = m_parentActivity.findViewById(HEADER_BUTTONS_IMAGE_IDX_BASE + headerButtonIdx);
        if (imageView != null && imageView instanceof ImageView)
        {
            ImageView _imageView = (ImageView) imageView;
            _imageView.setImageBitmap(cachedViewData.getHeaderButtonImage(headerButtonIdx));

            int filterColor = getButtonFilterColor(cachedViewData, headerButtonIdx);
            if (filterColor != 0)
                _imageView.setColorFilter(filterColor);
            else
                _imageView.setColorFilter(null);
        }
    }
    /**
     * Button 0 of type EGBTSocialReports lives in its own container, so its state shows as an
     * orange or gray background. Every other button is refreshed like an icon update.
     */
    public void didUpdateHeaderButtonState(final CachedViewData cachedViewData, int headerButtonIdx)
    {

        if (headerButtonIdx == 0 && cachedViewData != null && cachedViewData.getHeaderButtonType(0) == UIGenericViewData.TGenericButtonType.EGBTSocialReports.ordinal())
        {
            if (m_navMenuReportButtonContainer != null) {
                if (cachedViewData.headerButtonIsEnabled(0))
                    m_navMenuReportButtonContainer.setBackgroundResource(R.drawable.rounded_button_orange_background);
                else
                    m_navMenuReportButtonContainer.setBackgroundResource(R.drawable.rounded_button_gray_background);
            }
        }
        else
            didUpdateHeaderButtonIcon(cachedViewData, headerButtonIdx);
    }

    /**
     * Linear scan over the stack using getViewId, so unknown entry types never match.
     */
    public boolean 		containsView(long viewId) {
        for (int i = 0, iSize = m_viewDataList.size(); i < iSize; ++i) {
            if (getViewId(i) == viewId)
                return true;
        }
        return false;
    }

    public boolean shouldDisplayViewExpandedInLandscape() {
        return m_bShowViewExpandedInLandscape;
    }

    /**
     * Installs the listener that reacts to every panel transition. Each callback sets or clears
     * the one-shot flags, reports the panel footprint to Native and forwards the state to the top
     * view. Any callback seen while closing schedules retryClosing.
     */
    private void getPanelStateListener() {

        if (getSlidingUpPaneLayout() == null) {
            return;
        }

        getSlidingUpPaneLayout().setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // stop collapse timer on slide
                stopCollapseViewTimer();

                // Below 90% of the anchor point the panel counts as collapsing, and the collapsed
                // height is reported once per pass; an anchor of 0.4 gives a threshold of 0.36.
                // Skipped while a hide animation runs.
                if (slideOffset < getSlidingUpPaneLayout().getAnchorPoint() * 9 / 10) { // some
                    // tolerance
                    if (!m_bIsPanelHiddenExecuted && !m_bHasRunInsideAnchoredState) {
                        if (!isInLandscape() || !m_bShowViewExpandedInLandscape) {
                            setCollapsedViewHeight();
                            m_bHasRunInsideAnchoredState = true;
                        }
                    }
                } else {
                    m_bHasRunInsideAnchoredState = false;
                }

                // Above the anchor point, the content view is made to fill the panel once per
                // pass, so it is no longer limited to its anchored height.
                if (slideOffset > getSlidingUpPaneLayout().getAnchorPoint()) {
                    if (!m_bHasRunInsideExpandedState) {
                        String fragmentName = m_parentActivity.getCurrentFragment();
                        if (fragmentName != null) {
                            View finalView = null;
                            if (fragmentName.equals("ListViewFragment")) {
                                finalView = m_parentActivity.findViewById(R.id.list_view);
                            } else if (fragmentName.equals("PagerFragment")) {
                                if (m_topView != null) {
                                    finalView = m_topView.getListView();
                                }
                            } else if (fragmentName.equals("ElevationProfileFragment")) {
                                finalView = m_parentActivity
                                        .findViewById(R.id.scrollViewElevationProfile);
                            }

                            if (finalView != null) {
                                finalView.setLayoutParams(new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            }
                        }
                        m_bHasRunInsideExpandedState = true;
                    }
                } else {
                    m_bHasRunInsideExpandedState = false;
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // The restarted view has settled, which completes the restart.
                if (m_viewId == m_restartViewId) {
                    m_restartViewId = -1;
                    m_bNeedRestart = false;
                }

                m_keepAnchorPoint = false;

                // Reports the collapsed footprint now; the posted block below prepares the
                // anchored layout.
                setCollapsedViewHeight();

                // Recomputes the anchor point for the fragment on top and sizes its content to the
                // gap between anchored and collapsed height. For example, a list anchored at 600
                // and collapsed at 200 gets 400 px. In landscape finalHeight stays -1, which
                // equals MATCH_PARENT.
                final Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        String fragmentName = m_parentActivity.getCurrentFragment();
                        if (fragmentName != null) {
                            float anchorPoint = -1;
                            View finalView = null;
                            int finalHeight = -1;
                            boolean isInland = isInLandscape();
                            if (fragmentName.equals("ListViewFragment")) {
                                finalView = m_parentActivity.findViewById(R.id.list_view);
                                // Passing the landscape flag as isExpanded makes landscape use an
                                // anchor of 1.0.
                                anchorPoint = getAnchorPointListViewFragment((ListView) finalView,
                                        isInland);
                                if (!isInland) {
                                    finalHeight = getAnchoredSizeListViewFragment((ListView) finalView)
                                            - getCollapsedSizeListViewFragment();
                                }
                                // A collapse requested by popToView on the search-options header
                                // also cancels the search.
                                if (m_bPendingPopToCollapsed) {
                                    if (m_cachedViewData != null && m_cachedViewData.hasHeader()
                                            && m_cachedViewData.getHeaderType()==UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal()) {
                                        didTapNavigationMenuCancelButton(m_cachedViewData);
                                    }
                                }
                            } else if (fragmentName.equals("PagerFragment")) {
                                if (m_topView != null) {
                                    finalView = m_topView.getListView();
                                }
                                if (!isInland) {
                                    finalHeight = getHeightForFirstRows((ListView) finalView);
                                }
                                anchorPoint = getAnchorPointPagerFragment(finalHeight, isInland);
                            } else if (fragmentName.equals("ElevationProfileFragment")) {
                                anchorPoint = getAnchorPointElevationProfileFragment(isInland);
                                if (!isInland) {
                                    finalHeight = m_nElevationProfileChartHeight;
                                }
                                finalView = m_parentActivity
                                        .findViewById(R.id.scrollViewElevationProfile);
                            }

                            // A negative anchor means no known fragment is on top, so nothing
                            // changes.
                            if (anchorPoint >= 0) {
                                m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);

                                if (finalView != null) {
                                    if (!isInland || !m_bShowViewExpandedInLandscape) {
                                        RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT, finalHeight);
                                        finalView.setLayoutParams(lprams);
                                    }
                                }
                            }
                        }

                        m_bPendingPopToCollapsed = false;
                        m_bHasRunInsideExpandedState = false;

                        // The root view is told as well when it differs from the top view.
                        if (m_topView != null) {
                            m_topView.onPanelStateChanged(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            if (m_rootView != null && m_rootView != m_topView) {
                                m_rootView
                                        .onPanelStateChanged(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                        }
                    }
                };

                m_uiHandler.post(run);

                // A collapse reached while closing means the hide did not happen yet, so it is
                // tried again.
                if (m_bIsClosing) {
                    retryClosing();
                }
            }

            @Override
            public void onPanelExpanded(View panel) {

                if (m_viewId == m_restartViewId) {
                    m_restartViewId = -1;
                    m_bNeedRestart = false;
                }

                m_keepAnchorPoint = false;

                // Recomputes the anchor point for the next anchored state without changing the
                // expanded layout.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        String fragmentName = m_parentActivity.getCurrentFragment();
                        if (fragmentName != null) {
                            float anchorPoint = -1;
                            boolean isInland = isInLandscape();
                            if (fragmentName.equals("ListViewFragment")) {
                                View finalView = m_parentActivity.findViewById(R.id.list_view);
                                anchorPoint = getAnchorPointListViewFragment((ListView) finalView,
                                        isInland);
                            } else if (fragmentName.equals("PagerFragment")) {
                                ListView listViewTopView = null;
                                if (m_topView != null) {
                                    listViewTopView = m_topView.getListView();
                                }
                                anchorPoint = getAnchorPointPagerFragment(
                                        getHeightForFirstRows(listViewTopView), isInland);
                            } else if (fragmentName.equals("ElevationProfileFragment")) {
                                anchorPoint = getAnchorPointElevationProfileFragment(isInland);
                            }
                            if (anchorPoint >= 0) {
                                m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, false, false);
                            }
                        }
                    }
                };

                m_uiHandler.post(run);

                // Marks the panel as opened; hasRunInsideOpeningState() exposes this.
                setHasRunInsideOpeningState(true);

                // Landscape reports the card width. Only the first expansion after a hide posts
                // the read, so it runs after the handler's queued messages.
                if (isInLandscape()) {

                    if (!hasRunOnceInsideOnPanelExpanded) {
                        Runnable r = new Runnable() {

                            @Override
                            public void run() {
                                setSlideViewWidth(m_slideView.getWidth());

                            }

                        };
                        m_uiHandler.post(r);

                        // only the first call is posted to the UI thread
                        hasRunOnceInsideOnPanelExpanded = true;

                    } else {

                        setSlideViewWidth(m_slideView.getWidth());

                    }
                }

                m_uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_topView != null) {
                            m_topView
                                    .onPanelStateChanged(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }
                });

                if (m_bIsClosing) {
                    retryClosing();
                }
            }

            @Override
            public void onPanelAnchored(View panel) {

                if (m_viewId == m_restartViewId) {
                    m_restartViewId = -1;
                    m_bNeedRestart = false;
                }

                startCollapseViewTimer();

                setHasRunInsideOpeningState(true);

                boolean bIsLandscape = isInLandscape();
                // In the anchored layout, the anchor is kept, the content is sized to the space
                // under the panel top, and the visible height is reported; screen 2000 with panel
                // top 1200 reports 800.
                if (!bIsLandscape || !m_bShowViewExpandedInLandscape) {
                    m_keepAnchorPoint = true;

                    // set size coming from finished layout
                    updateScrollViewLayoutParams(panel);

                    m_bHasRunInsideExpandedState = false;

                    if (!hasRunOnceInsidePanelAnchored) {
                        Runnable r = new Runnable() {

                            @Override
                            public void run() {
                                if (bIsLandscape) {

                                    setSlideViewWidthAndHeight(
                                            m_slideView.getWidth(),
                                            getScreenSize()[1] - panel.getTop()
                                    );

                                } else {

                                    setSlideViewHeight(
                                            getScreenSize()[1] - panel.getTop()
                                    );

                                }
                            }

                        };

                        m_uiHandler.post(r);

                        // only the first call is posted to the UI thread
                        hasRunOnceInsidePanelAnchored = true;

                    } else {

                        if (bIsLandscape) {
                            setSlideViewWidthAndHeight(
                                    m_slideView.getWidth(),
                                    getScreenSize()[1] - panel.getTop()
                            );
                        } else {
                            setSlideViewHeight(getScreenSize()[1] - panel.getTop());
                        }
                    }
                }

                m_uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_topView != null) {
                            m_topView.onPanelStateChanged(SlidingUpPanelLayout.PanelState.ANCHORED);
                        }
                    }
                });

                if (m_bIsClosing) {
                    retryClosing();
                }
            }

            @Override
            public void onPanelHidden(View panel) {

                // Leaves the opening state, so hasRunInsideOpeningState() returns false.
                setHasRunInsideOpeningState(false);

                // A deliberate close cancels any restart.
                if (m_bIsClosing) {
                    m_bNeedRestart = false;
                } else if (!m_bNeedRestart) {
                    // m_bIsClosing is false in this branch, so the panel is left hidden only when
                    // the top view is created (or absent) and the current view is no longer
                    // stacked. Otherwise the slider restarts from its root.
                    if (!isDisplayingNewView()
                            && (m_bIsClosing || !containsView(m_viewId))) {
                        // do nothing
                    } else {
                        // restart the slider with the first views of the list
                        int nInitialListViewSize = 1;
                        m_bNeedRestart = true;
                        // Keeps only the first two entries. With A, B, C and D stacked, D and C
                        // are closed natively and removed, A is reopened, and B is queued to open
                        // once A is created.
                        if (m_viewDataList.size() > 2) {
                            for (int nIter = m_viewDataList.size() - 1; nIter >= 2; --nIter) {
                                notifyCloseView(nIter);
                                m_viewDataList.remove(nIter);
                            }
                        }

                        // nInitialListViewSize picks the entry whose header decides the start
                        // size: 1 for the queued second view, 0 for the lone root, -1 for
                        // m_cachedViewData.
                        if (m_viewDataList.size() > 0) {
                            m_restartViewType = getViewType(0);
                            m_restartViewId = getViewId(0);
                            if (m_viewDataList.size() > 1) {
                                m_pendingOpenViewType = getViewType(1);
                                m_pendingOpenViewId = getViewId(1);
                                m_bWillOpenAfterCurrentViewIsCreated = true;
                            } else {
                                nInitialListViewSize = 0;
                            }
                        } else {
                            // Nothing is stacked, so the fragment on top is reopened with the
                            // current id.
                            m_restartViewType = getCurrentViewType();
                            m_restartViewId = m_viewId;
                            nInitialListViewSize = -1;
                        }

                        // Clears the in-flight id so the reopening is not queued itself, then
                        // chooses the start size unless one is already set.
                        m_aboutToOpenViewId = -1;
                        setInitialViewSize(nInitialListViewSize);

                    }
                }

                // Cleared before the openSlider calls below, because openSlider parks requests
                // while closing.
                m_bIsClosing = false;

                m_bHasRunInsideAnchoredState = false;
                m_bHasRunInsideExpandedState = false;
                m_bIsPanelHiddenExecuted = false;

                hasRunOnceInsidePanelAnchored = false;
                hasRunOnceInsideOnPanelExpanded = false;

                m_keepAnchorPoint = false;

                // Both references are cleared, so the next setTopView call also sets the root.
                m_topView = null;
                m_rootView = null;
                m_bPendingPopToCollapsed = false;

                // Portrait reports no panel. Landscape keeps the reported width while a restart is
                // pending.
                if (!isInLandscape()) {
                    setSlideViewHeight(0);
                    m_nSlideViewWidth = 0;

                } else {
                    if (!m_bNeedRestart) {
                        setSlideViewWidth(0);
                        m_nSlideViewHeight = 0;
                    }
                }

                // Pops every panel fragment and empties the card before any reopen.
                m_parentActivity.popToInitialFragment();

                getSlideView().removeAllViews();

                m_parentActivity.setSliderInitialized(false);

                // Replays a request parked by openSlider during the close. The pending fields are
                // copied first because resetPendingView clears them before openSlider runs.
                if (willCloseWhenActivityVisible && willOpenWhenActivityVisible) {
                    willCloseWhenActivityVisible = false;
                    long pendingViewId = m_pendingOpenViewId;
                    TSliderViewType pendingViewType = m_pendingOpenViewType;
                    resetPendingView();
                    openSlider(pendingViewId, pendingViewType);
                } else {
                    willCloseWhenActivityVisible = false;
                }

                // Cleared before calling openSlider, which would otherwise queue the request
                // instead of opening it.
                if (m_bNeedRestart) {
                    m_bNeedRestart = false;
                    openSlider(m_restartViewId, m_restartViewType);
                    m_restartViewId = -1;
                    m_restartViewType = TSliderViewType.ESVTUnknown;
                }
            }

            @Override
            public void onPanelHiddenExecuted(
                    View panel,
                    Interpolator interpolator,
                    int duration
            ) {

                // Marks the hide animation as started, which stops onPanelSlide from reporting
                // collapsed heights.
                m_bIsPanelHiddenExecuted = true;
                m_nInitialViewListSize = 0;

                if (!isInLandscape()) {
                    setSlideViewHeight(0);
                    m_nSlideViewWidth = 0;
                } else {
                    if (!m_bNeedRestart) {
                        setSlideViewWidth(0);
                        m_nSlideViewHeight = 0;
                    }
                }

                // If the panel is still not hidden while closing, the hide is retried.
                if (m_bIsClosing) {
                    if (m_slidingUpPaneLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        retryClosing();
                    }
                }
            }

            @Override
            public void onPanelShownExecuted(View panel, Interpolator interpolator, int duration) {
                // The panel is being shown, so a parked open request counts as done.
                setHasRunInsideOpeningState(true);
                willOpenWhenActivityVisible = false;
            }

            @Override
            public void onPanelCollapsedStateY(View panel, boolean value) {
            }

            @Override
            public void onPanelExpandedStateY(View panel, boolean value) {
            }

            @Override
            public void onPanelLayout(
                    View panel,
                    final SlidingUpPanelLayout.PanelState state
            ) {
                // Mirrors the laid-out state into the anchor and one-shot flags.
                switch (state) {
                    case COLLAPSED:
                        m_keepAnchorPoint = false;
                        m_bHasRunInsideExpandedState = false;
                        m_bHasRunInsideAnchoredState = false;
                        stopCollapseViewTimer();
                        break;
                    case ANCHORED:
                        m_keepAnchorPoint = true;
                        m_bHasRunInsideExpandedState = false;
                        startCollapseViewTimer();
                        break;
                    case HIDDEN:
                        m_keepAnchorPoint = false;
                        m_bHasRunInsideExpandedState = false;
                        m_bHasRunInsideAnchoredState = false;
                        stopCollapseViewTimer();
                        break;
                    case EXPANDED:
                        m_keepAnchorPoint = false;
                        m_bHasRunInsideAnchoredState = false;
                        stopCollapseViewTimer();
                        break;
                }

                // The top view learns the layout state 50 ms later.
                AppUtils.runDelayedOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (m_topView != null) {
                            m_topView.onPanelLayout(state);
                        }
                    }
                }, 50);

                if (m_bIsClosing) {
                    if (state != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        retryClosing();
                    }
                }

            }
        });

    }

    /**
     * Sends notifyCloseView for the entry at index. Out-of-range indexes and unknown types are
     * ignored, and callers remove the entry themselves.
     */
    private void notifyCloseView(int index)
    {
        if ( (index>=0) && (index < m_viewDataList.size()) )
        {
            Object data = m_viewDataList.get(index);

            if (data != null) {
                if (data instanceof CachedViewData) {
                    ((CachedViewData) data).notifyCloseView();
                } else if (data instanceof ElevationViewData) {
                    ((ElevationViewData) data).notifyCloseView();
                }else if (data instanceof GenericPagerActivityData)
                {
                    ((GenericPagerActivityData) data).notifyCloseView();
                }
            }
        }
    }

    /**
     * Returns -1 for an out-of-range index or an unknown entry type.
     */
    private long getViewId(int index)
    {
        if ( (index>=0) && (index < m_viewDataList.size()) )
        {
            Object data = m_viewDataList.get(index);

            if (data != null) {
                if (data instanceof CachedViewData) {
                    return ((CachedViewData) data).getViewId();
                } else if (data instanceof ElevationViewData) {
                    return ((ElevationViewData) data).getViewId();
                }else if (data instanceof GenericPagerActivityData)
                {
                    return ((GenericPagerActivityData) data).getViewId();
                }
            }
        }
        return -1L;
    }

    /* remove current view and all UIViews stacked above it */
    public void closeSlider(long viewId) {

        // Closing the view that is waiting to be restarted cancels the restart.
        if ((viewId == m_restartViewId) && (m_bNeedRestart)) {
            m_bNeedRestart = false;
        }

        if (m_viewDataList.size() > 0) {
            // With the activity hidden, entries are removed at once but fragments are not popped.
            // performSliderOperationsInsideOnResume later pops the back stack according to how
            // many entries disappeared.
            if (!m_parentActivity.isVisible()) {
                for (int i = 0; i < m_viewDataList.size(); i++) {
                    if (getViewId(i) == viewId) {
                        // Removes entries from the top down to i; closing index 1 of four entries
                        // closes 3, 2 and 1, leaving only the root.
                        int stackIndex = m_viewDataList.size() - 1;
                        while (stackIndex >= i) {
                            notifyCloseView(stackIndex);
                            m_viewDataList.remove(stackIndex);
                            --stackIndex;
                        }
                        break;
                    }
                }

                // If everything was closed, the panel is marked closing so the hide on resume is
                // not undone by openSlider.
                if (m_viewDataList.size() == 0) {
                    /* cancel any pendingMessages that are going to update the View */
                    stopCollapseViewTimer();
                    setIsClosing(true);
                }

                willCloseWhenActivityVisible = true;
                hasRunInsideOnResume = true;
            }
            else {
                for (int i = 0; i < m_viewDataList.size(); i++) {
                    if (getViewId(i) == viewId) {
                        // Closing the root closes the whole stack and hides the panel in a posted
                        // runnable.
                        if (i == 0) {
                            while (i < m_viewDataList.size()) {
                                notifyCloseView(i);
                                ++i;
                            }

                            m_viewDataList.clear();
                            /* cancel any pendingMessages that are going to update the View */
                            stopCollapseViewTimer();
                            setIsClosing(true);
                            Runnable hideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (null != m_slideView && null != m_slidingUpPaneLayout)
                                        m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                                }
                            };
                            m_uiHandler.post(hideRunnable);

                            return;
                        } else {
                            // close the views stacked from this one upwards and pop their back stack entries
                            final int finalI = i;
                            Runnable runnable = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The runnable reads the stack when it runs. Back stack
                                    // entries are popped only while more than two remain, and in
                                    // portrait the anchor is kept for the view revealed
                                    // underneath.
                                    int stackIndex = m_viewDataList.size()-1;
                                    while( stackIndex >= finalI )
                                    {
                                        notifyCloseView(stackIndex);
                                        m_viewDataList.remove(stackIndex);
                                        if( m_parentActivity.getBackStackEntryCount() > 2) {
                                            if (m_slidingUpPaneLayout != null && !isInLandscape()) {
                                                m_keepAnchorPoint = true;
                                            }
                                            m_parentActivity.popBackStack(true, false);
                                        }
                                        --stackIndex;
                                    }
                                }
                            };

                            m_uiHandler.post(runnable);
                        }
                    }
                }
                // The close was handled while the activity was visible, so nothing is left for
                // onResume.
                willCloseWhenActivityVisible = false;
                hasRunInsideOnResume = false;
            }
        } else {
            // With no stacked data, a panel that is still showing is just marked closing and
            // hidden.
            if (null != m_slidingUpPaneLayout && m_slidingUpPaneLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                // mark the slider as closing and hide it
                setIsClosing(true);
                AppUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != m_slideView && null != m_slidingUpPaneLayout)
                            m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                });
            }
        }
    }

    /**
     * Replays what was deferred while the activity was hidden: a parked open, pops for views
     * closed during the pause, or a full hide when every view closed.
     */
    public void performSliderOperationsInsideOnResume() {

        if (((willCloseWhenActivityVisible) || (willOpenWhenActivityVisible)) && (hasRunInsideOnResume)) {
            // Counts entries removed while the activity was hidden, relative to the size recorded
            // by initializeCachedViewDataListForOnResumeCall; 3 recorded and 1 left gives 2.
            int numberOfViewsToClose = m_nInitialViewListSize - m_viewDataList.size();
            boolean openSlider = true;
            if ((willOpenWhenActivityVisible) && (!willCloseWhenActivityVisible)) {
                openSlider(m_pendingOpenViewId, m_pendingOpenViewType);
                resetPendingView();
            }
            else if (willCloseWhenActivityVisible) {
                // If some views remain, one back stack entry is popped per removed view. If all
                // were removed, the panel is hidden and any parked open is dropped.
                if (numberOfViewsToClose < m_nInitialViewListSize) {
                    for (int i = 0; i < numberOfViewsToClose; i++) {
                        m_parentActivity.popBackStack(true, false);

                    }
                } else if (numberOfViewsToClose == m_nInitialViewListSize) {

                    if (getSlideView() != null && getSlidingUpPaneLayout() != null) {
                        m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        openSlider = false;
                        m_keepAnchorPoint = false; // dont keep it if closing of the slider is set
                    }
                }
                // Without a stacked view above the initial fragment there is no anchor to keep.
                if (m_parentActivity.getBackStackEntryCount() < 2)
                    m_keepAnchorPoint = false;

                if ((willOpenWhenActivityVisible) && (openSlider)) {
                    openSlider(m_pendingOpenViewId, m_pendingOpenViewType);
                    resetPendingView();

                }
            }
            hasRunInsideOnResume = false;
            m_nInitialViewListSize = 0;
        }
    }

    /**
     * Drops the top entry after its fragment was popped, keeping the stack in step with the back
     * stack.
     */
    public void notifyCloseViewsOnPopBackStack()
    {
        if (m_viewDataList.size() > 0)
        {
            notifyCloseView(m_viewDataList.size()-1);
            m_viewDataList.remove(m_viewDataList.size()-1);
        }
    }

    /**
     * Collapsed height by header type. The default is 10 times the padding (160 px with 16 px
     * padding). Location details use the larger of the measured layouts and the minimum header
     * height, plus padding: 90 + 40 + 16 = 146 against a minimum of 200 gives 216. The navigation
     * menu uses its first line. Button arrays use the top view height plus padding.
     */
    public int getCollapsedSizeListViewFragment() {
        int collapsedHeight = m_sliderCompatPadding * 10;

        if (m_cachedViewData != null) {
            int headerType = m_cachedViewData.getHeaderType();
            if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {
                int requestedCollapsedHeight = listViewFragmentTopLayout + listViewFragmentDescriptionLayout + bottomMarginListViewFragment;
                int headerMinHeight = UIUtils.SliderHeights.locationDetailsTopLayoutMinHeight.size;
                collapsedHeight = (requestedCollapsedHeight < headerMinHeight) ? headerMinHeight : requestedCollapsedHeight;
                collapsedHeight += m_sliderCompatPadding;
            } else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal() ||
                    headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal() ||
                    headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) {
                collapsedHeight = m_navMenuFirstLineHeight;
            } else if (headerType == UIGenericViewData.THeaderType.EHTButtonsArray.ordinal() || headerType == UIGenericViewData.THeaderType.EHTUnknown.ordinal())
            {
                collapsedHeight = m_listTopViewHeight + m_sliderCompatPadding;

            }
        }

        return collapsedHeight;
    }

    public int getAnchoredSizeListViewFragment(ListView listView) {
        // The default of 20 times the padding applies when no list data is set.
        int anchoredHeight = m_sliderCompatPadding * 20;

        if (m_cachedViewData != null) {
            // In landscape the anchored panel reaches from the top margin to the screen bottom.
            if (isInLandscape())
            {
                return getScreenSize()[1]-m_topMargin;
            }
            int headerType = m_cachedViewData.getHeaderType();

            if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {
                anchoredHeight = getCollapsedSizeListViewFragment()
                        + heightForEachLayoutOfButtons;
            } else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal() ||
                    headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal() ||
                    headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) {
                anchoredHeight = m_navMenuFirstLineHeight + m_navMenuSecondLineHeight;
            } else if (headerType == UIGenericViewData.THeaderType.EHTButtonsArray.ordinal() || headerType == UIGenericViewData.THeaderType.EHTUnknown.ordinal())
            {
                // With header buttons, one medium item row plus padding is added; without them,
                // the height of the first list rows is added.
                if (m_cachedViewData.getHeaderButtonsCount() > 0) {
                    anchoredHeight = getCollapsedSizeListViewFragment()
                            + UIUtils.ListItemSizes.mediumHeight.size
                            +m_sliderCompatPadding;
                } else {
                    anchoredHeight = getCollapsedSizeListViewFragment() +
                            getHeightForFirstRows(listView);
                }
            }
        }
        return anchoredHeight;
    }

    /**
     * Turns the extra height shown when anchored into a fraction of the slide range, which is
     * screen height minus top margin minus collapsed height. For example, screen 2000, margin 280
     * and collapsed 220 give 1500, and a 300 px button layout gives 0.2. isExpanded yields 1.0;
     * without data the result is 0.
     */
    public float getAnchorPointListViewFragment(ListView listView, boolean isExpanded)
    {
        float anchorPoint = 0f;
        if (null != m_cachedViewData)
        {
            float height = getScreenSize()[1] - m_topMargin - getCollapsedSizeListViewFragment();
            if (isExpanded) {
                anchorPoint = height;

            } else {
                int headerType = m_cachedViewData.getHeaderType();

                if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {
                    anchorPoint = heightForEachLayoutOfButtons;
                } else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal() ||
                        headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal() ||
                        headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) {
                    anchorPoint = m_navMenuSecondLineHeight;
                } else if (headerType == UIGenericViewData.THeaderType.EHTButtonsArray.ordinal() || headerType == UIGenericViewData.THeaderType.EHTUnknown.ordinal()) {
                    if (m_cachedViewData.getHeaderButtonsCount() > 0) {
                        anchorPoint = UIUtils.ListItemSizes.mediumHeight.size + m_sliderCompatPadding;
                    } else anchorPoint = getHeightForFirstRows(listView);
                }
            }
            anchorPoint = anchorPoint / height;
        }
        return anchorPoint;
    }

    public int getCollapsedSizeElevationProfileFragment()
    {
        return getCollapsedSizeFragNoHeader();
    }

    /**
     * Portrait anchored height is the collapsed header plus the chart; in landscape it is the full
     * height below the top margin.
     */
    private int getAnchoredSizeElevationProfile() {
        if (isInLandscape())
            return getScreenSize()[1] - m_topMargin;

        int anchoredHeight = getCollapsedSizeElevationProfileFragment() + m_nElevationProfileChartHeight;

        return anchoredHeight;
    }
    /**
     * Chart height over the slide range. For example, chart 718, screen 2000, margin 280 and
     * collapsed 150 give 718 / 1570, about 0.457. isExpanded yields 1.0.
     */
    public float getAnchorPointElevationProfileFragment(boolean isExpanded)
    {
        if (isExpanded)
            return 1.0f;
        float heightOfFragment = getScreenSize()[1] - m_topMargin - getCollapsedSizeElevationProfileFragment();
        return m_nElevationProfileChartHeight * 1.f / heightOfFragment;
    }

    /**
     * Height of the no-header strip plus padding, shared by the elevation fragment and the
     * collapsed footprint in configuration changes.
     */
    public int getCollapsedSizeFragNoHeader() {
        return UIUtils.SliderHeights.noHeaderFragmentHeight.size+m_sliderCompatPadding;
    }


    public int getCollapsedSizePagerFragment() {
        return m_pagerTopViewHeight+m_sliderCompatPadding;
    }

    /**
     * Portrait anchored height is the pager header, the given rows height and padding; in
     * landscape it is the full height below the top margin.
     */
    public int getAnchoredSizePagerFragment(int height)
    {
        if (isInLandscape())
            return getScreenSize()[1]-m_topMargin;
        return(m_pagerTopViewHeight + height + m_sliderCompatPadding);
    }

    /**
     * Fraction of the space below the collapsed pager header taken by height; the float multiply
     * avoids integer division, so 500 over 1500 gives about 0.333.
     */
    public float getAnchorPointPagerFragment(int height, boolean isExpanded)
    {
        if (isExpanded)
            return 1.0f;
        int viewGroupHeight = getScreenSize()[1] - m_topMargin - (m_pagerTopViewHeight + m_sliderCompatPadding);
        return height*1.f/viewGroupHeight;
    }

    /**
     * Applies a native refresh to the list fragment. It drops data for views that are no longer
     * current, rebuilds list and header, and either re-fits the panel now or defers that to
     * reloadDataOnResume when the activity is hidden.
     */
    public void reloadData(CachedViewData cachedData)
    {
        boolean isInLandscape = isInLandscape();
        if ((cachedData != null) && (m_adapter != null) && (cachedData.getUpdatedData() != null)) {

            if (m_cachedViewData == null || m_cachedViewData.getViewId() != cachedData.getViewId())
                return; // comes from an obsolete view

            m_bHasRunInsideAnchoredState = false;
            m_bHasRunInsideExpandedState = false;
            m_bIsPanelHiddenExecuted = false;
            ListView listView = (ListView)m_parentActivity.findViewById(R.id.list_view);
            updateListView(cachedData, listView);
            updateTopIconListViewFragment(cachedData);
            updateHeaderTitleListViewFragment(cachedData, isInLandscape);
            updateDescriptionTextListViewFragment(cachedData, isInLandscape);
            setHeaderButtons(cachedData, m_headerView, true);
            // Runs after the title and description updates because the location-details heights
            // use the title and first-line heights those updates measure.
            initViewHeightsListViewFragment(cachedData, listView, true);
            updateHeaderOverviewInfoListViewFragment(cachedData);
            if (m_parentActivity.isVisible()) {
                updateSlider(listView, cachedData, isInLandscape);
                isReloadingOnActivityInvisible = false;
                m_bCanExpandViewOnRefresh = true;
            }
            else
            {
                isReloadingOnActivityInvisible = true;
                m_tempCachedViewData = cachedData;
            }
        }
    }

     /**
      * While buttons remain for the default navigation menu, renders one more row of three and
      * returns true. Otherwise it hides every row container from the next unused one up to
      * container 6 and returns false, which ends setHeaderButtons' loop. The boolean parameters
      * are passed on, in order, as renderHeaderButtons' layout flags.
      */
     private boolean renderNavigationMenuHeaderButtons(CachedViewData cachedData, LinearLayout buttonsContainer, int headerType, int buttonsCount, boolean isFavorite, boolean isCreatingTrip, boolean isTripPlanned, boolean isAutoPlay, boolean hasRideWithGPS, boolean hasStrava)
     {
         if( (m_stopIndex < buttonsCount) && (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()) )
         {
             m_startIndex = m_stopIndex;
             m_stopIndex = m_stopIndex + 3;
             renderHeaderButtons(cachedData, buttonsContainer, ++m_buttonsRow, m_startIndex, m_stopIndex, isFavorite, isCreatingTrip, isTripPlanned, isAutoPlay, hasRideWithGPS, hasStrava);
             return true;
         }
         else
         {
             /* hide the remaining unused button rows */
             int rowIndex = m_buttonsRow + 2;
             if( rowIndex == 3)
             {
                 ConstraintLayout buttonsContainer3 = buttonsContainer.findViewById(R.id.constraint_layout_buttons_container_3);
                 LinearLayout buttonsContainerLL3 = buttonsContainer.findViewById(R.id.linear_layout_buttons_container_3);
                 hideHeaderButtons(buttonsContainer3, buttonsContainerLL3);
                 ++rowIndex;
             }
             if( rowIndex == 4)
             {
                 ConstraintLayout buttonsContainer4 = buttonsContainer.findViewById(R.id.constraint_layout_buttons_container_4);
                 LinearLayout buttonsContainerLL4 = buttonsContainer.findViewById(R.id.linear_layout_buttons_container_4);
                 hideHeaderButtons(buttonsContainer4, buttonsContainerLL4);
                 ++rowIndex;
             }
             if( rowIndex == 5)
             {
                 ConstraintLayout buttonsContainer5 = buttonsContainer.findViewById(R.id.constraint_layout_buttons_container_5);
                 LinearLayout buttonsContainerLL5 = buttonsContainer.findViewById(R.id.linear_layout_buttons_container_5);
                 hideHeaderButtons(buttonsContainer5, buttonsContainerLL5);
                 ++rowIndex;
             }
             if( rowIndex == 6)
             {
                 ConstraintLayout buttonsContainer6 = buttonsContainer.findViewById(R.id.constraint_layout_buttons_container_6);
                 LinearLayout buttonsContainerLL6 = buttonsContainer.findViewById(R.id.linear_layout_buttons_container_6);
                 hideHeaderButtons(buttonsContainer6, buttonsContainerLL6);
             }
         }
         return false;
     }

    // -------------------------------------------------------------------------
    // ----------------------------- HEADER BUTTONS VIEW MANAGEMENT
    // --------------------
    // -------------------------------------------------------------------------

    // all header buttons are wrapped inside LinearLayouts
    private void renderHeaderButtons(CachedViewData i_viewData, LinearLayout i_view, int i_buttonsRow, int i_startIndex, int i_endIndex, boolean i_isChainedButton,
            boolean i_isRoundedButton, boolean i_hasImageAndTwoTextViews, boolean i_noBottomMargin, boolean i_shouldHideTextViews, boolean i_isLargeButton)
    {
        // Fills row i_buttonsRow (0 to 5, using container row + 1) with buttons from i_startIndex
        // up to but excluding i_endIndex. An empty range, a row outside 0 to 5, or missing
        // containers leave the row untouched.
        if (i_buttonsRow < 0 || i_buttonsRow > 5 || i_startIndex >= i_endIndex || i_viewData == null || i_view == null)
            return;

        ConstraintLayout buttonsContainerConstraintLayout = null;
        LinearLayout buttonsContainerLinearLayout = null;

        switch (i_buttonsRow)
        {
        case 0:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_1);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_1);
            break;
        case 1:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_2);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_2);
            break;
        case 2:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_3);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_3);
            break;
        case 3:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_4);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_4);
            break;
        case 4:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_5);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_5);
            break;
        case 5:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_6);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_6);
            break;
        default:
            break;
        }

        if (buttonsContainerConstraintLayout == null || buttonsContainerLinearLayout == null)
            return;

        LayoutInflater layoutInflater = m_parentActivity.getLayoutInflater();

        boolean isNightMode = ThemeManager.areNightColorsSet();

        if (i_isChainedButton) // different layout handling based on if it is the
            // chained version (which is a
            // ConstraintLayout inside the base LinearLayout)
        {
            buttonsContainerConstraintLayout.setVisibility(View.VISIBLE);
            buttonsContainerLinearLayout.setVisibility(View.GONE);

            // Old buttons are removed first, so rendering a row again replaces it instead of
            // appending.
            buttonsContainerConstraintLayout.removeAllViews();

            int buttonsToAdd = i_endIndex - i_startIndex;

            int elementViewIds[] = new int[buttonsToAdd];

            // Label color follows the day or night theme.
            int iconCol = Color.BLACK;

            if (isNightMode)
                iconCol = Color.WHITE;

            // add header buttons to constraint layout
            for (int i = i_startIndex; i < i_endIndex; i++)
            {
                LinearLayout headerButtonLayout = null;

                if (!i_hasImageAndTwoTextViews)
                {
                    if (i_isLargeButton)
                        headerButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.large_image_button, buttonsContainerConstraintLayout, false);
                    else
                        headerButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.image_and_text_button, buttonsContainerConstraintLayout, false);
                }
                else
                    headerButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.image_and_two_texts_button, buttonsContainerConstraintLayout, false);

                if (headerButtonLayout != null)
                {
                    // The container id is the index plus 100; the ConstraintSet below chains the
                    // buttons through these ids.
                    int elementViewId = HEADER_BUTTONS_CONTAINER_IDX_BASE + i;
                    headerButtonLayout.setId(elementViewId);
                    elementViewIds[i - i_startIndex] = elementViewId;

                    final int currentIndex = i;

                    boolean haveIcon = false;

                    ImageView imageView = headerButtonLayout.findViewById(R.id.image);

                    if (imageView != null)
                    {
                        // A button without a bitmap still gets its image id, so a later
                        // didUpdateHeaderButtonIcon can fill it in.
                        Bitmap iconBitmap = i_viewData.getHeaderButtonImage(i);
                        imageView.setImageBitmap(iconBitmap);
                        imageView.setId(HEADER_BUTTONS_IMAGE_IDX_BASE + i);

                        if (iconBitmap != null)
                            haveIcon = true;

                        // Only rounded buttons take a type tint.
                        if (i_isRoundedButton)
                        {
                            int color = getButtonFilterColor(i_viewData, i);
                            if (color != 0)
                                imageView.setColorFilter(color);
                        }

                        // set on click listener
                        headerButtonLayout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Taps on disabled buttons are ignored here; the scroll variant
                                // below forwards every tap.
                                if (i_viewData.headerButtonIsEnabled(currentIndex) == true)
                                    i_viewData.didTapHeaderButton(currentIndex);
                            }
                        });
                    }

                    if (!i_shouldHideTextViews)
                    {
                        TextView textView = headerButtonLayout.findViewById(R.id.text);

                        if (textView != null)
                        {
                            textView.setId(HEADER_BUTTONS_TEXT_IDX_BASE + i);
                            textView.setTextColor(iconCol);

                            String label = i_viewData.getHeaderButtonLabel(i);

                            if (label != null && label.length() > 0)
                            {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(label);
                            }
                            else
                            {
                                textView.setVisibility(View.GONE);
                            }

                            // Appended in render order. For location details this keeps list
                            // position equal to button index, because slot 0 was filled with null
                            // and the first row starts at index 1.
                            m_headerButtonsTextViews.add(textView);
                        }
                    }
                    // Rounded icon buttons get the day or night rounded background; large buttons
                    // keep their own layout background.
                    if (haveIcon && i_isRoundedButton && !i_isLargeButton)
                        headerButtonLayout.setBackgroundResource(isNightMode ? R.drawable.slider_rounded_button_background_night : R.drawable.slider_rounded_button_background_day);

                    buttonsContainerConstraintLayout.addView(headerButtonLayout);
                }
            }

            // now connect buttons to ConstraintSet

            ConstraintSet constraintSet = new ConstraintSet();
            // Starts from the container's current constraints and adds the horizontal links.
            constraintSet.clone(buttonsContainerConstraintLayout);

            if (buttonsToAdd > 1)
            {
                int lastButtonsIndex = buttonsToAdd - 1;

                for (int i = 0; i < buttonsToAdd; i++)
                {
                    // For ids 101, 102 and 103: 101 starts at the parent and ends at 102, 102 sits
                    // between 101 and 103, and 103 ends at the parent.
                    if (i == 0) // connect first element to parent on the left and
                        // to second on the right
                    {
                        int currentViewId = elementViewIds[i];
                        int rightView = elementViewIds[i + 1];

                        constraintSet.connect(currentViewId, ConstraintSet.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.START);
                        constraintSet.connect(currentViewId, ConstraintSet.END, rightView, ConstraintSet.START);
                    }
                    else if (i == lastButtonsIndex) // connect last element to previous
                        // on the left and to parent
                        // on the right
                    {
                        int currentViewId = elementViewIds[i];
                        int leftView = elementViewIds[i - 1];

                        constraintSet.connect(currentViewId, ConstraintSet.START, leftView, ConstraintSet.END);
                        constraintSet.connect(currentViewId, ConstraintSet.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.END);
                    }
                    else // connect views in between
                    {
                        int currentViewId = elementViewIds[i];
                        int leftView = elementViewIds[i - 1];
                        int rightView = elementViewIds[i + 1];

                        constraintSet.connect(currentViewId, ConstraintSet.START, leftView, ConstraintSet.END);
                        constraintSet.connect(currentViewId, ConstraintSet.END, rightView, ConstraintSet.START);
                    }
                }
            }

            // now apply to container
            constraintSet.setHorizontalChainStyle(elementViewIds[0], ConstraintSet.CHAIN_SPREAD_INSIDE);
            // With the spread-inside chain, the first and last buttons sit on the parent edges and
            // the rest are spread evenly.
            constraintSet.applyTo(buttonsContainerConstraintLayout);
        }
        else // Basic horizontal ScrollView implementation
        {
            // The scroll variant shows the plain linear container, and the bottom margin is
            // removed or set to the padding.
            buttonsContainerConstraintLayout.setVisibility(View.GONE);
            buttonsContainerLinearLayout.setVisibility(View.VISIBLE);

            buttonsContainerLinearLayout.removeAllViews();

            // add margins to buttons LinearLayout
            FrameLayout.LayoutParams buttonLinearLayoutFrameLayoutLayoutParams = (FrameLayout.LayoutParams) buttonsContainerLinearLayout.getLayoutParams();

            if (buttonLinearLayoutFrameLayoutLayoutParams != null)
            {
                if (i_noBottomMargin)
                    buttonLinearLayoutFrameLayoutLayoutParams.bottomMargin = 0;
                else
                    buttonLinearLayoutFrameLayoutLayoutParams.bottomMargin = m_sliderCompatPadding;
            }

            // add header buttons to linear layout
            for (int i = i_startIndex; i < i_endIndex; i++)
            {
                LinearLayout headerButtonScrollLayout = null;

                if (i_isLargeButton)
                    headerButtonScrollLayout = (LinearLayout) layoutInflater.inflate(R.layout.large_image_button_scroll, buttonsContainerLinearLayout, false);
                else
                    headerButtonScrollLayout = (LinearLayout) layoutInflater.inflate(R.layout.image_button_scroll, buttonsContainerLinearLayout, false);

                if (headerButtonScrollLayout != null)
                {
                    // set icon
                    ImageView imageView = headerButtonScrollLayout.findViewById(R.id.image);

                    // The image id is set only when a bitmap exists, so icon updates for buttons
                    // that had no image find nothing.
                    if (imageView != null && i_viewData.getHeaderButtonImage(i) != null)
                    {
                        imageView.setImageBitmap(i_viewData.getHeaderButtonImage(i));
                        imageView.setId(HEADER_BUTTONS_IMAGE_IDX_BASE + i);

                        if (i_isRoundedButton)
                        {
                            int color = getButtonFilterColor(i_viewData, i);
                            if (color != 0)
                                imageView.setColorFilter(color);
                        }
                    }

                    final int currentIndex = i;

                    // set on click listener
                    headerButtonScrollLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            i_viewData.didTapHeaderButton(currentIndex);
                        }
                    });

                    if (i_isRoundedButton)
                    {
                        headerButtonScrollLayout.setBackgroundResource(isNightMode ? R.drawable.slider_rounded_button_background_night : R.drawable.slider_rounded_button_background_day);
                        // Only rounded scroll buttons get a container id.
                        headerButtonScrollLayout.setId(HEADER_BUTTONS_CONTAINER_IDX_BASE + i);
                    }
                    buttonsContainerLinearLayout.addView(headerButtonScrollLayout);
                }
            }
        }
    }

    // hides all header butons
    private void hideAllHeaderButtons(LinearLayout i_view)
    {
        // Hides all six row containers in both variants, and the end view.
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_1), i_view.findViewById(R.id.linear_layout_buttons_container_1));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_2), i_view.findViewById(R.id.linear_layout_buttons_container_2));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_3), i_view.findViewById(R.id.linear_layout_buttons_container_3));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_4), i_view.findViewById(R.id.linear_layout_buttons_container_4));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_5), i_view.findViewById(R.id.linear_layout_buttons_container_5));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_6), i_view.findViewById(R.id.linear_layout_buttons_container_6));
        hideView(i_view, R.id.end);
    }

    // hides both chained and linear scroll layouts
    private void hideHeaderButtons(ConstraintLayout i_constraintLayout, LinearLayout i_linearScrollLayout)
    {
        if (i_constraintLayout != null)
            i_constraintLayout.setVisibility(View.GONE);

        if (i_linearScrollLayout != null)
            i_linearScrollLayout.setVisibility(View.GONE);
    }

    // hides any UI element by id
    private void hideView(LinearLayout i_view, int i_id)
    {
        View v = i_view.findViewById(i_id);
        if (v != null)
            v.setVisibility(View.GONE);
    }

    /**
     * Shifts an index by one when button 0 is the social reports button, so cancel index 6 becomes
     * 7.
     */
    private int getHeaderButtonsIndex(CachedViewData i_viewData, int i_originalIndex)
    {
        if (i_viewData != null && i_viewData.getHeaderButtonType(0) == UIGenericViewData.TGenericButtonType.EGBTSocialReports.ordinal())
            return i_originalIndex + 1;

        return i_originalIndex;
    }

    /**
     * Lays out the header's button rows for the header type. It picks the first row's range and
     * style, then a second row, then up to four more rows of three for the default navigation
     * menu. With i_secondTime false it records i_headerView for later reloadData calls.
     * m_headerButtonsTextViews is cleared and rebuilt.
     */
    public void setHeaderButtons(CachedViewData i_viewData, LinearLayout i_headerView, boolean i_secondTime)
    {
        if (i_viewData == null || i_headerView == null)
            return;

        if (!i_secondTime)
            m_headerView = i_headerView;

        int numberOfHeaderButtons = i_viewData.getHeaderButtonsCount();
        // A header without buttons hides every row.
        if (!i_viewData.headerHasButtons() || numberOfHeaderButtons <= 0)
        {
            hideAllHeaderButtons(i_headerView);
            return;
        }

        int headerType = i_viewData.getHeaderType();

        boolean isRoundedButton = false;
        boolean isChainedButton = false;
        boolean hasImageAndTwoTextViews = false;
        boolean noBottomMargin = false;

        m_startIndex = 0;
        m_stopIndex = 0;
        m_buttonsRow = 0;

        boolean isLargeButton = false;
        boolean shouldHideTextViews = false;

        m_headerButtonsTextViews.clear();

        // set first row
        if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) // special case for Location Details view
        {
            m_headerButtonsTextViews.add(null); // first button doesn't have a textview so
            // place null

            // start at index one, the first button is handled apart
            m_startIndex = 1;
            // First row: buttons 1 to 4 as rounded, chained buttons with labels.
            m_stopIndex = m_startIndex + 4;

            isChainedButton = true; // hardcode some parameters for this case
            isRoundedButton = true;

            shouldHideTextViews = false;
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
        {
            // The social reports button has its own container next to the labels, outside the
            // button rows.
            if (i_viewData.getHeaderButtonType(0) == UIGenericViewData.TGenericButtonType.EGBTSocialReports.ordinal() && m_navMenuReportButtonContainer != null)
            {
                m_navMenuReportButtonContainer.setVisibility(View.VISIBLE);

                if (i_viewData.headerButtonIsEnabled(0))
                    m_navMenuReportButtonContainer.setBackgroundResource(R.drawable.rounded_button_orange_background);
                else
                    m_navMenuReportButtonContainer.setBackgroundResource(R.drawable.rounded_button_gray_background);

                ImageView camImage = m_navMenuReportButtonContainer.findViewById(R.id.report_button);

                if (camImage != null)
                    camImage.setImageBitmap(i_viewData.getHeaderButtonImage(0));

                m_navMenuReportButtonContainer.setOnClickListener(view -> {
                    if (i_viewData != null && i_viewData.headerButtonIsEnabled(0))
                        i_viewData.didTapHeaderButton(0);
                });
            }

            // Indexes below 7 (8 with the reports button) hold the six first-line labels and the
            // cancel button, so the rows start after them: four large unlabeled buttons, then
            // three.
            m_startIndex = getHeaderButtonsIndex(i_viewData, 7); // 7 is the base index

            m_stopIndex = m_startIndex + 4;

            isChainedButton = true;
            isLargeButton = true;
            shouldHideTextViews = true;
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal()) // search options view
        {
            // set up variables for chained button mode
            isChainedButton = true;
            shouldHideTextViews = true;
            noBottomMargin = true;
            isLargeButton = true;

            // With 12 buttons and no reports button, the single row covers indexes 7 to 11.
            m_startIndex = getHeaderButtonsIndex(i_viewData, 7);

            if (numberOfHeaderButtons > 7)
                m_stopIndex = Math.max(m_startIndex + 5, numberOfHeaderButtons); // at least 5 buttons from the start index
            else
                m_stopIndex = numberOfHeaderButtons; // 7 or fewer buttons, render all of them
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) // search results
        {
            // Search results show every remaining button in one large-button row.
            m_startIndex = getHeaderButtonsIndex(i_viewData, 7);
            m_stopIndex = numberOfHeaderButtons;

            isLargeButton = true;
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTButtonsArray.ordinal())
        {
            // Button arrays put all buttons in one large-button row.
            m_startIndex = 0;
            m_stopIndex = numberOfHeaderButtons;

            isLargeButton = true;
        }
        else
        {
            // Other headers render rounded chained buttons from the zero range.
            isChainedButton = true;
            isRoundedButton = true;
        }

        // render first row
        renderHeaderButtons(i_viewData, i_headerView, m_buttonsRow, m_startIndex, m_stopIndex, isChainedButton, isRoundedButton, hasImageAndTwoTextViews,
                noBottomMargin, shouldHideTextViews, isLargeButton);

        // if no more buttons are left, hide rest of layout
        if (m_stopIndex >= numberOfHeaderButtons)
        {
            // An empty first range means no header button can be shown, so every row and the end
            // view are hidden.
            if (m_startIndex >= m_stopIndex)
                hideAllHeaderButtons(i_headerView); // special case where we can't construct any header buttons
            else
            {
                hideView(i_headerView, R.id.end);

                // hide both containers of the remaining rows
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_2), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_2));
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_3), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_3));
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_4), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_4));
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_5), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_5));
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_6), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_6));
            }
            return;
        }

        // set second row based on header type that is currently being displayed
        m_buttonsRow++;
        if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
        {
            // Second row of location details: the remaining buttons as icons only, with at least
            // four slots. With 7 buttons the range is 5 up to 9.
            m_startIndex = m_stopIndex;
            m_stopIndex = numberOfHeaderButtons;
            if (numberOfHeaderButtons - m_startIndex < 4) // fewer than 4 buttons left, fill the row up to 4 buttons
            {
                m_stopIndex = m_startIndex + 4;
            }

            shouldHideTextViews = true;
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
        {
            // Second row of the default menu: three rounded buttons, each with an image and two
            // texts.
            m_startIndex = m_stopIndex;
            m_stopIndex = m_startIndex + 3;

            hasImageAndTwoTextViews = true;
            isRoundedButton = true;
            shouldHideTextViews = false;
        }
        else
        {
            // Other types only hide the end view and keep the range as it was.
            hideView(i_headerView, R.id.end);
        }

        // render second row
        renderHeaderButtons(i_viewData, i_headerView, m_buttonsRow, m_startIndex, m_stopIndex, isChainedButton, isRoundedButton, hasImageAndTwoTextViews,
                noBottomMargin, shouldHideTextViews, isLargeButton);

        // render further rows, at most four times, until renderNavigationMenuHeaderButtons returns false
        for (int i = 0; i < 4; i++)
        {
            if (!renderNavigationMenuHeaderButtons(i_viewData, i_headerView, headerType, numberOfHeaderButtons, isChainedButton, isRoundedButton,
                    hasImageAndTwoTextViews, noBottomMargin, shouldHideTextViews, isLargeButton))
                break;
        }
    }

    /**
     * Refreshes the status image of the location-details header when the data has one.
     */
    private void updateTopIconListViewFragment(CachedViewData i_viewData)
    {
        if (withHeaderTopImageView != null && i_viewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()
                && (i_viewData.headerHasStatusImage()))
            withHeaderTopImageView.setImageBitmap(i_viewData.getHeaderStatusImg());
    }

	/**
	 * Re-fits the panel after a list refresh. It updates the navigation header variant, recomputes
	 * collapsed size and anchor point, then per panel state either keeps the state with the new
	 * sizes or moves to the state the header wants. Search results go expanded, most others
	 * anchored. Acts only on the list fragment.
	 */
	private void updateSlider(final ListView listView, final CachedViewData cachedViewData, final boolean bLandscape)
	{
		if (listView == null || cachedViewData == null
				|| !m_parentActivity.getCurrentFragment().equals("ListViewFragment"))
			return;

		final int headerType = cachedViewData.getHeaderType();
		{
			// The search stages switch the first line to the search bar and reset the line heights
			// used below.
			if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal())
			{
				stopCollapseViewTimer();
				updateSearchOptionsHeader(cachedViewData, listView);
			}
			else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal())
			{
				stopCollapseViewTimer();
				updateSearchResultsHeader(cachedViewData, listView);
			}
			else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
			{
				// The default menu rewrites its labels after adjustNavInfoTextsSizes, which
				// measures with sample strings.
				updateNavigationMenuHeader();
				adjustNavInfoTextsSizes();
				updateNavInfoFirstLineTexts(m_cachedViewData);
			}
		}

		final int nCollapsedSize = getCollapsedSizeListViewFragment();
		float anchorPoint = getAnchorPointListViewFragment(listView, bLandscape);
		// In the expanded landscape layout, the anchor is 1.0, the width is reported, and
		// expansion is posted.
		if (bLandscape && m_bShowViewExpandedInLandscape)
		{
			getSlidingUpPaneLayout().setAnchorPoint(1, true, true);
			getSlidingUpPaneLayout().setPanelHeight(nCollapsedSize);
			setSlideViewWidth(m_slideView.getWidth());
			cachedViewData.didUpdateViewLayout();
			Runnable expandPanelRunnable = new Runnable()
			{
				public void run()
				{
					getSlidingUpPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				}
			};
			m_uiHandler.post(expandPanelRunnable);
		}
		else
		{
			SlidingUpPanelLayout.PanelState panelState = m_slidingUpPaneLayout.getPanelState();
			if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED
					|| panelState == SlidingUpPanelLayout.PanelState.EXPANDED)
			{
				m_slidingUpPaneLayout.setPanelHeight(nCollapsedSize);
				m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, false);
				
				// Cleared so the next anchored event posts its height report again.
				hasRunOnceInsidePanelAnchored = false;
				
				if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED)
				{
					// These headers stay expanded after a refresh.
					if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal()
							|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()
							|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()
							|| headerType == UIGenericViewData.THeaderType.EHTUnknown.ordinal())
					{
						return;
					}
					// Location details in portrait drop back to the anchored size.
					if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
					{
						if (!bLandscape)
						{
							resizeView(this.m_topView.getViewId(), TViewSize.EViewSizeMiddle.ordinal());
						}
						return;
					}
				}
				else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED
						&& (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal()
								|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()))
				{
					// Search options and the default menu stay collapsed after a refresh; only the
					// reported height follows the new collapsed size.
					if (bLandscape)
					{
						setSlideViewWidthAndHeight(m_slideView.getWidth(), nCollapsedSize);
					}
					else
					{
						setSlideViewHeight(nCollapsedSize);
					}
					return;
				}

				Runnable setStateRunnable = new Runnable()
				{
					public void run()
					{
						
						// ensure the EXPANDED state for search results list view
						// and ANCHORED for everything else
						if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal())
						{
							m_slidingUpPaneLayout
								.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
							return;
						}
						m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
					}
				};
				// Applied 250 ms later, after the new height and anchor point set above.
				m_uiHandler.postDelayed(setStateRunnable, 250);
			}
			else if (panelState == SlidingUpPanelLayout.PanelState.ANCHORED)
			{
				// Parsed as (search options and expanding allowed) or search results, so search
				// results expand even after the filter was cleared.
				if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal() && m_bCanExpandViewOnRefresh
						|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal())
				{
					m_slidingUpPaneLayout.setPanelHeight(nCollapsedSize);
					m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, false);

					listView.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

					m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

					if (!bLandscape && headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal())
					{
						// In portrait, expanding search options also shows the keyboard for the
						// search field.
						m_parentActivity.setKeyboardVisibilityState(m_navMenuSearch);
					}
					return;
				}
				// The default menu stays anchored, and the list and reported height take its
				// anchored size.
				if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
				{
					m_slidingUpPaneLayout.setPanelHeight(nCollapsedSize);
					m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, false);
					
					if (bLandscape)
					{
						setSlideViewWidthAndHeight(m_slideView.getWidth(), getAnchoredSizeListViewFragment(listView));
					}
					else
					{
						setSlideViewHeight(getAnchoredSizeListViewFragment(listView));
					}
					
					listView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							getAnchoredSizeListViewFragment(listView)));

					return;
				}
				// When the panel's keepAnchorPoint check passes, the list is fitted 500 ms later
				// from the card's top at that time.
				if (m_slidingUpPaneLayout.keepAnchorPoint(nCollapsedSize))
				{
					Runnable resizeRunnable = new Runnable()
					{
						public void run()
						{
							int top = m_slideView.getTop();
							if (top > 0)
							{
								// For example, screen 2000, card top 900 and collapsed height 200
								// give a list height of 900.
								int height = getScreenSize()[1] - top - nCollapsedSize;
									listView.setLayoutParams(new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, height));
							}
							if (bLandscape)
							{
								setSlideViewWidthAndHeight(m_slideView.getWidth(), getScreenSize()[1] - top);
							}
							else
							{
								setSlideViewHeight(getScreenSize()[1] - top);
							}
							cachedViewData.didUpdateViewLayout();

							return;
						}
					};
					m_uiHandler.postDelayed(resizeRunnable, 500);					
				}
				else
				{
					// fit the list into the space below the current top of the slide view
					int top = m_slideView.getTop();
					// Otherwise the fit is done now; a top of 0 leaves the list as it is.
					if (top > 0)
					{
						int height = getScreenSize()[1] - top - nCollapsedSize;
						listView.setLayoutParams(
								new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					}
					
					Runnable updateLayoutRunnable = new Runnable() {
					
						@Override
						public void run() {
							
							cachedViewData.didUpdateViewLayout();
							
						}
					};
					
					m_uiHandler.postDelayed(updateLayoutRunnable, 0);
				}
			}
		}
	}

	/**
	 * Sets the location title and fixes its height to the measured text height. The flag passed by
	 * callers is the landscape flag, and it hides the top image only together with the expanded
	 * landscape layout.
	 */
	private void updateHeaderTitleListViewFragment(final CachedViewData cachedViewData, boolean bForceHideHeaderTopImage)
	{
		if (withHeaderTopImageView != null)
		{
			withHeaderTopImageView
					.setVisibility((bForceHideHeaderTopImage && m_bShowViewExpandedInLandscape) ? View.GONE : View.VISIBLE);
		}

		if (cachedViewData != null && cachedViewData.hasHeader() && locationTitleTextView != null)
		{
			if (cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
			{
				int topMargintHeaderTitle = UIUtils.SliderHeights.topMarginHeaderTitle.size;
				int headerLines = cachedViewData.getHeaderDescriptionLinesCount();
				
				boolean isTwoLineTitle = (headerLines > 0);
				
				int exitBackButtonWidth = 0;
				
				if ( exitBackButtonHeader != null && exitBackButtonHeader.getVisibility() == View.VISIBLE )
					exitBackButtonWidth = UIUtils.ListItemSizes.mediumHeight.size;
				
				int directionsButtonHeaderWidth = 0;
				
				if ( directionsButtonHeader != null && directionsButtonHeader.getVisibility() == View.VISIBLE )
					directionsButtonHeaderWidth = UIUtils.ListItemSizes.mediumHeight.size;
					
				locationTitleTextView.setText(cachedViewData.getHeaderTitle());

				// Width left beside the back and directions buttons, minus 3 mm. For example, 1000
				// - 120 - 120 - 50 gives 710 px.
				int maxTextWidth = m_availableWidth - exitBackButtonWidth - directionsButtonHeaderWidth
						- UIUtils.getSizeInPixelsFromMM(3);

				locationTitleHeight = SliderUtils.getTextHeight(locationTitleTextView, maxTextWidth);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, locationTitleHeight);
				layoutParams.rightMargin = 0;
				
				// The top margin is added only when description lines follow the title.
				if (isTwoLineTitle)
					layoutParams.topMargin = topMargintHeaderTitle;

				layoutParams.bottomMargin = 0;
				
				locationTitleTextView.setLayoutParams(layoutParams);
				
				if (ThemeManager.areNightColorsSet())
					locationTitleTextView.setTextColor(Color.WHITE);
				else
					locationTitleTextView.setTextColor(Color.DKGRAY);							
			}
		}
	}

	/**
	 * Rebuilds the location description row: joins the native lines into one text, measures its
	 * height for the available width and stores it in heightForFirstLine for the height
	 * calculations.
	 */
	private void updateDescriptionTextListViewFragment(final CachedViewData cachedViewData, boolean bForceHide)
	{
		if (descriptionFirstLine != null && verticalLayoutRows != null && cachedViewData != null)
		{
			if (cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
			{
				// The container is cleared before descriptionFirstLine is added again, so the same
				// view is never added twice.
				verticalLayoutRows.removeAllViews();

				int headerLines = cachedViewData.getHeaderDescriptionLinesCount();
				if (headerLines > 0)
				{
					verticalLayoutRows.setVisibility(View.VISIBLE);

					TextView displayText = (TextView) descriptionFirstLine.findViewById(R.id.text_view_adress);

					if (displayText != null)
					{
						// Lines are joined with comma and space; "12 Main" and "Town" become "12
						// Main, Town".
						StringBuilder builder = new StringBuilder(cachedViewData.getHeaderDescriptionLine(0));
						
						for (int i = 1; i < headerLines; ++i)
						{
							builder.append(", ");
							builder.append(cachedViewData.getHeaderDescriptionLine(i));							
						}

						String locationDescription = builder.toString();
						
						// get the width for the first line
						int exitBackButtonWidth = 0;
						if (this.exitBackButtonHeader != null && this.exitBackButtonHeader.getVisibility() == View.VISIBLE)
							exitBackButtonWidth = UIUtils.ListItemSizes.mediumHeight.size;
						
						int directionsButtonHeaderWidth = 0;
									
						if ( directionsButtonHeader != null && directionsButtonHeader.getVisibility() == View.VISIBLE )
							directionsButtonHeaderWidth = UIUtils.ListItemSizes.mediumHeight.size;
													
						int maxTextWidth = m_availableWidth - exitBackButtonWidth - directionsButtonHeaderWidth
								- UIUtils.getSizeInPixelsFromMM(3);

						displayText.setText(locationDescription);
						displayText.setGravity(Gravity.BOTTOM);

						if (ThemeManager.areNightColorsSet())
							displayText.setTextColor(Color.WHITE);
						else
							displayText.setTextColor(Color.DKGRAY);
									
						heightForFirstLine = SliderUtils.getTextHeight(displayText, maxTextWidth);
								
						descriptionFirstLine
							.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightForFirstLine));
					}										

					verticalLayoutRows.addView(descriptionFirstLine);					
				}
				else
					verticalLayoutRows.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Finds the overview container inside the fragment view and stores it, so later image
	 * callbacks can check it before updating.
	 */
	public void updateHeaderOverviewInfoListViewFragment(final CachedViewData cachedViewData, LinearLayout locationDetailsFragmentView)
	{
		if (cachedViewData != null && locationDetailsFragmentView != null)
		{
			if (cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
			{
				// get view container 
				overviewContainer = (LinearLayout)locationDetailsFragmentView.findViewById(R.id.overview_info);				
				if (overviewContainer != null)
					updateHeaderOverviewInfoListViewFragment(cachedViewData);				
			}
		}		
	}

	/**
	 * Fills the location-details overview: image strip, title (blue and tappable when a link
	 * exists) and description folded to five lines. The container is hidden when none of these has
	 * content.
	 */
	public void updateHeaderOverviewInfoListViewFragment(final CachedViewData cachedViewData)
	{
		if (cachedViewData != null)
		{
			if (cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
			{
				if (overviewContainer != null)
				{
					// Reset first, so the panel holds the image strip as horizontal scroller only
					// when one is shown.
					getSlidingUpPaneLayout().setHorizontalScrollableView(null);

					// check information is available
					boolean infoExists = cachedViewData.headerHasOverviewInfo();					

					if (infoExists)
					{
						boolean contentExists = false;

						// populate images
						RecyclerView recyclerViewOverviewImages = (RecyclerView) overviewContainer.findViewById(R.id.overview_image_list);
						if (recyclerViewOverviewImages != null)
						{
							if (cachedViewData.getHeaderOverviewImagesCount() > 0)
							{
								contentExists = true;

								recyclerViewOverviewImages.setVisibility(View.VISIBLE);
								recyclerViewOverviewImages.setMinimumHeight(cachedViewData.getHeaderOverviewImageHeight());
							}
							else
								recyclerViewOverviewImages.setVisibility(View.GONE);

							// The divider is added only once per RecyclerView.
							if (recyclerViewOverviewImages.getItemDecorationCount() == 0)
								recyclerViewOverviewImages.addItemDecoration(new DividerItemDecoration(m_parentActivity, DividerItemDecoration.HORIZONTAL));
							// A new adapter per update starts with all request and loaded flags
							// false, so images are requested again.
							m_overviewImageListAdapter = new RecyclerViewHorizontalListAdapter(cachedViewData);

							LinearLayoutManager layoutManager = new LinearLayoutManager(m_parentActivity, LinearLayoutManager.HORIZONTAL, false);
							recyclerViewOverviewImages.setLayoutManager(layoutManager);
							recyclerViewOverviewImages.setAdapter(m_overviewImageListAdapter);

							getSlidingUpPaneLayout().setHorizontalScrollableView(recyclerViewOverviewImages);
						}
						String url = cachedViewData.getHeaderOverviewURL();
						boolean hasUrl = url != null && url.length() > 0;
						int tappableColor = Color.BLACK;
						if (ThemeManager.areNightColorsSet())
							tappableColor = Color.WHITE;
						
						// populate title if it exists
						TextView textViewOverviewInfoTitle = (TextView) overviewContainer.findViewById(R.id.overview_info_title);
						if (textViewOverviewInfoTitle != null)
						{
							String overviewTitle = cachedViewData.getHeaderOverviewTitle();
							if (overviewTitle != null && overviewTitle.length() > 0)
							{
								contentExists = true;
								
								textViewOverviewInfoTitle.setVisibility(View.VISIBLE);
								textViewOverviewInfoTitle.setText(overviewTitle);
								// A link turns the title blue and makes it tappable; otherwise it
								// takes the theme color with no click handler.
								textViewOverviewInfoTitle.setTextColor(hasUrl ? BLUE_COLOR : tappableColor);
								
								if (hasUrl)
								{
									textViewOverviewInfoTitle.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											cachedViewData.didTapHeaderOverviewLink();
										}										
									});
								}
								else
								{
									textViewOverviewInfoTitle.setOnClickListener(null);
								}
							}
							else
								textViewOverviewInfoTitle.setVisibility(View.GONE);
						}

						// populate description if it exists
						TextView textViewOverviewInfoDescription = (TextView) overviewContainer.findViewById(R.id.overview_info_description);

						if (textViewOverviewInfoDescription != null)
						{
							String overviewDescription = cachedViewData.getHeaderOverviewDescription();

							if (overviewDescription != null && overviewDescription.length() > 0)
							{
								contentExists = true;
								
								textViewOverviewInfoDescription.setVisibility(View.VISIBLE);
								textViewOverviewInfoDescription.setText(overviewDescription);
								textViewOverviewInfoDescription.setMaxLines(5);
								textViewOverviewInfoDescription.setTextColor(tappableColor);								
								textViewOverviewInfoDescription.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (v == null || !(v instanceof TextView))
											return;
										
										TextView tview = (TextView)v;
										
										// A tap toggles between five lines and unlimited lines;
										// any limit below 10 counts as folded.
										if (tview.getMaxLines() < 10)
											tview.setMaxLines(Integer.MAX_VALUE);
										else
											tview.setMaxLines(5);
									}
								});
							}
							else
								textViewOverviewInfoDescription.setVisibility(View.GONE);
						}

						// The container stays visible only if at least one part was filled.
						overviewContainer.setVisibility(contentExists ? View.VISIBLE : View.GONE);
					}
					else
						overviewContainer.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Computes the header heights the size getters read. Location details take title, description
	 * and button-row heights. Search headers take the second-line height from the button count,
	 * and only when canExpandViewOnRefresh is true.
	 */
	public void initViewHeightsListViewFragment(CachedViewData cachedViewData,
                                                ListView listView, boolean canExpandViewOnRefresh) {
		if (cachedViewData == null) {
			return;
		}
		
		// will need the header type in order to create the right row layout for each element in ListViewFragment
		int headerType = cachedViewData.getHeaderType();
		if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails
				.ordinal()) {
			int topMarginHeaderTitle ;
			// Landscape drops the title top margin.
			if(isInLandscape()){
				topMarginHeaderTitle = 0;
			}
			else{
				topMarginHeaderTitle = UIUtils.SliderHeights.topMarginHeaderTitle.size;
			}

			// A header without description lines adds the slider margin under the title instead.
			if (cachedViewData.getHeaderDescriptionLinesCount() == 0) {
				listViewFragmentTopLayout = topMarginHeaderTitle + locationTitleHeight + UIUtils.SliderHeights.sliderMargin.size;

			} else {
				listViewFragmentTopLayout = topMarginHeaderTitle + locationTitleHeight;
			}

			listViewFragmentDescriptionLayout = getHeaderDescriptionTextView(cachedViewData);
			bottomMarginListViewFragment  = UIUtils.SliderHeights.sliderMargin.size;
			heightForEachLayoutOfButtons = UIUtils.SliderHeights.sliderItemHeight.size + bottomMarginListViewFragment;
		} else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
				.ordinal()
				|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
						.ordinal())
		
		{
			// update so that we have correct values in m_navMenuSecondLineHeight
			if(canExpandViewOnRefresh){
				// More than 7 buttons means the second line is one button row; otherwise it takes
				// the height of the first list rows.
				if (cachedViewData.getHeaderButtonsCount() > 7) {
					m_navMenuSecondLineHeight = UIUtils.ListItemSizes.mediumHeight.size;
				}
				else{
					m_navMenuSecondLineHeight = getHeightForFirstRows(listView);
				}
			}
		}
	}

	/**
	 * Returns the line height measured by updateDescriptionTextListViewFragment, or 0 when there
	 * are no description lines.
	 */
	private int getHeaderDescriptionTextView( final CachedViewData cachedViewData) {
		
		if (cachedViewData.getHeaderDescriptionLinesCount() == 0) {
			return 0;
		} else {

			return heightForFirstLine;
		}

	}

	/**
	 * Binds the address container and inflates a fresh first-line row, then fills it with the
	 * current description.
	 */
	public void updateDescriptionTextListViewFragment(
			RelativeLayout view, final Activity activity,
			CachedViewData cachedViewData) {
		int headerType = cachedViewData.getHeaderType();
		if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails
				.ordinal()) {
			verticalLayoutRows = (LinearLayout) view
					.findViewById(R.id.location_address_layout);

			descriptionFirstLine = (LinearLayout) activity
					.getLayoutInflater().inflate(
							R.layout.location_adress_single_row, view, false);

			updateDescriptionTextListViewFragment(cachedViewData, isInLandscape());
		}

	}

	/**
	 * The six first-line labels come from buttons 0 to 5, or 1 to 6 when button 0 is the social
	 * reports button.
	 */
	private void updateNavInfoFirstLineTexts(final CachedViewData cachedViewData) {
		if (cachedViewData != null) {
			int startButtonIndex = 0;
			if (cachedViewData
					.getHeaderButtonType(0) == UIGenericViewData.TGenericButtonType.EGBTSocialReports
					.ordinal()) {
				startButtonIndex = 1;
			}
			if (m_navMenuETAText != null) {
				m_navMenuETAText.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 0));
			}
			if (m_navMenuETAUnit != null) {
				m_navMenuETAUnit.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 1));
			}
			if (m_navMenuTripDurationText != null) {
				m_navMenuTripDurationText.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 2));
			}
			if (m_navMenuTripDurationUnit != null) {
				m_navMenuTripDurationUnit.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 3));
			}
			if (m_navMenuDistanceText != null) {
				m_navMenuDistanceText.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 4));
			}
			if (m_navMenuDistanceUnit != null) {
				m_navMenuDistanceUnit.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 5));
			}
		}
	}

	/**
	 * Adds clear-button and tap handling to a search box. A press on the end drawable clears the
	 * text and is consumed. A short press elsewhere is passed on as a click when a listener is
	 * given.
	 */
	public void setSearchBoxOnTouchListener(final EditText searchBox, final View.OnClickListener onClickListener) {
		searchBox.setOnTouchListener(new View.OnTouchListener() {
			
			private float m_lastDownX = -1f;
			private float m_lastDownY = -1f;
			private long m_lastDownTimeMs = -1;
			private boolean m_didTouchClearFilterButton = false;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	// Compound drawables are ordered left, top, right, bottom, so left-to-right
		        	// scripts test the right drawable and right-to-left scripts test the left one.
		        	final Drawable xFilterClearDrawable [] = searchBox.getCompoundDrawables();
		        	if (UIUtils.IS_LTR_SCRIPT) {
			        	if (xFilterClearDrawable != null &&
			        		xFilterClearDrawable.length > 2 &&
			        		xFilterClearDrawable[2] != null &&
			        		xFilterClearDrawable[2].getBounds() != null &&
			        		event.getX() >= (searchBox.getRight() - xFilterClearDrawable[2].getBounds().width())) {
			        		searchBox.setText(""); //clear filter
			        		// Clearing the filter blocks the next refresh from expanding the
			        		// search panel.
			        		m_bCanExpandViewOnRefresh =  false;
			        		m_didTouchClearFilterButton = true;
			        		return true; //consume event
			        	}
		        	}
		        	else {
		        		if (xFilterClearDrawable != null &&
		        				xFilterClearDrawable.length > 2 &&
		        				xFilterClearDrawable[0] != null &&
		        				xFilterClearDrawable[0].getBounds() != null &&
		        				event.getX() <= (searchBox.getLeft() + xFilterClearDrawable[0].getBounds().width())) {
		        			searchBox.setText(""); //clear filter
		        			m_bCanExpandViewOnRefresh =  false;
		        			m_didTouchClearFilterButton = true;
		        			return true; //consume event
		        		}
		        	}
		        	if (onClickListener != null) {
		        		//record where the search box is touched and when
		        		m_lastDownX = event.getX();
		        		m_lastDownY = event.getY();
		        		m_lastDownTimeMs = System.currentTimeMillis();
		        	}
		        }
		        else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	if (onClickListener != null) {
				        //check if the finger is still in previously recorded area
				        //so presume it is click event
				        final float MAX_TAP_DISTANCE = UIUtils.getSizeInPixelsFromMM(2);
				        // Counts as a click when the finger moved no more than 2 mm on either axis
				        // and lifted within 400 ms.
				        if (Math.abs(m_lastDownX - event.getX()) <= MAX_TAP_DISTANCE &&
				        	Math.abs(m_lastDownY - event.getY()) <= MAX_TAP_DISTANCE) {
				        	final long CLICK_DELTA_TIME_MS = 400;
				        	final long timeDeltaMs = System.currentTimeMillis() - m_lastDownTimeMs;
				        	if (timeDeltaMs < CLICK_DELTA_TIME_MS) {
				        		//the event is inside the area of the recorded event down
				        		//and is not very different in time, then this is click
				        		onClickListener.onClick(v);
				        	}
				        }
				        m_lastDownX = -1f;
				        m_lastDownY = -1f;
				        m_lastDownTimeMs = -1;
		        	}
		        	// The up event that ends a clear-button press is consumed as well.
		        	if (m_didTouchClearFilterButton) {
		        		m_didTouchClearFilterButton = false;
		        		return true;
		        	}
		        }
		        // Returning false lets the text field handle the touch as usual.
		        return false;
			}
		});
	}

	/**
	 * Switches the navigation header to its default look: shows the six labels with theme or
	 * native colors and gives them consecutive generated ids. The reports button is shown only
	 * when button 0 is the reports button. Recomputes both line heights.
	 */
	private void updateNavigationMenuHeader() {
		
		int timerTextColor;
		if (ThemeManager.areNightColorsSet()) {
			timerTextColor = Color.WHITE;
		}
		else {
			timerTextColor = Color.BLACK;
		}

		int index = HEADER_BUTTONS_TEXT_IDX_BASE;
		// The index comes back as 2 unless button 0 is the reports button, so hasHeaderButtons is
		// true exactly when the reports button exists.
		int tripDurationButtonIndex = getHeaderButtonsIndex(m_cachedViewData, 2);
		final int tripDurationColor = m_cachedViewData.getHeaderButtonLabelForegroundColor(tripDurationButtonIndex);
		final int tripDurationColorComponents = Color.argb(UIUtils.GEMA_COLOR(tripDurationColor),
				UIUtils.GEMR_COLOR(tripDurationColor), UIUtils.GEMG_COLOR(tripDurationColor), UIUtils.GEMB_COLOR(tripDurationColor));
		final boolean hasHeaderButtons = (tripDurationButtonIndex != 2);
		if (m_navMenuSearchBarContainer != null)
			m_navMenuSearchBarContainer.setVisibility(View.GONE);
		if (m_navMenuReportButtonContainer != null) {
			if (hasHeaderButtons){
				m_navMenuReportButtonContainer.setVisibility(View.VISIBLE);
			}
			else
				m_navMenuReportButtonContainer.setVisibility(View.GONE);
		}
		if (m_navMenuETAText != null) {
			m_navMenuETAText.setVisibility(View.VISIBLE);
			m_navMenuETAText.setTextColor(timerTextColor); 
			// Ids are assigned in order from 300: ETA text, ETA unit, trip text, trip unit,
			// distance text, distance unit.
			m_navMenuETAText.setId(index++);
		}
		if (m_navMenuETAUnit != null) {
			m_navMenuETAUnit.setVisibility(View.VISIBLE);
			m_navMenuETAUnit.setTextColor(timerTextColor); 
			m_navMenuETAUnit.setId(index++);
		}
		if (m_navMenuTripDurationText != null) {
			m_navMenuTripDurationText.setVisibility(View.VISIBLE);
			m_navMenuTripDurationText.setTextColor(tripDurationColorComponents);
			m_navMenuTripDurationText.setId(index++);
		}
		if (m_navMenuTripDurationUnit != null) {
			m_navMenuTripDurationUnit.setVisibility(View.VISIBLE);
			m_navMenuTripDurationUnit.setTextColor(tripDurationColorComponents);
			m_navMenuTripDurationUnit.setId(index++);
		}
		if (m_navMenuDistanceText != null) {
			m_navMenuDistanceText.setVisibility(View.VISIBLE);
			m_navMenuDistanceText.setTextColor(timerTextColor);
			m_navMenuDistanceText.setId(index++);
		}
		if (m_navMenuDistanceUnit != null) {
			m_navMenuDistanceUnit.setVisibility(View.VISIBLE);
			m_navMenuDistanceUnit.setTextColor(timerTextColor);
			m_navMenuDistanceUnit.setId(index++);
		}
		if (m_navMenuCancel != null) {
			m_navMenuCancel.setVisibility(View.GONE);
		}
		updateNavInfoFirstLineTexts(m_cachedViewData);
		// First line height is the larger of the label height and the reports icon plus padding,
		// plus padding again. For example, text 70, icon 96 and padding 16 give max(70, 112) =
		// 112, then 128 on API 21 and above.
		m_navMenuFirstLineHeight = Math.max(SliderUtils.getTextHeight(m_navMenuETAText, Integer.MAX_VALUE), 
											hasHeaderButtons ? 
												(UIUtils.SliderHeights.reportButtonIconSize.size + m_sliderCompatPadding) : 0);
		m_navMenuFirstLineHeight += Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 
				m_sliderCompatPadding : m_sliderCompatPadding * 2;	
		m_navMenuSecondLineHeight = UIUtils.ListItemSizes.mediumHeight.size + UIUtils.IconSizes.headerContentImage.size
				+ m_sliderCompatPadding * 3 + UIUtils.getSizeInPixelsFromRes(R.dimen.mediumTextSize);
	}
	
	/**
	 * Switches the navigation header to the search bar: hides labels and reports button, shows
	 * search bar and cancel, and sets the line heights for this stage.
	 */
	private void updateSearchOptionsHeader(final CachedViewData cachedViewData, final ListView listView) {
		if (m_navMenuReportButtonContainer != null) {
			if (m_navMenuReportButtonContainer.getVisibility() == View.VISIBLE) {
				m_navMenuReportButtonContainer.setVisibility(View.GONE);
			}
		}
	
		if (m_navMenuETAText != null) {
			m_navMenuETAText.setVisibility(View.GONE);
		}
		if (m_navMenuETAUnit != null) {
			m_navMenuETAUnit.setVisibility(View.GONE);
		}
		if (m_navMenuTripDurationText != null) {
			m_navMenuTripDurationText.setVisibility(View.GONE);
		}
		if (m_navMenuTripDurationUnit != null) {
			m_navMenuTripDurationUnit.setVisibility(View.GONE);
		}
		if (m_navMenuDistanceText != null) {
			m_navMenuDistanceText.setVisibility(View.GONE);
		}
		if (m_navMenuDistanceText != null) {
			m_navMenuDistanceText.setVisibility(View.GONE);
		}
		if (m_navMenuDistanceUnit != null) {
			m_navMenuDistanceUnit.setVisibility(View.GONE);
		}
		if (m_navMenuSearchBarContainer != null) {
			m_navMenuSearchBarContainer.setVisibility(View.VISIBLE);
		}
		if (m_navMenuCancel != null) {
			m_navMenuCancel.setVisibility(View.VISIBLE);
		}
		// First line fits the search bar plus three paddings; the anchored extra is one button
		// row.
		m_navMenuFirstLineHeight = UIUtils.getSizeInPixelsFromRes(R.dimen.nav_info_second_line_height) + m_sliderCompatPadding * 3;
		m_navMenuSecondLineHeight = UIUtils.ListItemSizes.mediumHeight.size + m_sliderCompatPadding;
	}
	
	private void updateSearchResultsHeader(final CachedViewData cachedViewData, final ListView listView) {
		updateSearchOptionsHeader(cachedViewData, listView);
		// With exactly 7 buttons there is no button row, so the extra height becomes the first
		// list rows.
		if (cachedViewData.getHeaderButtonsCount() == 7) {
			//recalculate 2nd line height here to fit all the available free space
			m_navMenuSecondLineHeight = getHeightForFirstRows(listView);
		}
	}
	
	/**
	 * Binds the back or close button. The back stack count is captured when the header is built,
	 * so a count above 2 pops one view and otherwise the whole panel closes.
	 */
	private void setExitBackButton(final RelativeLayout view) {
		exitBackButtonHeader = (ImageButton) view.findViewById(R.id.exit_back_button_header);
		if (exitBackButtonHeader != null) {
			final int backStackCount = m_parentActivity.getBackStackEntryCount();
			setExitBackButtonImage(backStackCount);
			// Enlarges the touch area by 5 mm.
			SliderUtils.extendTouchableArea(exitBackButtonHeader, UIUtils.getSizeInPixelsFromMM(5));

			exitBackButtonHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					if (backStackCount > 2) {
						m_parentActivity.popBackStack(false, true);
					} else {
						closePanel();
					}

				}

			});
		}
	}
	/**
	 * More than two back stack entries show a back arrow; otherwise a close icon, each in the
	 * theme variant.
	 */
	public void setExitBackButtonImage(int backStackCount) {
		if (exitBackButtonHeader != null) {
			if (backStackCount > 2) {
				exitBackButtonHeader
                        .setBackgroundResource(ThemeManager.areNightColorsSet() ?
                                R.drawable.ic_arrow_back_white_24dp : R.drawable.ic_arrow_back_gray_24dp);
			} else {
				exitBackButtonHeader.setBackgroundResource(ThemeManager.areNightColorsSet() ?
                    R.drawable.ic_highlight_off_white_36dp : R.drawable.ic_highlight_off_gray_36dp);
			}
		}

	}

	/**
	 * Leaves the search stage: hides the keyboard, clears the text and filter, blocks the next
	 * refresh from expanding, then taps the cancel button (index 6, or 7 with the reports button).
	 */
	public void didTapNavigationMenuCancelButton(final CachedViewData cachedViewData) {
		if (cachedViewData != null) {
			m_parentActivity.hideKeyboard(m_navMenuSearch);
			if (m_navMenuSearch != null) {
				Editable text = m_navMenuSearch.getText();
				if (text != null) {
					final String s = text.toString();
					if (s != null && s.length() > 0) {
						m_navMenuSearch.setText("");
					}
				}
				cachedViewData.didChangeFilterValue("");
				m_bCanExpandViewOnRefresh =  false;
			}
			cachedViewData.didTapHeaderButton(getHeaderButtonsIndex(cachedViewData, 6));
		}
	}


    /**
     * This method is used to update any text in the upper part of the ListView
     * fragment. By default it sets the logo picture and adds the back button to the
     * list view fragment.
     */
    public void updateTopViewListViewFragment(RelativeLayout transparentContainer, ListView listView,
                                              final CachedViewData data) {
        if (data == null) {
            return;
        }

        // Binds header widgets by header type; the fields set here are the ones the later header
        // update methods write to.
        int headerType = data.getHeaderType();
        // default header view
        if (headerType == UIGenericViewData.THeaderType.EHTButtonsArray.ordinal()
                || headerType == UIGenericViewData.THeaderType.EHTUnknown.ordinal()) {
            // setting the go back button
            setExitBackButton(transparentContainer);

            // Button arrays and unknown headers get only the back button and top image.
            withHeaderTopImageView = (ImageView) transparentContainer
                    .findViewById(R.id.logo_picture_location);

            // other header view
        } else if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {

            locationTitleTextView = (TextView) transparentContainer
                    .findViewById(R.id.location_name_textview);
            withHeaderTopImageView = (ImageView) transparentContainer
                    .findViewById(R.id.logo_picture_location);

            setExitBackButton(transparentContainer);

            directionsButtonHeader = (ImageView) transparentContainer
                    .findViewById(R.id.button_slide_right);

            // Button 0 is the directions button, tinted blue, and tapping its container sends
            // button 0.
            if (directionsButtonHeader != null) {
                directionsButtonHeader.setImageBitmap(data.getHeaderButtonImage(0));
                directionsButtonHeader.setColorFilter(BLUE_COLOR);
                RelativeLayout directionsContainer = (RelativeLayout) transparentContainer
                        .findViewById(R.id.directions_button_container);
                if (directionsContainer != null) {
                    directionsContainer.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            data.didTapHeaderButton(0);
                        }
                    });
                    directionsContainer.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.drawable.slider_rounded_button_background_night
                            : R.drawable.slider_rounded_button_background_day);
                }
            }

            // Title and icon are filled as soon as the widgets are bound.
            updateHeaderTitleListViewFragment(data, isInLandscape());
            updateTopIconListViewFragment(data);

        }
        // in case the navigation menu is on
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()
                || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
                .ordinal()
                || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
                .ordinal()) {

            // The three navigation stages share one layout and differ in what is shown.
            boolean bIsDefault = headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault
                    .ordinal();
            boolean bIsSearchOptions = headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
                    .ordinal();
            boolean bIsSearchResults = headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
                    .ordinal();
            boolean bIsLTRScript = UIUtils.IS_LTR_SCRIPT;

            withHeaderTopImageView = (ImageView) transparentContainer
                    .findViewById(R.id.logo_picture_location);

            m_navMenuReportButtonContainer = (LinearLayout) transparentContainer
                    .findViewById(R.id.report_button_container);
            // In right-to-left scripts each field is bound to the layout's opposite view, so
            // number and unit swap places.
            m_navMenuETAText = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.eta_text) : transparentContainer
                        .findViewById(R.id.eta_unit));
            m_navMenuETAUnit = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.eta_unit) : transparentContainer
                        .findViewById(R.id.eta_text));
            m_navMenuTripDurationText = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.trip_duration_text) : transparentContainer
                        .findViewById(R.id.trip_duration_unit));
            m_navMenuTripDurationUnit = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.trip_duration_unit) : transparentContainer
                        .findViewById(R.id.trip_duration_text));
            m_navMenuDistanceText = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.distance_text) : transparentContainer
                        .findViewById(R.id.distance_unit));
            m_navMenuDistanceUnit = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.distance_unit) : transparentContainer
                        .findViewById(R.id.distance_text));

            // take the initial text sizes from the XML
            if (!bIsLTRScript) {
                // After the swap the number fields hold the small unit views, so the sizes are
                // read crosswise and reassigned. Numbers get the big size in both directions.
                m_navSmallTextSize = m_navMenuETAText.getTextSize();
                m_navBigTextSize = m_navMenuETAUnit.getTextSize();

                m_navMenuETAText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
                m_navMenuETAUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
                m_navMenuTripDurationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
                m_navMenuTripDurationUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
                m_navMenuDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
                m_navMenuDistanceUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
            } else {
                // Left-to-right layouts already have the right sizes, which are only recorded.
                m_navSmallTextSize = m_navMenuETAUnit.getTextSize();
                m_navBigTextSize = m_navMenuETAText.getTextSize();
            }

            m_navMenuSearchBarContainer = (LinearLayout) transparentContainer
                    .findViewById(R.id.search_bar_container);
            m_navMenuCancel = (Button) transparentContainer.findViewById(R.id.cancel);
            m_navMenuSearch = (EditText) transparentContainer.findViewById(R.id.search);

            // Each stage sets its own visibility and line heights.
            if (bIsDefault) {
                adjustNavInfoTextsSizes();
                updateNavigationMenuHeader();
            } else if (bIsSearchOptions) {
                updateSearchOptionsHeader(data, listView);
            } else if (bIsSearchResults) {
                updateSearchResultsHeader(data, listView);
            }

            if (m_navMenuCancel != null) {
                // The cancel label is the label of button 6, or 7 with the reports button.
                m_navMenuCancel.setText(data.getHeaderButtonLabel(getHeaderButtonsIndex(data, 6)));
                m_navMenuCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        didTapNavigationMenuCancelButton(data);
                    }
                });
            }

            if (m_navMenuSearch != null) {

                if (listView != null) {
                    // Touching the list hides the keyboard; returning false keeps scrolling
                    // working.
                    listView.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            ((InputMethodManager) m_parentActivity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                                            .hideSoftInputFromWindow(m_navMenuSearch.getWindowToken(), 0);
                            return false;
                        }
                    });
                }

                m_parentActivity.setFieldImeOptions(m_navMenuSearch);
                m_parentActivity.setEditTextIcons(m_navMenuSearch, data.getFilterIconId(), true);
                m_navMenuSearch.setText(data.getFilter());
                m_navMenuSearch.setHint(data.getFilterHint());
                // Padding sits on the text's leading side.
                if (UIUtils.IS_LTR_SCRIPT) {
                    m_navMenuSearch.setPadding(UIUtils.getSizeInPixels(5), 0, 0, 0);
                } else {
                    m_navMenuSearch.setPadding(0, 0, UIUtils.getSizeInPixels(5), 0);
                }
                if (!ThemeManager.areNightColorsSet()) {
                    m_navMenuSearch.setTextColor(Color.DKGRAY);
                } else {
                    m_navMenuSearch.setBackground(m_parentActivity.getResources().getDrawable(
                            R.drawable.rounded_edge_background_night));
                }

                AppUtils.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        m_navMenuSearch.setOnEditorActionListener(new OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Key events other than key-down are consumed only for Enter.
                                if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                                    return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                                }

                                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null)
                                        || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                    // Submit on the search action, a null event, or Enter. The
                                    // keyboard is hidden only when the data returns true.
                                    boolean bDoNotLockHub = data.onPushKeyboardSubmitButton();
                                    if (bDoNotLockHub) {
                                        ((InputMethodManager) m_parentActivity
                                                .getSystemService(Context.INPUT_METHOD_SERVICE))
                                                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }

                                    return true;
                                }
                                return false;
                            }
                        });

                        m_navMenuSearch.addTextChangedListener(new TextWatcher() {

                            // The first text change does not stop the image loader.
                            boolean m_bFirstTime = true;

                            // Posts one filter update 100 ms after the first change of a burst,
                            // carrying the latest text.
                            class TextChangeNotifier implements Runnable {

                                TextChangeNotifier(CharSequence s) {
                                    charSequence = s;
                                }

                                @Override
                                public void run() {
                                    String szNewFilterText = charSequence.toString();
                                    data.didChangeFilterValue(szNewFilterText);
                                    // Cleared so the next edit opens a new 100 ms window.
                                    m_notifier = null;

                                    // If the filter text is reset while the panel is
                                    // collapsed, tap the cancel header button
                                    if (szNewFilterText != null && szNewFilterText.equals("")
                                            && m_slidingUpPaneLayout.getPanelState() == PanelState.COLLAPSED
                                            && m_cachedViewData != null) {
                                        m_cachedViewData
                                        .didTapHeaderButton(getHeaderButtonsIndex(m_cachedViewData, 6));
                                    }
                                }

                                public void setCharSequence(CharSequence s) {
                                    charSequence = s;
                                }

                                public void start() {
                                    // delay makes sure only one request being sent,
                                    // while a common continuous editing is in action
                                    m_uiHandler.postDelayed(this, 100);
                                }

                                private CharSequence charSequence;
                            }

                            public void afterTextChanged(Editable s) {
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                                // Skip the first change; on later changes stop the running image loading tasks.
                                if (!m_bFirstTime) {
                                    data.stopImageLoader();
                                } else {
                                    m_bFirstTime = false;
                                }
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // While a notifier is waiting, later edits only replace its text,
                                // so typing "a" then "ab" within 100 ms sends a single
                                // didChangeFilterValue("ab").
                                if (m_notifier != null)
                                    m_notifier.setCharSequence(s);
                                else
                                    (m_notifier = new TextChangeNotifier(s)).start();
                                // Updates the field icons to match whether the text is empty.
                                int iconResID = data != null ? data.getFilterIconId() : 0;
                                boolean bIsEmpty = s == null || s.length() == 0;

                                m_parentActivity.setEditTextIcons(m_navMenuSearch, iconResID, bIsEmpty);
                            }

                            private TextChangeNotifier m_notifier = null;
                        });

                        // A tap in the default stage moves to search options and asks for the
                        // filter; in the search stages it expands the panel.
                        setSearchBoxOnTouchListener(m_navMenuSearch, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int headerType = data.getHeaderType();
                                // If the nav menu is in "default" stage and the search box clicked
                                if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()) {

                                    // Nav menu goes to "Search Options" stage
                                    updateSearchOptionsHeader(data, listView);

                                    // filter search categories will be shown
                                    data.didTapFilter();
                                } else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
                                        .ordinal()
                                        || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
                                        .ordinal()) {
                                    // If the nav menu is already at "Search Options" stage expand the view
                                    if (m_slidingUpPaneLayout.getPanelState() != PanelState.EXPANDED)
                                        m_slidingUpPaneLayout.setPanelState(PanelState.EXPANDED);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * This method should be called on the onResume method of the main
     * {@link MainMapActivity}. It is used to refresh all the fragments if a new fragment is on
     * the stack.
     */
    public void reloadDataOnResume() {

        // Runs the panel fit that reloadData skipped while the activity was hidden.
        if (isReloadingOnActivityInvisible) {
            if (m_tempCachedViewData != null) {
                boolean bIsLandscape = isInLandscape();
                ListView listView = (ListView) m_parentActivity.findViewById(R.id.list_view);
                if (listView != null) {
                    updateSlider(listView, m_tempCachedViewData, bIsLandscape);
                }
            }
            isReloadingOnActivityInvisible = false;
        }
        // A resume always allows the next refresh to expand again.
        m_bCanExpandViewOnRefresh = true;
    }

    /**
     * Sets the number of views which are going to be present in the
     * {@link CachedViewData} list before calling onResume method.
     */
    public void initializeCachedViewDataListForOnResumeCall() {
        // Recorded before the activity pauses; performSliderOperationsInsideOnResume compares it
        // with the size found on resume.
        m_nInitialViewListSize = m_viewDataList.size();
    }

    /**
     * This method returns the rectangle where the logo picture is to be
     * displayed in the global coordinate system (takes into account the
     * scroll).
     */
    public Rect getTopLogoRect() {
        // Picks the logo of the fragment on top and returns its square area in screen coordinates
        // plus a 2 mm frame. Returns an empty rect when no fragment or logo is known.
        Rect logoRect = new Rect();
        ImageView logo;
        String currentFragmentID = m_parentActivity.getCurrentFragment();

        if (currentFragmentID == null || currentFragmentID.length() <= 0)
            return logoRect;

        Rect visibleRect = new Rect();
        logo = null;
        if (currentFragmentID.equals("ListViewFragment")) {
            logo = withHeaderTopImageView;
        } else if (currentFragmentID.equals("ElevationProfileFragment")) {
            logo = elevationProfileTopImageView;
        } else if (currentFragmentID.equals("PagerFragment")) {
            logo = m_pagerTopImageView;
        }

        if (logo != null) {
            logo.getGlobalVisibleRect(visibleRect);

            if (isInLandscape()) {
                // In landscape the rect is shifted so its center sits on the slider's horizontal
                // center.
                final int middleOfTheSlider = m_slideView.getWidth() / 2;
                final int middleOfImageViewX = (visibleRect.left + visibleRect.right) / 2;
                // In landscape the image view is centered horizontally on the slider
                if (middleOfTheSlider != middleOfImageViewX)
                    visibleRect.offset(middleOfTheSlider - middleOfImageViewX, 0);
            }
            int locationLogoFrameThickness = UIUtils.getSizeInPixelsFromMM(2); // 2mm

            int locationLogoSize = UIUtils.SliderHeights.locationLogoSize.size;
            // For example, visible left 100, top 300, logo 150 and frame 12 give left 88, right
            // 262, top 288 and bottom 462.
            logoRect.left = visibleRect.left - locationLogoFrameThickness;
            logoRect.right = visibleRect.left + locationLogoSize + locationLogoFrameThickness;
            logoRect.top = visibleRect.top - locationLogoFrameThickness;
            // The frame is added at the bottom only when the visible rect is square, so a clipped
            // rect keeps its bottom at the logo edge.
            logoRect.bottom = visibleRect.top + locationLogoSize
                    + (visibleRect.width() != visibleRect.height() ? 0 : locationLogoFrameThickness);

            // On API 17 and below outside full screen, the rect moves up by the status bar height.
            if (Build.VERSION.SDK_INT <= 17 && !GEMApplication.getInstance().isFullScreenMode())
                logoRect.offset(0, -m_parentActivity.getStatusBarHeight());
        }

        return logoRect;
    }

    /**
     * This method sets the ListView's adapter.
     */
    public MergeAdapter setAdapterForListView(ListView listView, CachedViewData data, long nativePtr,
                                              Activity activity) {
        // - check preconditions
        if ((data == null) || (listView == null))
            return null;

        // A new MergeAdapter replaces the previous one and is registered with the native side
        // together with the data for nativePtr.
        m_adapter = new MergeAdapter();

        JNI_Callbacks.registerMapCachedViewData(nativePtr, data);

        JNI_Callbacks.registerMapCurrentAdapter(nativePtr, m_adapter);

        activity.registerForContextMenu(listView);

        // to make the item from the list clickable
        setListViewItemClickListener(listView);

        // Data is reloaded before the first fill, so the list starts from current content.
        data.reloadData();

        updateListView(data, listView);

        return m_adapter;
    }

    /**
     * Builds list content from the data's pending update. Flat lists get one chapter header (when
     * titled or chained) plus one item adapter per chapter, merged. Expandable lists get an
     * expandable adapter with each group's saved state. Fast scroll follows the update.
     */
    private void updateListView(CachedViewData data, ListView listView) {
        // - check preconditions
        if ((listView == null) || (data == null))
            return;

        final boolean isExpandable = data.isExpandable();

        MergeAdapter adapter = null;

        CachedViewData.CachedViewDataUpdate updatedData = data.getUpdatedData();
        if (updatedData != null) {

            if (!isExpandable) {
                boolean bAreColorsNightMode = ThemeManager.areNightColorsSet();

                // Both flags come from the same grouped-resized style.
                boolean bFixedSize = (data.getStyleType() == UIGenericViewData.TViewStyle.EVSGroupedResized);
                boolean bChainedAdapter = (data.getStyleType() == UIGenericViewData.TViewStyle.EVSGroupedResized);
                adapter = new MergeAdapter();

                for (int iChapter = 0; iChapter < updatedData.getChaptersCount(); iChapter++) {
                    CustomAdapter customAdapter = new CustomAdapter(m_parentActivity, data,
                            iChapter, bFixedSize, bChainedAdapter, bAreColorsNightMode);

                    String chapterTitle = updatedData.getChapterTitle(iChapter);
                    // A chapter header is added when the title is not empty, and always in chained
                    // style.
                    if ((chapterTitle.length() > 0) || bChainedAdapter) {
                        adapter.addAdapter(new CustomHeaderAdapter(m_parentActivity, chapterTitle, bChainedAdapter,
                                data, iChapter));
                    }
                    adapter.addAdapter(customAdapter);
                }
            } else if (listView instanceof ExpandableListView) {
                // Expandable lists apply the update here and return before the shared adapter path
                // below.
                data.updateCachedData(updatedData);
                data.clearUpdatedData();

                ExpandableListAdapter customExpendibleListAdapter = new ExpandableListAdapter(
                        m_parentActivity, data);
                ExpandableListView expandableListView = (ExpandableListView) listView;
                expandableListView.setAdapter(customExpendibleListAdapter);
                // Restores each group's expanded or collapsed state from the data.
                for (int i = 0; i < data.getChaptersCount(); i++) {
                    if (data.isChapterExpanded(i))
                        expandableListView.expandGroup(i);
                    else
                        expandableListView.collapseGroup(i);
                }
            }

            boolean isFastScrollEnabled;
            // Fast scroll is enabled only when the update both supports it and turns it on.
            isFastScrollEnabled = updatedData.getSupportFastScroll()
                    && updatedData.getIsFastScrollEnabled();
            listView.setFastScrollEnabled(isFastScrollEnabled);
        }

        if (isExpandable)
            return;

        // The update is applied to the current data when one is set, otherwise to the given data.
        if (m_cachedViewData != null) {
            m_cachedViewData.updateCachedData(updatedData);
            m_cachedViewData.clearUpdatedData();
        } else {
            data.updateCachedData(updatedData);
            data.clearUpdatedData();
        }

        // The shared adapter is emptied and refilled from the new one, so the list keeps the
        // adapter object registered in setAdapterForListView.
        m_adapter.removeData();
        m_adapter.addAllData(adapter);

        listView.setAdapter(m_adapter);

        m_adapter.notifyDataSetChanged();
        // The temporary adapter is emptied after its content was copied.
        adapter.removeData();
    }

	public boolean hasRunInsideOpeningState() {
		return hasRunInsideOpeningState;
	}

	private void setHasRunInsideOpeningState(boolean hasRunInsideOpeningState) {
		this.hasRunInsideOpeningState = hasRunInsideOpeningState;
	}

	/**
	 * Maps a tap to the chapter and index of the CachedViewData.Item at that position; header rows
	 * and other objects are ignored.
	 */
	public void setListViewItemClickListener(final ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				if (null == m_cachedViewData)
					return;

				Object obj = listView.getItemAtPosition(position);
				if (null == obj || !(obj instanceof CachedViewData.Item))
					return;

				CachedViewData.Item e = (CachedViewData.Item) obj;

				m_cachedViewData.onTap(e.chapter, e.index);
			}
		});
	}

	/**
	 * Re-lays the panel after rotation or a multi-window change. It resizes the card, refreshes
	 * the header of the fragment on top, then sets panel height, anchor, content size and state
	 * for the new orientation. The size report to Native is posted after a delay.
	 */
	public void onConfigurationChanged(boolean inLandscape) {
		if (m_slidingUpPaneLayout == null) {
			return;
		}
		// In multi-window mode, the controller's own landscape test replaces the passed flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (m_parentActivity.isInMultiWindowMode()) {
				inLandscape = isInLandscape();
			}
		}

		// Rotation never keeps the old anchor.
		m_keepAnchorPoint = false;
		String activeFragment = m_parentActivity.getCurrentFragment();
		boolean isListViewFragment = activeFragment.equals("ListViewFragment");
		boolean isElevationProfileFragment = activeFragment.equals("ElevationProfileFragment");
		boolean isPagerFragment = activeFragment.equals("PagerFragment");

		SlidingUpPanelLayout.PanelState currentPanelState = m_slidingUpPaneLayout.getPanelState();

		// Card margins and width are recomputed before any height depends on them.
		setSliderLayoutParams(inLandscape);

		// we need to define its anchor and height depending on the
		// visible components
		ListView listView = null;

		ImageView ivLogo = null;

		if (isListViewFragment) {

			listView = (ListView) m_parentActivity.findViewById(R.id.list_view);

			if (m_cachedViewData != null) {

				updateHeaderTitleListViewFragment(m_cachedViewData, inLandscape);

				updateDescriptionTextListViewFragment(m_cachedViewData, inLandscape);

				initViewHeightsListViewFragment(m_cachedViewData, listView, false);

				int headerType = m_cachedViewData.getHeaderType();
				if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()
						|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal()
						|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) {

					// Restores the base sizes before adjustNavInfoTextsSizes shrinks them for the
					// new width.
					if (m_navMenuETAText != null) {
						m_navMenuETAText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
					}
					if (m_navMenuETAUnit != null) {
						m_navMenuETAUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
					}
					if (m_navMenuTripDurationText != null) {
						m_navMenuTripDurationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
					}
					if (m_navMenuTripDurationUnit != null) {
						m_navMenuTripDurationUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
					}
					if (m_navMenuDistanceText != null) {
						m_navMenuDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
					}
					if (m_navMenuDistanceUnit != null) {
						m_navMenuDistanceUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
					}

					adjustNavInfoTextsSizes();

					updateNavInfoFirstLineTexts(m_cachedViewData);

					boolean reportListIcon = (m_cachedViewData
							.getHeaderButtonType(0) == UIGenericViewData.TGenericButtonType.EGBTSocialReports
									.ordinal());
					// Same first-line height rule as updateNavigationMenuHeader, keyed on the
					// reports button.
					m_navMenuFirstLineHeight = Math.max(SliderUtils.getTextHeight(m_navMenuETAText, Integer.MAX_VALUE),
							reportListIcon
									? UIUtils.SliderHeights.reportButtonIconSize.size + m_sliderCompatPadding
									: 0);

					m_navMenuFirstLineHeight += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							? m_sliderCompatPadding
							: m_sliderCompatPadding * 2; // paddings
				}

				if (m_cachedViewData.supportsFiltering()) {
					m_parentActivity.hideKeyboard(m_navMenuSearch);
				}
			}
		} else if (isElevationProfileFragment) {

			ivLogo = (ImageView) m_parentActivity.findViewById(R.id.logo_no_header);

			if (m_elevationProfileData != null) {
				m_elevationProfileData.onConfigChanged(inLandscape);
			}
		} else if (isPagerFragment) {

			ivLogo = (ImageView) m_parentActivity.findViewById(R.id.logo_no_header);

			if (m_topView != null)
				listView = m_topView.getListView();
		}

		if (ivLogo != null) {
			if (inLandscape && m_bShowViewExpandedInLandscape)
				ivLogo.setVisibility(View.GONE);
			else
				ivLogo.setVisibility(View.VISIBLE);
		}

		// The expanded landscape layout sizes content to the full screen height, sets anchor 1.0
		// and expands a collapsed panel; the width is reported after 500 ms.
		if (inLandscape && m_bShowViewExpandedInLandscape) {
			int collapsedSize = 0;
			if (isListViewFragment)
				collapsedSize = getCollapsedSizeListViewFragment();
			else if (isElevationProfileFragment) {
				collapsedSize = getCollapsedSizeElevationProfileFragment();
				ScrollView scrollViewElevationProfile = (ScrollView) m_parentActivity
						.findViewById(R.id.scrollViewElevationProfile);
				if (scrollViewElevationProfile != null)
					scrollViewElevationProfile
							.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
									getScreenSize()[1]));

			} else if (isPagerFragment) {
				collapsedSize = getCollapsedSizePagerFragment();
			}

			if (listView != null)
				listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						getScreenSize()[1]));

			m_slidingUpPaneLayout.setPanelHeight(collapsedSize);
			m_slidingUpPaneLayout.setAnchorPoint(1.0f, true, true);

			if (currentPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
				m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			}

			Runnable r = new Runnable() {
				public void run() {
					if (m_slideView != null && m_slideView.getLayoutParams() != null) {
						setSlideViewWidth(m_slideView.getLayoutParams().width);
						if (m_cachedViewData != null) {
							m_cachedViewData.didUpdateViewLayout();
						}
					}
				}
			};

			m_uiHandler.postDelayed(r, 500);
		} else {
			// Other layouts restart the once-per-pass collapsing report.
			m_bHasRunInsideAnchoredState = false;

			if (listView != null) {
				if (isPagerFragment) {
					int visibleItemsHeight = getHeightForFirstRows(listView);

					float anchorPoint = getAnchorPointPagerFragment(visibleItemsHeight, inLandscape);

					// A collapsed pager keeps its state. The collapsed strip is reported after 500
					// ms.
					if (currentPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {

						listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								inLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT : visibleItemsHeight));
						m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);

						final boolean inLandscape2 = inLandscape;
						Runnable r = new Runnable() {
							public void run() {
								if (inLandscape2) {
									setSlideViewWidthAndHeight(m_slideView.getWidth(), getCollapsedSizeFragNoHeader());
								} else {
									setSlideViewHeight(getCollapsedSizeFragNoHeader());
								}
							}
						};

						m_uiHandler.postDelayed(r, 500);

					} else if (currentPanelState == SlidingUpPanelLayout.PanelState.EXPANDED
							|| currentPanelState == SlidingUpPanelLayout.PanelState.ANCHORED) {

						listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								inLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT : visibleItemsHeight));
						m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);
						// An expanded or anchored panel returns to ANCHORED under the new anchor.
						m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

						final boolean inLandscape2 = inLandscape;
						Runnable r = new Runnable() {
							public void run() {
								if (inLandscape2) {
									if (m_slideView != null && m_slideView.getLayoutParams() != null) {
										// In landscape the stored height is zeroed and only the
										// card width is reported.
										m_nSlideViewHeight = 0;
										setSlideViewWidth(m_slideView.getLayoutParams().width);
									}
								} else {
									setSlideViewHeight(getScreenSize()[1] - m_slideView.getTop());
								}
							}
						};

						// The report waits 500 ms below API 24, otherwise 100 ms.
						m_uiHandler.postDelayed(r, (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 500 : 100));
					}
				} else if (isListViewFragment) {
					// The collapsed list gets the new collapsed height, and the list gets the
					// anchored-minus-collapsed height.
					if (currentPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
						m_slidingUpPaneLayout.setPanelHeight(getCollapsedSizeListViewFragment());
						m_slidingUpPaneLayout.setAnchorPoint(
								getAnchorPointListViewFragment(listView, inLandscape), true, true);

						listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								getAnchoredSizeListViewFragment(listView) - getCollapsedSizeListViewFragment()));

						final boolean inLandscape2 = inLandscape;
						Runnable r = new Runnable() {
							public void run() {
								if (inLandscape2) {
									setSlideViewWidthAndHeight(m_slideView.getWidth(),
											getCollapsedSizeListViewFragment());
								} else {
									setSlideViewHeight(getCollapsedSizeListViewFragment());
								}
								if (m_cachedViewData != null) {
									m_cachedViewData.didUpdateViewLayout();
								}
							}
						};

						m_uiHandler.postDelayed(r, 500);

					} else if (currentPanelState == SlidingUpPanelLayout.PanelState.EXPANDED
							|| currentPanelState == SlidingUpPanelLayout.PanelState.ANCHORED) {

						m_slidingUpPaneLayout.setPanelHeight(getCollapsedSizeListViewFragment());
						m_slidingUpPaneLayout.setAnchorPoint(
								getAnchorPointListViewFragment(listView, inLandscape), true, true);
						listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								getAnchoredSizeListViewFragment(listView) - getCollapsedSizeListViewFragment()));

						m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

						final boolean inLandscape2 = inLandscape;
						Runnable r = new Runnable() {
							public void run() {
								if (inLandscape2) {
									if (m_slideView != null && m_slideView.getLayoutParams() != null) {
										m_nSlideViewHeight = 0;
										setSlideViewWidth(m_slideView.getLayoutParams().width);
									}
								} else {
									setSlideViewHeight(getScreenSize()[1] - m_slideView.getTop());
								}
								if (m_cachedViewData != null) {
									m_cachedViewData.didUpdateViewLayout();
								}
							}
						};

						m_uiHandler.postDelayed(r, (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 500 : 100));
					}
				}
			} else if (isElevationProfileFragment) {
				float anchorPoint = getAnchorPointElevationProfileFragment(inLandscape);
				ScrollView scrollViewElevationProfile = (ScrollView) m_parentActivity
						.findViewById(R.id.scrollViewElevationProfile);
				// The elevation chart keeps its fixed height in portrait and fills the panel in
				// landscape.
				if (currentPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {

					if (scrollViewElevationProfile != null)
						scrollViewElevationProfile
								.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										inLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT
												: m_nElevationProfileChartHeight));

					m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);

					final boolean inLandscape2 = inLandscape;
					Runnable r = new Runnable() {
						public void run() {
							if (inLandscape2) {
								setSlideViewWidthAndHeight(m_slideView.getWidth(),
										getCollapsedSizeElevationProfileFragment());
							} else {
								setSlideViewHeight(getCollapsedSizeElevationProfileFragment());
							}
						}
					};

					m_uiHandler.postDelayed(r, 500);

				} else if (currentPanelState == SlidingUpPanelLayout.PanelState.EXPANDED
						|| currentPanelState == SlidingUpPanelLayout.PanelState.ANCHORED) {

					if (scrollViewElevationProfile != null)
						scrollViewElevationProfile
								.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										inLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT
												: m_nElevationProfileChartHeight));

					m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);
					m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

					final boolean inLandscape2 = inLandscape;
					Runnable r = new Runnable() {
						public void run() {
							if (inLandscape2) {
								if (m_slideView != null && m_slideView.getLayoutParams() != null) {
									m_nSlideViewHeight = 0;
									setSlideViewWidth(m_slideView.getLayoutParams().width);
								}
							} else {
								setSlideViewHeight(getAnchoredSizeElevationProfile());
							}
						}
					};

					m_uiHandler.postDelayed(r, (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 500 : 100));
				}
			}
		}
	}

	public CardView getSlideView() {
		return m_slideView;
	}

	private void setSlideView(CardView slideView) {
		m_slideView = slideView;
	}

	public SlidingUpPanelLayout getSlidingUpPaneLayout() {
		return m_slidingUpPaneLayout;
	}

	/**
	 * Registering hands the panel this controller and the activity.
	 */
	private void setSlidingUpPaneLayout(SlidingUpPanelLayout slidingUpPanelLayout) {
		m_slidingUpPaneLayout = slidingUpPanelLayout;

		m_slidingUpPaneLayout.setSlideViewController(this);
		m_slidingUpPaneLayout.setParentActivity(m_parentActivity);
	}

	public long getViewId() {
		return m_viewId;
	}

	public void setViewId(long viewId) {
		m_viewId = viewId;
	}

	public CachedViewData getCachedViewData() {
		return m_cachedViewData;
	}

	/**
	 * Setting list data clears the elevation and pager references, so isVisible and the fragment
	 * checks see one kind of data.
	 */
	public void setCachedViewData(CachedViewData cachedViewData) {
		m_cachedViewData = cachedViewData;
		if (m_cachedViewData != null) {
			m_elevationProfileData = null;
			m_pagerViewData = null;
		}
	}

	/**
	 * No-op when the id is already current. Otherwise picks the stacked CachedViewData with that
	 * id, or clears the reference when none matches; the other two data references stay as they
	 * were.
	 */
	public void setCachedViewData(long viewId) {
		if (m_cachedViewData != null && m_cachedViewData.getViewId() == viewId)
			return;

		for (int i = 0; i < m_viewDataList.size(); i++) {
			Object obj = m_viewDataList.get(i);
			if (obj == null || !(obj instanceof CachedViewData))
				continue;

			CachedViewData cvd = (CachedViewData) obj;
			if (cvd.getViewId() == viewId) {
				setCachedViewData(cvd);
				return;
			}
		}
		m_cachedViewData = null;
	}

	/**
	 * Setting elevation data clears the list and pager references.
	 */
	public void setElevationProfileData(ElevationViewData elevationProfileData) {
		m_elevationProfileData = elevationProfileData;
		if (m_elevationProfileData != null) {
			m_cachedViewData = null;
			m_pagerViewData = null;
		}
	}

	/**
	 * Setting pager data clears the list and elevation references.
	 */
	public void setPagerViewData(GenericPagerActivityData pagerViewData) {
		m_pagerViewData = pagerViewData;
		if (m_pagerViewData != null) {
			m_elevationProfileData = null;
			m_cachedViewData = null;
		}
	}

	public void setPagerTopViewHeight(int pagerTopViewHeight) {
		m_pagerTopViewHeight = pagerTopViewHeight;
	}

	public void setListTopViewHeight(int listTopViewHeight) {
		m_listTopViewHeight = listTopViewHeight;
	}

    /**
     * Moves the top view to a size: 0 collapses, 1 anchors with freshly computed peek height,
     * anchor and content height, 2 expands. A request for another view is stored for
     * applyPendingViewResize. Nothing happens while the panel is hidden.
     */
    public void resizeView(long viewId, int viewSize) {
        // Every path that sets fragmentView also sets newPanelHeight, so this start value never
        // reaches the layout params.
        int newPanelHeight = Integer.MIN_VALUE + 13;
        int anchoredSize = 0;
        int panelPeekHeight = 0;
        float anchorPoint = 0;
        View fragmentView = null;
        boolean landscapeMode = isInLandscape();

        if (!isVisible())
            return; // nothing to resize if not visible

        if (m_topView != null && m_topView.getViewId() == viewId) {
            String topFragment = m_parentActivity.getCurrentFragment();

            PanelState panelState = m_slidingUpPaneLayout.getPanelState();
            // Collapsing an already collapsed panel returns without reporting a new height.
            if (viewSize == TViewSize.EViewSizeSmall.ordinal()) { // Collapse
                if (panelState != PanelState.COLLAPSED) {
                    stopCollapseViewTimer();
                    m_slidingUpPaneLayout.setPanelState(PanelState.COLLAPSED);
                }
                else
                    return;

                if (topFragment != null) {
                    if (topFragment.equals("PagerFragment")) {
                        int size = m_topView == null ? 0 : getCollapsedSizePagerFragment();
                        if (size > 0) {
                            panelPeekHeight = size;
                        }
                    } else if (topFragment.equals("ListViewFragment")) {
                        panelPeekHeight = getCollapsedSizeListViewFragment();
                    } else if (topFragment.equals("ElevationProfileFragment")) {
                        panelPeekHeight = getCollapsedSizeElevationProfileFragment();
                    }
                }

                // The collapsed footprint is reported only for a known fragment.
                if (panelPeekHeight > 0) {
                    if (landscapeMode) {
                      setSlideViewWidthAndHeight(m_slideView.getWidth(), panelPeekHeight);
                    } else {
                      setSlideViewHeight(panelPeekHeight);
                    }
                }
            } else if (viewSize == TViewSize.EViewSizeMiddle.ordinal()) { // Anchored
                if (panelState != PanelState.ANCHORED) {
                    if (topFragment != null) {
                        if (topFragment.equals("PagerFragment")) {
                            if (m_topView == null) {
                                panelPeekHeight = 0;
                                anchoredSize = 0;
                                anchorPoint = 0;
                            } else {
                                panelPeekHeight = getCollapsedSizePagerFragment();
                                ListView listView = m_topView.getListView();
                                int heightFirstRows = getHeightForFirstRows(listView);
                                fragmentView = listView;

                                anchorPoint = getAnchorPointPagerFragment(heightFirstRows, landscapeMode);

                                // extract calculation for: anchoredSize
                                anchoredSize = getAnchoredSizePagerFragment(heightFirstRows);
                                // For the pager, the content height is the first rows' height.
                                newPanelHeight = heightFirstRows;
                            }
                        } else if (topFragment.equals("ListViewFragment")) {
                            fragmentView = m_parentActivity.findViewById(R.id.list_view);
                            ListView listView = (ListView)fragmentView;

                            anchoredSize = getAnchoredSizeListViewFragment(listView);
                            panelPeekHeight = getCollapsedSizeListViewFragment();
                            // List and elevation content take the anchored-minus-collapsed height;
                            // for example, 600 - 200 gives 400.
                            int heightFirstRows = anchoredSize - panelPeekHeight;
                            anchorPoint = getAnchorPointListViewFragment(listView, landscapeMode);
                            newPanelHeight = heightFirstRows;
                        } else if (topFragment.equals("ElevationProfileFragment")) {
                            fragmentView = m_parentActivity.findViewById(R.id.scrollViewElevationProfile);

                            anchoredSize = getAnchoredSizeElevationProfile();

                            panelPeekHeight = getCollapsedSizeElevationProfileFragment();
                            int heightFirstRows = anchoredSize - panelPeekHeight;
                            anchorPoint = getAnchorPointElevationProfileFragment(landscapeMode);
                            newPanelHeight = heightFirstRows;
                        }
                    }
                    else
                        return;

                    // Without a content view the panel is left unchanged.
                    if (fragmentView != null) {
                        m_slidingUpPaneLayout.setPanelHeight(panelPeekHeight);

                        m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, false);
                        // Content height is not forced in the expanded landscape layout.
                        if(!landscapeMode || !m_bShowViewExpandedInLandscape){
                            ViewGroup.LayoutParams params =
                                new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, newPanelHeight);
                            m_bHasRunInsideExpandedState = false;
                            fragmentView.setLayoutParams(params);
                        }

                        if (landscapeMode)
                          setSlideViewWidthAndHeight(m_slideView.getWidth(), anchoredSize);
                        else
                          setSlideViewHeight(anchoredSize);

                        if(m_cachedViewData != null) {
                            m_cachedViewData.didUpdateViewLayout();
                        }
                        // The state change comes last, after height, anchor and content size.
                        m_slidingUpPaneLayout.setPanelState(PanelState.ANCHORED);
                    }
                } else
                    return;
            } else if (viewSize == TViewSize.EViewSizeLarge.ordinal()) { // Expand
                if (panelState != PanelState.EXPANDED) {
                    m_slidingUpPaneLayout.setPanelState(PanelState.EXPANDED);
                }
            }
        } else {
            // Remembered until the view becomes the top view.
            m_pendingResizeViewId = viewId;
            m_pendingResizeViewSize = viewSize;
        }
    }

    /**
     * Replays a resize stored for this id, then clears it.
     */
    public void applyPendingViewResize(long viewId) {
        if (m_pendingResizeViewId == viewId) {
            resizeView(m_pendingResizeViewId, m_pendingResizeViewSize);
            m_pendingResizeViewId = -1;
            m_pendingResizeViewSize = -1;
        }
    }

    /**
     * If the view is on top, a size of 0 collapses it and sets m_bPendingPopToCollapsed. Otherwise
     * the registered view is resized, then every entry above it is closed and removed, popping the
     * back stack while more than two entries remain.
     */
    public void popToView(long viewId, int viewSize) {
        if (m_viewDataList.size() > 0) {
            if (containsView(viewId)) {
                // if pop to top most view - just resize it
                if (m_topView != null && m_topView.getViewId() == viewId) {
                    PanelState panelState = m_slidingUpPaneLayout.getPanelState();
                    if (viewSize == TViewSize.EViewSizeSmall.ordinal()) // Collapse
                    {
                        if (panelState != PanelState.COLLAPSED) {
                            m_bPendingPopToCollapsed = true;
                            m_slidingUpPaneLayout.setPanelState(PanelState.COLLAPSED);
                        }
                    }
                } else {
                    ISlideView viewData = m_viewsMap.get(viewId);
                    if (viewData != null && viewSize >= 0 &&
                            viewSize < TViewSize.values().length) {
                        viewData.resize(TViewSize.values()[viewSize]);
                        int lastIndex = m_viewDataList.size() - 1;
                        // Walks down from the top and stops at the target, so the target itself
                        // stays.
                        for (int index = lastIndex; index >= 0 && getViewId(index) != viewId; --index) {
                            notifyCloseView(index);
                            m_viewDataList.remove(index);
                            if (m_parentActivity.getBackStackEntryCount() > 2)
                                m_parentActivity.popBackStack(true, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starting to drag an expanded search-stage panel hides the keyboard.
     */
    public void didStartPanelSlide() {
        if (m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
            if (m_cachedViewData != null) {
                int headerType = m_cachedViewData.getHeaderType();
                if ((headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
                                .ordinal() ||
                        headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
                                .ordinal()) && m_navMenuSearch != null) {
                    if (m_slidingUpPaneLayout.getPanelState() == PanelState.EXPANDED) {
                        m_parentActivity.hideKeyboard(m_navMenuSearch);
                    }
                }
            }
        }
    }

    /**
     * This returns true only for entryCount 2 when there is no header or the header is not a
     * navigation-menu type. For navigation-menu headers the back action is handled here and false
     * is returned.
     */
    public boolean canBeClosedViaBackAction(int entryCount) {
        // Only the root view, with back stack count 2, can close.
        if (entryCount == 2) {
            if (m_cachedViewData != null && m_cachedViewData.hasHeader()) {
                boolean collapseNavigationMenu = false;

                int headerType = m_cachedViewData.getHeaderType();
                boolean isNavMenuDefault = headerType ==
                        UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal();
                boolean isNavMenuSearchOptions = headerType ==
                        UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal();
                boolean isNavMenuSearchResult = headerType ==
                        UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal();

                // Navigation headers handle back themselves: search options cancel the search,
                // search results clear the filter, and the default menu collapses when expanded or
                // otherwise passes back to Native.
                if (isNavMenuDefault || isNavMenuSearchOptions || isNavMenuSearchResult) {
                    if (isNavMenuSearchOptions) {
                        didTapNavigationMenuCancelButton(m_cachedViewData);
                    } else if (isNavMenuSearchResult) {
                        if (m_navMenuSearch != null) {
                            m_navMenuSearch.setText("");
                            m_cachedViewData.didChangeFilterValue("");
                            m_bCanExpandViewOnRefresh = false;
                        }
                    } else {
                        if (m_slidingUpPaneLayout.getPanelState() == PanelState.EXPANDED) {
                            if (m_topView != null) {
                                resizeView(m_topView.getViewId(), TViewSize.EViewSizeSmall.ordinal());
                            }
                        } else {
                            Native.onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal());
                        }
                    }
                } else {
                    collapseNavigationMenu = true;
                }

                if (!collapseNavigationMenu)
                    return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Registered views can be resized by popToView even when not on top.
     */
    public void registerView(long viewId, ISlideView viewData) {
        m_viewsMap.put(viewId, viewData);
    }

    public void unregisterView(long viewId) {
        m_viewsMap.remove(viewId);
    }

    /**
     * The first view set after a hide also becomes the root view.
     */
    public void setTopView(ISlideView viewData) {
        m_topView = viewData;
        if(m_rootView == null)
            m_rootView = viewData;
    }

    /**
     * Tint for a header button icon. Disabled buttons and some types give Color.TRANSPARENT (0),
     * which callers treat as no tint. Roadblock and sound-off buttons are red, and every other
     * type is blue.
     */
    private int getButtonFilterColor(CachedViewData cachedViewData, int index) {
        if(cachedViewData != null) {
            if (!cachedViewData.headerButtonIsEnabled(index))
                return Color.TRANSPARENT;
            int buttonType = cachedViewData.getHeaderButtonType(index);
            if (buttonType >= 0 && buttonType < UIGenericViewData.TGenericButtonType.values().length) {
                switch (UIGenericViewData.TGenericButtonType.values()[buttonType]) {
                    case EGBTAddRoadblock:
                        return RED_COLOR;
                    case EGBTSoundOff:
                        return Color.RED;
                    case EGBTFavourite:
                    case EGBTBooking:
                    case EGBTPTKeepOriginal:
                    case EGBTPTEndNavigation:
                        return Color.TRANSPARENT;
                    default:
                        return BLUE_COLOR;
                }
            }
        }
        return BLUE_COLOR;
    }

    /**
     * Without a list the fallback is 20 times the padding.
     */
    public int getHeightForFirstRows(ListView listView) {
        if (listView != null)
            return SliderUtils.getHeightForFirstRows(listView, m_bIsLargeDevice);
        else
            return m_sliderCompatPadding * 20;
    }
    public boolean isClosing() {
        return m_bIsClosing;
    }

    /**
     * True while the top view exists but has not finished being created.
     */
    public boolean isDisplayingNewView() {
        return m_topView != null && !m_topView.viewWasCreated();
    }

    public void setIsClosing(boolean m_bIsClosing) {
        this.m_bIsClosing = m_bIsClosing;
    }

    /**
     * Cycles the panel on a logo tap. Expanded goes to collapsed. Collapsed goes to expanded in
     * landscape and anchored in portrait. Anchored goes to collapsed in landscape and expanded in
     * portrait. Ignored while the top view is still being created.
     */
    public void onClickLogoView() {
        if (m_topView == null || !m_topView.viewWasCreated())
            return;

        PanelState panelState = m_slidingUpPaneLayout.getPanelState();
        boolean inLandscape = isInLandscape();

        switch (panelState) {
            case EXPANDED:
                resizeView(m_topView.getViewId(), TViewSize.EViewSizeSmall.ordinal());
                break;
            case COLLAPSED:
                if (inLandscape)
                    resizeView(m_topView.getViewId(), TViewSize.EViewSizeLarge.ordinal());
                else
                    resizeView(m_topView.getViewId(), TViewSize.EViewSizeMiddle.ordinal());
                break;
            case ANCHORED:
                if (inLandscape)
                    resizeView(m_topView.getViewId(), TViewSize.EViewSizeSmall.ordinal());
                else
                    resizeView(m_topView.getViewId(), TViewSize.EViewSizeLarge.ordinal());
                break;
            default:
                break;
        }
    }

    /**
     * True when the event lies in the logo rect, except over the navigation search box.
     */
    public boolean isLogoEvent(MotionEvent event)
    {
        if (event == null)
            return false;

        Rect topLogoRect = getTopLogoRect();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (!topLogoRect.contains(x, y))
            return false;

        String topFragment = m_parentActivity.getCurrentFragment();
        if (topFragment != null && topFragment.equals("ListViewFragment")) {
            if (m_cachedViewData != null) {
                int headerType = m_cachedViewData.getHeaderType();
                if ((headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault
                        .ordinal() ||
                        headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
                                .ordinal() ||
                        headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
                                .ordinal()) && m_navMenuSearch != null) {
                    x = (int) event.getX();
                    y = (int) event.getY();
                    Rect rect = new Rect();
                    m_navMenuSearch.getGlobalVisibleRect(rect);
                    if (rect.contains(x, y))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Detects a short tap on the logo: down and up both inside the logo area, within 400 ms and 2
     * mm. The click is run 100 ms later, and the stored down data is reset on every up or cancel.
     */
    public void onTouch(MotionEvent event) {
        if (event == null)
            return;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if(isLogoEvent(event)) {
                    m_logoDownX = event.getX();
                    m_logoDownY = event.getY();
                    m_logoDownTimeMs = System.currentTimeMillis();
                }
            } break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isLogoEvent(event)) {
                    float tapToleranceInPixels = UIUtils.getSizeInPixelsFromMM(2);
                    if ((System.currentTimeMillis() - m_logoDownTimeMs) < 400
                            && Math.abs(m_logoDownX - event.getX()) < tapToleranceInPixels
                            && Math.abs(m_logoDownY - event.getY()) < tapToleranceInPixels) {
                        // short tap on the logo: handle it as a click after a short delay
                        AppUtils.runDelayedOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                onClickLogoView();
                            }
                        }, 100);
                    }
                }
                m_logoDownX = Float.MIN_VALUE;
                m_logoDownY = Float.MIN_VALUE;
                m_logoDownTimeMs = 0;

                break;
        }
    }

    public boolean isTopView(long viewId) {
        return (m_topView != null) && m_topView.getViewId() == viewId;
    }
    public int getStackViewSize() {
        return m_viewDataList.size();
    }

    /**
     * True when number and unit together fit within width at their current text sizes.
     */
    private boolean textGroupFitInsideWidth(TextView textLabel, TextView textUnit, int width) {
        int textWidth = SliderUtils.getTextWidth(textLabel, Integer.MAX_VALUE);
        int unitWidth = SliderUtils.getTextWidth(textUnit, Integer.MAX_VALUE);
        int fullWidth = textWidth + unitWidth;
        if (fullWidth <= width)
            return true;
        return false;
    }

    /**
     * Shrinks the navigation number and unit sizes until all three groups fit in a third of the
     * usable width. The measuring uses sample strings, so callers write the real labels
     * afterwards.
     */
    private void adjustNavInfoTextsSizes() {
        // calculate the approximate available width per element
        if ((m_cachedViewData == null) || !m_cachedViewData.hasHeader() ||
            m_navMenuETAText == null || m_navMenuETAUnit == null ||
            m_navMenuTripDurationText == null ||  m_navMenuTripDurationUnit == null ||
            m_navMenuDistanceText == null || m_navMenuDistanceUnit == null)
          return;

        boolean hasReportButton = (m_cachedViewData.getHeaderButtonType(0) ==
                                   UIGenericViewData.TGenericButtonType.EGBTSocialReports.ordinal());
        // For example, available 1080, padding 16 and icon 96 give 1080 - 32 - 112 = 936, so 312
        // px per group.
        int uncertainWidth = m_availableWidth -
                             2 * m_sliderCompatPadding -
                             (hasReportButton ? (m_sliderCompatPadding + UIUtils.SliderHeights.reportButtonIconSize.size) : 0);
        int width = uncertainWidth / 3;

        // min sizes: a third of the current sizes
        int minTextSize = (Math.round(m_navMenuETAText.getTextSize()) + 2) / 3;
        int minUnitSize = (Math.round(m_navMenuETAUnit.getTextSize()) + 2) / 3;

        // max text sizes
        int maxTextSize = Math.round(m_navMenuETAText.getTextSize());
        int maxUnitSize = Math.round(m_navMenuETAUnit.getTextSize());

        // sizes to be adjusted
        int textSize = maxTextSize;
        int unitSize = maxUnitSize;

        // sample values used to measure the needed widths
        m_navMenuETAText.setText("12:45");
        m_navMenuETAUnit.setText("AM");
        m_navMenuTripDurationText.setText("20:46");
        m_navMenuTripDurationUnit.setText("hr");
        m_navMenuDistanceText.setText("10000");
        m_navMenuDistanceUnit.setText("km");

        boolean ETATextGroupFitInsideWidth = textGroupFitInsideWidth(m_navMenuETAText, m_navMenuETAUnit, width);
        boolean TripDurationTextGroupFitInsideWidth = textGroupFitInsideWidth(m_navMenuTripDurationText, m_navMenuTripDurationUnit, width);
        boolean DistanceTextGroupFitInsideWidth = textGroupFitInsideWidth(m_navMenuDistanceText, m_navMenuDistanceUnit, width);

        int counter = 0; // counts iterations and helps that the numbers and units to be resized with the same speed
        // Each pass takes 1 px off the numbers and 1 px off the units on every second pass, so 60
        // and 40 become 58 and 39 after two passes. The loop stops early at the minimum sizes.
        while (!ETATextGroupFitInsideWidth || !TripDurationTextGroupFitInsideWidth || !DistanceTextGroupFitInsideWidth) { // until ETA, trip duration and distance fit inside width
            // decrease text size proportionally
            textSize -= 1;

            // decrease unit size twice slower
            if (counter % 2 == 0) {
                unitSize -= 1;
            }

            m_navMenuETAText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            m_navMenuETAUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize);
            m_navMenuTripDurationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            m_navMenuTripDurationUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize);
            m_navMenuDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            m_navMenuDistanceUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize);

            ETATextGroupFitInsideWidth = textGroupFitInsideWidth(m_navMenuETAText, m_navMenuETAUnit, width);
            TripDurationTextGroupFitInsideWidth = textGroupFitInsideWidth(m_navMenuTripDurationText, m_navMenuTripDurationUnit, width);
            DistanceTextGroupFitInsideWidth = textGroupFitInsideWidth(m_navMenuDistanceText, m_navMenuDistanceUnit, width);
            counter++;

            // break the loop if lower limits reached
            if (textSize <= minTextSize) {
                break;
            }
            if (unitSize <= minUnitSize) {
                break;
            }
        }
    }

    /**
     * Timer task that collapses the panel on the UI thread, but only if the data it was built for
     * is still current, so a task that outlives its view does nothing.
     */
    private class CollapseViewTask extends TimerTask {
        private CachedViewData m_cachedData;

        public CollapseViewTask(CachedViewData cachedData) {
            m_cachedData = cachedData;
        }

        @Override
        public void run() {
            AppUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // collapse only if the data this task was created for is still the current one
                    if (m_cachedData != null && m_cachedData == m_cachedViewData) {
                        if (m_slidingUpPaneLayout != null) {
                            m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Collapsed height of the fragment on top, or 0 when none is known.
     */
    private int getCollapsedViewHeight() {
        String activeFragment = m_parentActivity.getCurrentFragment();
        if (activeFragment != null) {
            if (activeFragment.equals("ListViewFragment")) {
                return getCollapsedSizeListViewFragment();
            } else if (activeFragment.equals("ElevationProfileFragment")) {
                return getCollapsedSizeElevationProfileFragment();
            } else if (activeFragment.equals("PagerFragment")) {
                return getCollapsedSizePagerFragment();
            }
        }

        return 0;
    }

    /**
     * Reports the collapsed footprint of the fragment on top, as width and height in landscape or
     * height only in portrait.
     */
    private void setCollapsedViewHeight() {
        if (m_parentActivity.getCurrentFragment() != null) {
            boolean isInLandscape = isInLandscape();
            int collapsedViewHeight = getCollapsedViewHeight();
            if (isInLandscape) {
                setSlideViewWidthAndHeight(m_slideView.getWidth(), collapsedViewHeight);
            } else {
                setSlideViewHeight(collapsedViewHeight);
            }
        }
    }

    /**
     * Keeps one entry per id: a view opened again replaces its entry in place, keeping its stack
     * position.
     */
    public void addViewDataToViewDataList(Object viewData, long viewId) {
        if (viewData != null) {
            int size = m_viewDataList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (getViewId(i) == viewId) {
                        m_viewDataList.set(i, viewData);
                        return;
                    }
                }
            }

            m_viewDataList.add(viewData);
        }
    }

    /**
     * Creation finished, so the in-flight id is cleared. A queued open is replayed 500 ms later if
     * it was not dropped by then.
     */
    public void didCreateView(long viewId) {
        m_aboutToOpenViewId = -1;

        if (m_bWillOpenAfterCurrentViewIsCreated) {
            m_bWillOpenAfterCurrentViewIsCreated = false;

            if (m_pendingOpenViewId >= 0){
                AppUtils.runDelayedOnUIThread(() -> {
                    if (m_pendingOpenViewId >= 0) {
                        openSlider(m_pendingOpenViewId, m_pendingOpenViewType);
                        resetPendingView();
                    }
                }, 500);
            }
        }
    }

    private void resetPendingView() {
        m_pendingOpenViewId = -1;
        m_pendingOpenViewType = TSliderViewType.ESVTUnknown;
    }

    /**
     * Kind of the fragment on top. A list fragment always maps to ESVTListView, even for grouped
     * or expandable data.
     */
    private SlideViewController.TSliderViewType getCurrentViewType() {
        String activeFragment = m_parentActivity.getCurrentFragment();
        if (activeFragment != null) {
            if (activeFragment.equals("ListViewFragment")) {
                return TSliderViewType.ESVTListView;
            } else if (activeFragment.equals("ElevationProfileFragment")) {
                return TSliderViewType.ESVTElevationProfileView;
            } else if (activeFragment.equals("PagerFragment")) {
                return TSliderViewType.ESVTPagerView;
            }
        }

        return TSliderViewType.ESVTUnknown;
    }

    /**
     * Kind of a stacked entry. Any CachedViewData maps to ESVTListView, so reopening through it
     * creates the data with the grouped flag false.
     */
    private TSliderViewType getViewType(int viewDataListPosition){
        if (viewDataListPosition >= 0 && viewDataListPosition < m_viewDataList.size()) {

            Object viewData = m_viewDataList.get(viewDataListPosition);
            if (viewData != null) {
                if (viewData instanceof CachedViewData) {
                    return TSliderViewType.ESVTListView;
                } else if (viewData instanceof ElevationViewData) {
                    return TSliderViewType.ESVTElevationProfileView;
                } else if (viewData instanceof GenericPagerActivityData) {
                    return TSliderViewType.ESVTPagerView;
                }
            }
        }

        return TSliderViewType.ESVTUnknown;
    }

    /**
     * Picks the start size from a stacked entry (or m_cachedViewData for -1): collapsed for the
     * default navigation menu, anchored otherwise. A size already set by restart wins.
     */
    private void setInitialViewSize(int viewDataListPosition) {
        if (m_initialViewSize != TViewSize.EViewSizeUndefined) {
            return;
        } else {
            if (viewDataListPosition == -1) {
                if (m_cachedViewData != null && m_cachedViewData.hasHeader() &&
                        m_cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()) {
                    m_initialViewSize = TViewSize.EViewSizeSmall;
                } else {
                    m_initialViewSize = TViewSize.EViewSizeMiddle;
                }
            } else if (viewDataListPosition >= 0 && viewDataListPosition < m_viewDataList.size()) {
                Object nViewData = m_viewDataList.get(viewDataListPosition);
                if (nViewData != null) {
                    if (nViewData instanceof CachedViewData) {
                        CachedViewData cachedViewData = (CachedViewData) nViewData;

                        if (cachedViewData != null && cachedViewData.hasHeader() &&
                                cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()) {
                            m_initialViewSize = TViewSize.EViewSizeSmall;
                        } else {
                            m_initialViewSize = TViewSize.EViewSizeMiddle;
                        }
                    } else {
                        m_initialViewSize = TViewSize.EViewSizeMiddle;
                    }
                }
            } else {
                m_initialViewSize = TViewSize.EViewSizeMiddle;
            }
        }
    }

    /**
     * Hides the panel again 500 ms later if a close is still running and the panel is not hidden.
     */
    private void retryClosing() {
        AppUtils.runDelayedOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (m_bIsClosing && m_slidingUpPaneLayout != null) {
                    if (m_slidingUpPaneLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        stopCollapseViewTimer();
                    }
                }
            }
        }, 500);
    }

    /**
     * Refreshes icon, text color and background of the search box for the current theme.
     */
    public void updateNavMenuSearchBox(CachedViewData cachedViewData) {
        if (m_parentActivity != null && cachedViewData != null && m_navMenuSearch != null) {
            Editable text = m_navMenuSearch.getText();
            String textValue = null;
            if (text != null) {
                textValue = text.toString();
            }
            boolean hideIncomingFilter = textValue == null || textValue.length() == 0;
            m_parentActivity.setEditTextIcons(m_navMenuSearch, cachedViewData.getFilterIconId(), hideIncomingFilter);

            if (!ThemeManager.areNightColorsSet()) {
                m_navMenuSearch.setTextColor(Color.DKGRAY);
                m_navMenuSearch.setBackground(m_parentActivity.getResources().getDrawable(R.drawable.rounded_edge_background_day));
            } else {
                m_navMenuSearch.setTextColor(Color.WHITE);
                m_navMenuSearch.setBackground(m_parentActivity.getResources().getDrawable(R.drawable.rounded_edge_background_night));
            }
        }
    }

    /**
     * Screen size with multi-window correction on API 24 and above. A portrait-shaped size takes
     * the window's display height, and a landscape-shaped one takes the configured width in pixels
     * plus one.
     */
    public int[] getScreenSize() {
        int result[] = UIUtils.getScreenSize();

        if (m_parentActivity != null && Build.VERSION.SDK_INT >= 24) {
            if (m_parentActivity.isInMultiWindowMode()) {
                Configuration config = m_parentActivity.getResources().getConfiguration();
                if (config != null) {
                    if (result[0] < result[1]) {
                        if (m_parentActivity.getWindowManager() != null && m_parentActivity.getWindowManager().getDefaultDisplay() != null) {
                            Point initialPoint = new Point();
                            m_parentActivity.getWindowManager().getDefaultDisplay().getSize(initialPoint);
                            result[1] = initialPoint.y;
                        } else {
                            result[1] = UIUtils.getSizeInPixels(config.screenHeightDp) + 1;
                        }
                    } else {
                        result[0] = UIUtils.getSizeInPixels(config.screenWidthDp) + 1;
                    }
                }
            }
        }

        return result;
    }

    /**
     * In multi-window mode the controller counts as landscape only when the screen is wider than
     * tall and the window width is within 1 mm of the full width; otherwise the activity decides.
     */
    public boolean isInLandscape() {
        if (m_parentActivity != null) {
            if (Build.VERSION.SDK_INT >= 24 && m_parentActivity.isInMultiWindowMode()) {
                int screen_size[] = UIUtils.getScreenSize();
                if (screen_size[0] > screen_size[1]) {
                    int reducedScreenSize[] = getScreenSize();

                    if (Math.abs(reducedScreenSize[0] - screen_size[0]) < UIUtils.getSizeInPixelsFromMM(1)) {
                        return m_parentActivity.isInLandscape();
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return m_parentActivity.isInLandscape();
        } else {
            return false;
        }
    }

    /**
     * Sizes the content of the fragment on top to the space between the panel top and the screen
     * bottom, minus the collapsed header; screen 2000, top 1200 and collapsed 200 give 600.
     */
    private void updateScrollViewLayoutParams(View slideView) {
        View comp = null;
        String activeFragment = m_parentActivity.getCurrentFragment();
        int collapsedSize = 0;
        if (activeFragment != null) {
            if (activeFragment.equals("ListViewFragment")) {
                collapsedSize = getCollapsedSizeListViewFragment();
                comp = m_parentActivity.findViewById(R.id.list_view);
            } else if (activeFragment.equals("PagerFragment")) {
                collapsedSize = getCollapsedSizePagerFragment();
                if (m_topView != null) {
                    comp = m_topView.getListView();
                }
            } else if (activeFragment.equals("ElevationProfileFragment")) {
                collapsedSize = getCollapsedSizeElevationProfileFragment();
                comp = m_parentActivity.findViewById(R.id.scrollViewElevationProfile);
            }
        }

        if (comp != null) {
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getScreenSize()[1] - slideView.getTop() - collapsedSize);
            comp.setLayoutParams(params);
        }
    }

    public int getAvailableWidth(){
        return m_availableWidth;
    }

    /**
     * Horizontal strip of overview images. Each image is requested from the native side when first
     * bound. It shows a progress view until the image is loaded, scales very wide images down, and
     * shrinks the item count to the loaded images once the last image is reported.
     */
    class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.ImageViewHolder> {

        private CachedViewData m_data;
        private int m_nTotalItems;
        private int m_nImagesHeight;
        private int m_nMaxImageWidth;
        private int m_nLoadedItems;
        private boolean m_bAllImagesWereLoaded;
        private boolean m_imgLoaded[];
        private boolean m_imgRequested[];

        public RecyclerViewHorizontalListAdapter(CachedViewData data) {
            setHasStableIds(true);
            m_data = data;
            m_nTotalItems = m_data.getHeaderOverviewImagesCount();
            m_nImagesHeight = m_data.getHeaderOverviewImageHeight();
            // Images wider than three times the shorter surface side are scaled down.
            m_nMaxImageWidth = 3 * Math.min(Native.surfaceWidth, Native.surfaceHeight);
            m_nLoadedItems = 0;
            m_bAllImagesWereLoaded = false;
            // A negative count from the data is treated as no images.
            if (m_nTotalItems < 0) {
                m_nTotalItems = 0;
            }
            m_imgLoaded = new boolean[m_nTotalItems];
            m_imgRequested = new boolean[m_nTotalItems];
            for (int i = 0; i < m_nTotalItems; i++)
                m_imgLoaded[i] = m_imgRequested[i] = false;
        }

        /**
         * Counts each image once even when reported twice, then rebinds its item.
         */
        public void didLoadImage(int nImageInxex) {
            if (nImageInxex >= 0 && nImageInxex < m_imgLoaded.length) {
                if (!m_imgLoaded[nImageInxex]) {
                    m_nLoadedItems++;
                    m_imgLoaded[nImageInxex] = true;
                }
                notifyItemChanged(nImageInxex);
            }
        }

        /**
         * After this, getItemCount returns only the loaded images.
         */
        public void didLoadLastImage() {
            m_bAllImagesWereLoaded = true;
            notifyDataSetChanged();
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.overview_list_item, parent, false);
            return new ImageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, final int position) {
            final Bitmap b;
            if (holder.m_imageView == null || position < 0 || position >= m_imgRequested.length) {
                return;
            }

            holder.m_imageView.setMaxHeight(m_nImagesHeight);
            ViewGroup.LayoutParams lp = holder.m_imageView.getLayoutParams();

            // Unloaded items request one more image the first time they are bound and show a
            // square placeholder of the strip height.
            if ((!m_bAllImagesWereLoaded && !m_imgLoaded[position]) || lp == null) {
                holder.m_imageView.setImageBitmap(null);
                if (!m_imgRequested[position]) {
                    m_imgRequested[position] = true;
                    m_data.requestHeaderOverviewImages(1);
                }
                if (holder.m_progressView != null) {
                    holder.m_progressView.setVisibility(View.VISIBLE);
                }
                lp.width = m_nImagesHeight;
                holder.m_imageView.setLayoutParams(lp);
            } else {
                b = m_data.getHeaderOverviewImage(position);
                if (b == null) {
                    lp.width = m_nImagesHeight;
                    lp.height = m_nImagesHeight;
                    holder.m_imageView.setLayoutParams(lp);
                    holder.m_imageView.setImageBitmap(null);
                    if (holder.m_progressView != null) {
                        holder.m_progressView.setVisibility(View.VISIBLE);
                    }
                } else {
                    lp.width = b.getWidth();
                    lp.height = b.getHeight();
                    // For example, a 4000 by 1000 image with a 3000 limit gets scale 0.25 and is
                    // shown at 3000 by 750.
                    if (lp.width > m_nMaxImageWidth) {
                        ViewParent c = holder.m_imageView.getParent();
                        if (c != null && c instanceof ViewGroup) {
                            ((ViewGroup) c).setMinimumHeight(m_nImagesHeight);
                        }
                        float scale = (float) (lp.height) / lp.width;
                        lp.width = m_nMaxImageWidth;
                        lp.height = (int) (lp.width * scale);
                    }
                    holder.m_imageView.setLayoutParams(lp);
                    holder.m_imageView.setImageBitmap(b);
                    if (holder.m_progressView != null) {
                        holder.m_progressView.setVisibility(View.GONE);
                    }
                }
            }

            // Only loaded images can be tapped.
            holder.m_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_imgLoaded[position])
                        m_data.didTapHeaderOverviewImage(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (m_bAllImagesWereLoaded) {
                return m_nLoadedItems;
            }
            return m_nTotalItems;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position gives every item its own view type, so holders are not reused
         * across positions.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView m_imageView;
            ProgressBar m_progressView;

            public ImageViewHolder(View view) {
                super(view);
                if (view != null) {
                    m_imageView = view.findViewById(R.id.overview_image);
                    // The image view draws in software instead of a hardware layer.
                    m_imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    m_progressView = view.findViewById(R.id.overview_image_progress);
                }
            }
        }
    }

    /**
     * Asks the top view; false when there is none.
     */
    public boolean hasLargeContentImage(){
        if (m_topView != null){
            return m_topView.hasLargeContentImage();
        }
        return false;
    }

    /**
     * Touches in the logo area are consumed after their location is rewritten to raw screen
     * coordinates to match the global logo rect. Other taps on the top view run onClickLogoView.
     */
    public void handleTopViewTap(View topView){
        if (topView != null) {
            topView.setOnTouchListener((view, event) -> {
                if (event != null) {
                    MotionEvent newEvent = MotionEvent.obtain(event);
                    if (newEvent != null) {
                        newEvent.setLocation(event.getRawX(), event.getRawY());
                        if (isLogoEvent(newEvent)) {
                            return true;
                        }
                    }
                }

                return false;
            });

            topView.setOnClickListener(view -> {
                    onClickLogoView();
            });
        }
    }

    public void startCollapseViewTimer() {
    }

    public void stopCollapseViewTimer() {
    }
}
