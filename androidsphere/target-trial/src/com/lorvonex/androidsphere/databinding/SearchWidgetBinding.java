package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.search_widget. bind either fills every field or throws, so no field
 * is ever null.
 */
public final class SearchWidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton gasButton;

  @NonNull
  public final ImageButton homeButton;

  @NonNull
  public final ImageButton restaurantButton;

  @NonNull
  public final LinearLayout searchButton;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final ImageButton workButton;

  private SearchWidgetBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton gasButton,
      @NonNull ImageButton homeButton, @NonNull ImageButton restaurantButton,
      @NonNull LinearLayout searchButton, @NonNull TextView searchText,
      @NonNull ImageButton workButton) {
    this.rootView = rootView;
    this.gasButton = gasButton;
    this.homeButton = homeButton;
    this.restaurantButton = restaurantButton;
    this.searchButton = searchButton;
    this.searchText = searchText;
    this.workButton = workButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_widget, parent, false);
    // The parent must be non-null when this is true. The view is added after inflating, so
    // inflation itself never attaches it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to RelativeLayout only after all six lookups, so a missing child is reported
   * before a wrong root type. A root that is not a RelativeLayout throws ClassCastException.
   */
  @NonNull
  public static SearchWidgetBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, which the error message reports once a lookup returns null.
    int id;
    missingId: {
      id = R.id.gas_button;
      ImageButton gasButton = ViewBindings.findChildViewById(rootView, id);
      if (gasButton == null) {
        break missingId;
      }

      id = R.id.home_button;
      ImageButton homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.restaurant_button;
      ImageButton restaurantButton = ViewBindings.findChildViewById(rootView, id);
      if (restaurantButton == null) {
        break missingId;
      }

      id = R.id.search_button;
      LinearLayout searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.work_button;
      ImageButton workButton = ViewBindings.findChildViewById(rootView, id);
      if (workButton == null) {
        break missingId;
      }

      return new SearchWidgetBinding((RelativeLayout) rootView, gasButton, homeButton,
          restaurantButton, searchButton, searchText, workButton);
    }
    // Reached only through a break. It names the first of the six IDs that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
