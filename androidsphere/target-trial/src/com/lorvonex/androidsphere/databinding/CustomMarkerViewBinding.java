package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Binding for custom_marker_view. Here markerView is the root layout itself, so it and getRoot
 * return the same object.
 */
public final class CustomMarkerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView markerImage;

  @NonNull
  public final TextView markerText;

  @NonNull
  public final LinearLayout markerView;

  private CustomMarkerViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView markerImage,
      @NonNull TextView markerText, @NonNull LinearLayout markerView) {
    this.rootView = rootView;
    this.markerImage = markerImage;
    this.markerText = markerText;
    this.markerView = markerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomMarkerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomMarkerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays false here so the inflated root keeps the parent's layout parameters. The
    // explicit addView does the attaching.
    View root = inflater.inflate(R.layout.custom_marker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomMarkerViewBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.marker_image;
      ImageView markerImage = ViewBindings.findChildViewById(rootView, id);
      if (markerImage == null) {
        break missingId;
      }

      id = R.id.marker_text;
      TextView markerText = ViewBindings.findChildViewById(rootView, id);
      if (markerText == null) {
        break missingId;
      }

      // The root is not looked up by ID, because findChildViewById searches only below the root.
      // The cast reference is reused instead.
      LinearLayout markerView = (LinearLayout) rootView;

      return new CustomMarkerViewBinding((LinearLayout) rootView, markerImage, markerText,
          markerView);
    }
    // Only a failed lookup gets here. The label and this local share a name, which Java allows
    // because labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
