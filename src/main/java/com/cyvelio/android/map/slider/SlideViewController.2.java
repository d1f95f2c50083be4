package com.cyvelio.android.map.slider;
import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages everything related to the sliding panel
 */
public class SlideViewController {

    private MainMapActivity m_parentActivity;
    private SlidingUpPanelLayout m_slidingUpPaneLayout;
    private CardView m_slideView;

    private ISlideView m_topView;
    private ISlideView m_rootView;

    private CachedViewData m_cachedViewData;

    private Handler m_uiHandler = GEMApplication.getInstance().getUIHandler();

    private int m_nInitialViewListSize;

    private int m_nElevationProfileChartHeight;

    private int m_nSlideViewHeight;
    private int m_nSlideViewWidth;
    private boolean m_bHasRunInsideAnchoredState;
    private boolean m_bHasRunInsideExpandedState;
    private boolean m_bIsPanelHiddenExecuted;
    private boolean m_bPendingPopToCollapsed;
    private boolean m_bNeedRestart;
    private boolean m_bIsClosing;

    private boolean hasRunOnceInsidePanelAnchored;
    private boolean hasRunOnceInsideOnPanelExpanded;

    private boolean willCloseWhenActivityVisible;
    private boolean willOpenWhenActivityVisible;

    /**
     * Restart target used by onPanelHidden; -1 and ESVTUnknown mean no restart is queued. Each
     * settle callback clears it once the restarted view reaches that state.
     */
    private TSliderViewType m_restartViewType = TSliderViewType.ESVTUnknown;
    private long m_restartViewId = -1L;
    private boolean m_bWillOpenAfterCurrentViewIsCreated;

    /**
     * View to open once the current view has been created; -1 and ESVTUnknown mean none.
     */
    private long m_aboutToOpenViewId = -1L;
    private long m_pendingOpenViewId = -1L;
    private TSliderViewType m_pendingOpenViewType = TSliderViewType.ESVTUnknown;
    private boolean m_bShowViewExpandedInLandscape;

    private List<Object> m_viewDataList = new ArrayList<>();

    private boolean m_keepAnchorPoint;
    private long m_viewId;

    public enum TSliderViewType {
        ESVTUnknown, ESVTListView, ESVTListViewGroupedSettings, ESVTElevationProfileView, ESVTPagerView, ESVTExpandableListView,
    }

