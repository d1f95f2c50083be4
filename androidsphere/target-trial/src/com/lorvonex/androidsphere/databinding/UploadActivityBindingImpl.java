package com.lorvonex.androidsphere.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvonex.androidsphere.R;

/**
 * Concrete binding. It pushes view-model strings into the views and copies edited name and email
 * text back into the view model's LiveData. The dirty bits are listed in the flag mapping at the
 * end of the file.
 */
public class UploadActivityBindingImpl extends UploadActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 11 to 15 hold views reached only by id. With the root at 0 and the ten tagged
        // views at 1 to 10, this gives the 16 slots passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.upload_toolbar, 11);
        sViewsWithIds.put(R.id.upload_flow, 12);
        sViewsWithIds.put(R.id.upload_name_input_layout, 13);
        sViewsWithIds.put(R.id.upload_email_input_layout, 14);
        sViewsWithIds.put(R.id.upload_issue_description_layout, 15);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener uploadEmailInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies the email field's text into viewModel.getEmailValue(). If the view model or
            // its LiveData is null, the edit is not stored anywhere.
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(uploadEmailInput);
            // viewModel.getEmailValue()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmailValue = null;
            // viewModel
            com.lorvonex.androidsphere.upload.UploadViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelEmailValue = viewModel.getEmailValue();

                boolean viewModelEmailValueJavaLangObjectNull = false;

                viewModelEmailValueJavaLangObjectNull = (viewModelEmailValue) != (null);
                if (viewModelEmailValueJavaLangObjectNull) {



                    // Runs from the text watcher on the UI thread, as LiveData.setValue requires.
                    // The LiveData change then marks flag 0x2 and schedules a rebind that writes
                    // the same text back to the field.
                    viewModelEmailValue.setValue(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener uploadNameInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Name counterpart of the email listener. It does nothing while the view model or
            // getNameValue() is null.
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(uploadNameInput);
            // viewModel
            com.lorvonex.androidsphere.upload.UploadViewModel viewModel = mViewModel;
            // viewModel.getNameValue()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNameValue = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelNameValue = viewModel.getNameValue();

                boolean viewModelNameValueJavaLangObjectNull = false;

                viewModelNameValueJavaLangObjectNull = (viewModelNameValue) != (null);
                if (viewModelNameValueJavaLangObjectNull) {



                    viewModelNameValue.setValue(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    /**
     * All bits are set, so the binding reports pending work from the start. The constructor's
     * invalidateAll then narrows this to 0x8.
     */
    private long mDirtyFlags = -1L;

    public UploadActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the number of binding slots: the root, ten tagged views and five views found by
        // id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private UploadActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 local fields are the name LiveData (slot 0) and the email LiveData (slot 1). These
        // match the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (com.google.android.material.textview.MaterialTextView) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[14]
            , (com.google.android.material.textview.MaterialTextView) bindings[6]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[12]
            , (com.google.android.material.textview.MaterialTextView) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[10]
            , (com.google.android.material.textfield.TextInputLayout) bindings[15]
            , (com.google.android.material.textview.MaterialTextView) bindings[9]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[13]
            , (com.google.android.material.textview.MaterialTextView) bindings[4]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[11]
            , (com.google.android.material.textview.MaterialTextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The tags served only to locate bound views during mapBindings. They are cleared so the
        // views carry no tag afterwards.
        this.mboundView0.setTag(null);
        this.uploadButton.setTag(null);
        this.uploadEmailExplanation.setTag(null);
        this.uploadEmailInput.setTag(null);
        this.uploadEmailString.setTag(null);
        this.uploadInfo.setTag(null);
        this.uploadIssueDescription.setTag(null);
        this.uploadIssueDescriptionString.setTag(null);
        this.uploadNameInput.setTag(null);
        this.uploadNameString.setTag(null);
        this.uploadToolbarTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than or-ed. 0x8 alone passes every mask in executeBindings (0xc,
                // 0xd, 0xe and 0x8), so one pass rebinds all text, hints and watchers.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the lock because setters and LiveData callbacks change the flags from
            // other paths.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6 is the id of the viewModel variable
        if (6 == variableId) {
            // A non-UploadViewModel argument throws ClassCastException. null is accepted and
            // clears all view-model-driven text.
            setViewModel((com.lorvonex.androidsphere.upload.UploadViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.lorvonex.androidsphere.upload.UploadViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is part of masks 0xc, 0xd and 0xe. A new view model therefore re-reads the
            // static strings and re-registers both LiveData slots, but does not reattach the
            // watchers.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the slot given to updateLiveDataRegistration: 0 for the name, 1 for
        // the email.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNameValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelEmailValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelNameValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNameValue, int fieldId) {
        // Only fieldId 0 marks the name as dirty. Any other id is reported as unhandled and causes
        // no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmailValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelEmailValue, int fieldId) {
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
        synchronized(this) {
            // The flags are copied and cleared in one locked step. A change that arrives during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelIssueDescriptionString = null;
        java.lang.String viewModelUploadButtonText = null;
        java.lang.String viewModelNameValue = null;
        java.lang.String viewModelEmailString = null;
        java.lang.String viewModelIssueDescriptionHint = null;
        java.lang.String viewModelEmailValue = null;
        com.lorvonex.androidsphere.upload.UploadViewModel viewModel = mViewModel;
        java.lang.String viewModelIssueDescriptionText = null;
        java.lang.String viewModelEmailExplanationString = null;
        java.lang.String viewModelNameHint = null;
        java.lang.String viewModelUploadInfoText = null;
        java.lang.String viewModelTitle = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNameValueGetValue = null;
        java.lang.String viewModelEmailHint = null;
        java.lang.String viewModelNameString = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmailValueGetValue = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xc means the view model was replaced or everything was invalidated. These plain
            // strings are not observed, so later changes to them appear only after setViewModel or
            // invalidateAll.
            if ((dirtyFlags & 0xcL) != 0) {

                    // With a null view model, every string stays null, and the texts and hints
                    // below are cleared.
                    if (viewModel != null) {
                        // read viewModel.issueDescriptionString
                        viewModelIssueDescriptionString = viewModel.getIssueDescriptionString();
                        // read viewModel.uploadButtonText
                        viewModelUploadButtonText = viewModel.getUploadButtonText();
                        // read viewModel.emailString
                        viewModelEmailString = viewModel.getEmailString();
                        // read viewModel.issueDescriptionHint
                        viewModelIssueDescriptionHint = viewModel.getIssueDescriptionHint();
                        // read viewModel.issueDescriptionText
                        viewModelIssueDescriptionText = viewModel.getIssueDescriptionText();
                        // read viewModel.emailExplanationString
                        viewModelEmailExplanationString = viewModel.getEmailExplanationString();
                        // read viewModel.nameHint
                        viewModelNameHint = viewModel.getNameHint();
                        // read viewModel.uploadInfoText
                        viewModelUploadInfoText = viewModel.getUploadInfoText();
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                        // read viewModel.emailHint
                        viewModelEmailHint = viewModel.getEmailHint();
                        // read viewModel.nameString
                        viewModelNameString = viewModel.getNameString();
                    }
            }
            // 0xd covers a name change (0x1), a new view model (0x4) and a full rebind (0x8). For
            // example, dirtyFlags of 0x1 passes this check but fails 0xc and 0xe.
            if ((dirtyFlags & 0xdL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.getNameValue()
                        viewModelNameValueGetValue = viewModel.getNameValue();
                    }

                    // Points slot 0 at whatever LiveData the current view model returns, replacing
                    // the earlier registration.
                    updateLiveDataRegistration(0, viewModelNameValueGetValue);


                    if (viewModelNameValueGetValue != null) {
                        // read viewModel.getNameValue().getValue()
                        viewModelNameValue = viewModelNameValueGetValue.getValue();
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.getEmailValue()
                        viewModelEmailValueGetValue = viewModel.getEmailValue();
                    }

                    updateLiveDataRegistration(1, viewModelEmailValueGetValue);


                    if (viewModelEmailValueGetValue != null) {
                        // read viewModel.getEmailValue().getValue()
                        viewModelEmailValue = viewModelEmailValueGetValue.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadButton, viewModelUploadButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadEmailExplanation, viewModelEmailExplanationString);
            this.uploadEmailInput.setHint(viewModelEmailHint);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadEmailString, viewModelEmailString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadInfo, viewModelUploadInfoText);
            this.uploadIssueDescription.setHint(viewModelIssueDescriptionHint);
            // One-way only. No inverse listener exists for this field, so typed description text
            // is never written to the view model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadIssueDescription, viewModelIssueDescriptionText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadIssueDescriptionString, viewModelIssueDescriptionString);
            this.uploadNameInput.setHint(viewModelNameHint);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadNameString, viewModelNameString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadToolbarTitle, viewModelTitle);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadEmailInput, viewModelEmailValue);
        }
        // Watchers are attached only on a full rebind (0x8). Replacing the view model reuses the
        // ones already in place.
        if ((dirtyFlags & 0x8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.uploadEmailInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, uploadEmailInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.uploadNameInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, uploadNameInputandroidTextAttrChanged);
        }
        // This runs after the watchers are attached, unlike the email text. A change made here
        // therefore reaches uploadNameInputandroidTextAttrChanged.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uploadNameInput, viewModelNameValue);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.nameValue
        flag 1 (0x2L): viewModel.emailValue
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
