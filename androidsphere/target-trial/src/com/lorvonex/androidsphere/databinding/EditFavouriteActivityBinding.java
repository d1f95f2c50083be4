package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.favourites.EditFavouriteActivity;
import com.lorvonex.androidsphere.favourites.viewmodel.EditFavouritesViewModel;

/**
 * This class is abstract. Instances come from inflateInternal or bind, which return a subclass
 * that implements setViewModel and setActivity.
 */
public abstract class EditFavouriteActivityBinding extends ViewDataBinding {
  @NonNull
  public final EditFavouriteToolbarBinding editFavouriteToolbar;

  @NonNull
  public final MaterialAutoCompleteTextView folderInput;

  @NonNull
  public final TextInputLayout folderInputLayout;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputLayout nameInputLayout;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final TextInputLayout phoneInputLayout;

  @NonNull
  public final TextInputEditText urlInput;

  @NonNull
  public final TextInputLayout urlInputLayout;

  @Bindable
  protected EditFavouritesViewModel mViewModel;

  @Bindable
  protected EditFavouriteActivity mActivity;

  protected EditFavouriteActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditFavouriteToolbarBinding editFavouriteToolbar,
      MaterialAutoCompleteTextView folderInput, TextInputLayout folderInputLayout,
      TextInputEditText nameInput, TextInputLayout nameInputLayout, TextInputEditText phoneInput,
      TextInputLayout phoneInputLayout, TextInputEditText urlInput, TextInputLayout urlInputLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editFavouriteToolbar = editFavouriteToolbar;
    this.folderInput = folderInput;
    this.folderInputLayout = folderInputLayout;
    this.nameInput = nameInput;
    this.nameInputLayout = nameInputLayout;
    this.phoneInput = phoneInput;
    this.phoneInputLayout = phoneInputLayout;
    this.urlInput = urlInput;
    this.urlInputLayout = urlInputLayout;
  }

  public abstract void setViewModel(@Nullable EditFavouritesViewModel viewModel);

  @Nullable
  public EditFavouritesViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setActivity(@Nullable EditFavouriteActivity activity);

  @Nullable
  public EditFavouriteActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static EditFavouriteActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This uses the default component registered with DataBindingUtil, which is null if none was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditFavouriteActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The edit_favourite_activity layout is inflated here, and the view is added to root only when
    // attachToRoot is true.
    return ViewDataBinding.<EditFavouriteActivityBinding>inflateInternal(inflater, R.layout.edit_favourite_activity, root, attachToRoot, component);
  }

  @NonNull
  public static EditFavouriteActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditFavouriteActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same layout, but with no parent, so the root's layout_* attributes are not applied.
    return ViewDataBinding.<EditFavouriteActivityBinding>inflateInternal(inflater, R.layout.edit_favourite_activity, null, false, component);
  }

  @NonNull
  public static EditFavouriteActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditFavouriteActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The binding is looked up by layout id. The view must be the root of edit_favourite_activity,
    // or the cast fails.
    return (EditFavouriteActivityBinding)bind(component, view, R.layout.edit_favourite_activity);
  }
}
