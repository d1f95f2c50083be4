package com.cyvelio.android.map.slider;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

/**
 * Handles the slider's header layout: sizing the list view fragment, filling and
 * showing the navigation menu header, the search box touch handling and the
 * exit/back button.
 */
public class SlideViewController {

	public static int HEADER_BUTTONS_TEXT_IDX_BASE = 300;

	private CachedViewData m_cachedViewData;

	private LinearLayout descriptionFirstLine;
	private TextView m_navMenuETAText;
	private TextView m_navMenuETAUnit;
	private TextView m_navMenuTripDurationText;
	private TextView m_navMenuTripDurationUnit;
	private TextView m_navMenuDistanceText;
	private TextView m_navMenuDistanceUnit;
	private Button m_navMenuCancel;
	private EditText m_navMenuSearch;
	private LinearLayout m_navMenuSearchBarContainer;
	private LinearLayout m_navMenuReportButtonContainer;

	private int m_navMenuFirstLineHeight;
	private int m_navMenuSecondLineHeight;

	private int heightForFirstLine;
	private int listViewFragmentDescriptionLayout; // single line location info displayed in location info header
	private int listViewFragmentTopLayout;
	private LinearLayout verticalLayoutRows; // rows in top of header
	private int locationTitleHeight; // title of header
	private int bottomMarginListViewFragment;
	private int heightForEachLayoutOfButtons;

	private MainMapActivity m_parentActivity;
	private int m_sliderCompatPadding;
	
	private boolean m_bCanExpandViewOnRefresh = true;

	private ImageButton exitBackButtonHeader;

