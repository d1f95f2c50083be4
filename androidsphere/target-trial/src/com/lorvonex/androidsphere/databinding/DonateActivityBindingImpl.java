package com.lorvonex.androidsphere.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvonex.androidsphere.R;

/**
 * Binds the donate layout to DonateViewModel values and routes the four button clicks to
 * DonateActivity through numbered callbacks.
 */
public class DonateActivityBindingImpl extends DonateActivityBinding implements com.lorvonex.androidsphere.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that carry an id but no binding expression get slots 12 to 16, after the bound
        // views in slots 0 to 11. The slot count passed to mapBindings must cover the highest
        // index.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.progress_bar, 13);
        sViewsWithIds.put(R.id.no_data_container, 14);
        sViewsWithIds.put(R.id.scroll_view_container, 15);
        sViewsWithIds.put(R.id.handshake_icon, 16);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback11;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback10;
    private final android.view.View.OnClickListener mCallback9;

    public DonateActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots, indices 0 through 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private DonateActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of LiveData fields observed, matching registration ids 0 to 3 in
        // onFieldChange.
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
        // The tags used to find these views are not needed once the views are held in fields, so
        // they are cleared; setRootTag then ties the root view to this binding.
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
        mCallback11 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 4);
        mCallback8 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 1);
        mCallback10 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 3);
        mCallback9 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 2);
        // The first bind starts from flag 0x40 alone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 (flag 6) is part of every mask executeBindings tests, so this single bit
                // forces every view update and the listener attach. For example, 0x40 & 0x61 =
                // 0x40, which is nonzero.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set flag means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 1 and 6 are the same ids the setters pass to notifyPropertyChanged. Returning false
        // tells the caller the variable does not belong to this layout.
        boolean variableSet = true;
        if (1 == variableId) {
            setActivity((com.lorvonex.androidsphere.donate.DonateActivity) variable);
        }
        else if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.donate.DonateViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable com.lorvonex.androidsphere.donate.DonateActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No view update tests flag 0x10, because the activity is only read when a click
            // arrives.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.lorvonex.androidsphere.donate.DonateViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 0x20 is in every update mask, so a new view model refreshes all views and
            // re-registers all four LiveData observers.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
        // fieldId 0 means the LiveData value itself changed; any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNoDataText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNoDataText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCustomAmountEditTextValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCustomAmountEditTextValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNoDataDescription(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNoDataDescription, int fieldId) {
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
            // Take and clear the flags under the lock, so a change that arrives during binding
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvonex.androidsphere.donate.DonateActivity activity = mActivity;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsCustomAmountDonateButtonEnabled = null;
        java.lang.String viewModelNoData = null;
        android.text.SpannableString viewModelExceptionalWorkButtonText = null;
        java.lang.String activityAboutToolbarTitle = null;
        java.lang.String viewModelCustomAmountEditTextValue = null;
        android.text.SpannableString viewModelCommendableWorkButtonText = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNoDataText = null;
        boolean viewModelIsCustomAmountDonateButtonEnabledGetValue = false;
        java.lang.String viewModelCustomAmountStr = null;
        boolean activityAboutToolbarTitleLength = false;
        android.text.SpannableString viewModelRemarkableWorkButtonText = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCustomAmountEditTextValue2 = null;
        java.lang.String viewModelNoDataDescriptionGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNoDataDescription = null;
        com.lorvonex.androidsphere.donate.DonateViewModel viewModel = mViewModel;
        java.lang.String viewModelFootNote = null;
        java.lang.String viewModelDescription = null;

        // 0x6f covers flags 0 to 3, 5 and 6, which is every flag except the activity's.
        if ((dirtyFlags & 0x6fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isCustomAmountDonateButtonEnabled()
                        viewModelIsCustomAmountDonateButtonEnabled = viewModel.isCustomAmountDonateButtonEnabled();
                    }
                    // Registration runs even when the view model is null, so the observer moves
                    // off any previous LiveData. safeUnbox turns a missing or null value into
                    // false, which leaves the button disabled.
                    updateLiveDataRegistration(0, viewModelIsCustomAmountDonateButtonEnabled);

                    // read viewModel.isCustomAmountDonateButtonEnabled().getValue()
                    viewModelIsCustomAmountDonateButtonEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsCustomAmountDonateButtonEnabled != null ? viewModelIsCustomAmountDonateButtonEnabled.getValue() : null);
            }
            // The toolbar title comes from viewModel.getTitle(). A null or empty title yields
            // false, which hides the title view.
            if ((dirtyFlags & 0x60L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.customAmountStr
                        viewModelCustomAmountStr = viewModel.getCustomAmountStr();
                        // read viewModel.commendableWorkButtonText
                        viewModelCommendableWorkButtonText = viewModel.getCommendableWorkButtonText();
                        // read viewModel.title
                        activityAboutToolbarTitle = viewModel.getTitle();
                        // read viewModel.description
                        viewModelDescription = viewModel.getDescription();
                        // read viewModel.footNote
                        viewModelFootNote = viewModel.getFootNote();
                        // read viewModel.exceptionalWorkButtonText
                        viewModelExceptionalWorkButtonText = viewModel.getExceptionalWorkButtonText();
                        // read viewModel.remarkableWorkButtonText
                        viewModelRemarkableWorkButtonText = viewModel.getRemarkableWorkButtonText();
                    }
                    // read viewModel.title.length()
                    activityAboutToolbarTitleLength = (activityAboutToolbarTitle != null ? (activityAboutToolbarTitle.length()>0) : false);
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.noDataText
                        viewModelNoDataText = viewModel.getNoDataText();
                    }
                    // Re-registering on every pass keeps the observer on whichever LiveData the
                    // current view model returns.
                    updateLiveDataRegistration(1, viewModelNoDataText);

                    if (viewModelNoDataText != null) {
                        // read viewModel.noDataText.getValue()
                        viewModelNoData = viewModelNoDataText.getValue();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.customAmountEditTextValue
                        viewModelCustomAmountEditTextValue2 = viewModel.getCustomAmountEditTextValue();
                    }
                    updateLiveDataRegistration(2, viewModelCustomAmountEditTextValue2);

                    if (viewModelCustomAmountEditTextValue2 != null) {
                        // read viewModel.customAmountEditTextValue.getValue()
                        viewModelCustomAmountEditTextValue = viewModelCustomAmountEditTextValue2.getValue();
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

        // These texts and the custom amount hint change only with the view model or a full
        // invalidation, never with LiveData updates.
        if ((dirtyFlags & 0x60L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutToolbarTitle, activityAboutToolbarTitle);
            com.lorvonex.androidsphere.utils.BindingAdaptersKt.setIsVisible(this.aboutToolbarTitle, activityAboutToolbarTitleLength);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commendableWorkButton, viewModelCommendableWorkButtonText);
            this.customAmountTextContainer.setHint(viewModelCustomAmountStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, viewModelDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exceptionalWorkButton, viewModelExceptionalWorkButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.footNote, viewModelFootNote);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.remarkableWorkButton, viewModelRemarkableWorkButtonText);
        }
        // Listeners are attached once per full invalidation. They read mActivity on each click, so
        // a later setActivity needs no reattach.
        if ((dirtyFlags & 0x40L) != 0) {

            this.commendableWorkButton.setOnClickListener(mCallback8);
            this.customAmountDonateButton.setOnClickListener(mCallback11);
            this.exceptionalWorkButton.setOnClickListener(mCallback10);
            this.remarkableWorkButton.setOnClickListener(mCallback9);
        }
        // Mask 0x61 is flag 0 plus flags 5 and 6. The enabled state follows both the LiveData and
        // a replaced view model.
        if ((dirtyFlags & 0x61L) != 0) {

            this.customAmountDonateButton.setEnabled(viewModelIsCustomAmountDonateButtonEnabledGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.customAmountEditText, viewModelCustomAmountEditTextValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.noDataDescription, viewModelNoDataDescriptionGetValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.noDataText, viewModelNoData);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // The case ids match those given to the OnClickListener instances in the constructor.
            // A click that arrives while no activity is set is ignored.
            case 1: {
                // activity
                com.lorvonex.androidsphere.donate.DonateActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onCommendableWorkButtonClick();
                }
                break;
            }
            case 2: {
                // activity
                com.lorvonex.androidsphere.donate.DonateActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onRemarkableWorkButtonClick();
                }
                break;
            }
            case 3: {
                // activity
                com.lorvonex.androidsphere.donate.DonateActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onExceptionalWorkButtonClick();
                }
                break;
            }
            case 4: {
                // activity
                com.lorvonex.androidsphere.donate.DonateActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onCustomAmountDonateButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isCustomAmountDonateButtonEnabled
        flag 1 (0x2L): viewModel.noDataText
        flag 2 (0x4L): viewModel.customAmountEditTextValue
        flag 3 (0x8L): viewModel.noDataDescription
        flag 4 (0x10L): activity
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
