package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.upload.UploadViewModel;

/**
 * Typed access to the views of R.layout.upload_activity. The view fields are fixed at
 * construction. The view model is stored in mViewModel, and only subclasses can change it, through
 * setViewModel.
 */
public abstract class UploadActivityBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton uploadButton;

  @NonNull
  public final MaterialTextView uploadEmailExplanation;

  @NonNull
  public final TextInputEditText uploadEmailInput;

  @NonNull
  public final TextInputLayout uploadEmailInputLayout;

  @NonNull
  public final MaterialTextView uploadEmailString;

  @NonNull
  public final Flow uploadFlow;

  @NonNull
  public final MaterialTextView uploadInfo;

  @NonNull
  public final TextInputEditText uploadIssueDescription;

  @NonNull
  public final TextInputLayout uploadIssueDescriptionLayout;

  @NonNull
  public final MaterialTextView uploadIssueDescriptionString;

  @NonNull
  public final TextInputEditText uploadNameInput;

  @NonNull
  public final TextInputLayout uploadNameInputLayout;

  @NonNull
  public final MaterialTextView uploadNameString;

  @NonNull
  public final MaterialToolbar uploadToolbar;

  @NonNull
  public final MaterialTextView uploadToolbarTitle;

  /**
   * Stays null until setViewModel is called. getViewModel hands back this same reference.
   */
  @Bindable
  protected UploadViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass tracks.
   * UploadActivityBindingImpl passes 2, one for the name LiveData and one for the email LiveData.
   */
  protected UploadActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton uploadButton, MaterialTextView uploadEmailExplanation,
      TextInputEditText uploadEmailInput, TextInputLayout uploadEmailInputLayout,
      MaterialTextView uploadEmailString, Flow uploadFlow, MaterialTextView uploadInfo,
      TextInputEditText uploadIssueDescription, TextInputLayout uploadIssueDescriptionLayout,
      MaterialTextView uploadIssueDescriptionString, TextInputEditText uploadNameInput,
      TextInputLayout uploadNameInputLayout, MaterialTextView uploadNameString,
      MaterialToolbar uploadToolbar, MaterialTextView uploadToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.uploadButton = uploadButton;
    this.uploadEmailExplanation = uploadEmailExplanation;
    this.uploadEmailInput = uploadEmailInput;
    this.uploadEmailInputLayout = uploadEmailInputLayout;
    this.uploadEmailString = uploadEmailString;
    this.uploadFlow = uploadFlow;
    this.uploadInfo = uploadInfo;
    this.uploadIssueDescription = uploadIssueDescription;
    this.uploadIssueDescriptionLayout = uploadIssueDescriptionLayout;
    this.uploadIssueDescriptionString = uploadIssueDescriptionString;
    this.uploadNameInput = uploadNameInput;
    this.uploadNameInputLayout = uploadNameInputLayout;
    this.uploadNameString = uploadNameString;
    this.uploadToolbar = uploadToolbar;
    this.uploadToolbarTitle = uploadToolbarTitle;
  }

  public abstract void setViewModel(@Nullable UploadViewModel viewModel);

  @Nullable
  public UploadViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static UploadActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so callers never need the deprecated overload that
    // takes a component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UploadActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates upload_activity and returns the binding for it. With attachToRoot true, the new
    // view is added to root.
    return ViewDataBinding.<UploadActivityBinding>inflateInternal(inflater, R.layout.upload_activity, root, attachToRoot, component);
  }

  @NonNull
  public static UploadActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UploadActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, any layout params set on the layout's root element are not applied.
    return ViewDataBinding.<UploadActivityBinding>inflateInternal(inflater, R.layout.upload_activity, null, false, component);
  }

  public static UploadActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UploadActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of upload_activity. Binding a view from a different layout
    // fails here or inside bind.
    return (UploadActivityBinding)bind(component, view, R.layout.upload_activity);
  }
}
