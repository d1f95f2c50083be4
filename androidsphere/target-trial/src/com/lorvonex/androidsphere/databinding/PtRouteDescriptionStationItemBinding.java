package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Binding for one station name row in pt_route_description_station_item; its root is a
 * ConstraintLayout.
 */
public final class PtRouteDescriptionStationItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView segmentStationName;

  private PtRouteDescriptionStationItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView segmentStationName) {
    this.rootView = rootView;
    this.segmentStationName = segmentStationName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PtRouteDescriptionStationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not applied until it is
    // placed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtRouteDescriptionStationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pt_route_description_station_item, parent, false);
    if (attachToParent) {
      // attachToParent requires a non-null parent, otherwise addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PtRouteDescriptionStationItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.segment_station_name;
      TextView segmentStationName = ViewBindings.findChildViewById(rootView, id);
      if (segmentStationName == null) {
        break missingId;
      }

      // Cast fails with ClassCastException for any root other than a ConstraintLayout.
      return new PtRouteDescriptionStationItemBinding((ConstraintLayout) rootView, segmentStationName
          );
    }
    // The resource name has the form "<package>:id/segment_station_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
