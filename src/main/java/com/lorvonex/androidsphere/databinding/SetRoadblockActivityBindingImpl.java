/*
 * Keeps the roadblock name field in step with SetRoadblockViewModel. getRoadblockName() supplies
 * the field's text and receives typed text through the inverse listener, and
 * getRoadblockNameString() supplies the input layout's hint. Buttons, chips and containers are
 * only located and handed to the parent class; no value is bound to them here. mDirtyFlags records
 * what changed, with 0x1 for the hint LiveData, 0x2 for the text LiveData, 0x4 for a new model and
 * 0x8 for a full invalidation. executeBindings consumes those bits under the object lock and
 * updates each view only when its mask matches.
 */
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

@SuppressWarnings("unused")
public class SetRoadblockActivityBindingImpl extends SetRoadblockActivityBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives slots 4 to 14 to views found by id, and the constructor reads them back by the same
     * numbers. Slots 0 to 3 hold the scroll view, the constraint layout, the input layout and the
     * input.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.set_roadblock_toolbar, 4);
        sViewsWithIds.put(R.id.date_time_container, 5);
        sViewsWithIds.put(R.id.buttons_container, 6);
        sViewsWithIds.put(R.id.left_button, 7);
        sViewsWithIds.put(R.id.right_button, 8);
        sViewsWithIds.put(R.id.date_button, 9);
        sViewsWithIds.put(R.id.time_button, 10);
        sViewsWithIds.put(R.id.vehicle_type_container, 11);
        sViewsWithIds.put(R.id.car_chip, 12);
        sViewsWithIds.put(R.id.truck_chip, 13);
        sViewsWithIds.put(R.id.bike_chip, 14);
    }

    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    // listeners
    private InverseBindingListener roadblockNameInputandroidTextAttrChanged = new InverseBindingListener() {
        // Leaves the model untouched if it is null or getRoadblockName() returns null. Otherwise
        // the field's current text becomes the LiveData value.
        @Override
        public void onChange() {
            // Writes the edited text back into viewModel.getRoadblockName()
            String callbackArg_0 = TextViewBindingAdapter.getTextString(roadblockNameInput);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getRoadblockName()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelRoadblockName = null;
            // viewModel
            com.lorvonex.androidsphere.roadblock.SetRoadblockViewModel viewModel = mViewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelRoadblockName = viewModel.getRoadblockName();

                if (viewModelRoadblockName != null) {
                    // viewModel.getRoadblockName().setValue(callbackArg_0)
                    viewModelRoadblockName.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * All bits are set at first, and the constructor's invalidateAll narrows this to 0x8.
     */
    private long mDirtyFlags = -1L;

    public SetRoadblockActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the array size: slots 0 to 3 hold views with bound values, and slots 4 to 14 hold
        // the ids registered in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private SetRoadblockActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields are observed: slot 0 holds getRoadblockNameString() and slot 1 holds
        // getRoadblockName(). The toolbar binding is built over the view in slot 4 when that view
        // exists.
        super(bindingComponent, root, 2
                , (com.google.android.material.chip.Chip) bindings[14]
                , (com.google.android.material.button.MaterialButtonToggleGroup) bindings[6]
                , (com.google.android.material.chip.Chip) bindings[12]
                , (android.widget.Button) bindings[9]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
                , (android.widget.Button) bindings[7]
                , (android.widget.Button) bindings[8]
                , (com.google.android.material.textfield.TextInputEditText) bindings[3]
                , (com.google.android.material.textfield.TextInputLayout) bindings[2]
                , bindings[4] != null ? EditFavouriteToolbarBinding.bind((android.view.View) bindings[4]) : null
                , (android.widget.Button) bindings[10]
                , (com.google.android.material.chip.Chip) bindings[13]
                , (com.google.android.material.chip.ChipGroup) bindings[11]
        );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Only the four views at slots 0 to 3 have their tags cleared; the views found by id keep
        // theirs.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.roadblockNameInput.setTag(null);
        this.setRoadblockNameInputLayout.setTag(null);
        // Tags the root with this binding so the binding can later be found from that view.
        setRootTag(root);
        // Starts the first full pass, which sets the text and hint and installs the watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is part of 0xd, 0xe and 0xf, so this single bit makes the next pass run every
            // block.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // A set bit means some change has not yet reached the views.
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
            setViewModel((com.lorvonex.androidsphere.roadblock.SetRoadblockViewModel) variable);
        } else {
            // False signals that this layout declares no variable with that id.
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.lorvonex.androidsphere.roadblock.SetRoadblockViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x4 hits both masks 0xd and 0xe, so both LiveData are re-read and text and hint are
            // refreshed, while the watcher is left alone.
            mDirtyFlags |= 0x4L;
        }
        // Notifies observers of the bindable viewModel property, id 6.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot given to updateLiveDataRegistration. Returning true asks the base
        // class for a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelRoadblockNameString((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1:
                return onChangeViewModelRoadblockName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelRoadblockNameString(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelRoadblockNameString, int fieldId) {
        // 0 is the id reported for a change of the whole object
        if (fieldId == 0) {
            synchronized (this) {
                // 0x1 matches only mask 0xd, so a new hint string does not reset the typed text.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelRoadblockName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelRoadblockName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // 0x2 matches only mask 0xe, so the text is rewritten from the LiveData and the
                // hint is left as is.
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
            // Take and clear under the lock, so changes made during this pass set new bits for a
            // later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelRoadblockNameStringGetValue = null;
        java.lang.String viewModelRoadblockNameGetValue = null;
        com.lorvonex.androidsphere.roadblock.SetRoadblockViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelRoadblockNameString = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelRoadblockName = null;

        // Example: a text change alone gives 0x2. Since 0x2 & 0xd is zero, the hint LiveData is
        // not re-read, and since 0x2 & 0xe is 0x2, the name LiveData is read and the text is set.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getRoadblockNameString()
                    viewModelRoadblockNameString = viewModel.getRoadblockNameString();
                }
                // Runs even with a null model, so slot 0 always tracks the current hint LiveData,
                // or none.
                updateLiveDataRegistration(0, viewModelRoadblockNameString);


                if (viewModelRoadblockNameString != null) {
                    // read viewModel.getRoadblockNameString().getValue()
                    viewModelRoadblockNameStringGetValue = viewModelRoadblockNameString.getValue();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getRoadblockName()
                    viewModelRoadblockName = viewModel.getRoadblockName();
                }
                // Slot 1 tracks getRoadblockName(), and its changes come back as onFieldChange
                // case 1.
                updateLiveDataRegistration(1, viewModelRoadblockName);


                if (viewModelRoadblockName != null) {
                    // read viewModel.getRoadblockName().getValue()
                    viewModelRoadblockNameGetValue = viewModelRoadblockName.getValue();
                }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // A null model or null LiveData value reaches setText as null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.roadblockNameInput, viewModelRoadblockNameGetValue);
        }
        // The watcher is installed only under bit 0x8, that is, on the first pass or after
        // invalidateAll.
        if ((dirtyFlags & 0x8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.roadblockNameInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, roadblockNameInputandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The hint comes from slot 0's value and is skipped when only bit 0x2 is set.
            this.setRoadblockNameInputLayout.setHint(viewModelRoadblockNameStringGetValue);
        }
    }
}
