/*
 * Finds the exit button and the image list in image_list_activity and holds them with the root.
 * Control runs from inflate to bind, which returns a binding only after both lookups succeed and
 * throws otherwise.
 */
package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Binds image_list_activity: the full-screen image list and its exit button.
 */
public final class ImageListActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton exitButton;

  @NonNull
  public final RecyclerView imageList;

  /**
   * Only bind calls this, so every field is non-null once the object exists.
   */
  private ImageListActivityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton exitButton, @NonNull RecyclerView imageList) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.imageList = imageList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is created detached and without parent-supplied layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true, then attaches by hand; a
    // true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.image_list_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageListActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order, exit button first, so when both views are missing the message names
    // exit_button.
    missingId: {
      id = R.id.exit_button;
      ImageButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.image_list;
      RecyclerView imageList = ViewBindings.findChildViewById(rootView, id);
      if (imageList == null) {
        break missingId;
      }

      return new ImageListActivityBinding((ConstraintLayout) rootView, exitButton, imageList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
