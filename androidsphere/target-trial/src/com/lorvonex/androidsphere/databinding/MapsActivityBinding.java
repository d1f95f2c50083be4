package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.search.SearchView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of the maps_activity layout. getRoot() and the public rootView field return the
 * same FrameLayout.
 */
public final class MapsActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView_;

  @NonNull
  public final RecyclerView mapsList;

  @NonNull
  public final MaterialButton mapsUpdateButton;

  @NonNull
  public final ConstraintLayout noDataContainer;

  @NonNull
  public final TextView noDataDescriptionView;

  @NonNull
  public final TextView noDataTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final SearchView searchView;

  /**
   * bind passes the same object as rootView_ and rootView, so the two are interchangeable.
   */
  private MapsActivityBinding(@NonNull FrameLayout rootView_, @NonNull RecyclerView mapsList,
      @NonNull MaterialButton mapsUpdateButton, @NonNull ConstraintLayout noDataContainer,
      @NonNull TextView noDataDescriptionView, @NonNull TextView noDataTextView,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout rootView,
      @NonNull SearchView searchView) {
    this.rootView_ = rootView_;
    this.mapsList = mapsList;
    this.mapsUpdateButton = mapsUpdateButton;
    this.noDataContainer = noDataContainer;
    this.noDataDescriptionView = noDataDescriptionView;
    this.noDataTextView = noDataTextView;
    this.progressBar = progressBar;
    this.rootView = rootView;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static MapsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses parent to build layout params, but does not add the
    // view yet.
    View root = inflater.inflate(R.layout.maps_activity, parent, false);
    // If attachToParent is true with a null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires seven child views, checked in this order. A missing one ends the lookup and its
   * resource name goes into the NullPointerException.
   */
  @NonNull
  public static MapsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mapsList;
      // The result type comes from the receiving variable. A view of another class under this id
      // throws ClassCastException here, not the missing-view exception.
      RecyclerView mapsList = ViewBindings.findChildViewById(rootView, id);
      if (mapsList == null) {
        break missingId;
      }

      id = R.id.maps_update_button;
      MaterialButton mapsUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (mapsUpdateButton == null) {
        break missingId;
      }

      id = R.id.no_data_container;
      ConstraintLayout noDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (noDataContainer == null) {
        break missingId;
      }

      id = R.id.no_data_description_view;
      TextView noDataDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (noDataDescriptionView == null) {
        break missingId;
      }

      id = R.id.no_data_text_view;
      TextView noDataTextView = ViewBindings.findChildViewById(rootView, id);
      if (noDataTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This cast runs before search_view is checked. A root that is not a FrameLayout throws
      // ClassCastException even when search_view is also absent.
      FrameLayout rootView2 = (FrameLayout) rootView;

      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      return new MapsActivityBinding((FrameLayout) rootView, mapsList, mapsUpdateButton,
          noDataContainer, noDataDescriptionView, noDataTextView, progressBar, rootView2,
          searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
