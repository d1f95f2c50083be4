package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.file.viewmodel.SetFileNameViewModel;

/**
 * Binding for the set_file_name_activity layout. It exposes the name input, its surrounding layout
 * and the included toolbar, and holds the view model that the bindings read from.
 */
@SuppressWarnings("unused")
public abstract class SetFileNameActivityBinding extends ViewDataBinding {

    @NonNull
    public final TextInputEditText renameFileInput;
    @NonNull
    public final TextInputLayout renameFileInputLayout;
    @NonNull
    public final EditFavouriteToolbarBinding setFileNameToolbar;
    /**
     * The subclass reads this field on every rebind. Assign it only through setViewModel, so that
     * the dirty flags are raised and a rebind is requested.
     */
    @Bindable
    protected SetFileNameViewModel mViewModel;

    /**
     * _localFieldCount is the number of observed fields the subclass registers. The implementation
     * passes 2, one for each LiveData it watches.
     */
    protected SetFileNameActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextInputEditText renameFileInput, @NonNull TextInputLayout renameFileInputLayout, @NonNull EditFavouriteToolbarBinding setFileNameToolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.renameFileInput = renameFileInput;
        this.renameFileInputLayout = renameFileInputLayout;
        this.setFileNameToolbar = setFileNameToolbar;
    }

    public abstract void setViewModel(@Nullable SetFileNameViewModel viewModel);

    @Nullable
    public SetFileNameViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Uses the default binding component. Every inflate and bind overload resolves to
     * set_file_name_activity.
     */
    @NonNull
    public static SetFileNameActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SetFileNameActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SetFileNameActivityBinding>inflateInternal(inflater, R.layout.set_file_name_activity, root, attachToRoot, component);
    }

    @NonNull
    public static SetFileNameActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SetFileNameActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<SetFileNameActivityBinding>inflateInternal(inflater, R.layout.set_file_name_activity, null, false, component);
    }

    /**
     * The view must be the root of a set_file_name_activity layout.
     */
    public static SetFileNameActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SetFileNameActivityBinding bind(@NonNull View view, @Nullable Object component) {
        return (SetFileNameActivityBinding) bind(component, view, R.layout.set_file_name_activity);
    }
}
