/*
 * Shows the marker that MPAndroidChart draws when a point on a CombinedChart is highlighted: a
 * coloured bar plus two text views that show distance and elevation. The constructor sets the
 * colours once and converts two dimension resources. On each redraw, refreshContent resizes the
 * bar to the chart's plotting height, fills the texts from the entry and the ElevationViewData
 * units, and then calls the library's refresh. getOffset places the marker centred over the point,
 * with most of its height above it.
 */
package com.R66.android.map.slider;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.mvc.ElevationViewData;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * Ovdje definiramo sto treba stojati na y-ovom marker-u,
 */
public class MyMarkerView extends MarkerView {
    /**
     * The two text views are supplied by the caller rather than looked up in the marker layout;
     * either may be null, and each use is guarded.
     */
    private TextView distance_tv;
    private TextView elevation_tv;
    private ElevationViewData data;
    private View marker_view;
    private CombinedChart mChart;
    float chartHeight;
    int textSize;
    int markerViewWidth;


    public MyMarkerView (Context context, int layoutResource, ElevationViewData data, int colorID, CombinedChart chart, TextView distance_tv, TextView elevation_tv) {
        super(context, layoutResource);
        this.data=data;
        this.distance_tv=distance_tv;
        this.elevation_tv=elevation_tv;
        this.mChart=chart;
        if (distance_tv!=null)  {
            distance_tv.setTextColor(colorID);
        }
        if (elevation_tv!=null) {
            elevation_tv.setTextColor(colorID);
        }
        marker_view=findViewById(R.id.marker_view);
        if (marker_view!=null) {
            marker_view.setBackgroundColor(colorID);
        }

        // Dimension resources come back in pixels; they are converted to dp here and later passed
        // to setTextSize, which takes scaled units.
        textSize=(int)Utils.convertPixelsToDp(getResources().getDimension(R.dimen.elevation_extra_info_text_size));
        markerViewWidth=(int)Utils.convertPixelsToDp(getResources().getDimension(R.dimen.marker_view_width));
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent (Entry e, Highlight highlight) {
        if (marker_view!=null && mChart!=null) {
            // Content height is the full chart height minus the top and bottom offsets, e.g. 600 −
            // 20 − 40 = 540, so the bar spans only the plotting area.
            chartHeight=mChart.getViewPortHandler().getChartHeight()-mChart.getViewPortHandler().offsetTop()-mChart.getViewPortHandler().offsetBottom();

            marker_view.setLayoutParams(new RelativeLayout.LayoutParams(markerViewWidth, (int)chartHeight));

        }
        // Rounds x to two decimals through an integer step, e.g. 3.14159 → 314 → 3.14.
        float cutnumber=Math.round(e.getX()*100);
        cutnumber/=100f;
        if (distance_tv!=null) {
            if (e instanceof CandleEntry) {
                CandleEntry ce=(CandleEntry) e;
                // Candle entries show their high value with no decimals and no unit.
                distance_tv.setText(""+Utils.formatNumber(ce.getHigh(), 0, true));
            }
            else {
                if (distance_tv!=null) {
                    distance_tv.setText(cutnumber+" "+data.getHorizontalAxisUnit());
                    distance_tv.setTextSize(textSize);
                }
            }
        }
        if (elevation_tv!=null) {
            if (e instanceof CandleEntry) {
                CandleEntry ce=(CandleEntry) e;
                elevation_tv.setText(""+Utils.formatNumber(ce.getHigh(), 0, true));
            }
            else {
                if (elevation_tv!=null) {
                    // Elevation is rounded to a whole number, e.g. 245.6 becomes 246, then
                    // followed by the vertical unit.
                    elevation_tv.setText(Math.round(e.getY())+" "+data.getVerticalAxisUnit());
                    elevation_tv.setTextSize(textSize);
                }
            }
        }
        // Called last because MarkerView's refresh measures and lays out the view, so it picks up
        // the new texts and bar size.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset () {
        // With integer division and a height of 200, the offset is −200 + 10 = −190, so the bottom
        // of the marker sits 10 px below the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight()+getHeight()/20);
    }
}
