package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvonex.androidsphere.R;

/**
 * Views of R.layout.route_overview_top_toolbar under a ConstraintLayout root. All seven children
 * are required and non-null once bound.
 */
public final class RouteOverviewTopToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView from;

  @NonNull
  public final MaterialButton leftButton;

  @NonNull
  public final MaterialButton rightButton;

  @NonNull
  public final ProgressBar rightButtonProgress;

  @NonNull
  public final LinearLayout routeDescriptionContainer;

  @NonNull
  public final TextView to;

  @NonNull
  public final ImageView transportModeIcon;

  private RouteOverviewTopToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull TextView from,
      @NonNull MaterialButton leftButton, @NonNull MaterialButton rightButton,
      @NonNull ProgressBar rightButtonProgress,
      @NonNull LinearLayout routeDescriptionContainer, @NonNull TextView to,
      @NonNull ImageView transportModeIcon) {
    this.rootView = rootView;
    this.from = from;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.rightButtonProgress = rightButtonProgress;
    this.routeDescriptionContainer = routeDescriptionContainer;
    this.to = to;
    this.transportModeIcon = transportModeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteOverviewTopToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout_ attributes are not applied to layout params here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteOverviewTopToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so bind gets the toolbar root itself, not parent.
    View root = inflater.inflate(R.layout.route_overview_top_toolbar, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteOverviewTopToolbarBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the view being looked up. A null result breaks out with id naming it, so only the
    // first missing view in this order appears in the exception.
    missingId: {
      id = R.id.from;
      TextView from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      id = R.id.left_button;
      MaterialButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.right_button;
      MaterialButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.right_button_progress;
      ProgressBar rightButtonProgress = ViewBindings.findChildViewById(rootView, id);
      if (rightButtonProgress == null) {
        break missingId;
      }

      id = R.id.route_description_container;
      LinearLayout routeDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.to;
      TextView to = ViewBindings.findChildViewById(rootView, id);
      if (to == null) {
        break missingId;
      }

      id = R.id.transport_mode_icon;
      ImageView transportModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (transportModeIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new RouteOverviewTopToolbarBinding((ConstraintLayout) rootView, from, leftButton,
          rightButton, rightButtonProgress, routeDescriptionContainer, to, transportModeIcon);
    }
    // Resolves the ID to its resource name so the exception text identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
