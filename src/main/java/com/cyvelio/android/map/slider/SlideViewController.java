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

public class SlideViewController {
    private static final int FAST_CONFIG_CHANGE_DELAY = 100;
    private static final int CONFIG_CHANGE_DELAY = 500;
    /**
     * Also used as the base of the rendering pause when a view is stacked.
     */
    public static final int REGULAR_DELAY = 500;

    private static final int BLUE_COLOR = Color.parseColor("#0678f4");
    private static final int RED_COLOR = Color.parseColor("#D90202");
    private Handler m_uiHandler = GEMApplication.getInstance().getUIHandler();
    /**
     * A value of -1 in these ids and sizes means none is set.
     */
    private long m_pendingResizeViewId = -1;
    private int m_pendingResizeViewSize = -1;
    private TSliderViewType m_restartViewType = TSliderViewType.ESVTUnknown;
    private long m_restartViewId = -1;
    private long m_aboutToOpenViewId = -1;
    private boolean m_bIsPanelHiddenExecuted;

    private boolean m_bShowViewExpandedInLandscape;

    private List<Object> m_viewDataList;

    private ElevationViewData m_elevationProfileData;
    private boolean m_keepAnchorPoint;
    private MainMapActivity m_parentActivity;

    private int m_topMargin;
    private int m_availableWidth;
    private CachedViewData m_cachedViewData;
    private GenericPagerActivityData m_pagerViewData;
    private boolean m_bIsClosing;

    private TViewSize m_initialViewSize = TViewSize.EViewSizeUndefined;

    private boolean m_bIsLargeDevice;

    private boolean m_bNeedRestart;

    private boolean willOpenWhenActivityVisible;
    private boolean willCloseWhenActivityVisible;
    private boolean isReloadingOnActivityInvisible;
    private boolean m_bWillOpenAfterCurrentViewIsCreated;

    private long m_pendingOpenViewId = -1;
    private TSliderViewType m_pendingOpenViewType = TSliderViewType.ESVTUnknown;
    private int m_sliderCompatPadding;
    private int m_nElevationProfileChartHeight;
    private boolean m_bPendingPopToCollapsed;
    private HashMap<Long, ISlideView> m_viewsMap = new HashMap<Long, ISlideView>();

    int m_startIndex = 0;
    int m_stopIndex = 0;
    int m_buttonsRow = 0;
    private boolean m_bIsPresentToolbar;
    private boolean hasRunInsideOnResume;

    private CachedViewData m_tempCachedViewData;
    private boolean m_bCanExpandViewOnRefresh = true;
    private boolean hasRunOnceInsideOnPanelExpanded;
    private boolean hasRunInsideOpeningState;
    private boolean hasRunOnceInsidePanelAnchored;

    float m_logoDownX = Float.MIN_VALUE;
    float m_logoDownY = Float.MIN_VALUE;
    long m_logoDownTimeMs = 0;

    public static int HEADER_BUTTONS_CONTAINER_IDX_BASE = 100;
    public static int HEADER_BUTTONS_IMAGE_IDX_BASE = 200;
    public static int HEADER_BUTTONS_TEXT_IDX_BASE = 300;

    private boolean m_bHasRunInsideExpandedState;
    private boolean m_bHasRunInsideAnchoredState;
    private ImageButton exitBackButtonHeader;
    private ImageView directionsButtonHeader;
    private LinearLayout descriptionFirstLine;
    private int heightForFirstLine;
    private int heightForEachLayoutOfButtons;

    private int m_pagerTopViewHeight = UIUtils.SliderHeights.noHeaderFragmentHeight.size;
    private int m_listTopViewHeight = UIUtils.SliderHeights.noHeaderFragmentHeight.size;

    private MergeAdapter m_adapter = null;

    private ImageView m_pagerTopImageView;
    private ImageView elevationProfileTopImageView;
    private ImageView withHeaderTopImageView;
    private LinearLayout m_headerView;

    private int locationTitleHeight;
    private TextView locationTitleTextView;

    private int bottomMarginListViewFragment;
    private int listViewFragmentDescriptionLayout;
    private int listViewFragmentTopLayout;

    private int m_nInitialViewListSize;
    private int m_nSlideViewHeight;
    private int m_nSlideViewWidth;

    float m_navBigTextSize;
    float m_navSmallTextSize;
    private Button m_navMenuCancel;
    private TextView m_navMenuDistanceText;
    private TextView m_navMenuDistanceUnit;
    private TextView m_navMenuETAText;
    private TextView m_navMenuETAUnit;
    private int m_navMenuFirstLineHeight;
    private LinearLayout m_navMenuReportButtonContainer;
    private EditText m_navMenuSearch;
    private LinearLayout m_navMenuSearchBarContainer;
    private int m_navMenuSecondLineHeight;
    private TextView m_navMenuTripDurationText;
    private TextView m_navMenuTripDurationUnit;

    private LinearLayout overviewContainer;
    private LinearLayout verticalLayoutRows;

    private ArrayList<TextView> m_headerButtonsTextViews = new ArrayList<>();
    private RecyclerViewHorizontalListAdapter m_overviewImageListAdapter;

