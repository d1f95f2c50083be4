package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.lorvonex.androidsphere.directions.model.ChooseRouteTypeItem;
import com.lorvonex.androidsphere.R;

/**
 * Data-bound layout with one button and one bindable string. The subclass supplies setStringText
 * and does the actual binding.
 */
public abstract class ChooseRouteTypeItemBinding extends ViewDataBinding {
  @NonNull
  public final MaterialRadioButton chooseRouteTypeRadioBtn;

  @Bindable
  protected ChooseRouteTypeItem mRouteTypeItem;

  protected ChooseRouteTypeItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialRadioButton chooseRouteTypeRadioBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chooseRouteTypeRadioBtn = chooseRouteTypeRadioBtn;
  }

  /**
   * Implementations store the value and schedule a rebind. Null is allowed.
   */
  public abstract void setRouteTypeItem(@Nullable ChooseRouteTypeItem routeTypeItem);

  /**
   * Returns the last value given to setStringText, or null before any call.
   */
  @Nullable
  public ChooseRouteTypeItem getRouteTypeItem() {
    return mRouteTypeItem;
  }

  @NonNull
  public static ChooseRouteTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component. The overloads that take an explicit component
    // are deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChooseRouteTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ((ChooseRouteTypeItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.choose_route_type_item, root, attachToRoot, component));
  }

  @NonNull
  public static ChooseRouteTypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChooseRouteTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((ChooseRouteTypeItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.choose_route_type_item, null, false, component));
  }

  @NonNull
  public static ChooseRouteTypeItemBinding bind(@NonNull View view) {
    // Same as the deprecated overload, but uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChooseRouteTypeItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ChooseRouteTypeItemBinding)bind(component, view, R.layout.choose_route_type_item);
  }
}
