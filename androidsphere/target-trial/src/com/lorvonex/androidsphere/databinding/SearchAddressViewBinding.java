package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.search.viewmodel.SearchAddressViewModel;

/**
 * Data-binding base for R.layout.search_address_view. Every view field is non-null. The view model
 * variable is stored here, but setting it and rebinding are left to a subclass.
 */
public abstract class SearchAddressViewBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView addressCardView;

  @NonNull
  public final MaterialButton addressCopyButton;

  @NonNull
  public final ConstraintLayout addressQueryContent;

  @NonNull
  public final ConstraintLayout addressRootView;

  @NonNull
  public final MaterialButton addressSearchButton;

  @NonNull
  public final RecyclerView addressSearchList;

  @NonNull
  public final MaterialCardView addressSearchListContainer;

  @NonNull
  public final MaterialButton addressShareButton;

  @NonNull
  public final HorizontalScrollView chipGroupScroll;

  /**
   * City, intersection, number, state and street each have the same four views: a card, a clear
   * button, an icon and a text.
   */
  @NonNull
  public final MaterialCardView cityCardView;

  @NonNull
  public final MaterialButton cityClearButton;

  @NonNull
  public final ImageView cityIcon;

  @NonNull
  public final TextView cityText;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final MaterialCardView intersectionCardView;

  @NonNull
  public final MaterialButton intersectionClearButton;

  @NonNull
  public final ImageView intersectionIcon;

  @NonNull
  public final TextView intersectionText;

  @NonNull
  public final MaterialCardView numberCardView;

  @NonNull
  public final MaterialButton numberClearButton;

  @NonNull
  public final ImageView numberIcon;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final Guideline searchAddressGuideline;

  @NonNull
  public final LinearProgressIndicator searchAddressProgressBar;

  @NonNull
  public final ShapeableImageView searchFlagIcon;

  @NonNull
  public final MaterialCardView stateCardView;

  @NonNull
  public final MaterialButton stateClearButton;

  @NonNull
  public final ImageView stateIcon;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final MaterialCardView streetCardView;

  @NonNull
  public final MaterialButton streetClearButton;

  @NonNull
  public final ImageView streetIcon;

  @NonNull
  public final TextView streetText;

  @NonNull
  public final ConstraintLayout swapButton;

  @NonNull
  public final MaterialButton swapIcon;

  @NonNull
  public final ShapeableImageView swapTag;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarContainer;

  @NonNull
  public final MaterialTextView toolbarTitle;

  /**
   * The last view model given to setViewModel. It is null until one is set.
   */
  @Bindable
  protected SearchAddressViewModel mViewModel;

  /**
   * Arguments are assigned by position, so their order must match the subclass's call.
   * _localFieldCount is the number of observable fields the subclass tracks.
   */
  protected SearchAddressViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView addressCardView, MaterialButton addressCopyButton,
      ConstraintLayout addressQueryContent, ConstraintLayout addressRootView,
      MaterialButton addressSearchButton, RecyclerView addressSearchList,
      MaterialCardView addressSearchListContainer, MaterialButton addressShareButton,
      HorizontalScrollView chipGroupScroll, MaterialCardView cityCardView,
      MaterialButton cityClearButton, ImageView cityIcon, TextView cityText,
      TextInputEditText input, TextInputLayout inputLayout,
      MaterialCardView intersectionCardView, MaterialButton intersectionClearButton,
      ImageView intersectionIcon, TextView intersectionText, MaterialCardView numberCardView,
      MaterialButton numberClearButton, ImageView numberIcon, TextView numberText,
      Guideline searchAddressGuideline, LinearProgressIndicator searchAddressProgressBar,
      ShapeableImageView searchFlagIcon, MaterialCardView stateCardView,
      MaterialButton stateClearButton, ImageView stateIcon, TextView stateText,
      MaterialCardView streetCardView, MaterialButton streetClearButton, ImageView streetIcon,
      TextView streetText, ConstraintLayout swapButton, MaterialButton swapIcon,
      ShapeableImageView swapTag, MaterialToolbar toolbar, ConstraintLayout toolbarContainer,
      MaterialTextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressCardView = addressCardView;
    this.addressCopyButton = addressCopyButton;
    this.addressQueryContent = addressQueryContent;
    this.addressRootView = addressRootView;
    this.addressSearchButton = addressSearchButton;
    this.addressSearchList = addressSearchList;
    this.addressSearchListContainer = addressSearchListContainer;
    this.addressShareButton = addressShareButton;
    this.chipGroupScroll = chipGroupScroll;
    this.cityCardView = cityCardView;
    this.cityClearButton = cityClearButton;
    this.cityIcon = cityIcon;
    this.cityText = cityText;
    this.input = input;
    this.inputLayout = inputLayout;
    this.intersectionCardView = intersectionCardView;
    this.intersectionClearButton = intersectionClearButton;
    this.intersectionIcon = intersectionIcon;
    this.intersectionText = intersectionText;
    this.numberCardView = numberCardView;
    this.numberClearButton = numberClearButton;
    this.numberIcon = numberIcon;
    this.numberText = numberText;
    this.searchAddressGuideline = searchAddressGuideline;
    this.searchAddressProgressBar = searchAddressProgressBar;
    this.searchFlagIcon = searchFlagIcon;
    this.stateCardView = stateCardView;
    this.stateClearButton = stateClearButton;
    this.stateIcon = stateIcon;
    this.stateText = stateText;
    this.streetCardView = streetCardView;
    this.streetClearButton = streetClearButton;
    this.streetIcon = streetIcon;
    this.streetText = streetText;
    this.swapButton = swapButton;
    this.swapIcon = swapIcon;
    this.swapTag = swapTag;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
    this.toolbarTitle = toolbarTitle;
  }

  public abstract void setViewModel(@Nullable SearchAddressViewModel viewModel);

  @Nullable
  public SearchAddressViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static SearchAddressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component pass DataBindingUtil's default component to the deprecated
    // ones.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchAddressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchAddressViewBinding>inflateInternal(inflater, R.layout.search_address_view, root, attachToRoot, component);
  }

  @NonNull
  public static SearchAddressViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchAddressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the view is not attached and gets no layout params from a parent.
    return ViewDataBinding.<SearchAddressViewBinding>inflateInternal(inflater, R.layout.search_address_view, null, false, component);
  }

  public static SearchAddressViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchAddressViewBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a search_address_view layout.
    return (SearchAddressViewBinding)bind(component, view, R.layout.search_address_view);
  }
}
