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
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for a color-picker list item: a color icon, a divider and a text view under a
 * ConstraintLayout root.
 */
public final class SettingsListItemColorPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView colorIcon;

  @NonNull
  public final MaterialDivider settingsDivider;

  @NonNull
  public final MaterialTextView settingsText;

  private SettingsListItemColorPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView colorIcon, @NonNull MaterialDivider settingsDivider,
      @NonNull MaterialTextView settingsText) {
    this.rootView = rootView;
    this.colorIcon = colorIcon;
    this.settingsDivider = settingsDivider;
    this.settingsText = settingsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListItemColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies layout params to the root even when attachToParent is false.
   */
  @NonNull
  public static SettingsListItemColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the item root; a RecyclerView row must not be
    // added to its parent by hand.
    View root = inflater.inflate(R.layout.settings_list_item_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsListItemColorPickerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookup order decides which id the error names when several are missing: icon, then
      // divider, then text.
      id = R.id.color_icon;
      ShapeableImageView colorIcon = ViewBindings.findChildViewById(rootView, id);
      if (colorIcon == null) {
        break missingId;
      }

      id = R.id.settings_divider;
      MaterialDivider settingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (settingsDivider == null) {
        break missingId;
      }

      id = R.id.settings_text;
      MaterialTextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here after all three views were found.
      return new SettingsListItemColorPickerBinding((ConstraintLayout) rootView, colorIcon,
          settingsDivider, settingsText);
    }
    // The error names the resource, such as its package, type and entry, rather than the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
