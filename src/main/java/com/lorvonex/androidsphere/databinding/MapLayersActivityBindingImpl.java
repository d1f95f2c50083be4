/*
 * Connects a MapLayersViewModel to the toolbar title of map_layers_activity. setModel stores the
 * model, sets bit 0x1 and asks for a rebind, while invalidateAll sets 0x2. executeBindings later
 * takes and clears the flags under the object lock and, if either bit is set, writes the model's
 * title into the title view. mDirtyFlags is the state these paths share, guarded by
 * synchronized(this).
 */
package com.lorvonex.androidsphere.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvonex.androidsphere.map.viewmodel.MapLayersViewModel;

/**
 * Writes the model's title into the toolbar title. Bit 0x1 marks a new model and 0x2 forces a
 * full rebind.
 */
public class MapLayersActivityBindingImpl extends MapLayersActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The toolbar and the list carry no expression: they are found by id, in slots 2 and 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.map_layers_toolbar, 2);
        sViewsWithIds.put(com.lorvonex.androidsphere.R.id.map_layers_list_view, 3);
    }

    public MapLayersActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root, 1 the title view bound by expression, and 2 and 3 the id-only
        // views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private MapLayersActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[3]
            , (Toolbar) bindings[2]
            , (TextView) bindings[1]
            );
        // Clearing the tags removes the markers data binding left on the bound views once they
        // have been collected.
        this.mapLayersToolbarTitle.setTag(null);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Schedules the first rebind, so the title gets set, to null when there is no model, even
        // if setModel is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the id of the model variable.
        if (3 == variableId) {
            setModel((MapLayersViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable MapLayersViewModel model) {
        this.mModel = model;
        // OR-ing keeps a pending 0x2 from invalidateAll. The lock orders this write against
        // executeBindings reading and clearing the flags.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 3 is the model's property id, the same one setVariable checks.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MapLayersViewModel model = mModel;
        String modelTitle = model != null ? model.getTitle() : null;
        // Example: after setModel on a settled binding the flags are 0x1, and 0x1 & 0x3 is
        // non-zero, so the title is written. With the flags at 0 nothing is written.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.mapLayersToolbarTitle, modelTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
