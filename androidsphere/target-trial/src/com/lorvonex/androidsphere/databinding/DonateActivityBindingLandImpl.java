package com.lorvonex.androidsphere.databinding;

import android.view.View;

import com.lorvonex.androidsphere.R;

/**
 * Landscape binding for the donate screen. Bits of mDirtyFlags: 0x1 to 0x8 are the four observed
 * LiveData fields (local ids 0 to 3), 0x10 is activity, 0x20 is viewModel and 0x40 means rebind
 * everything.
 */
public class DonateActivityBindingLandImpl extends DonateActivityBinding implements com.lorvonex.androidsphere.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Views that have ids but no binding expressions take indices 12 to 16, after the bound
        // views 0 to 11, so mapBindings is sized for 17 slots.
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.progress_bar, 13);
        sViewsWithIds.put(R.id.no_data_container, 14);
        sViewsWithIds.put(R.id.scroll_view_container, 15);
        sViewsWithIds.put(R.id.handshake_icon, 16);
    }

    /**
     * Starting at all bits set keeps hasPendingBindings true until the constructor's invalidateAll
     * narrows it to 0x40.
     */
    private long mDirtyFlags = -1L;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;

    public DonateActivityBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private DonateActivityBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable local fields and must match the ids handled in
        // onFieldChange and passed to updateLiveDataRegistration.
        super(bindingComponent, root, 4
                , (com.google.android.material.textview.MaterialTextView) bindings[1]
                , (com.google.android.material.button.MaterialButton) bindings[5]
                , (com.google.android.material.button.MaterialButton) bindings[10]
                , (com.google.android.material.textfield.TextInputEditText) bindings[9]
                , (com.google.android.material.textfield.TextInputLayout) bindings[8]
                , (com.google.android.material.textview.MaterialTextView) bindings[4]
                , (com.google.android.material.button.MaterialButton) bindings[7]
                , (com.google.android.material.textview.MaterialTextView) bindings[11]
                , (com.google.android.material.imageview.ShapeableImageView) bindings[16]
                , (com.google.android.material.card.MaterialCardView) bindings[14]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[13]
                , (com.google.android.material.button.MaterialButton) bindings[6]
                , (com.google.android.material.card.MaterialCardView) bindings[15]
                , (com.google.android.material.appbar.MaterialToolbar) bindings[12]
        );
        // mapBindings has already found these views through their tags, so the tags are cleared
        // here.
        this.aboutToolbarTitle.setTag(null);
        this.commendableWorkButton.setTag(null);
        this.customAmountDonateButton.setTag(null);
        this.customAmountEditText.setTag(null);
        this.customAmountTextContainer.setTag(null);
        this.description.setTag(null);
        this.exceptionalWorkButton.setTag(null);
        this.footNote.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.noDataDescription.setTag(null);
        this.noDataText.setTag(null);
        this.remarkableWorkButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 4);
        mCallback2 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 1);
        // Schedules the first full bind, which also attaches the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so it drops other pending bits. That loses
                // nothing because 0x40 is in every mask that executeBindings tests.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 1 = activity, 6 = viewModel
        if (1 == variableId) {
            setActivity((com.lorvonex.androidsphere.donate.DonateActivity) variable);
        }
        else if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.donate.DonateViewModel) variable);
        }
        else {
            // Returning false tells the caller that this layout does not declare the given
            // variable id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(com.lorvonex.androidsphere.donate.DonateActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No mask in executeBindings tests 0x10, so a new activity causes no view update.
            // Click callbacks read mActivity when they fire.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewModel(com.lorvonex.androidsphere.donate.DonateViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration. Field n sets dirty bit 1 <<
        // n, so id 2 sets 0x4.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsCustomAmountDonateButtonEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelNoDataText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelCustomAmountEditTextValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelNoDataDescription((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsCustomAmountDonateButtonEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsCustomAmountDonateButtonEnabled, int fieldId) {
        // fieldId 0 is a change of the whole LiveData value. Any other id is ignored and reports
        // no change.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeViewModelNoDataText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNoDataText, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    private boolean onChangeViewModelCustomAmountEditTextValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCustomAmountEditTextValue, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }
    private boolean onChangeViewModelNoDataDescription(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNoDataDescription, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A change that arrives during this
            // pass sets fresh bits and gets its own rebind, so it is not wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelCustomAmountStr = null;
        int javaLangStringLengthViewModelTitle0 = 0;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCustomAmountEditTextValue = null;
        java.lang.String viewModelCustomAmountEditTextValueGetValue = null;
        com.lorvonex.androidsphere.donate.DonateActivity activity = mActivity;
        android.text.SpannableString viewModelCommendableWorkButtonText = null;
        com.lorvonex.androidsphere.donate.DonateViewModel viewModel = mViewModel;
        boolean javaLangStringLengthViewModelTitle1 = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNoDataDescription = null;
        java.lang.String viewModelNoDataDescriptionGetValue = null;
        java.lang.String viewModelTitle = null;
        android.text.SpannableString viewModelExceptionalWorkButtonText = null;
        java.lang.String viewModelFootNote = null;
        java.lang.String viewModelDescription = null;
        android.text.SpannableString viewModelRemarkableWorkButtonText = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNoDataText = null;
        java.lang.String viewModelNoDataTextGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsCustomAmountDonateButtonEnabled = null;
        java.lang.Boolean viewModelIsCustomAmountDonateButtonEnabledGetValue = null;
        boolean safeUnboxViewModelIsCustomAmountDonateButtonEnabledGetValue = false;

        // 0x6f covers the four LiveData bits plus viewModel and full rebind. An activity-only
        // change (0x10) skips all viewModel reads.
        if ((dirtyFlags & 0x6fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isCustomAmountDonateButtonEnabled
                        viewModelIsCustomAmountDonateButtonEnabled = viewModel.isCustomAmountDonateButtonEnabled();
                    }
                    // This runs even when the LiveData is null, so the observer on a replaced
                    // viewModel's LiveData is dropped.
                    updateLiveDataRegistration(0, viewModelIsCustomAmountDonateButtonEnabled);


                    if (viewModelIsCustomAmountDonateButtonEnabled != null) {
                        // read viewModel.isCustomAmountDonateButtonEnabled.getValue()
                        viewModelIsCustomAmountDonateButtonEnabledGetValue = viewModelIsCustomAmountDonateButtonEnabled.getValue();
                    }


                    // A null value, from an unset LiveData or a missing viewModel, unboxes to
                    // false and leaves the button disabled.
                    safeUnboxViewModelIsCustomAmountDonateButtonEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsCustomAmountDonateButtonEnabledGetValue);
            }
            // These getters are read only when the viewModel is replaced or everything is
            // invalidated. Later changes behind them are not observed.
            if ((dirtyFlags & 0x60L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.customAmountStr
                        viewModelCustomAmountStr = viewModel.getCustomAmountStr();
                        // read viewModel.commendableWorkButtonText
                        viewModelCommendableWorkButtonText = viewModel.getCommendableWorkButtonText();
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                        // read viewModel.description
                        viewModelDescription = viewModel.getDescription();
                        // read viewModel.footNote
                        viewModelFootNote = viewModel.getFootNote();
                        // read viewModel.exceptionalWorkButtonText
                        viewModelExceptionalWorkButtonText = viewModel.getExceptionalWorkButtonText();
                        // read viewModel.remarkableWorkButtonText
                        viewModelRemarkableWorkButtonText = viewModel.getRemarkableWorkButtonText();
                    }


                    // A null title counts as length 0, so the toolbar title is hidden for both
                    // null and "".
                    if (viewModelTitle != null) {
                        // read viewModel.title.length()
                        javaLangStringLengthViewModelTitle0 = viewModelTitle.length();
                    }


                    // read viewModel.title.length() > 0
                    javaLangStringLengthViewModelTitle1 = (javaLangStringLengthViewModelTitle0) > (0);
            }
            // 0x62 is noDataText's own bit 0x2 plus viewModel 0x20 and full rebind 0x40. The masks
            // 0x61, 0x64 and 0x68 follow the same pattern.
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.noDataText
                        viewModelNoDataText = viewModel.getNoDataText();
                    }
                    updateLiveDataRegistration(1, viewModelNoDataText);


                    if (viewModelNoDataText != null) {
                        // read viewModel.noDataText.getValue()
                        viewModelNoDataTextGetValue = viewModelNoDataText.getValue();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.customAmountEditTextValue
                        viewModelCustomAmountEditTextValue = viewModel.getCustomAmountEditTextValue();
                    }
                    updateLiveDataRegistration(2, viewModelCustomAmountEditTextValue);


                    if (viewModelCustomAmountEditTextValue != null) {
                        // read viewModel.customAmountEditTextValue.getValue()
                        viewModelCustomAmountEditTextValueGetValue = viewModelCustomAmountEditTextValue.getValue();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.noDataDescription
                        viewModelNoDataDescription = viewModel.getNoDataDescription();
                    }
                    updateLiveDataRegistration(3, viewModelNoDataDescription);


                    if (viewModelNoDataDescription != null) {
                        // read viewModel.noDataDescription.getValue()
                        viewModelNoDataDescriptionGetValue = viewModelNoDataDescription.getValue();
                    }
            }
        }
        // The reads above and the writes below use the same masks. Each view is therefore written
        // only in a pass that recomputed its value, and the nulls left by the initialisers are
        // never written by mistake.
        if ((dirtyFlags & 0x60L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutToolbarTitle, viewModelTitle);
            com.lorvonex.androidsphere.utils.BindingAdaptersKt.setIsVisible(this.aboutToolbarTitle, javaLangStringLengthViewModelTitle1);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commendableWorkButton, viewModelCommendableWorkButtonText);
            this.customAmountTextContainer.setHint(viewModelCustomAmountStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, viewModelDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exceptionalWorkButton, viewModelExceptionalWorkButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.footNote, viewModelFootNote);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.remarkableWorkButton, viewModelRemarkableWorkButtonText);
        }
        // Listeners are attached only on a full rebind because the callback objects never change.
        // Each one resolves the activity when it is clicked.
        if ((dirtyFlags & 0x40L) != 0) {

            // Callback ids: 1 is commendable, 2 is remarkable, 3 is exceptional and 4 is the
            // custom amount donate button. They must agree with the cases in
            // _internalCallbackOnClick.
            this.commendableWorkButton.setOnClickListener(mCallback1);
            this.customAmountDonateButton.setOnClickListener(mCallback4);
            this.exceptionalWorkButton.setOnClickListener(mCallback3);
            this.remarkableWorkButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // The enabled state comes from observed LiveData, so it follows later value changes as
            // well as viewModel replacement.
            this.customAmountDonateButton.setEnabled(safeUnboxViewModelIsCustomAmountDonateButtonEnabledGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // This writes the LiveData value into the edit text on each change of that LiveData.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.customAmountEditText, viewModelCustomAmountEditTextValueGetValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.noDataDescription, viewModelNoDataDescriptionGetValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.noDataText, viewModelNoDataTextGetValue);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        com.lorvonex.androidsphere.donate.DonateActivity activity = mActivity;



        // sourceId is the id given to the callback in the constructor. An id not listed here does
        // nothing.
        switch(sourceId) {
            case 4: {
                // activity.onCustomAmountDonateButtonClick()
                activityJavaLangObjectNull = (((activity) != (null))) ? true : false;
                // With no activity bound, a click is silently ignored.
                if (activityJavaLangObjectNull) {


                    activity.onCustomAmountDonateButtonClick();
                }
                break;
            }
            case 2: {
                // activity.onRemarkableWorkButtonClick()
                activityJavaLangObjectNull = (((activity) != (null))) ? true : false;
                if (activityJavaLangObjectNull) {


                    activity.onRemarkableWorkButtonClick();
                }
                break;
            }
            case 3: {
                // activity.onExceptionalWorkButtonClick()
                activityJavaLangObjectNull = (((activity) != (null))) ? true : false;
                if (activityJavaLangObjectNull) {


                    activity.onExceptionalWorkButtonClick();
                }
                break;
            }
            case 1: {
                // activity.onCommendableWorkButtonClick()
                activityJavaLangObjectNull = (((activity) != (null))) ? true : false;
                if (activityJavaLangObjectNull) {


                    activity.onCommendableWorkButtonClick();
                }
                break;
            }
        }
    }
}
