package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.roadblock.SetRoadblockViewModel;

/**
 * Binding for the set_roadblock_activity layout. It exposes the name input and its layout, the
 * toolbar, the date and time buttons, the toggle group with the left and right buttons, and the
 * vehicle type chips. It also holds the view model that drives the name field and its hint.
 */
@SuppressWarnings("unused")
public abstract class SetRoadblockActivityBinding extends ViewDataBinding {

    @NonNull
    public final Chip bikeChip;
    @NonNull
    public final MaterialButtonToggleGroup buttonsContainer;
    @NonNull
    public final Chip carChip;
    @NonNull
    public final Button dateButton;
    @NonNull
    public final ConstraintLayout dateTimeContainer;
    @NonNull
    public final Button leftButton;
    @NonNull
    public final Button rightButton;
    @NonNull
    public final TextInputEditText roadblockNameInput;
    @NonNull
    public final TextInputLayout setRoadblockNameInputLayout;
    @NonNull
    public final EditFavouriteToolbarBinding setRoadblockToolbar;
    @NonNull
    public final Button timeButton;
    @NonNull
    public final Chip truckChip;
    @NonNull
    public final ChipGroup vehicleTypeContainer;
    /**
     * The subclass reads this field on every rebind. Assign it only through setViewModel, so the
     * dirty flags are raised and a rebind follows; writing the field directly leaves the views
     * stale.
     */
    @Bindable
    protected SetRoadblockViewModel mViewModel;

    /**
     * _localFieldCount is how many observed fields the subclass registers; the implementation
     * passes 2. The other parameters arrive in alphabetical order, not layout order, so callers
     * must match by name.
     */
    protected SetRoadblockActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull Chip bikeChip, @NonNull MaterialButtonToggleGroup buttonsContainer, @NonNull Chip carChip, @NonNull Button dateButton, @NonNull ConstraintLayout dateTimeContainer, @NonNull Button leftButton, @NonNull Button rightButton, @NonNull TextInputEditText roadblockNameInput, @NonNull TextInputLayout setRoadblockNameInputLayout, @NonNull EditFavouriteToolbarBinding setRoadblockToolbar, @NonNull Button timeButton, @NonNull Chip truckChip, @NonNull ChipGroup vehicleTypeContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bikeChip = bikeChip;
        this.buttonsContainer = buttonsContainer;
        this.carChip = carChip;
        this.dateButton = dateButton;
        this.dateTimeContainer = dateTimeContainer;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.roadblockNameInput = roadblockNameInput;
        this.setRoadblockNameInputLayout = setRoadblockNameInputLayout;
        this.setRoadblockToolbar = setRoadblockToolbar;
        this.timeButton = timeButton;
        this.truckChip = truckChip;
        this.vehicleTypeContainer = vehicleTypeContainer;
    }

    /**
     * A null view model is accepted. The bound text and hint then become null.
     */
    public abstract void setViewModel(@Nullable SetRoadblockViewModel viewModel);

    @Nullable
    public SetRoadblockViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Uses the default binding component. All inflate overloads resolve to set_roadblock_activity.
     */
    @NonNull
    public static SetRoadblockActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SetRoadblockActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SetRoadblockActivityBinding>inflateInternal(inflater, R.layout.set_roadblock_activity, root, attachToRoot, component);
    }

    @NonNull
    public static SetRoadblockActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SetRoadblockActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<SetRoadblockActivityBinding>inflateInternal(inflater, R.layout.set_roadblock_activity, null, false, component);
    }

    /**
     * The view must be the root of a set_roadblock_activity layout.
     */
    public static SetRoadblockActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SetRoadblockActivityBinding bind(@NonNull View view, @Nullable Object component) {
        return (SetRoadblockActivityBinding) bind(component, view, R.layout.set_roadblock_activity);
    }
}
