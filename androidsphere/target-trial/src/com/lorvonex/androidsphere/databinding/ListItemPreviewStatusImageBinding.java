package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.lorvonex.androidsphere.R;

/**
 * Holds typed references to the views of list_item_preview_status_image. Every field is non-null,
 * because bind throws rather than build an instance with a view missing.
 */
public final class ListItemPreviewStatusImageBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final ProgressBar imageProgress;

  @NonNull
  public final ProgressBar itemProgressBar;

  @NonNull
  public final ShapeableImageView previewImage;

  @NonNull
  public final MaterialButton statusButton;

  @NonNull
  public final TextView text;

  /**
   * Private, so instances come only from bind, which has already checked each view.
   */
  private ListItemPreviewStatusImageBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView checkbox, @NonNull MaterialButton deleteButton,
      @NonNull ProgressBar imageProgress, @NonNull ProgressBar itemProgressBar,
      @NonNull ShapeableImageView previewImage, @NonNull MaterialButton statusButton,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.deleteButton = deleteButton;
    this.imageProgress = imageProgress;
    this.itemProgressBar = itemProgressBar;
    this.previewImage = previewImage;
    this.statusButton = statusButton;
    this.text = text;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPreviewStatusImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML have nothing to build layout
    // params from, so they are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPreviewStatusImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build matching layout params without
    // attaching the view. Attaching happens below, only when asked. attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.list_item_preview_status_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPreviewStatusImageBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up. A break therefore leaves it on the first missing
    // view in this order, and the message below names that view.
    missingId: {
      id = R.id.checkbox;
      ImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.delete_button;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.image_progress;
      ProgressBar imageProgress = ViewBindings.findChildViewById(rootView, id);
      if (imageProgress == null) {
        break missingId;
      }

      id = R.id.item_progress_bar;
      ProgressBar itemProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (itemProgressBar == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ShapeableImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.status_button;
      MaterialButton statusButton = ViewBindings.findChildViewById(rootView, id);
      if (statusButton == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or the cast throws ClassCastException.
      return new ListItemPreviewStatusImageBinding((MaterialCardView) rootView, checkbox,
          deleteButton, imageProgress, itemProgressBar, previewImage, statusButton, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
