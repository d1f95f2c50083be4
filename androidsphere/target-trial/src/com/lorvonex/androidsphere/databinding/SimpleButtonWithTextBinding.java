package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.lorvonex.androidsphere.R;

/**
 * Data-bound layout with one button and one bindable string. The subclass supplies setStringText
 * and does the actual binding.
 */
public abstract class SimpleButtonWithTextBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton chooseRouteBtn;

  @Bindable
  protected String mStringText;

  protected SimpleButtonWithTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton chooseRouteBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chooseRouteBtn = chooseRouteBtn;
  }

  /**
   * Implementations store the value and schedule a rebind. Null is allowed.
   */
  public abstract void setStringText(@Nullable String StringText);

  /**
   * Returns the last value given to setStringText, or null before any call.
   */
  @Nullable
  public String getStringText() {
    return mStringText;
  }

  @NonNull
  public static SimpleButtonWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component. The overloads that take an explicit component
    // are deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SimpleButtonWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ((SimpleButtonWithTextBinding)ViewDataBinding.inflateInternal(inflater, R.layout.simple_button_with_text, root, attachToRoot, component));
  }

  @NonNull
  public static SimpleButtonWithTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SimpleButtonWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((SimpleButtonWithTextBinding)ViewDataBinding.inflateInternal(inflater, R.layout.simple_button_with_text, null, false, component));
  }

  @NonNull
  public static SimpleButtonWithTextBinding bind(@NonNull View view) {
    // Same as the deprecated overload, but uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SimpleButtonWithTextBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (SimpleButtonWithTextBinding)bind(component, view, R.layout.simple_button_with_text);
  }
}
