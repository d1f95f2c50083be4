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

import com.google.android.material.imageview.ShapeableImageView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for head_up_display_type_2. Unlike type 1 it has a flag icon and no left container. All
 * fields are required.
 */
public final class HeadUpDisplayType2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView arrivalTime;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView distanceUnit;

  /**
   * A ShapeableImageView in this layout, not a plain ImageView.
   */
  @NonNull
  public final ShapeableImageView flagIcon;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout rightContainer;

  @NonNull
  public final TextView speed;

  @NonNull
  public final HudSpeedLimitSignBinding speedLimit;

  @NonNull
  public final TextView speedUnit;

  @NonNull
  public final ImageView turnIcon;

  private HeadUpDisplayType2Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView arrivalTime, @NonNull TextView distance, @NonNull TextView distanceUnit,
      @NonNull ShapeableImageView flagIcon, @NonNull Guideline guideline,
      @NonNull ConstraintLayout rightContainer, @NonNull TextView speed,
      @NonNull HudSpeedLimitSignBinding speedLimit, @NonNull TextView speedUnit,
      @NonNull ImageView turnIcon) {
    this.rootView = rootView;
    this.arrivalTime = arrivalTime;
    this.distance = distance;
    this.distanceUnit = distanceUnit;
    this.flagIcon = flagIcon;
    this.guideline = guideline;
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
  public static HeadUpDisplayType2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params apply and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadUpDisplayType2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation. With attachToParent true the parent must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.head_up_display_type_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadUpDisplayType2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The first missing view ends the search, so later ids are never checked or reported.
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

      id = R.id.flag_icon;
      // The lookup is typed, so an id bound to a different view class fails with a cast error, not
      // this check.
      ShapeableImageView flagIcon = ViewBindings.findChildViewById(rootView, id);
      if (flagIcon == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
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
      // Kept as a View until HudSpeedLimitSignBinding.bind wraps it, which happens before
      // speed_unit is checked.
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

      // The root cast requires the layout's top view to be a ConstraintLayout.
      return new HeadUpDisplayType2Binding((ConstraintLayout) rootView, arrivalTime, distance,
          distanceUnit, flagIcon, guideline, rightContainer, speed, binding_speedLimit, speedUnit,
          turnIcon);
    }
    // Reports a name such as package:id/flag_icon, not the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
