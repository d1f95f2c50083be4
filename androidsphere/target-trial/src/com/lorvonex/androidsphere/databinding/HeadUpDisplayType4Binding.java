package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.lorvonex.androidsphere.R;

/**
 * Binding for head_up_display_type_4. A PointerSpeedometer inside its own container replaces the
 * speed and unit text views, and every field is required.
 */
public final class HeadUpDisplayType4Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView arrivalTime;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView distanceUnit;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final HudSpeedLimitSignBinding speedLimit;

  /**
   * A third-party speedometer view from the speedviewlib library.
   */
  @NonNull
  public final PointerSpeedometer speedView;

  @NonNull
  public final FrameLayout speedViewContainer;

  @NonNull
  public final ImageView turnIcon;

  private HeadUpDisplayType4Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView arrivalTime, @NonNull TextView distance, @NonNull TextView distanceUnit,
      @NonNull Guideline guideline, @NonNull HudSpeedLimitSignBinding speedLimit,
      @NonNull PointerSpeedometer speedView, @NonNull FrameLayout speedViewContainer,
      @NonNull ImageView turnIcon) {
    this.rootView = rootView;
    this.arrivalTime = arrivalTime;
    this.distance = distance;
    this.distanceUnit = distanceUnit;
    this.guideline = guideline;
    this.speedLimit = speedLimit;
    this.speedView = speedView;
    this.speedViewContainer = speedViewContainer;
    this.turnIcon = turnIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadUpDisplayType4Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadUpDisplayType4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. If attachToParent is true, parent must be non-null,
    // or addView throws.
    View root = inflater.inflate(R.layout.head_up_display_type_4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadUpDisplayType4Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Ids are checked in this order, and the first missing one is the only one named.
    missingId: {
      id = R.id.arrival_time;
      TextView arrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (arrivalTime == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.distance_unit;
      TextView distanceUnit = ViewBindings.findChildViewById(rootView, id);
      if (distanceUnit == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.speed_limit;
      // Bound through HudSpeedLimitSignBinding.bind before the speedometer lookups run.
      View speedLimit = ViewBindings.findChildViewById(rootView, id);
      if (speedLimit == null) {
        break missingId;
      }
      HudSpeedLimitSignBinding binding_speedLimit = HudSpeedLimitSignBinding.bind(speedLimit);

      id = R.id.speed_view;
      // The typed lookup assumes speed_view is a PointerSpeedometer in the layout.
      PointerSpeedometer speedView = ViewBindings.findChildViewById(rootView, id);
      if (speedView == null) {
        break missingId;
      }

      id = R.id.speed_view_container;
      FrameLayout speedViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (speedViewContainer == null) {
        break missingId;
      }

      id = R.id.turn_icon;
      ImageView turnIcon = ViewBindings.findChildViewById(rootView, id);
      if (turnIcon == null) {
        break missingId;
      }

      // Requires the layout's root to be a ConstraintLayout, or the cast throws.
      return new HeadUpDisplayType4Binding((ConstraintLayout) rootView, arrivalTime, distance,
          distanceUnit, guideline, binding_speedLimit, speedView, speedViewContainer, turnIcon);
    }
    // The message names the resource, for example package:id/speed_view_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
