package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.tabs.TabLayout;
import com.lorvonex.androidsphere.R;

/**
 * Binding for public_transport_vehicle_view. The root and the header are both ConstraintLayouts,
 * and all eleven child views are required.
 */
public final class PublicTransportVehicleViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bicycleIcon;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView routeDestination;

  @NonNull
  public final TextView routeLineName;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageView vehicleIcon;

  @NonNull
  public final ViewPager2 vehiclesPager;

  @NonNull
  public final ImageView wheelchairIcon;

  private PublicTransportVehicleViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bicycleIcon, @NonNull MaterialDivider divider,
      @NonNull MaterialButton exitButton, @NonNull ConstraintLayout header,
      @NonNull ProgressBar progressBar, @NonNull TextView routeDestination,
      @NonNull TextView routeLineName, @NonNull TabLayout tabLayout,
      @NonNull ImageView vehicleIcon, @NonNull ViewPager2 vehiclesPager,
      @NonNull ImageView wheelchairIcon) {
    this.rootView = rootView;
    this.bicycleIcon = bicycleIcon;
    this.divider = divider;
    this.exitButton = exitButton;
    this.header = header;
    this.progressBar = progressBar;
    this.routeDestination = routeDestination;
    this.routeLineName = routeLineName;
    this.tabLayout = tabLayout;
    this.vehicleIcon = vehicleIcon;
    this.vehiclesPager = vehiclesPager;
    this.wheelchairIcon = wheelchairIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicTransportVehicleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublicTransportVehicleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind receives the ConstraintLayout itself.
    View root = inflater.inflate(R.layout.public_transport_vehicle_view, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicTransportVehicleViewBinding bind(@NonNull View rootView) {
    // Each lookup sets id before searching, so a break leaves the failing ID in place for the
    // error message.
    int id;
    missingId: {
      id = R.id.bicycle_icon;
      ImageView bicycleIcon = ViewBindings.findChildViewById(rootView, id);
      if (bicycleIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.exit_button;
      MaterialButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The progressBar ID is also looked up by PublicTransportRoutesActivityBinding. The search
      // here covers only this root's descendants, so the two do not collide.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.route_destination;
      TextView routeDestination = ViewBindings.findChildViewById(rootView, id);
      if (routeDestination == null) {
        break missingId;
      }

      id = R.id.route_line_name;
      TextView routeLineName = ViewBindings.findChildViewById(rootView, id);
      if (routeLineName == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.vehicle_icon;
      ImageView vehicleIcon = ViewBindings.findChildViewById(rootView, id);
      if (vehicleIcon == null) {
        break missingId;
      }

      id = R.id.vehicles_pager;
      ViewPager2 vehiclesPager = ViewBindings.findChildViewById(rootView, id);
      if (vehiclesPager == null) {
        break missingId;
      }

      id = R.id.wheelchair_icon;
      ImageView wheelchairIcon = ViewBindings.findChildViewById(rootView, id);
      if (wheelchairIcon == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. Header is a separate child ConstraintLayout,
      // not the root.
      return new PublicTransportVehicleViewBinding((ConstraintLayout) rootView, bicycleIcon,
          divider, exitButton, header, progressBar, routeDestination, routeLineName, tabLayout,
          vehicleIcon, vehiclesPager, wheelchairIcon);
    }
    // Throws on the first missing view instead of building a binding with null fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
