package com.lorvonex.androidsphere.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SearchAddressViewBindingImpl extends SearchAddressViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views looked up only by id get fixed slots 10–38, after the ten views that
        // executeBindings writes to. Slots must stay unique and below 39.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.toolbar, 10);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.toolbar_container, 11);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.address_share_button, 12);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.address_copy_button, 13);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.address_search_button, 14);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.search_address_progress_bar, 15);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.address_card_view, 16);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.address_query_content, 17);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.swap_button, 18);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.swap_icon, 19);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.swap_tag, 20);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.chip_group_scroll, 21);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.state_card_view, 22);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.state_icon, 23);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.state_clear_button, 24);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.city_card_view, 25);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.city_icon, 26);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.city_clear_button, 27);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.street_card_view, 28);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.street_icon, 29);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.street_clear_button, 30);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.number_card_view, 31);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.number_icon, 32);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.number_clear_button, 33);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.intersection_card_view, 34);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.intersection_icon, 35);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.intersection_clear_button, 36);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.address_search_list_container, 37);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.address_search_list, 38);
    }

    public SearchAddressViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 39 is the size of the bindings array: slots 0–9 hold the views written by
        // executeBindings and slots 10–38 hold the views in sViewsWithIds, so it must grow with
        // either set.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }

    private SearchAddressViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 9 is the number of observed LiveData slots and must match localFieldId 0–8 in
        // onFieldChange. Each cast here depends on the slot numbers from mapBindings, so a changed
        // view type or index breaks construction with a ClassCastException.
        super(bindingComponent, root, 9
                , (com.google.android.material.card.MaterialCardView) bindings[16]
                , (com.google.android.material.button.MaterialButton) bindings[13]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (com.google.android.material.button.MaterialButton) bindings[14]
                , (androidx.recyclerview.widget.RecyclerView) bindings[38]
                , (com.google.android.material.card.MaterialCardView) bindings[37]
                , (com.google.android.material.button.MaterialButton) bindings[12]
                , (android.widget.HorizontalScrollView) bindings[21]
                , (com.google.android.material.card.MaterialCardView) bindings[25]
                , (com.google.android.material.button.MaterialButton) bindings[27]
                , (android.widget.ImageView) bindings[26]
                , (android.widget.TextView) bindings[6]
                , (com.google.android.material.textfield.TextInputEditText) bindings[4]
                , (com.google.android.material.textfield.TextInputLayout) bindings[3]
                , (com.google.android.material.card.MaterialCardView) bindings[34]
                , (com.google.android.material.button.MaterialButton) bindings[36]
                , (android.widget.ImageView) bindings[35]
                , (android.widget.TextView) bindings[9]
                , (com.google.android.material.card.MaterialCardView) bindings[31]
                , (com.google.android.material.button.MaterialButton) bindings[33]
                , (android.widget.ImageView) bindings[32]
                , (android.widget.TextView) bindings[8]
                , null
                , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[15]
                , (com.google.android.material.imageview.ShapeableImageView) bindings[2]
                , (com.google.android.material.card.MaterialCardView) bindings[22]
                , (com.google.android.material.button.MaterialButton) bindings[24]
                , (android.widget.ImageView) bindings[23]
                , (android.widget.TextView) bindings[5]
                , (com.google.android.material.card.MaterialCardView) bindings[28]
                , (com.google.android.material.button.MaterialButton) bindings[30]
                , (android.widget.ImageView) bindings[29]
                , (android.widget.TextView) bindings[7]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
                , (com.google.android.material.button.MaterialButton) bindings[19]
                , (com.google.android.material.imageview.ShapeableImageView) bindings[20]
                , (com.google.android.material.appbar.MaterialToolbar) bindings[10]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
                , (com.google.android.material.textview.MaterialTextView) bindings[1]
        );
        // Views 0–9 are located through their layout tags. Clearing the tags once mapped means a
        // later lookup on these views finds no stale marker.
        this.addressRootView.setTag(null);
        this.cityText.setTag(null);
        this.input.setTag(null);
        this.inputLayout.setTag(null);
        this.intersectionText.setTag(null);
        this.numberText.setTag(null);
        this.searchFlagIcon.setTag(null);
        this.stateText.setTag(null);
        this.streetText.setTag(null);
        this.toolbarTitle.setTag(null);
        // Ties the root view to this binding so the binding can later be found from the view.
        setRootTag(root);
        // Forces a first full bind so every view shows the current viewModel state (or null when
        // none is set).
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Plain assignment rather than OR is enough, because bit 0x400 appears in every mask in
        // executeBindings and so alone rebinds every view.
        synchronized (this) {
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the all-ones start value, counts as pending until
            // executeBindings takes and clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 6 is the binding id of the viewModel variable
        if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.search.viewmodel.SearchAddressViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.lorvonex.androidsphere.search.viewmodel.SearchAddressViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x200 marks the viewModel itself as replaced; every mask includes it, so all
            // nine LiveData sources are re-read and re-registered.
            mDirtyFlags |= 0x200L;
        }
        // Lets observers of this binding learn that variable 6 changed.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings. Each
        // case here must keep the same number and LiveData type as that call.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelCityChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1:
                return onChangeViewModelStateChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2:
                return onChangeViewModelToolbarTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3:
                return onChangeViewModelStreetChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 4:
                return onChangeViewModelCurrentText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 5:
                return onChangeViewModelNumberChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 6:
                return onChangeViewModelCurrentHint((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7:
                return onChangeViewModelFlag((androidx.lifecycle.LiveData<android.graphics.Bitmap>) object, fieldId);
            case 8:
                return onChangeViewModelIntersectionChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelCityChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelCityChipText, int fieldId) {
        // Only fieldId 0, the whole-value change, sets the city bit. Any other id returns false,
        // and only true leads to a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelStateChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelStateChipText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelToolbarTitle(androidx.lifecycle.LiveData<java.lang.String> ViewModelToolbarTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelStreetChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelStreetChipText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelCurrentText(androidx.lifecycle.LiveData<java.lang.String> ViewModelCurrentText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelNumberChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelNumberChipText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelCurrentHint(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCurrentHint, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelFlag(androidx.lifecycle.LiveData<android.graphics.Bitmap> ViewModelFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelIntersectionChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelIntersectionChipText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock. A change that arrives while views are being
        // written sets new bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The viewModel is read once so all reads in this pass use the same object. A later
        // setViewModel sets 0x200 and requests another pass.
        com.lorvonex.androidsphere.search.viewmodel.SearchAddressViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCurrentHint = null;
        androidx.lifecycle.LiveData<android.graphics.Bitmap> viewModelFlag = null;
        android.graphics.Bitmap viewModelFlagValue = null;
        java.lang.String viewModelIntersectionChipTextValue = null;
        java.lang.String viewModelCityChipTextValue = null;
        java.lang.String viewModelStateChipTextValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelCurrentText = null;
        java.lang.String viewModelToolbarTitleValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelNumberChipText = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelStreetChipText = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelIntersectionChipText = null;
        java.lang.String viewModelNumberChipTextValue = null;
        java.lang.String viewModelCurrentHintValue = null;
        java.lang.String viewModelStreetChipTextValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelToolbarTitle = null;
        java.lang.String viewModelCurrentTextValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelCityChipText = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelStateChipText = null;

        // 0x7ff covers flags 0–10; with none set, no LiveData is read or re-registered.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Each mask combines the source's own bit with 0x200 (viewModel replaced) and 0x400
            // (invalidate all). For example, 0x601 = 0x400 | 0x200 | 0x1, so city text is re-read
            // when cityChipText changes, the viewModel changes, or everything is invalidated.
            if ((dirtyFlags & 0x601L) != 0) {

                    // read viewModel != null ? viewModel.cityChipText : null
                    viewModelCityChipText = (viewModel != null) ? viewModel.getCityChipText() : null;
                // Registering under slot 0 makes changes to this LiveData arrive as case 0 in
                // onFieldChange. Passing null when there is no viewModel drops the previous
                // observation, so a replaced or cleared viewModel stops driving this view.
                updateLiveDataRegistration(0, viewModelCityChipText);
                // read viewModel.cityChipText.getValue()
                viewModelCityChipTextValue = (viewModelCityChipText != null) ? viewModelCityChipText.getValue() : null;
            }
            if ((dirtyFlags & 0x602L) != 0) {

                    // read viewModel != null ? viewModel.stateChipText : null
                    viewModelStateChipText = (viewModel != null) ? viewModel.getStateChipText() : null;
                // Slot 1 here must match case 1 in onFieldChange.
                updateLiveDataRegistration(1, viewModelStateChipText);
                // read viewModel.stateChipText.getValue()
                viewModelStateChipTextValue = (viewModelStateChipText != null) ? viewModelStateChipText.getValue() : null;
            }
            if ((dirtyFlags & 0x604L) != 0) {

                    // read viewModel != null ? viewModel.toolbarTitle : null
                    viewModelToolbarTitle = (viewModel != null) ? viewModel.getToolbarTitle() : null;
                // Slot 2 here must match case 2 in onFieldChange.
                updateLiveDataRegistration(2, viewModelToolbarTitle);
                // read viewModel.toolbarTitle.getValue()
                viewModelToolbarTitleValue = (viewModelToolbarTitle != null) ? viewModelToolbarTitle.getValue() : null;
            }
            if ((dirtyFlags & 0x608L) != 0) {

                    // read viewModel != null ? viewModel.streetChipText : null
                    viewModelStreetChipText = (viewModel != null) ? viewModel.getStreetChipText() : null;
                // Slot 3 here must match case 3 in onFieldChange.
                updateLiveDataRegistration(3, viewModelStreetChipText);
                // read viewModel.streetChipText.getValue()
                viewModelStreetChipTextValue = (viewModelStreetChipText != null) ? viewModelStreetChipText.getValue() : null;
            }
            if ((dirtyFlags & 0x610L) != 0) {

                    // read viewModel != null ? viewModel.currentText : null
                    viewModelCurrentText = (viewModel != null) ? viewModel.getCurrentText() : null;
                // Slot 4 here must match case 4 in onFieldChange.
                updateLiveDataRegistration(4, viewModelCurrentText);
                // read viewModel.currentText.getValue()
                viewModelCurrentTextValue = (viewModelCurrentText != null) ? viewModelCurrentText.getValue() : null;
            }
            if ((dirtyFlags & 0x620L) != 0) {

                    // read viewModel != null ? viewModel.numberChipText : null
                    viewModelNumberChipText = (viewModel != null) ? viewModel.getNumberChipText() : null;
                // Slot 5 here must match case 5 in onFieldChange.
                updateLiveDataRegistration(5, viewModelNumberChipText);
                // read viewModel.numberChipText.getValue()
                viewModelNumberChipTextValue = (viewModelNumberChipText != null) ? viewModelNumberChipText.getValue() : null;
            }
            if ((dirtyFlags & 0x640L) != 0) {

                    // read viewModel != null ? viewModel.currentHint : null
                    viewModelCurrentHint = (viewModel != null) ? viewModel.getCurrentHint() : null;
                // Slot 6 is a MutableLiveData, matching the cast in case 6 of onFieldChange.
                updateLiveDataRegistration(6, viewModelCurrentHint);
                // read viewModel.currentHint.getValue()
                viewModelCurrentHintValue = (viewModelCurrentHint != null) ? viewModelCurrentHint.getValue() : null;
            }
            if ((dirtyFlags & 0x680L) != 0) {

                    // read viewModel != null ? viewModel.flag : null
                    viewModelFlag = (viewModel != null) ? viewModel.getFlag() : null;
                // Slot 7 carries a Bitmap rather than a String, matching the cast in case 7.
                updateLiveDataRegistration(7, viewModelFlag);
                // read viewModel.flag.getValue()
                viewModelFlagValue = (viewModelFlag != null) ? viewModelFlag.getValue() : null;
            }
            if ((dirtyFlags & 0x700L) != 0) {

                    // read viewModel != null ? viewModel.intersectionChipText : null
                    viewModelIntersectionChipText = (viewModel != null) ? viewModel.getIntersectionChipText() : null;
                // Slot 8 here must match case 8 in onFieldChange.
                updateLiveDataRegistration(8, viewModelIntersectionChipText);
                // read viewModel.intersectionChipText.getValue()
                viewModelIntersectionChipTextValue = (viewModelIntersectionChipText != null) ? viewModelIntersectionChipText.getValue() : null;
            }
        }
        // Each view is written under the same mask as its read above. Otherwise the local value
        // would still be null and the view would be blanked even though its source did not change.
        if ((dirtyFlags & 0x601L) != 0) {

            // With no viewModel, or a LiveData holding no value, the text is set to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cityText, viewModelCityChipTextValue);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            // Writes the current text into the input field under the 0x610 mask, the same mask as
            // its read.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.input, viewModelCurrentTextValue);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            // The hint goes onto the TextInputLayout rather than the inner input field.
            this.inputLayout.setHint(viewModelCurrentHintValue);
        }
        if ((dirtyFlags & 0x700L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.intersectionText, viewModelIntersectionChipTextValue);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.numberText, viewModelNumberChipTextValue);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            // The flag bitmap goes through the app's setBitmap adapter, and may be null when there
            // is no viewModel or no value.
            com.lorvonex.androidsphere.utils.BindingAdaptersKt.setBitmap(this.searchFlagIcon, viewModelFlagValue);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stateText, viewModelStateChipTextValue);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.streetText, viewModelStreetChipTextValue);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            // The toolbar title is written only under 0x604; changes to the other sources leave it
            // untouched.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitle, viewModelToolbarTitleValue);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.cityChipText
        flag 1 (0x2L): viewModel.stateChipText
        flag 2 (0x4L): viewModel.toolbarTitle
        flag 3 (0x8L): viewModel.streetChipText
        flag 4 (0x10L): viewModel.currentText
        flag 5 (0x20L): viewModel.numberChipText
        flag 6 (0x40L): viewModel.currentHint
        flag 7 (0x80L): viewModel.flag
        flag 8 (0x100L): viewModel.intersectionChipText
        flag 9 (0x200L): viewModel
        flag 10 (0x400L): null
    flag mapping end*/
}
