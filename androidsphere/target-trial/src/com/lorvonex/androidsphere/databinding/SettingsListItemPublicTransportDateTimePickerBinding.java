package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.lorvonex.androidsphere.R;

/**
 * Binding for the date/time picker row: a toggle group, three positional buttons, now, date and
 * time buttons.
 */
public final class SettingsListItemPublicTransportDateTimePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButtonToggleGroup buttonsContainer;

  @NonNull
  public final Button dateButton;

  @NonNull
  public final Button leftButton;

  @NonNull
  public final Button middleButton;

  @NonNull
  public final Button nowButton;

  @NonNull
  public final Button rightButton;

  @NonNull
  public final Button timeButton;

  private SettingsListItemPublicTransportDateTimePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButtonToggleGroup buttonsContainer, @NonNull Button dateButton,
      @NonNull Button leftButton, @NonNull Button middleButton, @NonNull Button nowButton,
      @NonNull Button rightButton, @NonNull Button timeButton) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.dateButton = dateButton;
    this.leftButton = leftButton;
    this.middleButton = middleButton;
    this.nowButton = nowButton;
    this.rightButton = rightButton;
    this.timeButton = timeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListItemPublicTransportDateTimePickerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent throws from addView; with a parent and false, the
   * parent only shapes layout params.
   */
  @NonNull
  public static SettingsListItemPublicTransportDateTimePickerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation so the returned view is the row root, which bind then casts.
    View root = inflater.inflate(R.layout.settings_list_item_public_transport_date_time_picker,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsListItemPublicTransportDateTimePickerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Buttons are found by id anywhere under the root. Moving them into or out of the toggle
      // group does not change binding, only removing or renaming them does.
      id = R.id.buttons_container;
      MaterialButtonToggleGroup buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.date_button;
      Button dateButton = ViewBindings.findChildViewById(rootView, id);
      if (dateButton == null) {
        break missingId;
      }

      id = R.id.left_button;
      Button leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.middle_button;
      Button middleButton = ViewBindings.findChildViewById(rootView, id);
      if (middleButton == null) {
        break missingId;
      }

      id = R.id.now_button;
      Button nowButton = ViewBindings.findChildViewById(rootView, id);
      if (nowButton == null) {
        break missingId;
      }

      id = R.id.right_button;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.time_button;
      Button timeButton = ViewBindings.findChildViewById(rootView, id);
      if (timeButton == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout fails this cast even with all seven views
      // present.
      return new SettingsListItemPublicTransportDateTimePickerBinding((ConstraintLayout) rootView,
          buttonsContainer, dateButton, leftButton, middleButton, nowButton, rightButton,
          timeButton);
    }
    // The message names only the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