	public void initViewHeightsListViewFragment(CachedViewData cachedViewData,
                                                ListView listView, boolean canExpandViewOnRefresh) {
		// A null cachedViewData leaves all previously computed heights unchanged.
		if (cachedViewData == null) {
			return;
		}
		
		// will need the header type in order to create the right row layout for each element in ListViewFragment
		int headerType = cachedViewData.getHeaderType();
		if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails
				.ordinal()) {
			int topMarginHeaderTitle ;
			if(isInLandscape()){
				topMarginHeaderTitle = 0;
			}
			else{
				topMarginHeaderTitle = UIUtils.SliderHeights.topMarginHeaderTitle.size;
			}

			// With no description lines, the slider margin is added to the top layout and the
			// description height is 0.
			if (cachedViewData.getHeaderDescriptionLinesCount() == 0) {
				listViewFragmentTopLayout = topMarginHeaderTitle + locationTitleHeight + UIUtils.SliderHeights.sliderMargin.size;

			} else {
				listViewFragmentTopLayout = topMarginHeaderTitle + locationTitleHeight;
			}

			listViewFragmentDescriptionLayout = getHeaderDescriptionTextView(cachedViewData);
			bottomMarginListViewFragment  = UIUtils.SliderHeights.sliderMargin.size;
			// Each button row takes the item height plus the same bottom margin.
			heightForEachLayoutOfButtons = UIUtils.SliderHeights.sliderItemHeight.size + bottomMarginListViewFragment;
		} else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
				.ordinal()
				|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
						.ordinal())
		
		{
			// update so that we have correct values in m_navMenuSecondLineHeight
			if(canExpandViewOnRefresh){
				if (cachedViewData.getHeaderButtonsCount() > 7) {
					m_navMenuSecondLineHeight = UIUtils.ListItemSizes.mediumHeight.size;
				}
				else{
					m_navMenuSecondLineHeight = getHeightForFirstRows(listView);
				}
			}
		}
	}

	/**
	 * Returns heightForFirstLine whenever there is at least one description line, whatever the
	 * line count.
	 */
	private int getHeaderDescriptionTextView( final CachedViewData cachedViewData) {
		
		if (cachedViewData.getHeaderDescriptionLinesCount() == 0) {
			return 0;
		} else {

			return heightForFirstLine;
		}

	}

	public void updateDescriptionTextListViewFragment(
			RelativeLayout view, final Activity activity,
			CachedViewData cachedViewData) {
		int headerType = cachedViewData.getHeaderType();
		// Only the location details header inflates a description row; other header types leave
		// the layout fields untouched.
		if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails
				.ordinal()) {
			verticalLayoutRows = (LinearLayout) view
					.findViewById(R.id.location_address_layout);

			descriptionFirstLine = (LinearLayout) activity
					.getLayoutInflater().inflate(
							R.layout.location_adress_single_row, view, false);

			updateDescriptionTextListViewFragment(cachedViewData, isInLandscape());
		}

	}

	private void updateNavInfoFirstLineTexts(final CachedViewData cachedViewData) {
		if (cachedViewData != null) {
			int startButtonIndex = 0;
			// When the first header button is the social reports button, every label shifts by
			// one. The six labels at startButtonIndex..startButtonIndex+5 map in order to ETA
			// text/unit, trip duration text/unit and distance text/unit.
			if (cachedViewData
					.getHeaderButtonType(0) == UIGenericViewData.TGenericButtonType.EGBTSocialReports
					.ordinal()) {
				startButtonIndex = 1;
			}
			if (m_navMenuETAText != null) {
				m_navMenuETAText.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 0));
			}
			if (m_navMenuETAUnit != null) {
				m_navMenuETAUnit.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 1));
			}
			if (m_navMenuTripDurationText != null) {
				m_navMenuTripDurationText.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 2));
			}
			if (m_navMenuTripDurationUnit != null) {
				m_navMenuTripDurationUnit.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 3));
			}
			if (m_navMenuDistanceText != null) {
				m_navMenuDistanceText.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 4));
			}
			if (m_navMenuDistanceUnit != null) {
				m_navMenuDistanceUnit.setText(cachedViewData
						.getHeaderButtonLabel(startButtonIndex + 5));
			}
		}
	}

	public void setSearchBoxOnTouchListener(final EditText searchBox, final View.OnClickListener onClickListener) {
		searchBox.setOnTouchListener(new View.OnTouchListener() {
			
			private float m_lastDownX = -1f;
			private float m_lastDownY = -1f;
			private long m_lastDownTimeMs = -1;
			private boolean m_didTouchClearFilterButton = false;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        // On ACTION_DOWN, a touch on the clear drawable (right side in LTR scripts, left
		        // side otherwise) empties the filter, blocks expansion on the next refresh and
		        // consumes the event.
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	final Drawable xFilterClearDrawable [] = searchBox.getCompoundDrawables();
		        	if (UIUtils.IS_LTR_SCRIPT) {
			        	if (xFilterClearDrawable != null &&
			        		xFilterClearDrawable.length > 2 &&
			        		xFilterClearDrawable[2] != null &&
			        		xFilterClearDrawable[2].getBounds() != null &&
			        		event.getX() >= (searchBox.getRight() - xFilterClearDrawable[2].getBounds().width())) {
			        		searchBox.setText(""); //clear filter
			        		m_bCanExpandViewOnRefresh =  false;
			        		m_didTouchClearFilterButton = true;
			        		return true; //consume event
			        	}
		        	}
		        	else {
		        		if (xFilterClearDrawable != null &&
		        				xFilterClearDrawable.length > 2 &&
		        				xFilterClearDrawable[0] != null &&
		        				xFilterClearDrawable[0].getBounds() != null &&
		        				event.getX() <= (searchBox.getLeft() + xFilterClearDrawable[0].getBounds().width())) {
		        			searchBox.setText(""); //clear filter
		        			m_bCanExpandViewOnRefresh =  false;
		        			m_didTouchClearFilterButton = true;
		        			return true; //consume event
		        		}
		        	}
		        	if (onClickListener != null) {
		        		//record where the search box is touched and when
		        		m_lastDownX = event.getX();
		        		m_lastDownY = event.getY();
		        		m_lastDownTimeMs = System.currentTimeMillis();
		        	}
		        }
		        else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	if (onClickListener != null) {
				        //check if the finger is still in previously recorded area
				        //so presume it is click event
				        final float MAX_TAP_DISTANCE = UIUtils.getSizeInPixelsFromMM(2);
				        // A tap counts as a click only if the finger moved at most 2 mm on each
				        // axis and was lifted within 400 ms of ACTION_DOWN.
				        if (Math.abs(m_lastDownX - event.getX()) <= MAX_TAP_DISTANCE &&
				        	Math.abs(m_lastDownY - event.getY()) <= MAX_TAP_DISTANCE) {
				        	final long CLICK_DELTA_TIME_MS = 400;
				        	final long timeDeltaMs = System.currentTimeMillis() - m_lastDownTimeMs;
				        	if (timeDeltaMs < CLICK_DELTA_TIME_MS) {
				        		//the event is inside the area of the recorded event down
				        		//and is not very different in time, then this is click
				        		onClickListener.onClick(v);
				        	}
				        }
				        // The recorded down state goes back to the -1 sentinels after every
				        // ACTION_UP, click or not.
				        m_lastDownX = -1f;
				        m_lastDownY = -1f;
				        m_lastDownTimeMs = -1;
		        	}
		        	// Also consumes the ACTION_UP that follows a consumed clear-button
		        	// ACTION_DOWN, then resets the flag for the next gesture.
		        	if (m_didTouchClearFilterButton) {
		        		m_didTouchClearFilterButton = false;
		        		return true;
		        	}
		        }
		        // Returning false leaves every other touch to the EditText's own handling.
		        return false;
			}
		});
	}

	private void updateNavigationMenuHeader() {
		
		int timerTextColor;
		if (ThemeManager.areNightColorsSet()) {
			timerTextColor = Color.WHITE;
		}
		else {
			timerTextColor = Color.BLACK;
		}

		// Each visible nav info text view gets the next id upward from this base, so the six views
		// take ids 300 to 305 in the order below.
		int index = HEADER_BUTTONS_TEXT_IDX_BASE;
		int tripDurationButtonIndex = getHeaderButtonsIndex(m_cachedViewData, 2);
		final int tripDurationColor = m_cachedViewData.getHeaderButtonLabelForegroundColor(tripDurationButtonIndex);
		// Repacks the colour channels extracted by UIUtils into an Android ARGB int; only the trip
		// duration views use it.
		final int tripDurationColorComponents = Color.argb(UIUtils.GEMA_COLOR(tripDurationColor),
				UIUtils.GEMR_COLOR(tripDurationColor), UIUtils.GEMG_COLOR(tripDurationColor), UIUtils.GEMB_COLOR(tripDurationColor));
		// The report-button row shows only when the index lookup for slot 2 returns something
		// other than 2 itself; the same flag adds the report icon height to the first line below.
		final boolean hasHeaderButtons = (tripDurationButtonIndex != 2);
		// Navigation mode hides the search bar and cancel button, and updateSearchOptionsHeader
		// reverses both.
		if (m_navMenuSearchBarContainer != null)
			m_navMenuSearchBarContainer.setVisibility(View.GONE);
		if (m_navMenuReportButtonContainer != null) {
			if (hasHeaderButtons){
				m_navMenuReportButtonContainer.setVisibility(View.VISIBLE);
			}
			else
				m_navMenuReportButtonContainer.setVisibility(View.GONE);
		}
		if (m_navMenuETAText != null) {
			m_navMenuETAText.setVisibility(View.VISIBLE);
			m_navMenuETAText.setTextColor(timerTextColor); 
			m_navMenuETAText.setId(index++);
		}
		if (m_navMenuETAUnit != null) {
			m_navMenuETAUnit.setVisibility(View.VISIBLE);
			m_navMenuETAUnit.setTextColor(timerTextColor); 
			m_navMenuETAUnit.setId(index++);
		}
		if (m_navMenuTripDurationText != null) {
			m_navMenuTripDurationText.setVisibility(View.VISIBLE);
			m_navMenuTripDurationText.setTextColor(tripDurationColorComponents);
			m_navMenuTripDurationText.setId(index++);
		}
		if (m_navMenuTripDurationUnit != null) {
			m_navMenuTripDurationUnit.setVisibility(View.VISIBLE);
			m_navMenuTripDurationUnit.setTextColor(tripDurationColorComponents);
			m_navMenuTripDurationUnit.setId(index++);
		}
		if (m_navMenuDistanceText != null) {
			m_navMenuDistanceText.setVisibility(View.VISIBLE);
			m_navMenuDistanceText.setTextColor(timerTextColor);
			m_navMenuDistanceText.setId(index++);
		}
		if (m_navMenuDistanceUnit != null) {
			m_navMenuDistanceUnit.setVisibility(View.VISIBLE);
			m_navMenuDistanceUnit.setTextColor(timerTextColor);
			m_navMenuDistanceUnit.setId(index++);
		}
		if (m_navMenuCancel != null) {
			m_navMenuCancel.setVisibility(View.GONE);
		}
		updateNavInfoFirstLineTexts(m_cachedViewData);
		// First line height is the larger of the ETA text height and the report icon plus padding
		// (0 when there are no header buttons). With text 40, icon 48 and padding 8, that gives
		// max(40, 56) = 56, then 64 on Lollipop and later, or 72 on older versions.
		m_navMenuFirstLineHeight = Math.max(SliderUtils.getTextHeight(m_navMenuETAText, Integer.MAX_VALUE), 
											hasHeaderButtons ? 
												(UIUtils.SliderHeights.reportButtonIconSize.size + m_sliderCompatPadding) : 0);
		m_navMenuFirstLineHeight += Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 
				m_sliderCompatPadding : m_sliderCompatPadding * 2;	
		m_navMenuSecondLineHeight = UIUtils.ListItemSizes.mediumHeight.size + UIUtils.IconSizes.headerContentImage.size
				+ m_sliderCompatPadding * 3 + UIUtils.getSizeInPixelsFromRes(R.dimen.mediumTextSize);
	}
	
	private void updateSearchOptionsHeader(final CachedViewData cachedViewData, final ListView listView) {
		if (m_navMenuReportButtonContainer != null) {
			if (m_navMenuReportButtonContainer.getVisibility() == View.VISIBLE) {
				m_navMenuReportButtonContainer.setVisibility(View.GONE);
			}
		}
	
		if (m_navMenuETAText != null) {
			m_navMenuETAText.setVisibility(View.GONE);
		}
		if (m_navMenuETAUnit != null) {
			m_navMenuETAUnit.setVisibility(View.GONE);
		}
		if (m_navMenuTripDurationText != null) {
			m_navMenuTripDurationText.setVisibility(View.GONE);
		}
		if (m_navMenuTripDurationUnit != null) {
			m_navMenuTripDurationUnit.setVisibility(View.GONE);
		}
		if (m_navMenuDistanceText != null) {
			m_navMenuDistanceText.setVisibility(View.GONE);
		}
		if (m_navMenuDistanceText != null) {
			m_navMenuDistanceText.setVisibility(View.GONE);
		}
		if (m_navMenuDistanceUnit != null) {
			m_navMenuDistanceUnit.setVisibility(View.GONE);
		}
		if (m_navMenuSearchBarContainer != null) {
			m_navMenuSearchBarContainer.setVisibility(View.VISIBLE);
		}
		if (m_navMenuCancel != null) {
			m_navMenuCancel.setVisibility(View.VISIBLE);
		}
		m_navMenuFirstLineHeight = UIUtils.getSizeInPixelsFromRes(R.dimen.nav_info_second_line_height) + m_sliderCompatPadding * 3;
		m_navMenuSecondLineHeight = UIUtils.ListItemSizes.mediumHeight.size + m_sliderCompatPadding;
	}
	
	private void updateSearchResultsHeader(final CachedViewData cachedViewData, final ListView listView) {
		updateSearchOptionsHeader(cachedViewData, listView);
		// With exactly 7 header buttons, the fixed height set by updateSearchOptionsHeader is
		// replaced so the second line fills the free space.
		if (cachedViewData.getHeaderButtonsCount() == 7) {
			//recalculate 2nd line height here to fit all the available free space
			m_navMenuSecondLineHeight = getHeightForFirstRows(listView);
		}
	}
	
	private void setExitBackButton(final RelativeLayout view) {
		exitBackButtonHeader = (ImageButton) view.findViewById(R.id.exit_back_button_header);
		if (exitBackButtonHeader != null) {
			// The back stack count is read once here; the click listener and the icon both use
			// this value, not the count at click time. More than 2 entries pops the stack,
			// otherwise the panel closes.
			final int backStackCount = m_parentActivity.getBackStackEntryCount();
			setExitBackButtonImage(backStackCount);
			// Grows the button's touch area by 5 mm.
			SliderUtils.extendTouchableArea(exitBackButtonHeader, UIUtils.getSizeInPixelsFromMM(5));

			exitBackButtonHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					if (backStackCount > 2) {
						m_parentActivity.popBackStack(false, true);
					} else {
						closePanel();
					}

				}

			});
		}
	}
	public void setExitBackButtonImage(int backStackCount) {
		if (exitBackButtonHeader != null) {
			if (backStackCount > 2) {
				exitBackButtonHeader
                        .setBackgroundResource(ThemeManager.areNightColorsSet() ?
                                R.drawable.ic_arrow_back_white_24dp : R.drawable.ic_arrow_back_gray_24dp);
			} else {
				exitBackButtonHeader.setBackgroundResource(ThemeManager.areNightColorsSet() ?
                    R.drawable.ic_highlight_off_white_36dp : R.drawable.ic_highlight_off_gray_36dp);
			}
		}

	}

	public void didTapNavigationMenuCancelButton(final CachedViewData cachedViewData) {
		// A null cachedViewData makes the whole tap a no-op, including hiding the keyboard.
		if (cachedViewData != null) {
			m_parentActivity.hideKeyboard(m_navMenuSearch);
			if (m_navMenuSearch != null) {
				Editable text = m_navMenuSearch.getText();
				if (text != null) {
					final String s = text.toString();
					// setText runs only when there is text to clear.
					if (s != null && s.length() > 0) {
						m_navMenuSearch.setText("");
					}
				}
				// The filter reset and the expansion block happen only when the search box exists;
				// the header button for slot 6 is tapped either way.
				cachedViewData.didChangeFilterValue("");
				m_bCanExpandViewOnRefresh =  false;
			}
			cachedViewData.didTapHeaderButton(getHeaderButtonsIndex(cachedViewData, 6));
		}
	}

}
