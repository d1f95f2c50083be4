package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for a switch row: title, description, switch and divider under a ConstraintLayout root.
 */
public final class SettingsListItemSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView settingsDescription;

  @NonNull
  public final MaterialDivider settingsDivider;

  @NonNull
  public final MaterialSwitch settingsSwitch;

  @NonNull
  public final MaterialTextView settingsText;

  private SettingsListItemSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView settingsDescription, @NonNull MaterialDivider settingsDivider,
      @NonNull MaterialSwitch settingsSwitch, @NonNull MaterialTextView settingsText) {
    this.rootView = rootView;
    this.settingsDescription = settingsDescription;
    this.settingsDivider = settingsDivider;
    this.settingsSwitch = settingsSwitch;
    this.settingsText = settingsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListItemSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the parent must be non-null; otherwise the parent only supplies
   * layout params.
   */
  @NonNull
  public static SettingsListItemSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned root is the row itself, not the parent.
    View root = inflater.inflate(R.layout.settings_list_item_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsListItemSwitchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.settings_description;
      MaterialTextView settingsDescription = ViewBindings.findChildViewById(rootView, id);
      if (settingsDescription == null) {
        break missingId;
      }

      id = R.id.settings_divider;
      MaterialDivider settingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (settingsDivider == null) {
        break missingId;
      }

      // Switch lookup comes third, so a missing switch is reported only when description and
      // divider are present.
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

      // A root that is not a ConstraintLayout fails this cast with a ClassCastException.
      return new SettingsListItemSwitchBinding((ConstraintLayout) rootView, settingsDescription,
          settingsDivider, settingsSwitch, settingsText);
    }
    // Only the first missing id in order is named in the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
