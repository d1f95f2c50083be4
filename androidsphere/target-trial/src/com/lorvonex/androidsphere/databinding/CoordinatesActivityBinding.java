package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.search.viewmodel.SearchCoordinatesViewModel;

/**
 * Shared base for CoordinatesActivityBindingImpl and CoordinatesActivityBindingLandImpl. Both fill
 * every field from the same view ids, so each variant of coordinates_activity must contain all of
 * them.
 */
public abstract class CoordinatesActivityBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView buttonsContainer;

  @NonNull
  public final ConstraintLayout buttonsLinearLayout;

  @NonNull
  public final MaterialTextView coordinatesText;

  @NonNull
  public final MaterialTextView coordinatesWarning;

  @NonNull
  public final MaterialButton copyButton;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final MaterialCardView fragmentsContainer;

  @NonNull
  public final MaterialButton goButton;

  @NonNull
  public final Chip menuAutocomplete;

  @NonNull
  public final MaterialCardView menuContainer;

  @NonNull
  public final MaterialButton shareButton;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialTextView toolbarTitle;

  @NonNull
  public final MaterialCardView warningContainer;

  /**
   * This stays null until setViewModel is called, and getViewModel returns it unchanged.
   */
  @Bindable
  protected SearchCoordinatesViewModel mViewModel;

  protected CoordinatesActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView buttonsContainer, ConstraintLayout buttonsLinearLayout,
      MaterialTextView coordinatesText, MaterialTextView coordinatesWarning,
      MaterialButton copyButton, FragmentContainerView fragmentContainer,
      MaterialCardView fragmentsContainer, MaterialButton goButton, Chip menuAutocomplete,
      MaterialCardView menuContainer, MaterialButton shareButton, MaterialToolbar toolbar,
      MaterialTextView toolbarTitle, MaterialCardView warningContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonsContainer = buttonsContainer;
    this.buttonsLinearLayout = buttonsLinearLayout;
    this.coordinatesText = coordinatesText;
    this.coordinatesWarning = coordinatesWarning;
    this.copyButton = copyButton;
    this.fragmentContainer = fragmentContainer;
    this.fragmentsContainer = fragmentsContainer;
    this.goButton = goButton;
    this.menuAutocomplete = menuAutocomplete;
    this.menuContainer = menuContainer;
    this.shareButton = shareButton;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.warningContainer = warningContainer;
  }

  /**
   * Implementations store the model, mark it dirty and schedule a rebind of the three texts.
   */
  public abstract void setViewModel(@Nullable SearchCoordinatesViewModel viewModel);

  @Nullable
  public SearchCoordinatesViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static CoordinatesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CoordinatesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal resolves the binding class registered for coordinates_activity, so the
    // returned object is one of the implementations.
    return ViewDataBinding.<CoordinatesActivityBinding>inflateInternal(inflater, R.layout.coordinates_activity, root, attachToRoot, component);
  }

  @NonNull
  public static CoordinatesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CoordinatesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent the root is never attached, and the caller must add it.
    return ViewDataBinding.<CoordinatesActivityBinding>inflateInternal(inflater, R.layout.coordinates_activity, null, false, component);
  }

  @NonNull
  public static CoordinatesActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CoordinatesActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from coordinates_activity.
    return (CoordinatesActivityBinding)bind(component, view, R.layout.coordinates_activity);
  }
}
