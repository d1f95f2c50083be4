package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the fifteen child views of R.layout.route_item under a MaterialCardView root. All are
 * required. bind fails on the first one absent, so a layout variant that drops any of them cannot
 * be bound with this class.
 */
public final class RouteItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout routeDescriptionContainer;

  @NonNull
  public final HorizontalScrollView routeDescriptionScrollContainer;

  @NonNull
  public final ImageView transportMeanIcon;

  @NonNull
  public final ImageView transportMeanSeparator;

  @NonNull
  public final TextView transportMeanText;

  @NonNull
  public final RelativeLayout transportTravelTimeContainer;

  @NonNull
  public final TextView transportTravelTimeUnit;

  @NonNull
  public final TextView transportTravelTimeValue;

  @NonNull
  public final TextView tripChanges;

  @NonNull
  public final TextView tripDuration;

  @NonNull
  public final TextView tripFare;

  @NonNull
  public final TextView tripFrequency;

  @NonNull
  public final TextView tripTimeInterval;

  @NonNull
  public final TextView tripWalkDistTime;

  @NonNull
  public final TextView tripWarning;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private RouteItemBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout routeDescriptionContainer,
      @NonNull HorizontalScrollView routeDescriptionScrollContainer,
      @NonNull ImageView transportMeanIcon, @NonNull ImageView transportMeanSeparator,
      @NonNull TextView transportMeanText, @NonNull RelativeLayout transportTravelTimeContainer,
      @NonNull TextView transportTravelTimeUnit, @NonNull TextView transportTravelTimeValue,
      @NonNull TextView tripChanges, @NonNull TextView tripDuration, @NonNull TextView tripFare,
      @NonNull TextView tripFrequency, @NonNull TextView tripTimeInterval,
      @NonNull TextView tripWalkDistTime, @NonNull TextView tripWarning) {
    this.rootView = rootView;
    this.routeDescriptionContainer = routeDescriptionContainer;
    this.routeDescriptionScrollContainer = routeDescriptionScrollContainer;
    this.transportMeanIcon = transportMeanIcon;
    this.transportMeanSeparator = transportMeanSeparator;
    this.transportMeanText = transportMeanText;
    this.transportTravelTimeContainer = transportTravelTimeContainer;
    this.transportTravelTimeUnit = transportTravelTimeUnit;
    this.transportTravelTimeValue = transportTravelTimeValue;
    this.tripChanges = tripChanges;
    this.tripDuration = tripDuration;
    this.tripFare = tripFare;
    this.tripFrequency = tripFrequency;
    this.tripTimeInterval = tripTimeInterval;
    this.tripWalkDistTime = tripWalkDistTime;
    this.tripWarning = tripWarning;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from. The root card's
    // layout_ attributes are not applied until a parent supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when attaching, so the returned view is the card, not parent. parent
    // still supplies the layout params.
    View root = inflater.inflate(R.layout.route_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID before the lookup. Breaking out of the labeled block skips the
    // constructor and leaves id at the first view not found. Lookups search below rootView, not
    // rootView itself.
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

      id = R.id.transport_mean_icon;
      ImageView transportMeanIcon = ViewBindings.findChildViewById(rootView, id);
      if (transportMeanIcon == null) {
        break missingId;
      }

      id = R.id.transport_mean_separator;
      ImageView transportMeanSeparator = ViewBindings.findChildViewById(rootView, id);
      if (transportMeanSeparator == null) {
        break missingId;
      }

      id = R.id.transport_mean_text;
      TextView transportMeanText = ViewBindings.findChildViewById(rootView, id);
      if (transportMeanText == null) {
        break missingId;
      }

      id = R.id.transport_travel_time_container;
      RelativeLayout transportTravelTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (transportTravelTimeContainer == null) {
        break missingId;
      }

      id = R.id.transport_travel_time_unit;
      TextView transportTravelTimeUnit = ViewBindings.findChildViewById(rootView, id);
      if (transportTravelTimeUnit == null) {
        break missingId;
      }

      id = R.id.transport_travel_time_value;
      TextView transportTravelTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (transportTravelTimeValue == null) {
        break missingId;
      }

      id = R.id.trip_changes;
      TextView tripChanges = ViewBindings.findChildViewById(rootView, id);
      if (tripChanges == null) {
        break missingId;
      }

      id = R.id.trip_duration;
      TextView tripDuration = ViewBindings.findChildViewById(rootView, id);
      if (tripDuration == null) {
        break missingId;
      }

      id = R.id.trip_fare;
      TextView tripFare = ViewBindings.findChildViewById(rootView, id);
      if (tripFare == null) {
        break missingId;
      }

      id = R.id.trip_frequency;
      TextView tripFrequency = ViewBindings.findChildViewById(rootView, id);
      if (tripFrequency == null) {
        break missingId;
      }

      id = R.id.trip_time_interval;
      TextView tripTimeInterval = ViewBindings.findChildViewById(rootView, id);
      if (tripTimeInterval == null) {
        break missingId;
      }

      id = R.id.trip_walk_dist_time;
      TextView tripWalkDistTime = ViewBindings.findChildViewById(rootView, id);
      if (tripWalkDistTime == null) {
        break missingId;
      }

      id = R.id.trip_warning;
      TextView tripWarning = ViewBindings.findChildViewById(rootView, id);
      if (tripWarning == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a MaterialCardView.
      return new RouteItemBinding((MaterialCardView) rootView, routeDescriptionContainer,
          routeDescriptionScrollContainer, transportMeanIcon, transportMeanSeparator,
          transportMeanText, transportTravelTimeContainer, transportTravelTimeUnit,
          transportTravelTimeValue, tripChanges, tripDuration, tripFare, tripFrequency,
          tripTimeInterval, tripWalkDistTime, tripWarning);
    }
    // Turns the numeric ID into its resource name, in package:id/name form such as
    // ...:id/trip_fare. The error then names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
