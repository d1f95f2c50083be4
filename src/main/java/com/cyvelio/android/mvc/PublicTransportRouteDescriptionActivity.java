package com.cyvelio.android.mvc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.util.ThemeManager;

/**
 * The description of one public-transport route, opened by the engine (PublicTransportRouteDescriptionViewData
 * .createView): row 0 sums the trip up (time, duration, changes, walking, frequency, fare, warning), each further
 * row is one leg of the trip (1-based, as the view data counts them): from where and when, by which line, the stops
 * of an expanded leg or the walking instructions, to where and when. A tap on a leg goes to the engine
 * (didTapItem), a tap on a leg that can expand asks it to expand (didExpandItem).
 */
public class PublicTransportRouteDescriptionActivity extends GEMGenericActivity
{
	private PublicTransportRouteDescriptionViewData m_data;
	private ListView m_list;
	private BaseAdapter m_adapter;

	@Override
	protected boolean canUseTransparentToolbar()
	{
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the engine the screen stays empty and m_data stays null, as in the other engine screens.
		if (!GEMApplication.isSdCardPresent() || !GEMApplication.getInstance().isEngineInitialized())
			return;

		setContentView(R.layout.route_description_view);
		View root = findViewById(R.id.route_description_root);
		if (root != null)
			root.setBackgroundResource(ThemeManager.areNightColorsSet() ?
					R.color.generic_form_view_root_night : R.color.generic_form_view_root);

		if (getIntent() != null && getIntent().getExtras() != null) {
			m_data = new PublicTransportRouteDescriptionViewData(getIntent().getExtras().getLong("gem.viewId"));
			addActivityToStack(getIntent().getExtras().getLong("gem.activityId"), this);
		}
		if (m_data == null)
			return;

		m_data.registerPublicTransportRouteDescriptionActivity(this);
		m_data.fillData();
		setTitle(m_data.getTitle());

		m_list = (ListView) findViewById(R.id.route_description_list);
		m_adapter = new BaseAdapter() {
			public int getCount() {
				return m_data != null ? m_data.getItemsCount() : 0;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.route_description_item, parent, false);
				TextView title = (TextView) view.findViewById(R.id.route_description_item_title);
				LinearLayout details = (LinearLayout) view.findViewById(R.id.route_description_item_details);
				if (position == 0)
					fillSummary(title, details);
				else
					fillLeg(position, title, details);
				return view;
			}
		};
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_data == null)
					return;
				if (position > 0 && m_data.canExpand(position))
					m_data.didExpandItem(position);
				else
					m_data.didTapItem(position);
			}
		});
	}

	private void fillSummary(TextView title, LinearLayout details) {
		title.setText(join(m_data.getTripTimeInterval(), m_data.getTripDuration()));
		addLine(details, m_data.getFrom());
		addLine(details, m_data.getNumberOfChanges());
		addLine(details, m_data.getWalkingInfo());
		addLine(details, m_data.getFrequency());
		addLine(details, m_data.getFare());
		addLine(details, m_data.getWarning());
		addLine(details, m_data.getAgencyInfo());
	}

	private void fillLeg(int index, TextView title, LinearLayout details) {
		title.setText(join(m_data.getStationDepartureTime(index), m_data.getStartStationName(index)));
		if (m_data.isWalking(index)) {
			for (int i = 0; i < m_data.getInstructionsListCount(index); i++)
				addLine(details, m_data.getInstructionListSimpleText(index, i));
		} else {
			addLine(details, join(m_data.getToBLineName(index), m_data.getSupportLineInfo(index)));
			addLine(details, m_data.getStationPlatform(index));
			addLine(details, m_data.getStationTimeInfo(index));
			if (m_data.isExpanded(index)) {
				for (int i = 0; i < m_data.getNumberOfStops(index); i++)
					addLine(details, m_data.getStopName(index, i));
			}
			addLine(details, m_data.getStayOnSameVehicle(index));
		}
		addLine(details, join(m_data.getTimeToNextStation(index), m_data.getDistanceToNextStation(index)));
		addLine(details, join(m_data.getStationArrivalTime(index), m_data.getStopStationName(index)));
	}

	private static String join(String first, String second) {
		if (first == null || first.length() == 0)
			return second != null ? second : "";
		if (second == null || second.length() == 0)
			return first;
		return first + "  " + second;
	}

	private void addLine(LinearLayout details, String text) {
		if (text == null || text.length() == 0)
			return;
		TextView line = new TextView(this);
		line.setText(text);
		details.addView(line);
	}

	/** The engine changed the whole description (PublicTransportRouteDescriptionViewData.didUpdateAllItems). */
	public void reloadData() {
		if (m_data == null || m_adapter == null)
			return;
		m_data.fillData();
		setTitle(m_data.getTitle());
		m_adapter.notifyDataSetChanged();
	}

	/** The engine changed one row (didUpdateItem), e.g. a leg expanded. */
	public void reloadData(int itemIndex) {
		if (m_data == null || m_adapter == null)
			return;
		m_data.fillData();
		m_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_data != null) {
			m_data.unregisterPublicTransportRouteDescriptionActivity(m_data.getViewId());
			m_data.notifyCloseView();
		}
		removeActivityFromStack(this);
	}
}
