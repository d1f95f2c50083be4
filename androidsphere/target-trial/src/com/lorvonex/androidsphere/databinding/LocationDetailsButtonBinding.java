package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvonex.androidsphere.R;

/**
 * Binding for location_details_button: a FrameLayout root wrapping one required button.
 */
public final class LocationDetailsButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton detailsButton;

  private LocationDetailsButtonBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton detailsButton) {
    this.rootView = rootView;
    this.detailsButton = detailsButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationDetailsButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationDetailsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached here, so a parent's layout params still apply. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.location_details_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationDetailsButtonBinding bind(@NonNull View rootView) {
    int id;
    // If the button is missing, id still holds its id, and that id becomes the exception text.
    missingId: {
      id = R.id.details_button;
      MaterialButton detailsButton = ViewBindings.findChildViewById(rootView, id);
      if (detailsButton == null) {
        break missingId;
      }

      // A root other than a FrameLayout throws ClassCastException here.
      return new LocationDetailsButtonBinding((FrameLayout) rootView, detailsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
