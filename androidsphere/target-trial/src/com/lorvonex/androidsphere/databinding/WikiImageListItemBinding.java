package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Binds wiki_image_list_item. Here the root layout also carries the wikiImageListItem id.
 */
public final class WikiImageListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView wikiImage;

  @NonNull
  public final Button wikiImageDescription;

  /**
   * This is the same object as getRoot(), not a separate child.
   */
  @NonNull
  public final ConstraintLayout wikiImageListItem;

  @NonNull
  public final ProgressBar wikiImageProgress;

  private WikiImageListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView wikiImage, @NonNull Button wikiImageDescription,
      @NonNull ConstraintLayout wikiImageListItem, @NonNull ProgressBar wikiImageProgress) {
    this.rootView = rootView;
    this.wikiImage = wikiImage;
    this.wikiImageDescription = wikiImageDescription;
    this.wikiImageListItem = wikiImageListItem;
    this.wikiImageProgress = wikiImageProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WikiImageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WikiImageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater must not attach; otherwise bind would be given the parent and the root cast
    // would not hold.
    View root = inflater.inflate(R.layout.wiki_image_list_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WikiImageListItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    missingId: {
      // Children are checked in this order, and the first missing one ends the lookups.
      id = R.id.wiki_image;
      ImageView wikiImage = ViewBindings.findChildViewById(rootView, id);
      if (wikiImage == null) {
        break missingId;
      }

      id = R.id.wiki_image_description;
      Button wikiImageDescription = ViewBindings.findChildViewById(rootView, id);
      if (wikiImageDescription == null) {
        break missingId;
      }

      // The id belongs to the root, so it is taken by cast instead of a lookup. The lookups search
      // only below the root. id is left unchanged, so a failure on progress still names the
      // progress id.
      ConstraintLayout wikiImageListItem = (ConstraintLayout) rootView;

      id = R.id.wiki_image_progress;
      ProgressBar wikiImageProgress = ViewBindings.findChildViewById(rootView, id);
      if (wikiImageProgress == null) {
        break missingId;
      }

      // Passes the root twice, once as the binding root and once as wikiImageListItem.
      return new WikiImageListItemBinding((ConstraintLayout) rootView, wikiImage,
          wikiImageDescription, wikiImageListItem, wikiImageProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
