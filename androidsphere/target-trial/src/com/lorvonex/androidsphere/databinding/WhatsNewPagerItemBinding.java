package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binds one page of whats_new_pager_item. All three child views must be present or bind throws.
 */
public final class WhatsNewPagerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView description;

  @NonNull
  public final ShapeableImageView screenshot;

  @NonNull
  public final MaterialTextView title;

  private WhatsNewPagerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView description, @NonNull ShapeableImageView screenshot,
      @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.screenshot = screenshot;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the page without a parent, so its layout params are not computed against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater must not attach, or it would return the parent and the cast in bind would fail.
    View root = inflater.inflate(R.layout.whats_new_pager_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewPagerItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    missingId: {
      // Lookups run in this order, so if both description and title are absent, only description
      // is reported.
      id = R.id.description;
      MaterialTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.screenshot;
      ShapeableImageView screenshot = ViewBindings.findChildViewById(rootView, id);
      if (screenshot == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout's root is a ConstraintLayout.
      return new WhatsNewPagerItemBinding((ConstraintLayout) rootView, description, screenshot,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
