/*
 * Builds and drives a route's elevation chart and the sections under it from an ElevationViewData.
 * The constructor places the chart and a vertical sections layout in the container, registers
 * itself with the data, and calls refresh(). refresh() loads the full X interval with 200 Y
 * samples into ElevationChart and rebuilds every section view. Touches on the chart become
 * distances that go back to the data. Buttons in the sections send their type to the data. Pin
 * moves, interval changes and day/night colours arrive through the public methods and only redraw
 * the chart.
 */
package com.cyvelio.android.mvc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.elevation.Climb;
import com.cyvelio.android.elevation.SortableClimbTableView;
import com.cyvelio.android.mvc.ElevationViewData.TElevationProfileButtonType;
import com.cyvelio.android.mvc.ElevationViewData.TElevationProfileSectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * The elevation profile of a route: a chart of the engine's elevation samples over the shown distance interval, with
 * the pin at the distance the map points at, in day or night colours; below it the engine's sections (elevation
 * buttons, gains and climbs, the sortable climbs table, and the road, surface and steepness bars).
 */
public class ElevationProfile {

	/**
	 * Number of Y values asked of the data for each chart load, whatever the width of the shown
	 * interval.
	 */
	private static final int SAMPLES = 200;

	/**
	 * Public so other code can reach the chart, for example to start animateY or read
	 * getValuesCount.
	 */
	public final ElevationChart mElevationChart;
	private final ElevationViewData data;
	private final View rootView;
	private final Activity activity;
	private final LinearLayout sections;

