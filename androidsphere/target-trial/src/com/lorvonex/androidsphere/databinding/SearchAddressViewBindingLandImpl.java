package com.lorvonex.androidsphere.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.utils.BindingAdaptersKt;

/**
 * Landscape binding for the address search screen. It keeps eleven dirty bits: bits 0-8 stand for
 * one LiveData each, bit 9 for the view model, and bit 10 for a full refresh.
 */
public class SearchAddressViewBindingLandImpl extends SearchAddressViewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps a view id to its slot in the bindings array. Slots 10-39 are views found by id that
        // carry no expression. Slots 0-9 are the root and the bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.address_root_view, 10);
        sViewsWithIds.put(R.id.toolbar, 11);
        sViewsWithIds.put(R.id.toolbar_container, 12);
        sViewsWithIds.put(R.id.address_share_button, 13);
        sViewsWithIds.put(R.id.address_copy_button, 14);
        sViewsWithIds.put(R.id.address_search_button, 15);
        sViewsWithIds.put(R.id.search_address_progress_bar, 16);
        sViewsWithIds.put(R.id.address_card_view, 17);
        sViewsWithIds.put(R.id.address_query_content, 18);
        sViewsWithIds.put(R.id.swap_button, 19);
        sViewsWithIds.put(R.id.swap_icon, 20);
        sViewsWithIds.put(R.id.swap_tag, 21);
        sViewsWithIds.put(R.id.state_card_view, 22);
        sViewsWithIds.put(R.id.state_icon, 23);
        sViewsWithIds.put(R.id.state_clear_button, 24);
        sViewsWithIds.put(R.id.city_card_view, 25);
        sViewsWithIds.put(R.id.city_icon, 26);
        sViewsWithIds.put(R.id.city_clear_button, 27);
        sViewsWithIds.put(R.id.street_card_view, 28);
        sViewsWithIds.put(R.id.street_icon, 29);
        sViewsWithIds.put(R.id.street_clear_button, 30);
        sViewsWithIds.put(R.id.number_card_view, 31);
        sViewsWithIds.put(R.id.number_icon, 32);
        sViewsWithIds.put(R.id.number_clear_button, 33);
        sViewsWithIds.put(R.id.intersection_card_view, 34);
        sViewsWithIds.put(R.id.intersection_icon, 35);
        sViewsWithIds.put(R.id.intersection_clear_button, 36);
        sViewsWithIds.put(R.id.address_search_list_container, 37);
        sViewsWithIds.put(R.id.address_search_list, 38);
        sViewsWithIds.put(R.id.search_address_guideline, 39);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public SearchAddressViewBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 40 is the size of the bindings array and must exceed the highest slot used, 39.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }
    private SearchAddressViewBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 9 is the number of observed LiveData slots (0-8). It must match the cases in
        // onFieldChange. The tenth view argument is passed as null, so that view is absent in this
        // layout.
        super(bindingComponent, root, 9
            , (com.google.android.material.card.MaterialCardView) bindings[17]
            , (com.google.android.material.button.MaterialButton) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (com.google.android.material.button.MaterialButton) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[38]
            , (com.google.android.material.card.MaterialCardView) bindings[37]
            , (com.google.android.material.button.MaterialButton) bindings[13]
            , null
            , (com.google.android.material.card.MaterialCardView) bindings[25]
            , (com.google.android.material.button.MaterialButton) bindings[27]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.TextView) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (com.google.android.material.card.MaterialCardView) bindings[34]
            , (com.google.android.material.button.MaterialButton) bindings[36]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.TextView) bindings[9]
            , (com.google.android.material.card.MaterialCardView) bindings[31]
            , (com.google.android.material.button.MaterialButton) bindings[33]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.TextView) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[39]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[16]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[2]
            , (com.google.android.material.card.MaterialCardView) bindings[22]
            , (com.google.android.material.button.MaterialButton) bindings[24]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.TextView) bindings[5]
            , (com.google.android.material.card.MaterialCardView) bindings[28]
            , (com.google.android.material.button.MaterialButton) bindings[30]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (com.google.android.material.button.MaterialButton) bindings[20]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[21]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (com.google.android.material.textview.MaterialTextView) bindings[1]
            );
        // Bound views carry a tag so mapBindings can find them. Clearing it frees the tag once the
        // view is held in a field.
        this.cityText.setTag(null);
        this.input.setTag(null);
        this.inputLayout.setTag(null);
        this.intersectionText.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.numberText.setTag(null);
        this.searchFlagIcon.setTag(null);
        this.stateText.setTag(null);
        this.streetText.setTag(null);
        this.toolbarTitle.setTag(null);
        // Links the root view to this binding so the binding can later be found from the view.
        setRootTag(root);
        // Sets bit 10 so the first executeBindings pass writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough: 0x400 is part of every section mask, so it alone
                // triggers every read and every write.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The flags are only read or written under this lock, because setters and LiveData
        // callbacks may run apart from the binding pass.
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
        // 6: viewModel variable id
        if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.search.viewmodel.SearchAddressViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.lorvonex.androidsphere.search.viewmodel.SearchAddressViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 9 is in every section mask. A new view model therefore rereads and re-registers
            // all nine LiveData, dropping observers on the old one.
            mDirtyFlags |= 0x200L;
        }
        // Notifies observers of this binding that variable 6 changed.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot passed to updateLiveDataRegistration and also the
        // dirty bit position. For example, slot 3 sets 1 << 3 = 0x8.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCityChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelStateChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelToolbarTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelStreetChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelCurrentText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelNumberChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelCurrentHint((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelFlag((androidx.lifecycle.LiveData<android.graphics.Bitmap>) object, fieldId);
            case 8 :
                return onChangeViewModelIntersectionChipText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCityChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelCityChipText, int fieldId) {
        // Only fieldId 0, the whole value, marks the bit. Any other field id returns false and
        // schedules no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelStateChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelStateChipText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelToolbarTitle(androidx.lifecycle.LiveData<java.lang.String> ViewModelToolbarTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelStreetChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelStreetChipText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentText(androidx.lifecycle.LiveData<java.lang.String> ViewModelCurrentText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNumberChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelNumberChipText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6 is cast to MutableLiveData, matching the type read in executeBindings. Changing one
     * needs the other changed too.
     */
    private boolean onChangeViewModelCurrentHint(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCurrentHint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFlag(androidx.lifecycle.LiveData<android.graphics.Bitmap> ViewModelFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIntersectionChipText(androidx.lifecycle.LiveData<java.lang.String> ViewModelIntersectionChipText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Take a snapshot and clear it under the lock. A change arriving mid-pass then sets a
            // fresh bit for the next pass instead of being wiped by the clear.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvonex.androidsphere.search.viewmodel.SearchAddressViewModel viewModel = mViewModel;
        java.lang.String viewModelCityChipTextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelCurrentText = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelIntersectionChipText = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCurrentHint = null;
        java.lang.String viewModelStateChipTextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelToolbarTitle = null;
        java.lang.String viewModelStreetChipTextGetValue = null;
        java.lang.String viewModelCurrentTextGetValue = null;
        java.lang.String viewModelNumberChipTextGetValue = null;
        java.lang.String viewModelCurrentHintGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelNumberChipText = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelStreetChipText = null;
        java.lang.String viewModelToolbarTitleGetValue = null;
        android.graphics.Bitmap viewModelFlagGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelCityChipText = null;
        java.lang.String viewModelIntersectionChipTextGetValue = null;
        androidx.lifecycle.LiveData<android.graphics.Bitmap> viewModelFlag = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelStateChipText = null;

        // 0x7ff covers all eleven bits. With none set, nothing is read or written.
        if ((dirtyFlags & 0x7ffL) != 0) {
            // Each section mask is its own bit plus 0x200 and 0x400. For example, 0x601 = 0x400 +
            // 0x200 + 0x1, so a view model swap or a full refresh also reruns this section.
            if ((dirtyFlags & 0x601L) != 0) {

                // With no view model the LiveData stays null. Registering null drops any earlier
                // observer, and the value written to the view stays null.
                if (viewModel != null) {
                    // read viewModel.cityChipText
                    viewModelCityChipText = viewModel.getCityChipText();
                }
                // Registration comes before reading the value. That way the observer sits on the
                // current LiveData, and its later changes reach onFieldChange case 0.
                updateLiveDataRegistration(0, viewModelCityChipText);

                if (viewModelCityChipText != null) {
                    // read viewModel.cityChipText.getValue()
                    viewModelCityChipTextGetValue = viewModelCityChipText.getValue();
                }
            }
            if ((dirtyFlags & 0x602L) != 0) {

                if (viewModel != null) {
                    // read viewModel.stateChipText
                    viewModelStateChipText = viewModel.getStateChipText();
                }
                updateLiveDataRegistration(1, viewModelStateChipText);

                if (viewModelStateChipText != null) {
                    // read viewModel.stateChipText.getValue()
                    viewModelStateChipTextGetValue = viewModelStateChipText.getValue();
                }
            }
            if ((dirtyFlags & 0x604L) != 0) {

                if (viewModel != null) {
                    // read viewModel.toolbarTitle
                    viewModelToolbarTitle = viewModel.getToolbarTitle();
                }
                updateLiveDataRegistration(2, viewModelToolbarTitle);

                if (viewModelToolbarTitle != null) {
                    // read viewModel.toolbarTitle.getValue()
                    viewModelToolbarTitleGetValue = viewModelToolbarTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x608L) != 0) {

                if (viewModel != null) {
                    // read viewModel.streetChipText
                    viewModelStreetChipText = viewModel.getStreetChipText();
                }
                updateLiveDataRegistration(3, viewModelStreetChipText);

                if (viewModelStreetChipText != null) {
                    // read viewModel.streetChipText.getValue()
                    viewModelStreetChipTextGetValue = viewModelStreetChipText.getValue();
                }
            }
            if ((dirtyFlags & 0x610L) != 0) {

                if (viewModel != null) {
                    // read viewModel.currentText
                    viewModelCurrentText = viewModel.getCurrentText();
                }
                updateLiveDataRegistration(4, viewModelCurrentText);

                if (viewModelCurrentText != null) {
                    // read viewModel.currentText.getValue()
                    viewModelCurrentTextGetValue = viewModelCurrentText.getValue();
                }
            }
            if ((dirtyFlags & 0x620L) != 0) {

                if (viewModel != null) {
                    // read viewModel.numberChipText
                    viewModelNumberChipText = viewModel.getNumberChipText();
                }
                updateLiveDataRegistration(5, viewModelNumberChipText);

                if (viewModelNumberChipText != null) {
                    // read viewModel.numberChipText.getValue()
                    viewModelNumberChipTextGetValue = viewModelNumberChipText.getValue();
                }
            }
            if ((dirtyFlags & 0x640L) != 0) {

                if (viewModel != null) {
                    // read viewModel.currentHint
                    viewModelCurrentHint = viewModel.getCurrentHint();
                }
                // Slot 6 holds a MutableLiveData, unlike the other slots.
                updateLiveDataRegistration(6, viewModelCurrentHint);

                if (viewModelCurrentHint != null) {
                    // read viewModel.currentHint.getValue()
                    viewModelCurrentHintGetValue = viewModelCurrentHint.getValue();
                }
            }
            if ((dirtyFlags & 0x680L) != 0) {

                if (viewModel != null) {
                    // read viewModel.flag
                    viewModelFlag = viewModel.getFlag();
                }
                updateLiveDataRegistration(7, viewModelFlag);

                if (viewModelFlag != null) {
                    // read viewModel.flag.getValue()
                    viewModelFlagGetValue = viewModelFlag.getValue();
                }
            }
            if ((dirtyFlags & 0x700L) != 0) {

                if (viewModel != null) {
                    // read viewModel.intersectionChipText
                    viewModelIntersectionChipText = viewModel.getIntersectionChipText();
                }
                updateLiveDataRegistration(8, viewModelIntersectionChipText);

                if (viewModelIntersectionChipText != null) {
                    // read viewModel.intersectionChipText.getValue()
                    viewModelIntersectionChipTextGetValue = viewModelIntersectionChipText.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x601L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cityText, viewModelCityChipTextGetValue);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.input, viewModelCurrentTextGetValue);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            // The hint is set directly, so a null value clears the hint.
            this.inputLayout.setHint((java.lang.CharSequence) viewModelCurrentHintGetValue);
        }
        if ((dirtyFlags & 0x700L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.intersectionText, viewModelIntersectionChipTextGetValue);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.numberText, viewModelNumberChipTextGetValue);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            BindingAdaptersKt.setBitmap(this.searchFlagIcon, viewModelFlagGetValue);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stateText, viewModelStateChipTextGetValue);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.streetText, viewModelStreetChipTextGetValue);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitle, viewModelToolbarTitleGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.cityChipText
        flag 1 (0x2L): viewModel.stateChipText
        flag 2 (0x4L): viewModel.toolbarTitle
        flag 3 (0x8L): viewModel.streetChipText
        flag 4 (0x10L): viewModel.currentText
        flag 5 (0x20L): viewModel.numberChipText
        flag 6 (0x40L): viewModel.currentHint
        flag 7 (0x80L): viewModel.flag
        flag 8 (0x100L): viewModel.intersectionChipText
        flag 9 (0x200L): viewModel
        flag 10 (0x400L): null
    flag mapping end*/
}
