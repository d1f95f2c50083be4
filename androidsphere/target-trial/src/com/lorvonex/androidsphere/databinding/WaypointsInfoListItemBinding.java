package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.waypoints_info_list_item. Only bind creates it, and bind throws
 * before construction if any of the twelve child views is missing, so every field is non-null for
 * the object's whole life.
 */
public final class WaypointsInfoListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardContainer;

  @NonNull
  public final MaterialButton dragHandler;

  @NonNull
  public final LinearLayout nextWaypointInfoContainer;

  @NonNull
  public final MaterialButton removeButton;

  @NonNull
  public final MaterialTextView travelInfoNextWaypoint;

  @NonNull
  public final MaterialTextView waypointDescription;

  @NonNull
  public final ShapeableImageView waypointIcon;

  @NonNull
  public final MaterialTextView waypointText;

  @NonNull
  public final MaterialCardView weatherCard;

  @NonNull
  public final ShapeableImageView weatherIcon;

  @NonNull
  public final MaterialTextView weatherTemperature;

  @NonNull
  public final MaterialTextView weatherTemperatureUnit;

  /**
   * Private so that bind is the only way in. It stores the views without checking them, because
   * bind already has.
   */
  private WaypointsInfoListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardContainer, @NonNull MaterialButton dragHandler,
      @NonNull LinearLayout nextWaypointInfoContainer, @NonNull MaterialButton removeButton,
      @NonNull MaterialTextView travelInfoNextWaypoint,
      @NonNull MaterialTextView waypointDescription, @NonNull ShapeableImageView waypointIcon,
      @NonNull MaterialTextView waypointText, @NonNull MaterialCardView weatherCard,
      @NonNull ShapeableImageView weatherIcon, @NonNull MaterialTextView weatherTemperature,
      @NonNull MaterialTextView weatherTemperatureUnit) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.dragHandler = dragHandler;
    this.nextWaypointInfoContainer = nextWaypointInfoContainer;
    this.removeButton = removeButton;
    this.travelInfoNextWaypoint = travelInfoNextWaypoint;
    this.waypointDescription = waypointDescription;
    this.waypointIcon = waypointIcon;
    this.waypointText = waypointText;
    this.weatherCard = weatherCard;
    this.weatherIcon = weatherIcon;
    this.weatherTemperature = weatherTemperature;
    this.weatherTemperatureUnit = weatherTemperatureUnit;
  }

  /**
   * Returns the concrete ConstraintLayout, so callers need no cast. bind has already cast the
   * root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaypointsInfoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes get no parent-built layout params, and the
    // view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaypointsInfoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns this layout's root and not the parent. The
    // parent still supplies layout params. Attaching is a separate addView, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.waypoints_info_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaypointsInfoListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, so when several views are missing, the error names the first one
    // in this order. A view that is present but of another class fails with ClassCastException
    // instead.
    missingId: {
      id = R.id.card_container;
      MaterialCardView cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.drag_handler;
      MaterialButton dragHandler = ViewBindings.findChildViewById(rootView, id);
      if (dragHandler == null) {
        break missingId;
      }

      id = R.id.next_waypoint_info_container;
      LinearLayout nextWaypointInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextWaypointInfoContainer == null) {
        break missingId;
      }

      id = R.id.remove_button;
      MaterialButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.travel_info_next_waypoint;
      MaterialTextView travelInfoNextWaypoint = ViewBindings.findChildViewById(rootView, id);
      if (travelInfoNextWaypoint == null) {
        break missingId;
      }

      id = R.id.waypoint_description;
      MaterialTextView waypointDescription = ViewBindings.findChildViewById(rootView, id);
      if (waypointDescription == null) {
        break missingId;
      }

      id = R.id.waypoint_icon;
      ShapeableImageView waypointIcon = ViewBindings.findChildViewById(rootView, id);
      if (waypointIcon == null) {
        break missingId;
      }

      id = R.id.waypoint_text;
      MaterialTextView waypointText = ViewBindings.findChildViewById(rootView, id);
      if (waypointText == null) {
        break missingId;
      }

      id = R.id.weather_card;
      MaterialCardView weatherCard = ViewBindings.findChildViewById(rootView, id);
      if (weatherCard == null) {
        break missingId;
      }

      id = R.id.weather_icon;
      ShapeableImageView weatherIcon = ViewBindings.findChildViewById(rootView, id);
      if (weatherIcon == null) {
        break missingId;
      }

      id = R.id.weather_temperature;
      MaterialTextView weatherTemperature = ViewBindings.findChildViewById(rootView, id);
      if (weatherTemperature == null) {
        break missingId;
      }

      id = R.id.weather_temperature_unit;
      MaterialTextView weatherTemperatureUnit = ViewBindings.findChildViewById(rootView, id);
      if (weatherTemperatureUnit == null) {
        break missingId;
      }

      // The layout root must itself be a ConstraintLayout, or this cast throws after every child
      // was found.
      return new WaypointsInfoListItemBinding((ConstraintLayout) rootView, cardContainer,
          dragHandler, nextWaypointInfoContainer, removeButton, travelInfoNextWaypoint,
          waypointDescription, waypointIcon, waypointText, weatherCard, weatherIcon,
          weatherTemperature, weatherTemperatureUnit);
    }
    // getResourceName turns the int id into its package:id/name form, so the message names the
    // view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
