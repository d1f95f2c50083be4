/*
 * Shows a list of public transport route options supplied by a PublicTransportRoutesViewData
 * object, which is built from the view id passed in the launching intent. Each list row is built
 * on first request and kept in m_views until reloadData clears that cache. Rows of style 0 become
 * button rows, and all other rows become route summaries made of segment icons, names, travel
 * times and separators. Taps on rows and back and menu key presses are passed to the data object
 * first. A filter view can be added to the root layout and is reused on later calls.
 */
package com.cyvelio.android.mvc;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.data.GEMActionBarData;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.GEMFilterView;

import java.util.ArrayList;

public class PublicTransportRoutesActivity extends GEMGenericActivity
{
	/**
	 * Stays null when the SD card or engine check fails or the intent has no extras; every method
	 * that uses it checks for null first.
	 */
	private PublicTransportRoutesViewData m_data;
	private ListView            m_list;
	private BaseAdapter         m_adapter;
	/**
	 * Cache of built row views, indexed by list position, holding null until getView builds that
	 * row; reloadData resizes it to the current item count.
	 */
	private ArrayList<View>     m_views;
	private RelativeLayout		m_rootView;
	private GEMFilterView 		filterView;


	@Override
	protected boolean canUseTransparentToolbar()
	{
		return false;
	}

	/**
	 * Down-event state shared by every row's touch listener; -1 and Float.MIN_VALUE mark that no
	 * down event is pending.
	 */
	private long m_prevTouchDownItemTimeMs = -1;
	private float m_prevTouchX = Float.MIN_VALUE;
	private float m_prevTouchY = Float.MIN_VALUE;
	/**
	 * Largest finger movement on each axis, in pixels, that still counts as a tap; it is set from
	 * 2 mm in onCreate.
	 */
	private float m_clickThreshold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static flag is false while the base onCreate runs and is set back to true right
		// after, so only this activity's setup sees it cleared.
		GEMActionBarData.defaultActionBar = false;
		super.onCreate(savedInstanceState);
		GEMActionBarData.defaultActionBar = true;

		m_clickThreshold = UIUtils.getSizeInPixelsFromMM(2);

		// Returning here leaves m_data, m_list and m_adapter null, so the later methods do nothing
		// past their null checks.
		if (!GEMApplication.isSdCardPresent() || !GEMApplication.getInstance().isEngineInitialized())
			return;

		setContentView(R.layout.routes_view);

		m_rootView = (RelativeLayout) findViewById(R.id.routes_list_container);
		if (m_rootView != null)
			m_rootView.setBackgroundResource(ThemeManager.areNightColorsSet() ?
					R.color.generic_form_view_root_night : R.color.generic_form_view_root);

		if (getIntent() != null && getIntent().getExtras() != null) {
			// Bundle.getLong returns 0 when a key is absent, so a missing id gives view id 0
			// rather than an error.
			long viewId = getIntent().getExtras().getLong("gem.viewId");
			m_data = new PublicTransportRoutesViewData(viewId);

			long activityId = getIntent().getExtras().getLong("gem.activityId");
			// Matched by removeActivityFromStack in onDestroy.
			addActivityToStack(activityId, this);
		}

