package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.route.PublicTransportRouteDescriptionLineView;

/**
 * Binding for the final row of a route description: arrival station, arrival time and the line
 * view, rooted in a LinearLayout.
 */
public final class PtRouteDescriptionItemLastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView segmentArriveStation;

  @NonNull
  public final TextView segmentArriveTime;

  /**
   * Same id as in PtRouteDescriptionItemBinding, but looked up only within this layout's root.
   */
  @NonNull
  public final PublicTransportRouteDescriptionLineView segmentLineView;

  private PtRouteDescriptionItemLastBinding(@NonNull LinearLayout rootView,
      @NonNull TextView segmentArriveStation, @NonNull TextView segmentArriveTime,
      @NonNull PublicTransportRouteDescriptionLineView segmentLineView) {
    this.rootView = rootView;
    this.segmentArriveStation = segmentArriveStation;
    this.segmentArriveTime = segmentArriveTime;
    this.segmentLineView = segmentLineView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PtRouteDescriptionItemLastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtRouteDescriptionItemLastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; adding happens below so bind receives the row root,
    // not parent.
    View root = inflater.inflate(R.layout.pt_route_description_item_last, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PtRouteDescriptionItemLastBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    // Checked in field order; the first id not found is the one named in the exception.
    missingId: {
      id = R.id.segment_arrive_station;
      TextView segmentArriveStation = ViewBindings.findChildViewById(rootView, id);
      if (segmentArriveStation == null) {
        break missingId;
      }

      id = R.id.segment_arrive_time;
      TextView segmentArriveTime = ViewBindings.findChildViewById(rootView, id);
      if (segmentArriveTime == null) {
        break missingId;
      }

      id = R.id.segment_line_view;
      PublicTransportRouteDescriptionLineView segmentLineView = ViewBindings.findChildViewById(rootView, id);
      if (segmentLineView == null) {
        break missingId;
      }

      // ClassCastException if the root is not a LinearLayout.
      return new PtRouteDescriptionItemLastBinding((LinearLayout) rootView, segmentArriveStation,
          segmentArriveTime, segmentLineView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
