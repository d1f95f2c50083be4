package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of route_description_pager_view under a ConstraintLayout root. bind fills every
 * field or throws, so none is ever null.
 */
public final class RouteDescriptionPagerViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final ConstraintLayout fragmentToolbar;

  @NonNull
  public final MaterialTextView headerTitleFragment;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ViewPager2 routeDescriptionPager;

  @NonNull
  public final TabLayout tabLayout;

  private RouteDescriptionPagerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton exitButton, @NonNull ConstraintLayout fragmentToolbar,
      @NonNull MaterialTextView headerTitleFragment, @NonNull ProgressBar progressBar,
      @NonNull ViewPager2 routeDescriptionPager, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.fragmentToolbar = fragmentToolbar;
    this.headerTitleFragment = headerTitleFragment;
    this.progressBar = progressBar;
    this.routeDescriptionPager = routeDescriptionPager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteDescriptionPagerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteDescriptionPagerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so parent only supplies layout params. If
    // attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.route_description_pager_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteDescriptionPagerViewBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.exit_button;
      MaterialButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.fragment_toolbar;
      ConstraintLayout fragmentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fragmentToolbar == null) {
        break missingId;
      }

      id = R.id.header_title_fragment;
      MaterialTextView headerTitleFragment = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleFragment == null) {
        break missingId;
      }

      // This ID is progressBar in camel case, unlike the underscored IDs around it; the field name
      // matches it as written.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.route_description_pager;
      // Each lookup assigns to its exact type, here ViewPager2 and below TabLayout. Another class
      // under the same ID throws ClassCastException rather than the missing-view error.
      ViewPager2 routeDescriptionPager = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionPager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new RouteDescriptionPagerViewBinding((ConstraintLayout) rootView, exitButton,
          fragmentToolbar, headerTitleFragment, progressBar, routeDescriptionPager, tabLayout);
    }
    // The message names only the first missing ID, checked in order from exit_button to
    // tab_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
