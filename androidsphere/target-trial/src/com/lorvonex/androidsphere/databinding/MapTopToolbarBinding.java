package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.search.SearchBar;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of the map_top_toolbar layout. bind either fills every field or throws, so no
 * field is null once an instance exists.
 */
public final class MapTopToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final MaterialButton leftButton;

  @NonNull
  public final ConstraintLayout leftButtonContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton rightButton;

  @NonNull
  public final SearchBar searchBar;

  private MapTopToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull TextView badgeText,
      @NonNull MaterialButton leftButton, @NonNull ConstraintLayout leftButtonContainer,
      @NonNull ProgressBar progressBar, @NonNull MaterialButton rightButton,
      @NonNull SearchBar searchBar) {
    this.rootView = rootView;
    this.badgeText = badgeText;
    this.leftButton = leftButton;
    this.leftButtonContainer = leftButtonContainer;
    this.progressBar = progressBar;
    this.rightButton = rightButton;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapTopToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapTopToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses parent to build layout params, but does not add the
    // view yet.
    View root = inflater.inflate(R.layout.map_top_toolbar, parent, false);
    // If attachToParent is true with a null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up six required children in a fixed order. The first one missing stops the lookup and is
   * named in the exception.
   */
  @NonNull
  public static MapTopToolbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.badge_text;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.left_button;
      MaterialButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.left_button_container;
      ConstraintLayout leftButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftButtonContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.right_button;
      MaterialButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.search_bar;
      SearchBar searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      // The root cast runs only after all six children are found. A root that is not a
      // ConstraintLayout then throws ClassCastException.
      return new MapTopToolbarBinding((ConstraintLayout) rootView, badgeText, leftButton,
          leftButtonContainer, progressBar, rightButton, searchBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
