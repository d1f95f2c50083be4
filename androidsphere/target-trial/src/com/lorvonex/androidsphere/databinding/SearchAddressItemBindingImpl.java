package com.lorvonex.androidsphere.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvonex.androidsphere.R;

/**
 * Binds one SearchAddressListItem to its row. The icon shows the item's bitmap, and the title
 * shows text and description joined by a space.
 */
public class SearchAddressItemBindingImpl extends SearchAddressItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The divider has an id but no binding expressions, so it is found through this table and
    // stored in slot 3.
    sViewsWithIds.put(R.id.divider, 3);
  }

  public SearchAddressItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Slot count 4 covers root 0, icon 1, title 2 and divider 3, matching the casts below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private SearchAddressItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local fields, so no observable fields are watched and onFieldChange never triggers a
    // rebind.
    super(bindingComponent, root, 0
        , (com.google.android.material.imageview.ShapeableImageView) bindings[1]
        , (com.google.android.material.textview.MaterialTextView) bindings[2]
        , (com.google.android.material.divider.MaterialDivider) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
    // Clears the tags of the bound views once mapBindings has located them. The divider is not
    // among them.
    this.addressIcon.setTag(null);
    this.addressItemTitle.setTag(null);
    this.searchAddressItem.setTag(null);
    setRootTag(root);
    // Marks the row dirty so the first pass runs even if setAddressItem is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Flag 0x2 lies inside the 0x3 mask, so a full invalidate refreshes all three views.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Id 2 is the one notifyPropertyChanged(2) reports for addressItem. Any other id is ignored
    // and returns false.
    if (2 == variableId) {
      setAddressItem((com.lorvonex.androidsphere.search.model.SearchAddressListItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAddressItem(@Nullable com.lorvonex.androidsphere.search.model.SearchAddressListItem AddressItem) {
    this.mAddressItem = AddressItem;
    synchronized(this) {
      // Only the flag is set under the lock. The views update later in executeBindings.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Flags are read and cleared together under the lock. A setter call during binding leaves
      // fresh flags and triggers another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.lorvonex.androidsphere.search.model.SearchAddressListItem addressItem = mAddressItem;
    android.graphics.Bitmap addressItemIconAddress = null;
    boolean addressItemIconAddressIsVisibleInt = false;
    java.lang.String addressItemTextJavaLangObjectNullAddressItemDescription = null;
    java.lang.String addressItemText = null;
    java.lang.String addressItemDescription = null;

    if ((dirtyFlags & 0x3L) != 0) {



        // With a null item, the icon and both strings stay null.
        if (addressItem != null) {
          // read addressItem.icon
          addressItemIconAddress = addressItem.getIcon();
          // read addressItem.text
          addressItemText = addressItem.getText();
          // read addressItem.description
          addressItemDescription = addressItem.getDescription();
        }


        // read addressItem.icon != null
        addressItemIconAddressIsVisibleInt = addressItemIconAddress != null;
        // read addressItem.text + ' '
        addressItemTextJavaLangObjectNullAddressItemDescription = (addressItemText) + (' ');
        // read (addressItem.text + ' ') + (addressItem.description)
        addressItemTextJavaLangObjectNullAddressItemDescription = (addressItemTextJavaLangObjectNullAddressItemDescription) + (addressItemDescription);
    }
    if ((dirtyFlags & 0x3L) != 0) {

      com.lorvonex.androidsphere.utils.BindingAdaptersKt.setBitmap(this.addressIcon, addressItemIconAddress);
      com.lorvonex.androidsphere.utils.BindingAdaptersKt.setIsVisible(this.addressIcon, addressItemIconAddressIsVisibleInt);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressItemTitle, addressItemTextJavaLangObjectNullAddressItemDescription);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): addressItem
      flag 1 (0x2L): null
    flag mapping end*/
}
