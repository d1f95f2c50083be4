package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.utils.TightTextView;

/**
 * Binding for a departure row in pt_vehicles_list_item, built from Material components and a
 * TightTextView; all eleven views must exist.
 */
public final class PtVehiclesListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView bicycleIcon;

  @NonNull
  public final MaterialTextView departureTime;

  @NonNull
  public final MaterialTextView departureTimeUnit;

  @NonNull
  public final MaterialDivider materialDivider;

  @NonNull
  public final MaterialTextView routeDestination;

  @NonNull
  public final MaterialTextView routeLineName;

  @NonNull
  public final TightTextView status;

  /**
   * Flow is a ConstraintLayout helper, yet it is a View with its own id and is required like the
   * visible views.
   */
  @NonNull
  public final Flow titleFlow;

  /**
   * A nested ConstraintLayout, distinct from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout topViewsContainer;

  @NonNull
  public final ShapeableImageView vehicleIcon;

  @NonNull
  public final ShapeableImageView wheelchairIcon;

  /**
   * Parameters follow the alphabetical order of the ids; four share MaterialTextView and three
   * ShapeableImageView, so a swapped argument still compiles.
   */
  private PtVehiclesListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView bicycleIcon, @NonNull MaterialTextView departureTime,
      @NonNull MaterialTextView departureTimeUnit, @NonNull MaterialDivider materialDivider,
      @NonNull MaterialTextView routeDestination, @NonNull MaterialTextView routeLineName,
      @NonNull TightTextView status, @NonNull Flow titleFlow,
      @NonNull ConstraintLayout topViewsContainer, @NonNull ShapeableImageView vehicleIcon,
      @NonNull ShapeableImageView wheelchairIcon) {
    this.rootView = rootView;
    this.bicycleIcon = bicycleIcon;
    this.departureTime = departureTime;
    this.departureTimeUnit = departureTimeUnit;
    this.materialDivider = materialDivider;
    this.routeDestination = routeDestination;
    this.routeLineName = routeLineName;
    this.status = status;
    this.titleFlow = titleFlow;
    this.topViewsContainer = topViewsContainer;
    this.vehicleIcon = vehicleIcon;
    this.wheelchairIcon = wheelchairIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PtVehiclesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtVehiclesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the row itself; parent, if given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.pt_vehicles_list_item, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PtVehiclesListItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    // Lookups stop at the first miss; with bicycle_icon and status both absent only bicycle_icon
    // is reported.
    missingId: {
      id = R.id.bicycle_icon;
      ShapeableImageView bicycleIcon = ViewBindings.findChildViewById(rootView, id);
      if (bicycleIcon == null) {
        break missingId;
      }

      id = R.id.departure_time;
      MaterialTextView departureTime = ViewBindings.findChildViewById(rootView, id);
      if (departureTime == null) {
        break missingId;
      }

      id = R.id.departure_time_unit;
      MaterialTextView departureTimeUnit = ViewBindings.findChildViewById(rootView, id);
      if (departureTimeUnit == null) {
        break missingId;
      }

      id = R.id.material_divider;
      MaterialDivider materialDivider = ViewBindings.findChildViewById(rootView, id);
      if (materialDivider == null) {
        break missingId;
      }

      id = R.id.route_destination;
      MaterialTextView routeDestination = ViewBindings.findChildViewById(rootView, id);
      if (routeDestination == null) {
        break missingId;
      }

      id = R.id.route_line_name;
      MaterialTextView routeLineName = ViewBindings.findChildViewById(rootView, id);
      if (routeLineName == null) {
        break missingId;
      }

      id = R.id.status;
      // The view under this id must be a TightTextView or a subclass, or the assignment throws
      // ClassCastException.
      TightTextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.title_flow;
      Flow titleFlow = ViewBindings.findChildViewById(rootView, id);
      if (titleFlow == null) {
        break missingId;
      }

      id = R.id.top_views_container;
      ConstraintLayout topViewsContainer = ViewBindings.findChildViewById(rootView, id);
      if (topViewsContainer == null) {
        break missingId;
      }

      id = R.id.vehicle_icon;
      ShapeableImageView vehicleIcon = ViewBindings.findChildViewById(rootView, id);
      if (vehicleIcon == null) {
        break missingId;
      }

      id = R.id.wheelchair_icon;
      ShapeableImageView wheelchairIcon = ViewBindings.findChildViewById(rootView, id);
      if (wheelchairIcon == null) {
        break missingId;
      }

      // The cast runs last, so a wrong root type shows up only after every child was found.
      return new PtVehiclesListItemBinding((ConstraintLayout) rootView, bicycleIcon, departureTime,
          departureTimeUnit, materialDivider, routeDestination, routeLineName, status, titleFlow,
          topViewsContainer, vehicleIcon, wheelchairIcon);
    }
    // Example: "Missing required view with ID: <package>:id/wheelchair_icon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
