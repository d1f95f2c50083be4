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

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.search.model.SearchAddressListItem;

/**
 * Data-binding base for R.layout.search_address_item. It exposes the laid-out views and one
 * bindable variable, addressItem. A subclass supplies setAddressItem and the rebinding.
 */
public abstract class SearchAddressItemBinding extends ViewDataBinding {
  @NonNull
  public final ShapeableImageView addressIcon;

  @NonNull
  public final MaterialTextView addressItemTitle;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ConstraintLayout searchAddressItem;

  /**
   * Holds the last value given to setAddressItem. It is null until one is set.
   */
  @Bindable
  protected SearchAddressListItem mAddressItem;

  protected SearchAddressItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeableImageView addressIcon, MaterialTextView addressItemTitle, MaterialDivider divider,
      ConstraintLayout searchAddressItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressIcon = addressIcon;
    this.addressItemTitle = addressItemTitle;
    this.divider = divider;
    this.searchAddressItem = searchAddressItem;
  }

  /**
   * Implementations store the item and schedule a rebind of the row.
   */
  public abstract void setAddressItem(@Nullable SearchAddressListItem addressItem);

  @Nullable
  public SearchAddressListItem getAddressItem() {
    return mAddressItem;
  }

  @NonNull
  public static SearchAddressItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component use DataBindingUtil's default component and forward to the
    // deprecated ones.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchAddressItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchAddressItemBinding>inflateInternal(inflater, R.layout.search_address_item, root, attachToRoot, component);
  }

  @NonNull
  public static SearchAddressItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchAddressItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the row is not attached and gets no layout params from a parent.
    return ViewDataBinding.<SearchAddressItemBinding>inflateInternal(inflater, R.layout.search_address_item, null, false, component);
  }

  public static SearchAddressItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchAddressItemBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a search_address_item layout.
    return (SearchAddressItemBinding)bind(component, view, R.layout.search_address_item);
  }
}