		if (null != m_data)
		{
			// Matched by the unregister call in onDestroy.
			m_data.registerPublicTransportRoutesActivity(this);

			int itemsCount = m_data.getItemsCount();

			// With zero items no adapter is created, and reloadData then returns early because
			// m_adapter is null.
			if (itemsCount > 0)
			{
				m_list = (ListView) findViewById(R.id.routes_list);
				if (null != m_list)
				{

					// Null placeholders let getView index the cache by position and build each row
					// lazily.
					m_views = new ArrayList<View>(itemsCount);
					for (int i = 0; i < itemsCount; ++i)
						m_views.add(null);

					initListAdapter();
					m_list.setAdapter(m_adapter);

					// Handles taps on the row itself; route rows also detect taps on their
					// scrolling description through a touch listener set in getView.
					m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,final View view,int position,long id)
						{
							if (null != m_data)
								m_data.didTapItem(position);
						}
					});
				}
			}
		}

	}

	/**
	 * Unregisters from the data object and closes its view; the destroy timer starts only when
	 * notifyCloseView returns true, and the activity leaves the stack in every case.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		boolean doDestroy = false;

		if (m_data != null)
		{
			m_data.unregisterPublicTransportRoutesActivity(m_data.getViewId());
			doDestroy = notifyCloseView();
		}

		if (doDestroy)
			startDestroyActivityTimer();

		removeActivityFromStack(this);
	}

	@Override
	public void destroyActivity() {
		if (m_data != null)
		{
			// Closes the data's view only when getView reports none, and does nothing when m_data
			// is null.
			if (m_data.getView() == null)
			{
			    m_data.notifyCloseView();
			}
		}

	}

	/**
	 * Builds the adapter whose rows are created once and cached in m_views; it needs m_views to be
	 * sized beforehand.
	 */
	private void initListAdapter() {
		if (null == m_data)
			return;

		m_adapter = new BaseAdapter() {

			public int getCount() {
				// Reads the count from the data object on each call instead of from the cache.
				return (null != m_data) ? m_data.getItemsCount() : 0;
			}

			public Object getItem(int position) {
				// Rows carry no item object; clicks are resolved by position alone.
				return null;
			}

			public long getItemId(int position) {
				// Ids are one-based, so position 0 gets id 1.
				return position + 1;
			}

			// convertView is ignored: a cached row is returned unchanged, and a new row is
			// inflated only when its slot is null.
			public View getView(int item_index,View convertView,ViewGroup parent)
			{
				View view = m_views.get(item_index);
				if ((null != m_data) && (null == view))
				{
					boolean isNightMode = ThemeManager.areNightColorsSet();
					int itemStyle = m_data.getItemStyle(item_index);

					// Style 0 means a single-label button row; any other value builds a full route
					// summary.
					if (itemStyle == 0)
					{
						view = getLayoutInflater().inflate(
								R.layout.route_item_btn,parent,false);
						if (view != null) {
							view.setBackgroundResource(!isNightMode ?
									R.drawable.generic_list_item_background :
									R.drawable.generic_list_item_night_background);

							TextView text = (TextView) view
									.findViewById(R.id.btntext);
							if (null != text) {
								text.setText(m_data.getButtonLabel(item_index));
							}
						}
					}
					else
					{
						// Runs before the route getters below are read for this item.
						m_data.fillRouteItem(item_index);
						view = getLayoutInflater().inflate(R.layout.route_item, parent,false);

						if (view != null)
						{
							view.setBackgroundResource(!isNightMode ?
									R.drawable.generic_list_item_background :
									R.drawable.generic_list_item_night_background);

							int routeSegmentsCount = m_data.getRouteSegmentsCount(item_index);

							TextView text = (TextView) view.findViewById(R.id.trip_time_interval);
							if (text != null)
								text.setText(m_data.getTripTimeInterval(item_index));

							text = (TextView) view.findViewById(R.id.trip_duration);
							if (text != null)
								text.setText(m_data.getTripDuration(item_index));

							LinearLayout descriptionContainerView = (LinearLayout) view.findViewById(R.id.route_description_container);

							// These three parameter sets are shared by every segment view added to
							// this row; icons fill the height, while text, travel time and
							// separators use fixed heights from dimensions.
							LinearLayout.LayoutParams justify = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
							LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, UIUtils.getSizeInPixelsFromRes(R.dimen.route_list_icon_size));
							LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, UIUtils.getSizeInPixelsFromRes(R.dimen.route_list_separator_size));


							justify.gravity = Gravity.CENTER_VERTICAL;
							iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
							separatorLayoutParams.gravity = Gravity.CENTER_VERTICAL;

							// Segment 0 and the last segment are always drawn, and middle ones
							// only when visible; with 4 segments, only indexes 1 and 2 are
							// checked.
							for (int segment_index = 0; segment_index < routeSegmentsCount; segment_index++)
							{
								// first and last segments are always shown
								if (segment_index != 0) {
									if (segment_index != routeSegmentsCount - 1) {
										if (!m_data.isRouteSegmentVisible(item_index, segment_index)) {
											continue;
										}
									}
								}

								// For segment 0 this finds views already placed in the row layout
								// and returns false; for later segments it returns detached views
								// from a new extra layout and returns true.
								boolean isExtraView = fillSegmentViews(segment_index,view);

								ImageView iconView = m_segmentViews.m_iconView;
								TextView  textView = m_segmentViews.m_textView;
								RelativeLayout tTimeContainerView = m_segmentViews.m_travelTimeContainerView;
								TextView tTimeValueView = m_segmentViews.m_travelTimeValueView;
								TextView tTimeUnitView = m_segmentViews.m_travelTimeUnitView;
								ImageView  separatorView = m_segmentViews.m_separatorView;

								// Only detached extra views can be added to the description
								// container, so every ready flag starts from isExtraView and is
								// cleared as each view is found missing or empty.
								boolean iconReady = isExtraView && iconView != null;
								boolean textReady = isExtraView && textView != null;
								boolean r_tTimeContReady = isExtraView && tTimeContainerView != null;
								boolean separatorReady = isExtraView && separatorView != null;

								if (iconView != null)
								{
									iconView.setImageBitmap(m_data.getRouteSegmentIcon(item_index,segment_index));
									iconView.setAdjustViewBounds(true);
								}
								else
								{
									iconReady = false;
								}

								String segmentText = m_data.getRouteSegmentName(item_index, segment_index);
								// A null or empty name becomes "", and a non-empty name is padded,
								// so "S1" becomes " S1 ".
								if ((segmentText == null) || (segmentText.length() <= 0))
									segmentText = "";

								if (segmentText.length() > 0) {
									segmentText = " " + segmentText + " ";
								}

								String separatorText = "";
								// Separators appear only between segments; with 3 segments,
								// segments 0 and 1 get one and segment 2 does not.
								if (segment_index < routeSegmentsCount - 1)
								{
									separatorText = " " + ">" + " ";
								}

								if (textView != null)
								{
									if (segmentText.length() > 0)
									{
										textView.setText(segmentText);
										textView.setBackgroundResource(R.drawable.route_text_bgnd);
										int bgColor = m_data.getRouteSegmentBackgroundColor(item_index, segment_index);
										int fgColor = m_data.getRouteSegmentForegroundColor(item_index, segment_index);

										// Pure white background with pure black text is replaced
										// by theme colours: by day, a transparent background with
										// black text; at night, a transparent background with
										// white text.
										boolean adjustColor =
												(UIUtils.GEMR_COLOR(bgColor) == 255) &&
														(UIUtils.GEMG_COLOR(bgColor) == 255) &&
														(UIUtils.GEMB_COLOR(bgColor) == 255);
										boolean adjustTextColor =
												(UIUtils.GEMR_COLOR(fgColor) == 0) &&
														(UIUtils.GEMG_COLOR(fgColor) == 0) &&
														(UIUtils.GEMB_COLOR(fgColor) == 0);

										int color1;
										int color2;

										if (adjustColor && adjustTextColor)
										{
											color1 = !isNightMode
												? Color.argb(0, 255, 255, 255)
												: Color.argb(0, 0, 0, 0);
											color2 = !isNightMode
												? Color.argb(255, 0, 0, 0)
												: Color.argb(255, 255, 255, 255);
										}
										else
										{
											// Any other colour pair is unpacked through the
											// UIUtils channel accessors and repacked into Android
											// ARGB ints.
											color1 = Color.argb(
												UIUtils.GEMA_COLOR(bgColor),
												UIUtils.GEMR_COLOR(bgColor),
												UIUtils.GEMG_COLOR(bgColor),
												UIUtils.GEMB_COLOR(bgColor)
											);
											color2 = Color.argb(
												UIUtils.GEMA_COLOR(fgColor),
												UIUtils.GEMR_COLOR(fgColor),
												UIUtils.GEMG_COLOR(fgColor),
												UIUtils.GEMB_COLOR(fgColor)
											);
										}

										// mutate() gives this view its own drawable state, so
										// setting its colour does not recolour other views sharing
										// route_text_bgnd; the cast expects that resource to be a
										// GradientDrawable.
										GradientDrawable background = (GradientDrawable)textView.getBackground().mutate();

										background.setColor(color1);
										textView.setTextColor(color2);
									}
									else
									{
										// For segment 0 this hides the view inside the row layout;
										// extra views are simply not added.
										textView.setVisibility(View.GONE);
										textReady = false;
									}
								}
								else
								{
									textReady = false;
								}

								// Travel time is shown only for segments with no name text, and
								// only when both strings and both views exist.
								if ((segmentText.length() == 0) && (tTimeContainerView != null)) {

									String travelTimeVal = m_data.getRouteSegmentTravelTimeValue(item_index, segment_index);
									String travelTimeUnit = m_data.getRouteSegmentTravelTimeUnit(item_index, segment_index);

									if (travelTimeVal != null && travelTimeVal.length()>0 &&
											travelTimeUnit != null && travelTimeUnit.length()>0 &&
											tTimeValueView != null && tTimeUnitView != null) {

										tTimeContainerView.setVisibility(View.VISIBLE);
										tTimeValueView.setText(travelTimeVal);
										tTimeUnitView.setText(travelTimeUnit);

									} else {
										r_tTimeContReady = false;
									}
								} else {
									r_tTimeContReady = false;
								}

								// Segment 0's separator is hidden when it is also the last
								// segment; extra separators are just left out.
								if (separatorView != null) {
									if (separatorText.length() > 0) {
										separatorView.setImageBitmap(m_data.getSeparatorIcon());
									} else {
										separatorView.setVisibility(View.GONE);
										separatorReady = false;
									}
								} else {
									separatorReady = false;
								}

								// Views are appended in a fixed order: icon, name, travel time,
								// separator.
								if (descriptionContainerView != null) {

									if (iconReady) {
										descriptionContainerView.addView(iconView, justify);
									}

									if (textReady) {
										descriptionContainerView.addView(textView, iconLayoutParams);
									}


									if (r_tTimeContReady) {
										descriptionContainerView.addView(tTimeContainerView, iconLayoutParams);
									}


									if (separatorReady) {
										descriptionContainerView.addView(separatorView, separatorLayoutParams);
									}

								}
							}


							// The optional trip fields below each show their text, or are hidden
							// when the data gives null or an empty string.
							text = (TextView) view.findViewById(R.id.trip_walk_dist_time);
							if (null != text)
							{
								String walkingInfo = m_data.getWalkingInfo(item_index);
								if (walkingInfo != null && walkingInfo.length() > 0)
									text.setText(walkingInfo);
								else
									text.setVisibility(View.GONE);
							}
							text = (TextView) view.findViewById(R.id.trip_fare);

							if (null != text)
							{
								String fare = m_data.getFare(item_index);
								if (null != fare && fare.length() > 0)
									text.setText(fare);
								else
									text.setVisibility(View.GONE);
							}
							text = (TextView) view.findViewById(R.id.trip_frequency);

							if (null != text)
							{
								String frequency = m_data.getFrequency(item_index);
								if (null != frequency &&
										frequency.length() > 0)
									text.setText(frequency);
								else
									text.setVisibility(View.GONE);
							}
							text = (TextView) view.findViewById(R.id.trip_changes);

							if (null != text)
							{
								String changes = m_data.getNumberOfChanges(item_index);
								if (null != changes && changes.length() > 0)
									text.setText(changes);
								else
									text.setVisibility(View.GONE);
							}
							text = (TextView) view.findViewById(R.id.trip_warning);

							if (null != text) {
								String warn = m_data.getWarning(item_index);
								if (null != warn && warn.length() > 0)
									text.setText(warn);
								else
									text.setVisibility(View.GONE);

							}

							View clickable = view.findViewById(R.id.route_description_scroll_container);
							if (clickable != null)
							{
								// A tap is a DOWN followed by an UP less than 500 ms later and
								// within m_clickThreshold on each axis; for example, a DOWN at
								// t=1000 and an UP at t=1200 that moved 1 px counts as a tap.
								clickable.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent m) {

										if (null != m)
										{
											if (m.getAction() == MotionEvent.ACTION_UP)
											{
												if (null != m_data) {
													// perform on up only if we have same down item
													if (java.lang.Math.abs(m.getEventTime() - m_prevTouchDownItemTimeMs) < 500
															&& java.lang.Math.abs(m_prevTouchX - m.getX()) < m_clickThreshold
															&& java.lang.Math.abs(m_prevTouchY - m.getY()) < m_clickThreshold)
													{
														m_data.didTapItem(item_index);
													}
												}
												// Clearing the state after each UP means a later UP
												// without a fresh DOWN cannot match.
												m_prevTouchDownItemTimeMs = -1;
												m_prevTouchX = Float.MIN_VALUE;
												m_prevTouchY = Float.MIN_VALUE;
											}
											else if (m.getAction() == MotionEvent.ACTION_DOWN)
											{
												m_prevTouchDownItemTimeMs = m.getEventTime();
												m_prevTouchX = m.getX();
												m_prevTouchY = m.getY();
											}
										}
										// Returning false leaves the event for the scroll
										// container, so scrolling still works.
										return false;
									}
								});
							}
						}
					}
					m_views.set(item_index, view);
				}
				return view;
			}
		};
	}


	/**
	 * Drops every cached row and refills the cache with nulls for the current count, so getView
	 * rebuilds each row from fresh data; it does nothing before the list is set up.
	 */
	public void reloadData()
	{
		if ((null == m_data) || (null == m_adapter) || (null == m_views))
			return;

		m_views.clear();
		int itemsCount = m_data.getItemsCount();
		for (int i = 0; i < itemsCount; ++i)
			m_views.add(null);
		m_adapter.notifyDataSetChanged();


	}

	public void scrollTo(int item_index)
	{
	    // Selects the row at item_index, which brings it into view.
	    if (null != m_list)
	        m_list.setSelection(item_index);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back and menu are first offered to the data object as THardwareButton ordinals, and the
		// base handler runs only when it does not consume them.
		if (null != m_data) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (m_data.onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal()))
					return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (m_data.onHardwareButtonPressed(GEMActivity.THardwareButton.EHBMenu.ordinal()))
					return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * One holder is reused for every segment, so its fields are valid only until the next
	 * fillSegmentViews call.
	 */
	private TSegmentViews m_segmentViews = new TSegmentViews();

	// returns true only when the views come from a freshly inflated extra segment layout
	private boolean fillSegmentViews(int segment_index,View view)
	{
		m_segmentViews.reset();

		// Segment 0's views live in the row layout passed in, so view must be that inflated row.
		if (segment_index == 0) {
			if (view != null)
			{
				m_segmentViews.m_iconView = (ImageView) view.findViewById(R.id.transport_mean_icon);
				m_segmentViews.m_textView = (TextView) view.findViewById(R.id.transport_mean_text);
				m_segmentViews.m_travelTimeContainerView = (RelativeLayout) view.findViewById(R.id.transport_travel_time_container);
				m_segmentViews.m_travelTimeValueView = (TextView) view.findViewById(R.id.transport_travel_time_value);
				m_segmentViews.m_travelTimeUnitView = (TextView) view.findViewById(R.id.transport_travel_time_unit);
				m_segmentViews.m_separatorView = (ImageView) view.findViewById(R.id.transport_mean_separator);
			}
		} else {
			// Inflating with no parent and then calling removeAllViews detaches the children;
			// Android refuses to add a view that still has a parent, so this step is what lets
			// them go into the description container.
			LinearLayout extraLL = (LinearLayout) getLayoutInflater().inflate(R.layout.route_item_extra, null);
			if (extraLL != null) {
				m_segmentViews.m_iconView = (ImageView) extraLL.findViewById(R.id.transport_mean_extra_icon);
				m_segmentViews.m_textView = (TextView) extraLL.findViewById(R.id.transport_mean_extra_text);
				m_segmentViews.m_travelTimeContainerView = (RelativeLayout) extraLL.findViewById(R.id.transport_travel_time_extra_container);
				m_segmentViews.m_travelTimeValueView = (TextView) extraLL.findViewById(R.id.transport_travel_extra_time_value);
				m_segmentViews.m_travelTimeUnitView = (TextView) extraLL.findViewById(R.id.transport_travel_extra_time_unit);
				m_segmentViews.m_separatorView = (ImageView) extraLL.findViewById(R.id.transport_mean_extra_separator);

				extraLL.removeAllViews();
				return true;
			}

		}
		return false;
	}

	/**
	 * Holds the six views for one segment while getView fills and places them.
	 */
	class TSegmentViews
	{
		ImageView m_iconView;
		TextView  m_textView;
		RelativeLayout m_travelTimeContainerView;
		TextView  m_travelTimeValueView;
		TextView  m_travelTimeUnitView;
		ImageView m_separatorView;

		/**
		 * Clearing first ensures that ids missing from a layout leave null fields rather than
		 * views from the previous segment.
		 */
		void reset()
		{
			m_iconView = null;
			m_textView = null;
			m_travelTimeContainerView = null;
			m_travelTimeValueView = null;
			m_travelTimeUnitView = null;
			m_separatorView = null;

		}

		void makeViewsVisible()
		{
			if (m_iconView != null)
				m_iconView.setVisibility(View.VISIBLE);

			if (m_textView != null)
				m_textView.setVisibility(View.VISIBLE);

			if (m_separatorView != null)
				m_separatorView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The first call creates the filter view, sized from the smaller screen dimension, and adds it
	 * to the root; later calls reuse it with the new data and make it visible. Nothing happens
	 * while m_rootView is null.
	 */
	public void setFilterView(UIGenericViewData viewData) {

		if (null != m_rootView) {
			if (null == filterView) {
				filterView = new GEMFilterView(this, viewData, ThemeManager.areNightColorsSet(),
						Math.min(getScreenWidth(), getScreenHeight()));
				m_rootView.addView(filterView);
			} else {
				filterView.setViewData(viewData);
				filterView.setVisibility(View.VISIBLE);
				filterView.invalidate();
			}
		}
	}

}
