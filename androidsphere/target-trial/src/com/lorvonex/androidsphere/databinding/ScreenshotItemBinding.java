package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.lorvonex.androidsphere.R;

/**
 * Typed references to the five views of one screenshot_item card. The card itself is the root, not
 * one of the fields.
 */
public final class ScreenshotItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView openLog;

  @NonNull
  public final ShapeableImageView previewImage;

  private ScreenshotItemBinding(@NonNull MaterialCardView rootView, @NonNull ImageView checkbox,
      @NonNull ImageView deleteIcon, @NonNull TextView name, @NonNull ImageView openLog,
      @NonNull ShapeableImageView previewImage) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.deleteIcon = deleteIcon;
    this.name = name;
    this.openLog = openLog;
    this.previewImage = previewImage;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenshotItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent without attaching gives the card layout params from that container.
   * Attaching here with a null parent throws a NullPointerException.
   */
  @NonNull
  public static ScreenshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.screenshot_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenshotItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // With several views missing, only the first in this order is named.
    missingId: {
      id = R.id.checkbox;
      ImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.open_log;
      ImageView openLog = ViewBindings.findChildViewById(rootView, id);
      if (openLog == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ShapeableImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or this cast throws a ClassCastException.
      return new ScreenshotItemBinding((MaterialCardView) rootView, checkbox, deleteIcon, name,
          openLog, previewImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
