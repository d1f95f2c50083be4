package com.cyvelio.android.map.slider;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.data.GEMActionBarData;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.ElevationViewData;
import com.cyvelio.android.mvc.GenericPagerActivityData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SlideViewController {

    /**
     * Panel sizes used to reopen a view, where Undefined means no size was recorded.
     */
    public enum TViewSize {
        EViewSizeSmall,
        EViewSizeMiddle,
        EViewSizeLarge,

        EViewSizeUndefined
    }

    /**
     * The contract for a view hosted in the sliding panel. It supplies collapsed and anchored
     * sizes and reacts to panel state and light changes.
     */
    public interface ISlideView {
        void resize(TViewSize newSize);
        void onPanelStateChanged(SlidingUpPanelLayout.PanelState panelState);

        long getViewId();
        void onPanelLayout(SlidingUpPanelLayout.PanelState panelState);
        default ListView getListView() { return null; }
        boolean viewWasCreated();

        default boolean hasLargeContentImage() { return false; }

        int getCollapsedSize();
        int getAnchoredSize();
        float getAnchoredPoint();
        default void onLightConditionsUpdated() {}
    }

    private SlidingUpPanelLayout m_slidingUpPaneLayout;
    private CardView m_slideView;
    private ISlideView m_topView;

    private long m_viewId;

    private TSliderViewType m_restartViewType = TSliderViewType.ESVTUnknown;
    /**
     * -1 means no view is waiting to be restarted.
     */
    private long			m_restartViewId = -1;

    private long 		    m_aboutToOpenViewId = -1;

    private boolean			m_bIsClosing;
    private boolean         m_bNeedRestart;

    private TViewSize	m_initialViewSize = TViewSize.EViewSizeUndefined;

    private List<Object> m_viewDataList = new ArrayList<>();
    private int m_nSlideViewWidth;
    private int m_nSlideViewHeight;

    private LinearLayout overviewContainer;
    private CachedViewData m_cachedViewData;
    private ElevationViewData m_elevationProfileData;

    private ImageView elevationProfileTopImageView;
    public void setElevationProfileTopImageView(ImageView elevationProfileTopImageView) {
        this.elevationProfileTopImageView = elevationProfileTopImageView;
    }

    private GenericPagerActivityData m_pagerViewData;
    private ImageView m_pagerTopImageView;
    public void setPagerTopImageView(ImageView pagerTopImageView) {
        this.m_pagerTopImageView = pagerTopImageView;
    }

    private RecyclerViewHorizontalListAdapter m_overviewImageListAdapter;
    private ArrayList<TextView> m_headerButtonsTextViews = new ArrayList<>();

    private TextView m_navMenuETAText;
    private TextView m_navMenuETAUnit;
    private TextView m_navMenuTripDurationText;
    private TextView m_navMenuTripDurationUnit;
    private TextView m_navMenuDistanceText;
    private TextView m_navMenuDistanceUnit;

    private LinearLayout m_navMenuReportButtonContainer;

    private boolean m_bIsPresentToolbar;

    private boolean m_keepAnchorPoint;
    private boolean m_bShowViewExpandedInLandscape;

    private MainMapActivity m_parentActivity;
    /**
     * The base for header button image view ids. Each button's view id is this value plus its
     * index.
     */
    public static int HEADER_BUTTONS_IMAGE_IDX_BASE = 200;

    public 	boolean isVisible()    {
        // The slider counts as visible only when the card view and layout exist, one of the three
        // view data objects is set, and the panel is not HIDDEN.
        return (m_slideView != null && (m_cachedViewData != null || m_elevationProfileData != null || m_pagerViewData != null) && m_slidingUpPaneLayout != null && m_slidingUpPaneLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN);
    }
    public boolean         isCollapsed() { return (isVisible() && (m_slidingUpPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED));    }
    public boolean         isAnchored()  { return (isVisible() && (m_slidingUpPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED));}
    public boolean         isExpanded()  { return (isVisible() && (m_slidingUpPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED));}


    private void setSlideViewWidth(int width) {
        Native.setLeftBottomBarsDimension(width, m_parentActivity.getBottomBarHeight());
        m_nSlideViewWidth = width;
    }
    public void setSlideViewHeight(int height) {
        // A height of 0 is stored as 0, but the native layer gets the bottom bar height instead,
        // and the width is passed as 0.
        Native.setLeftBottomBarsDimension(0, (height == 0) ? m_parentActivity.getBottomBarHeight() : height);
        m_nSlideViewHeight = height;
    }
    public void setSlideViewWidthAndHeight(int width, int height) {
        // the passed height is ignored; the collapsed view height is used instead
        height = getCollapsedViewHeight();

        // The native layer gets the bottom bar height when the collapsed height is 0, while the
        // stored height stays 0.
        Native.setLeftBottomBarsDimension(width, (height == 0) ? m_parentActivity.getBottomBarHeight() : height);
        m_nSlideViewWidth = width;
        m_nSlideViewHeight = height;
    }
    public int getWidth() {
        // While hidden, the slider reports zero size even though the last width and height stay
        // stored.
        return (isVisible()) ? m_nSlideViewWidth : 0;
    }
    public int getHeight() {
        return (isVisible()) ? m_nSlideViewHeight : 0;
    }

    public void onActionBarVisibilityUpdated() {
        boolean bIsPresentToolBar = GEMActionBarData.getInstance().isToolBarPresent();

        // This applies only in portrait and only when toolbar presence differs from the recorded
        // flag. Expanded or dragging panels are left alone.
        if (isVisible() && !this.isInLandscape() && m_bIsPresentToolbar != bIsPresentToolBar) {
            SlidingUpPanelLayout.PanelState panelState = m_slidingUpPaneLayout.getPanelState();
            if (panelState == SlidingUpPanelLayout.PanelState.ANCHORED || panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                // Showing the toolbar adds its height to the slide range, and hiding it subtracts
                // the same height.
                int slideRangeDelta = bIsPresentToolBar ? UIUtils.SliderHeights.gemActionBarHeight.size : -UIUtils.SliderHeights.gemActionBarHeight.size;
                int slideRange = m_slidingUpPaneLayout.getSlideRange();

                // A zero slide range means the anchor fraction has no pixel meaning, so nothing is
                // rescaled.
                if (slideRange != 0) {
                    // The anchor point is a fraction of the slide range, so it is rescaled by
                    // slideRange / (slideRange - slideRangeDelta) to keep the same pixel offset
                    // once the range changes. For example, anchor 0.5, range 1000 and delta 100
                    // give 0.5 * 1000 / 900 ≈ 0.556.
                    float anchorPoint = m_slidingUpPaneLayout.getAnchorPoint() * slideRange / (slideRange - slideRangeDelta);

                    m_slidingUpPaneLayout.adjustSlideRange(slideRangeDelta);
                    m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);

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

    public void restart()
    {
        // A restart is recorded only when the list fragment is on the second back-stack entry and
        // shows the default navigation menu header. It is also skipped while the slider is closing
        // or another view is about to open, which -1 marks as none.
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
            // The current view type, id and panel size are saved before the panel is hidden, so
            // the same view can be reopened at the same size.
            m_restartViewType = getCurrentViewType();
			m_restartViewId = m_viewId;
			m_initialViewSize = TViewSize.EViewSizeUndefined;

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
				// A panel caught mid-drag reopens small for a navigation-menu header and middle
				// otherwise. States not listed leave the size undefined.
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

            // The elevation profile is reset only while its own fragment is current.
            if ((m_elevationProfileData != null) &&
                    m_parentActivity.getCurrentFragment().equals("ElevationProfileFragment")) {
                m_elevationProfileData.zoomToInitialState();
            }

        	// Hiding is the last step, because isVisible() turns false once the panel is HIDDEN
        	// and the checks above depend on it.
        	m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    public void onLightConditionsUpdated()
    {
        if(m_topView != null)
            m_topView.onLightConditionsUpdated();
    }

    public void didReceiveHeaderOverviewInfo(final CachedViewData cachedViewData)
    {
        // Callbacks for data that is no longer current, or that arrive while another fragment is
        // shown, are dropped.
        if (cachedViewData != null && m_cachedViewData == cachedViewData && overviewContainer != null && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
            updateHeaderOverviewInfoListViewFragment(cachedViewData);
        }
    }

    public void didReceiveHeaderOverviewImage(final CachedViewData cachedViewData, int imageIdx) {
    	 if (cachedViewData != null && m_cachedViewData == cachedViewData && overviewContainer != null && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
		 	if (m_overviewImageListAdapter != null)
		 		m_overviewImageListAdapter.didLoadImage(imageIdx);
         }
    }

    public void didReceiveLastHeaderOverviewImage(final CachedViewData cachedViewData) {
   	 	if (cachedViewData != null && m_cachedViewData == cachedViewData && overviewContainer != null && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
   	 		if (m_overviewImageListAdapter != null)
   	 			m_overviewImageListAdapter.didLoadLastImage();
   	 	}
    }

    public void didUpdateHeaderButtonLabel(final CachedViewData cachedViewData, int headerButtonIdx) {
        if (cachedViewData != null && m_cachedViewData == cachedViewData && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
            int headerType = cachedViewData.getHeaderType();
            if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {
                // Out-of-range indexes are ignored, so a label for a button whose text view was
                // never created has no effect.
                if (headerButtonIdx >= 0 && headerButtonIdx < m_headerButtonsTextViews.size()) {
                    TextView buttonTextView = m_headerButtonsTextViews.get(headerButtonIdx);
                    if (buttonTextView != null) {
                        String headerButtonLabel = cachedViewData.getHeaderButtonLabel(headerButtonIdx);
                        buttonTextView.setText(headerButtonLabel);
                        // A null or empty label hides the button with GONE, which frees its space
                        // in the row.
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
                // The button type is an ordinal from the data, so it is range-checked before
                // indexing the enum. An out-of-range value does nothing.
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

    public void didUpdateHeaderButtonLabelForegroundColor(CachedViewData cachedViewData, int headerButtonIdx, int labelForegroundColor) {
        if (cachedViewData != null && m_cachedViewData == cachedViewData && m_parentActivity.getCurrentFragment().equals("ListViewFragment")) {
            int headerType = cachedViewData.getHeaderType();

            if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal() || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal() || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) {
                int buttonType = cachedViewData.getHeaderButtonType(headerButtonIdx);
                if (buttonType >= 0 && buttonType < UIGenericViewData.TGenericButtonType.values().length) {
                    switch (UIGenericViewData.TGenericButtonType.values()[buttonType]) {
                        case EGBTRttText: {
                            if (m_navMenuTripDurationText != null) {
                                // The packed colour is split into its alpha, red, green and blue
                                // channels for Color.argb.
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

    public void didUpdateHeaderButtonIcon(final CachedViewData cachedViewData, int headerButtonIdx)
    {
        if (cachedViewData == null || m_cachedViewData != cachedViewData || !m_parentActivity.getCurrentFragment().equals("ListViewFragment"))
            return;

        // Header button image views use ids of HEADER_BUTTONS_IMAGE_IDX_BASE plus the button
        // index, so button 3 maps to id 203.
        View imageView = m_parentActivity.findViewById(HEADER_BUTTONS_IMAGE_IDX_BASE + headerButtonIdx);
        if (imageView != null && imageView instanceof ImageView)
        {
            ImageView _imageView = (ImageView) imageView;
            _imageView.setImageBitmap(cachedViewData.getHeaderButtonImage(headerButtonIdx));

            int filterColor = getButtonFilterColor(cachedViewData, headerButtonIdx);
            // A filter colour of 0 clears any previous tint instead of applying fully transparent
            // black.
            if (filterColor != 0)
                _imageView.setColorFilter(filterColor);
            else
                _imageView.setColorFilter(null);
        }
    }
    public void didUpdateHeaderButtonState(final CachedViewData cachedViewData, int headerButtonIdx)
    {

        // Button 0 of the social reports type shows its enabled state as an orange or gray
        // background. Every other button refreshes its icon.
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

    public boolean 		containsView(long viewId) {
        // A linear scan. An empty view list returns false.
        for (int i = 0, iSize = m_viewDataList.size(); i < iSize; ++i) {
            if (getViewId(i) == viewId)
                return true;
        }
        return false;
    }

    public boolean shouldDisplayViewExpandedInLandscape() {
        return m_bShowViewExpandedInLandscape;
    }
}
