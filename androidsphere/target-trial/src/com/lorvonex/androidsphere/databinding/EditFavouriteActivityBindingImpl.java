package com.lorvonex.androidsphere.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvonex.androidsphere.R;

/**
 * Binds the edit-favourite layout to an EditFavouritesViewModel and an EditFavouriteActivity. The
 * four text fields are two-way bound to LiveData strings, the four layouts take their hints from
 * the view model, and name edits are also forwarded to the activity.
 */
public class EditFavouriteActivityBindingImpl extends EditFavouriteActivityBinding implements com.lorvonex.androidsphere.generated.callback.OnTextChanged.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the toolbar include is looked up by id. Slot 10 is where mapBindings stores it, and
        // the constructor reads it back as bindings[10].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.edit_favourite_toolbar, 10);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    // listeners
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback4;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener folderInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the folder text back to viewModel.folderValue
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(folderInput);
            // mViewModel is read once into a local, so the null check and the use see the same
            // object even if setViewModel runs in between.
            com.lorvonex.androidsphere.favourites.viewmodel.EditFavouritesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelFolderValue = viewModel.getFolderValue();
                if (viewModelFolderValue != null) {
                    // setValue triggers onFieldChange, which sets bit 0x1 and schedules a rebind
                    // that calls setText again. TextViewBindingAdapter.setText returns early when
                    // the text is unchanged, so this does not loop.
                    viewModelFolderValue.setValue(callbackArg_0);
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener nameInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the name text back to viewModel.nameValue
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameInput);
            com.lorvonex.androidsphere.favourites.viewmodel.EditFavouritesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNameValue = viewModel.getNameValue();
                if (viewModelNameValue != null) {
                    viewModelNameValue.setValue(callbackArg_0);
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener phoneInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the phone text back to viewModel.phoneValue
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phoneInput);
            com.lorvonex.androidsphere.favourites.viewmodel.EditFavouritesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPhoneValue = viewModel.getPhoneValue();
                if (viewModelPhoneValue != null) {
                    viewModelPhoneValue.setValue(callbackArg_0);
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener urlInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the url text back to viewModel.urlValue
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(urlInput);
            com.lorvonex.androidsphere.favourites.viewmodel.EditFavouritesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUrlValue = viewModel.getUrlValue();
                if (viewModelUrlValue != null) {
                    viewModelUrlValue.setValue(callbackArg_0);
                }
            }
        }
    };
    // dirty flag bits: 0x1..0x8 the four LiveData values, 0x10 activity, 0x20 viewModel, 0x40 initial bind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public EditFavouriteActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the number of view slots mapBindings fills (indices 0 to 10). It must match the
        // highest index the constructor reads plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private EditFavouriteActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observed LiveData slots (ids 0 to 3) used by onFieldChange and
        // updateLiveDataRegistration. The toolbar include is the only view allowed to be absent,
        // in which case it is passed as null.
        super(bindingComponent, root, 4
            , (bindings[10] != null) ? com.lorvonex.androidsphere.databinding.EditFavouriteToolbarBinding.bind((View) bindings[10]) : null
            , (com.google.android.material.textfield.MaterialAutoCompleteTextView) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            );
        // Clears the view tags mapBindings relied on, now that every view has been located.
        this.folderInput.setTag(null);
        this.folderInputLayout.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.nameInput.setTag(null);
        this.nameInputLayout.setTag(null);
        this.phoneInput.setTag(null);
        this.phoneInputLayout.setTag(null);
        this.urlInput.setTag(null);
        this.urlInputLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.lorvonex.androidsphere.generated.callback.OnTextChanged(this, 1);
        // Sets 0x40 so that the first executeBindings installs the text watchers and reads every
        // value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, because 0x40 alone already selects every
                // branch. Every mask in executeBindings includes it, e.g. 0x61 & 0x40 = 0x40.
                mDirtyFlags = 0x40L;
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
        // 1 and 6 are the same ids passed to notifyPropertyChanged for activity and viewModel. Any
        // other id returns false, so the caller knows the variable does not belong to this layout.
        if (1 == variableId) {
            setActivity((com.lorvonex.androidsphere.favourites.EditFavouriteActivity) variable);
        }
        else if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.favourites.viewmodel.EditFavouritesViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable com.lorvonex.androidsphere.favourites.EditFavouriteActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No branch in executeBindings tests 0x10. The activity is read only when a name edit
            // arrives, so this flag just requests a rebind.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.lorvonex.androidsphere.favourites.viewmodel.EditFavouritesViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Every branch mask includes 0x20 (0x6f = 0x40 | 0x20 | 0x0f). Swapping the view model
            // therefore re-registers all four LiveData slots and re-reads all texts and hints.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 folder, 1 name, 2 phone,
        // 3 url. Returning true schedules a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelFolderValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelNameValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelPhoneValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelUrlValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelFolderValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelFolderValue, int fieldId) {
        // Only fieldId 0, a change of the LiveData value itself, marks the slot dirty. Any other
        // id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNameValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNameValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhoneValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPhoneValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUrlValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelUrlValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change arriving during this
            // pass sets fresh bits and causes another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelFolderStringGetValue = null;
        com.lorvonex.androidsphere.favourites.viewmodel.EditFavouritesViewModel viewModel = mViewModel;
        java.lang.String viewModelNameStringGetValue = null;
        java.lang.String viewModelFolderValueGetValue = null;
        java.lang.String viewModelNameValueGetValue = null;
        java.lang.String viewModelPhoneValueGetValue = null;
        java.lang.String viewModelUrlValueGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelFolderValue = null;
        com.lorvonex.androidsphere.favourites.EditFavouriteActivity activity = mActivity;
        java.lang.String viewModelPhoneString = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNameValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPhoneValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUrlValue = null;
        java.lang.String viewModelUrlString = null;

        // 0x6f covers the initial bind, a view model change, and any of the four LiveData bits.
        // Outside these cases the view model is not read at all.
        if ((dirtyFlags & 0x6fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.folderValue
                        viewModelFolderValue = viewModel.getFolderValue();
                    }
                    // This runs even when viewModelFolderValue is null, so a LiveData from a
                    // replaced or cleared view model stops being observed.
                    updateLiveDataRegistration(0, viewModelFolderValue);


                    if (viewModelFolderValue != null) {
                        // read viewModel.folderValue.getValue()
                        viewModelFolderValueGetValue = viewModelFolderValue.getValue();
                    }
            }
            // Hints do not come from LiveData. They refresh only on a view model change or the
            // initial bind, never when a LiveData value changes.
            if ((dirtyFlags & 0x60L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.urlString
                        viewModelUrlString = viewModel.getUrlString();
                        // read viewModel.phoneString
                        viewModelPhoneString = viewModel.getPhoneString();
                        // read viewModel.folderString
                        viewModelFolderStringGetValue = viewModel.getFolderString();
                        // read viewModel.nameString
                        viewModelNameStringGetValue = viewModel.getNameString();
                    }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nameValue
                        viewModelNameValue = viewModel.getNameValue();
                    }
                    updateLiveDataRegistration(1, viewModelNameValue);


                    if (viewModelNameValue != null) {
                        // read viewModel.nameValue.getValue()
                        viewModelNameValueGetValue = viewModelNameValue.getValue();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phoneValue
                        viewModelPhoneValue = viewModel.getPhoneValue();
                    }
                    updateLiveDataRegistration(2, viewModelPhoneValue);


                    if (viewModelPhoneValue != null) {
                        // read viewModel.phoneValue.getValue()
                        viewModelPhoneValueGetValue = viewModelPhoneValue.getValue();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.urlValue
                        viewModelUrlValue = viewModel.getUrlValue();
                    }
                    updateLiveDataRegistration(3, viewModelUrlValue);


                    if (viewModelUrlValue != null) {
                        // read viewModel.urlValue.getValue()
                        viewModelUrlValueGetValue = viewModelUrlValue.getValue();
                    }
            }
        }
        // With no view model, or a null LiveData, the text is set to null and the field is
        // cleared.
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.folderInput, viewModelFolderValueGetValue);
        }
        // Watchers are installed only on the initial bind and stay in place across later rebinds.
        // nameInput alone also gets mCallback4 as its OnTextChanged.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.folderInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, folderInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, mCallback4, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.urlInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, urlInputandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            this.folderInputLayout.setHint(viewModelFolderStringGetValue);
            this.nameInputLayout.setHint(viewModelNameStringGetValue);
            this.phoneInputLayout.setHint(viewModelPhoneString);
            this.urlInputLayout.setHint(viewModelUrlString);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameInput, viewModelNameValueGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneInput, viewModelPhoneValueGetValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.urlInput, viewModelUrlValueGetValue);
        }
    }
    /**
     * Reached through mCallback4 for nameInput only, so sourceId is always 1 and is not checked.
     * Edits made while no activity is set are dropped.
     */
    @Override
    public final void _internalCallbackOnTextChanged(int sourceId , CharSequence callbackArg_0, int callbackArg_1, int callbackArg_2, int callbackArg_3) {
        // localize variables for thread safety
        com.lorvonex.androidsphere.favourites.EditFavouriteActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;


        // activity != null
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {


            // Only the new text is passed on. The start, before and count arguments of the text
            // change are discarded.
            activity.nameChangeListener(callbackArg_0);
        }
    }
}
