/*
 * A fragment shown inside a sliding-up panel that renders a CachedViewData as a flat or expandable
 * list under a top header picked by the data's header type. onCreate reads the view id and
 * requested size from its arguments and registers with the SlideViewController. onCreateView asks
 * that controller for the cached data, builds the top view and list adapter, and sizes the panel
 * and list from the back stack count, orientation and panel state. onActivityCreated then posts a
 * panel state change to the UI handler, and the ISlideView callbacks track panel state, notify
 * once that the view exists and update the arrow icon. onLightConditionsUpdated re-applies colors
 * and adapters after a day/night change, and onDestroy undoes the registrations keyed by the same
 * view id.
 */
package com.cyvelio.android.map.slider.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.map.slider.SlideViewController.ISlideView;
import com.cyvelio.android.map.slider.SlideViewController.TViewSize;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout.PanelState;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.CustomAdapter;
import com.cyvelio.android.mvc.ExpandableListAdapter;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.util.UIUtils.SliderHeights;
import com.cyvelio.android.widgets.MergeAdapter;

/**
 * Implements ISlideView so the controller can fetch the list, view id and sizes, and can forward
 * panel state, layout, resize and light-condition events to this fragment.
 */
public class ListViewFragment extends Fragment implements ISlideView {

    public static final String TAG = "ListViewFragment";

    /**
     * Bundle keys: newInstance writes these and onCreate reads them back.
     */
    private static final String LONG_VIEW_ID_WITH_HEADER = "store_long_value";
    private static final String INITIAL_VIEW_SIZE = "initial_view_size";

    /**
     * Key under which this fragment registers with the controller and JNI_Callbacks; it stays 0
     * when the fragment has no arguments.
     */
    private long m_viewId;
    private View m_rootView;
    /**
     * Set to true by setTopView only for the three navigation-menu header types;
     * onPanelStateChanged reads it to treat a collapse as closing the menu.
     */
    private boolean m_bNavigationMenuView;
    private ImageView m_logoView;
    /**
     * Drawable id last put on m_logoView, so setDefaultTopIcon can skip setting the same image
     * twice; 0 means no icon set yet.
     */
    private int m_nTopImageId;
    private CachedViewData m_cachedViewData;

    /**
     * Flips from false to true once, on the first panel state or layout callback; that transition
     * triggers the didCreateView notifications.
     */
    private boolean m_bViewWasCreated;

    /**
     * True until the end of the first onActivityCreated, so only the first appearance opens a
     * hidden or collapsed panel to ANCHORED.
     */
    private boolean m_bFirstTime = true;
    private RelativeLayout m_topView;
    private LinearLayout m_headerView;
    private TextView m_viewTitle;
    private TextView m_viewTitleDescription;
    /**
     * One-shot size request, taken from the arguments or from resize(), consumed and reset by
     * onActivityCreated.
     */
    private TViewSize m_requestedViewSize = TViewSize.EViewSizeUndefined;
    private ListView m_listView;
    private MergeAdapter m_adapter;
    private ExpandableListAdapter m_expandableListAdapter;
    private SlideViewController m_slideViewController;
    private MainMapActivity m_parentActivity;
    /**
     * Written only for location-details headers, true in portrait; lets onActivityCreated move an
     * EXPANDED panel back to ANCHORED.
     */
    private boolean m_bMoveFromExpandedToAnchored;

    /**
     * Base unit for getCollapsedSize; most header types collapse to ten times this value.
     */
    private int m_sliderCompatPadding = SliderHeights.sliderMargin.size;

    /**
     * Stays EHTUnknown until onCreateView decodes the integer header type from the cached data.
     */
    UIGenericViewData.THeaderType m_headerType = UIGenericViewData.THeaderType.EHTUnknown;
    /**
     * True for the EVSGroupedResized style, which gets padded list edges, no dividers and the form
     * background color.
     */
    private boolean m_bGroupedStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controller is looked up before super.onCreate and before the arguments are read; if
        // no map activity exists both stay null and every later step that needs them returns
        // early.
        m_parentActivity = Native.getMapActivity();
        if (m_parentActivity != null) {
            m_slideViewController = m_parentActivity.getSlideView();
        }

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            m_viewId = bundle.getLong(LONG_VIEW_ID_WITH_HEADER);

