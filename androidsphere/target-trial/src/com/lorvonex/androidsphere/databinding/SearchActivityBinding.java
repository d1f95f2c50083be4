package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.search.SearchView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * View binding for R.layout.search_activity. Its root is a ConstraintLayout, and every field is
 * non-null once bind succeeds.
 */
public final class SearchActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fragmentContainer;

  @NonNull
  public final ConstraintLayout searchRoot;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final ConstraintLayout searchViewFragmentContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialTextView toolbarTitle;

  /**
   * Private, so bind is the only way to build an instance, and only after every lookup has found
   * its view.
   */
  private SearchActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentContainer, @NonNull ConstraintLayout searchRoot,
      @NonNull SearchView searchView, @NonNull ConstraintLayout searchViewFragmentContainer,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialTextView toolbarTitle) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.searchRoot = searchRoot;
    this.searchView = searchView;
    this.searchViewFragmentContainer = searchViewFragmentContainer;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the same object as searchRoot, since bind passes rootView for both.
    return rootView;
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the layout's own root for bind, because attaching
    // here would return the parent. The parent still supplies layout params.
    View root = inflater.inflate(R.layout.search_activity, parent, false);
    // When attachToParent is true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Any failed lookup breaks out of this block with id still holding the view that was not
    // found.
    missingId: {
      id = R.id.fragment_container;
      ConstraintLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // searchRoot is the root itself, not a lookup, so it can never be reported missing. The root
      // must be a ConstraintLayout or the cast fails.
      ConstraintLayout searchRoot = (ConstraintLayout) rootView;

      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.search_view_fragment_container;
      ConstraintLayout searchViewFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchViewFragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      MaterialTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new SearchActivityBinding((ConstraintLayout) rootView, fragmentContainer, searchRoot,
          searchView, searchViewFragmentContainer, toolbar, toolbarTitle);
    }
    // Turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
