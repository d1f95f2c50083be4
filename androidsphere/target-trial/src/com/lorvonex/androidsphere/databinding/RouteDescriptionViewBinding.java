package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Typed references to the views of R.layout.route_description_view. Every field is resolved once
 * in bind and is never null afterwards.
 */
public final class RouteDescriptionViewBinding implements ViewBinding {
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
  public final RecyclerView routeDescriptionList;

  private RouteDescriptionViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton exitButton, @NonNull ConstraintLayout fragmentToolbar,
      @NonNull MaterialTextView headerTitleFragment, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView routeDescriptionList) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.fragmentToolbar = fragmentToolbar;
    this.headerTitleFragment = headerTitleFragment;
    this.progressBar = progressBar;
    this.routeDescriptionList = routeDescriptionList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteDescriptionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteDescriptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root rather than parent.
    // parent is still passed so the root's layout params come from it. Attaching is done by hand
    // below, after inflation.
    View root = inflater.inflate(R.layout.route_description_view, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteDescriptionViewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup. On the first miss, the break skips the constructor and leaves
    // id naming that view. If several views are missing, only the first in this order is reported.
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

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.route_description_list;
      RecyclerView routeDescriptionList = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionList == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new RouteDescriptionViewBinding((ConstraintLayout) rootView, exitButton,
          fragmentToolbar, headerTitleFragment, progressBar, routeDescriptionList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
