package com.cyvelio.android.map.slider;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.ElevationViewData;
import com.cyvelio.android.mvc.GenericPagerActivityData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the sliding panel for the active fragment. Each non-null set of cached, elevation or
 * pager data clears the other two, so at most one kind is held after a non-null set.
 */
public class SlideViewController {
	private MainMapActivity m_parentActivity = null;
	private SlidingUpPanelLayout m_slidingUpPaneLayout = null;
	private int m_nSlideViewHeight;
	private CardView m_slideView = null;
	private long m_viewId;
	private CachedViewData m_cachedViewData;
	private ElevationViewData m_elevationProfileData;
	private GenericPagerActivityData m_pagerViewData;
	private int m_pagerTopViewHeight = UIUtils.SliderHeights.noHeaderFragmentHeight.size;
	private int m_listTopViewHeight = UIUtils.SliderHeights.noHeaderFragmentHeight.size;

	private boolean m_keepAnchorPoint;
	private Handler m_uiHandler = GEMApplication.getInstance().getUIHandler();
	private int m_sliderCompatPadding;
	private TextView m_navMenuETAText;
	private TextView m_navMenuETAUnit;
	private TextView m_navMenuDistanceText;
	private TextView m_navMenuDistanceUnit;
	private TextView m_navMenuTripDurationText;
	private TextView m_navMenuTripDurationUnit;
	private EditText m_navMenuSearch;

	private int m_navMenuFirstLineHeight;
	float m_navBigTextSize;
	float m_navSmallTextSize;
	private int m_nElevationProfileChartHeight;

	public boolean hasRunInsideOpeningState() {
		return hasRunInsideOpeningState;
	}

	private void setHasRunInsideOpeningState(boolean hasRunInsideOpeningState) {
		this.hasRunInsideOpeningState = hasRunInsideOpeningState;
	}

	private boolean hasRunInsideOpeningState;

	private boolean m_bShowViewExpandedInLandscape;
	private boolean m_bHasRunInsideAnchoredState;

	private ISlideView m_topView;

	/**
	 * Contract for views hosted in the slider. The default methods report no light-condition
	 * handling, no large content image and no list view.
	 */
	public interface ISlideView {
		public long getViewId();

		public int getCollapsedSize();

		public int getAnchoredSize();

		public float getAnchoredPoint();

		public void resize(TViewSize eViewSize);

		default void onLightConditionsUpdated() {
		}

		default boolean hasLargeContentImage() {
			return false;
		}

		default ListView getListView() {
			return null;
		}

		void onPanelLayout(SlidingUpPanelLayout.PanelState panelState);

		boolean viewWasCreated();

		void onPanelStateChanged(SlidingUpPanelLayout.PanelState newState);
	}

	/**
	 * This is searched by setCachedViewData(long), and may hold other kinds of view data.
	 */
	private List<Object> m_viewDataList = new ArrayList<>();

