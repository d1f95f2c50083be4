package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for R.layout.route_item_horizontal_list. Its four child IDs reuse names from route_item,
 * but bind searches only under the root it is given, so the layouts do not interfere.
 */
public final class RouteItemHorizontalListBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout routeDescriptionContainer;

  @NonNull
  public final HorizontalScrollView routeDescriptionScrollContainer;

  @NonNull
  public final TextView tripDuration;

  @NonNull
  public final TextView tripTimeInterval;

  private RouteItemHorizontalListBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout routeDescriptionContainer,
      @NonNull HorizontalScrollView routeDescriptionScrollContainer, @NonNull TextView tripDuration,
      @NonNull TextView tripTimeInterval) {
    this.rootView = rootView;
    this.routeDescriptionContainer = routeDescriptionContainer;
    this.routeDescriptionScrollContainer = routeDescriptionScrollContainer;
    this.tripDuration = tripDuration;
    this.tripTimeInterval = tripTimeInterval;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteItemHorizontalListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteItemHorizontalListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false, so the returned view is the inflated card rather than parent.
    View root = inflater.inflate(R.layout.route_item_horizontal_list, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteItemHorizontalListBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order matters only for the error. The first null breaks out with id still set to that
    // view's ID.
    missingId: {
      id = R.id.route_description_container;
      LinearLayout routeDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.route_description_scroll_container;
      HorizontalScrollView routeDescriptionScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionScrollContainer == null) {
        break missingId;
      }

      id = R.id.trip_duration;
      TextView tripDuration = ViewBindings.findChildViewById(rootView, id);
      if (tripDuration == null) {
        break missingId;
      }

      id = R.id.trip_time_interval;
      TextView tripTimeInterval = ViewBindings.findChildViewById(rootView, id);
      if (tripTimeInterval == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a MaterialCardView.
      return new RouteItemHorizontalListBinding((MaterialCardView) rootView,
          routeDescriptionContainer, routeDescriptionScrollContainer, tripDuration, tripTimeInterval);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
