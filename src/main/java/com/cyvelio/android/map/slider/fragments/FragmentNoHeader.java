/*
 * Fragment that shows a slide-up panel's list without a header bar, rendering the cached data for
 * a view id through the map activity's SlideViewController. onCreate picks up the controller and
 * the id from the arguments. onCreateView then themes the view, binds the list adapter, sizes the
 * list and sets the panel's drag views, anchor point and state. onActivityCreated reveals the
 * panel if it is still hidden. Several flags live in the controller and carry across instances:
 * the back-press flag, the first-run initial height and the pending expand request.
 */
package com.cyvelio.android.map.slider.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.map.slider.SliderUtils;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout.PanelState;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

public class FragmentNoHeader extends Fragment {
	/**
	 * Argument-bundle key for the view id; newInstance writes it and onCreate reads it back.
	 */
	private static final String LONG_VIEW_ID_NO_HEADER = "store_long_value";
	public static final String TAG = "FragmentNoHeader";
	/**
	 * Id whose cached data is shown; stays 0 when the fragment has no arguments.
	 */
	private long mViewId;

	/**
	 * Stays null if the map activity or its slide view is missing at onCreate; onCreateView then
	 * returns null and onActivityCreated does nothing.
	 */
	private SlideViewController slideViewController;

	public FragmentNoHeader() {
		mViewId = 0;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Native.getMapActivity() != null && Native.getMapActivity().getSlideView() != null) {
			slideViewController = Native.getMapActivity().getSlideView();
		}

