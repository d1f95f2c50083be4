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
 * Binding for head_up_display_type_3. It has no arrival time and no flag icon, and bind requires
 * all of the remaining views.
 */
public final class HeadUpDisplayType3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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
   * The nested speed limit binding, built from the speed_limit view.
   */
  @NonNull
  public final HudSpeedLimitSignBinding speedLimit;

  @NonNull
  public final TextView speedUnit;

  @NonNull
  public final ImageView turnIcon;

  private HeadUpDisplayType3Binding(@NonNull ConstraintLayout rootView, @NonNull TextView distance,
      @NonNull TextView distanceUnit, @NonNull Guideline guideline,
      @NonNull ConstraintLayout leftContainer, @NonNull ConstraintLayout rightContainer,
      @NonNull TextView speed, @NonNull HudSpeedLimitSignBinding speedLimit,
      @NonNull TextView speedUnit, @NonNull ImageView turnIcon) {
    this.rootView = rootView;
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
  public static HeadUpDisplayType3Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadUpDisplayType3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done here rather than by the inflater. A true attachToParent with a null parent
    // throws from addView.
    View root = inflater.inflate(R.layout.head_up_display_type_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadUpDisplayType3Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookup order decides which id is reported when more than one is absent.
    missingId: {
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
      // Only the root of the included sign layout is found here, and the nested bind wraps it.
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

      // The cast fails unless the layout's root is a ConstraintLayout.
      return new HeadUpDisplayType3Binding((ConstraintLayout) rootView, distance, distanceUnit,
          guideline, leftContainer, rightContainer, speed, binding_speedLimit, speedUnit, turnIcon);
    }
    // Turns the numeric id into a readable name such as package:id/distance.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
