package com.lorvonex.androidsphere.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the range finder layout. It writes five view model strings into text views and
 * drives two included seekbar bindings alongside its own pass.
 */
public class RangeFinderViewBindingImpl extends RangeFinderViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(27);
        // Both includes sit inside the view in slot 2 and use the same seekbar layout. They differ
        // only by target slot, 7 or 8, so swapping these numbers swaps the two seekbars.
        sIncludes.setIncludes(2, 
            new String[] {"seekbar_layout", "seekbar_layout"},
            new int[] {7, 8},
            new int[] {com.lorvonex.androidsphere.R.layout.seekbar_layout,
                com.lorvonex.androidsphere.R.layout.seekbar_layout});
        // Views with an id but no binding expression. Each is placed in the slot given here (9 to
        // 26) so the constructor can pick it out of the array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.range_toolbar, 9);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.back_button, 10);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.range_add_button, 11);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.progress_bar, 12);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.current_ranges_list, 13);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.done_edit_group, 14);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.selected_chip, 15);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.item_card, 16);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.transport_type_icon, 17);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.item_description, 18);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.visibility_button, 19);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.close_button, 20);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.done_edit_button, 21);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.vertical_scroll_container, 22);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.transport_mode_spinner, 23);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.bike_type_spinner, 24);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.travel_mode_spinner, 25);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.avoid_parameters, 26);
    }

    public RangeFinderViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private RangeFinderViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the local field count, matching the two ids handled in onFieldChange. Each cast
        // must match the type of the view mapped to that slot, or construction fails with
        // ClassCastException.
        super(bindingComponent, root, 2
            , (com.google.android.material.chip.ChipGroup) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (com.google.android.material.button.MaterialButton) bindings[24]
            , (com.google.android.material.textview.MaterialTextView) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[20]
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (com.google.android.material.button.MaterialButton) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (com.google.android.material.textview.MaterialTextView) bindings[1]
            , (com.lorvonex.androidsphere.databinding.SeekbarLayoutBinding) bindings[8]
            , (com.google.android.material.card.MaterialCardView) bindings[16]
            , (com.google.android.material.textview.MaterialTextView) bindings[18]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[12]
            , (com.google.android.material.button.MaterialButton) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (com.lorvonex.androidsphere.databinding.SeekbarLayoutBinding) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (com.google.android.material.button.MaterialButton) bindings[23]
            , (com.google.android.material.textview.MaterialTextView) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[17]
            , (com.google.android.material.button.MaterialButton) bindings[25]
            , (com.google.android.material.textview.MaterialTextView) bindings[5]
            , (androidx.core.widget.NestedScrollView) bindings[22]
            , (com.google.android.material.button.MaterialButton) bindings[19]
            );
        this.avoidText.setTag(null);
        this.bikeTypeText.setTag(null);
        this.headerTitle.setTag(null);
        // Registered as a child so the included binding's own expressions run under this binding's
        // lifecycle.
        setContainedBinding(this.hillsSeekBar);
        this.rangeContainer.setTag(null);
        this.rangeContentRoot.setTag(null);
        setContainedBinding(this.rangeValueSeekBar);
        this.transportModeText.setTag(null);
        this.travelModeText.setTag(null);
        setRootTag(root);
        // Forces a full first pass. With no view model set yet, all five texts are written as
        // null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment to the "null" bit (flag 3) is enough here, because 0x8 alone
                // passes the 0xc test in executeBindings and every text is re-read.
                mDirtyFlags = 0x8L;
        }
        // This binding's flags cover only its own texts, so each include is invalidated
        // separately.
        rangeValueSeekBar.invalidateAll();
        hillsSeekBar.invalidateAll();
        requestRebind();
    }

    /**
     * Pending if this binding or either include still has work.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (rangeValueSeekBar.hasPendingBindings()) {
            return true;
        }
        if (hillsSeekBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6 is the id of the viewModel variable. Any other id returns false and sets nothing.
        if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.route.viewmodel.RangeFinderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.lorvonex.androidsphere.route.viewmodel.RangeFinderViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 falls inside the 0xc mask, so the next pass re-reads all five strings from the
            // new model.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed down so the includes observe with the same lifecycle owner as this binding.
        rangeValueSeekBar.setLifecycleOwner(lifecycleOwner);
        hillsSeekBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the hills seekbar and 1 is the range value seekbar. Any other id
        // reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeHillsSeekBar((com.lorvonex.androidsphere.databinding.SeekbarLayoutBinding) object, fieldId);
            case 1 :
                return onChangeRangeValueSeekBar((com.lorvonex.androidsphere.databinding.SeekbarLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHillsSeekBar(com.lorvonex.androidsphere.databinding.SeekbarLayoutBinding HillsSeekBar, int fieldId) {
        // Only fieldId 0, a whole-object change, raises a flag. Flags 0x1 and 0x2 miss the 0xc
        // mask, so they trigger a rebind without rewriting the texts here.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRangeValueSeekBar(com.lorvonex.androidsphere.databinding.SeekbarLayoutBinding RangeValueSeekBar, int fieldId) {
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
        // The flags are copied and cleared under the lock, so changes arriving during this pass
        // set fresh bits for the next pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvonex.androidsphere.route.viewmodel.RangeFinderViewModel viewModel = mViewModel;
        java.lang.String viewModelAvoidText = null;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelBikeTypeText = null;
        java.lang.String viewModelTransportModeText = null;
        java.lang.String viewModelTravelModeText = null;

        // 0xc is viewModel (0x4) or the full-refresh bit (0x8). With a null view model the strings
        // stay null and the texts are cleared.
        if ((dirtyFlags & 0xcL) != 0) {



                    if (viewModel != null) {
                        // read viewModel.avoidText
                        viewModelAvoidText = viewModel.getAvoidText();
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                        // read viewModel.bikeTypeText
                        viewModelBikeTypeText = viewModel.getBikeTypeText();
                        // read viewModel.transportModeText
                        viewModelTransportModeText = viewModel.getTransportModeText();
                        // read viewModel.travelModeText
                        viewModelTravelModeText = viewModel.getTravelModeText();
                    }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.avoidText, viewModelAvoidText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.bikeTypeText, viewModelBikeTypeText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headerTitle, viewModelTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.transportModeText, viewModelTransportModeText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.travelModeText, viewModelTravelModeText);
        }
        // Runs on every pass, whatever the flags. Each include decides from its own flags whether
        // it has work.
        executeBindingsOn(rangeValueSeekBar);
        executeBindingsOn(hillsSeekBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): hillsSeekBar
        flag 1 (0x2L): rangeValueSeekBar
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