    private CardView m_slideView;
    private SlidingUpPanelLayout m_slidingUpPaneLayout;

    private ISlideView m_rootView;
    private ISlideView m_topView;

    private long m_viewId;

    public SlideViewController(MainMapActivity parentActivity) {
        m_parentActivity = parentActivity;
        m_viewDataList = new ArrayList<>();

        // Only SCREENLAYOUT_SIZE_LARGE counts. Any other size class, larger ones included, leaves
        // this false.
        m_bIsLargeDevice = (m_parentActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        setSlidingUpPaneLayout((SlidingUpPanelLayout) m_parentActivity.findViewById(R.id.sliding_up_layout));
        setSlideView((CardView) m_parentActivity.findViewById(R.id.top_view));

        m_sliderCompatPadding = UIUtils.SliderHeights.sliderMargin.size;

        if (m_slidingUpPaneLayout != null)
            m_slidingUpPaneLayout.setOverlayed(true);

        // Chart height is the shorter screen side minus the status bar, the collapsed fragment
        // size, one medium list item and the slider padding on both sides. For example, 1080 - 63
        // - 300 - 150 - 2 * 20 = 527 px.
        m_nElevationProfileChartHeight = Math.min(UIUtils.getScreenSize()[0], UIUtils.getScreenSize()[1])
                - m_parentActivity.getStatusBarHeight()
                - getCollapsedSizeElevationProfileFragment()
                - UIUtils.ListItemSizes.mediumHeight.size
                - 2 * m_sliderCompatPadding;
    }

    private void initSlider(final long viewId, final TSliderViewType viewType) {
        boolean isLandscape = isInLandscape();

        int vievStackSize = m_parentActivity.getBackStackEntryCount();

        // Only views opened on top of an existing one animate in, and never in landscape.
        final boolean animateViewOpening = !isLandscape && vievStackSize > 1;

        // A new view stacked on an anchored panel keeps the anchor point, unless landscape shows
        // views expanded.
        if (vievStackSize > 1) {
            if (!isLandscape || !m_bShowViewExpandedInLandscape) {
                if (m_slidingUpPaneLayout != null && m_slidingUpPaneLayout.getPanelState() == PanelState.ANCHORED) {
                    m_keepAnchorPoint = true;
                }
            }
        }

        getPanelStateListener();

        setViewId(viewId);

        if (viewType != TSliderViewType.ESVTUnknown) {
            // Rendering pauses while a stacked view opens and resumes after REGULAR_DELAY + 250 =
            // 750 ms.
            if (m_parentActivity.getBackStackEntryCount() > 1) {
                Native.disableRendering();
                Native.enableRendering(REGULAR_DELAY + 250);
            }

            switch (viewType) {
                case ESVTListView:
                case ESVTListViewGroupedSettings:
                case ESVTExpandableListView:
                    // Plain list and expandable list both build a non-grouped CachedViewData. Only
                    // ESVTListViewGroupedSettings sets the grouped flag.
                    boolean groupedSettings = viewType == TSliderViewType.ESVTListViewGroupedSettings;

                    setCachedViewData(new CachedViewData(new UIGenericViewData(m_viewId), groupedSettings, false));

                    addViewDataToViewDataList(m_cachedViewData, m_viewId);

                    // Only the first view in the stack is checked for a navigation menu header.
                    // Such a menu is never shown expanded in landscape, and the default one starts
                    // small unless a size was already requested.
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

        // The requested initial size applies to one open only. addListViewFragment has already
        // read it by this point.
        m_initialViewSize = TViewSize.EViewSizeUndefined;
    }

    private void addListViewFragment(long viewId, boolean animateViewOpening) {
        ListViewFragment fragment = ListViewFragment.newInstance(viewId, m_initialViewSize);
        m_parentActivity.addFragmentOnTop(fragment, animateViewOpening, "ListViewFragment");
    }

    private void addElevationProfileFragment(long viewId, boolean animateViewOpening) {
        ElevationProfileFragment fragment = ElevationProfileFragment.newInstance(viewId, m_nElevationProfileChartHeight);
        m_parentActivity.addFragmentOnTop(fragment, animateViewOpening, "ElevationProfileFragment");
    }

    private void addPagerFragment(long viewId, boolean animateViewOpening) {
        PagerFragment fragment = PagerFragment.newInstance(viewId);
        m_parentActivity.addFragmentOnTop(fragment, animateViewOpening, "PagerFragment");
    }

    public void setSliderLayoutParams(boolean isLandscape) {
        m_bIsPresentToolbar = GEMActionBarData.getInstance().isToolBarPresent();

        if (isLandscape) {
            if (m_bShowViewExpandedInLandscape)
                m_topMargin = m_parentActivity.getStatusBarHeight();
            else
                m_topMargin = Math.max(m_parentActivity.getStatusBarHeight(),
                        UIUtils.SliderHeights.locationLogoSize.size / 2 - m_sliderCompatPadding);

            // Landscape uses half the screen width less 2% of it, with integer division. For a
            // 2400 px width that is 1200 - 48 = 1152.
            m_availableWidth = getScreenSize()[0] / 2 - getScreenSize()[0] * 2 / 100;
        } else {
            int action_bar_height = UIUtils.SliderHeights.gemActionBarHeight.size;
            // With the toolbar present, the slider sits below two action-bar heights instead of
            // one.
            m_topMargin = (m_bIsPresentToolbar ? (action_bar_height * 2) : action_bar_height);
            m_availableWidth = getScreenSize()[0];
        }
        SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams(m_availableWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = m_topMargin;

        if (getSlideView() != null) {
            getSlideView().setLayoutParams(params);

            getSlideView().setUseCompatPadding(false);
            getSlideView().setRadius(UIUtils.getSizeInPixelsFromRes(R.dimen.slider_radius));
            // The bottom padding is zero, so content reaches the lower edge of the card.
            getSlideView().setContentPadding(m_sliderCompatPadding, m_sliderCompatPadding, m_sliderCompatPadding, 0);
            getSlideView().setPreventCornerOverlap(true);

            // setClipToOutline and setElevation need API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSlideView().setClipToOutline(false);
                getSlideView().setElevation(UIUtils.getSizeInPixelsFromRes(R.dimen.slider_elevation));
            }
        }
    }

    /**
     * Opens a view in the slider, or defers it. When the activity is hidden or the panel is
     * closing, the request is stored for later. When another open is under way or a restart is
     * needed, it is queued. Only one request is ever held, so a later call overwrites an earlier
     * one that has not run yet.
     */
    public void openSlider(final long viewId, final TSliderViewType viewType) {
        if (m_parentActivity.isVisible()) {
            // Opening while a close is running would race with it, so both the close and this open
            // are replayed once the activity is visible again.
            if (m_bIsClosing) {
                willCloseWhenActivityVisible = true;
                willOpenWhenActivityVisible = true;

                m_pendingOpenViewId = viewId;
                m_pendingOpenViewType = viewType;

                return;
            }

            hasRunInsideOnResume = false;
            willOpenWhenActivityVisible = false;

            m_parentActivity.setSliderInitialized(true);

            // m_aboutToOpenViewId stays set for 2000 ms after each open. Requests arriving in that
            // window wait for the current view to be created.
            if (m_aboutToOpenViewId >= 0 || m_bNeedRestart) {
                m_bWillOpenAfterCurrentViewIsCreated = true;
                m_pendingOpenViewId = viewId;
                m_pendingOpenViewType = viewType;

                // If the pending view was not opened in time, close it on the native side
                AppUtils.runDelayedOnUIThread(() -> {
                    if (m_bWillOpenAfterCurrentViewIsCreated) {
                        m_bWillOpenAfterCurrentViewIsCreated = false;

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

            m_aboutToOpenViewId = viewId;
            AppUtils.runDelayedOnUIThread(() -> {
                m_aboutToOpenViewId = -1;
            }, 2000);

            // Posted rather than run directly, so initSlider runs after the current UI work has
            // finished.
            Runnable o = new Runnable() {
                @Override
                public void run() {
                    initSlider(viewId, viewType);
                }
            };

            m_uiHandler.post(o);
        } else {
            willOpenWhenActivityVisible = true;
            m_pendingOpenViewId = viewId;
            m_pendingOpenViewType = viewType;
            hasRunInsideOnResume = true;
        }
    }

    /**
     * Pops the back stack down to two entries and then hides the panel. With 5 entries, 3 pops are
     * made. Does nothing while the panel is already hidden.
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

    public void closeAllViews() {
        // Every view is notified before the list is cleared. Clearing first would skip the
        // notifications.
        for (int idx = 0; idx < m_viewDataList.size(); idx++) {
            notifyCloseView(idx);
        }

        m_viewDataList.clear();
    }

    /**
     * The closing flag is set only when views were actually closed. An empty list hides the panel
     * without entering the closing state.
     */
    public void closePanel() {
        if (m_viewDataList.size() > 0) {
            closeAllViews();
            setIsClosing(true);
        }

        stopCollapseViewTimer();

        // Both the card and the layout must exist, because the constructor may have found neither.
        if (m_slideView != null && m_slidingUpPaneLayout != null)
            m_slidingUpPaneLayout.setPanelState(PanelState.HIDDEN);
    }

    /**
     * ESVTUnknown makes initSlider add no fragment. It also marks that no open is pending.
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
     * A view shown in the slider, reporting its sizes and receiving panel state changes. The
     * default methods report no large image and no list view.
     */
    public interface ISlideView {
        long getViewId();

        int getCollapsedSize();

        int getAnchoredSize();

        float getAnchoredPoint();

        void onPanelStateChanged(PanelState newState);

        void onPanelLayout(PanelState newState);

        default void onLightConditionsUpdated() {

        }

        default boolean hasLargeContentImage() {
            return false;
        }

        void resize(TViewSize viewSize);

        boolean viewWasCreated();

        default ListView getListView() {
            return null;
        }
    }

    /**
     * EViewSizeUndefined means no size was requested, and the fragment chooses its own.
     */
    public enum TViewSize {
        EViewSizeSmall,
        EViewSizeMiddle,
        EViewSizeLarge,
        EViewSizeUndefined
    }
}
