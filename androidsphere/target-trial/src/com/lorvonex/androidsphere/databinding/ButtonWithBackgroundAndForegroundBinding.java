package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.button_with_background_and_foreground. It needs a FrameLayout root
 * and two ImageViews, background_view and foreground_view.
 */
public final class ButtonWithBackgroundAndForegroundBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final ImageView foregroundView;

  private ButtonWithBackgroundAndForegroundBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundView, @NonNull ImageView foregroundView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.foregroundView = foregroundView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonWithBackgroundAndForegroundBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonWithBackgroundAndForegroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the layout itself is returned. Attaching afterwards
    // keeps the parent's layout params.
    View root = inflater.inflate(R.layout.button_with_background_and_foreground, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonWithBackgroundAndForegroundBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by id.
    int id;
    missingId: {
      // background_view is checked first, so its id is the one reported when both views are
      // missing.
      ImageView backgroundView = ViewBindings.findChildViewById(rootView, R.id.background_view);
      if (backgroundView == null) {
        id = R.id.background_view;
        break missingId;
      }
      ImageView foregroundView = ViewBindings.findChildViewById(rootView, R.id.foreground_view);
      if (foregroundView == null) {
        id = R.id.foreground_view;
        break missingId;
      }
      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new ButtonWithBackgroundAndForegroundBinding((FrameLayout) rootView, backgroundView,
          foregroundView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
