package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.favourites.viewmodel.RenameFolderViewModel;

/**
 * Abstract base for the rename folder screen. View fields are fixed at construction, and the
 * subclass keeps the dirty flags and runs the bindings.
 */
public abstract class RenameFolderActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText renameFolderInput;

  @NonNull
  public final TextInputLayout renameFolderInputLayout;

  @NonNull
  public final EditFavouriteToolbarBinding renameFolderToolbar;

  /**
   * Written only through setViewModel in the subclass. getViewModel returns null until then.
   */
  @Bindable
  protected RenameFolderViewModel mViewModel;

  protected RenameFolderActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputEditText renameFolderInput,
      TextInputLayout renameFolderInputLayout, EditFavouriteToolbarBinding renameFolderToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.renameFolderInput = renameFolderInput;
    this.renameFolderInputLayout = renameFolderInputLayout;
    this.renameFolderToolbar = renameFolderToolbar;
  }

  public abstract void setViewModel(@Nullable RenameFolderViewModel viewModel);

  @Nullable
  public RenameFolderViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static RenameFolderActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. The deprecated overloads let a caller supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RenameFolderActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates and binds in one step. The returned type depends on the layout id matching this
    // class.
    return ViewDataBinding.<RenameFolderActivityBinding>inflateInternal(inflater, R.layout.rename_folder_activity, root, attachToRoot, component);
  }

  @NonNull
  public static RenameFolderActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RenameFolderActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RenameFolderActivityBinding>inflateInternal(inflater, R.layout.rename_folder_activity, null, false, component);
  }

  public static RenameFolderActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RenameFolderActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of rename_folder_activity.
    return (RenameFolderActivityBinding)bind(component, view, R.layout.rename_folder_activity);
  }
}
