package com.lorvonex.androidsphere.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Two-way binding. The input text follows viewModel.currentName and writes edits back to it, and
 * the hint follows renameFolderString.
 */
public class RenameFolderActivityBindingImpl extends RenameFolderActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 4 is the toolbar include. It has no expressions and is bound with its own bind() in
        // the constructor.
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.rename_folder_toolbar, 4);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener renameFolderInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.currentName.getValue()
            //         is viewModel.currentName.setValue((String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(renameFolderInput);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.currentName != null
            boolean viewModelCurrentNameJavaLangObjectNull = false;
            // viewModel.currentName
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCurrentName = null;
            // viewModel
            com.lorvonex.androidsphere.favourites.viewmodel.RenameFolderViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelCurrentName = viewModel.getCurrentName();

                viewModelCurrentNameJavaLangObjectNull = (viewModelCurrentName) != (null);
                if (viewModelCurrentNameJavaLangObjectNull) {

                    viewModelCurrentName.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public RenameFolderActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the scroll root, 1 the inner layout, 2 the input layout, 3 the input,
        // and 4 the toolbar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private RenameFolderActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 local fields are the two LiveData observations: 0 is currentName and 1 is
        // renameFolderString.
        super(bindingComponent, root, 2
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[2]
            , (bindings[4] != null) ? com.lorvonex.androidsphere.databinding.EditFavouriteToolbarBinding.bind((android.view.View) bindings[4]) : null
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.renameFolderInput.setTag(null);
        this.renameFolderInputLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the only bit that installs the text watcher, so that happens on the first
                // pass and after each invalidateAll.
                mDirtyFlags = 0x8L;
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
        if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.favourites.viewmodel.RenameFolderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.lorvonex.androidsphere.favourites.viewmodel.RenameFolderViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 falls inside both 0xd and 0xe, so both LiveData values are fetched and
            // re-registered.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCurrentName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelRenameFolderString((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCurrentName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCurrentName, int fieldId) {
        // fieldId 0 means the observed LiveData emitted a new value.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRenameFolderString(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelRenameFolderString, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so changes made during this pass set
        // bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvonex.androidsphere.favourites.viewmodel.RenameFolderViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCurrentName = null;
        java.lang.String viewModelCurrentNameGetValue = null;
        java.lang.String viewModelRenameFolderStringGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelRenameFolderString = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is currentName (0x1), viewModel (0x4) or the full-refresh bit (0x8).
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.currentName
                        viewModelCurrentName = viewModel.getCurrentName();
                    }
                    // Called even with null, so observation follows the current LiveData or stops
                    // when there is none.
                    updateLiveDataRegistration(0, viewModelCurrentName);


                    if (viewModelCurrentName != null) {
                        // read viewModel.currentName.getValue()
                        viewModelCurrentNameGetValue = viewModelCurrentName.getValue();
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.renameFolderString
                        viewModelRenameFolderString = viewModel.getRenameFolderString();
                    }
                    updateLiveDataRegistration(1, viewModelRenameFolderString);


                    if (viewModelRenameFolderString != null) {
                        // read viewModel.renameFolderString.getValue()
                        viewModelRenameFolderStringGetValue = viewModelRenameFolderString.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // A new value that equals the current text is skipped. That keeps an edit echoed back
            // through currentName from rewriting the field under the user.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.renameFolderInput, viewModelCurrentNameGetValue);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Only the inverse listener is attached. The before, on and after callbacks are null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.renameFolderInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, renameFolderInputandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // The hint becomes null when the view model or its LiveData is null.
            this.renameFolderInputLayout.setHint(viewModelRenameFolderStringGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.currentName
        flag 1 (0x2L): viewModel.renameFolderString
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
