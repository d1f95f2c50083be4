package com.cyvelio.android.mvc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvelio.android.R;

/**
 * The elevation profile of a route: a chart of the engine's elevation samples over the shown distance interval, with
 * the pin at the distance the map points at, in day or night colours.
 */
public class ElevationProfile {

	private static final int SAMPLES = 200;

	public final ElevationChart mElevationChart;
	private final ElevationViewData data;
	private final View rootView;

	public ElevationProfile(Activity activity, View rootView, ElevationViewData data, boolean night, int height) {
		this.data = data;
		this.rootView = rootView;
		mElevationChart = new ElevationChart(activity);
		mElevationChart.setNight(night);
		View container = rootView.findViewById(R.id.elevation_chart_container);
		ViewGroup parent = container instanceof ViewGroup ? (ViewGroup) container
				: rootView instanceof ViewGroup ? (ViewGroup) rootView : null;
		if (parent != null) {
			parent.addView(mElevationChart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		if (data != null) {
			data.setElevationProfile(this);
		}
		refresh();
	}

	/** Reads the chart anew from the engine: its full interval and samples. */
	public void refresh() {
		if (data == null) {
			return;
		}
		updateElevationChartInterval(data.getChartMinValueX(), data.getChartMaxValueX());
	}

	public void updateElevationChartInterval(double minX, double maxX) {
		if (data == null) {
			return;
		}
		int[] values = data.getChartYValues(SAMPLES);
		mElevationChart.setData(minX, maxX, data.getChartMinValueY(), data.getChartMaxValueY(), values);
	}

	public void didUpdatePinPosition(double distance) {
		mElevationChart.setPin(distance);
	}

	public void onConfigChanged(boolean landscape) {
		mElevationChart.requestLayout();
		refresh();
	}

	public void refreshTextsColors(boolean night) {
		mElevationChart.setNight(night);
	}

	/** The chart: the samples as a filled line from the lowest to the highest elevation, and the pin as a line. */
	public static class ElevationChart extends View {
		private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();
		private int[] values = new int[0];
		private double minX, maxX;
		private int minY, maxY;
		private double pinX = Double.NaN;
		private float phaseY = 1f;
		private long animationStart;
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
			fill.setColor(night ? Color.argb(90, 120, 190, 255) : Color.argb(90, 21, 101, 192));
			pin.setColor(night ? Color.WHITE : Color.RED);
			invalidate();
		}

		void setData(double minX, double maxX, int minY, int maxY, int[] values) {
			this.minX = minX;
			this.maxX = maxX;
			this.minY = minY;
			this.maxY = maxY;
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
			phaseY = 0f;
			postInvalidateOnAnimation();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (animationDuration > 0) {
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
			float range = Math.max(1, maxY - minY);
			path.reset();
			for (int i = 0; i < values.length; i++) {
				float x = w * i / (float) (values.length - 1);
				float y = h - phaseY * h * (values[i] - minY) / range;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, line);
			path.lineTo(w, h);
			path.lineTo(0, h);
			path.close();
			canvas.drawPath(path, fill);
			if (!Double.isNaN(pinX) && maxX > minX && pinX >= minX && pinX <= maxX) {
				float x = (float) (w * (pinX - minX) / (maxX - minX));
				canvas.drawLine(x, 0, x, h, pin);
			}
		}
	}
}
