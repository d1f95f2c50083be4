package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.alert.AlertViewModel;

/**
 * Data-binding base for the alert_activity layout. Each public field is a view with an ID. The
 * concrete subclass supplies setViewModel and the binding expressions that read mViewModel.
 */
@SuppressWarnings("deprecation")
public abstract class AlertActivityBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout bottomContainer;

  @NonNull
  public final MaterialTextView currentValueText;

  @NonNull
  public final MaterialTextView email;

  @NonNull
  public final MaterialSwitch emailSwitch;

  @NonNull
  public final MaterialTextView maxValueText;

  @NonNull
  public final TextInputLayout messageOnArrivalContainer;

  @NonNull
  public final TextInputEditText messageOnArrivalEditText;

  @NonNull
  public final TextInputLayout messageOnDepartureContainer;

  @NonNull
  public final TextInputEditText messageOnDepartureEditText;

  @NonNull
  public final MaterialTextView minValueText;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final ConstraintLayout nameInputContainer;

  @NonNull
  public final TextInputLayout nameInputLayout;

  @NonNull
  public final Slider radiusSeekBar;

  @NonNull
  public final MaterialTextView radiusText;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialTextView setAlert;

  @NonNull
  public final MaterialSwitch setAlertSwitch;

  @NonNull
  public final TextInputLayout toContainer;

  @NonNull
  public final TextInputEditText toEditText;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarContainer;

  @NonNull
  public final AppCompatTextView toolbarTitle;

  @NonNull
  public final ConstraintLayout topContainer;

  /**
   * This is null until setViewModel is called, so getViewModel and any expression reading it see
   * null before then.
   */
  @Bindable
  protected AlertViewModel mViewModel;

  protected AlertActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout bottomContainer, MaterialTextView currentValueText, MaterialTextView email,
      MaterialSwitch emailSwitch, MaterialTextView maxValueText,
      TextInputLayout messageOnArrivalContainer, TextInputEditText messageOnArrivalEditText,
      TextInputLayout messageOnDepartureContainer, TextInputEditText messageOnDepartureEditText,
      MaterialTextView minValueText, TextInputEditText nameInput,
      ConstraintLayout nameInputContainer, TextInputLayout nameInputLayout, Slider radiusSeekBar,
      MaterialTextView radiusText, MaterialButton saveButton, MaterialTextView setAlert,
      MaterialSwitch setAlertSwitch, TextInputLayout toContainer, TextInputEditText toEditText,
      MaterialToolbar toolbar, ConstraintLayout toolbarContainer, AppCompatTextView toolbarTitle,
      ConstraintLayout topContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomContainer = bottomContainer;
    this.currentValueText = currentValueText;
    this.email = email;
    this.emailSwitch = emailSwitch;
    this.maxValueText = maxValueText;
    this.messageOnArrivalContainer = messageOnArrivalContainer;
    this.messageOnArrivalEditText = messageOnArrivalEditText;
    this.messageOnDepartureContainer = messageOnDepartureContainer;
    this.messageOnDepartureEditText = messageOnDepartureEditText;
    this.minValueText = minValueText;
    this.nameInput = nameInput;
    this.nameInputContainer = nameInputContainer;
    this.nameInputLayout = nameInputLayout;
    this.radiusSeekBar = radiusSeekBar;
    this.radiusText = radiusText;
    this.saveButton = saveButton;
    this.setAlert = setAlert;
    this.setAlertSwitch = setAlertSwitch;
    this.toContainer = toContainer;
    this.toEditText = toEditText;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
    this.toolbarTitle = toolbarTitle;
    this.topContainer = topContainer;
  }

  public abstract void setViewModel(@Nullable AlertViewModel viewModel);

  @Nullable
  public AlertViewModel getViewModel() {
    // Returns null if no model has been set yet.
    return mViewModel;
  }

  @NonNull
  public static AlertActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component registered through DataBindingUtil. That component may be
    // null if none was registered.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AlertActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form with the default component. When attachToRoot is true, root
    // must be non-null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AlertActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component is passed to the binding so that binding adapters declared as instance methods
    // can be resolved from it.
    return ViewDataBinding.<AlertActivityBinding>inflateInternal(inflater, R.layout.alert_activity, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static AlertActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and no attach, so the root gets no layout params from a
    // parent.
    return ViewDataBinding.<AlertActivityBinding>inflateInternal(inflater, R.layout.alert_activity, null, false, component);
  }

  public static AlertActivityBinding bind(@NonNull View view) {
    // The view must be the root of an already inflated alert_activity layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AlertActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the base ViewDataBinding returned for R.layout.alert_activity.
    return (AlertActivityBinding)bind(component, view, R.layout.alert_activity);
  }
}
