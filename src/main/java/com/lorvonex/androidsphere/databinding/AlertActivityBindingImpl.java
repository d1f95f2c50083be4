/*
 * Keeps an alert-settings screen's views and an AlertViewModel in step in both directions. Changes
 * to view-model properties arrive through onFieldChange or setViewModel, which set bits in
 * mDirtyFlags. executeBindings later takes a snapshot of those bits, re-reads only the LiveData
 * whose masks match, moves its observers and writes the values into text views, hints and
 * switches. User edits flow back through six InverseBindingListener fields, attached on the first
 * full pass, which copy view state into the view model's MutableLiveData. The constructor must end
 * with invalidateAll so that the first pass sets every view and installs those listeners.
 */
package com.lorvonex.androidsphere.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.alert.AlertViewModel;

/**
 * Dirty bits 0 to 17 match the local field ids passed to updateLiveDataRegistration and
 * onFieldChange. Bit 18 marks a new view model and bit 19 a full invalidation, as the flag mapping
 * at the end of the class lists.
 */
public class AlertActivityBindingImpl extends AlertActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts are merged into this binding, so mapBindings gets null for them.
        sIncludes = null;
        // These views have layout ids but no bound expression. Each number is the view's slot in
        // the bindings array that mapBindings fills, so they sit after the tagged slots 0 to 18
        // and reach the superclass through the casts in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 19);
        sViewsWithIds.put(R.id.toolbar_container, 20);
        sViewsWithIds.put(R.id.name_input_container, 21);
        sViewsWithIds.put(R.id.top_container, 22);
        // The radius slider is only looked up by id here; no expression in this class reads from
        // it or writes to it.
        sViewsWithIds.put(R.id.radius_seek_bar, 23);
        sViewsWithIds.put(R.id.bottom_container, 24);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener emailSwitchandroidCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the email switch changes state and copies isChecked into
        // viewModel.emailSwitchValue. That setValue comes back as flag 16, and the rebind applies
        // the same checked state, which CompoundButtonBindingAdapter.setChecked skips when nothing
        // differs, so the round trip ends there.
        @Override
        public void onChange() {
            // Inverse of viewModel.emailSwitchValue.getValue()
            boolean callbackArg_0 = emailSwitch.isChecked();
            // localize variables for thread safety
            // viewModel
            AlertViewModel viewModel = mViewModel;
            // viewModel.emailSwitchValue
            MutableLiveData<Boolean> viewModelEmailSwitchValue = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // mViewModel is read once into a local, so a setViewModel call during this method
            // cannot swap the target between the null check and the write. With no view model, the
            // user's change is not stored anywhere.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelEmailSwitchValue = viewModel.getEmailSwitchValue();

                // A null LiveData from the getter also drops the value instead of throwing.
                if (viewModelEmailSwitchValue != null) {
                    // read viewModel.emailSwitchValue.setValue(((boolean) callbackArg_0))
                    viewModelEmailSwitchValue.setValue(((boolean) callbackArg_0));
                }
            }
        }
    };
    private InverseBindingListener messageOnArrivalEditTextandroidTextAttrChanged = new InverseBindingListener() {
        // Fires on each text change in the arrival message field. getTextString reads the current
        // text, and the write into messageOnArrivalValue returns as flag 2.
        // TextViewBindingAdapter.setText leaves the field alone when the text already matches, so
        // the cursor is not reset.
        @Override
        public void onChange() {
            // Inverse of viewModel.messageOnArrivalValue.getValue()
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(messageOnArrivalEditText);
            // localize variables for thread safety
            // viewModel
            AlertViewModel viewModel = mViewModel;
            // viewModel.messageOnArrivalValue
            MutableLiveData<String> viewModelMessageOnArrivalValue = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // Same guard as the switch listener: a null view model or a null LiveData drops the
            // edit.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelMessageOnArrivalValue = viewModel.getMessageOnArrivalValue();

                if (viewModelMessageOnArrivalValue != null) {
                    // read viewModel.messageOnArrivalValue.setValue(((java.lang.String) callbackArg_0))
                    viewModelMessageOnArrivalValue.setValue(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    private InverseBindingListener messageOnDepartureEditTextandroidTextAttrChanged = new InverseBindingListener() {
        // Fires on each text change in the departure message field and stores the text in
        // messageOnDepartureValue. The write comes back as flag 9, and the unchanged text is then
        // skipped on rebind.
        @Override
        public void onChange() {
            // Inverse of viewModel.messageOnDepartureValue.getValue()
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(messageOnDepartureEditText);
            // localize variables for thread safety
            // viewModel
            AlertViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.messageOnDepartureValue
            MutableLiveData<String> viewModelMessageOnDepartureValue = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelMessageOnDepartureValue = viewModel.getMessageOnDepartureValue();

                if (viewModelMessageOnDepartureValue != null) {
                    // read viewModel.messageOnDepartureValue.setValue(((java.lang.String) callbackArg_0))
                    viewModelMessageOnDepartureValue.setValue(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    private InverseBindingListener nameInputandroidTextAttrChanged = new InverseBindingListener() {
        // Fires on each text change in the name field and stores the text in currentNameValue,
        // which returns as flag 15.
        @Override
        public void onChange() {
            // Inverse of viewModel.currentNameValue.getValue()
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameInput);
            // localize variables for thread safety
            // viewModel.currentNameValue!= null
            boolean viewModelCurrentNameValueJavaLangObjectNull = false;
            // viewModel
            AlertViewModel viewModel = mViewModel;
            // viewModel.currentNameValue
            MutableLiveData<String> viewModelCurrentNameValue = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelCurrentNameValue = viewModel.getCurrentNameValue();

                // The LiveData null check is kept in a named boolean here, but it has the same
                // effect as in the other listeners.
                viewModelCurrentNameValueJavaLangObjectNull = (viewModelCurrentNameValue) != (null);
                if (viewModelCurrentNameValueJavaLangObjectNull) {




                    // read viewModel.currentNameValue.setValue(((java.lang.String) callbackArg_0))
                    viewModelCurrentNameValue.setValue(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    private InverseBindingListener setAlertSwitchandroidCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the alert switch changes and stores isChecked in alertSwitchValue. That write
        // comes back as flag 3 and drives the setChecked call in executeBindings.
        @Override
        public void onChange() {
            // Inverse of viewModel.alertSwitchValue.getValue()
            boolean callbackArg_0 = setAlertSwitch.isChecked();
            // localize variables for thread safety
            // viewModel
            AlertViewModel viewModel = mViewModel;
            // viewModel.alertSwitchValue
            MutableLiveData<Boolean> viewModelAlertSwitchValue = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelAlertSwitchValue = viewModel.getAlertSwitchValue();

                if (viewModelAlertSwitchValue != null) {
                    // read viewModel.alertSwitchValue.setValue(((boolean) callbackArg_0))
                    viewModelAlertSwitchValue.setValue(((boolean) callbackArg_0));
                }
            }
        }
    };
    private InverseBindingListener toEditTextandroidTextAttrChanged = new InverseBindingListener() {
        // Fires on each text change in the recipient field and stores the text in toTextValue,
        // which returns as flag 6.
        @Override
        public void onChange() {
            // Inverse of viewModel.toTextValue.getValue()
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(toEditText);
            // localize variables for thread safety
            // viewModel
            AlertViewModel viewModel = mViewModel;
            // viewModel.toTextValue
            MutableLiveData<String> viewModelToTextValue = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelToTextValue = viewModel.getToTextValue();

                if (viewModelToTextValue != null) {
                    // read viewModel.toTextValue.setValue(((java.lang.String) callbackArg_0))
                    viewModelToTextValue.setValue(((java.lang.String) callbackArg_0));
                }
            }
        }
    };

    /**
     * Starts with every bit set, so a pass that runs before invalidateAll would still execute
     * every block. The constructor then replaces this value with bit 19 alone, which every mask in
     * executeBindings includes. All reads and writes of this field are made under
     * synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public AlertActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 25-slot array. Tagged views go to slots
        // 0 to 18, and the id-mapped views in sViewsWithIds go to slots 19 to 24.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private AlertActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 18 is the count of observed LiveData fields, local ids 0 to 17. The order of the casts
        // must match the superclass constructor's parameters; a wrong slot index would bind the
        // wrong view or fail with ClassCastException.
        super(bindingComponent, root, 18
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (com.google.android.material.textview.MaterialTextView) bindings[10]
            , (com.google.android.material.textview.MaterialTextView) bindings[11]
            , (com.google.android.material.materialswitch.MaterialSwitch) bindings[12]
            , (com.google.android.material.textview.MaterialTextView) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[15]
            , (com.google.android.material.textfield.TextInputEditText) bindings[16]
            , (com.google.android.material.textfield.TextInputLayout) bindings[17]
            , (com.google.android.material.textfield.TextInputEditText) bindings[18]
            , (com.google.android.material.textview.MaterialTextView) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (com.google.android.material.slider.Slider) bindings[23]
            , (com.google.android.material.textview.MaterialTextView) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.google.android.material.textview.MaterialTextView) bindings[5]
            , (com.google.android.material.materialswitch.MaterialSwitch) bindings[6]
            , (com.google.android.material.textfield.TextInputLayout) bindings[13]
            , (com.google.android.material.textfield.TextInputEditText) bindings[14]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            );
        // mapBindings found each tagged view by its tag. Clearing the tags here leaves them unused
        // once the lookup is done.
        this.currentValueText.setTag(null);
        this.email.setTag(null);
        this.emailSwitch.setTag(null);
        this.maxValueText.setTag(null);
        // Slot 0 is the root ConstraintLayout. The superclass has no field for it, so this class
        // keeps the reference.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.messageOnArrivalContainer.setTag(null);
        this.messageOnArrivalEditText.setTag(null);
        this.messageOnDepartureContainer.setTag(null);
        this.messageOnDepartureEditText.setTag(null);
        this.minValueText.setTag(null);
        this.nameInput.setTag(null);
        this.nameInputLayout.setTag(null);
        this.radiusText.setTag(null);
        this.saveButton.setTag(null);
        this.setAlert.setTag(null);
        this.setAlertSwitch.setTag(null);
        this.toContainer.setTag(null);
        this.toEditText.setTag(null);
        this.toolbarTitle.setTag(null);
        // setRootTag links this binding to the root view. invalidateAll then schedules the first
        // full pass, which also attaches the inverse listeners.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. Bit 19 alone makes every block in executeBindings
                // run, so any narrower bits that were pending are covered anyway.
                mDirtyFlags = 0x80000L;
        }
        // The rebind is scheduled rather than run at once. Because flags are ORed together,
        // several changes made before the pass are handled in one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including 18 or 19, means executeBindings still has views to update.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6 is the variable id that setViewModel also announces through notifyPropertyChanged. Any
        // other id returns false to tell the caller that nothing was set. A value of the wrong
        // type throws ClassCastException from the cast.
        if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.alert.AlertViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.lorvonex.androidsphere.alert.AlertViewModel ViewModel) {
        // The field is written before the flag is set, so the scheduled pass reads the new model.
        // Bit 18 is in every per-property mask, so every LiveData is fetched again from the new
        // model and updateLiveDataRegistration moves each observer off the old one.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40000L;
        }
        // Tells observers of this binding that variable 6 has changed.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration in executeBindings, so case n
        // always maps to dirty flag n. An unknown id returns false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSaveButtonText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelNameHint((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelMessageOnArrivalValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelAlertSwitchValue((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelMinRadiusValue((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeViewModelMaxRadiusValue((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeViewModelToTextValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelDepartureHint((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewModelRadiusUnit((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewModelMessageOnDepartureValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewModelToHint((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeViewModelEmailText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 12 :
                return onChangeViewModelSetAlertText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 13 :
                return onChangeViewModelArrivalHint((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 14 :
                return onChangeViewModelRadiusText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 15 :
                return onChangeViewModelCurrentNameValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 16 :
                return onChangeViewModelEmailSwitchValue((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 17 :
                return onChangeViewModelCurrentRadiusValue((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler below has the same shape. Only fieldId 0 sets the bit, because 0 is the
     * whole-value change that LiveData observers report. A true return lets the base class request
     * a rebind.
     */
    private boolean onChangeViewModelSaveButtonText(androidx.lifecycle.LiveData<java.lang.String> ViewModelSaveButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 1 feeds the hint of nameInputLayout.
     */
    private boolean onChangeViewModelNameHint(androidx.lifecycle.LiveData<java.lang.String> ViewModelNameHint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 2 is also reached after the arrival-message listener writes the user's text back.
     */
    private boolean onChangeViewModelMessageOnArrivalValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelMessageOnArrivalValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 3 is also reached after the alert switch listener stores the user's toggle.
     */
    private boolean onChangeViewModelAlertSwitchValue(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelAlertSwitchValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 4 lies inside the radius-unit mask 0xe0130 as well as 0xc0110. A new minimum therefore
     * re-reads the unit before its text is built.
     */
    private boolean onChangeViewModelMinRadiusValue(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelMinRadiusValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 5 works the same way as flag 4, but for the maximum radius text.
     */
    private boolean onChangeViewModelMaxRadiusValue(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelMaxRadiusValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelToTextValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelToTextValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDepartureHint(androidx.lifecycle.LiveData<java.lang.String> ViewModelDepartureHint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 8 refreshes the minimum, maximum and current radius texts, because each of them appends
     * the unit.
     */
    private boolean onChangeViewModelRadiusUnit(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelRadiusUnit, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMessageOnDepartureValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelMessageOnDepartureValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelToHint(androidx.lifecycle.LiveData<java.lang.String> ViewModelToHint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmailText(androidx.lifecycle.LiveData<java.lang.String> ViewModelEmailText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 12 drives two views: the setAlert label and the toolbar title.
     */
    private boolean onChangeViewModelSetAlertText(androidx.lifecycle.LiveData<java.lang.String> ViewModelSetAlertText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelArrivalHint(androidx.lifecycle.LiveData<java.lang.String> ViewModelArrivalHint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRadiusText(androidx.lifecycle.LiveData<java.lang.String> ViewModelRadiusText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentNameValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCurrentNameValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmailSwitchValue(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelEmailSwitchValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 17 lies in the unit mask 0xe0130, so the unit string is recomputed before the current
     * radius text is built from it.
     */
    private boolean onChangeViewModelCurrentRadiusValue(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelCurrentRadiusValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A change that arrives while the views
        // are being written sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.String> viewModelSaveButtonText = null;
        java.lang.String viewModelSaveButtonTextGetValue = null;
        java.lang.String viewModelCurrentRadiusValueGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelNameHint = null;
        java.lang.String viewModelNameHintGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelMessageOnArrivalValue = null;
        java.lang.String viewModelMessageOnArrivalValueGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelAlertSwitchValue = null;
        java.lang.String viewModelCurrentRadiusValueGetValueJavaLangIntegerToString = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelMinRadiusValue = null;
        java.lang.Integer viewModelMinRadiusValueGetValue = null;
        java.lang.String viewModelMinRadiusValueGetValueJavaLangObjectNullViewModelMinRadiusValueGetValueToString = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelMaxRadiusValue = null;
        java.lang.Integer viewModelMaxRadiusValueGetValue = null;
        java.lang.String viewModelMaxRadiusValueGetValueJavaLangObjectNullViewModelMaxRadiusValueGetValueToString = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelToTextValue = null;
        java.lang.String viewModelToTextValueGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelDepartureHint = null;
        java.lang.String viewModelDepartureHintGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelRadiusUnit = null;
        java.lang.String viewModelRadiusUnitGetValue = null;
        java.lang.String viewModelRadiusUnitGetValueJavaLangObjectNullViewModelRadiusUnitGetValue = null;
        java.lang.String viewModelMinRadiusValueGetValueJavaLangObjectNullViewModelMinRadiusValueGetValue = null;
        java.lang.String viewModelMaxRadiusValueGetValueJavaLangObjectNullViewModelMaxRadiusValueGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelMessageOnDepartureValue = null;
        java.lang.String viewModelMessageOnDepartureValueGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelToHint = null;
        java.lang.String viewModelToHintGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelEmailText = null;
        java.lang.String viewModelEmailTextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelSetAlertText = null;
        java.lang.String viewModelSetAlertTextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelArrivalHint = null;
        java.lang.String viewModelArrivalHintGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelRadiusText = null;
        java.lang.String viewModelRadiusTextGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCurrentNameValue = null;
        java.lang.String viewModelCurrentNameValueGetValue = null;
        // mViewModel is read once. If it is null, every LiveData stays null, each observer is
        // removed, views receive null values and both switches are set to false.
        com.lorvonex.androidsphere.alert.AlertViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelCurrentRadiusValue = null;
        java.lang.Integer viewModelCurrentRadiusValueValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelEmailSwitchValue = null;
        boolean viewModelEmailSwitchValueGetValueBoolean = false;
        boolean viewModelAlertSwitchValueGetValue = false;

        // 0xfffff covers bits 0 to 19. This phase only computes values; the view writes come after
        // it.
        if ((dirtyFlags & 0xfffffL) != 0) {


            // Each mask pairs a property bit with 0xc0000, which is bits 18 and 19, so a new view
            // model or a full invalidation refreshes every property. Example: flag 0 alone gives
            // 0x1 & 0xc0001 = 0x1, so only this block and the saveButton write run.
            if ((dirtyFlags & 0xc0001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.saveButtonText
                        viewModelSaveButtonText = viewModel.getSaveButtonText();
                    }
                    // Points the observer for local id 0 at this LiveData, or removes it when the
                    // value is null. Later changes then come back through onFieldChange case 0.
                    updateLiveDataRegistration(0, viewModelSaveButtonText);


                    if (viewModelSaveButtonText != null) {
                        // read viewModel.saveButtonText.getValue()
                        viewModelSaveButtonTextGetValue = viewModelSaveButtonText.getValue();
                    }
            }
            if ((dirtyFlags & 0xc0002L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nameHint
                        viewModelNameHint = viewModel.getNameHint();
                    }
                    updateLiveDataRegistration(1, viewModelNameHint);


                    if (viewModelNameHint != null) {
                        // read viewModel.nameHint.getValue()
                        viewModelNameHintGetValue = viewModelNameHint.getValue();
                    }
            }
            if ((dirtyFlags & 0xc0004L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.messageOnArrivalValue
                        viewModelMessageOnArrivalValue = viewModel.getMessageOnArrivalValue();
                    }
                    updateLiveDataRegistration(2, viewModelMessageOnArrivalValue);


                    if (viewModelMessageOnArrivalValue != null) {
                        // read viewModel.messageOnArrivalValue.getValue()
                        viewModelMessageOnArrivalValueGetValue = viewModelMessageOnArrivalValue.getValue();
                    }
            }
            if ((dirtyFlags & 0xc0008L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.alertSwitchValue
                        viewModelAlertSwitchValue = viewModel.getAlertSwitchValue();
                    }
                    updateLiveDataRegistration(3, viewModelAlertSwitchValue);


                    if (viewModelAlertSwitchValue != null) {
                        // read viewModel.alertSwitchValue.getValue()
                        viewModelAlertSwitchValueGetValue = ViewDataBinding.safeUnbox(viewModelAlertSwitchValue.getValue());
                    }
            }
            // Mask 0xc0110 also holds bit 8, so a change of unit reformats the minimum as well.
            if ((dirtyFlags & 0xc0110L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.minRadiusValue
                        viewModelMinRadiusValue = viewModel.getMinRadiusValue();
                    }
                    updateLiveDataRegistration(4, viewModelMinRadiusValue);


                    if (viewModelMinRadiusValue != null) {
                        // read viewModel.minRadiusValue.getValue()
                        viewModelMinRadiusValueGetValue = viewModelMinRadiusValue.getValue();
                    }


                    // A null minimum stays null here instead of throwing from toString.
                    viewModelMinRadiusValueGetValueJavaLangObjectNullViewModelMinRadiusValueGetValueToString = (viewModelMinRadiusValueGetValue) != (null) ? (viewModelMinRadiusValueGetValue).toString() : null;
            }
            if ((dirtyFlags & 0xc0120L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.maxRadiusValue
                        viewModelMaxRadiusValue = viewModel.getMaxRadiusValue();
                    }
                    updateLiveDataRegistration(5, viewModelMaxRadiusValue);


                    if (viewModelMaxRadiusValue != null) {
                        // read viewModel.maxRadiusValue.getValue()
                        viewModelMaxRadiusValueGetValue = viewModelMaxRadiusValue.getValue();
                    }


                    viewModelMaxRadiusValueGetValueJavaLangObjectNullViewModelMaxRadiusValueGetValueToString = (viewModelMaxRadiusValueGetValue) != (null) ? (viewModelMaxRadiusValueGetValue).toString() : null;
            }
            if ((dirtyFlags & 0xc0040L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.toTextValue
                        viewModelToTextValue = viewModel.getToTextValue();
                    }
                    updateLiveDataRegistration(6, viewModelToTextValue);


                    if (viewModelToTextValue != null) {
                        // read viewModel.toTextValue.getValue()
                        viewModelToTextValueGetValue = viewModelToTextValue.getValue();
                    }
            }
            if ((dirtyFlags & 0xc0080L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.departureHint
                        viewModelDepartureHint = viewModel.getDepartureHint();
                    }
                    updateLiveDataRegistration(7, viewModelDepartureHint);


                    if (viewModelDepartureHint != null) {
                        // read viewModel.departureHint.getValue()
                        viewModelDepartureHintGetValue = viewModelDepartureHint.getValue();
                    }
            }
            // Mask 0xe0130 combines bits 4, 5, 8, 17, 18 and 19, because every text that appends
            // the unit needs a fresh value. This block must stay ahead of the current-radius
            // block: that block's mask 0xe0100 is a subset of this one, and it reads the unit
            // string computed here.
            if ((dirtyFlags & 0xe0130L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.radiusUnit
                        viewModelRadiusUnit = viewModel.getRadiusUnit();
                    }
                    updateLiveDataRegistration(8, viewModelRadiusUnit);


                    if (viewModelRadiusUnit != null) {
                        // read viewModel.radiusUnit.getValue()
                        viewModelRadiusUnitGetValue = viewModelRadiusUnit.getValue();
                    }


                    // Passes the unit through unchanged; a null unit becomes an empty string.
                    viewModelRadiusUnitGetValueJavaLangObjectNullViewModelRadiusUnitGetValue = (viewModelRadiusUnitGetValue) != (null) ? viewModelRadiusUnitGetValue : "";

                    // Java string concatenation prints null as "null". A min of 5 with unit "m"
                    // gives "5m", and a min of 5 with a null unit gives "5".
                    if ((dirtyFlags & 0xc0110L) != 0) {
                        // minRadiusValue.toString() + radiusUnit
                        viewModelMinRadiusValueGetValueJavaLangObjectNullViewModelMinRadiusValueGetValue = (viewModelMinRadiusValueGetValueJavaLangObjectNullViewModelMinRadiusValueGetValueToString) + (viewModelRadiusUnitGetValueJavaLangObjectNullViewModelRadiusUnitGetValue);
                    }
                    // Builds the maximum text only when the maximum, the unit, the view model or a
                    // full invalidation is dirty. Example: a maximum of 50 with unit "km" gives
                    // "50km".
                    if ((dirtyFlags & 0xc0120L) != 0) {
                        // maxRadiusValue.toString() + radiusUnit
                        viewModelMaxRadiusValueGetValueJavaLangObjectNullViewModelMaxRadiusValueGetValue = (viewModelMaxRadiusValueGetValueJavaLangObjectNullViewModelMaxRadiusValueGetValueToString) + (viewModelRadiusUnitGetValueJavaLangObjectNullViewModelRadiusUnitGetValue);
                    }
            }
            if ((dirtyFlags & 0xc0200L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.messageOnDepartureValue
                        viewModelMessageOnDepartureValue = viewModel.getMessageOnDepartureValue();
                    }
                    updateLiveDataRegistration(9, viewModelMessageOnDepartureValue);


                    if (viewModelMessageOnDepartureValue != null) {
                        // read viewModel.messageOnDepartureValue.getValue()
                        viewModelMessageOnDepartureValueGetValue = viewModelMessageOnDepartureValue.getValue();
                    }
            }
            if ((dirtyFlags & 0xc0400L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.toHint
                        viewModelToHint = viewModel.getToHint();
                    }
                    updateLiveDataRegistration(10, viewModelToHint);


                    if (viewModelToHint != null) {
                        // read viewModel.toHint.getValue()
                        viewModelToHintGetValue = viewModelToHint.getValue();
                    }
            }
            if ((dirtyFlags & 0xc0800L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.emailText
                        viewModelEmailText = viewModel.getEmailText();
                    }
                    updateLiveDataRegistration(11, viewModelEmailText);


                    if (viewModelEmailText != null) {
                        // read viewModel.emailText.getValue()
                        viewModelEmailTextGetValue = viewModelEmailText.getValue();
                    }
            }
            if ((dirtyFlags & 0xc1000L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.setAlertText
                        viewModelSetAlertText = viewModel.getSetAlertText();
                    }
                    updateLiveDataRegistration(12, viewModelSetAlertText);


                    if (viewModelSetAlertText != null) {
                        // read viewModel.setAlertText.getValue()
                        viewModelSetAlertTextGetValue = viewModelSetAlertText.getValue();
                    }
            }
            if ((dirtyFlags & 0xc2000L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.arrivalHint
                        viewModelArrivalHint = viewModel.getArrivalHint();
                    }
                    updateLiveDataRegistration(13, viewModelArrivalHint);


                    if (viewModelArrivalHint != null) {
                        // read viewModel.arrivalHint.getValue()
                        viewModelArrivalHintGetValue = viewModelArrivalHint.getValue();
                    }
            }
            if ((dirtyFlags & 0xc4000L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.radiusText
                        viewModelRadiusText = viewModel.getRadiusText();
                    }
                    updateLiveDataRegistration(14, viewModelRadiusText);


                    if (viewModelRadiusText != null) {
                        // read viewModel.radiusText.getValue()
                        viewModelRadiusTextGetValue = viewModelRadiusText.getValue();
                    }
            }
            if ((dirtyFlags & 0xc8000L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.currentNameValue
                        viewModelCurrentNameValue = viewModel.getCurrentNameValue();
                    }
                    updateLiveDataRegistration(15, viewModelCurrentNameValue);


                    if (viewModelCurrentNameValue != null) {
                        // read viewModel.currentNameValue.getValue()
                        viewModelCurrentNameValueGetValue = viewModelCurrentNameValue.getValue();
                    }
            }
            // Mask 0xd0000 is bit 16 plus bits 18 and 19.
            if ((dirtyFlags & 0xd0000L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.emailSwitchValue
                        viewModelEmailSwitchValue = viewModel.getEmailSwitchValue();
                    }
                    updateLiveDataRegistration(16, viewModelEmailSwitchValue);


                    if (viewModelEmailSwitchValue != null) {
                        // read viewModel.emailSwitchValue.getValue()
                        viewModelEmailSwitchValueGetValueBoolean = ViewDataBinding.safeUnbox(viewModelEmailSwitchValue.getValue());
                    }
            }
            // Mask 0xe0100 covers bits 8, 17, 18 and 19, so either a new radius or a new unit
            // rebuilds the current-value text.
            if ((dirtyFlags & 0xe0100L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.currentRadiusValue
                        viewModelCurrentRadiusValue = viewModel.getCurrentRadiusValue();
                    }
                    updateLiveDataRegistration(17, viewModelCurrentRadiusValue);


                    if (viewModelCurrentRadiusValue != null) {
                        // read viewModel.currentRadiusValue.getValue()
                        viewModelCurrentRadiusValueValue = viewModelCurrentRadiusValue.getValue();
                    }


                    // A null radius stays null here, and the concatenation below then prints it as
                    // "null" followed by the unit. Example: a radius of 12 with unit "km" gives
                    // "12km".
                    viewModelCurrentRadiusValueGetValueJavaLangIntegerToString = (viewModelCurrentRadiusValueValue) != (null) ? (viewModelCurrentRadiusValueValue).toString() : null;

                    if (((dirtyFlags & 0xe0100L) != 0)) {
                       // java.lang.String viewModel.currentRadiusValue.getValue().toString() + viewModel.radiusUnit.getValue()
                       viewModelCurrentRadiusValueGetValue = (viewModelCurrentRadiusValueGetValueJavaLangIntegerToString) + (viewModelRadiusUnitGetValueJavaLangObjectNullViewModelRadiusUnitGetValue);
                    }
            }
        }
        // Second phase: a view is written only when a bit that feeds it is set. Each write mask
        // equals the mask of the block that computed its value, so the value used is always fresh.
        if ((dirtyFlags & 0xe0100L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.currentValueText, viewModelCurrentRadiusValueGetValue);
        }
        if ((dirtyFlags & 0xc0800L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.email, viewModelEmailTextGetValue);
        }
        if ((dirtyFlags & 0xd0000L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.emailSwitch, viewModelEmailSwitchValueGetValueBoolean);
        }
        // Bit 19 is set only by invalidateAll and by the initial -1L. The change listeners are
        // therefore attached on the first full pass and again after each invalidateAll, never on
        // narrower updates.
        if ((dirtyFlags & 0x80000L) != 0) {

            // The plain OnCheckedChangeListener is null, so the only callback is the inverse
            // listener that copies the checked state into emailSwitchValue.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.emailSwitch, (android.widget.CompoundButton.OnCheckedChangeListener)null, emailSwitchandroidCheckedAttrChanged);
            // All three text callbacks are null, so the watcher only fires the inverse listener
            // that copies the text into the view model.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.messageOnArrivalEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, messageOnArrivalEditTextandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.messageOnDepartureEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, messageOnDepartureEditTextandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameInputandroidTextAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.setAlertSwitch, (android.widget.CompoundButton.OnCheckedChangeListener)null, setAlertSwitchandroidCheckedAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.toEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, toEditTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xc0120L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.maxValueText, viewModelMaxRadiusValueGetValueJavaLangObjectNullViewModelMaxRadiusValueGetValue);
        }
        if ((dirtyFlags & 0xc2000L) != 0) {

            // Hints are set on the TextInputLayout containers rather than on the edit texts, so
            // each container's label shows them.
            this.messageOnArrivalContainer.setHint(viewModelArrivalHintGetValue);
        }
        if ((dirtyFlags & 0xc0004L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageOnArrivalEditText, viewModelMessageOnArrivalValueGetValue);
        }
        if ((dirtyFlags & 0xc0080L) != 0) {

            this.messageOnDepartureContainer.setHint(viewModelDepartureHintGetValue);
        }
        if ((dirtyFlags & 0xc0200L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageOnDepartureEditText, viewModelMessageOnDepartureValueGetValue);
        }
        if ((dirtyFlags & 0xc0110L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.minValueText, viewModelMinRadiusValueGetValueJavaLangObjectNullViewModelMinRadiusValueGetValue);
        }
        if ((dirtyFlags & 0xc8000L) != 0) {

            // Writing the name back after the name listener has stored it does not reset the
            // cursor, because setText returns early when the text matches.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameInput, viewModelCurrentNameValueGetValue);
        }
        if ((dirtyFlags & 0xc0002L) != 0) {

            this.nameInputLayout.setHint(viewModelNameHintGetValue);
        }
        if ((dirtyFlags & 0xc4000L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.radiusText, viewModelRadiusTextGetValue);
        }
        if ((dirtyFlags & 0xc0001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.saveButton, viewModelSaveButtonTextGetValue);
            // Applies the same save-button label again through TextView.setText.
            this.saveButton.setText(viewModelSaveButtonTextGetValue);
        }
        if ((dirtyFlags & 0xc1000L) != 0) {

            // One value feeds two views, the setAlert label and the toolbar title.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.setAlert, viewModelSetAlertTextGetValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitle, viewModelSetAlertTextGetValue);
        }
        if ((dirtyFlags & 0xc0008L) != 0) {

            // setChecked writes only when the switch state differs, so the user's own toggle does
            // not re-fire its listener.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.setAlertSwitch, viewModelAlertSwitchValueGetValue);
        }
        if ((dirtyFlags & 0xc0400L) != 0) {

            this.toContainer.setHint(viewModelToHintGetValue);
        }
        if ((dirtyFlags & 0xc0040L) != 0) {

            // A value that changed while this pass ran is picked up by the next pass, from the
            // bits set after the snapshot.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toEditText, viewModelToTextValueGetValue);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.saveButtonText
        flag 1 (0x2L): viewModel.nameHint
        flag 2 (0x4L): viewModel.messageOnArrivalValue
        flag 3 (0x8L): viewModel.alertSwitchValue
        flag 4 (0x10L): viewModel.minRadiusValue
        flag 5 (0x20L): viewModel.maxRadiusValue
        flag 6 (0x40L): viewModel.toTextValue
        flag 7 (0x80L): viewModel.departureHint
        flag 8 (0x100L): viewModel.radiusUnit
        flag 9 (0x200L): viewModel.messageOnDepartureValue
        flag 10 (0x400L): viewModel.toHint
        flag 11 (0x800L): viewModel.emailText
        flag 12 (0x1000L): viewModel.setAlertText
        flag 13 (0x2000L): viewModel.arrivalHint
        flag 14 (0x4000L): viewModel.radiusText
        flag 15 (0x8000L): viewModel.currentNameValue
        flag 16 (0x10000L): viewModel.emailSwitchValue
        flag 17 (0x20000L): viewModel.currentRadiusValue
        flag 18 (0x40000L): viewModel
        flag 19 (0x80000L): null
    flag mapping end*/
}
