package com.cyvelio.android.map.slider;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout.PanelState;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlideViewController {
    /**
     * Callers pass these sizes as ordinals (Small 0, Middle 1, Large 2) to resizeView and
     * popToView, so reordering the constants changes what every passed int means.
     */
    public enum TViewSize {
        EViewSizeSmall, // panelState == PanelState.COLLAPSED
        EViewSizeMiddle, // panelState == PanelState.ANCHORED
        EViewSizeLarge, // panelState == PanelState.EXPANDED
        EViewSizeUndefined;
    };

    private final static int BLUE_COLOR = Color.parseColor("#0678f4");
    private final static int RED_COLOR = Color.parseColor("#D90202");

    private boolean m_bIsLargeDevice;
    private int m_sliderCompatPadding;

    private MainMapActivity m_parentActivity; // containing activity
    private SlidingUpPanelLayout m_slidingUpPaneLayout;

    private ISlideView m_rootView;

    private boolean m_bHasRunInsideExpandedState;

    private boolean m_bShowViewExpandedInLandscape;

    private long m_pendingResizeViewId = -1;
    private int m_pendingResizeViewSize = -1;
    private boolean m_bPendingPopToCollapsed;
    private int m_availableWidth;

    private boolean m_bCanExpandViewOnRefresh = true;

    private EditText m_navMenuSearch;
    private TextView m_navMenuETAText;
    private TextView m_navMenuETAUnit;
    private TextView m_navMenuTripDurationText;
    private TextView m_navMenuTripDurationUnit;
    private TextView m_navMenuDistanceText;
    private TextView m_navMenuDistanceUnit;

    public interface ISlideView {
        void onPanelLayout(PanelState state);
        void onPanelStateChanged(PanelState state);
        long getViewId();
        int getCollapsedSize();
        int getAnchoredSize();
        float getAnchoredPoint();
        void resize(TViewSize viewSize);

        default ListView getListView() {
            return null;
        }

        boolean viewWasCreated();
        default boolean hasLargeContentImage() {
            return false;
        }
        default void onLightConditionsUpdated() {
        }
    }

    private ISlideView m_topView;
    private CachedViewData m_cachedViewData;

    private HashMap<Long, ISlideView> m_viewsMap = new HashMap<Long, ISlideView>();

    private CardView m_slideView;

    /**
     * This acts only on the current top view. A request for another id is stored as the single
     * pending resize, and a newer request replaces an older one.
     */
    public void resizeView(long viewId, int viewSize) {
        int newPanelHeight = Integer.MIN_VALUE + 13;
        int anchoredSize = 0;
        int panelPeekHeight = 0;
        float anchorPoint = 0;
        View fragmentView = null;
        boolean landscapeMode = isInLandscape();

        // A hidden panel drops the request here, before any pending request is stored.
        if (!isVisible())
            return; // nothing to resize if not visible

        if (m_topView != null && m_topView.getViewId() == viewId) {
            String topFragment = m_parentActivity.getCurrentFragment();

            PanelState panelState = m_slidingUpPaneLayout.getPanelState();
            // If the panel is already collapsed this returns early, so no heights change. The
            // collapse timer is stopped before the state change.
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

                // The slide view is sized only for a positive peek height. An unknown fragment or
                // a zero size keeps the current size.
                if (panelPeekHeight > 0) {
                    if (landscapeMode) {
                      setSlideViewWidthAndHeight(m_slideView.getWidth(), panelPeekHeight);
                    } else {
                      setSlideViewHeight(panelPeekHeight);
                    }
                }
            } else if (viewSize == TViewSize.EViewSizeMiddle.ordinal()) { // Anchored
                // Nothing changes when the panel is already anchored or no fragment is current.
                // For an unknown fragment name fragmentView stays null, so the block below is
                // skipped.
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
                                newPanelHeight = heightFirstRows;
                            }
                        } else if (topFragment.equals("ListViewFragment")) {
                            fragmentView = m_parentActivity.findViewById(R.id.list_view);
                            ListView listView = (ListView)fragmentView;

                            anchoredSize = getAnchoredSizeListViewFragment(listView);
                            panelPeekHeight = getCollapsedSizeListViewFragment();
                            // The content height is the anchored size minus the peek, so 600 and
                            // 150 give 450 px.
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

                    if (fragmentView != null) {
                        // Peek height, anchor point, fragment height and slide view size are all
                        // set before the final switch to ANCHORED.
                        m_slidingUpPaneLayout.setPanelHeight(panelPeekHeight);

                        m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, false);
                        // The fragment is forced to the computed content height except in
                        // landscape when views are shown expanded there.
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
                        m_slidingUpPaneLayout.setPanelState(PanelState.ANCHORED);
                    }
                } else
                    return;
            } else if (viewSize == TViewSize.EViewSizeLarge.ordinal()) { // Expand
                // Expanding only changes the state and recomputes no heights.
                if (panelState != PanelState.EXPANDED) {
                    m_slidingUpPaneLayout.setPanelState(PanelState.EXPANDED);
                }
            }
        } else {
            m_pendingResizeViewId = viewId;
            m_pendingResizeViewSize = viewSize;
        }
    }

    /**
     * The pending slot is cleared after the replay even when resizeView stores it again, so a
     * replay that still cannot apply is dropped.
     */
    public void applyPendingViewResize(long viewId) {
        if (m_pendingResizeViewId == viewId) {
            resizeView(m_pendingResizeViewId, m_pendingResizeViewSize);
            m_pendingResizeViewId = -1;
            m_pendingResizeViewSize = -1;
        }
    }

    /**
     * Nothing happens when the stack is empty or does not contain viewId. For the top view only a
     * collapse is handled, and m_bPendingPopToCollapsed records that the collapse came from a pop.
     * A deeper view is resized and every entry above it is closed.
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
                    // A viewSize outside the TViewSize range leaves the stack unchanged.
                    if (viewData != null && viewSize >= 0 &&
                            viewSize < TViewSize.values().length) {
                        viewData.resize(TViewSize.values()[viewSize]);
                        int lastIndex = m_viewDataList.size() - 1;
                        // This walks down from the top and stops at the first entry with viewId.
                        // Each entry above it is notified before it is removed.
                        for (int index = lastIndex; index >= 0 && getViewId(index) != viewId; --index) {
                            notifyCloseView(index);
                            m_viewDataList.remove(index);
                            // The back stack is popped once per removed entry, but only while more
                            // than two entries remain, so the bottom two always stay.
                            if (m_parentActivity.getBackStackEntryCount() > 2)
                                m_parentActivity.popBackStack(true, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The keyboard is hidden only when a slide starts from the expanded state with a navigation
     * search header.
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
     * This returns true only for keyCode 2 when there is no header or the header is not a
     * navigation-menu type. For navigation-menu headers the back action is handled here and false
     * is returned.
     */
    public boolean canBeClosedViaBackAction(int keyCode) {
        if (keyCode == 2) {
            if (m_cachedViewData != null && m_cachedViewData.hasHeader()) {
                boolean collapseNavigationMenu = false;

                int headerType = m_cachedViewData.getHeaderType();
                boolean isNavMenuDefault = headerType ==
                        UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal();
                boolean isNavMenuSearchOptions = headerType ==
                        UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal();
                boolean isNavMenuSearchResult = headerType ==
                        UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal();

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
                        // The default menu collapses when expanded, and otherwise the back press
                        // is passed to Native.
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

    public void registerView(long viewId, ISlideView viewData) {
        m_viewsMap.put(viewId, viewData);
    }

    public void unregisterView(long viewId) {
        m_viewsMap.remove(viewId);
    }

    /**
     * The first view ever set becomes the root and stays, because the root is assigned only while
     * it is null.
     */
    public void setTopView(ISlideView viewData) {
        m_topView = viewData;
        if(m_rootView == null)
            m_rootView = viewData;
    }

    /**
     * Disabled buttons get TRANSPARENT, and null view data or an out-of-range type falls back to
     * blue.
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
     * Without a list the height is 20 paddings, so padding 8 gives 160.
     */
    public int getHeightForFirstRows(ListView listView) {
        if (listView != null)
            return SliderUtils.getHeightForFirstRows(listView, m_bIsLargeDevice);
        else
            return m_sliderCompatPadding * 20;
    }

    private boolean m_bIsClosing = false;
    public boolean isClosing() {
        return m_bIsClosing;
    }

    /**
     * A top view that is not yet created counts as a new view being displayed.
     */
    public boolean isDisplayingNewView() {
        return m_topView != null && !m_topView.viewWasCreated();
    }

    public void setIsClosing(boolean m_bIsClosing) {
        this.m_bIsClosing = m_bIsClosing;
    }

    /**
     * In portrait this cycles collapsed, anchored, expanded, collapsed. In landscape collapsed
     * goes to expanded, and both expanded and anchored go to collapsed. Taps are ignored until the
     * top view is created.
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
     * Float.MIN_VALUE is the smallest positive float, so the reset value is about 0, not a large
     * negative number.
     */
    float m_logoDownX = Float.MIN_VALUE;
    float m_logoDownY = Float.MIN_VALUE;
    long m_logoDownTimeMs = 0;

    /**
     * This is true for a touch inside the top logo rectangle, except over the search field while a
     * navigation-menu header is shown.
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
     * A down inside the logo records position and time. An up or a cancel inside the logo counts
     * as a tap if it comes within 400 ms and moves less than 2 mm on each axis. The click runs 100
     * ms later, and the down state is reset after every up or cancel.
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
                    // For example, if 2 mm is 12 px, a release 10 px away within 400 ms is still a
                    // tap.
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
                m_logoDownX = Float.MIN_VALUE;
                m_logoDownTimeMs = 0;

                break;
        }
    }

    public boolean isTopView(long viewId) {
        return (m_topView != null) && m_topView.getViewId() == viewId;
    }

    private List<Object> m_viewDataList = new ArrayList<>();
    public int getStackViewSize() {
        return m_viewDataList.size();
    }

    private boolean textGroupFitInsideWidth(TextView textLabel, TextView textUnit, int width) {
        int textWidth = SliderUtils.getTextWidth(textLabel, Integer.MAX_VALUE);
        int unitWidth = SliderUtils.getTextWidth(textUnit, Integer.MAX_VALUE);
        // A width equal to the limit counts as fitting.
        int fullWidth = textWidth + unitWidth;
        if (fullWidth <= width)
            return true;
        return false;
    }

    /**
     * This shrinks ETA, trip duration and distance together until each label and unit pair fits a
     * third of the free header width. The sample strings it writes stay in the views after it
     * returns.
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
        // For example, available width 1080 and padding 16 with no report button give (1080 - 32)
        // / 3 = 349 px per group.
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
        // Text shrinks by 1 px on every pass and units on even passes, starting with the first, so
        // after 6 passes text is 6 px and units 3 px smaller. The loop stops when all three groups
        // fit or when either size reaches its minimum, so a group can still overflow.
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

}
