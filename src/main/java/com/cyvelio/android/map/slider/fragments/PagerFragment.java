/*
 * Shows one or more pages of chaptered list data from GenericPagerActivityData inside the sliding
 * map panel. The pages sit in a ViewPager and appear either as swipeable pages with indicator dots
 * or as bottom tabs with swiping turned off. onCreate reads the view id and registers with the
 * SlideViewController, and onCreateView then loads the page data. setPages builds one list view
 * and MergeAdapter per list page, setPager wires the pager, and the header, logo and exit button
 * are styled to the theme. The data callbacks reload the affected page's CachedViewData and
 * refresh its adapter, while the panel callbacks track the first visible state and swap the
 * up/down arrow. A static map from each page's view id to its fragment backs getInstance and is
 * cleared in onDestroyView.
 */
package com.cyvelio.android.map.slider.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.CustomAdapter;
import com.cyvelio.android.mvc.CustomHeaderAdapter;
import com.cyvelio.android.mvc.GenericPagerActivityData;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.CustomViewPager;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.MergeAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * This is the view that has a pager which has at least one page, every of
 * which will be the list view to scroll. The data of each page is arranged
 * in chapters and displayed in a ListView.
 *
 */
public class PagerFragment extends Fragment implements
        GenericPagerActivityData.IPagerView,
        SlideViewController.ISlideView,
        ViewPager.OnPageChangeListener {
    public static final String TAG = "PagerFragment";

    /**
     * Maps the view id of each page data to the fragment that shows it
     */
    private static Map<Long, PagerFragment> instancesMap = new HashMap<>();

    /**
     * The key name of the view id to be stored in the bundle
     */
    private static final String VIEW_ID = "store_long_value";
    /**
     * Adapters for the list of each page
     */
    private MergeAdapter[] m_adapters;
    /**
     * Generic activity list view
     */
    private ListView[] m_genericLists;
    /**
     * Generic activity top container
     */
    private LinearLayout[] mGenericActivityTopContainer;
    /**
     * Generic activity bottom container
     */
    private LinearLayout[] mGenericActivityBottomContainer;
    /**
     * Generic activity root view(container) for list view
     */
    private RelativeLayout[] mGenericActivityRootView;

    /**
     * Read from the arguments under VIEW_ID, and stays 0 when no arguments were set. It is the key
     * for the controller registration, for the data object and for the controller's view data
     * list.
     */
    private long m_viewId = 0;
    /**
     * Set in onCreate and cleared by the first onCreateView. The data is therefore added to the
     * controller's view data list once per fragment creation, even when the view is inflated
     * again.
     */
    private boolean m_alreadyLoaded = false;

    /* pager */
    private int m_nPagesCount;
    /**
     * Index into every per-page array. It comes from the data in setPages and is changed by
     * onPageSelected and showPage, which check it against m_nPagesCount first.
     */
    private int m_currentPageIndex;
    private ViewPagerAdapter mAdapter;
    private GenericPagerActivityData m_data;
    /**
     * Root view of each page as handed to the pager adapter. Entries stay null for pages that are
     * not lists or whose inflation failed, and the adapter then adds nothing for that position.
     */
    private View[] itemViews;
    private CustomViewPager viewPager;
    private SlideViewController m_slideViewController;

    private LinearLayout llPagerDots;
    /**
     * One dot per page, replaced with a new array each time setupPagerIndicatorDots runs.
     */
    private ImageView[] ivArrayDotsPager;
    /**
     * Found only when the pager is set up for bottom tabs. onPageSelected recolors the icon and
     * progress bar in each of its children.
     */
    ConstraintLayout tabControllerLayout;
    /**
     * Cached theme flag. It is refreshed in onCreateView and onLightConditionsUpdated and read by
     * the dot, list and adapter styling.
     */
    private boolean m_bNightColors;
    /**
     * Turned on when any page's first chapter reports a large content image. Nothing sets it back
     * to false, so once true it stays true for this instance.
     */
    private boolean m_bHasLargeContentImage;

    /**
     * Chapter and item of the last long-pressed list entry
     */
    private int selectedChapter;
    /**
     * Together with selectedChapter, this is written only by the long-click listener before it
     * decides whether the context menu may open.
     */
    private int selectedItem;

    /**
     * A single Drawable instance is set on every dot that uses it. A color filter applied to it
     * therefore changes all of those dots at once.
     */
    Drawable tabIndicatorSelected;
    Drawable tabIndicatorDefault;

    /**
     * False until a panel callback first reports a shown state. The false-to-true change fires
     * didCreateView on the data and on the controller exactly once per instance.
     */
    private boolean m_bViewWasCreated;

    /**
     * view that holds the exit icon on fragment
     */
    ImageButton m_exitBackButton;
    /**
     * view that holds the external icon button, used to move the view
     */
    ImageView m_logoView;
    /**
     * main activity reference
     */
    MainMapActivity m_parentActivity;

    /**
     * image that appears at the top of the fragment view
     */
    private int m_nTopImageId;
    /**
     * Null until onCreateView inflates a layout. The helpers that search it return early while it
     * is null.
     */
    View m_rootView;
    /**
     * True until the end of the first onActivityCreated that gets past its null checks. It decides
     * the initial panel state and whether the anchored height is refreshed.
     */
    private boolean m_bFirstTime = true;
    /**
     * Raised in setAnchorPointAndListLayoutParams on the first portrait layout while anchored. It
     * is consumed once by the ANCHORED case of onPanelLayout.
     */
    private boolean m_bRefreshPanelHeight;

    /**
     * header title for the fragment
     */
    TextView m_headerTitle;

    /**
     * The controller and the activity are fetched before super.onCreate. If Native has no map
     * activity, both stay null, onCreateView returns no view and most helpers do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MainMapActivity parentActivity = Native.getMapActivity();
        if (parentActivity != null) {
            m_slideViewController = parentActivity.getSlideView();
            m_parentActivity = parentActivity;
        }
        super.onCreate(savedInstanceState);

        // Arguments exist when the fragment was built by newInstance. Otherwise m_viewId keeps its
        // default of 0.
        Bundle bundle = this.getArguments();
        if (bundle != null)
            m_viewId = bundle.getLong(VIEW_ID);

        // Marks that the next onCreateView must add m_data to the controller's view data list.
        m_alreadyLoaded = true;
        tabIndicatorSelected = getResources().getDrawable(R.drawable.tab_indicator_selected);
        tabIndicatorDefault = getResources().getDrawable(R.drawable.tab_indicator_default);

        if (m_slideViewController != null) {
            // Registered under m_viewId. onDestroy removes this registration again.
            m_slideViewController.registerView(m_viewId, this);
        }
        // One data object serves the whole fragment lifetime. Views register with it in
        // onCreateView and unregister in onDestroyView.
        m_data = new GenericPagerActivityData(m_viewId);
    }

    /**
     * Stores the view id in the fragment arguments, which the framework keeps when it recreates
     * the fragment, so onCreate can read the id back in either case.
     */
    public static PagerFragment newInstance(long viewId) {
        PagerFragment pagerFragment = new PagerFragment();

        /**
         * Supply the parent view id as an argument to track
         */
        Bundle args = new Bundle();
        args.putLong(VIEW_ID, viewId);
        pagerFragment.setArguments(args);

        return pagerFragment;
    }

    /*
     * Adapter for the viewpager, showing the prepared page views
     */
    class ViewPagerAdapter extends PagerAdapter {

        /**
         * The page count is the value captured by the last setPages call, so the adapter must be
         * recreated (as setPager does) after that count changes.
         */
        @Override
        public int getCount() {
            return m_nPagesCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager's key object for each page is the page view itself, so identity comparison
            // is enough.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns a prebuilt view instead of inflating one. For an index outside the page
            // range, or a page with no view, it adds nothing and returns null.
            View view = null;
            if (position >= 0 && position < m_nPagesCount) {
                view = itemViews[position];
            }

            if (view != null)
                container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            // Only detaches the view. itemViews keeps it, so the same instance is added again when
            // the page returns.
            container.removeView((View) object);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without an activity, controller or map activity there is nothing to attach to, so no
        // view is created.
        if (getActivity() == null || m_slideViewController == null
                || m_parentActivity == null)
            return null;

        SlidingUpPanelLayout slidingUpPanelLayout = m_slideViewController.getSlidingUpPaneLayout();

        // Makes this fragment's id and data the controller's current pager view before the layout
        // is chosen.
        m_slideViewController.setViewId(m_viewId);
        m_slideViewController.setPagerViewData(m_data);

        // Adds the data only on the first view creation after onCreate, so repeated view creation
        // does not add duplicates.
        if (m_alreadyLoaded) {
            m_slideViewController.addViewDataToViewDataList(m_data, m_viewId);
            m_alreadyLoaded = false;
        }

        // Bottom tabs need the layout with the tab controller. Every other display type uses the
        // plain pager layout.
        if (m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTBottomTabs.ordinal())
            m_rootView = inflater.inflate(R.layout.tab_controller_fragment, container, false);
        else
            m_rootView = inflater.inflate(R.layout.pager_view_fragment, container, false);

        if (m_rootView == null)
            return null;

        /**
         * Set Top View in the Slide View Controller.
         */
        m_slideViewController.setTopView(this);
        /**
         * Take a care of the night colors
         */
        m_parentActivity.updateTheme();
        m_bNightColors = ThemeManager.areNightColorsSet();
        /**
         * Register for data callbacks
         */
        m_data.registerView(this);
        m_data.loadPagesData();
        setPages();

        // Scans all pages once. It hides each page's top and bottom containers and notes whether
        // any page asks for a compact title. Both flags latch: for example, with three pages where
        // only page 1 is compact, hasCompactTitle ends true.
        boolean hasCompactTitle = false;
        for (int i = 0; i < m_nPagesCount; i++) {
            if (mGenericActivityTopContainer[i] != null) {
                mGenericActivityTopContainer[i].setVisibility(View.GONE);
            }
            if (mGenericActivityBottomContainer[i] != null) {
                mGenericActivityBottomContainer[i].setVisibility(View.GONE);
            }
            CachedViewData viewData = m_data.getCachedViewData(i);
            if (viewData != null) {
                if (!hasCompactTitle)
                    hasCompactTitle = viewData.hasCompactTitle();
                if (!m_bHasLargeContentImage) {
                    UIGenericViewData.ItemSize chapterImageSize = viewData.getChapterContentImageSize(0);
                    m_bHasLargeContentImage = (chapterImageSize  == UIGenericViewData.ItemSize.EISLarge);
                }
            }
        }
        RelativeLayout headerView = (RelativeLayout) m_rootView.findViewById(R.id.header);
        // With a compact title, the header is resized to the back/exit button size and that height
        // is reported. Otherwise only the no-header height is reported and the header keeps its
        // layout height.
        if (hasCompactTitle) {
            if (headerView != null) {
                /**
                 * Set the header view back exit buttons to default size.
                 */
                ViewGroup.LayoutParams params = headerView.getLayoutParams();
                params.height = UIUtils.SliderHeights.backExitBtnSize.size;
                headerView.setLayoutParams(params);

                m_slideViewController.setPagerTopViewHeight(UIUtils.SliderHeights.backExitBtnSize.size);
            }
        } else {
            m_slideViewController.setPagerTopViewHeight(UIUtils.SliderHeights.noHeaderFragmentHeight.size);
        }

        /**
         * Let the slide view controller handle taps on the header view.
         */
        m_slideViewController.handleTopViewTap(headerView);

        // setPager needs this view and the page views built by setPages just above.
        viewPager = (CustomViewPager) m_rootView.findViewById(R.id.pager);
        setPager();

        /**
         * Reset the top image id so the top image is set again
         */
        m_nTopImageId = 0;
        // Resetting to 0 makes setDefaultTopIcon see a change and set an image on the newly
        // inflated logo view, since it only calls setImageResource when the id differs.
        m_exitBackButton = (ImageButton) m_rootView.findViewById(R.id.exit_back_button_no_header);
        m_headerTitle = (TextView) m_rootView.findViewById(R.id.header_title_fragment);
        m_logoView = (ImageView) m_rootView.findViewById(R.id.logo_no_header);
        headerView = (RelativeLayout) m_rootView.findViewById(R.id.header);

        if (slidingUpPanelLayout != null) {
            // Night theme uses the dark form background, day uses white. The same color is applied
            // to the card, the root view and the logo backgrounds.
            int backgroundColorId = (m_bNightColors) ? R.color.generic_form_view_root_night : android.R.color.white;
            int backgroundColor = getResources().getColor(backgroundColorId);
            boolean inLandscape = m_slideViewController.isInLandscape();
            boolean shouldDisplayViewExpanded = m_slideViewController.shouldDisplayViewExpandedInLandscape();

            m_slideViewController.getSlideView().setCardBackgroundColor(backgroundColor);
            m_rootView.setBackgroundResource(backgroundColorId);
            if (m_logoView != null) {
                setLogoView(backgroundColor);

                // In landscape with the expanded display the arrow logo is hidden; in every other
                // case it is shown.
                if (inLandscape && shouldDisplayViewExpanded) {
                    m_logoView.setVisibility(View.GONE);
                } else {
                    m_logoView.setVisibility(View.VISIBLE);
                }

                m_slideViewController.setPagerTopImageView (m_logoView);
            }
            /**
             * Reset the scrollable views and set the drag views
             */
            slidingUpPanelLayout.setHorizontalScrollableView(null);
            slidingUpPanelLayout.setScrollableView(null);
            slidingUpPanelLayout.setDragView(headerView);
            slidingUpPanelLayout.setSecondaryDragView(m_logoView);
            slidingUpPanelLayout.setSkipFadeClickView(m_logoView);

            // Sizes the current page's list and sets the anchor, so it needs setPages and setPager
            // to have run already.
            setAnchorPointAndListLayoutParams(getListView());

            if (m_exitBackButton != null) {
                // The count is read once here. Both the icon and the click action use this value,
                // not the count at click time. For example, a count of 3 shows a back arrow and
                // pops the stack, while a count of 2 shows a close icon and closes the panel.
                final int backStackCount = m_parentActivity.getBackStackEntryCount();
                setExitBackButton(m_bNightColors, backStackCount);
                m_exitBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (backStackCount > 2) {
                            m_parentActivity.popBackStack(false, true);
                        } else {
                            m_slideViewController.closePanel();
                        }
                    }
                });
            }

            // Passing true also sets the title text from the current page's cached data.
            setHeaderTitle(m_bNightColors, true);

            // A tap on the faded area outside the panel collapses the panel.
            slidingUpPanelLayout.setFadeOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
        }

        return m_rootView;
    }

    /**
     * Tints the logo's square background and the container behind it with the page background
     * color, then picks the arrow icon from the panel state. HIDDEN is used when there is no panel
     * layout. The instanceof checks also exclude null drawables.
     */
    private void setLogoView(int backgroundColor) {
        if (m_rootView == null || m_logoView == null || m_slideViewController == null)
            return;

        Drawable drawable = m_logoView.getBackground();
        if (drawable != null && drawable instanceof GradientDrawable) {
            // the square background
            ((GradientDrawable) drawable).setColor(backgroundColor);
        }

        RelativeLayout container = (RelativeLayout) m_rootView.findViewById(R.id.logo_picture_container);
        if (container != null) {
            Drawable layoutDrawable = container.getBackground();
            if (layoutDrawable != null && layoutDrawable instanceof GradientDrawable) {
                // the color behind the square background
                ((GradientDrawable) layoutDrawable).setColor(backgroundColor);
            }
        }

        if (m_slideViewController.getSlidingUpPaneLayout() != null)
            setDefaultTopIcon(m_slideViewController.getSlidingUpPaneLayout().getPanelState());
        else
            setDefaultTopIcon(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * The arrow points down for EXPANDED and for ANCHORED in landscape. It points up for
     * COLLAPSED, for ANCHORED in portrait and for any other state. For example, ANCHORED in
     * landscape with night colors gives move_down_white.
     */
    private void setDefaultTopIcon(SlidingUpPanelLayout.PanelState panelState) {
        int newTopImageId = 0;
        boolean nightColors = ThemeManager.areNightColorsSet();
        boolean inLandscape = (m_slideViewController != null && m_slideViewController.isInLandscape());

        switch (panelState) {
            case COLLAPSED:
                newTopImageId = (nightColors) ? R.drawable.move_up_white : R.drawable.move_up_black;
                break;
            case ANCHORED:
                if (inLandscape) {
                    newTopImageId = (nightColors) ? R.drawable.move_down_white : R.drawable.move_down_black;
                } else {
                    newTopImageId = (nightColors) ? R.drawable.move_up_white : R.drawable.move_up_black;
                }
                break;
            case EXPANDED:
                newTopImageId = (nightColors) ? R.drawable.move_down_white : R.drawable.move_down_black;
                break;
            default:
                newTopImageId = (nightColors) ? R.drawable.move_up_white : R.drawable.move_up_black;
                break;
        }
        // Remembering the last id avoids setting the same image again on every panel callback.
        if (m_nTopImageId != newTopImageId) {
            m_logoView.setImageResource(newTopImageId);
            m_nTopImageId = newTopImageId;
        }
    }

    /**
     * Uses the same threshold as the exit button's click action and releaseView: above 2 entries
     * it shows a back arrow, otherwise a close icon, each in a white or gray variant for the
     * theme.
     */
    private void setExitBackButton(boolean nightColors, int backStackCount) {
        if (backStackCount > 2) {
            int drawableResourceId = (nightColors) ? R.drawable.ic_arrow_back_white_24dp : R.drawable.ic_arrow_back_gray_24dp;
            m_exitBackButton.setBackgroundResource(drawableResourceId);
        } else {
            int drawableResourceId = (nightColors) ? R.drawable.ic_highlight_off_white_36dp : R.drawable.ic_highlight_off_gray_36dp;
            m_exitBackButton.setBackgroundResource(drawableResourceId);
        }
    }

    /**
     * Always recolors the title for the theme. The text is replaced only when updateHeaderTitle is
     * true, so a theme change keeps the text that is already shown.
     */
    private void setHeaderTitle(boolean nightColors, boolean updateHeaderTitle) {
        if (m_headerTitle == null)
            return;

        if (nightColors) {
            m_headerTitle.setTextColor(Color.WHITE);
        } else {
            m_headerTitle.setTextColor(Color.DKGRAY);
        }
        if (updateHeaderTitle) {
            // When the current page has no cached data, the title is set to null, which a TextView
            // shows as empty.
            CachedViewData viewData = m_data.getCachedViewData(m_currentPageIndex);
            String title = (viewData != null) ? viewData.getTitle() : null;
            m_headerTitle.setText(title);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // In landscape, fragment transitions use the empty animation resource. Otherwise the
        // default behavior applies.
        if (m_slideViewController != null && m_slideViewController.isInLandscape()) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.none);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These early returns leave m_bFirstTime unchanged, so the first-time rules still apply at
        // the next successful call.
        if (m_slideViewController == null || m_parentActivity == null) {
            return;
        }
        final SlidingUpPanelLayout slidingUpPanelLayout = m_slideViewController.getSlidingUpPaneLayout();
        if (slidingUpPanelLayout == null)
            return;

        // Picks the initial panel state. In landscape, HIDDEN, or any state other than EXPANDED on
        // the first run, moves to EXPANDED. In portrait, HIDDEN, or COLLAPSED on the first run,
        // moves to ANCHORED. For example, portrait and COLLAPSED gives ANCHORED the first time,
        // but stays COLLAPSED on later calls.
        SlidingUpPanelLayout.PanelState panelState = slidingUpPanelLayout.getPanelState();

        if (m_slideViewController.isInLandscape()) {
            if (panelState == SlidingUpPanelLayout.PanelState.HIDDEN ||
                    (panelState != SlidingUpPanelLayout.PanelState.EXPANDED && m_bFirstTime)) {
                Runnable switchToExpandedState = new Runnable() {
                    @Override
                    public void run() {
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                };
                // Posted to the UI handler rather than applied directly, so the state change runs
                // after the current callback returns.
                GEMApplication.getInstance().getUIHandler().post(switchToExpandedState);
            }
        } else {
            if (panelState == SlidingUpPanelLayout.PanelState.HIDDEN ||
                    (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED && m_bFirstTime)) {
                Runnable switchToAnchoredState = new Runnable() {
                    @Override
                    public void run() {
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    }
                };
                GEMApplication.getInstance().getUIHandler().post(switchToAnchoredState);
            }
        }
        m_bFirstTime = false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside the built pages are ignored, so the per-page arrays are never indexed
        // out of range.
        if (position < 0 || position >= m_nPagesCount)
            return;

        m_currentPageIndex = position;
        if (m_data != null) {
            // The data object is told first, then the dots or tabs, title and list size follow the
            // new index.
            m_data.didChangePage(position);
        }

        if (m_data != null &&
                m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTSwipePages.ordinal() &&
                ivArrayDotsPager != null) {
            // Only the swipe display has dots. The selected dot gets the selected drawable and the
            // others get the default one, all tinted white at night or dark gray by day.
            for (int i = 0; i < ivArrayDotsPager.length; i++) {
                if (i != m_currentPageIndex) {
                    if (m_bNightColors) {
                        tabIndicatorDefault.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        ivArrayDotsPager[i].setImageDrawable(tabIndicatorDefault);
                    } else {
                        tabIndicatorDefault.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        ivArrayDotsPager[i].setImageDrawable(tabIndicatorDefault);
                    }
                } else {

                    if (m_bNightColors) {
                        tabIndicatorSelected.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        ivArrayDotsPager[i].setImageDrawable(tabIndicatorSelected);
                    } else {
                        tabIndicatorSelected.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        ivArrayDotsPager[i].setImageDrawable(tabIndicatorSelected);
                    }

                }
            }
        }

        if (m_data != null &&
                m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTBottomTabs.ordinal() &&
                tabControllerLayout != null) {

            // Only the bottom-tab display recolors tabs. Each child is cast to RelativeLayout, and
            // the icon and progress bar inside it turn blue for the selected tab and gray for the
            // rest.
            for (int i = 0; i < tabControllerLayout.getChildCount(); i++) {
                RelativeLayout tabRL = (RelativeLayout) tabControllerLayout.getChildAt(i);
                if (tabRL != null) {
                    ImageView tabImageView = (ImageView) tabRL.findViewById(R.id.gem_actionBarIconMaps);
                    if (tabImageView != null) {
                        int color = (i == m_currentPageIndex) ? getResources().getColor(R.color.blue_color_new_design)
                                : getResources().getColor(R.color.dark_gray);
                        tabImageView.setColorFilter(color);
                    }

                    ProgressBar progressBar = (ProgressBar) tabRL.findViewById(R.id.progress_bar_maps);
                    if (progressBar != null) {
                        if (i == m_currentPageIndex) {
                            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gem_progress_vertical));
                        } else {
                            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gem_progress_vertical_gray));
                        }
                    }
                }
            }
        }

        // Updates the title for the new page and recomputes the list height and anchor point for
        // the list now shown.
        setTopAndBottomContainers();
        setAnchorPointAndListLayoutParams(getListView());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Shows the tab bar only when there is more than one page. Its height is the action bar height
     * minus twice the toolbar padding: for example, 56 px with 8 px padding gives 40 px. It is
     * pinned to the bottom, emptied of children, given a theme shadow background and horizontal
     * padding.
     */
    private void setupTabController() {
        if (m_rootView == null)
            return;

        tabControllerLayout = (ConstraintLayout) m_rootView.findViewById(R.id.tab_controller_layout);
        if (tabControllerLayout == null)
            return;
        if (m_nPagesCount > 1)
            tabControllerLayout.setVisibility (View.VISIBLE);
        else {
            tabControllerLayout.setVisibility (View.GONE);
            return;
        }

        int height = m_parentActivity.getActionBarHeight(false) - (UIUtils.getSizeInPixelsFromRes (R.dimen.toolbar_padding) * 2);
        RelativeLayout.LayoutParams tabsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        tabsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tabControllerLayout.setLayoutParams (tabsParams);
        // Any tab children from an earlier setup are dropped here.
        tabControllerLayout.removeAllViews();

        if (ThemeManager.areNightColorsSet())
            tabControllerLayout.setBackground(getResources().getDrawable(R.drawable.top_shadow_background_night));
        else
            tabControllerLayout.setBackground(getResources().getDrawable(R.drawable.top_shadow_background));
        int padding = UIUtils.getSizeInPixelsFromRes (R.dimen.gem_actionItemPadding);
        tabControllerLayout.setPadding(padding, 0, padding, 0);
    }

    /**
     * Rebuilds the dots on every call, including after a theme change. They are shown for any page
     * count above zero, one page included, and are hidden when there are no pages.
     */
    private void setupPagerIndicatorDots() {
        if (m_rootView == null)
            return;

        llPagerDots = (LinearLayout) m_rootView.findViewById(R.id.pager_dots);
        if (llPagerDots == null)
            return;

        llPagerDots.removeAllViews();

        if (m_nPagesCount > 0)
            llPagerDots.setVisibility(View.VISIBLE);
        else {
            llPagerDots.setVisibility(View.GONE);
            return;
        }

        // A new array replaces the old one, and llPagerDots was emptied above, so dots and array
        // stay the same length.
        ivArrayDotsPager = new ImageView[m_nPagesCount];
        for (int i = 0; i < ivArrayDotsPager.length; i++) {
            ivArrayDotsPager[i] = new ImageView(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the gap between dots is 40 px whatever the screen
            // density.
            params.setMargins(20, 0, 20, 0);
            ivArrayDotsPager[i].setLayoutParams(params);
            setPagerIndicatorDotColor(i);
            llPagerDots.addView(ivArrayDotsPager[i]);
        }
        // Brought to front so the dot strip draws above the pager it overlaps.
        llPagerDots.bringToFront();
    }

    /**
     * Picks the selected or default drawable by comparing the index with the current page. Each
     * call also sets the strip background to a fixed dark or light color for the theme. Indexes
     * outside the dot array, or missing drawables, are ignored.
     */
    private void setPagerIndicatorDotColor(int index) {
        if (ivArrayDotsPager == null || index < 0 || index >= ivArrayDotsPager.length
                || tabIndicatorSelected == null || tabIndicatorDefault == null)
            return;

        if (llPagerDots == null)
            return;

        if (m_bNightColors) {
            if (index == m_currentPageIndex) {
                tabIndicatorSelected.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                llPagerDots.setBackgroundColor(Color.parseColor("#303030"));
                ivArrayDotsPager[index].setImageDrawable(tabIndicatorSelected);
            } else {
                tabIndicatorDefault.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                llPagerDots.setBackgroundColor(Color.parseColor("#303030"));
                ivArrayDotsPager[index].setImageDrawable(tabIndicatorDefault);
            }
        } else {
            if (index == m_currentPageIndex) {
                tabIndicatorSelected.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
                llPagerDots.setBackgroundColor(Color.parseColor("#FAFAFA"));
                ivArrayDotsPager[index].setImageDrawable(tabIndicatorSelected);
            } else {
                tabIndicatorDefault.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
                llPagerDots.setBackgroundColor(Color.parseColor("#FAFAFA"));
                ivArrayDotsPager[index].setImageDrawable(tabIndicatorDefault);
            }
        }
    }

    /**
     * Returns the fragment that shows the page data with the given view id.
     */
    public static PagerFragment getInstance(long viewId) {
        // Returns null for an id never registered by setPages, or one already removed by
        // onDestroyView.
        return instancesMap.get(viewId);
    }

    private void setPager() {
        if (viewPager == null)
            return;

        // A new adapter each time makes the pager read the current page count after setPages has
        // rebuilt the arrays.
        mAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(mAdapter);
        // Jumps to the data's current page without animation, then listens for page changes.
        viewPager.setCurrentItem(m_currentPageIndex, false);
        viewPager.setOnPageChangeListener(this);

        // Sets the header title for the starting page.
        setTopAndBottomContainers();

        // Bottom tabs lock swiping and build the tab bar, while swipe pages allow swiping and
        // build the dots. Any other display type gets neither.
        if (m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTBottomTabs.ordinal()) {
            viewPager.disableScroll(true);
            setupTabController();
        } else if (m_data.getDisplayType() == GenericPagerActivityData.TPagerDisplayType.kPDTSwipePages.ordinal()) {
            viewPager.disableScroll(false);
            setupPagerIndicatorDots();
        }
    }

    /**
     * Creates the view, list and adapter of each list page.
     */
    private void setPages() {
        // Reallocates every per-page array at the new count, so all of them share length
        // m_nPagesCount. Pages that are not lists, or whose views are missing, keep null entries
        // in each array.
        m_currentPageIndex = m_data.getCurrentPageIndex();
        m_nPagesCount = m_data.getPagesCount();

        m_adapters = new MergeAdapter[m_nPagesCount];
        m_genericLists = new ListView[m_nPagesCount];
        mGenericActivityTopContainer = new LinearLayout[m_nPagesCount];
        mGenericActivityBottomContainer = new LinearLayout[m_nPagesCount];
        mGenericActivityRootView = new RelativeLayout[m_nPagesCount];
        itemViews = new View[m_nPagesCount];

        for (int i = 0; i < m_nPagesCount; i++) {
            m_adapters[i] = null;
            m_genericLists[i] = null;
            mGenericActivityTopContainer[i] = null;
            mGenericActivityBottomContainer[i] = null;
            mGenericActivityRootView[i] = null;
            itemViews[i] = null;

            CachedViewData viewData = m_data.getCachedViewData(i);
            // Keyed by the page's own view data id, not by m_viewId. A page id that is already
            // mapped is overwritten with this fragment.
            if (viewData != null)
                instancesMap.put(viewData.getViewId(), this);

            if (m_data.getPageType(i) == GenericPagerActivityData.TPagerViewType.kPTList.ordinal()) {
                // Inflated without a parent, because the pager adapter attaches the view later in
                // instantiateItem.
                View itemView = getLayoutInflater().inflate(
                        R.layout.generic_activity, null, false);
                if (itemView == null)
                    continue;

                itemViews[i] = itemView;

                m_genericLists[i] = (ListView) itemView
                        .findViewById(R.id.generic_activity_custom_list);
                if (m_genericLists[i] == null)
                    continue;

                if (m_adapters[i] == null)
                    m_adapters[i] = new MergeAdapter();

                // A list page without cached data keeps an empty adapter and gets no click
                // handling or styling.
                if (m_data == null || viewData == null)
                    continue;

                long viewDataPtr = viewData.getViewId();
                boolean isGrouped = viewData.getStyleType() == UIGenericViewData.TViewStyle.EVSGrouped;

                // Both registrations use the page's view data id, which is the same key
                // onDestroyView uses to remove them.
                JNI_Callbacks.registerMapCachedViewData(viewDataPtr, viewData);
                JNI_Callbacks.registerMapCurrentAdapter(viewDataPtr, m_adapters[i]);

                mGenericActivityRootView[i] = (RelativeLayout) itemView
                        .findViewById(R.id.generic_activity_root_view);
                if (mGenericActivityRootView[i] != null) {
                    // Only grouped pages get the form background; other pages keep the layout's
                    // own background.
                    if (isGrouped) {
                        if (m_bNightColors) {
                            mGenericActivityRootView[i]
                                    .setBackgroundResource(R.color.generic_form_view_root_night);
                        } else {
                            mGenericActivityRootView[i]
                                    .setBackgroundResource(R.color.generic_form_view_root);
                        }
                    }
                }
                mGenericActivityTopContainer[i] = (LinearLayout) itemView
                        .findViewById(R.id.generic_activity_top_bar_container);
                mGenericActivityBottomContainer[i] = (LinearLayout) itemView
                        .findViewById(R.id.generic_activity_bottom_container);

                setGenericListView(i, m_genericLists[i], m_adapters[i],
                        viewData);

                // Grouped or dimming lists draw the selector above their rows.
                if (isGrouped || viewData.dimListWhenFiltering()) {
                    m_genericLists[i].setDrawSelectorOnTop(true);
                }

                // When no chapters are cached yet, a forced reload is done and the adapter is
                // filled right away.
                if (viewData.getChaptersCount() == 0) {
                    setData(viewData, true);
                }
            }
        }
    }

    /**
     * Enables fast scroll only when the data both supports and enables it. Grouped or dimming
     * lists lose their divider and get horizontal padding. The list is registered for a context
     * menu, attached to the page adapter, and given tap and long-press handlers.
     */
    private void setGenericListView (int pageIndex, ListView listView,
            MergeAdapter customAdapter, final CachedViewData cachedViewData) {
        if (listView == null || customAdapter == null || cachedViewData == null)
            return;

        if (cachedViewData.supportFastScroll() && cachedViewData.isFastScrollEnabled())
            listView.setFastScrollEnabled(true);
        else
            listView.setFastScrollEnabled(false);

        boolean isGrouped = (cachedViewData.getStyleType() == UIGenericViewData.TViewStyle.EVSGrouped);
        boolean dimListWhenFiltering = cachedViewData.dimListWhenFiltering();

        if (isGrouped || dimListWhenFiltering) {
            listView.setDivider(null);
            listView.setClipToPadding(true);
            int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
            listView.setPadding(padding, 0, padding, 0);
        }

        registerForContextMenu(listView);

        listView.setAdapter(customAdapter);
        final MergeAdapter inlineAdapter = customAdapter;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
                // Rows that are not CachedViewData.Item, such as chapter headers, are ignored. A
                // tap on an item reports its chapter and index to the page's data.
                Object obj = inlineAdapter.getItem(position);
                if (obj != null && obj instanceof CachedViewData.Item) {
                    CachedViewData.Item menuItem = (CachedViewData.Item) obj;
                    cachedViewData.onTap(menuItem.chapter, menuItem.index);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // Records the pressed item, then returns false when it has actions so the list
                // goes on to open the context menu. Any other row returns true, which consumes the
                // press with no menu. For example, an item with 2 actions returns false and the
                // menu opens.
                Object obj = inlineAdapter.getItem(position);
                if (obj != null && obj instanceof CachedViewData.Item) {
                    CachedViewData.Item menuItem = (CachedViewData.Item) obj;
                    selectedChapter = menuItem.chapter;
                    selectedItem = menuItem.index;
                    if (cachedViewData != null &&
                            cachedViewData.getItemActionsCount(selectedChapter, selectedItem) > 0) {
                        return false;
                    }
                }
                return true;
            }
        });

    }

    /**
     * Hides only the current page's top container and sets the header title. It returns early for
     * an index outside the range or a page without a list, leaving the title as it was.
     */
    private void setTopAndBottomContainers() {
        if (m_data == null || m_currentPageIndex < 0 || m_currentPageIndex >= m_nPagesCount)
            return;

        CachedViewData viewData = m_data
                .getCachedViewData(m_currentPageIndex);
        ListView listView = m_genericLists[m_currentPageIndex];
        if (viewData == null || listView == null)
            return;

        if (mGenericActivityTopContainer[m_currentPageIndex] != null) {
            mGenericActivityTopContainer[m_currentPageIndex]
                    .setVisibility(View.GONE);
        }

        if (m_headerTitle != null)
            m_headerTitle.setText (viewData.getTitle());
    }

    /**
     * Finds the page by identity of its cached data and builds a temporary MergeAdapter. Each
     * chapter adds a header adapter when its title is non-empty or the list is grouped, then one
     * CustomAdapter. For example, two chapters titled "A" and "" in an ungrouped list give three
     * adapters: header, chapter 0, chapter 1.
     */
    private void setData(CachedViewData viewData, boolean forceReload) {
        if (viewData == null)
            return;

        if (forceReload) {
            // A forced reload asks the view data to fetch fresh data before its updated data is
            // read below.
            viewData.reloadData();
        }
        MergeAdapter currentCustomAdapter = null;
        int listViewIndex = -1;
        int i;

        ListView listView;

        if (m_data != null) {
            for (i = 0; i < m_nPagesCount; i++) {
                CachedViewData cachedViewData = m_data.getCachedViewData(i);
                // Compared by reference, so only the exact object held by m_data matches a page.
                if (viewData == cachedViewData) {
                    listViewIndex = i;
                    break;
                }
            }
        }

        if (listViewIndex < 0) // Unknown page index of the view
            return;
        listView = m_genericLists[listViewIndex];
        currentCustomAdapter = m_adapters[listViewIndex];

        if (listView == null || currentCustomAdapter == null || viewData == null)
            return;

        // update the existing currentCustomAdapter with the updated data
        MergeAdapter customAdapter = new MergeAdapter();

        boolean isGrouped = (viewData
                .getStyleType() == UIGenericViewData.TViewStyle.EVSGrouped);

        if (viewData.getUpdatedData() != null) {
            for (i = 0; i < viewData.getUpdatedData().getChaptersCount(); i++) {
                CustomAdapter inlineAdapter = new CustomAdapter(getContext(), viewData,
                        i, false, isGrouped, m_bNightColors);
                String chapterTitle = viewData.getUpdatedData().getChapterTitle(i);
                if (chapterTitle.length() > 0 || isGrouped) {
                    CustomHeaderAdapter headerAdapter = new CustomHeaderAdapter(
                            getContext(), chapterTitle, isGrouped, viewData, i);
                    customAdapter.addAdapter(headerAdapter);
                }
                customAdapter.addAdapter(inlineAdapter);
            }
        }

        // The page adapter is emptied first, then the cache takes the updated data and the pending
        // update is cleared. The new adapters move into the same adapter instance that the list
        // and JNI_Callbacks hold, and the temporary holder is emptied afterwards.
        currentCustomAdapter.removeData();
        viewData.updateCachedData(viewData.getUpdatedData());
        viewData.clearUpdatedData();
        currentCustomAdapter.addAllData(customAdapter);
        currentCustomAdapter.notifyDataSetChanged();
        customAdapter.removeData();
    }

    /**
     * Reloads the data for the list if updated data is available.
     */
    public void reloadData(CachedViewData viewData) {
        // Does nothing unless updated data is waiting, and never forces a reload, unlike the
        // chapter-less case in setPages.
        if (viewData == null)
            return;
        if (viewData.getUpdatedData() == null)
            return;
        setData(
                viewData,
                false);
    }

    @Override
    public void didUpdateItemOnPage(int pageNumber, int chapterNumber,
            int itemNumber) {
        // Reloads a single item, then notifies the page adapter so the list redraws.
        if (m_data == null || pageNumber < 0 || pageNumber >= m_nPagesCount)
            return; // Unknown page index of the view

        CachedViewData viewData = m_data
                .getCachedViewData(pageNumber);
        MergeAdapter currentCustomAdapter = m_adapters[pageNumber];
        if (viewData == null || currentCustomAdapter == null)
            return;

        viewData.reloadItemData(chapterNumber, itemNumber);
        currentCustomAdapter.notifyDataSetChanged();
    }

    @Override
    public void didUpdatePagerView() {
        // Full rebuild: the page data is reloaded, all per-page views and arrays are recreated,
        // and the pager gets a new adapter.
        m_data.loadPagesData();
        setPages();
        setPager();
    }

    @Override
    public void didUpdateAllItemsOnPage(int pageIndex) {
        // Reloads the page's data but does not notify the adapter itself, unlike the item,
        // progress and chapter callbacks.
        if (m_data == null || pageIndex < 0 || pageIndex >= m_nPagesCount)
            return; // Unknown page index of the view

        CachedViewData viewData = m_data.getCachedViewData(pageIndex);
        if (viewData == null)
            return;
        viewData.reloadData();
    }

    @Override
    public void didUpdateItemProgressOnPage(int pageIndex, int chapterIndex, int itemIndex,
            float progressValue) {
        // Passes the progress value to the item's data and notifies the adapter, so only the
        // owning page's list redraws.
        if (m_data == null || pageIndex < 0 || pageIndex >= m_nPagesCount)
            return; // Unknown page index of the view

        CachedViewData viewData = m_data.getCachedViewData(pageIndex);
        MergeAdapter currentCustomAdapter = m_adapters[pageIndex];
        if (viewData == null || currentCustomAdapter == null)
            return;

        viewData.reloadItemProgress(chapterIndex, itemIndex, progressValue);
        currentCustomAdapter.notifyDataSetChanged();
    }

    @Override
    public void didUpdateButton(int index, int buttonIndex) {
    }

    @Override
    public void didUpdateChapterOnPage(int pageIndex, int chapterIndex) {
        // Reloads one chapter, then notifies the whole page adapter.
        if (m_data==null || pageIndex < 0 || pageIndex >= m_nPagesCount)
            return; // Unknown page index of the view

        CachedViewData viewData = m_data.getCachedViewData(pageIndex);
        MergeAdapter currentCustomAdapter = m_adapters[pageIndex];
        if (viewData == null || currentCustomAdapter == null)
            return;

        viewData.reloadChapterData(chapterIndex);
        currentCustomAdapter.notifyDataSetChanged();
    }

    @Override
    public void didUpdateFilterHintOnPage(int pageIndex) {
    }

    @Override
    public void didChangeViewLayoutOnPage(int pageIndex) {
        // Handled like a full page update: the page data is reloaded and the adapter is not
        // notified here.
        if (m_data==null || pageIndex < 0 || pageIndex >= m_nPagesCount)
            return; // Unknown page index of the view

        CachedViewData viewData = m_data.getCachedViewData(pageIndex);
        if (viewData == null)
            return;
        viewData.reloadData();
    }

    @Override
    public void resize(SlideViewController.TViewSize slideViewSmallSize) {
    }

    @Override
    public void didUpdateElevationChartInterval(double start, double finish) {
    }

    @Override
    public void didUpdatePinPositionOnMap(double pin)  {
    }

    @Override
    public void didScrollPageTo(int pageIndex, int chapterIndex, int itemIndex) {
        // Scrolls only when the target is the current page. Only itemIndex is used, as a row
        // position in the page's merged adapter.
        if (m_data==null || pageIndex < 0 || pageIndex >= m_nPagesCount ||
                pageIndex != m_currentPageIndex)
            return;

        if (m_genericLists[pageIndex] != null) {
            m_genericLists[pageIndex].setSelection(itemIndex);
        }
    }

    @Override
    public void showPage(int pageIndex) {
        // Jumps without animation and updates the title from the new page.
        if (pageIndex < 0 || pageIndex >= m_nPagesCount || viewPager == null)
            return;
        m_currentPageIndex = pageIndex;
        viewPager.setCurrentItem(m_currentPageIndex, false);
        setTopAndBottomContainers();
    }

    @Override
    public void releaseView() {
        // Acts only while the controller still holds this view id. Above 2 back stack entries it
        // pops the stack, otherwise it closes the panel, using the same threshold as the exit
        // button.
        if (m_parentActivity == null || m_slideViewController == null ||
                !m_slideViewController.containsView(m_viewId))
            return;

        int backStackCount = m_parentActivity.getBackStackEntryCount();
        if (backStackCount > 2)
            m_parentActivity.popBackStack(true, true);
        else
            m_slideViewController.closePanel();
    }

    @Override
    public GenericPagerActivityData getData() {
        return m_data;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations from onCreateView and setPages. Each page's id is removed from
        // the static map and from both JNI_Callbacks maps, using the page count the data reports
        // now.
        super.onDestroyView();

        if (m_data != null) {
            m_data.unregisterView(m_data.getViewId());
            int pageCount = m_data.getPagesCount();

            for (int i = 0; i < pageCount; i++) {
                CachedViewData viewData = m_data.getCachedViewData(i);
                if (viewData == null)
                    continue;

                PagerFragment.instancesMap.remove(viewData.getViewId());
                JNI_Callbacks.unregisterMapCachedViewData(viewData.getViewId());
                JNI_Callbacks.unregisterMapCurrentAdapter(viewData.getViewId());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the controller registration made in onCreate.
        if (m_slideViewController != null)
            m_slideViewController.unregisterView(m_viewId);
    }

    @Override
    public long getViewId() {
        return m_viewId;
    }

    /**
     * Fixed values for this view; the actual panel sizes come from the controller in
     * setAnchorPointAndListLayoutParams.
     */
    @Override
    public int getCollapsedSize() {
        return 0;
    }

    @Override
    public float getAnchoredPoint() {
        return 1.0f;
    }

    @Override
    public int getAnchoredSize() {
        return 0;
    }

    @Override
    public void onPanelStateChanged(SlidingUpPanelLayout.PanelState newState) {
        CachedViewData viewData = null;
        // Earlier state, compared after the switch to catch the false-to-true change.
        int prevStateViewWasCreated = (m_bViewWasCreated) ? 1 : 0;

        switch (newState) {
            case COLLAPSED:
                // The first COLLAPSED event only marks the view as created. Later ones, when this
                // is the only view on the stack, tell the current page's data that the view was
                // resized small.
                if (m_bViewWasCreated == false) {
                    m_bViewWasCreated = true;
                } else {
                    /**
                     * Check if it is last view on the stack
                     */
                    int stackViewSize = m_slideViewController.getStackViewSize();

                    viewData = m_data.getCachedViewData(m_currentPageIndex);

                    if (viewData != null && stackViewSize == 1) {
                        viewData.didCompleteViewResize(SlideViewController.TViewSize.EViewSizeSmall.ordinal());
                    }
                }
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

        // Fires once, on the change from not created to created. It notifies the data and the
        // controller and enables rendering with 350. For example, a first ANCHORED event fires it,
        // and a later EXPANDED event does not.
        if (m_bViewWasCreated && prevStateViewWasCreated != (m_bViewWasCreated ? 1 : 0)) {
            if (m_data != null)
                m_data.didCreateView();
            if (m_slideViewController != null)
                m_slideViewController.didCreateView(m_viewId);
            Native.enableRendering(350);
        }

        setDefaultTopIcon(newState);
    }

    @Override
    public void onPanelLayout(SlidingUpPanelLayout.PanelState viewState) {
        // Any of the three shown states marks the view created, then the same one-time
        // notifications as onPanelStateChanged run.
        int prevStateViewWasCreated = (m_bViewWasCreated) ? 1 : 0;

        switch (viewState) {
            case COLLAPSED:
                m_bViewWasCreated = true;
                break;
            case ANCHORED:
                m_bViewWasCreated = true;

                // The pending refresh sets the slide view height to the screen height minus the
                // view's top, once. For example, a 2000 px screen with the top at 1200 gives 800
                // px.
                if (m_bRefreshPanelHeight) {
                    // re-adjust the slide view height to the anchored position
                    m_bRefreshPanelHeight = false;

                    if (m_slideViewController != null) {
                        m_slideViewController.setSlideViewHeight (m_slideViewController.getScreenSize()[1] -
                                m_slideViewController.getSlideView().getTop());
                    }
                }

                break;
            case EXPANDED:
                m_bViewWasCreated = true;
                break;
            default:
                break;
        }

        if (m_bViewWasCreated && prevStateViewWasCreated != (m_bViewWasCreated ? 1 : 0)) {
            if (m_data != null)
                m_data.didCreateView();
            if (m_slideViewController != null)
                m_slideViewController.didCreateView(m_viewId);
            Native.enableRendering(350);
        }

        setDefaultTopIcon(viewState);
    }

    @Override
    public boolean viewWasCreated() {
        return m_bViewWasCreated;
    }

    @Override
    public ListView getListView() {
        // Returns null before setPages has built the arrays or when the index is outside them.
        if (m_genericLists != null && m_currentPageIndex >= 0 && m_currentPageIndex < m_genericLists.length) {
            return m_genericLists[m_currentPageIndex];
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private void setAnchorPointAndListLayoutParams(ListView listView) {
        // Sizes the current list and sets the panel's collapsed height and anchor point. Both
        // depend on orientation, on whether the controller keeps the anchor point, and on the
        // height of the list's first rows.
        if (listView == null || m_parentActivity == null || m_slideViewController == null)
            return;

        SlidingUpPanelLayout slidingUpPanelLayout = m_slideViewController.getSlidingUpPaneLayout();
        if (slidingUpPanelLayout == null)
            return;

        float defAnchorPoint = 0;
        boolean inLandscape = m_slideViewController.isInLandscape();
        boolean keepAnchorPoint = m_slideViewController.keepAnchorPoint();
        int collapsedSize = m_slideViewController.getCollapsedSizePagerFragment();
        int anchoredSize = m_slideViewController.getHeightForFirstRows(listView);
        // Unless the anchor is kept, the collapsed height is reset and a new anchor point is
        // computed from the first rows' height.
        if (!keepAnchorPoint) {
            slidingUpPanelLayout.setPanelHeight(collapsedSize);

            defAnchorPoint = m_slideViewController.getAnchorPointPagerFragment(anchoredSize, inLandscape);
            // On the first view creation this runs before onActivityCreated clears m_bFirstTime,
            // so an anchored portrait panel gets its height refreshed in onPanelLayout.
            if (m_bFirstTime &&
                    slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED &&
                    !inLandscape) {
                m_bRefreshPanelHeight = true;
            }
        }

        // Landscape or expanded lists fill the parent. Otherwise the list is as tall as the first
        // rows, or as tall as the visible panel when the anchor is kept.
        if (inLandscape || slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            int initHeight = anchoredSize;
            if (keepAnchorPoint) {
                int slideViewTop = m_slideViewController.getSlideView().getTop();
                if (slideViewTop > 0) {
                    // The visible part of the panel minus the collapsed strip. For example, a 2000
                    // px screen, top at 1100 and 150 px collapsed gives 750 px.
                    initHeight = m_slideViewController.getScreenSize()[1] - slideViewTop - collapsedSize;
                }
            }
            listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, initHeight));
        }

        if (inLandscape) {
            // Landscape anchors at the full height. Portrait keeps or applies the computed anchor,
            // and a collapsed panel is resized to the collapsed height.
            slidingUpPanelLayout.setAnchorPoint(1.0f, true, true);
        } else {
            if (keepAnchorPoint) {
                slidingUpPanelLayout.keepAnchorPoint(collapsedSize);
            } else {
                slidingUpPanelLayout.setAnchorPoint(defAnchorPoint, true, true);
            }

            if (m_slideViewController.isCollapsed()) {
                if (inLandscape) {
                    m_slideViewController.setSlideViewWidthAndHeight(
                            m_slideViewController.getSlideView().getWidth(),
                            collapsedSize);
                } else {
                    m_slideViewController.setSlideViewHeight(collapsedSize);
                }
            }
        }
    }

    @Override
    public void onLightConditionsUpdated() {
        if (m_slideViewController == null || m_rootView == null || m_data == null)
            return;

        // Rendering is switched off and back on with 25 around the theme change.
        Native.disableRendering();
        Native.enableRendering(25);
        m_parentActivity.updateTheme();
        // Re-reads the theme after updateTheme so that later styling, including the dots and
        // adapters, uses the new colors.
        m_bNightColors = ThemeManager.areNightColorsSet();
        boolean nightColors = ThemeManager.areNightColorsSet();
        int backgroundColorId = (nightColors) ? R.color.generic_form_view_root_night : android.R.color.white;
        int backgroundColor = getResources().getColor(backgroundColorId);

        m_rootView.setBackgroundResource(backgroundColorId);
        m_slideViewController.getSlideView().setCardBackgroundColor(backgroundColor);

        setLogoView(backgroundColor);
        setExitBackButton(nightColors, m_parentActivity.getBackStackEntryCount());
        // false keeps the current title text and changes only its color.
        setHeaderTitle(nightColors, false);
        setupPagerIndicatorDots();

        // Needs both arrays built to the same length, as setPages does, before pairing lists with
        // adapters.
        if (m_genericLists == null || m_adapters == null || m_genericLists.length != m_adapters.length)
            return;

        for (int i = 0; i < m_genericLists.length; i++) {
            if (m_genericLists[i] == null || m_adapters[i] == null)
                continue;

            int adaptersCount = m_adapters[i].getCount();
            for (int j = 0; j < adaptersCount; j++) {
                ListAdapter inlineAdapter = m_adapters[i].getAdapter(j);
                // Only CustomAdapter entries carry night colors; any other entry in the merged
                // adapter is skipped.
                if (inlineAdapter == null || !(inlineAdapter instanceof CustomAdapter))
                    continue;

                CustomAdapter customAdapter = (CustomAdapter) inlineAdapter;
                customAdapter.setNightColors(m_bNightColors);
            }

            /**
             * Set the head adapter
             */
            m_genericLists[i].setAdapter(m_adapters[i]);
            m_adapters[i].notifyDataSetChanged();
        }

    }

    @Override
    public boolean hasLargeContentImage() {
        // Reports the flag latched in onCreateView from the pages' first chapter image sizes.
        return m_bHasLargeContentImage;
    }
}
