package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvonex.androidsphere.R;

/**
 * Typed view references for the public_transport_routes_activity layout. Every field is looked up
 * once in bind and is non-null after construction.
 */
public final class PublicTransportRoutesActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView publicTransportBarText;

  @NonNull
  public final RecyclerView routesList;

  @NonNull
  public final MaterialButton settingsIcon;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private PublicTransportRoutesActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomBar, @NonNull ProgressBar progressBar,
      @NonNull TextView publicTransportBarText, @NonNull RecyclerView routesList,
      @NonNull MaterialButton settingsIcon, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.progressBar = progressBar;
    this.publicTransportBarText = publicTransportBarText;
    this.routesList = routesList;
    this.settingsIcon = settingsIcon;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicTransportRoutesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublicTransportRoutesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflated root itself is returned, not the parent.
    // Passing the parent still lets the root's layout params be built for it.
    View root = inflater.inflate(R.layout.public_transport_routes_activity, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicTransportRoutesActivityBinding bind(@NonNull View rootView) {
    // id lives outside the labelled block so the ID of the failing lookup is still known after a
    // break.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.public_transport_bar_text;
      TextView publicTransportBarText = ViewBindings.findChildViewById(rootView, id);
      if (publicTransportBarText == null) {
        break missingId;
      }

      id = R.id.routes_list;
      RecyclerView routesList = ViewBindings.findChildViewById(rootView, id);
      if (routesList == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      MaterialButton settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new PublicTransportRoutesActivityBinding((ConstraintLayout) rootView, bottomBar,
          progressBar, publicTransportBarText, routesList, settingsIcon, toolbar, toolbarTitle);
    }
    // Reached only through a break. The message names the first required ID that was not found,
    // such as the toolbar's ID when only the toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
