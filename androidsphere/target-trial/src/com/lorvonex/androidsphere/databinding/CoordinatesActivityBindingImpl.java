package com.lorvonex.androidsphere.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvonex.androidsphere.R;

/**
 * Shows the view model's coordinates, title and warningText LiveData strings in coordinatesText,
 * toolbarTitle and coordinatesWarning.
 */
public class CoordinatesActivityBindingImpl extends CoordinatesActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 4 to 14 are found by id. Slots 0 to 3 are the root ScrollView and the three text
        // views that take values, which makes 15 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.menu_container, 5);
        sViewsWithIds.put(R.id.menu_autocomplete, 6);
        sViewsWithIds.put(R.id.fragments_container, 7);
        sViewsWithIds.put(R.id.fragment_container, 8);
        sViewsWithIds.put(R.id.warning_container, 9);
        sViewsWithIds.put(R.id.buttons_container, 10);
        sViewsWithIds.put(R.id.buttons_linear_layout, 11);
        sViewsWithIds.put(R.id.share_button, 12);
        sViewsWithIds.put(R.id.copy_button, 13);
        sViewsWithIds.put(R.id.go_button, 14);
    }
    @NonNull
    private final ScrollView mboundView0;

    public CoordinatesActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 must equal the number of slots in the bindings array, indices 0 to 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private CoordinatesActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observed fields. These are the LiveData slots 0, 1 and 2 used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 3
            , (com.google.android.material.card.MaterialCardView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (com.google.android.material.textview.MaterialTextView) bindings[3]
            , (com.google.android.material.textview.MaterialTextView) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[13]
            , (androidx.fragment.app.FragmentContainerView) bindings[8]
            , (com.google.android.material.card.MaterialCardView) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[14]
            , (com.google.android.material.chip.Chip) bindings[6]
            , (com.google.android.material.card.MaterialCardView) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[12]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[4]
            , (com.google.android.material.textview.MaterialTextView) bindings[1]
            , (com.google.android.material.card.MaterialCardView) bindings[9]
            );
        // Clears the tags that were used to find these views while mapping.
        this.coordinatesText.setTag(null);
        this.coordinatesWarning.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbarTitle.setTag(null);
        setRootTag(root);
        // mDirtyFlags starts with every bit set, and this call resets it to the full-rebind flag
        // before the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is flag 4, and every mask in executeBindings includes it. For example, 0x10
                // & 0x19 = 0x10, so all three texts are read and set.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set flag means a rebind is still to run.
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
        // 6 is the id of the viewModel variable, also sent to notifyPropertyChanged. Any other id
        // returns false because this layout has no such variable.
        if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.search.viewmodel.SearchCoordinatesViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.lorvonex.androidsphere.search.viewmodel.SearchCoordinatesViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 3 is in masks 0x19, 0x1a and 0x1c, so a new model re-reads and re-registers all
            // three LiveData.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is coordinates, 1 is
        // title and 2 is warningText.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCoordinates((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelWarningText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCoordinates(androidx.lifecycle.LiveData<java.lang.String> ViewModelCoordinates, int fieldId) {
        // Only fieldId 0, a change of the LiveData value itself, marks coordinates dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(androidx.lifecycle.LiveData<java.lang.String> ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelWarningText(androidx.lifecycle.LiveData<java.lang.String> ViewModelWarningText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets new flags and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.String> viewModelCoordinates = null;
        java.lang.String viewModelWarningTextGetValue = null;
        com.lorvonex.androidsphere.search.viewmodel.SearchCoordinatesViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelWarningText = null;
        java.lang.String viewModelCoordinatesGetValue = null;
        java.lang.String viewModelTitleGetValue = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 covers flags 0, 3 and 4. A title change alone sets 0x2, and 0x2 & 0x19 = 0, so
            // coordinates are left alone.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.coordinates
                        viewModelCoordinates = viewModel.getCoordinates();
                    }
                    // Registering null, when there is no model, drops the observation held in slot
                    // 0.
                    updateLiveDataRegistration(0, viewModelCoordinates);


                    // A null model or LiveData leaves the value null, and the text view is then
                    // set to null.
                    if (viewModelCoordinates != null) {
                        // read viewModel.coordinates.getValue()
                        viewModelCoordinatesGetValue = viewModelCoordinates.getValue();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
                    updateLiveDataRegistration(1, viewModelTitle);


                    if (viewModelTitle != null) {
                        // read viewModel.title.getValue()
                        viewModelTitleGetValue = viewModelTitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.warningText
                        viewModelWarningText = viewModel.getWarningText();
                    }
                    updateLiveDataRegistration(2, viewModelWarningText);


                    if (viewModelWarningText != null) {
                        // read viewModel.warningText.getValue()
                        viewModelWarningTextGetValue = viewModelWarningText.getValue();
                    }
            }
        }
        // Views are written only after all reads, each under the same mask as its read.
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.coordinatesText, viewModelCoordinatesGetValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.coordinatesWarning, viewModelWarningTextGetValue);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitle, viewModelTitleGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.coordinates
        flag 1 (0x2L): viewModel.title
        flag 2 (0x4L): viewModel.warningText
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
