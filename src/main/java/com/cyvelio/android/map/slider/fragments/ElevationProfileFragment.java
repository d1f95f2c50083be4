/*
 * Shows an elevation profile chart inside the map's sliding-up panel and keeps the panel's size,
 * drag handles and colours in step with it. newInstance stores an id and a chart height in the
 * arguments. onCreate reads them back and registers the fragment with the shared
 * SlideViewController. onCreateView builds the view data, hands it to the controller, inflates and
 * themes the layout, and sets the panel height and anchor from the orientation and back stack
 * depth. onActivityCreated then posts a panel state change to reveal the panel, and the panel
 * callbacks tell the controller when the view first becomes visible; onDestroy unregisters it.
 */
package com.cyvelio.android.map.slider.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.map.slider.SlideViewController.TViewSize;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout.PanelState;
import com.cyvelio.android.mvc.ElevationProfile;
import com.cyvelio.android.mvc.ElevationViewData;
import com.cyvelio.android.util.ThemeManager;

public class ElevationProfileFragment extends Fragment implements SlideViewController.ISlideView {

    private static final String VIEW_ID = "store_long_value";
    private static final String CHART_HEIGHT_ID = "chart_height_id";
    private SlideViewController m_slideViewController;
    private ElevationViewData m_elevationViewData;
    private ElevationProfile m_elevationProfile;
    public static final String TAG = "ElevationProfileFragment";
    private MainMapActivity m_parentActivity;
    /**
     * Set true in onCreate and cleared after the first onCreateView, so the view data goes into
     * the controller's list only once per onCreate; a view rebuilt later without a new onCreate
     * skips that step.
     */
    private boolean m_alreadyLoaded = false;
    /**
     * Key under which the controller tracks this fragment; stays 0 when no arguments were
     * supplied.
     */
    private long m_viewId; // view's unique ID
    /**
     * Height given to the ScrollView when the panel is not expanded, and passed on to
     * ElevationProfile.
     */
    private int m_chartHeight; // height of the chart
    private boolean m_bViewWasCreated; // indicates whether view has been
                                       // created, i.e. the panel was ever
                                       // collapsed, anchored or expanded
    private TextView m_headerTitle;
    private ImageButton m_exitBackButton;
    private ImageView m_topLogo;
    private View m_rootView;
    /**
     * Lets onActivityCreated move an already EXPANDED portrait panel to ANCHORED only on its first
     * call.
     */
    private boolean m_bFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no map activity is available the controller stays null, and onCreateView then
        // returns no view.
        m_parentActivity = Native.getMapActivity();

        if (m_parentActivity != null) {
            m_slideViewController = m_parentActivity.getSlideView();
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            m_viewId = arguments.getLong(VIEW_ID);
            m_chartHeight = arguments.getInt(CHART_HEIGHT_ID);
        }

        m_alreadyLoaded = true;