	public ElevationProfile(Activity activity, View rootView, ElevationViewData data, boolean night, int height) {
		this.data = data;
		this.rootView = rootView;
		this.activity = activity;
		mElevationChart = new ElevationChart(activity);
		mElevationChart.setNight(night);
		mElevationChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touched distance on the shown interval goes to the engine, which moves the pin and the map.
				if (ElevationProfile.this.data == null || v.getWidth() == 0) {
					return false;
				}
				// Maps the touch linearly from the view's width onto the chart's current interval.
				// For example, with minX 0, maxX 10000 and width 500, a touch at 125 gives 2500.
				double x = mElevationChart.minX + (mElevationChart.maxX - mElevationChart.minX) * event.getX() / v.getWidth();
				// Every action is forwarded (down, move, up), so the data sees the whole gesture.
				// Returning true keeps the following events coming to this listener.
				ElevationProfile.this.data.onTouchChart(event.getAction(), x);
				return true;
			}
		});
		sections = new LinearLayout(activity);
		sections.setOrientation(LinearLayout.VERTICAL);
		// The chart goes into the elevation_chart_container view when it is a ViewGroup, else into
		// the root view. If neither is a ViewGroup, nothing is attached, but the views are still
		// built and updated.
		View container = rootView.findViewById(R.id.elevation_chart_container);
		ViewGroup parent = container instanceof ViewGroup ? (ViewGroup) container
				: rootView instanceof ViewGroup ? (ViewGroup) rootView : null;
		if (parent != null) {
			// The chart gets the fixed pixel height passed in; the sections below take only the
			// height they need.
			parent.addView(mElevationChart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			parent.addView(sections, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (data != null) {
			// Registration comes before refresh(), so the data already knows this profile when it
			// is first read.
			data.setElevationProfile(this);
		}
		refresh();
	}

	/** Reads the chart anew from the engine: its full interval and samples. */
	public void refresh() {
		if (data == null) {
			return;
		}
		// Uses the data's full X range, which resets any narrower interval set through
		// updateElevationChartInterval.
		updateElevationChartInterval(data.getChartMinValueX(), data.getChartMaxValueX());
		showSections();
	}

	/** The engine's sections, in its order, each under its title. */
	private void showSections() {
		// Clearing first keeps repeated refresh() calls from stacking duplicate sections.
		sections.removeAllViews();
		for (int i = 0; i < data.getSectionsCount(); i++) {
			int type = data.getSectionType(i);
			// A type with no matching enum constant is skipped entirely, title included, so
			// values() can never be indexed out of range.
			if (type < 0 || type >= TElevationProfileSectionType.values().length) {
				continue;
			}
			// The title is looked up by section type, not by index. addText drops it when it is
			// null or empty.
			addText(data.getSectionTitle(type), 18);
			switch (TElevationProfileSectionType.values()[type]) {
				case EEPSTElevation:
					addButton(data.getStartElevation(), data.getStartElevationImage(), TElevationProfileButtonType.EEPBTElevationAtDeparture);
					addButton(data.getStopElevation(), data.getStopElevationImage(), TElevationProfileButtonType.EEPBTElevationAtDestination);
					addButton(data.getMinElevation(), data.getMinElevationImage(), TElevationProfileButtonType.EEPBTMinElevation);
					addButton(data.getMaxElevation(), data.getMaxElevationImage(), TElevationProfileButtonType.EEPBTMaxElevation);
					addText(join(data.getGainLabel(true), data.getGain(true)), 14);
					addText(join(data.getGainLabel(false), data.getGain(false)), 14);
					addText(data.getClimbsOnRouteLabel(), 14);
					// Each climb on the route becomes its own line under the climbs label.
					for (int c = 0; c < data.getClimbsOnRouteItemsCount(); c++) {
						addText(data.getClimbsOnRouteItemLabel(c), 14);
					}
					break;
				case EEPSTClimbDetails:
					addClimbsTable();
					break;
				case EEPSTRoads:
					for (int r = 0; r < data.getRoadTypesCount(); r++) {
						addBand(data.getRoadTypeColor(r), data.getRoadTypePercentWidth(r), join(data.getRoadTypeFullName(r), data.getRoadTypeLength(r)));
					}
					break;
				case EEPSTSurfaces:
					for (int r = 0; r < data.getSurfaceTypesCount(); r++) {
						addBand(data.getSurfaceTypeColor(r), data.getSurfacePercentWidth(r), join(data.getSurfaceTypeFullName(r), data.getSurfaceTypeLength(r)));
					}
					break;
				case EEPSTSteepness:
					for (int r = 0; r < data.getSteepnessTypesCount(); r++) {
						addBand(data.getSteepnessTypeColor(r), data.getSteepnessTypePercentWidth(r), join(data.getSteepnessTypeFullName(r), data.getSteepnessTypeLength(r)));
					}
					break;
				default:
					break;
			}
		}
	}

	private void addClimbsTable() {
		int columns = data.getClimbDetailsColumnsCount();
		String[] headers = new String[columns];
		for (int c = 0; c < columns; c++) {
			headers[c] = data.getClimbDetailsColumnLabel(c);
		}
		List<Climb> climbs = new ArrayList<Climb>();
		for (int r = 0; r < data.getClimbDetailsRowsCount(); r++) {
			// Climb takes exactly five strings, so each row is padded or cut to five cells. With 3
			// columns, cells 3 and 4 are "". Headers still hold every column.
			String[] cells = new String[5];
			for (int c = 0; c < cells.length; c++) {
				cells[c] = c < columns ? data.getClimbDetailsItemLabel(r, c) : "";
			}
			climbs.add(new Climb(cells[0], cells[1], cells[2], cells[3], cells[4]));
		}
		SortableClimbTableView table = new SortableClimbTableView(activity);
		table.setClimbs(headers, climbs);
		sections.addView(table);
	}

	private void addText(String text, int size) {
		if (text == null || text.isEmpty()) {
			return;
		}
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextSize(size);
		sections.addView(view);
	}

	private void addButton(String text, android.graphics.Bitmap image, final TElevationProfileButtonType type) {
		TextView button = new TextView(activity);
		button.setText(text);
		button.setPadding(8, 8, 8, 8);
		if (image != null) {
			// The bitmap becomes the left drawable, at its intrinsic size, beside the value text.
			button.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(activity.getResources(), image), null, null, null);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The captured type tells the data which of the four elevation buttons was
				// pressed.
				data.onPushButton(type);
			}
		});
		sections.addView(button);
	}

	/** One band of a road, surface or steepness bar: its colour over its share of the width, and its text. */
	private void addBand(int color, double percent, String text) {
		LinearLayout band = new LinearLayout(activity);
		View bar = new View(activity);
		bar.setBackgroundColor(color);
		// Both views have zero width and split the band by weight, so percent 30 gives the colour
		// 30 parts and the rest 70. Negative shares are clamped to 0, and 120 gives the colour the
		// full width.
		band.addView(bar, new LinearLayout.LayoutParams(0, 12, (float) Math.max(percent, 0)));
		View rest = new View(activity);
		band.addView(rest, new LinearLayout.LayoutParams(0, 12, (float) Math.max(100 - percent, 0)));
		sections.addView(band);
		addText(text, 13);
	}

	private static String join(String label, String value) {
		// Trimming drops the separator when either side is missing. A null label and value "120 m"
		// give "120 m"; both null give "".
		return ((label != null ? label : "") + " " + (value != null ? value : "")).trim();
	}

	public void updateElevationChartInterval(double minX, double maxX) {
		if (data == null) {
			return;
		}
		// The Y range comes from the data, not from the samples, so the vertical scale can be
		// wider than the values drawn.
		int[] values = data.getChartYValues(SAMPLES);
		// minX and maxX set both the touch mapping and the span in which the pin is shown.
		mElevationChart.setData(minX, maxX, data.getChartMinValueY(), data.getChartMaxValueY(), values);
	}

	public void didUpdatePinPosition(double distance) {
		// The distance is in the chart's X units; the pin is drawn only while it lies inside the
		// current interval.
		mElevationChart.setPin(distance);
	}

	public void onConfigChanged(boolean landscape) {
		// Relayout is requested before the data is re-read, so the chart redraws at its new size
		// with fresh values.
		mElevationChart.requestLayout();
		refresh();
	}

	public void refreshTextsColors(boolean night) {
		// Only the chart's paints change; section views keep their colours.
		mElevationChart.setNight(night);
	}

	/** The chart: the samples as a filled line from the lowest to the highest elevation, and the pin as a line. */
	public static class ElevationChart extends View {
		private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();
		/**
		 * Empty until setData; onDraw draws nothing with fewer than two values.
		 */
		private int[] values = new int[0];
		private double minX, maxX;
		private int minY, maxY;
		/**
		 * NaN means no pin has been set, and onDraw then skips the pin line.
		 */
		private double pinX = Double.NaN;
		/**
		 * Scale from 0 to 1 applied to every sample's height above the bottom edge; 1 means fully
		 * grown.
		 */
		private float phaseY = 1f;
		private long animationStart;
		/**
		 * Zero when no animation is running; onDraw resets it to zero once phaseY reaches 1.
		 */
		private int animationDuration;

		public ElevationChart(Context context) {
			super(context);
			line.setStyle(Paint.Style.STROKE);
			line.setStrokeWidth(3f);
			fill.setStyle(Paint.Style.FILL);
			pin.setStrokeWidth(2f);
			setNight(false);
		}

		void setNight(boolean night) {
			line.setColor(night ? Color.rgb(120, 190, 255) : Color.rgb(21, 101, 192));
			// Same hue as the line at alpha 90 of 255, so the grid under the area shows through.
			fill.setColor(night ? Color.argb(90, 120, 190, 255) : Color.argb(90, 21, 101, 192));
			pin.setColor(night ? Color.WHITE : Color.RED);
			invalidate();
		}

		void setData(double minX, double maxX, int minY, int maxY, int[] values) {
			this.minX = minX;
			this.maxX = maxX;
			this.minY = minY;
			this.maxY = maxY;
			// A null array is stored as empty, so onDraw can read values.length without a check.
			this.values = values != null ? values : new int[0];
			invalidate();
		}

		void setPin(double x) {
			pinX = x;
			invalidate();
		}

		public int getValuesCount() {
			return values.length;
		}

		/** Grows the chart from the bottom to its values in durationMs. */
		public void animateY(int durationMs) {
			animationDuration = durationMs;
			animationStart = System.currentTimeMillis();
			// Phase 0 flattens the curve onto the bottom edge; onDraw raises it frame by frame.
			phaseY = 0f;
			postInvalidateOnAnimation();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (animationDuration > 0) {
				// Elapsed share of the duration, capped at 1. After 250 ms of a 500 ms animation,
				// phaseY is 0.5.
				phaseY = Math.min(1f, (System.currentTimeMillis() - animationStart) / (float) animationDuration);
				if (phaseY < 1f) {
					postInvalidateOnAnimation();
				} else {
					animationDuration = 0;
				}
			}
			int w = getWidth(), h = getHeight();
			if (values.length < 2 || w == 0 || h == 0) {
				return;
			}
			// At least 1, so a flat profile (maxY equal to minY) does not divide by zero.
			float range = Math.max(1, maxY - minY);
			path.reset();
			for (int i = 0; i < values.length; i++) {
				// The first sample sits on the left edge and the last on the right. With 200
				// samples and w 398, they are 2 px apart.
				float x = w * i / (float) (values.length - 1);
				// Canvas Y grows downward, so height is subtracted from h. With minY 100, maxY
				// 300, h 200, value 200 and phase 1, y is 100.
				float y = h - phaseY * h * (values[i] - minY) / range;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// The outline is stroked before the path is closed, so the bottom and side edges added
			// next are filled but not stroked.
			canvas.drawPath(path, line);
			path.lineTo(w, h);
			path.lineTo(0, h);
			path.close();
			canvas.drawPath(path, fill);
			// maxX > minX also keeps the division below from failing on an empty interval.
			if (!Double.isNaN(pinX) && maxX > minX && pinX >= minX && pinX <= maxX) {
				float x = (float) (w * (pinX - minX) / (maxX - minX));
				canvas.drawLine(x, 0, x, h, pin);
			}
		}
	}
}