            // A missing key makes Bundle.getInt return 0, which maps to the first TViewSize
            // constant.
            int viewSizeIndex = bundle.getInt(INITIAL_VIEW_SIZE);
            // The range check keeps an ordinal that matches no TViewSize constant from throwing;
            // such a value leaves the size EViewSizeUndefined.
            if ((viewSizeIndex >= 0) && (viewSizeIndex < TViewSize.values().length)) {
                m_requestedViewSize = TViewSize.values()[viewSizeIndex];
            }
        }

        if (m_slideViewController != null) {
            // Registration happens only after m_viewId is read, so the controller indexes this
            // fragment under the right id.
            m_slideViewController.registerView(m_viewId, this);
        }
    }

    /**
     * A Bundle cannot hold the enum directly, so the size is stored as its ordinal and onCreate
     * turns it back into a constant with a range check; for example, a constant with ordinal 2 is
     * stored as the int 2.
     */
    public static ListViewFragment newInstance(long viewId, TViewSize viewSize) {
        ListViewFragment fragment = new ListViewFragment();
        Bundle args = new Bundle();
        args.putLong(LONG_VIEW_ID_WITH_HEADER, viewId);

        args.putInt(INITIAL_VIEW_SIZE, viewSize.ordinal());

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the header layout for the current header type, without a parent because
     * onCreateView later adds it to the header layout, and hands the tappable part to the
     * controller. It returns false for any other header type, which makes onCreateView return no
     * view.
     */
    private boolean setTopView(boolean landscape, int elementsColor) {

        m_topView = null;

        switch (m_headerType) {
            case EHTLocationDetails:
                // Portrait location details may start expanded and be brought back to anchored; in
                // landscape the flag is cleared.
                m_bMoveFromExpandedToAnchored = !landscape;

                m_topView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                        R.layout.location_details_top_slide_layout, null);
                if (m_topView != null) {
                    View view = m_topView.findViewById(R.id.full_first_layout);
                    m_slideViewController.handleTopViewTap(view);
                }
                break;
            case EHTNavigationMenuDefault:
            case EHTNavigationMenuSearchOptions:
            case EHTNavigationMenuSearchResults:
                m_bNavigationMenuView = true;
                // Resetting the cached icon id makes the next setDefaultTopIcon call put an arrow
                // on the newly inflated logo view.
                m_nTopImageId = 0;
                m_topView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                        R.layout.navigation_menu_top_slide_layout, null);
                if (m_topView != null) {
                    View view = m_topView.findViewById(R.id.nav_info);
                    m_slideViewController.handleTopViewTap(view);
                }
                break;
            case EHTButtonsArray:
            case EHTUnknown:
                m_nTopImageId = 0;
                m_topView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                        R.layout.generic_list_top_slide_layout, null);
                if (m_topView != null) {
                    View view = m_topView.findViewById(R.id.header_simple_list);
                    m_slideViewController.handleTopViewTap(view);
                }
                break;
            default:
                break;
        }

        // Reached with null only through the default branch, because each inflate here uses a
        // known layout.
        if (m_topView == null) {
            return false;
        }

        // All three layouts are searched for the same logo id; a null result is tolerated because
        // setLogoView checks it.
        m_logoView = (ImageView) m_topView.findViewById(R.id.logo_picture_location);
        setLogoView(landscape, elementsColor);

        return true;
    }

    /**
     * Does nothing unless the top view, the logo and the controller all exist. It tints the logo
     * background with the elements color, then either shows or hides the logo for location details
     * or tints its container and refreshes the arrow from the current panel state.
     */
    private void setLogoView(boolean landscape, int elementsColor) {
        if ((m_topView != null) && (m_logoView != null) && (m_slideViewController != null)) {
            Drawable bgDrawable = m_logoView.getBackground();
            // The tint only applies when the background is a GradientDrawable; any other drawable
            // keeps its own color.
            if ((bgDrawable != null) && (bgDrawable instanceof GradientDrawable)) {
                GradientDrawable logoDrawable = (GradientDrawable) bgDrawable;
                logoDrawable.setColor(elementsColor);
            }

            switch (m_headerType) {
                case EHTLocationDetails:
                    // In landscape, when the controller shows views expanded there, the location
                    // logo is removed from layout entirely with GONE.
                    if (landscape && m_slideViewController.shouldDisplayViewExpandedInLandscape()) {
                        m_logoView.setVisibility(View.GONE);
                    } else {
                        m_logoView.setVisibility(View.VISIBLE);
                    }
                    break;
                case EHTNavigationMenuDefault:
                case EHTNavigationMenuSearchOptions:
                case EHTNavigationMenuSearchResults:
                case EHTButtonsArray:
                case EHTUnknown:
                default:
                    RelativeLayout logoLayout =
                            (RelativeLayout) m_topView.findViewById(R.id.logo_picture_container);

                    if (logoLayout != null) {
                        bgDrawable = logoLayout.getBackground();
                        if ((bgDrawable != null) && (bgDrawable instanceof GradientDrawable)) {
                            GradientDrawable logoDrawable = (GradientDrawable) bgDrawable;
                            logoDrawable.setColor(elementsColor);
                        }
                    }

                    // Without a slider the icon is chosen as if the panel were HIDDEN, which falls
                    // into setDefaultTopIcon's default up-arrow case.
                    SlidingUpPanelLayout slider = m_slideViewController.getSlidingUpPaneLayout();
                    if (slider != null) {
                        PanelState panelState = slider.getPanelState();
                        setDefaultTopIcon(panelState);
                    } else {
                        setDefaultTopIcon(PanelState.HIDDEN);
                    }

                    break;
            }
        }
    }

    /**
     * Builds the panel content, or returns null when the activity, controller, slider or cached
     * data is missing, or when the header type cannot be decoded or has no top layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // if the main activity is null or the panel is null we return no view
        if ((getActivity() == null) || (m_parentActivity == null)
                || (m_slideViewController == null)
                || (m_slideViewController.getSlidingUpPaneLayout() == null)) {
            return null;
        }

        // setViewId and setCachedViewData must run before getCachedViewData, which reads back the
        // data the controller just loaded for this id.
        m_slideViewController.setViewId(m_viewId);
        m_slideViewController.setCachedViewData(m_viewId);
        m_cachedViewData = m_slideViewController.getCachedViewData();
        if (m_cachedViewData == null) {
            return null;
        }

        // The expandable layout is chosen here; setListViewAdapter later only fills the list when
        // list_view really is an ExpandableListView.
        boolean bExpandable = m_cachedViewData.isExpandable();
        if (bExpandable) {
            m_rootView = inflater.inflate(R.layout.expandable_list_with_header_fragment_layout,
                    container, false);
        } else {
            m_rootView = inflater.inflate(R.layout.list_with_header_fragment_layout, container,
                    false);
        }

        if (m_rootView == null) {
            return null;
        }

        m_bGroupedStyle = m_cachedViewData.getStyleType() == UIGenericViewData.TViewStyle.EVSGroupedResized;

        SlidingUpPanelLayout slider = m_slideViewController.getSlidingUpPaneLayout();
        PanelState panelState = slider.getPanelState();
        // The back stack entry count decides further down whether the panel height and anchor
        // point are reset.
        int stackViewsCount =
                m_parentActivity.getBackStackEntryCount();

        boolean landscape = m_slideViewController.isInLandscape();

        int headerType = m_cachedViewData.getHeaderType();
        m_headerType = UIGenericViewData.THeaderType.EHTUnknown;
        // Any integer outside the enum's ordinals drops the already inflated root view and returns
        // null.
        if ((headerType >= 0) && (headerType < UIGenericViewData.THeaderType.values().length)) {
            m_headerType = UIGenericViewData.THeaderType.values()[headerType];
        } else {
            return null;
        }

        m_listView = (ListView) m_rootView.findViewById(R.id.list_view);
        RelativeLayout headerLayout = (RelativeLayout) m_rootView.findViewById(R.id.header_layout);
        // Without the list or header container the bare root view is returned, with no adapter and
        // no panel sizing.
        if ((m_listView == null) || (headerLayout == null)) {
            return m_rootView;
        }

        boolean nightColorsSet = ThemeManager.areNightColorsSet();

        // Clears any horizontal scroll view another fragment left on the slider.
        slider.setHorizontalScrollableView(null);

        // Grouped style uses the form background with a night variant; other styles use white by
        // day and the same night color by night.
        int backgroundColor;
        if (m_bGroupedStyle) {
            backgroundColor = R.color.generic_form_view_root;

            if (nightColorsSet) {
                backgroundColor = R.color.generic_form_view_root_night;
            }

            m_listView.setDrawSelectorOnTop(true);
            m_listView.setDivider(null);
            m_listView.setClipToPadding(true);
            // Padding only the left and right keeps the grouped cards off the panel edges while
            // clipping content to that padding.
            int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
            m_listView.setPadding(padding, 0, padding, 0);
        } else {
            if (nightColorsSet) {
                backgroundColor = R.color.generic_form_view_root_night;
            } else {
                backgroundColor = android.R.color.white;
            }
        }
        // Resolves the color resource to an ARGB value, used for the card background and the logo
        // tint.
        int elementsColor = getResources().getColor(backgroundColor);

        if (!setTopView(landscape, elementsColor)) {
            return null;
        }

        // On API 17 and lower, large devices showing a navigation menu get a bottom margin of
        // sliderMargin.size under the header layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (m_parentActivity.isLargeDevice() && ((m_headerType
                    == UIGenericViewData.THeaderType.EHTNavigationMenuDefault)
                    || (m_headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions)
                    || (m_headerType
                    == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults))) {
                RelativeLayout headerView = (RelativeLayout) m_rootView.findViewById(R.id.header_layout);
                if (headerView != null) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.setMargins(0, 0, 0, SliderHeights.sliderMargin.size);
                    }
                }
            }
        }

        m_slideViewController.setTopView(this);

        // A compact title shrinks the header_simple_list block to the back/exit button size and
        // tells the controller that height; if the top view has no such child, no list top height
        // is set in this branch.
        if (m_cachedViewData.hasCompactTitle()) {
            RelativeLayout layout = (RelativeLayout) m_topView.findViewById(R.id.header_simple_list);
            if (layout != null) {
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.height = SliderHeights.backExitBtnSize.size;
                layout.setLayoutParams(layoutParams);
                m_slideViewController.setListTopViewHeight(SliderHeights.backExitBtnSize.size);
            }
        } else {
            m_slideViewController.setListTopViewHeight(SliderHeights.noHeaderFragmentHeight.size);
        }

        // The header view is added before setListViewAdapter runs; older platform ListView
        // versions reject header views added after an adapter.
        m_headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.header_view_slider, null);
        if (m_headerView != null) {
            m_listView.addHeaderView(m_headerView);
        }

        m_parentActivity.updateTheme();

        setListViewAdapter(m_listView, m_cachedViewData, bExpandable);

        m_slideViewController.getSlideView().setCardBackgroundColor(elementsColor);
        m_rootView.setBackgroundResource(backgroundColor);

        // The controller fills the title and description and computes view heights before the top
        // view is attached to the header container.
        m_slideViewController.updateTopViewListViewFragment(m_topView, m_listView, m_cachedViewData);
        m_slideViewController.updateDescriptionTextListViewFragment(m_topView, getActivity(),
                m_cachedViewData);
        m_slideViewController.initViewHeightsListViewFragment(m_cachedViewData, m_listView,
                false);
        headerLayout.addView(m_topView);

        if (m_headerView != null) {
            m_slideViewController.setHeaderButtons(m_cachedViewData, m_headerView, false);
            m_slideViewController.updateHeaderOverviewInfoListViewFragment(m_cachedViewData,
                    m_headerView);
        }

        // Both values come from the controller for this list and orientation and feed the panel
        // sizing below.
        final int collapsedSize =
                m_slideViewController.getCollapsedSizeListViewFragment();

        final float anchorPoint =
                m_slideViewController.getAnchorPointListViewFragment(m_listView, landscape);

        boolean isNavigationMenu = ((m_headerType
                == UIGenericViewData.THeaderType.EHTNavigationMenuDefault)
                || (m_headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions)
                || (m_headerType
                == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults));

        // With exactly two back stack entries the panel is sized from scratch; with more it keeps
        // an anchored panel where it is; with fewer than two the height and anchor point are left
        // alone. For example, landscape location details with two entries get the collapsed height
        // and an anchor of 1.0, the fully open position.
        if (stackViewsCount == 2) {
            if (landscape && !isNavigationMenu) {
                slider.setPanelHeight(collapsedSize);
                slider.setAnchorPoint(1.0f, true, true);
            } else {
                if (m_slideViewController.keepAnchorPoint()) {
                    slider.keepAnchorPoint(collapsedSize);
                } else {
                    slider.setPanelHeight(collapsedSize);
                    slider.setAnchorPoint(anchorPoint, true, true);
                }
            }
        } else if (stackViewsCount > 2) {
            if (landscape && !isNavigationMenu) {
                slider.setAnchorPoint(1.0f, true, true);
            } else {
                // For deeper stacks the current ANCHORED state decides whether to keep the anchor,
                // rather than the controller's keepAnchorPoint flag used above.
                if (panelState == PanelState.ANCHORED) {
                    slider.keepAnchorPoint(collapsedSize);
                } else {
                    slider.setPanelHeight(collapsedSize);
                    slider.setAnchorPoint(anchorPoint, true, true);
                }
            }
        }

        // Dragging works from the top view and from the logo; the logo is also excluded from the
        // fade-click handling.
        slider.setScrollableView(null);
        slider.setDragView(m_topView);
        slider.setSecondaryDragView(m_logoView);
        slider.setSkipFadeClickView(m_logoView);

        int listViewHeight;
        ViewGroup.LayoutParams layoutParams;
        // When the anchor is kept, the list fills the space below the slide view's top minus the
        // collapsed strip: with a 1920 px screen, top at 800 and a collapsed size of 200, the list
        // gets 920 px. If the slide view top is 0 or less, the list keeps its current layout
        // params.
        if (m_slideViewController.keepAnchorPoint()) {
            int slidingViewTopLoc = m_slideViewController.getSlideView().getTop();
            if (slidingViewTopLoc > 0) {

                int screenHeight = m_slideViewController.getScreenSize()[1];
                listViewHeight = screenHeight - slidingViewTopLoc;
                listViewHeight -= collapsedSize;
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, listViewHeight);
                m_listView.setLayoutParams(layoutParams);
            }
        } else {

            // Landscape non-menu views and expanded panels let the list fill its parent; otherwise
            // it gets the anchored size minus the collapsed size, for example 1000 - 200 = 800 px.
            if ((landscape && !isNavigationMenu) || (panelState == PanelState.EXPANDED)) {
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {

                listViewHeight = m_slideViewController.getAnchoredSizeListViewFragment(m_listView);

                listViewHeight -= collapsedSize;
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, listViewHeight);
            }

            m_listView.setLayoutParams(layoutParams);

            // A collapsed panel shrinks the slide view to the collapsed size; landscape keeps the
            // current width.
            if (m_slideViewController.isCollapsed()) {
                if (landscape) {
                    m_slideViewController.setSlideViewWidthAndHeight(m_slideViewController.getSlideView().getWidth(), collapsedSize);
                } else {
                    m_slideViewController.setSlideViewHeight(collapsedSize);
                }

                if ((m_headerType
                        == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions)
                        || (m_headerType
                        == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults)) {
                    // Collapsed search options or search results are cancelled through
                    // AppUtils.runDelayedOnUIThread with a zero delay rather than inline.
                    AppUtils.runDelayedOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            m_slideViewController.didTapNavigationMenuCancelButton(m_cachedViewData);
                        }
                    }, 0);
                }
            }
        }

        m_listView.setVerticalScrollBarEnabled(false);

        // Tapping the faded area collapses the panel; slider is effectively final, so the listener
        // can capture it.
        slider.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                slider.setPanelState(PanelState.COLLAPSED);
            }
        });

        // Location details use their own name and address views and are not recolored or retitled
        // here, and only this branch sets m_viewTitleDescription, so it stays null for other
        // headers.
        if (m_headerType == UIGenericViewData.THeaderType.EHTLocationDetails) {
            m_viewTitle = (TextView) m_topView.findViewById(R.id.location_name_textview);
            m_viewTitleDescription = (TextView) m_topView.findViewById(R.id.text_view_adress);
        } else {
            m_viewTitle = (TextView) m_topView.findViewById(R.id.view_title);
            setViewTitle(nightColorsSet, true);
        }

        return m_rootView;
    }

    /**
     * Colors the title and optional description white in night mode and dark gray otherwise; the
     * text is replaced only when bNewTitle is true, so theme refreshes pass false to recolor
     * without retitling.
     */
    private void setViewTitle(boolean bNightMode, boolean bNewTitle) {
        if (m_viewTitle != null) {
            if (bNightMode) {
                m_viewTitle.setTextColor(Color.WHITE);
                if (m_viewTitleDescription != null) {
                    m_viewTitleDescription.setTextColor(Color.WHITE);
                }
            } else {
                m_viewTitle.setTextColor(Color.DKGRAY);
                if (m_viewTitleDescription != null) {
                    m_viewTitleDescription.setTextColor(Color.DKGRAY);
                }
            }

            if (bNewTitle) {
                m_viewTitle.setText(m_cachedViewData.getTitle());
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // In landscape the transition is replaced with the R.anim.none animation; otherwise the
        // fragment default applies.
        if ((m_slideViewController != null) && m_slideViewController.isInLandscape()) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.none);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Picks the panel state to show after creation, in this order of priority: an explicit size
     * request, landscape expanded mode, first appearance or leaving EXPANDED, and otherwise the
     * controller's pending resize. Each change is posted to the UI handler instead of being
     * applied during this callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (m_slideViewController == null) {
            return;
        }

        boolean landscape = m_slideViewController.isInLandscape();
        final SlidingUpPanelLayout slider = m_slideViewController.getSlidingUpPaneLayout();

        if (slider == null) {
            return;
        }

        final PanelState panelState = slider.getPanelState();

        PanelState alternativeState = null;
        // Small, middle and large map to collapsed, anchored and expanded; any other size keeps
        // the current state, so nothing is posted.
        if ((m_requestedViewSize != TViewSize.EViewSizeUndefined)) {
            switch (m_requestedViewSize) {
                case EViewSizeSmall:
                    alternativeState = PanelState.COLLAPSED;
                    break;
                case EViewSizeMiddle:
                    alternativeState = PanelState.ANCHORED;
                    break;
                case EViewSizeLarge:
                    alternativeState = PanelState.EXPANDED;
                    break;
                default:
                    alternativeState = panelState;
                    break;
            }

            if (panelState != alternativeState) {
                final PanelState newState = alternativeState;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        slider.setPanelState(newState);
                    }
                };
                GEMApplication.getInstance().getUIHandler().post(r);
            }

            // The request is used once; later calls fall through to the other branches.
            m_requestedViewSize = TViewSize.EViewSizeUndefined;
        } else if (landscape && m_slideViewController.shouldDisplayViewExpandedInLandscape()) {
            if (panelState != PanelState.EXPANDED) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        slider.setPanelState(PanelState.EXPANDED);
                    }
                };

                GEMApplication.getInstance().getUIHandler().post(r);
            }
        } else if ((m_bFirstTime && ((panelState == PanelState.HIDDEN) || (panelState == PanelState.COLLAPSED)))
                || (m_bMoveFromExpandedToAnchored && (panelState == PanelState.EXPANDED))) {

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    slider.setPanelState(PanelState.ANCHORED);
                }
            };
            GEMApplication.getInstance().getUIHandler().post(r);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    m_slideViewController.applyPendingViewResize(m_viewId);
                }
            };
            GEMApplication.getInstance().getUIHandler().post(r);
        }
        // Cleared whichever branch ran, so the first-time rule applies only once.
        m_bFirstTime = false;
    }

    @Override
    public void resize(TViewSize requestedViewSize) {
        m_requestedViewSize = requestedViewSize;
    }

    @Override
    public void onDestroy() {
        // The controller and JNI_Callbacks entries are removed with the same m_viewId used to
        // register them.
        super.onDestroy();

        if (m_slideViewController != null) {
            m_slideViewController.unregisterView(m_viewId);
        }

        JNI_Callbacks.unregisterMapCachedViewData(m_viewId);
        JNI_Callbacks.unregisterMapCurrentAdapter(m_viewId);
    }

    /**
     * Expandable data gets a new ExpandableListAdapter registered with JNI_Callbacks under this
     * view id, and the expand state of each chapter is restored; flat data gets a MergeAdapter
     * built by the controller. Null arguments, or an expandable request on a plain ListView, leave
     * the list without an adapter.
     */
    private void setListViewAdapter(ListView listView, final CachedViewData cachedViewData,
                                    boolean bExpandable) {
        if ((listView == null) || (cachedViewData == null)) {
            return;
        }

        if (bExpandable) {
            if (!(listView instanceof ExpandableListView)) {
                return;
            }

            final ExpandableListView expandableListView = (ExpandableListView) listView;
            m_expandableListAdapter = new ExpandableListAdapter(getActivity(), cachedViewData);
            JNI_Callbacks.registerMapCachedViewData(m_viewId, cachedViewData);
            JNI_Callbacks.registerExpandableAdapter(m_viewId, m_expandableListAdapter);

            // Reload, merge the pending updates, then clear them, so the adapter starts from
            // current data and the same updates are not merged twice.
            cachedViewData.reloadData();
            cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
            cachedViewData.clearUpdatedData();

            // Fast scroll turns on only when the data supports it and also has it enabled.
            boolean bFastScrollEnabled =
                    cachedViewData.supportFastScroll() && cachedViewData.isFastScrollEnabled();

            expandableListView.setFastScrollEnabled(bFastScrollEnabled);
            expandableListView.setAdapter(m_expandableListAdapter);
            // A child tap goes to cachedViewData.onTap with group and child positions and returns
            // true, so the list does no default handling.
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    cachedViewData.onTap(groupPosition, childPosition);
                    return true;
                }
            });

            // Each chapter's stored expand flag is replayed; with zero chapters the loop does
            // nothing.
            for (int i = 0; i < cachedViewData.getChaptersCount().intValue(); i++) {
                if (cachedViewData.isChapterExpanded(i)) {
                    expandableListView.expandGroup(i);
                } else {
                    expandableListView.collapseGroup(i);
                }
            }
        } else {
            // The controller's view id equals m_viewId here, because onCreateView set it before
            // this call.
            m_adapter =
                    m_slideViewController.setAdapterForListView(listView, cachedViewData,
                            m_slideViewController.getViewId(), Native.getMapActivity());
        }
    }

    @Override
    public ListView getListView() {
        return m_listView;
    }

    @Override
    public long getViewId() {
        return m_viewId;
    }

    /**
     * The first EXPANDED, ANCHORED or COLLAPSED state only marks the view as created; a later
     * COLLAPSED is handled as the user closing the view from the slider. Other states leave the
     * flag unchanged.
     */
    @Override
    public void onPanelStateChanged(PanelState panelState) {
        boolean bWasCreated = m_bViewWasCreated;
        switch (panelState) {
            case EXPANDED:
            case ANCHORED:
                m_bViewWasCreated = true;
                break;
            case COLLAPSED:
                if (!m_bViewWasCreated) {
                    m_bViewWasCreated = true;
                    break;
                }

                int stackViewsCount = m_slideViewController.getStackViewSize();
                if ((m_slideViewController != null) && (m_cachedViewData != null)) {
                    // Clicking on slider area closes view
                    if (m_bNavigationMenuView) {
                        // More than one stacked view means collapsing should also pop back to this
                        // view.
                        boolean bHasStackedViews = (stackViewsCount > 1);
                        boolean bNavigationMenu = true;
                        // Search options or search results are cancelled first when this view is
                        // on top; the default menu skips that step, and both then resize to small.
                        if (m_headerType != UIGenericViewData.THeaderType.EHTNavigationMenuDefault) {
                            if ((m_headerType
                                    == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions)
                                    || (m_headerType
                                    == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults)) {
                                if (m_slideViewController.isTopView(m_viewId)) {
                                    m_slideViewController.didTapNavigationMenuCancelButton(m_cachedViewData);
                                }
                            } else {
                                bNavigationMenu = false;
                            }
                        }

                        if (bNavigationMenu) {
                            if (bHasStackedViews) {
                                m_slideViewController.popToView(m_viewId, TViewSize.EViewSizeSmall.ordinal());
                            }
                            m_cachedViewData.didCompleteViewResize(TViewSize.EViewSizeSmall.ordinal());
                        }
                    } else if ((m_headerType == UIGenericViewData.THeaderType.EHTButtonsArray)
                            || ((m_headerType
                            == UIGenericViewData.THeaderType.EHTLocationDetails)
                            && (stackViewsCount ==
                            1))) {
                        m_cachedViewData.didCompleteViewResize(TViewSize.EViewSizeSmall.ordinal());
                    }
                }
                break;
        }

        // Fires only on the false-to-true transition, so the data and controller hear
        // didCreateView once per fragment, and native rendering is re-enabled.
        if (m_bViewWasCreated && (bWasCreated != m_bViewWasCreated)) {
            if (m_cachedViewData != null) {
                m_cachedViewData.didCreateView();
            }
            if (m_slideViewController != null) {
                m_slideViewController.didCreateView(m_viewId);
            }

            Native.enableRendering(350);
        }

        // Location details keep their logo as setLogoView set it and do not take the arrow icon.
        if (m_headerType != UIGenericViewData.THeaderType.EHTLocationDetails) {
            setDefaultTopIcon(panelState);
        }
    }

    /**
     * Same created-flag logic as onPanelStateChanged but without the close-on-collapse actions;
     * whichever callback arrives first sends the one-time notification, and the other finds the
     * flag already set.
     */
    @Override
    public void onPanelLayout(PanelState panelState) {

        boolean bWasCreated = m_bViewWasCreated;
        switch (panelState) {
            case EXPANDED:
                m_bViewWasCreated = true;
                break;
            case ANCHORED:
                m_bViewWasCreated = true;
                break;
            case COLLAPSED:
                if (!m_bViewWasCreated) {
                    m_bViewWasCreated = true;
                    break;
                }
                break;
        }

        if (m_bViewWasCreated && (bWasCreated != m_bViewWasCreated)) {
            if (m_cachedViewData != null) {
                m_cachedViewData.didCreateView();
            }
            if (m_slideViewController != null) {
                m_slideViewController.didCreateView(m_viewId);
            }
            Native.enableRendering(350);
        }

        if (m_headerType != UIGenericViewData.THeaderType.EHTLocationDetails) {
            setDefaultTopIcon(panelState);
        }
    }

    @Override
    public boolean viewWasCreated() {
        return m_bViewWasCreated;
    }

    /**
     * Fixed values returned to the controller: anchor point 1.0f and anchored size 0.
     */
    @Override
    public float getAnchoredPoint() {
        return 1.0f;
    }

    @Override
    public int getAnchoredSize() {
        return 0;
    }

    /**
     * Compares the raw integer header type against ordinals, so an out-of-range value or missing
     * data falls through to the ten-times default. Only buttons-array headers differ, using
     * noHeaderFragmentHeight plus one padding unit; with a 12 px margin, every other type
     * collapses to 120 px.
     */
    @Override
    public int getCollapsedSize() {
        int collapsedSize;
        if (m_cachedViewData != null) {
            int headerType = m_cachedViewData.getHeaderType();
            if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {
                collapsedSize = m_sliderCompatPadding * 10;
            } else if (headerType
                    == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()) {
                collapsedSize = m_sliderCompatPadding * 10;
            } else if ((headerType
                    == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal())
                    || (headerType
                    == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal())) {
                collapsedSize = m_sliderCompatPadding * 10;
            } else if ((headerType == UIGenericViewData.THeaderType.EHTButtonsArray.ordinal())) {
                collapsedSize = SliderHeights.noHeaderFragmentHeight.size
                        + m_sliderCompatPadding;
            } else {
                collapsedSize = m_sliderCompatPadding * 10;
            }
        } else {
            collapsedSize = m_sliderCompatPadding * 10;
        }

        return collapsedSize;
    }

    /**
     * Re-applies theme colors after a day/night change; it returns early until onCreateView has
     * built the root view, the list and the cached data. Rendering is switched off and then
     * re-enabled before the theme update.
     */
    @Override
    public void onLightConditionsUpdated() {

        if ((m_slideViewController == null) || (m_rootView == null) || (m_cachedViewData == null)
                || (m_listView == null)) {
            return;
        }

        Native.disableRendering();
        Native.enableRendering(25);
        m_parentActivity.updateTheme();

        boolean bExpandable = m_cachedViewData.isExpandable();

        if (bExpandable) {
            if ((m_expandableListAdapter == null) || !(m_listView instanceof ExpandableListView)) {
                return;
            }

            ExpandableListView expandableListView = (ExpandableListView) m_listView;
            // Setting the same adapter again rebuilds the visible rows with the new colors, after
            // which the expand states are replayed because the reset can lose them.
            expandableListView.setAdapter(m_expandableListAdapter);

            for (int i = 0; i < m_cachedViewData.getChaptersCount().intValue(); i++) {
                if (m_cachedViewData.isChapterExpanded(i)) {
                    expandableListView.expandGroup(i);
                } else {
                    expandableListView.collapseGroup(i);
                }
            }
            m_expandableListAdapter.notifyDataSetChanged();
            boolean nightColorsSet = ThemeManager.areNightColorsSet();
            setViewTitle(nightColorsSet, false);
            updateViewColors();
        } else {
            if ((m_listView == null) || (m_adapter == null) || (m_cachedViewData == null)) {
                return;
            }

            m_parentActivity.updateTheme();

            // Walks indices 0 to m_adapter.getCount() and passes the night flag to every entry
            // returned by getAdapter(i) that is a CustomAdapter.
            int adaptersCount = m_adapter.getCount();
            boolean bNightConds = ThemeManager.areNightColorsSet();
            for (int i = 0; i < adaptersCount; i++) {
                ListAdapter adapter = m_adapter.getAdapter(i);
                if ((adapter != null) && (adapter instanceof CustomAdapter)) {
                    ((CustomAdapter) adapter).setNightColors(bNightConds);
                }
            }

            // The merge adapter is set again so existing rows are rebuilt with the updated colors.
            m_listView.setAdapter(m_adapter);
            m_adapter.notifyDataSetChanged();

            setViewTitle(bNightConds, false);

            if (m_rootView != null) {
                boolean bNavMenuStyle =
                        m_headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault;
                boolean bLocationDetails = (m_headerType
                        == UIGenericViewData.THeaderType.EHTLocationDetails);

                // Header buttons are recolored by index: containers get the day or night rounded
                // background only if they already have a background, and labels turn white by
                // night or black by day.
                int nButtonCount = m_cachedViewData.getHeaderButtonsCount();
                int buttonBgRes = R.drawable.slider_rounded_button_background_day;
                if (bNightConds) {
                    buttonBgRes = R.drawable.slider_rounded_button_background_night;
                }

                for (int i = 0; i < nButtonCount; i++) {
                    if (bLocationDetails) {
                        View directionsButtonContainer;
                        // For location details the first button's container has its own id and
                        // later ones use HEADER_BUTTONS_CONTAINER_IDX_BASE + i; the first button's
                        // label is not recolored.
                        if (i == 0) {
                            directionsButtonContainer =
                                    m_rootView.findViewById(R.id.directions_button_container);
                        } else {
                            directionsButtonContainer =
                                    m_rootView.findViewById(SlideViewController.HEADER_BUTTONS_CONTAINER_IDX_BASE + i);
                        }

                        if ((directionsButtonContainer != null)
                                && (directionsButtonContainer.getBackground() != null)) {
                            directionsButtonContainer.setBackgroundResource(buttonBgRes);
                        }

                        if (i == 0) {
                            continue;
                        }
                    }

                    // The default navigation menu leaves the labels of buttons 2 and 3 untouched.
                    if (bNavMenuStyle && ((i == 2) || (i == 3))) {
                        continue;
                    }

                    View buttonText =
                            m_rootView.findViewById(SlideViewController.HEADER_BUTTONS_TEXT_IDX_BASE + i);
                    if ((buttonText != null) && (buttonText instanceof TextView)) {
                        if (bNightConds) {
                            ((TextView) buttonText).setTextColor(Color.WHITE);
                        } else {
                            ((TextView) buttonText).setTextColor(Color.BLACK);
                        }
                    }
                }
            }
            updateViewColors();
        }
    }

    /**
     * Repeats onCreateView's background color choice without changing list padding, updates the
     * exit/back button for the back stack depth, refreshes the navigation-menu search box for menu
     * headers, and re-tints the logo through setLogoView.
     */
    private void updateViewColors() {
        m_slideViewController.setExitBackButtonImage(m_parentActivity.getBackStackEntryCount());

        // This starting value survives only for the grouped style by day; every other case
        // overwrites it.
        int backgroundColor = R.color.generic_form_view_root;
        boolean nightColorsSet = ThemeManager.areNightColorsSet();

        if (m_bGroupedStyle) {
            if (nightColorsSet) {
                backgroundColor = R.color.generic_form_view_root_night;
            }
        } else {
            if (nightColorsSet) {
                backgroundColor = R.color.generic_form_view_root_night;
            } else {
                backgroundColor = android.R.color.white;
            }
        }

        int elementsColor = getResources().getColor(backgroundColor);

        m_rootView.setBackgroundResource(backgroundColor);
        m_slideViewController.getSlideView().setCardBackgroundColor(elementsColor);

        boolean isNavMenuSearchTextBox =
                (m_headerType
                        == UIGenericViewData.THeaderType.EHTNavigationMenuDefault)
                        ||
                        (m_headerType
                                == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions)
                        ||
                        (m_headerType
                                == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults);

        if (isNavMenuSearchTextBox) {
            m_slideViewController.updateNavMenuSearchBox(m_cachedViewData);
        }

        setLogoView(m_slideViewController.isInLandscape(), elementsColor);
    }

    /**
     * Down arrows for EXPANDED, and for ANCHORED in landscape; up arrows for COLLAPSED, portrait
     * ANCHORED and any other state. White variants are used under night colors and black by day,
     * so a portrait ANCHORED panel by day gets move_up_black.
     */
    private void setDefaultTopIcon(PanelState panelState) {
        boolean isDayNightColorsSet = ThemeManager.areNightColorsSet();

        boolean isInLandscape =
                (m_slideViewController != null) && m_slideViewController.isInLandscape();
        int iconToSet = R.drawable.move_up_white;

        switch (panelState) {
            case EXPANDED:
                iconToSet = R.drawable.move_down_white;
                if (!isDayNightColorsSet) {
                    iconToSet = R.drawable.move_down_black;
                }
                break;
            case COLLAPSED:
                iconToSet = R.drawable.move_up_white;
                if (!isDayNightColorsSet) {
                    iconToSet = R.drawable.move_up_black;
                }
                break;
            case ANCHORED:
                iconToSet = R.drawable.move_down_white;
                if (isInLandscape) {
                    if (!isDayNightColorsSet) {
                        iconToSet = R.drawable.move_down_black;
                    }
                } else {
                    iconToSet = R.drawable.move_up_white;

                    if (!isDayNightColorsSet) {
                        iconToSet = R.drawable.move_up_black;
                    }
                }
                break;
            default:
                iconToSet = R.drawable.move_up_white;
                if (!isDayNightColorsSet) {
                    iconToSet = R.drawable.move_up_black;
                }
                break;
        }

        // The image is set only when the chosen id differs from the cached one, and the cache is
        // updated to match.
        if (m_nTopImageId != iconToSet) {
            m_logoView.setImageResource(iconToSet);
            m_nTopImageId = iconToSet;
        }
    }
}
