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
 * Typed access to the seventeen child views of one video_logs_list_item card. bind requires the
 * root to be a MaterialCardView.
 */
public final class VideoLogsListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final ImageView departureIcon;

  @NonNull
  public final TextView departureText;

  @NonNull
  public final ImageView destinationIcon;

  @NonNull
  public final TextView destinationText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ProgressBar itemProgressBar;

  @NonNull
  public final MaterialButton lockButton;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ShapeableImageView previewImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final TextView sizeText;

  @NonNull
  public final MaterialButton statusButton;

  @NonNull
  public final TextView statusText;

  private VideoLogsListItemBinding(@NonNull MaterialCardView rootView, @NonNull ImageView checkbox,
      @NonNull MaterialButton deleteButton, @NonNull ImageView departureIcon,
      @NonNull TextView departureText, @NonNull ImageView destinationIcon,
      @NonNull TextView destinationText, @NonNull TextView durationText,
      @NonNull ProgressBar itemProgressBar, @NonNull MaterialButton lockButton,
      @NonNull TextView name, @NonNull ImageView playIcon,
      @NonNull ShapeableImageView previewImage, @NonNull ProgressBar progressBar,
      @NonNull MaterialButton saveButton, @NonNull TextView sizeText,
      @NonNull MaterialButton statusButton, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.deleteButton = deleteButton;
    this.departureIcon = departureIcon;
    this.departureText = departureText;
    this.destinationIcon = destinationIcon;
    this.destinationText = destinationText;
    this.durationText = durationText;
    this.itemProgressBar = itemProgressBar;
    this.lockButton = lockButton;
    this.name = name;
    this.playIcon = playIcon;
    this.previewImage = previewImage;
    this.progressBar = progressBar;
    this.saveButton = saveButton;
    this.sizeText = sizeText;
    this.statusButton = statusButton;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoLogsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoLogsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added to parent only when attachToParent is true. In that case
    // parent must be non-null.
    View root = inflater.inflate(R.layout.video_logs_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoLogsListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this fixed order. Only the first missing id is reported, even if later ones
    // are missing too.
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

      id = R.id.departure_icon;
      ImageView departureIcon = ViewBindings.findChildViewById(rootView, id);
      if (departureIcon == null) {
        break missingId;
      }

      id = R.id.departure_text;
      TextView departureText = ViewBindings.findChildViewById(rootView, id);
      if (departureText == null) {
        break missingId;
      }

      id = R.id.destination_icon;
      ImageView destinationIcon = ViewBindings.findChildViewById(rootView, id);
      if (destinationIcon == null) {
        break missingId;
      }

      id = R.id.destination_text;
      TextView destinationText = ViewBindings.findChildViewById(rootView, id);
      if (destinationText == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      // item_progress_bar and progress_bar are separate views, and both must exist.
      id = R.id.item_progress_bar;
      ProgressBar itemProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (itemProgressBar == null) {
        break missingId;
      }

      id = R.id.lock_button;
      MaterialButton lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ShapeableImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // findChildViewById searches only below rootView. A progress_bar id elsewhere in the
      // activity is therefore not picked up.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.size_text;
      TextView sizeText = ViewBindings.findChildViewById(rootView, id);
      if (sizeText == null) {
        break missingId;
      }

      id = R.id.status_button;
      MaterialButton statusButton = ViewBindings.findChildViewById(rootView, id);
      if (statusButton == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a MaterialCardView.
      return new VideoLogsListItemBinding((MaterialCardView) rootView, checkbox, deleteButton,
          departureIcon, departureText, destinationIcon, destinationText, durationText,
          itemProgressBar, lockButton, name, playIcon, previewImage, progressBar, saveButton,
          sizeText, statusButton, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
