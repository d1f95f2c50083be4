package com.lorvonex.androidsphere.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.file.viewmodel.SetFileNameViewModel;

/**
 * Binds viewModel.getFileName() two ways to renameFileInput, and viewModel.getFileNameString() one
 * way to the layout hint. Dirty bits: 0x1 means fileNameString changed, 0x2 means fileName
 * changed, 0x4 means the view model was replaced, and 0x8 means full invalidation.
 */
@SuppressWarnings("unused")
public class SetFileNameActivityBindingImpl extends SetFileNameActivityBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Maps views that have an id but no expression. Slots 0 to 3 are tagged views, so the
        // toolbar takes slot 4 of the bindings array.
        sViewsWithIds.put(R.id.set_file_name_toolbar, 4);
    }

    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    // listeners
    private InverseBindingListener renameFileInputandroidTextAttrChanged = new InverseBindingListener() {
        // Runs on every text change. If the view model or its LiveData is null, the edit is
        // dropped and nothing is stored.
        @Override
        public void onChange() {
            // Writes the edited text back into viewModel.getFileName()
            String callbackArg_0 = TextViewBindingAdapter.getTextString(renameFileInput);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getFileName()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelFileName = null;
            // viewModel
            SetFileNameViewModel viewModel = mViewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelFileName = viewModel.getFileName();

                if (viewModelFileName != null) {
                    // viewModel.getFileName().setValue(callbackArg_0)
                    viewModelFileName.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * -1 marks every bit dirty until the constructor's invalidateAll narrows the flags to 0x8.
     */
    private long mDirtyFlags = -1L;

    public SetFileNameActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the size of the bindings array: indices 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private SetFileNameActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed fields. Local id 0 is getFileNameString() and id 1 is getFileName(); these
        // must match onFieldChange and the updateLiveDataRegistration calls.
        super(bindingComponent, root, 2
                , (com.google.android.material.textfield.TextInputEditText) bindings[3]
                , (com.google.android.material.textfield.TextInputLayout) bindings[2]
                , bindings[4] != null ? EditFavouriteToolbarBinding.bind((android.view.View) bindings[4]) : null
        );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.renameFileInput.setTag(null);
        this.renameFileInputLayout.setTag(null);
        setRootTag(root);
        // Schedules the first full bind. Without it the text watcher, which is tied to 0x8, is
        // never installed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only 0x8. Every mask in executeBindings includes that bit, so all reads,
            // registrations and the watcher run.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 6 is the generated id of the viewModel variable
        if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.file.viewmodel.SetFileNameViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.lorvonex.androidsphere.file.viewmodel.SetFileNameViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x4 re-reads both LiveData and re-registers their observers. It does not reinstall
            // the text watcher, because that needs 0x8.
            mDirtyFlags |= 0x4L;
        }
        // Listeners hear of the viewModel property (id 6) before the rebind is requested.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index passed to updateLiveDataRegistration. Unknown ids report no
        // change.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelFileNameString((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1:
                return onChangeViewModelFileName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelFileNameString(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelFileNameString, int fieldId) {
        // 0 is the id reported for a change of the whole object
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelFileName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelFileName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear the flags under one lock. Changes that arrive during binding then
            // set fresh bits and cause another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelFileNameStringGetValue = null;
        java.lang.String viewModelFileNameGetValue = null;
        com.lorvonex.androidsphere.file.viewmodel.SetFileNameViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelFileNameString = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelFileName = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is 0x1, 0x4 and 0x8: the hint source changed, the view model was replaced, or
            // everything was invalidated.
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getFileNameString()
                    viewModelFileNameString = viewModel.getFileNameString();
                }
                // Called even with null, which replaces whatever was registered in slot 0 before.
                updateLiveDataRegistration(0, viewModelFileNameString);


                if (viewModelFileNameString != null) {
                    // read viewModel.getFileNameString().getValue()
                    viewModelFileNameStringGetValue = viewModelFileNameString.getValue();
                }
            }
            // 0xe is 0x2, 0x4 and 0x8: the text source changed, the view model was replaced, or
            // everything was invalidated.
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getFileName()
                    viewModelFileName = viewModel.getFileName();
                }
                updateLiveDataRegistration(1, viewModelFileName);


                if (viewModelFileName != null) {
                    // read viewModel.getFileName().getValue()
                    viewModelFileNameGetValue = viewModelFileName.getValue();
                }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Text becomes null when the view model, its LiveData or the value is missing. setText
            // leaves the field alone if the text is unchanged, so the inverse listener's
            // write-back does not loop.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.renameFileInput, viewModelFileNameGetValue);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Installed only on full invalidation. The listener reads mViewModel on each change,
            // so swapping the view model needs no reinstall.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.renameFileInput, (android.text.TextWatcher) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, renameFileInputandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The hint is null when no view model or value is present.
            this.renameFileInputLayout.setHint(viewModelFileNameStringGetValue);
        }
    }
}
