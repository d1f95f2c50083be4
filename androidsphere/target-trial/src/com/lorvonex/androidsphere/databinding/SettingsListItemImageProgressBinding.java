package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
 * Binding for a list item with an image, badge text, progress bar, icon, texts and a divider. All
 * eight views are required.
 */
public final class SettingsListItemImageProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView badgeText;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout imageBadgeProgressContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialTextView settingsDescription;

  @NonNull
  public final MaterialDivider settingsDivider;

  @NonNull
  public final ShapeableImageView settingsIcon;

  @NonNull
  public final MaterialTextView settingsText;

  private SettingsListItemImageProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView badgeText, @NonNull ImageView image,
      @NonNull ConstraintLayout imageBadgeProgressContainer, @NonNull ProgressBar progressBar,
      @NonNull MaterialTextView settingsDescription, @NonNull MaterialDivider settingsDivider,
      @NonNull ShapeableImageView settingsIcon, @NonNull MaterialTextView settingsText) {
    this.rootView = rootView;
    this.badgeText = badgeText;
    this.image = image;
    this.imageBadgeProgressContainer = imageBadgeProgressContainer;
    this.progressBar = progressBar;
    this.settingsDescription = settingsDescription;
    this.settingsDivider = settingsDivider;
    this.settingsIcon = settingsIcon;
    this.settingsText = settingsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListItemImageProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If parent is given it only supplies layout params unless attachToParent is true; with true and
   * a null parent, addView throws.
   */
  @NonNull
  public static SettingsListItemImageProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned root equal to the layout's own root view.
    View root = inflater.inflate(R.layout.settings_list_item_image_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binding fails as soon as any of the eight ids is absent, so no field is ever left null.
   */
  @NonNull
  public static SettingsListItemImageProgressBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.badge_text;
      MaterialTextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Lookups search the whole subtree, so views nested in this container are found the same way
      // as direct children.
      id = R.id.image_badge_progress_container;
      ConstraintLayout imageBadgeProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageBadgeProgressContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This id is settingsDescription and the text below uses settingsText. They are separate ids
      // from settings_description and settings_text in other item layouts, and the layout must
      // keep these exact names.
      id = R.id.settingsDescription;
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

      id = R.id.settingsText;
      MaterialTextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds; a non-ConstraintLayout root throws
      // ClassCastException.
      return new SettingsListItemImageProgressBinding((ConstraintLayout) rootView, badgeText, image,
          imageBadgeProgressContainer, progressBar, settingsDescription, settingsDivider,
          settingsIcon, settingsText);
    }
    // Only the first missing id in lookup order appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
