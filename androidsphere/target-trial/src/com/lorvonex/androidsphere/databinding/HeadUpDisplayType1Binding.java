package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Binding for head_up_display_type_1. Every field is required, and bind throws if any view is
 * absent.
 */
public final class HeadUpDisplayType1Binding implements ViewBinding {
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
  public final ConstraintLayout leftContainer;

  @NonNull
  public final ConstraintLayout rightContainer;

  @NonNull
  public final TextView speed;

  /**
   * A nested binding over the speed_limit view, not a view itself.
   */
  @NonNull
  public final HudSpeedLimitSignBinding speedLimit;

  @NonNull
  public final TextView speedUnit;

  @NonNull
  public final ImageView turnIcon;

  private HeadUpDisplayType1Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView arrivalTime, @NonNull TextView distance, @NonNull TextView distanceUnit,
      @NonNull Guideline guideline, @NonNull ConstraintLayout leftContainer,
      @NonNull ConstraintLayout rightContainer, @NonNull TextView speed,
      @NonNull HudSpeedLimitSignBinding speedLimit, @NonNull TextView speedUnit,
      @NonNull ImageView turnIcon) {
    this.rootView = rootView;
    this.arrivalTime = arrivalTime;
    this.distance = distance;
    this.distanceUnit = distanceUnit;
    this.guideline = guideline;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.speed = speed;
    this.speedLimit = speedLimit;
    this.speedUnit = speedUnit;
    this.turnIcon = turnIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadUpDisplayType1Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root keeps its own layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadUpDisplayType1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params and the view is added by hand. With
    // attachToParent true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.head_up_display_type_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadUpDisplayType1Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in this fixed order, so only the first absent id is reported even when several
    // are missing.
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

      id = R.id.left_container;
      ConstraintLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.right_container;
      ConstraintLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = R.id.speed;
      TextView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.speed_limit;
      // Looked up as a plain View, then wrapped by HudSpeedLimitSignBinding.bind before the
      // remaining lookups run.
      View speedLimit = ViewBindings.findChildViewById(rootView, id);
      if (speedLimit == null) {
        break missingId;
      }
      HudSpeedLimitSignBinding binding_speedLimit = HudSpeedLimitSignBinding.bind(speedLimit);

      id = R.id.speed_unit;
      TextView speedUnit = ViewBindings.findChildViewById(rootView, id);
      if (speedUnit == null) {
        break missingId;
      }

      id = R.id.turn_icon;
      ImageView turnIcon = ViewBindings.findChildViewById(rootView, id);
      if (turnIcon == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new HeadUpDisplayType1Binding((ConstraintLayout) rootView, arrivalTime, distance,
          distanceUnit, guideline, leftContainer, rightContainer, speed, binding_speedLimit,
          speedUnit, turnIcon);
    }
    // The message uses the full resource name, for example package:id/turn_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
