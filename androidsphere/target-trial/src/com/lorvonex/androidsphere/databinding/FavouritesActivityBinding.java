package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.search.SearchView;
import com.lorvonex.androidsphere.R;

/**
 * The public rootView field is the layout root itself, the same object getRoot returns. The
 * private field carries an underscore so the two names do not clash.
 */
public final class FavouritesActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView_;

  @NonNull
  public final RecyclerView favouritesList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final SearchView searchView;

  private FavouritesActivityBinding(@NonNull FrameLayout rootView_,
      @NonNull RecyclerView favouritesList, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout rootView, @NonNull SearchView searchView) {
    this.rootView_ = rootView_;
    this.favouritesList = favouritesList;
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
  public static FavouritesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavouritesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favourites_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavouritesActivityBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id when the block is left early
    int id;
    // Lookups run in the order favourites_list, progress_bar, search_view. The first one missing
    // is the id named in the exception.
    missingId: {
      id = R.id.favourites_list;
      RecyclerView favouritesList = ViewBindings.findChildViewById(rootView, id);
      if (favouritesList == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // No lookup is needed because this view is the root itself, so it can never be reported as
      // missing.
      FrameLayout rootView2 = (FrameLayout) rootView;

      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      return new FavouritesActivityBinding((FrameLayout) rootView, favouritesList, progressBar,
          rootView2, searchView);
    }
    // Resolves the numeric id to its resource name so the message identifies the view, e.g.
    // package:id/search_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
