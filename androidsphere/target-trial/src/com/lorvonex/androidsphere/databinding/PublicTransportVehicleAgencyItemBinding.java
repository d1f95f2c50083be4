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
 * Binding for public_transport_vehicle_agency_item. The root must be a ConstraintLayout holding a
 * TextView with the agency_name ID.
 */
public final class PublicTransportVehicleAgencyItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agencyName;

  private PublicTransportVehicleAgencyItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agencyName) {
    this.rootView = rootView;
    this.agencyName = agencyName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicTransportVehicleAgencyItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublicTransportVehicleAgencyItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item root for bind to cast. Attaching happens
    // afterwards, and only on request.
    View root = inflater.inflate(R.layout.public_transport_vehicle_agency_item, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicTransportVehicleAgencyItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.agency_name;
      TextView agencyName = ViewBindings.findChildViewById(rootView, id);
      if (agencyName == null) {
        break missingId;
      }

      return new PublicTransportVehicleAgencyItemBinding((ConstraintLayout) rootView, agencyName);
    }
    // The message carries the resource name of the missing ID rather than its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
