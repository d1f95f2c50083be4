package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for public_transport_vehicle_list_item, rooted at a LinearLayout. All six child views
 * are required.
 */
public final class PublicTransportVehicleListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout itemLine;

  /**
   * lineCircle is typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View lineCircle;

  @NonNull
  public final MaterialDivider materialDivider;

  @NonNull
  public final MaterialTextView stopDepartureTime;

  @NonNull
  public final MaterialTextView stopName;

  @NonNull
  public final MaterialTextView stopStatus;

  private PublicTransportVehicleListItemBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout itemLine, @NonNull View lineCircle,
      @NonNull MaterialDivider materialDivider, @NonNull MaterialTextView stopDepartureTime,
      @NonNull MaterialTextView stopName, @NonNull MaterialTextView stopStatus) {
    this.rootView = rootView;
    this.itemLine = itemLine;
    this.lineCircle = lineCircle;
    this.materialDivider = materialDivider;
    this.stopDepartureTime = stopDepartureTime;
    this.stopName = stopName;
    this.stopStatus = stopStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicTransportVehicleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublicTransportVehicleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the LinearLayout root is returned itself. The parent, if given,
    // only shapes its layout params.
    View root = inflater.inflate(R.layout.public_transport_vehicle_list_item, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicTransportVehicleListItemBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view. When several are missing, the
    // error names only the first.
    int id;
    missingId: {
      id = R.id.item_line;
      FrameLayout itemLine = ViewBindings.findChildViewById(rootView, id);
      if (itemLine == null) {
        break missingId;
      }

      id = R.id.line_circle;
      View lineCircle = ViewBindings.findChildViewById(rootView, id);
      if (lineCircle == null) {
        break missingId;
      }

      id = R.id.material_divider;
      MaterialDivider materialDivider = ViewBindings.findChildViewById(rootView, id);
      if (materialDivider == null) {
        break missingId;
      }

      id = R.id.stop_departure_time;
      MaterialTextView stopDepartureTime = ViewBindings.findChildViewById(rootView, id);
      if (stopDepartureTime == null) {
        break missingId;
      }

      id = R.id.stop_name;
      MaterialTextView stopName = ViewBindings.findChildViewById(rootView, id);
      if (stopName == null) {
        break missingId;
      }

      id = R.id.stop_status;
      MaterialTextView stopStatus = ViewBindings.findChildViewById(rootView, id);
      if (stopStatus == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout, or this cast throws ClassCastException.
      return new PublicTransportVehicleListItemBinding((LinearLayout) rootView, itemLine,
          lineCircle, materialDivider, stopDepartureTime, stopName, stopStatus);
    }
    // Reached only through a break, with id still holding the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
