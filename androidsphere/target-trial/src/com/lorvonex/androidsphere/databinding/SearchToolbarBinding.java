package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.search_toolbar. It needs a Toolbar root and five required child
 * views. search_toolbar_button is the same id that SearchEditToolbarBinding requires.
 */
public final class SearchToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final EditText searchBar;

  @NonNull
  public final Button searchBarClearButton;

  @NonNull
  public final ConstraintLayout searchBarContainer;

  @NonNull
  public final ImageView searchBarImage;

  @NonNull
  public final ImageView searchToolbarButton;

  private SearchToolbarBinding(@NonNull Toolbar rootView, @NonNull EditText searchBar,
      @NonNull Button searchBarClearButton, @NonNull ConstraintLayout searchBarContainer,
      @NonNull ImageView searchBarImage, @NonNull ImageView searchToolbarButton) {
    this.rootView = rootView;
    this.searchBar = searchBar;
    this.searchBarClearButton = searchBarClearButton;
    this.searchBarContainer = searchBarContainer;
    this.searchBarImage = searchBarImage;
    this.searchToolbarButton = searchToolbarButton;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the toolbar itself is returned. Attaching afterwards
    // keeps the parent's layout params.
    View root = inflater.inflate(R.layout.search_toolbar, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchToolbarBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by id.
    int id;
    missingId: {
      // Lookups stop at the first missing view, so searchBar is reported before any later one.
      EditText searchBar = ViewBindings.findChildViewById(rootView, R.id.searchBar);
      if (searchBar == null) {
        id = R.id.searchBar;
        break missingId;
      }
      Button searchBarClearButton = ViewBindings.findChildViewById(rootView,
          R.id.searchBarClearButton);
      if (searchBarClearButton == null) {
        id = R.id.searchBarClearButton;
        break missingId;
      }
      ConstraintLayout searchBarContainer = ViewBindings.findChildViewById(rootView,
          R.id.searchBarContainer);
      if (searchBarContainer == null) {
        id = R.id.searchBarContainer;
        break missingId;
      }
      ImageView searchBarImage = ViewBindings.findChildViewById(rootView, R.id.searchBarImage);
      if (searchBarImage == null) {
        id = R.id.searchBarImage;
        break missingId;
      }
      ImageView searchToolbarButton = ViewBindings.findChildViewById(rootView,
          R.id.search_toolbar_button);
      if (searchToolbarButton == null) {
        id = R.id.search_toolbar_button;
        break missingId;
      }
      // The root is cast only after every lookup succeeds. A non-Toolbar root that has all five
      // views throws ClassCastException here.
      return new SearchToolbarBinding((Toolbar) rootView, searchBar, searchBarClearButton,
          searchBarContainer, searchBarImage, searchToolbarButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
