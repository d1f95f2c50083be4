package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of the settings_list_item_switch_options_list layout. Each field is resolved
 * once in bind and is never null afterwards.
 */
public final class SettingsListItemSwitchOptionsListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final MaterialDivider settingsDivider;

  @NonNull
  public final MaterialTextView settingsOptionListSelected;

  @NonNull
  public final MaterialSwitch settingsSwitch;

  @NonNull
  public final MaterialTextView settingsText;

  @NonNull
  public final ConstraintLayout switchContainer;

  @NonNull
  public final MaterialTextView switchText;

  private SettingsListItemSwitchOptionsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull MaterialDivider settingsDivider,
      @NonNull MaterialTextView settingsOptionListSelected,
      @NonNull MaterialSwitch settingsSwitch, @NonNull MaterialTextView settingsText,
      @NonNull ConstraintLayout switchContainer, @NonNull MaterialTextView switchText) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.settingsDivider = settingsDivider;
    this.settingsOptionListSelected = settingsOptionListSelected;
    this.settingsSwitch = settingsSwitch;
    this.settingsText = settingsText;
    this.switchContainer = switchContainer;
    this.switchText = switchText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListItemSwitchOptionsListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsListItemSwitchOptionsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets fitting layout params. The root is added by hand,
    // so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_list_item_switch_options_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsListItemSwitchOptionsListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching. The first missing view exits the block, so the
    // exception names exactly that view and later views are not searched.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.settings_divider;
      MaterialDivider settingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (settingsDivider == null) {
        break missingId;
      }

      id = R.id.settings_option_list_selected;
      MaterialTextView settingsOptionListSelected = ViewBindings.findChildViewById(rootView, id);
      if (settingsOptionListSelected == null) {
        break missingId;
      }

      id = R.id.settings_switch;
      MaterialSwitch settingsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSwitch == null) {
        break missingId;
      }

      id = R.id.settings_text;
      MaterialTextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      id = R.id.switch_container;
      ConstraintLayout switchContainer = ViewBindings.findChildViewById(rootView, id);
      if (switchContainer == null) {
        break missingId;
      }

      id = R.id.switch_text;
      MaterialTextView switchText = ViewBindings.findChildViewById(rootView, id);
      if (switchText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a ConstraintLayout.
      return new SettingsListItemSwitchOptionsListBinding((ConstraintLayout) rootView, guideline,
          settingsDivider, settingsOptionListSelected, settingsSwitch, settingsText, switchContainer,
          switchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
