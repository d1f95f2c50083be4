package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.lorvonex.androidsphere.R;

/**
 * Binds whats_new_image_list_item, whose root is a MaterialCardView rather than a
 * ConstraintLayout.
 */
public final class WhatsNewImageListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ShapeableImageView whatsNewImage;

  private WhatsNewImageListItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ShapeableImageView whatsNewImage) {
    this.rootView = rootView;
    this.whatsNewImage = whatsNewImage;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewImageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The item is left detached with no parent, so it gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewImageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so bind receives the card itself and not the parent.
    View root = inflater.inflate(R.layout.whats_new_image_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewImageListItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.whats_new_image;
      ShapeableImageView whatsNewImage = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a MaterialCardView.
      return new WhatsNewImageListItemBinding((MaterialCardView) rootView, whatsNewImage);
    }
    // Only the image lookup can lead here, so the message always names whats_new_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
