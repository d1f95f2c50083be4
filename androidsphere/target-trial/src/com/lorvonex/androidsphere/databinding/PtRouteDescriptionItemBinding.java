package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.route.PublicTransportRouteDescriptionLineView;

/**
 * Binding for one route segment row in pt_route_description_item. All fifteen child views are
 * required; a layout that drops any of them cannot be bound here.
 */
public final class PtRouteDescriptionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyTextSeparator;

  @NonNull
  public final TextView segmentArriveTime;

  @NonNull
  public final TextView segmentDepartTime;

  @NonNull
  public final ImageView segmentIcon;

  @NonNull
  public final TextView segmentLineName;

  @NonNull
  public final PublicTransportRouteDescriptionLineView segmentLineView;

  @NonNull
  public final TextView segmentPlatform;

  @NonNull
  public final TextView segmentStartStation;

  @NonNull
  public final TextView segmentStationTimeInfo;

  @NonNull
  public final LinearLayout segmentStationsContainer;

  @NonNull
  public final TextView segmentStayOnSameVehicle;

  @NonNull
  public final TextView segmentSupportLineInfo;

  @NonNull
  public final TextView segmentTimeToNextStation;

  @NonNull
  public final TextView segmentTowards;

  @NonNull
  public final RelativeLayout segmentTowardsContainer;

  /**
   * Argument order follows the alphabetical order of the resource ids and must match the call in
   * bind, since most parameters share the TextView type and a swap would still compile.
   */
  private PtRouteDescriptionItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyTextSeparator, @NonNull TextView segmentArriveTime,
      @NonNull TextView segmentDepartTime, @NonNull ImageView segmentIcon,
      @NonNull TextView segmentLineName,
      @NonNull PublicTransportRouteDescriptionLineView segmentLineView,
      @NonNull TextView segmentPlatform, @NonNull TextView segmentStartStation,
      @NonNull TextView segmentStationTimeInfo, @NonNull LinearLayout segmentStationsContainer,
      @NonNull TextView segmentStayOnSameVehicle, @NonNull TextView segmentSupportLineInfo,
      @NonNull TextView segmentTimeToNextStation, @NonNull TextView segmentTowards,
      @NonNull RelativeLayout segmentTowardsContainer) {
    this.rootView = rootView;
    this.emptyTextSeparator = emptyTextSeparator;
    this.segmentArriveTime = segmentArriveTime;
    this.segmentDepartTime = segmentDepartTime;
    this.segmentIcon = segmentIcon;
    this.segmentLineName = segmentLineName;
    this.segmentLineView = segmentLineView;
    this.segmentPlatform = segmentPlatform;
    this.segmentStartStation = segmentStartStation;
    this.segmentStationTimeInfo = segmentStationTimeInfo;
    this.segmentStationsContainer = segmentStationsContainer;
    this.segmentStayOnSameVehicle = segmentStayOnSameVehicle;
    this.segmentSupportLineInfo = segmentSupportLineInfo;
    this.segmentTimeToNextStation = segmentTimeToNextStation;
    this.segmentTowards = segmentTowards;
    this.segmentTowardsContainer = segmentTowardsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PtRouteDescriptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers without a parent; the root's layout_ attributes are then not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtRouteDescriptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate keeps the returned view the row root; with attachToParent true the parent
    // must be non-null.
    View root = inflater.inflate(R.layout.pt_route_description_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PtRouteDescriptionItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    // Lookups run in field order and stop at the first miss, so with several views absent only the
    // earliest, e.g. empty_text_separator, is named.
    missingId: {
      id = R.id.empty_text_separator;
      // Each id is resolved anywhere beneath the root, so views nested inside the containers bind
      // directly here too.
      TextView emptyTextSeparator = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextSeparator == null) {
        break missingId;
      }

      // segment_arrive_time and segment_line_view are also used by the last-item layout; each
      // binding resolves them only within its own root.
      id = R.id.segment_arrive_time;
      TextView segmentArriveTime = ViewBindings.findChildViewById(rootView, id);
      if (segmentArriveTime == null) {
        break missingId;
      }

      id = R.id.segment_depart_time;
      TextView segmentDepartTime = ViewBindings.findChildViewById(rootView, id);
      if (segmentDepartTime == null) {
        break missingId;
      }

      id = R.id.segment_icon;
      ImageView segmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (segmentIcon == null) {
        break missingId;
      }

      id = R.id.segment_line_name;
      TextView segmentLineName = ViewBindings.findChildViewById(rootView, id);
      if (segmentLineName == null) {
        break missingId;
      }

      id = R.id.segment_line_view;
      // The declared type decides the cast: a view of another class under this id throws
      // ClassCastException instead of the missing-view error.
      PublicTransportRouteDescriptionLineView segmentLineView = ViewBindings.findChildViewById(rootView, id);
      if (segmentLineView == null) {
        break missingId;
      }

      id = R.id.segment_platform;
      TextView segmentPlatform = ViewBindings.findChildViewById(rootView, id);
      if (segmentPlatform == null) {
        break missingId;
      }

      id = R.id.segment_start_station;
      TextView segmentStartStation = ViewBindings.findChildViewById(rootView, id);
      if (segmentStartStation == null) {
        break missingId;
      }

      id = R.id.segment_station_time_info;
      TextView segmentStationTimeInfo = ViewBindings.findChildViewById(rootView, id);
      if (segmentStationTimeInfo == null) {
        break missingId;
      }

      id = R.id.segment_stations_container;
      LinearLayout segmentStationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (segmentStationsContainer == null) {
        break missingId;
      }

      id = R.id.segment_stay_on_same_vehicle;
      TextView segmentStayOnSameVehicle = ViewBindings.findChildViewById(rootView, id);
      if (segmentStayOnSameVehicle == null) {
        break missingId;
      }

      id = R.id.segment_support_line_info;
      TextView segmentSupportLineInfo = ViewBindings.findChildViewById(rootView, id);
      if (segmentSupportLineInfo == null) {
        break missingId;
      }

      id = R.id.segment_time_to_next_station;
      TextView segmentTimeToNextStation = ViewBindings.findChildViewById(rootView, id);
      if (segmentTimeToNextStation == null) {
        break missingId;
      }

      id = R.id.segment_towards;
      TextView segmentTowards = ViewBindings.findChildViewById(rootView, id);
      if (segmentTowards == null) {
        break missingId;
      }

      // Both the towards text and its container are required, each under its own id.
      id = R.id.segment_towards_container;
      RelativeLayout segmentTowardsContainer = ViewBindings.findChildViewById(rootView, id);
      if (segmentTowardsContainer == null) {
        break missingId;
      }

      // The root cast needs a LinearLayout and runs only after all fifteen lookups succeed.
      return new PtRouteDescriptionItemBinding((LinearLayout) rootView, emptyTextSeparator,
          segmentArriveTime, segmentDepartTime, segmentIcon, segmentLineName, segmentLineView,
          segmentPlatform, segmentStartStation, segmentStationTimeInfo, segmentStationsContainer,
          segmentStayOnSameVehicle, segmentSupportLineInfo, segmentTimeToNextStation,
          segmentTowards, segmentTowardsContainer);
    }
    // Example message: "Missing required view with ID: <package>:id/segment_platform".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
