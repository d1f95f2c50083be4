package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.avoid_parameters_list_item. The root must be a FrameLayout with an
 * avoid_parameter TextView somewhere below it.
 */
public final class AvoidParametersListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView avoidParameter;

  private AvoidParametersListItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView avoidParameter) {
    this.rootView = rootView;
    this.avoidParameter = avoidParameter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvoidParametersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvoidParametersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout params without attaching, so the inflated layout,
    // not parent, is what gets bound. Attaching is done separately below.
    View root = inflater.inflate(R.layout.avoid_parameters_list_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvoidParametersListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by id.
    int id;
    missingId: {
      TextView avoidParameter = ViewBindings.findChildViewById(rootView, R.id.avoid_parameter);
      if (avoidParameter == null) {
        id = R.id.avoid_parameter;
        break missingId;
      }
      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new AvoidParametersListItemBinding((FrameLayout) rootView, avoidParameter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
