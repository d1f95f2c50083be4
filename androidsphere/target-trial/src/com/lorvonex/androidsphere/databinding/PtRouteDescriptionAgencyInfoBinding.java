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
 * Binding for pt_route_description_agency_info, holding the single agencyInfo text view under a
 * ConstraintLayout root.
 */
public final class PtRouteDescriptionAgencyInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agencyInfo;

  private PtRouteDescriptionAgencyInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agencyInfo) {
    this.rootView = rootView;
    this.agencyInfo = agencyInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PtRouteDescriptionAgencyInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtRouteDescriptionAgencyInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pt_route_description_agency_info, parent, false);
    // Requires a non-null parent; the view is added after a detached inflate so the inflated root,
    // not parent, reaches bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PtRouteDescriptionAgencyInfoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.agency_info;
      TextView agencyInfo = ViewBindings.findChildViewById(rootView, id);
      if (agencyInfo == null) {
        break missingId;
      }

      return new PtRouteDescriptionAgencyInfoBinding((ConstraintLayout) rootView, agencyInfo);
    }
    // id still holds the lookup that failed, giving a message like "Missing required view with ID:
    // <package>:id/agency_info".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
