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
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for a plain settings row: icon, title, description, selected-option text, guideline and
 * divider.
 */
public final class SettingsListItemSimpleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final MaterialTextView settingsDescription;

  @NonNull
  public final MaterialDivider settingsDivider;

  @NonNull
  public final ShapeableImageView settingsIcon;

  @NonNull
  public final MaterialTextView settingsOptionListSelected;

  @NonNull
  public final MaterialTextView settingsText;

  private SettingsListItemSimpleBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull MaterialTextView settingsDescription,
      @NonNull MaterialDivider settingsDivider, @NonNull ShapeableImageView settingsIcon,
      @NonNull MaterialTextView settingsOptionListSelected, @NonNull MaterialTextView settingsText) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.settingsDescription = settingsDescription;
    this.settingsDivider = settingsDivider;
    this.settingsIcon = settingsIcon;
    this.settingsOptionListSelected = settingsOptionListSelected;
    this.settingsText = settingsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListItemSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent lends layout params; the view is added to it only when attachToParent is
   * true, and a null parent then throws.
   */
  @NonNull
  public static SettingsListItemSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the returned view equal to the row root.
    View root = inflater.inflate(R.layout.settings_list_item_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsListItemSimpleBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Every view, the guideline included, is required; removing any one makes bind throw rather
      // than leave a null field.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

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

      id = R.id.settings_icon;
      ShapeableImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      // Lookup order only decides which id the error names when several are missing.
      id = R.id.settings_option_list_selected;
      MaterialTextView settingsOptionListSelected = ViewBindings.findChildViewById(rootView, id);
      if (settingsOptionListSelected == null) {
        break missingId;
      }

      id = R.id.settings_text;
      MaterialTextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      // Reached only when all six views exist; the root must still be a ConstraintLayout or the
      // cast throws.
      return new SettingsListItemSimpleBinding((ConstraintLayout) rootView, guideline,
          settingsDescription, settingsDivider, settingsIcon, settingsOptionListSelected,
          settingsText);
    }
    // The message reports the resource name of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