        if (m_slideViewController != null) {
            // Registration here is paired with unregisterView in onDestroy, so the controller can
            // reach this fragment through ISlideView for as long as it exists.
            m_slideViewController.registerView(m_viewId, this);
        }

    }

    /**
     * Values go into the arguments Bundle rather than fields, so onCreate can read them again when
     * the fragment is recreated.
     */
    public static ElevationProfileFragment newInstance(long storeId, int chartHeight) {
        ElevationProfileFragment fragment = new ElevationProfileFragment();

        Bundle args = new Bundle();
        args.putLong(VIEW_ID, storeId);
        args.putInt(CHART_HEIGHT_ID, chartHeight);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity() == null || m_slideViewController == null) return null;

        // Fresh view data is built on every view creation, and the controller is pointed at it
        // before anything reads it.
        m_elevationViewData = new ElevationViewData(m_viewId);

        m_slideViewController.setViewId(m_viewId);
        m_slideViewController.setElevationProfileData(m_elevationViewData);

        if (m_alreadyLoaded) {
            m_slideViewController.addViewDataToViewDataList(m_elevationViewData, m_viewId);
        }

        m_alreadyLoaded = false;

        m_rootView = inflater.inflate(R.layout.elevation_profile, container, false);

        if (m_rootView == null) return null;

        m_slideViewController.handleTopViewTap(m_rootView.findViewById(R.id.header_container));
        m_slideViewController.setTopView(this);

        m_headerTitle = (TextView)m_rootView.findViewById(R.id.header_title_fragment);
        m_exitBackButton = (ImageButton)m_rootView.findViewById(R.id.exit_back_button_no_header);
        m_topLogo = (ImageView)m_rootView.findViewById(R.id.logo_no_header);

        RelativeLayout headerView = (RelativeLayout)m_rootView.findViewById(R.id.header_container);

        ScrollView scrollView = (ScrollView)m_rootView.findViewById(R.id.scrollViewElevationProfile);

        if (m_slideViewController.getSlidingUpPaneLayout() != null) {
            final SlidingUpPanelLayout slidingUpPanelLayout = m_slideViewController.getSlidingUpPaneLayout();

            // The theme is updated before ThemeManager.areNightColorsSet() is read, the same order
            // onLightConditionsUpdated uses.
            m_parentActivity.updateTheme();
            final boolean isInLandscape = m_slideViewController.isInLandscape();

            final boolean isNightColorTheme = ThemeManager.areNightColorsSet();
            int colorResId = isNightColorTheme ? R.color.generic_form_view_root_night : android.R.color.white;
            int color = getResources().getColor(colorResId);

            // The card and the root view both get the same colour, so the panel shows as one
            // surface.
            m_slideViewController.getSlideView().setCardBackgroundColor(color);
            m_rootView.setBackgroundResource(colorResId);

            if (m_topLogo != null) {
                m_topLogo.setImageBitmap(m_elevationViewData.getTopHeaderImage());
                setTopLogoColor(isNightColorTheme, color);
                m_topLogo.setVisibility(View.VISIBLE);
                m_slideViewController.setElevationProfileTopImageView(m_topLogo);
            }

            m_elevationProfile = new ElevationProfile(m_parentActivity, m_rootView, m_elevationViewData,
                    isNightColorTheme, m_chartHeight);

            int collapsedSize = m_slideViewController.getCollapsedSizeElevationProfileFragment();

            float anchoredPoint = m_slideViewController.getAnchorPointElevationProfileFragment(isInLandscape);

            // A count of exactly 2 and a count above 2 take separate branches; with fewer than 2
            // entries the panel height and anchor are left untouched.
            final int backStackCount = m_parentActivity.getBackStackEntryCount();

            if (backStackCount == 2) {
                if (isInLandscape) {
                    slidingUpPanelLayout.setPanelHeight(collapsedSize);
                    // In landscape the anchor is fixed at 1.0f, and the computed anchoredPoint is
                    // ignored.
                    slidingUpPanelLayout.setAnchorPoint(1.0f, true, true);
                } else {
                    if (m_slideViewController.keepAnchorPoint()) {

                        int slideViewTop = m_slideViewController.getSlideView().getTop();
                        // Resizing only happens once the slide view has a positive top. Example:
                        // screen height 1920, slide view top 600 and collapsed size 200 give a
                        // ScrollView 1120 pixels tall.
                        if (slideViewTop > 0) {
                            // size the ScrollView to the screen height left below the slide view
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, (m_slideViewController.getScreenSize()[1]
                                            - slideViewTop - collapsedSize));
                            scrollView.setLayoutParams(params);
                        }
                        slidingUpPanelLayout.keepAnchorPoint(collapsedSize);

                    } else {
                        slidingUpPanelLayout.setPanelHeight(collapsedSize);
                        slidingUpPanelLayout.setAnchorPoint(anchoredPoint, true, true);
                        // An expanded panel lets the ScrollView fill its parent; otherwise it is
                        // exactly m_chartHeight tall.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, m_slideViewController.isExpanded() ? RelativeLayout.LayoutParams.MATCH_PARENT
                                        : m_chartHeight);
                        scrollView.setLayoutParams(params);
                    }

                    // When the panel is already collapsed, the slide view is shrunk to the
                    // collapsed size so it matches the panel height just set.
                    if (m_slideViewController.isCollapsed()) {
                        if (isInLandscape) {
                            m_slideViewController.setSlideViewWidthAndHeight(m_slideViewController.getSlideView()
                                    .getWidth(), collapsedSize);
                        } else {
                            m_slideViewController.setSlideViewHeight(collapsedSize);
                        }
                    }

                }
            } else if (backStackCount > 2) {
                if (isInLandscape) {
                    slidingUpPanelLayout.setPanelHeight(collapsedSize);
                    slidingUpPanelLayout.setAnchorPoint(1.0f, true, true);
                } else {
                    // A panel that is already anchored keeps its anchor; any other state gets the
                    // height and anchor point reset.
                    if (slidingUpPanelLayout.getPanelState() == PanelState.ANCHORED) {
                        slidingUpPanelLayout.keepAnchorPoint(collapsedSize);
                    } else {
                        slidingUpPanelLayout.setPanelHeight(collapsedSize);
                        slidingUpPanelLayout.setAnchorPoint(anchoredPoint, true, true);
                    }
                }
            }
            // With no scrollable views registered and the header as drag view, drags start from
            // the header; the top logo acts as a second handle and is excluded from the fade-click
            // area.
            slidingUpPanelLayout.setHorizontalScrollableView(null);
            slidingUpPanelLayout.setScrollableView(null);
            slidingUpPanelLayout.setDragView(headerView);

            slidingUpPanelLayout.setSecondaryDragView(m_topLogo);
            slidingUpPanelLayout.setSkipFadeClickView(m_topLogo);

            // Tapping the faded area outside the panel collapses it.
            slidingUpPanelLayout.setFadeOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
                }
            });

            if (m_exitBackButton != null) {
                final MainMapActivity mapActivity = m_slideViewController.getParentActivity();
                // The back stack count is captured once, at view creation, so the click action
                // keeps using that value even if the stack changes later.
                final int backStackEntryCount = Native.getMapActivity().getBackStackEntryCount();

                setExitBackButton(isNightColorTheme, backStackEntryCount);

                m_exitBackButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // More than 2 entries means there is an earlier panel view to pop back to;
                        // otherwise the whole panel is closed. The icon set in setExitBackButton
                        // follows the same threshold.
                        if (backStackEntryCount > 2) {
                            mapActivity.popBackStack(false, true);
                        } else {
                            m_slideViewController.closePanel();
                        }
                    }
                });
            }

            setHeaderTitle(isNightColorTheme, true);
        }

        return m_rootView;
    }

    /**
     * Only a GradientDrawable background is recoloured; other backgrounds are left as they are.
     * The day theme tints the logo dark gray, and the night theme removes the tint.
     */
    private void setTopLogoColor(boolean isNightColorTheme, int backgroundColor) {
        Drawable drawable = m_topLogo.getBackground();
        if (drawable != null) {
            if (drawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable)drawable;
                gradientDrawable.setColor(backgroundColor);
            }
        }

        if (!isNightColorTheme) {
            m_topLogo.setColorFilter(Color.DKGRAY);
        } else {
            m_topLogo.setColorFilter(null);
        }
    }

    /**
     * Shows a back arrow when the click would pop the back stack (more than 2 entries) and a close
     * icon otherwise, in a white or gray variant.
     */
    private void setExitBackButton(boolean isNightColorsSet, int backStackEntryCount) {
        if (backStackEntryCount > 2) {
            m_exitBackButton.setBackgroundResource(isNightColorsSet ? R.drawable.ic_arrow_back_white_24dp
                    : R.drawable.ic_arrow_back_gray_24dp);
        } else {
            m_exitBackButton.setBackgroundResource(isNightColorsSet ? R.drawable.ic_highlight_off_white_36dp
                    : R.drawable.ic_highlight_off_gray_36dp);
        }
    }

    /**
     * Passing updateTitle as false only recolours the title, as when the light conditions change.
     */
    private void setHeaderTitle(boolean isNightColorsSet, boolean updateTitle) {
        if (m_headerTitle != null && m_elevationViewData != null) {
            if (isNightColorsSet)
                m_headerTitle.setTextColor(Color.WHITE);
            else
                m_headerTitle.setTextColor(Color.DKGRAY);
            if (updateTitle)
                m_headerTitle.setText(m_elevationViewData.getTitle());
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // In landscape the fragment transition is replaced by the R.anim.none animation; portrait
        // uses the default.
        if (m_slideViewController != null && m_slideViewController.isInLandscape())
            return AnimationUtils.loadAnimation(getActivity(), R.anim.none);
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing happens without a controller or a sliding layout.
        if (m_slideViewController == null) return;

        final boolean isInLandscape = m_slideViewController.isInLandscape();
        final SlidingUpPanelLayout slidingUpPanelLayout = m_slideViewController.getSlidingUpPaneLayout();

        if (slidingUpPanelLayout == null) return;

        PanelState currentState = slidingUpPanelLayout.getPanelState();

        // Landscape reveals a hidden panel fully expanded. Portrait anchors a hidden panel, and
        // also anchors an expanded one on the first pass. Posting to the UI handler applies the
        // state after this callback returns instead of inside it.
        if (isInLandscape) {
            if (currentState == PanelState.HIDDEN) {
                Runnable setPanelEXPANDED = new Runnable() {
                    public void run() {
                        slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
                    }
                };

                GEMApplication.getInstance().getUIHandler().post(setPanelEXPANDED);
            }
        } else if (currentState == PanelState.HIDDEN || (currentState == PanelState.EXPANDED && m_bFirstTime)) {
            Runnable setPanelANCHORED = new Runnable() {
                public void run() {
                    slidingUpPanelLayout.setPanelState(PanelState.ANCHORED);
                }
            };

            GEMApplication.getInstance().getUIHandler().post(setPanelANCHORED);
        }

        // Cleared unconditionally, so later calls leave an expanded portrait panel as it is.
        m_bFirstTime = false;
    }

    // from SlideViewController.ISlideView
    @Override
    public long getViewId() {
        return m_viewId;
    }

    /**
     * Returns a fixed 0; the real sizes used in onCreateView come from the controller's
     * getCollapsedSizeElevationProfileFragment and getAnchorPointElevationProfileFragment.
     */
    @Override
    public int getCollapsedSize() {
        return 0;
    }

    @Override
    public int getAnchoredSize() {
        return 0;
    }

    @Override
    public float getAnchoredPoint() {
        return 1;
    }

    @Override
    public void onPanelStateChanged(SlidingUpPanelLayout.PanelState newState) {
        // The flag only ever turns true, on COLLAPSED, ANCHORED or EXPANDED, and didCreateView
        // fires only on the false-to-true change. Example: HIDDEN makes no call, a later ANCHORED
        // makes one call, and a following EXPANDED makes none.
        boolean bWasCreated = m_bViewWasCreated;

        switch (newState) {
            case COLLAPSED:
                m_bViewWasCreated = true;
                break;
            case ANCHORED:
                m_bViewWasCreated = true;
                break;
            case EXPANDED:
                m_bViewWasCreated = true;
                break;
            default:
                break;
        }

        if (m_bViewWasCreated && bWasCreated != m_bViewWasCreated) {
            if (m_slideViewController != null) m_slideViewController.didCreateView(m_viewId);
        }
    }

    @Override
    public void onPanelLayout(SlidingUpPanelLayout.PanelState newState) {
        // Same rule as onPanelStateChanged and the same flag, so whichever of the two callbacks
        // first sees a visible state notifies the controller, and it does so once.
        boolean bWasCreated = m_bViewWasCreated;

        switch (newState) {
            case COLLAPSED:
                m_bViewWasCreated = true;
                break;
            case ANCHORED:
                m_bViewWasCreated = true;
                break;
            case EXPANDED:
                m_bViewWasCreated = true;
                break;
            default:
                break;
        }

        if (m_bViewWasCreated && bWasCreated != m_bViewWasCreated) {
            if (m_slideViewController != null) m_slideViewController.didCreateView(m_viewId);
        }
    }

    @Override
    public boolean viewWasCreated() {
        return m_bViewWasCreated;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registerView call in onCreate, using the same id.
        if (m_slideViewController != null) m_slideViewController.unregisterView(m_viewId);
    }

    /**
     * Intentionally empty: size changes are handled through the panel layout set up in
     * onCreateView.
     */
    @Override
    public void resize(TViewSize viewSize) {
    }

    @Override
    public void onLightConditionsUpdated() {

        // Returns until onCreateView has run with a sliding layout, since m_elevationProfile is
        // only created in that branch.
        if ((m_slideViewController == null) || (m_rootView == null) || (m_elevationProfile == null)) return;

        // Rendering is switched off and then back on with the value 25 around the theme change.
        Native.disableRendering();
        Native.enableRendering(25);

        m_parentActivity.updateTheme();
        boolean isNightColorsSet = ThemeManager.areNightColorsSet();
        int colorResId = isNightColorsSet ? R.color.generic_form_view_root_night : android.R.color.white;
        int color = getResources().getColor(colorResId);

        m_rootView.setBackgroundResource(colorResId);
        m_slideViewController.getSlideView().setCardBackgroundColor(color);
        setTopLogoColor(isNightColorsSet, color);
        // The back stack count is read fresh here, so the icon can change after creation while the
        // click action keeps the count captured in onCreateView.
        setExitBackButton(isNightColorsSet, m_parentActivity.getBackStackEntryCount());
        setHeaderTitle(isNightColorsSet, false);

        // Chart texts are recoloured last, after the surrounding views, and the chart is not
        // rebuilt.
        m_elevationProfile.refreshTextsColors(isNightColorsSet);
    }
}