		if (getArguments() != null) {
			mViewId = getArguments().getLong(LONG_VIEW_ID_NO_HEADER);
		}
	}

	/**
	 * The id goes into the arguments rather than a field, so it survives the framework re-creating
	 * the fragment through the no-arg constructor.
	 */
	public static FragmentNoHeader newInstance(long viewID) {
		FragmentNoHeader fr = new FragmentNoHeader();
		Bundle args = new Bundle();
		args.putLong(LONG_VIEW_ID_NO_HEADER, viewID);
		fr.setArguments(args);
		return fr;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() != null) {
			if (slideViewController == null) {
				return null;
			}
					
			final SlidingUpPanelLayout slidingUpPaneLayout = slideViewController.getSlidingUpPaneLayout();
			// Both calls must come before the null check on getCachedViewData below, which reads
			// the data loaded here.
			slideViewController.setViewId(mViewId);
			slideViewController.setCachedViewData(mViewId);
			final View v = inflater.inflate(R.layout.simple_list_fragment_layout, container, false);
			final ImageButton exitButton = (ImageButton) v.findViewById(R.id.exit_back_button_no_header);
			ListView listView = (ListView) v.findViewById(R.id.first_fragment_list_view);
			final TextView headerTitle = (TextView) v.findViewById(R.id.header_title_fragment);
			final ImageView logo = (ImageView) v.findViewById(R.id.logo_no_header);
			final RelativeLayout headerView = v.findViewById(R.id.header_simple_list);

			// If the layout, cached data or map activity is missing, all setup is skipped and the
			// inflated view is returned bare.
			if (slidingUpPaneLayout != null && slideViewController.getCachedViewData() != null
					&& Native.getMapActivity() != null) {
				if (listView != null) {
					final MainMapActivity mapActivity = slideViewController.getParentActivity();
					// The theme is applied first because the night-mode checks that follow read
					// ThemeManager's state.
					ThemeManager.applyTheme(mapActivity, mapActivity.getThemeResourceId());
					final boolean isNightMode = ThemeManager.areNightColorsSet();
					// Black at night and white otherwise; the same color fills the card, the root
					// view and the logo's background.
					int colorId = ThemeManager.areNightColorsSet() ? android.R.color.black : android.R.color.white;
					int color = getResources().getColor(colorId);
					slideViewController.getSlideView().setCardBackgroundColor(color);
					v.setBackgroundResource(colorId);
					

					if (logo != null) {
						//set the color of the background in order to make smooth transitions while sliding down/up
						Drawable background = logo.getBackground();
						if (background != null) {
							if (background instanceof GradientDrawable) {
								((GradientDrawable) background).setColor(color);
							}
						}
						
						if (isNightMode) {
							logo.setImageResource(R.drawable.move_up_and_down_white);
						} else {
							logo.setImageResource(R.drawable.move_up_and_down_black);
						}
						// The drag-handle logo is hidden in landscape.
						if (mapActivity.isInLandscape()) {
							logo.setVisibility(View.GONE);
						} else {
							logo.setVisibility(View.VISIBLE);
						}
						
					}
					
					boolean isInLandscape = mapActivity.isInLandscape();
					// Only SCREENLAYOUT_SIZE_LARGE counts as tablet here, because the test is
					// equality with that size class.
					boolean isTablet = ((getActivity().getResources().getConfiguration().screenLayout &
							Configuration.SCREENLAYOUT_SIZE_MASK)
							== Configuration.SCREENLAYOUT_SIZE_LARGE);
					
					boolean keepAnchor = slideViewController.keepAnchorPoint();
					// The collapsed height is used both as the panel height and when sizing the
					// list.
					int panelHeight = slideViewController.getCollapsedSizeFragNoHeader();
					
					listView.setVerticalScrollBarEnabled(false);

					slideViewController.setAdapterForListView(listView, slideViewController.getCachedViewData(), slideViewController.getViewId(),
							Native.getMapActivity());
					
					//setting which view should be first touched before scroll tracking begins.
					slidingUpPaneLayout.setHorizontalScrollableView(null);
					// With no scrollable views set, only the header and logo start a drag, and
					// logo clicks are excluded from the fade-click handling.
					slidingUpPaneLayout.setScrollableView(null);
					slidingUpPaneLayout.setDragView(headerView);
					slidingUpPaneLayout.setSecondaryDragView(logo);
					slidingUpPaneLayout.setSkipFadeClickView(logo);
					
					// After a back press the list fills its parent. The flag is cleared so that
					// only the first view created after that press sees it.
					if (slideViewController.isBackButtonPressed()) {
						final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						listView.setLayoutParams(params);
						slideViewController.setBackButtonPressed(false);
					} else {
						if (isInLandscape) {
							final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							listView.setLayoutParams(params);
						} else {
							//initial height taken from the first rows of the list
							int listViewHeight = SliderUtils.getHeightForFirstRowsFragNoHeader(listView, isTablet);
							
							//when keeping the anchor point, fit the list into the space above the panel.
							if (keepAnchor) {
								// A positive top means the slide view is laid out, and the list
								// takes the space below it minus the panel. For example, screen
								// 1920, top 800, panel 200 gives 920.
								int slidingRelHeight = slideViewController.getSlideView().getTop();
								if (slidingRelHeight > 0) {
									int screenHeight = UIUtils.getScreenSize()[1];
									listViewHeight = screenHeight - slidingRelHeight - panelHeight;
								}
							}
							
							final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, listViewHeight);
							listView.setLayoutParams(params);
						}
					}

					
					//save the initial height the first time this fragment is shown.
					if (!slideViewController.hasRunIntoNoHeaderFragment()) {
						int firstRowsHeight = SliderUtils.getHeightForFirstRowsFragNoHeader(listView, isTablet);
						slideViewController.setInitialHeightNoHeaderFragment(firstRowsHeight);
						slideViewController.setHasBeenPassedIntoNoHeaderFragment(true);
					}
					
					// Remains 0 when the anchor is kept; it is only read in the branch that
					// computes it.
					float anchorRatio = 0f;
					//setting anchor point for the given height of the listview.
					if (!keepAnchor)
					{
						slidingUpPaneLayout.setPanelHeight(panelHeight);
						anchorRatio = slideViewController.getAnchorPointFragNoHeader(slideViewController.getInitialHeightNoHeaderFragment(), isInLandscape);
					}
					
					if (isInLandscape) {
						// Landscape always anchors at ratio 1.0, whatever keepAnchor says.
						slidingUpPaneLayout.setAnchorPoint(1.0f, true, true);
					} else {
						if (keepAnchor) {
							slidingUpPaneLayout.keepAnchorPoint(panelHeight);
						} else {
							slidingUpPaneLayout.setAnchorPoint(anchorRatio, true, true);	
							
							//move the panel into ANCHORED state.
							if (slideViewController.shouldExpandView()) {
								slideViewController.setShouldExpandView(false);
								Runnable runnable = new Runnable() {
									
									@Override
									public void run() {
										slidingUpPaneLayout.setPanelState(PanelState.ANCHORED);
									}
								};
								GEMApplication.getInstance().getUIHandler().postDelayed(runnable, 0);
							}
						}
						
						// When collapsed, the slide view is set to the collapsed height; this
						// happens only in portrait.
						if (slideViewController.isCollapsed()) {
							slideViewController.setSlideViewHeight(panelHeight);
						}
					}
				}
				if (exitButton != null) {
					final MainMapActivity mapActivity = slideViewController.getParentActivity();
					// The count is captured now, and the click handler uses this snapshot. A depth
					// above 2 shows a back arrow that pops; otherwise a close icon closes the
					// panel.
					final int backStackCount = Native.getMapActivity().getBackStackEntryCount();
					
					if (backStackCount > 2) {
						exitButton.setBackgroundResource(
								ThemeManager.areNightColorsSet() ? R.drawable.ic_arrow_back_white_24dp : R.drawable.ic_arrow_back_gray_24dp);
					} else {
						exitButton.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.drawable.ic_highlight_off_white_36dp
								: R.drawable.ic_highlight_off_gray_36dp);
					}
					exitButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (backStackCount > 2) {
								mapActivity.popBackStack(false, true);
								// Records whether the panel was expanded, so the next fragment's
								// onCreateView makes its list fill the parent.
								if (slidingUpPaneLayout.getPanelState() == PanelState.EXPANDED) {
									slideViewController.setBackButtonPressed(true);
								} else {
									slideViewController.setBackButtonPressed(false);
								}
								
							} else {
								slideViewController.notifyCloseViewAndClosePanel();
							}
						}
					});
				}
				if (headerTitle != null) {
					if (ThemeManager.areNightColorsSet()) {
						headerTitle.setTextColor(Color.WHITE);
					} else {
						headerTitle.setTextColor(Color.DKGRAY);
					}
					// The title comes from the same cached data that feeds the adapter.
					headerTitle.setText(slideViewController.getCachedViewData().getTitle());
				}
				if (logo != null) {
					// Hands the logo to the controller so it can reach this fragment's drag
					// handle.
					slideViewController.setNoHeaderImageView(logo);
				}
				
				// Tapping the faded area collapses the panel.
				slidingUpPaneLayout.setFadeOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						slidingUpPaneLayout.setPanelState(PanelState.COLLAPSED);			
					}
				});
			}
			return v;
		} else {
			return null;
		}
	}

	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Configuration orientation = Native.getMapActivity().getResources().getConfiguration();
		// Portrait keeps the default transition; landscape replaces it with the R.anim.none
		// animation.
		if (orientation.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			return super.onCreateAnimation(transit, enter, nextAnim);
		} else {
			return AnimationUtils.loadAnimation(getActivity(), R.anim.none);
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a controller there is no panel to reveal.
		if (slideViewController == null) {
			return;
		}
		
		Configuration orientation = Native.getMapActivity().getResources().getConfiguration();
		// A hidden panel is shown after the current pass: anchored in portrait, expanded in
		// landscape.
		if (orientation.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (slideViewController.getSlidingUpPaneLayout().getPanelState() == PanelState.HIDDEN) {
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						slideViewController.getSlidingUpPaneLayout().setPanelState(PanelState.ANCHORED);			
					}
				};
				GEMApplication.getInstance().getUIHandler().post(runnable);
			}
		} else {
			if (slideViewController.getSlidingUpPaneLayout().getPanelState() == PanelState.HIDDEN) {
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						slideViewController.getSlidingUpPaneLayout().setPanelState(PanelState.EXPANDED);			
					}
				};
				GEMApplication.getInstance().getUIHandler().post(runnable);
			}
		}
	}

}
