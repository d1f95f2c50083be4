/*
 * Declares the data-binding base for map_layers_activity: it holds the three views and the model
 * variable, while a subclass supplies setModel and the binding logic. Each inflate and bind
 * overload funnels into ViewDataBinding with this layout id. The overloads without a component
 * pass DataBindingUtil's default component.
 */
package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.map.viewmodel.MapLayersViewModel;

/**
 * Data-binding class for map_layers_activity: a toolbar with its title and the layers list. The
 * subclass supplies setModel and does the binding.
 */
public abstract class MapLayersActivityBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView mapLayersListView;

  @NonNull
  public final Toolbar mapLayersToolbar;

  @NonNull
  public final TextView mapLayersToolbarTitle;

  /**
   * Protected so the subclass's setModel can assign it. It stays null until then, and getModel
   * returns it as is.
   */
  @Bindable
  protected MapLayersViewModel mModel;

  /**
   * _localFieldCount goes straight to ViewDataBinding and sets how many observable fields the
   * binding tracks.
   */
  protected MapLayersActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView mapLayersListView, Toolbar mapLayersToolbar, TextView mapLayersToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mapLayersListView = mapLayersListView;
    this.mapLayersToolbar = mapLayersToolbar;
    this.mapLayersToolbarTitle = mapLayersToolbarTitle;
  }

  public abstract void setModel(@Nullable MapLayersViewModel model);

  @Nullable
  public MapLayersViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static MapLayersActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapLayersActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding created for this layout id, cast
    // to this type through the type argument.
    return ViewDataBinding.<MapLayersActivityBinding>inflateInternal(inflater, R.layout.map_layers_activity, root, attachToRoot, component);
  }

  @NonNull
  public static MapLayersActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapLayersActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MapLayersActivityBinding>inflateInternal(inflater, R.layout.map_layers_activity, null, false, component);
  }

  /**
   * Binds a view tree already inflated from map_layers_activity, using the default component.
   */
  public static MapLayersActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapLayersActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from map_layers_activity, so the binding created for
    // it is of this type.
    return (MapLayersActivityBinding)bind(component, view, R.layout.map_layers_activity);
  }
}
