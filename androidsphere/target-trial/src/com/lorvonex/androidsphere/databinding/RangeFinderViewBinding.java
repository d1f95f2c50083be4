package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.route.viewmodel.RangeFinderViewModel;

/**
 * Data-binding class for range_finder_view. It is abstract because setViewModel must be
 * implemented by a subclass.
 */
public abstract class RangeFinderViewBinding extends ViewDataBinding {
  @NonNull
  public final ChipGroup avoidParameters;

  @NonNull
  public final AppCompatTextView avoidText;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final MaterialButton bikeTypeSpinner;

  @NonNull
  public final MaterialTextView bikeTypeText;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final RecyclerView currentRangesList;

  @NonNull
  public final MaterialButton doneEditButton;

  @NonNull
  public final ConstraintLayout doneEditGroup;

  @NonNull
  public final MaterialTextView headerTitle;

  /**
   * hillsSeekBar and rangeValueSeekBar are nested bindings for included layouts, not views. Their
   * views are reached through the fields of those bindings.
   */
  @NonNull
  public final SeekbarLayoutBinding hillsSeekBar;

  @NonNull
  public final MaterialCardView itemCard;

  @NonNull
  public final MaterialTextView itemDescription;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final MaterialButton rangeAddButton;

  @NonNull
  public final ConstraintLayout rangeContainer;

  @NonNull
  public final ConstraintLayout rangeContentRoot;

  @NonNull
  public final ConstraintLayout rangeToolbar;

  @NonNull
  public final SeekbarLayoutBinding rangeValueSeekBar;

  @NonNull
  public final ConstraintLayout selectedChip;

  @NonNull
  public final MaterialButton transportModeSpinner;

  @NonNull
  public final MaterialTextView transportModeText;

  @NonNull
  public final MaterialButton transportTypeIcon;

  @NonNull
  public final MaterialButton travelModeSpinner;

  @NonNull
  public final MaterialTextView travelModeText;

  @NonNull
  public final NestedScrollView verticalScrollContainer;

  @NonNull
  public final MaterialButton visibilityButton;

  @Bindable
  protected RangeFinderViewModel mViewModel;

  /**
   * _localFieldCount is passed straight to the base class, which uses it to size its tracking of
   * observed local fields.
   */
  protected RangeFinderViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ChipGroup avoidParameters, AppCompatTextView avoidText, MaterialButton backButton,
      MaterialButton bikeTypeSpinner, MaterialTextView bikeTypeText, MaterialButton closeButton,
      RecyclerView currentRangesList, MaterialButton doneEditButton,
      ConstraintLayout doneEditGroup, MaterialTextView headerTitle,
      SeekbarLayoutBinding hillsSeekBar, MaterialCardView itemCard, MaterialTextView itemDescription,
      LinearProgressIndicator progressBar, MaterialButton rangeAddButton,
      ConstraintLayout rangeContainer, ConstraintLayout rangeContentRoot,
      ConstraintLayout rangeToolbar, SeekbarLayoutBinding rangeValueSeekBar,
      ConstraintLayout selectedChip, MaterialButton transportModeSpinner,
      MaterialTextView transportModeText, MaterialButton transportTypeIcon,
      MaterialButton travelModeSpinner, MaterialTextView travelModeText,
      NestedScrollView verticalScrollContainer, MaterialButton visibilityButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avoidParameters = avoidParameters;
    this.avoidText = avoidText;
    this.backButton = backButton;
    this.bikeTypeSpinner = bikeTypeSpinner;
    this.bikeTypeText = bikeTypeText;
    this.closeButton = closeButton;
    this.currentRangesList = currentRangesList;
    this.doneEditButton = doneEditButton;
    this.doneEditGroup = doneEditGroup;
    this.headerTitle = headerTitle;
    this.hillsSeekBar = hillsSeekBar;
    this.itemCard = itemCard;
    this.itemDescription = itemDescription;
    this.progressBar = progressBar;
    this.rangeAddButton = rangeAddButton;
    this.rangeContainer = rangeContainer;
    this.rangeContentRoot = rangeContentRoot;
    this.rangeToolbar = rangeToolbar;
    this.rangeValueSeekBar = rangeValueSeekBar;
    this.selectedChip = selectedChip;
    this.transportModeSpinner = transportModeSpinner;
    this.transportModeText = transportModeText;
    this.transportTypeIcon = transportTypeIcon;
    this.travelModeSpinner = travelModeSpinner;
    this.travelModeText = travelModeText;
    this.verticalScrollContainer = verticalScrollContainer;
    this.visibilityButton = visibilityButton;
  }

  /**
   * Accepts null to clear the view model.
   */
  public abstract void setViewModel(@Nullable RangeFinderViewModel viewModel);

  /**
   * Returns null until a view model is set, or after it is cleared.
   */
  @Nullable
  public RangeFinderViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static RangeFinderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil rather than an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RangeFinderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; either way the binding for
    // range_finder_view is returned.
    return ViewDataBinding.<RangeFinderViewBinding>inflateInternal(inflater, R.layout.range_finder_view, root, attachToRoot, component);
  }

  @NonNull
  public static RangeFinderViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RangeFinderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the root gets no container layout params.
    return ViewDataBinding.<RangeFinderViewBinding>inflateInternal(inflater, R.layout.range_finder_view, null, false, component);
  }

  /**
   * Unlike the inflate methods, this is not annotated NonNull.
   */
  public static RangeFinderViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RangeFinderViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout ID tells the base class which binding to build. The cast holds only if the view
    // was inflated from range_finder_view.
    return (RangeFinderViewBinding)bind(component, view, R.layout.range_finder_view);
  }
}
