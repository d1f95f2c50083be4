package com.cyvelio.android.map.slider;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.ElevationViewData;
import com.cyvelio.android.mvc.GenericPagerActivityData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.MergeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SlideViewController
{
    private int listViewFragmentTopLayout;
    private int listViewFragmentDescriptionLayout;
    private int bottomMarginListViewFragment;
    private int heightForEachLayoutOfButtons;
    private int m_navMenuFirstLineHeight;
    private int m_navMenuSecondLineHeight;

    private long m_restartViewId = -1L;
    private long m_pendingOpenViewId = -1L;
    private TSliderViewType m_pendingOpenViewType = TSliderViewType.ESVTUnknown;
    int m_startIndex = 0;
    int m_stopIndex = 0;
    int m_buttonsRow = 0;
    private boolean m_bCanExpandViewOnRefresh = true;

    private List<Object> m_viewDataList = new ArrayList<>();
    private int m_nInitialViewListSize;

    private CachedViewData m_cachedViewData;
    private CachedViewData m_tempCachedViewData;

    private MainMapActivity m_parentActivity;
    private CardView m_slideView;
    private SlidingUpPanelLayout m_slidingUpPaneLayout;
    private LinearLayout m_headerView;

    private int m_pagerTopViewHeight = UIUtils.SliderHeights.noHeaderFragmentHeight.size;
    private int m_listTopViewHeight = UIUtils.SliderHeights.noHeaderFragmentHeight.size;
    private MergeAdapter m_adapter = null;
    private boolean hasRunInsideOnResume = false;
    private boolean m_bHasRunInsideAnchoredState = false;
    private boolean m_bHasRunInsideExpandedState = false;
    private boolean m_bIsPanelHiddenExecuted = false;

    private int m_sliderCompatPadding;
    private int m_nElevationProfileChartHeight;

    private int m_topMargin;
    private boolean m_bNeedRestart;

    private boolean m_keepAnchorPoint;
    private boolean isReloadingOnActivityInvisible;
    private boolean willCloseWhenActivityVisible;
    private boolean willOpenWhenActivityVisible;

    private Handler m_uiHandler = GEMApplication.getInstance().getUIHandler();

    /**
     * Out-of-range indices and entries of other types are ignored.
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
     * Returns -1 for an out-of-range index, a null entry or an unsupported type.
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

        // Closing the view that requested a restart cancels that restart.
        if ((viewId == m_restartViewId) && (m_bNeedRestart)) {
            m_bNeedRestart = false;
        }

        if (m_viewDataList.size() > 0) {
            // While the activity is hidden, back-stack pops are deferred. Only the view list is
            // trimmed now, and the flags below make performSliderOperationsInsideOnResume do the
            // pops later.
            if (!m_parentActivity.isVisible()) {
                for (int i = 0; i < m_viewDataList.size(); i++) {
                    if (getViewId(i) == viewId) {
                        int stackIndex = m_viewDataList.size() - 1;
                        // Removes from the top of the stack down to i, so lower indices stay valid
                        // while the list shrinks.
                        while (stackIndex >= i) {
                            notifyCloseView(stackIndex);
                            m_viewDataList.remove(stackIndex);
                            --stackIndex;
                        }
                        break;
                    }
                }

                // Everything was closed, so the panel itself must be hidden on resume.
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
                        // Closing the bottom view closes the whole stack, so the panel is hidden
                        // rather than popping entries one by one.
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
                                    // Runs later on the UI handler, so both views are checked
                                    // again in case they were released before it ran.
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
                                    // Reads the size when the runnable runs, so views pushed after
                                    // it was posted are closed too.
                                    int stackIndex = m_viewDataList.size()-1;
                                    while( stackIndex >= finalI )
                                    {
                                        notifyCloseView(stackIndex);
                                        m_viewDataList.remove(stackIndex);
                                        // The back stack is popped only while more than two
                                        // entries remain. In portrait, m_keepAnchorPoint is set
                                        // before each pop.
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
                willCloseWhenActivityVisible = false;
                hasRunInsideOnResume = false;
            }
        } else {
            // With no views left, the panel is still hidden if it is showing.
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

    public void performSliderOperationsInsideOnResume() {

        // Replays what closeSlider and the open request deferred while the activity was not
        // visible; it does nothing unless hasRunInsideOnResume was set.
        if (((willCloseWhenActivityVisible) || (willOpenWhenActivityVisible)) && (hasRunInsideOnResume)) {
            // Views removed while hidden. Example: 4 recorded and 1 left gives 3 back-stack pops;
            // 4 recorded and 0 left hides the panel instead.
            int numberOfViewsToClose = m_nInitialViewListSize - m_viewDataList.size();
            boolean openSlider = true;
            if ((willOpenWhenActivityVisible) && (!willCloseWhenActivityVisible)) {
                openSlider(m_pendingOpenViewId, m_pendingOpenViewType);
                resetPendingView();
            }
            else if (willCloseWhenActivityVisible) {
                if (numberOfViewsToClose < m_nInitialViewListSize) {
                    for (int i = 0; i < numberOfViewsToClose; i++) {
                        m_parentActivity.popBackStack(true, false);

                    }
                } else if (numberOfViewsToClose == m_nInitialViewListSize) {

                    if (getSlideView() != null && getSlidingUpPaneLayout() != null) {
                        m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        // After everything was closed, a pending open is dropped. If the views are
                        // missing, openSlider stays true and the pending view still opens.
                        openSlider = false;
                        m_keepAnchorPoint = false; // dont keep it if closing of the slider is set
                    }
                }
                if (m_parentActivity.getBackStackEntryCount() < 2)
                    m_keepAnchorPoint = false;

                if ((willOpenWhenActivityVisible) && (openSlider)) {
                    openSlider(m_pendingOpenViewId, m_pendingOpenViewType);
                    resetPendingView();

                }
            }
            hasRunInsideOnResume = false;
            // Resets the recorded size so the next hidden period counts from zero.
            m_nInitialViewListSize = 0;
        }
    }

    public void notifyCloseViewsOnPopBackStack()
    {
        // Closes only the top view, matching the single back-stack entry being popped; an empty
        // list is left alone.
        if (m_viewDataList.size() > 0)
        {
            notifyCloseView(m_viewDataList.size()-1);
            m_viewDataList.remove(m_viewDataList.size()-1);
        }
    }

    public int getCollapsedSizeListViewFragment() {
        // Fallback of ten paddings when there is no cached view or the header type matches none of
        // the cases below.
        int collapsedHeight = m_sliderCompatPadding * 10;

        if (m_cachedViewData != null) {
            int headerType = m_cachedViewData.getHeaderType();
            if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {
                int requestedCollapsedHeight = listViewFragmentTopLayout + listViewFragmentDescriptionLayout + bottomMarginListViewFragment;
                int headerMinHeight = UIUtils.SliderHeights.locationDetailsTopLayoutMinHeight.size;
                // The header never collapses below its minimum. Example: layouts summing to 80
                // with a minimum of 100 give 100 plus one padding.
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
        int anchoredHeight = m_sliderCompatPadding * 20;

        if (m_cachedViewData != null) {
            // In landscape the anchored slider fills the screen below the top margin. The fallback
            // of twenty paddings applies only when there is no cached view.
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

    public float getAnchorPointListViewFragment(ListView listView, boolean isExpanded)
    {
        float anchorPoint = 0f;
        if (null != m_cachedViewData)
        {
            // Anchor points are fractions of the space above the collapsed part. Example: screen
            // 1000, top margin 100, collapsed 200 gives 700, and an anchor of 140 gives 0.2.
            // Expanded always yields 1.0; no cached view yields 0.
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

    private int getAnchoredSizeElevationProfile() {
        if (isInLandscape())
            return getScreenSize()[1] - m_topMargin;

        int anchoredHeight = getCollapsedSizeElevationProfileFragment() + m_nElevationProfileChartHeight;

        return anchoredHeight;
    }
    public float getAnchorPointElevationProfileFragment(boolean isExpanded)
    {
        if (isExpanded)
            return 1.0f;
        float heightOfFragment = getScreenSize()[1] - m_topMargin - getCollapsedSizeElevationProfileFragment();
        // Example: a 300 chart over 600 of free height anchors at 0.5.
        return m_nElevationProfileChartHeight * 1.f / heightOfFragment;
    }

    public int getCollapsedSizeFragNoHeader() {
        return UIUtils.SliderHeights.noHeaderFragmentHeight.size+m_sliderCompatPadding;
    }


    public int getCollapsedSizePagerFragment() {
        return m_pagerTopViewHeight+m_sliderCompatPadding;
    }

    public int getAnchoredSizePagerFragment(int height)
    {
        if (isInLandscape())
            return getScreenSize()[1]-m_topMargin;
        return(m_pagerTopViewHeight + height + m_sliderCompatPadding);
    }

    public float getAnchorPointPagerFragment(int height, boolean isExpanded)
    {
        if (isExpanded)
            return 1.0f;
        int viewGroupHeight = getScreenSize()[1] - m_topMargin - (m_pagerTopViewHeight + m_sliderCompatPadding);
        // The multiplication by 1.f forces float division of the two int heights.
        return height*1.f/viewGroupHeight;
    }

    public void reloadData(CachedViewData cachedData)
    {
        boolean isInLandscape = isInLandscape();
        // Nothing is reloaded until the adapter exists and the data carries an update.
        if ((cachedData != null) && (m_adapter != null) && (cachedData.getUpdatedData() != null)) {

            // Only data for the view currently shown is applied; updates for a view already
            // replaced are dropped.
            if (m_cachedViewData == null || m_cachedViewData.getViewId() != cachedData.getViewId())
                return; // comes from an obsolete view

            // Clears the once-per-state flags so the anchored, expanded and hidden handling runs
            // again for the new content.
            m_bHasRunInsideAnchoredState = false;
            m_bHasRunInsideExpandedState = false;
            m_bIsPanelHiddenExecuted = false;
            ListView listView = (ListView)m_parentActivity.findViewById(R.id.list_view);
            updateListView(cachedData, listView);
            updateTopIconListViewFragment(cachedData);
            updateHeaderTitleListViewFragment(cachedData, isInLandscape);
            updateDescriptionTextListViewFragment(cachedData, isInLandscape);
            setHeaderButtons(cachedData, m_headerView, true);
            initViewHeightsListViewFragment(cachedData, listView, true);
            updateHeaderOverviewInfoListViewFragment(cachedData);
            // The slider is only resized while the activity is visible. Otherwise the data is kept
            // in m_tempCachedViewData and isReloadingOnActivityInvisible is set, so the resize can
            // be done later.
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
      * Lays out navigation-menu header buttons one row at a time. Each call that returns true
      * renders the next three positions from m_stopIndex as row ++m_buttonsRow; the caller keeps
      * calling while it returns true. Any header type other than EHTNavigationMenuDefault goes
      * straight to hiding rows.
      */
     private boolean renderNavigationMenuHeaderButtons(CachedViewData cachedData, LinearLayout buttonsContainer, int headerType, int buttonsCount, boolean isFavorite, boolean isCreatingTrip, boolean isTripPlanned, boolean isAutoPlay, boolean hasRideWithGPS, boolean hasStrava)
     {
         // Example: with m_stopIndex 3 and 7 buttons, this sets the window to 3..6 and renders row
         // 2. On the next call (stop 6 < 7) it renders 6..9 as row 3.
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

}
