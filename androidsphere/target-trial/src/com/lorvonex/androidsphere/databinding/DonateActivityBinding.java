package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.donate.DonateActivity;
import com.lorvonex.androidsphere.donate.DonateViewModel;

/**
 * Holds the views of the donate_activity layout that have ids, plus the activity and view model
 * the layout reads. The view fields are set once in the constructor and never reassigned.
 */
public abstract class DonateActivityBinding extends ViewDataBinding {
  @NonNull
  public final MaterialTextView aboutToolbarTitle;

  @NonNull
  public final MaterialButton commendableWorkButton;

  @NonNull
  public final MaterialButton customAmountDonateButton;

  @NonNull
  public final TextInputEditText customAmountEditText;

  @NonNull
  public final TextInputLayout customAmountTextContainer;

  @NonNull
  public final MaterialTextView description;

  @NonNull
  public final MaterialButton exceptionalWorkButton;

  @NonNull
  public final MaterialTextView footNote;

  @NonNull
  public final ShapeableImageView handshakeIcon;

  @NonNull
  public final MaterialCardView noDataContainer;

  @NonNull
  public final TextView noDataDescription;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final MaterialButton remarkableWorkButton;

  @NonNull
  public final MaterialCardView scrollViewContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Read only when a button is clicked; while it is null, clicks do nothing.
   */
  @Bindable
  protected DonateActivity mActivity;

  /**
   * Source of every text, hint and enabled state on screen. With a null view model the texts and
   * hint are set to null and the custom amount button is disabled.
   */
  @Bindable
  protected DonateViewModel mViewModel;

  protected DonateActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialTextView aboutToolbarTitle, MaterialButton commendableWorkButton,
      MaterialButton customAmountDonateButton, TextInputEditText customAmountEditText,
      TextInputLayout customAmountTextContainer, MaterialTextView description,
      MaterialButton exceptionalWorkButton, MaterialTextView footNote,
      ShapeableImageView handshakeIcon, MaterialCardView noDataContainer, TextView noDataDescription,
      TextView noDataText, LinearProgressIndicator progressBar,
      MaterialButton remarkableWorkButton, MaterialCardView scrollViewContainer,
      MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutToolbarTitle = aboutToolbarTitle;
    this.commendableWorkButton = commendableWorkButton;
    this.customAmountDonateButton = customAmountDonateButton;
    this.customAmountEditText = customAmountEditText;
    this.customAmountTextContainer = customAmountTextContainer;
    this.description = description;
    this.exceptionalWorkButton = exceptionalWorkButton;
    this.footNote = footNote;
    this.handshakeIcon = handshakeIcon;
    this.noDataContainer = noDataContainer;
    this.noDataDescription = noDataDescription;
    this.noDataText = noDataText;
    this.progressBar = progressBar;
    this.remarkableWorkButton = remarkableWorkButton;
    this.scrollViewContainer = scrollViewContainer;
    this.toolbar = toolbar;
  }

  /**
   * Implementations store the value and schedule a rebind; the getter only returns the stored
   * field.
   */
  public abstract void setActivity(@Nullable DonateActivity activity);

  @Nullable
  public DonateViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable DonateViewModel viewModel);

  @Nullable
  public DonateActivity getActivity() {
    return mActivity;
  }

  /**
   * Uses the default binding component. attachToRoot follows LayoutInflater rules, so with a null
   * root nothing is attached.
   */
  @NonNull
  public static DonateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DonateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.donate_activity, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static DonateActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DonateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.donate_activity, null, false, component);
  }

  /**
   * The view must be the root of an inflated donate_activity layout.
   */
  public static DonateActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DonateActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (DonateActivityBinding)bind(component, view, R.layout.donate_activity);
  }
}
