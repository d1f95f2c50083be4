package com.cyvelio.android.map.slider;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

public class SlideViewController
{
	public enum TViewSize
	{
		EViewSizeSmall,
		EViewSizeMiddle,
		EViewSizeLarge,
		EViewSizeUndefined
	}

	private final static int BLUE_COLOR = Color.parseColor("#0678f4");

	private ImageButton exitBackButtonHeader;
	private ImageView directionsButtonHeader;
	private ImageView withHeaderTopImageView;

	private EditText m_navMenuSearch;

	private LinearLayout verticalLayoutRows;
	private LinearLayout descriptionFirstLine;
	private TextView locationTitleTextView;

	private boolean m_bShowViewExpandedInLandscape;
	private int m_availableWidth;
	private CardView m_slideView;
	private SlidingUpPanelLayout m_slidingUpPaneLayout;

	private MainMapActivity m_parentActivity;
	private Handler m_uiHandler = GEMApplication.getInstance().getUIHandler();
	private boolean m_bCanExpandViewOnRefresh = true;

	private ISlideView m_topView;

	private CachedViewData m_cachedViewData;

	private RecyclerViewHorizontalListAdapter m_overviewImageListAdapter;
	private LinearLayout overviewContainer;

	private int locationTitleHeight;
	private int heightForFirstLine;

	private boolean hasRunOnceInsidePanelAnchored;

