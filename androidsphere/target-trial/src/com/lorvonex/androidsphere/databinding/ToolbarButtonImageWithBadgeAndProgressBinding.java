package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of the toolbar_button_image_with_badge_and_progress layout. Once bind returns,
 * every field is non-null and lives in the same view tree as the root.
 */
public final class ToolbarButtonImageWithBadgeAndProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ConstraintLayout toolbarButtonContainer;

  private ToolbarButtonImageWithBadgeAndProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView badgeText, @NonNull ImageView image, @NonNull ProgressBar progressBar,
      @NonNull ConstraintLayout toolbarButtonContainer) {
    this.rootView = rootView;
    this.badgeText = badgeText;
    this.image = image;
    this.progressBar = progressBar;
    this.toolbarButtonContainer = toolbarButtonContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarButtonImageWithBadgeAndProgressBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarButtonImageWithBadgeAndProgressBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply the layout params. The
    // add is done separately so that the returned root is always the layout's own view.
    View root = inflater.inflate(R.layout.toolbar_button_image_with_badge_and_progress, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarButtonImageWithBadgeAndProgressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // After each lookup, id holds the id just searched for. A break therefore leaves id naming the
    // first view that was not found.
    missingId: {
      id = R.id.badge_text;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The container is the root itself rather than a child. findChildViewById only searches
      // below the root, so the root is cast here instead. A root that is not a ConstraintLayout
      // fails with a ClassCastException.
      ConstraintLayout toolbarButtonContainer = (ConstraintLayout) rootView;

      return new ToolbarButtonImageWithBadgeAndProgressBinding((ConstraintLayout) rootView,
          badgeText, image, progressBar, toolbarButtonContainer);
    }
    // Only the first missing view in lookup order is reported, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