	public void setListViewItemClickListener(final ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				// Taps are ignored while no cached data is held and for rows whose item is not a
				// CachedViewData.Item.
				if (null == m_cachedViewData)
					return;

				Object obj = listView.getItemAtPosition(position);
				if (null == obj || !(obj instanceof CachedViewData.Item))
					return;

				CachedViewData.Item e = (CachedViewData.Item) obj;

				m_cachedViewData.onTap(e.chapter, e.index);
			}
		});
	}

	public void onConfigurationChanged(boolean inLandscape) {
		if (m_slidingUpPaneLayout == null) {
			return;
		}
		// On API 24 and later in multi-window mode, the orientation argument is replaced by
		// isInLandscape(), so the layout follows the window rather than the caller's flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (m_parentActivity.isInMultiWindowMode()) {
				inLandscape = isInLandscape();
			}
		}

		m_keepAnchorPoint = false;
		// Fragments are matched by name string. If none match, listView and ivLogo stay null, and
		// in expanded-landscape mode the panel height becomes 0.
		String activeFragment = m_parentActivity.getCurrentFragment();
		boolean isListViewFragment = activeFragment.equals("ListViewFragment");
		boolean isElevationProfileFragment = activeFragment.equals("ElevationProfileFragment");
		boolean isPagerFragment = activeFragment.equals("PagerFragment");

		// The panel state is read before setSliderLayoutParams, so the branches below act on the
		// state the panel was in before this re-layout.
		SlidingUpPanelLayout.PanelState currentPanelState = m_slidingUpPaneLayout.getPanelState();

		setSliderLayoutParams(inLandscape);

		// we need to define its anchor and height depending on the
		// visible components
		ListView listView = null;

		ImageView ivLogo = null;

		if (isListViewFragment) {

			listView = (ListView) m_parentActivity.findViewById(R.id.list_view);

			if (m_cachedViewData != null) {

				updateHeaderTitleListViewFragment(m_cachedViewData, inLandscape);

				updateDescriptionTextListViewFragment(m_cachedViewData, inLandscape);

				initViewHeightsListViewFragment(m_cachedViewData, listView, false);

				int headerType = m_cachedViewData.getHeaderType();
				if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()
						|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal()
						|| headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) {

					// Text sizes are reset to the base big and small sizes before
					// adjustNavInfoTextsSizes, so each adjustment starts from the base values
					// rather than from the previous orientation's result.
					if (m_navMenuETAText != null) {
						m_navMenuETAText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
					}
					if (m_navMenuETAUnit != null) {
						m_navMenuETAUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
					}
					if (m_navMenuTripDurationText != null) {
						m_navMenuTripDurationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
					}
					if (m_navMenuTripDurationUnit != null) {
						m_navMenuTripDurationUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
					}
					if (m_navMenuDistanceText != null) {
						m_navMenuDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
					}
					if (m_navMenuDistanceUnit != null) {
						m_navMenuDistanceUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
					}

					adjustNavInfoTextsSizes();

					updateNavInfoFirstLineTexts(m_cachedViewData);

					boolean reportListIcon = (m_cachedViewData
							.getHeaderButtonType(0) == UIGenericViewData.TGenericButtonType.EGBTSocialReports
									.ordinal());
					// First-line height is the larger of the ETA text height and, when header
					// button 0 is the social-reports button, the report icon plus one padding;
					// then one padding is added on Lollipop and later and two below. Example: text
					// 40, icon 48, padding 8 gives max(40, 56) = 56, then 64 on Lollipop or 72
					// below.
					m_navMenuFirstLineHeight = Math.max(SliderUtils.getTextHeight(m_navMenuETAText, Integer.MAX_VALUE),
							reportListIcon
									? UIUtils.SliderHeights.reportButtonIconSize.size + m_sliderCompatPadding
									: 0);

					m_navMenuFirstLineHeight += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							? m_sliderCompatPadding
							: m_sliderCompatPadding * 2; // paddings
				}

				// Filterable lists hide the keyboard of the navigation search field on rotation.
				if (m_cachedViewData.supportsFiltering()) {
					m_parentActivity.hideKeyboard(m_navMenuSearch);
				}
			}
		} else if (isElevationProfileFragment) {

			ivLogo = (ImageView) m_parentActivity.findViewById(R.id.logo_no_header);

			if (m_elevationProfileData != null) {
				m_elevationProfileData.onConfigChanged(inLandscape);
			}
		} else if (isPagerFragment) {

			ivLogo = (ImageView) m_parentActivity.findViewById(R.id.logo_no_header);

			if (m_topView != null)
				listView = m_topView.getListView();
		}

		// The logo is hidden only when the view is shown expanded in landscape, and is visible
		// otherwise.
		if (ivLogo != null) {
			if (inLandscape && m_bShowViewExpandedInLandscape)
				ivLogo.setVisibility(View.GONE);
			else
				ivLogo.setVisibility(View.VISIBLE);
		}

		// Expanded-landscape mode uses anchor 1.0, so anchoring opens the panel fully. A collapsed
		// panel is opened to EXPANDED, and the list or scroll view is sized to the full screen
		// height.
		if (inLandscape && m_bShowViewExpandedInLandscape) {
			int collapsedSize = 0;
			if (isListViewFragment)
				collapsedSize = getCollapsedSizeListViewFragment();
			else if (isElevationProfileFragment) {
				collapsedSize = getCollapsedSizeElevationProfileFragment();
				ScrollView scrollViewElevationProfile = (ScrollView) m_parentActivity
						.findViewById(R.id.scrollViewElevationProfile);
				if (scrollViewElevationProfile != null)
					scrollViewElevationProfile
							.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
									getScreenSize()[1]));

			} else if (isPagerFragment) {
				collapsedSize = getCollapsedSizePagerFragment();
			}

			if (listView != null)
				listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						getScreenSize()[1]));

			m_slidingUpPaneLayout.setPanelHeight(collapsedSize);
			m_slidingUpPaneLayout.setAnchorPoint(1.0f, true, true);

			if (currentPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
				m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			}

			Runnable r = new Runnable() {
				public void run() {
					if (m_slideView != null && m_slideView.getLayoutParams() != null) {
						setSlideViewWidth(m_slideView.getLayoutParams().width);
						if (m_cachedViewData != null) {
							m_cachedViewData.didUpdateViewLayout();
						}
					}
				}
			};

			// The width is reapplied after a delay, once the new layout has been applied to the
			// slide view.
			m_uiHandler.postDelayed(r, 500);
		} else {
			m_bHasRunInsideAnchoredState = false;

			// The pager and list branches run only when a list view was found. The elevation
			// branch is reached only when it was not.
			if (listView != null) {
				if (isPagerFragment) {
					int visibleItemsHeight = getHeightForFirstRows(listView);

					float anchorPoint = getAnchorPointPagerFragment(visibleItemsHeight, inLandscape);

					// Only COLLAPSED, EXPANDED and ANCHORED are handled here. In any other panel
					// state, only setSliderLayoutParams has changed the slider.
					if (currentPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {

						// In portrait, the list is limited to the height of its first rows. In
						// landscape, it fills its parent.
						listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								inLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT : visibleItemsHeight));
						m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);

						final boolean inLandscape2 = inLandscape;
						Runnable r = new Runnable() {
							public void run() {
								if (inLandscape2) {
									setSlideViewWidthAndHeight(m_slideView.getWidth(), getCollapsedSizeFragNoHeader());
								} else {
									setSlideViewHeight(getCollapsedSizeFragNoHeader());
								}
							}
						};

						m_uiHandler.postDelayed(r, 500);

					} else if (currentPanelState == SlidingUpPanelLayout.PanelState.EXPANDED
							|| currentPanelState == SlidingUpPanelLayout.PanelState.ANCHORED) {

						listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								inLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT : visibleItemsHeight));
						m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);
						// After a rotation, an expanded panel is brought back to the anchored
						// position rather than staying expanded.
						m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

						final boolean inLandscape2 = inLandscape;
						Runnable r = new Runnable() {
							public void run() {
								if (inLandscape2) {
									if (m_slideView != null && m_slideView.getLayoutParams() != null) {
										m_nSlideViewHeight = 0;
										setSlideViewWidth(m_slideView.getLayoutParams().width);
									}
								} else {
									// The height runs from the slide view's top to the bottom of
									// the screen. Example: screen 1920 and top 800 give 1120.
									// getTop() reflects the new layout only after the delay.
									setSlideViewHeight(getScreenSize()[1] - m_slideView.getTop());
								}
							}
						};

						// The delay is 500 ms below API 24 and 100 ms from API 24 on.
						m_uiHandler.postDelayed(r, (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 500 : 100));
					}
				} else if (isListViewFragment) {
					if (currentPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
						m_slidingUpPaneLayout.setPanelHeight(getCollapsedSizeListViewFragment());
						m_slidingUpPaneLayout.setAnchorPoint(
								getAnchorPointListViewFragment(listView, inLandscape), true, true);

						// The list gets the space between the collapsed and anchored sizes.
						// Example: anchored 900 and collapsed 200 give 700.
						listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								getAnchoredSizeListViewFragment(listView) - getCollapsedSizeListViewFragment()));

						final boolean inLandscape2 = inLandscape;
						Runnable r = new Runnable() {
							public void run() {
								if (inLandscape2) {
									setSlideViewWidthAndHeight(m_slideView.getWidth(),
											getCollapsedSizeListViewFragment());
								} else {
									setSlideViewHeight(getCollapsedSizeListViewFragment());
								}
								if (m_cachedViewData != null) {
									m_cachedViewData.didUpdateViewLayout();
								}
							}
						};

						m_uiHandler.postDelayed(r, 500);

					} else if (currentPanelState == SlidingUpPanelLayout.PanelState.EXPANDED
							|| currentPanelState == SlidingUpPanelLayout.PanelState.ANCHORED) {

						m_slidingUpPaneLayout.setPanelHeight(getCollapsedSizeListViewFragment());
						m_slidingUpPaneLayout.setAnchorPoint(
								getAnchorPointListViewFragment(listView, inLandscape), true, true);
						listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								getAnchoredSizeListViewFragment(listView) - getCollapsedSizeListViewFragment()));

						m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

						final boolean inLandscape2 = inLandscape;
						Runnable r = new Runnable() {
							public void run() {
								if (inLandscape2) {
									if (m_slideView != null && m_slideView.getLayoutParams() != null) {
										m_nSlideViewHeight = 0;
										setSlideViewWidth(m_slideView.getLayoutParams().width);
									}
								} else {
									setSlideViewHeight(getScreenSize()[1] - m_slideView.getTop());
								}
								if (m_cachedViewData != null) {
									m_cachedViewData.didUpdateViewLayout();
								}
							}
						};

						m_uiHandler.postDelayed(r, (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 500 : 100));
					}
				}
			} else if (isElevationProfileFragment) {
				float anchorPoint = getAnchorPointElevationProfileFragment(inLandscape);
				ScrollView scrollViewElevationProfile = (ScrollView) m_parentActivity
						.findViewById(R.id.scrollViewElevationProfile);
				if (currentPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {

					if (scrollViewElevationProfile != null)
						scrollViewElevationProfile
								.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										inLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT
												: m_nElevationProfileChartHeight));

					m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);

					final boolean inLandscape2 = inLandscape;
					Runnable r = new Runnable() {
						public void run() {
							if (inLandscape2) {
								setSlideViewWidthAndHeight(m_slideView.getWidth(),
										getCollapsedSizeElevationProfileFragment());
							} else {
								setSlideViewHeight(getCollapsedSizeElevationProfileFragment());
							}
						}
					};

					m_uiHandler.postDelayed(r, 500);

				} else if (currentPanelState == SlidingUpPanelLayout.PanelState.EXPANDED
						|| currentPanelState == SlidingUpPanelLayout.PanelState.ANCHORED) {

					if (scrollViewElevationProfile != null)
						scrollViewElevationProfile
								.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										inLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT
												: m_nElevationProfileChartHeight));

					m_slidingUpPaneLayout.setAnchorPoint(anchorPoint, true, true);
					m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

					final boolean inLandscape2 = inLandscape;
					Runnable r = new Runnable() {
						public void run() {
							if (inLandscape2) {
								if (m_slideView != null && m_slideView.getLayoutParams() != null) {
									m_nSlideViewHeight = 0;
									setSlideViewWidth(m_slideView.getLayoutParams().width);
								}
							} else {
								// The elevation profile uses its own anchored size rather than the
								// distance from the slide view's top.
								setSlideViewHeight(getAnchoredSizeElevationProfile());
							}
						}
					};

					m_uiHandler.postDelayed(r, (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 500 : 100));
				}
			}
		}
	}

	public CardView getSlideView() {
		return m_slideView;
	}

	private void setSlideView(CardView slideView) {
		m_slideView = slideView;
	}

	public SlidingUpPanelLayout getSlidingUpPaneLayout() {
		return m_slidingUpPaneLayout;
	}

	/**
	 * m_parentActivity must already be set, because it is handed to the layout here.
	 */
	private void setSlidingUpPaneLayout(SlidingUpPanelLayout slidingUpPanelLayout) {
		m_slidingUpPaneLayout = slidingUpPanelLayout;

		m_slidingUpPaneLayout.setSlideViewController(this);
		m_slidingUpPaneLayout.setParentActivity(m_parentActivity);
	}

	public long getViewId() {
		return m_viewId;
	}

	public void setViewId(long viewId) {
		m_viewId = viewId;
	}

	public CachedViewData getCachedViewData() {
		return m_cachedViewData;
	}

	/**
	 * A null argument clears only the cached data and leaves the elevation and pager data
	 * untouched.
	 */
	public void setCachedViewData(CachedViewData cachedViewData) {
		m_cachedViewData = cachedViewData;
		if (m_cachedViewData != null) {
			m_elevationProfileData = null;
			m_pagerViewData = null;
		}
	}

	/**
	 * This is a no-op when the current data already has this id. The first matching entry in
	 * m_viewDataList wins, and null or non-CachedViewData entries are skipped.
	 */
	public void setCachedViewData(long viewId) {
		if (m_cachedViewData != null && m_cachedViewData.getViewId() == viewId)
			return;

		for (int i = 0; i < m_viewDataList.size(); i++) {
			Object obj = m_viewDataList.get(i);
			if (obj == null || !(obj instanceof CachedViewData))
				continue;

			CachedViewData cvd = (CachedViewData) obj;
			if (cvd.getViewId() == viewId) {
				setCachedViewData(cvd);
				return;
			}
		}
		// With no match, only the cached data is cleared. Elevation and pager data are left as
		// they are.
		m_cachedViewData = null;
	}

	public void setElevationProfileData(ElevationViewData elevationProfileData) {
		m_elevationProfileData = elevationProfileData;
		if (m_elevationProfileData != null) {
			m_cachedViewData = null;
			m_pagerViewData = null;
		}
	}

	public void setPagerViewData(GenericPagerActivityData pagerViewData) {
		m_pagerViewData = pagerViewData;
		if (m_pagerViewData != null) {
			m_elevationProfileData = null;
			m_cachedViewData = null;
		}
	}

	/**
	 * Both top heights start at the no-header fragment height until set.
	 */
	public void setPagerTopViewHeight(int pagerTopViewHeight) {
		m_pagerTopViewHeight = pagerTopViewHeight;
	}

	public void setListTopViewHeight(int listTopViewHeight) {
		m_listTopViewHeight = listTopViewHeight;
	}
}