	/**
	 * Re-sizes the list and panel for the current header type, only while "ListViewFragment" is
	 * the current fragment; a null list or data does nothing.
	 */
	private void updateSlider(final ListView listView, final CachedViewData cachedViewData, final boolean bLandscape)
	{
		if (listView == null || cachedViewData == null
				|| !m_parentActivity.getCurrentFragment().equals("ListViewFragment"))
			return;

		// Header types arrive as ints and are compared with THeaderType ordinals, so reordering
		// that enum changes which branch runs.
		final int headerType = cachedViewData.getHeaderType();
		{
			if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal())
			{
				stopCollapseViewTimer();
				updateSearchOptionsHeader(cachedViewData, listView);
			}
			else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal())
			{
				stopCollapseViewTimer();
				updateSearchResultsHeader(cachedViewData, listView);
			}
			else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
			{
				updateNavigationMenuHeader();
				adjustNavInfoTextsSizes();
				updateNavInfoFirstLineTexts(m_cachedViewData);
			}
		}

		// Each branch below sets panel height before anchor point; those values must be in place
		// before any state change.
		final int nCollapsedSize = getCollapsedSizeListViewFragment();
		float anchorPoint = getAnchorPointListViewFragment(listView, bLandscape);
		// Expanded landscape anchors at 1, the full height, and expansion is posted so it runs
		// after the current layout pass.
		if (bLandscape && m_bShowViewExpandedInLandscape)
		{
			getSlidingUpPaneLayout().setAnchorPoint(1, true, true);
			getSlidingUpPaneLayout().setPanelHeight(nCollapsedSize);
			setSlideViewWidth(m_slideView.getWidth());
			cachedViewData.didUpdateViewLayout();
			Runnable expandPanelRunnable = new Runnable()
			{
				public void run()
				{
					getSlidingUpPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				}
			};
			m_uiHandler.post(expandPanelRunnable);
		}
		else
		{
			// Only COLLAPSED, EXPANDED and ANCHORED are handled; in any other state the panel is
			// left alone.
			SlidingUpPanelLayout.PanelState panelState = m_slidingUpPaneLayout.getPanelState();
			if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED
					|| panelState == SlidingUpPanelLayout.PanelState.EXPANDED)
			{
				m_slidingUpPaneLayout.setPanelHeight(nCollapsedSize);
				m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, false);
				
				hasRunOnceInsidePanelAnchored = false;
				
				// An expanded panel stays expanded for navigation menu and unknown headers;
				// location details only shrink to middle size in portrait.
				if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED)
				{
					if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal()
							|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()
							|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()
							|| headerType == UIGenericViewData.THeaderType.EHTUnknown.ordinal())
					{
						return;
					}
					if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
					{
						if (!bLandscape)
						{
							resizeView(this.m_topView.getViewId(), TViewSize.EViewSizeMiddle.ordinal());
						}
						return;
					}
				}
				else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED
						&& (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal()
								|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()))
				{
					if (bLandscape)
					{
						setSlideViewWidthAndHeight(m_slideView.getWidth(), nCollapsedSize);
					}
					else
					{
						setSlideViewHeight(nCollapsedSize);
					}
					return;
				}

				// Reached when collapsed with search results, location details or other headers,
				// or when expanded with a header not returned above.
				Runnable setStateRunnable = new Runnable()
				{
					public void run()
					{
						
						// ensure the EXPANDED state for search results list view
						// and ANCHORED for everything else
						if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal())
						{
							m_slidingUpPaneLayout
								.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
							return;
						}
						m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
					}
				};
				// The 250 ms delay lets the new panel height and anchor point take effect before
				// the state changes.
				m_uiHandler.postDelayed(setStateRunnable, 250);
			}
			else if (panelState == SlidingUpPanelLayout.PanelState.ANCHORED)
			{
				// && binds before ||, so search results always expand, while search options expand
				// only if m_bCanExpandViewOnRefresh is set.
				if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal() && m_bCanExpandViewOnRefresh
						|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal())
				{
					m_slidingUpPaneLayout.setPanelHeight(nCollapsedSize);
					m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, false);

					listView.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

					m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

					// The keyboard for the search field is only requested in portrait.
					if (!bLandscape && headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal())
					{
						m_parentActivity.setKeyboardVisibilityState(m_navMenuSearch);
					}
					return;
				}
				if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
				{
					m_slidingUpPaneLayout.setPanelHeight(nCollapsedSize);
					m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, false);
					
					if (bLandscape)
					{
						setSlideViewWidthAndHeight(m_slideView.getWidth(), getAnchoredSizeListViewFragment(listView));
					}
					else
					{
						setSlideViewHeight(getAnchoredSizeListViewFragment(listView));
					}
					
					listView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							getAnchoredSizeListViewFragment(listView)));

					return;
				}
				// When this returns true, the resize is deferred 500 ms so m_slideView.getTop()
				// reads the settled position.
				if (m_slidingUpPaneLayout.keepAnchorPoint(nCollapsedSize))
				{
					Runnable resizeRunnable = new Runnable()
					{
						public void run()
						{
							int top = m_slideView.getTop();
							// A top of 0 leaves the list height unchanged. Otherwise, with a 1920
							// px screen, top 800 and a 200 px collapsed size, the list gets 920 px
							// and the slide view 1120 px.
							if (top > 0)
							{
								int height = getScreenSize()[1] - top - nCollapsedSize;
									listView.setLayoutParams(new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, height));
							}
							if (bLandscape)
							{
								setSlideViewWidthAndHeight(m_slideView.getWidth(), getScreenSize()[1] - top);
							}
							else
							{
								setSlideViewHeight(getScreenSize()[1] - top);
							}
							cachedViewData.didUpdateViewLayout();

							return;
						}
					};
					m_uiHandler.postDelayed(resizeRunnable, 500);					
				}
				else
				{
					// fit the list into the space below the current top of the slide view
					int top = m_slideView.getTop();
					if (top > 0)
					{
						int height = getScreenSize()[1] - top - nCollapsedSize;
						listView.setLayoutParams(
								new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					}
					
					Runnable updateLayoutRunnable = new Runnable() {
					
						@Override
						public void run() {
							
							cachedViewData.didUpdateViewLayout();
							
						}
					};
					
					// Posting with no delay runs didUpdateViewLayout after the new layout params
					// have been handed to the view.
					m_uiHandler.postDelayed(updateLayoutRunnable, 0);
				}
			}
		}
	}

	private void updateHeaderTitleListViewFragment(final CachedViewData cachedViewData, boolean bForceHideHeaderTopImage)
	{
		if (withHeaderTopImageView != null)
		{
			// The top image is hidden only when the caller forces it and the view is shown
			// expanded in landscape.
			withHeaderTopImageView
					.setVisibility((bForceHideHeaderTopImage && m_bShowViewExpandedInLandscape) ? View.GONE : View.VISIBLE);
		}

		if (cachedViewData != null && cachedViewData.hasHeader() && locationTitleTextView != null)
		{
			if (cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
			{
				int topMargintHeaderTitle = UIUtils.SliderHeights.topMarginHeaderTitle.size;
				int headerLines = cachedViewData.getHeaderDescriptionLinesCount();
				
				// Any description line makes the title two-line, which adds the header title top
				// margin.
				boolean isTwoLineTitle = (headerLines > 0);
				
				int exitBackButtonWidth = 0;
				
				if ( exitBackButtonHeader != null && exitBackButtonHeader.getVisibility() == View.VISIBLE )
					exitBackButtonWidth = UIUtils.ListItemSizes.mediumHeight.size;
				
				int directionsButtonHeaderWidth = 0;
				
				if ( directionsButtonHeader != null && directionsButtonHeader.getVisibility() == View.VISIBLE )
					directionsButtonHeaderWidth = UIUtils.ListItemSizes.mediumHeight.size;
					
				locationTitleTextView.setText(cachedViewData.getHeaderTitle());

				// Title width is the available width minus each visible header button and 3 mm;
				// hidden buttons take no space.
				int maxTextWidth = m_availableWidth - exitBackButtonWidth - directionsButtonHeaderWidth
						- UIUtils.getSizeInPixelsFromMM(3);

				// Kept in a field so the header height can be computed from the measured title.
				locationTitleHeight = SliderUtils.getTextHeight(locationTitleTextView, maxTextWidth);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, locationTitleHeight);
				layoutParams.rightMargin = 0;
				
				if (isTwoLineTitle)
					layoutParams.topMargin = topMargintHeaderTitle;

				layoutParams.bottomMargin = 0;
				
				locationTitleTextView.setLayoutParams(layoutParams);
				
				if (ThemeManager.areNightColorsSet())
					locationTitleTextView.setTextColor(Color.WHITE);
				else
					locationTitleTextView.setTextColor(Color.DKGRAY);							
			}
		}
	}

	private void updateDescriptionTextListViewFragment(final CachedViewData cachedViewData, boolean bForceHide)
	{
		if (descriptionFirstLine != null && verticalLayoutRows != null && cachedViewData != null)
		{
			if (cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
			{
				// Clearing first detaches descriptionFirstLine, since addView throws if the child
				// already has a parent.
				verticalLayoutRows.removeAllViews();

				int headerLines = cachedViewData.getHeaderDescriptionLinesCount();
				if (headerLines > 0)
				{
					verticalLayoutRows.setVisibility(View.VISIBLE);

					TextView displayText = (TextView) descriptionFirstLine.findViewById(R.id.text_view_adress);

					if (displayText != null)
					{
						// Lines are joined with ", ", so "A" and "B" become "A, B".
						StringBuilder builder = new StringBuilder(cachedViewData.getHeaderDescriptionLine(0));
						
						for (int i = 1; i < headerLines; ++i)
						{
							builder.append(", ");
							builder.append(cachedViewData.getHeaderDescriptionLine(i));							
						}

						String locationDescription = builder.toString();
						
						// get the width for the first line
						int exitBackButtonWidth = 0;
						if (this.exitBackButtonHeader != null && this.exitBackButtonHeader.getVisibility() == View.VISIBLE)
							exitBackButtonWidth = UIUtils.ListItemSizes.mediumHeight.size;
						
						int directionsButtonHeaderWidth = 0;
									
						if ( directionsButtonHeader != null && directionsButtonHeader.getVisibility() == View.VISIBLE )
							directionsButtonHeaderWidth = UIUtils.ListItemSizes.mediumHeight.size;
													
						int maxTextWidth = m_availableWidth - exitBackButtonWidth - directionsButtonHeaderWidth
								- UIUtils.getSizeInPixelsFromMM(3);

						displayText.setText(locationDescription);
						displayText.setGravity(Gravity.BOTTOM);

						if (ThemeManager.areNightColorsSet())
							displayText.setTextColor(Color.WHITE);
						else
							displayText.setTextColor(Color.DKGRAY);
									
						heightForFirstLine = SliderUtils.getTextHeight(displayText, maxTextWidth);
								
						descriptionFirstLine
							.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightForFirstLine));
					}										

					// The row is re-added whenever there are description lines, even if its text
					// view was not found.
					verticalLayoutRows.addView(descriptionFirstLine);					
				}
				else
					verticalLayoutRows.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Stores the found container in overviewContainer; the one-argument overload reuses it on
	 * later refreshes.
	 */
	public void updateHeaderOverviewInfoListViewFragment(final CachedViewData cachedViewData, LinearLayout locationDetailsFragmentView)
	{
		if (cachedViewData != null && locationDetailsFragmentView != null)
		{
			if (cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
			{
				// get view container 
				overviewContainer = (LinearLayout)locationDetailsFragmentView.findViewById(R.id.overview_info);				
				if (overviewContainer != null)
					updateHeaderOverviewInfoListViewFragment(cachedViewData);				
			}
		}		
	}

	public void updateHeaderOverviewInfoListViewFragment(final CachedViewData cachedViewData)
	{
		if (cachedViewData != null)
		{
			if (cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
			{
				if (overviewContainer != null)
				{
					// Cleared first so no horizontal scroll view stays registered when the image
					// list is not found.
					getSlidingUpPaneLayout().setHorizontalScrollableView(null);

					// check information is available
					boolean infoExists = cachedViewData.headerHasOverviewInfo();					

					if (infoExists)
					{
						boolean contentExists = false;

						// populate images
						RecyclerView recyclerViewOverviewImages = (RecyclerView) overviewContainer.findViewById(R.id.overview_image_list);
						if (recyclerViewOverviewImages != null)
						{
							if (cachedViewData.getHeaderOverviewImagesCount() > 0)
							{
								contentExists = true;

								recyclerViewOverviewImages.setVisibility(View.VISIBLE);
								recyclerViewOverviewImages.setMinimumHeight(cachedViewData.getHeaderOverviewImageHeight());
							}
							else
								recyclerViewOverviewImages.setVisibility(View.GONE);

							recyclerViewOverviewImages.addItemDecoration(new DividerItemDecoration(m_parentActivity, DividerItemDecoration.HORIZONTAL));
							m_overviewImageListAdapter = new RecyclerViewHorizontalListAdapter(cachedViewData);

							LinearLayoutManager layoutManager = new LinearLayoutManager(m_parentActivity, LinearLayoutManager.HORIZONTAL, false);
							recyclerViewOverviewImages.setLayoutManager(layoutManager);
							recyclerViewOverviewImages.setAdapter(m_overviewImageListAdapter);

							// Registered even when there are no images and the list is GONE.
							getSlidingUpPaneLayout().setHorizontalScrollableView(recyclerViewOverviewImages);
						}
						String url = cachedViewData.getHeaderOverviewURL();
						boolean hasUrl = url != null && url.length() > 0;
						// Black by day and white at night; both title and description use it.
						int tappableColor = Color.BLACK;
						if (ThemeManager.areNightColorsSet())
							tappableColor = Color.WHITE;
						
						// populate title if it exists
						TextView textViewOverviewInfoTitle = (TextView) overviewContainer.findViewById(R.id.overview_info_title);
						if (textViewOverviewInfoTitle != null)
						{
							String overviewTitle = cachedViewData.getHeaderOverviewTitle();
							if (overviewTitle != null && overviewTitle.length() > 0)
							{
								contentExists = true;
								
								textViewOverviewInfoTitle.setVisibility(View.VISIBLE);
								textViewOverviewInfoTitle.setText(overviewTitle);
								// A title with a URL is blue and opens the link on tap; otherwise
								// the listener is removed so an earlier link cannot fire.
								textViewOverviewInfoTitle.setTextColor(hasUrl ? BLUE_COLOR : tappableColor);
								
								if (hasUrl)
								{
									textViewOverviewInfoTitle.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											cachedViewData.didTapHeaderOverviewLink();
										}										
									});
								}
								else
								{
									textViewOverviewInfoTitle.setOnClickListener(null);
								}
							}
							else
								textViewOverviewInfoTitle.setVisibility(View.GONE);
						}

						// populate description if it exists
						TextView textViewOverviewInfoDescription = (TextView) overviewContainer.findViewById(R.id.overview_info_description);

						if (textViewOverviewInfoDescription != null)
						{
							String overviewDescription = cachedViewData.getHeaderOverviewDescription();

							if (overviewDescription != null && overviewDescription.length() > 0)
							{
								contentExists = true;
								
								textViewOverviewInfoDescription.setVisibility(View.VISIBLE);
								textViewOverviewInfoDescription.setText(overviewDescription);
								// Each refresh resets the description to 5 lines; a tap toggles
								// between unlimited and 5, since any limit below 10 counts as
								// collapsed.
								textViewOverviewInfoDescription.setMaxLines(5);
								textViewOverviewInfoDescription.setTextColor(tappableColor);								
								textViewOverviewInfoDescription.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (v == null || !(v instanceof TextView))
											return;
										
										TextView tview = (TextView)v;
										
										if (tview.getMaxLines() < 10)
											tview.setMaxLines(Integer.MAX_VALUE);
										else
											tview.setMaxLines(5);
									}
								});
							}
							else
								textViewOverviewInfoDescription.setVisibility(View.GONE);
						}

						// The container shows only if images, title or description had content.
						overviewContainer.setVisibility(contentExists ? View.VISIBLE : View.GONE);
					}
					else
						overviewContainer.setVisibility(View.GONE);
				}
			}
		}
	}

}
