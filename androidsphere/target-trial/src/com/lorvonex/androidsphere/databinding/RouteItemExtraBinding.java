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

/**
 * Six required children of R.layout.route_item_extra under a LinearLayout root. bind throws rather
 * than leave any field null.
 */
public final class RouteItemExtraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView transportMeanExtraIcon;

  @NonNull
  public final ImageView transportMeanExtraSeparator;

  @NonNull
  public final TextView transportMeanExtraText;

  @NonNull
  public final TextView transportTravelExtraTimeUnit;

  @NonNull
  public final TextView transportTravelExtraTimeValue;

  @NonNull
  public final RelativeLayout transportTravelTimeExtraContainer;

  private RouteItemExtraBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView transportMeanExtraIcon, @NonNull ImageView transportMeanExtraSeparator,
      @NonNull TextView transportMeanExtraText, @NonNull TextView transportTravelExtraTimeUnit,
      @NonNull TextView transportTravelExtraTimeValue, @NonNull RelativeLayout transportTravelTimeExtraContainer) {
    this.rootView = rootView;
    this.transportMeanExtraIcon = transportMeanExtraIcon;
    this.transportMeanExtraSeparator = transportMeanExtraSeparator;
    this.transportMeanExtraText = transportMeanExtraText;
    this.transportTravelExtraTimeUnit = transportTravelExtraTimeUnit;
    this.transportTravelExtraTimeValue = transportTravelExtraTimeValue;
    this.transportTravelTimeExtraContainer = transportTravelTimeExtraContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteItemExtraBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteItemExtraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the inflated view itself rather than parent.
    // Attaching happens only after the whole hierarchy exists.
    View root = inflater.inflate(R.layout.route_item_extra, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteItemExtraBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup. When a lookup returns null, the break leaves the offending
    // ID in id for the message below.
    missingId: {
      id = R.id.transport_mean_extra_icon;
      ImageView transportMeanExtraIcon = ViewBindings.findChildViewById(rootView, id);
      if (transportMeanExtraIcon == null) {
        break missingId;
      }

      id = R.id.transport_mean_extra_separator;
      ImageView transportMeanExtraSeparator = ViewBindings.findChildViewById(rootView, id);
      if (transportMeanExtraSeparator == null) {
        break missingId;
      }

      id = R.id.transport_mean_extra_text;
      TextView transportMeanExtraText = ViewBindings.findChildViewById(rootView, id);
      if (transportMeanExtraText == null) {
        break missingId;
      }

      id = R.id.transport_travel_extra_time_unit;
      TextView transportTravelExtraTimeUnit = ViewBindings.findChildViewById(rootView, id);
      if (transportTravelExtraTimeUnit == null) {
        break missingId;
      }

      id = R.id.transport_travel_extra_time_value;
      TextView transportTravelExtraTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (transportTravelExtraTimeValue == null) {
        break missingId;
      }

      id = R.id.transport_travel_time_extra_container;
      RelativeLayout transportTravelTimeExtraContainer = ViewBindings.findChildViewById(rootView, id);
      if (transportTravelTimeExtraContainer == null) {
        break missingId;
      }

      // ClassCastException if the root of the layout is not a LinearLayout.
      return new RouteItemExtraBinding((LinearLayout) rootView, transportMeanExtraIcon,
          transportMeanExtraSeparator, transportMeanExtraText, transportTravelExtraTimeUnit,
          transportTravelExtraTimeValue, transportTravelTimeExtraContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
