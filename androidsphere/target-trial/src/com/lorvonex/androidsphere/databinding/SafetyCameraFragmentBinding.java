package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Typed references to the views of safety_camera_fragment. All of them are required, so a binding
 * never holds a null field.
 */
public final class SafetyCameraFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView addedToDatabaseText;

  @NonNull
  public final MaterialTextView addedToDatabaseValue;

  @NonNull
  public final MaterialTextView cameraStatusText;

  @NonNull
  public final MaterialTextView cameraStatusValue;

  @NonNull
  public final MaterialTextView drivingDirectionText;

  @NonNull
  public final MaterialTextView drivingDirectionValue;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final MaterialDivider horizontalDivider;

  @NonNull
  public final MaterialTextView locationText;

  @NonNull
  public final MaterialTextView locationValue;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ShapeableImageView safetyCameraImage;

  @NonNull
  public final MaterialTextView safetyCameraType;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final MaterialTextView speedLimitUnit;

  @NonNull
  public final MaterialTextView speedLimitValue;

  @NonNull
  public final MaterialTextView towardsText;

  @NonNull
  public final MaterialTextView towardsValue;

  @NonNull
  public final MaterialDivider verticalDivider;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private SafetyCameraFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView addedToDatabaseText,
      @NonNull MaterialTextView addedToDatabaseValue, @NonNull MaterialTextView cameraStatusText,
      @NonNull MaterialTextView cameraStatusValue, @NonNull MaterialTextView drivingDirectionText,
      @NonNull MaterialTextView drivingDirectionValue, @NonNull MaterialButton exitButton,
      @NonNull MaterialDivider horizontalDivider, @NonNull MaterialTextView locationText,
      @NonNull MaterialTextView locationValue, @NonNull ProgressBar progressBar,
      @NonNull ShapeableImageView safetyCameraImage, @NonNull MaterialTextView safetyCameraType,
      @NonNull NestedScrollView scrollContainer, @NonNull MaterialTextView speedLimitUnit,
      @NonNull MaterialTextView speedLimitValue, @NonNull MaterialTextView towardsText,
      @NonNull MaterialTextView towardsValue, @NonNull MaterialDivider verticalDivider) {
    this.rootView = rootView;
    this.addedToDatabaseText = addedToDatabaseText;
    this.addedToDatabaseValue = addedToDatabaseValue;
    this.cameraStatusText = cameraStatusText;
    this.cameraStatusValue = cameraStatusValue;
    this.drivingDirectionText = drivingDirectionText;
    this.drivingDirectionValue = drivingDirectionValue;
    this.exitButton = exitButton;
    this.horizontalDivider = horizontalDivider;
    this.locationText = locationText;
    this.locationValue = locationValue;
    this.progressBar = progressBar;
    this.safetyCameraImage = safetyCameraImage;
    this.safetyCameraType = safetyCameraType;
    this.scrollContainer = scrollContainer;
    this.speedLimitUnit = speedLimitUnit;
    this.speedLimitValue = speedLimitValue;
    this.towardsText = towardsText;
    this.towardsValue = towardsValue;
    this.verticalDivider = verticalDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SafetyCameraFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params to the inflater. Attaching is done separately with
   * addView so the returned root is always the layout root. attachToParent with a null parent
   * throws a NullPointerException.
   */
  @NonNull
  public static SafetyCameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.safety_camera_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated safety_camera_fragment root and fails on the first required view it
   * cannot find.
   */
  @NonNull
  public static SafetyCameraFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Order matters only for the error: when several views are missing, the id reported is the
    // first one in this sequence.
    missingId: {
      id = R.id.added_to_database_text;
      MaterialTextView addedToDatabaseText = ViewBindings.findChildViewById(rootView, id);
      if (addedToDatabaseText == null) {
        break missingId;
      }

      id = R.id.added_to_database_value;
      MaterialTextView addedToDatabaseValue = ViewBindings.findChildViewById(rootView, id);
      if (addedToDatabaseValue == null) {
        break missingId;
      }

      id = R.id.camera_status_text;
      MaterialTextView cameraStatusText = ViewBindings.findChildViewById(rootView, id);
      if (cameraStatusText == null) {
        break missingId;
      }

      id = R.id.camera_status_value;
      MaterialTextView cameraStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (cameraStatusValue == null) {
        break missingId;
      }

      id = R.id.driving_direction_text;
      MaterialTextView drivingDirectionText = ViewBindings.findChildViewById(rootView, id);
      if (drivingDirectionText == null) {
        break missingId;
      }

      id = R.id.driving_direction_value;
      MaterialTextView drivingDirectionValue = ViewBindings.findChildViewById(rootView, id);
      if (drivingDirectionValue == null) {
        break missingId;
      }

      // The exit_button id also exists in other layouts with a different view class. The lookup's
      // generic return is cast to MaterialButton on assignment, so this layout must declare that
      // id as a MaterialButton or a ClassCastException occurs here rather than a missing-view
      // error.
      id = R.id.exit_button;
      MaterialButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.horizontal_divider;
      MaterialDivider horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.location_text;
      MaterialTextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.location_value;
      MaterialTextView locationValue = ViewBindings.findChildViewById(rootView, id);
      if (locationValue == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.safety_camera_image;
      ShapeableImageView safetyCameraImage = ViewBindings.findChildViewById(rootView, id);
      if (safetyCameraImage == null) {
        break missingId;
      }

      id = R.id.safety_camera_type;
      MaterialTextView safetyCameraType = ViewBindings.findChildViewById(rootView, id);
      if (safetyCameraType == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.speed_limit_unit;
      MaterialTextView speedLimitUnit = ViewBindings.findChildViewById(rootView, id);
      if (speedLimitUnit == null) {
        break missingId;
      }

      id = R.id.speed_limit_value;
      MaterialTextView speedLimitValue = ViewBindings.findChildViewById(rootView, id);
      if (speedLimitValue == null) {
        break missingId;
      }

      id = R.id.towards_text;
      MaterialTextView towardsText = ViewBindings.findChildViewById(rootView, id);
      if (towardsText == null) {
        break missingId;
      }

      id = R.id.towards_value;
      MaterialTextView towardsValue = ViewBindings.findChildViewById(rootView, id);
      if (towardsValue == null) {
        break missingId;
      }

      id = R.id.vertical_divider;
      MaterialDivider verticalDivider = ViewBindings.findChildViewById(rootView, id);
      if (verticalDivider == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or the cast throws a ClassCastException.
      return new SafetyCameraFragmentBinding((ConstraintLayout) rootView, addedToDatabaseText,
          addedToDatabaseValue, cameraStatusText, cameraStatusValue, drivingDirectionText,
          drivingDirectionValue, exitButton, horizontalDivider, locationText, locationValue,
          progressBar, safetyCameraImage, safetyCameraType, scrollContainer, speedLimitUnit,
          speedLimitValue, towardsText, towardsValue, verticalDivider);
    }
    // getResourceName throws Resources.NotFoundException instead if the id does not resolve in
    // rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