    /**
     * Registers the one slide listener that drives all panel state handling. Does nothing if the
     * sliding layout is not there yet, so the callbacks below only run once it exists.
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

                // Triggers below 90% of the anchor point, e.g. anchor 0.5 gives 0.45. The
                // collapsed height is applied once per descent. The flag is cleared only after
                // sliding back above the threshold, so repeated slide events do not re-apply it.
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

                // Above the anchor, the current fragment's view is stretched to fill the panel,
                // once per crossing. Unknown fragment names leave finalView null and change
                // nothing.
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
                // The restart counts as done when the restarted view settles in any state.
                // Clearing the id here stops onPanelHidden from reopening it again.
                if (m_viewId == m_restartViewId) {
                    m_restartViewId = -1;
                    m_bNeedRestart = false;
                }

                m_keepAnchorPoint = false;

                setCollapsedViewHeight();

                // Posted so the sizes are computed after this callback has returned, on a later
                // pass of the UI handler.
                final Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        String fragmentName = m_parentActivity.getCurrentFragment();
                        if (fragmentName != null) {
                            // -1 marks "no known fragment". Nothing is resized unless one of the
                            // branches sets a non-negative anchor.
                            float anchorPoint = -1;
                            View finalView = null;
                            // Stays -1 in landscape. That equals
                            // RelativeLayout.LayoutParams.MATCH_PARENT, so the view fills the
                            // panel there.
                            int finalHeight = -1;
                            boolean isInland = isInLandscape();
                            if (fragmentName.equals("ListViewFragment")) {
                                finalView = m_parentActivity.findViewById(R.id.list_view);
                                anchorPoint = getAnchorPointListViewFragment((ListView) finalView,
                                        isInland);
                                if (!isInland) {
                                    // Portrait list height is the anchored size minus the
                                    // collapsed size, e.g. 600 - 200 = 400 px.
                                    finalHeight = getAnchoredSizeListViewFragment((ListView) finalView)
                                            - getCollapsedSizeListViewFragment();
                                }
                                // A collapse requested while the navigation search options header
                                // is shown counts as cancelling that menu.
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

                            // setAnchorPoint and the layout change only run for a recognised
                            // fragment.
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

                        if (m_topView != null) {
                            m_topView.onPanelStateChanged(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            // The root view is told separately only when it is a different object,
                            // so one view never gets COLLAPSED twice.
                            if (m_rootView != null && m_rootView != m_topView) {
                                m_rootView
                                        .onPanelStateChanged(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                        }
                    }
                };

                m_uiHandler.post(run);

                // Every settle callback retries closing until the panel finally reaches HIDDEN,
                // where m_bIsClosing is cleared.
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
                                // The anchor is only recomputed here, with both flags false,
                                // unlike the collapsed case.
                                m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, false, false);
                            }
                        }
                    }
                };

                m_uiHandler.post(run);

                setHasRunInsideOpeningState(true);

                if (isInLandscape()) {

                    // The first expansion after a hide reads the width on a later UI pass. Later
                    // expansions read it directly. onPanelHidden resets this flag.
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
                // When landscape shows views expanded, anchored sizing is skipped and
                // m_keepAnchorPoint stays as it was.
                if (!bIsLandscape || !m_bShowViewExpandedInLandscape) {
                    m_keepAnchorPoint = true;

                    // set size coming from finished layout
                    updateScrollViewLayoutParams(panel);

                    m_bHasRunInsideExpandedState = false;

                    // As in onPanelExpanded, only the first anchor after a hide is deferred. The
                    // flag is reset in onPanelHidden.
                    if (!hasRunOnceInsidePanelAnchored) {
                        Runnable r = new Runnable() {

                            @Override
                            public void run() {
                                if (bIsLandscape) {

                                    // Visible panel height is screen height minus the panel's top,
                                    // e.g. 1920 - 1200 = 720 px.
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

                setHasRunInsideOpeningState(false);

                // A deliberate close never restarts the slider.
                if (m_bIsClosing) {
                    m_bNeedRestart = false;
                } else if (!m_bNeedRestart) {
                    // A hide that was not requested restarts the slider, unless no new view is
                    // being shown and the current view is no longer in the list.
                    if (!isDisplayingNewView()
                            && (m_bIsClosing || !containsView(m_viewId))) {
                        // do nothing
                    } else {
                        // restart the slider with the first views of the list
                        int nInitialListViewSize = 1;
                        m_bNeedRestart = true;
                        // Keeps only the first two entries. Each removed view is notified before
                        // removal, from the end, e.g. size 5 removes 4, 3, then 2.
                        if (m_viewDataList.size() > 2) {
                            for (int nIter = m_viewDataList.size() - 1; nIter >= 2; --nIter) {
                                notifyCloseView(nIter);
                                m_viewDataList.remove(nIter);
                            }
                        }

                        // Reopens entry 0 and queues entry 1 to open once entry 0 is created. The
                        // initial size passed on is 1 for two entries, 0 for one, and -1 when the
                        // list is empty and the current view itself is reopened.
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
                            m_restartViewType = getCurrentViewType();
                            m_restartViewId = m_viewId;
                            nInitialListViewSize = -1;
                        }

                        m_aboutToOpenViewId = -1;
                        setInitialViewSize(nInitialListViewSize);

                    }
                }

                // All per-opening state is cleared before any reopen below, so openSlider starts
                // from a clean state.
                m_bIsClosing = false;

                m_bHasRunInsideAnchoredState = false;
                m_bHasRunInsideExpandedState = false;
                m_bIsPanelHiddenExecuted = false;

                hasRunOnceInsidePanelAnchored = false;
                hasRunOnceInsideOnPanelExpanded = false;

                m_keepAnchorPoint = false;

                m_topView = null;
                m_rootView = null;
                m_bPendingPopToCollapsed = false;

                // In landscape the height is kept while restarting so the reopened panel does not
                // start at zero height.
                if (!isInLandscape()) {
                    setSlideViewHeight(0);
                    m_nSlideViewWidth = 0;

                } else {
                    if (!m_bNeedRestart) {
                        setSlideViewWidth(0);
                        m_nSlideViewHeight = 0;
                    }
                }

                // The fragment stack and slide view contents are cleared before any openSlider
                // call below adds new ones.
                m_parentActivity.popToInitialFragment();

                getSlideView().removeAllViews();

                m_parentActivity.setSliderInitialized(false);

                // An open deferred until the activity is visible is carried out now that the close
                // has finished. Otherwise the pending close is simply dropped.
                if (willCloseWhenActivityVisible && willOpenWhenActivityVisible) {
                    willCloseWhenActivityVisible = false;
                    openSlider(m_pendingOpenViewId, m_pendingOpenViewType);
                    resetPendingView();
                } else {
                    willCloseWhenActivityVisible = false;
                }

                // The restart runs after the deferred open, and after the flag is cleared, so a
                // hide caused by this open does not loop back into another restart.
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

                // Set as the hide starts so onPanelSlide stops applying the collapsed height.
                // onPanelHidden resets it.
                m_bIsPanelHiddenExecuted = true;
                // The size is reset here so that a following open starts from 0 unless
                // onPanelHidden sets it again.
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

                // Retries only if the layout has not already reached HIDDEN. A panel that is
                // already hidden is finished by onPanelHidden.
                if (m_bIsClosing) {
                    if (m_slidingUpPaneLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        retryClosing();
                    }
                }
            }

            @Override
            public void onPanelShownExecuted(View panel, Interpolator interpolator, int duration) {
                // A successful show consumes the open that was waiting for the activity to become
                // visible.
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
                // The collapse timer runs only while anchored. Each state clears the "ran inside"
                // flags of the other states so their one-shot work can run again.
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

                // Delayed 50 ms after layout. m_topView may have been cleared by a hide in the
                // meantime, so it is checked again inside.
                AppUtils.runDelayedOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (m_topView != null) {
                            m_topView.onPanelLayout(state);
                        }
                    }
                }, 50);

                // A layout that settles anywhere but HIDDEN during a close triggers another close
                // attempt.
                if (m_bIsClosing) {
                    if (state != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        retryClosing();
                    }
                }

            }
        });

    }

}
