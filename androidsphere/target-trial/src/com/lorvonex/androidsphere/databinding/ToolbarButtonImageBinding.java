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
 * toolbarButtonContainer is the root FrameLayout itself, not a child. Only button is searched.
 */
public final class ToolbarButtonImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final FrameLayout toolbarButtonContainer;

  private ToolbarButtonImageBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton button,
      @NonNull FrameLayout toolbarButtonContainer) {
    this.rootView = rootView;
    this.button = button;
    this.toolbarButtonContainer = toolbarButtonContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarButtonImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarButtonImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching and then added to the parent only when asked. That
    // case needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_button_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarButtonImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // button is the only view searched, so it is the only id the exception can name.
      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Resolved from the root after the search, so a wrong root type fails with
      // ClassCastException, not with the missing-view error.
      FrameLayout toolbarButtonContainer = (FrameLayout) rootView;

      return new ToolbarButtonImageBinding((FrameLayout) rootView, button, toolbarButtonContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
