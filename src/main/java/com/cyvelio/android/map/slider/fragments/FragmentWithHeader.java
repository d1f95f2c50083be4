/*
 * Builds the map's slide-up panel content for one engine view. The fragment reads a view id from
 * its arguments and points the shared SlideViewController at it. It then inflates a list with a
 * header and lets the controller fill the top strip, header rows and list adapter from the cached
 * view data. Next it sizes the SlidingUpPanelLayout from the back-stack depth and orientation and
 * fits the list under the panel. After the view exists, a delayed callback reports creation to the
 * cached data, and onActivityCreated posts a change that expands the panel in landscape or anchors
 * it in portrait.
 */
package com.cyvelio.android.map.slider.fragments;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

public class FragmentWithHeader extends Fragment {
    public final static String TAG = "FragmentWithHeader";
    /**
     * Taken from the map activity in onCreate and left null if the activity or its slide view is
     * missing; then onCreateView returns the bare layout and onActivityCreated does nothing.
     */
    private SlideViewController slideViewController;
    /**
     * Engine view id read back from the arguments written by newInstance; stays 0 when the
     * fragment has no arguments.
     */
    private long mViewId;
    /**
     * Pending delayed callback from onViewCreated, kept so onDestroyView can cancel it if the view
     * goes away within the 500 ms delay.
     */
    private Runnable didCreateViewRunnable;
    private static final String LONG_VIEW_ID_WITH_HEADER = "store_long_value";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Native.getMapActivity() != null && Native.getMapActivity().getSlideView() != null) {
            slideViewController = Native.getMapActivity().getSlideView();
        }

        if (getArguments() != null) {
            mViewId = getArguments().getLong(LONG_VIEW_ID_WITH_HEADER);
        }
    }


    /**
     * Stores the view id in the arguments bundle rather than a field, so the id is still there
     * when the framework re-creates the fragment and calls onCreate again.
     */
    public static FragmentWithHeader newInstance(long viewId) {
        FragmentWithHeader fragmentWithHeader = new FragmentWithHeader();
        Bundle args = new Bundle();
        args.putLong(LONG_VIEW_ID_WITH_HEADER, viewId);
        fragmentWithHeader.setArguments(args);
        return fragmentWithHeader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The header inflation below uses the activity's inflater, so with no activity no view is
        // produced at all.
        if (getActivity() == null) {
            return null;
        }

        // The controller must be switched to this view id and its cached data reloaded before
        // getCachedViewData is read below.
        if (slideViewController != null) {
            slideViewController.setViewId(mViewId);
            slideViewController.setCachedViewData(mViewId);
        }

        View fragmentView = inflater.inflate(R.layout.list_with_header_fragment_layout, container, false);
        final ListView listView = (ListView) fragmentView.findViewById(R.id.list_view_content_fragment);
        final RelativeLayout headerLayout =  (RelativeLayout) fragmentView.findViewById(R.id.header_layout);

        // All panel and header setup needs every one of these pieces; if any is missing the plain
        // inflated layout is returned unfilled.
        if (listView != null && headerLayout != null && slideViewController != null &&
                slideViewController.getSlidingUpPaneLayout() != null
                && slideViewController.getCachedViewData() != null) {
            // Both layouts are inflated with attachToRoot false so the parents only supply layout
            // params; the top strip is added to headerLayout later and the other becomes the
            // list's header view.
            RelativeLayout topSlideLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.top_slide_layout, headerLayout, false);
            LinearLayout contentFragmentHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.header_view_slider, listView, false);

            final CachedViewData cachedViewData = slideViewController.getCachedViewData();
            final MainMapActivity mainMapActivity = slideViewController.getParentActivity();
            boolean orientationLandscape = mainMapActivity.isInLandscape();

            ImageView logoPictureLocation = (ImageView) topSlideLayout.findViewById(R.id.logo_picture_location);
            // The theme is applied first so areNightColorsSet reflects the activity's current
            // theme when the colors are chosen.
            ThemeManager.applyTheme(mainMapActivity, mainMapActivity.getThemeResourceId());
            // Black under night colors, white otherwise; the same color is used for the card, the
            // fragment background and the logo's background.
            int backgroundResourceId = ThemeManager.areNightColorsSet() ? android.R.color.black : android.R.color.white;
            int color = getResources().getColor(backgroundResourceId);

            slideViewController.getSlideView().setCardBackgroundColor(color);
            fragmentView.setBackgroundResource(backgroundResourceId);

            if (logoPictureLocation != null) {
                //change background tint color
                Drawable drawable = logoPictureLocation.getBackground();

                if (drawable != null) {
                    // Only a GradientDrawable background is recolored; any other drawable type
                    // keeps its own color.
                    if (drawable instanceof GradientDrawable) {
                        ((GradientDrawable) drawable).setColor(color);
                    }
                }
                if (orientationLandscape) {
                    logoPictureLocation.setVisibility(View.GONE);
                } else {
                    logoPictureLocation.setVisibility(View.VISIBLE);
                }
            }

            // The controller computes header button positions, fills the top strip and sets view
            // heights from the cached data before the strip is attached to the header.
            slideViewController.getHeaderButtonsPositions(cachedViewData);
            slideViewController.updateTopViewFragWithHeader(topSlideLayout, cachedViewData);
            slideViewController.updateDescriptionTextFragWithHeader(topSlideLayout, getActivity(), cachedViewData);
            slideViewController.initViewHeightsFragWithHeader(cachedViewData);
            headerLayout.addView(topSlideLayout);

            // These header rows are filled only when the inflated header is a LinearLayout that is
            // not null.
            if (contentFragmentHeader != null) {
                slideViewController.updateRouteOptionsFragWithHeader(cachedViewData, contentFragmentHeader);
                slideViewController.updateExtraButtonsFragWithHeader(cachedViewData, contentFragmentHeader);
                slideViewController.updateHeaderOverviewInfoFragWithHeader(cachedViewData, contentFragmentHeader);
            }

            // Read after the header calls above, so both values come from the controller's state
            // after this view's data was applied.
            final int collapsedSize = slideViewController.getCollapsedSizeFragWithHeader();
            final float mAnchorPoint = slideViewController.getAnchorPointFragWithHeader(orientationLandscape);

            final SlidingUpPanelLayout slidingUpPanelLayout = slideViewController.getSlidingUpPaneLayout();

            // Back-stack depth decides the panel reset. With exactly 2 entries the panel gets the
            // collapsed height and an anchor of 1.0 in landscape or mAnchorPoint in portrait.
            // Deeper stacks in portrait keep an already anchored panel via keepAnchorPoint instead
            // of re-anchoring it. With fewer than 2 entries the panel is left as it was.
            int activityStackSize = mainMapActivity.getBackStackEntryCount();
            if (activityStackSize == 2) {
                slidingUpPanelLayout.setPanelHeight(collapsedSize);
                if (orientationLandscape) {
                    slidingUpPanelLayout.setAnchorPoint(1.f, true, true);
                } else {
                    slidingUpPanelLayout.setAnchorPoint(mAnchorPoint, true, true);
                }

            } else if (activityStackSize > 2) {
                if (orientationLandscape) {
                    slidingUpPanelLayout.setAnchorPoint(1.f, true, true);
                } else {
                    if (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED) {
                        slidingUpPanelLayout.setAnchorPoint(mAnchorPoint, true, true);
                        slidingUpPanelLayout.setPanelHeight(collapsedSize);
                    } else {
                        slidingUpPanelLayout.keepAnchorPoint(collapsedSize);
                    }
                }
            }

            // The header is added before the adapter is set, so the list includes it in front of
            // the adapter's rows.
            listView.addHeaderView(contentFragmentHeader);
            slideViewController.setAdapterForListView(listView, cachedViewData, slideViewController.getViewId(), Native.getMapActivity());

            //remove scroll interception area
            slidingUpPanelLayout.setScrollableView(null);
            // With the scrollable and both drag views cleared, the panel stops claiming touches
            // inside the list, so the list scrolls by itself.
            slidingUpPanelLayout.setDragView(null);
            slidingUpPanelLayout.setSecondaryDragView(null);

            // Taps on the logo are passed to setSkipFadeClickView, so the fade-click handling set
            // below is not applied to them.
            slidingUpPanelLayout.setSkipFadeClickView(topSlideLayout.findViewById(R.id.logo_picture_location));

            //set the list view layout params in case of landscape orientation or to set the list view size correctly
            if (slideViewController.keepAnchorPoint()) {
                // The list height is the screen height minus the panel's top and the collapsed
                // header, e.g. 1920 - 400 - 200 = 1320. When the top is 0 or less, the list keeps
                // its height from the XML layout.
                int topSlideLayoutTop = slideViewController.getSlideView().getTop();

                if (topSlideLayoutTop > 0) {
                    int maxHeight = UIUtils.getScreenSize()[1] - topSlideLayoutTop - collapsedSize;
                    listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, maxHeight));
                }
            } else {
                if (orientationLandscape) {
                    //in case of landscape orientation just set it to the screen height.
                    listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.getScreenSize()[1]));
                } else {
                    // In portrait the list fills the gap between the collapsed header and the
                    // anchored panel height, e.g. an anchored height of 1200 with a collapsed size
                    // of 200 gives 1000.
                    listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, slideViewController.getAnchoredSizeFragWithHeader() - collapsedSize));
                }
            }

            listView.setVerticalScrollBarEnabled(false);
            // A tap on the faded area collapses the panel.
            slidingUpPanelLayout.setFadeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
        }
        return fragmentView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // In landscape, fragment transitions use the R.anim.none resource instead of the default
        // animation.
        if (Native.getMapActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.none);
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only when more than 2 entries are on the back stack, didCreateView is sent after 500 ms.
        // It goes to whatever cached data the controller holds at that moment.
        if (Native.getMapActivity().getBackStackEntryCount() > 2) {
            didCreateViewRunnable = new Runnable() {
                @Override
                public void run() {
                    // The field is cleared first, so onDestroyView does not try to remove a
                    // callback that has already run.
                    didCreateViewRunnable = null;
                    if (slideViewController != null && slideViewController.getCachedViewData() != null) {
                        slideViewController.getCachedViewData().didCreateView();
                    }
                }
            };
            GEMApplication.getInstance().getUIHandler().postDelayed(didCreateViewRunnable, 500);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending didCreateView callback so it cannot fire after this view is destroyed.
        if (didCreateViewRunnable != null) {
            GEMApplication.getInstance().getUIHandler().removeCallbacks(didCreateViewRunnable);
            didCreateViewRunnable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (slideViewController == null) {
            return;
        }
        // Landscape wants the panel expanded and portrait wants it anchored; nothing is posted if
        // the panel is already in that state. The change is posted to the UI handler, so it runs
        // after this lifecycle callback returns.
        if (Native.getMapActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (slideViewController.getSlidingUpPaneLayout().getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        slideViewController.getSlidingUpPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                };
                GEMApplication.getInstance().getUIHandler().post(runnable);
            }
        } else {
            if (slideViewController.getSlidingUpPaneLayout().getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        slideViewController.getSlidingUpPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    }
                };
                GEMApplication.getInstance().getUIHandler().post(runnable);
            }
        }
    }

}
