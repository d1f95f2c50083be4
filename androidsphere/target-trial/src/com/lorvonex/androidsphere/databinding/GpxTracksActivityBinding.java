package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.search.SearchView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.gpx.GpxTracksActivity;

/**
 * Binding for the gpx_tracks_activity layout. It exposes the four views and the bindable activity,
 * which supplies the list's layout manager and adapter.
 */
public abstract class GpxTracksActivityBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView gpxTracksList;

  @NonNull
  public final MaterialCardView gpxTracksListCard;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final SearchView searchView;

  /**
   * Written only through setActivity, so that each change also marks the binding dirty.
   */
  @Bindable
  protected GpxTracksActivity mActivity;

  protected GpxTracksActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView gpxTracksList, MaterialCardView gpxTracksListCard,
      LinearProgressIndicator progressBar, SearchView searchView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gpxTracksList = gpxTracksList;
    this.gpxTracksListCard = gpxTracksListCard;
    this.progressBar = progressBar;
    this.searchView = searchView;
  }

  /**
   * A null activity leaves the list with no layout manager and no adapter after the next rebind.
   */
  public abstract void setActivity(@Nullable GpxTracksActivity activity);

  @Nullable
  public GpxTracksActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static GpxTracksActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GpxTracksActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a root, the root's layout params apply. attachToRoot decides whether the view is also
    // added to the root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GpxTracksActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GpxTracksActivityBinding>inflateInternal(inflater, R.layout.gpx_tracks_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static GpxTracksActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No root, so no parent layout params are applied and nothing is attached.
    return ViewDataBinding.<GpxTracksActivityBinding>inflateInternal(inflater, R.layout.gpx_tracks_activity, null, false, component);
  }

  public static GpxTracksActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GpxTracksActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a gpx_tracks_activity layout.
    return (GpxTracksActivityBinding)bind(component, view, R.layout.gpx_tracks_activity);
  }
}
