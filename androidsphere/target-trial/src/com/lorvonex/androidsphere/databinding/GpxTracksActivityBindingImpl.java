package com.lorvonex.androidsphere.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvonex.androidsphere.R;

public class GpxTracksActivityBindingImpl extends GpxTracksActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 2 and 3 are views with ids but no expressions. Slots 0 and 1 are the tagged views,
        // whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progress_bar, 2);
        sViewsWithIds.put(R.id.gpx_tracks_list_card, 3);
    }

    public GpxTracksActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the size of the bindings array, covering slots 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private GpxTracksActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order is 0 search view (the root), 1 list, 2 progress bar, 3 card. No observable
        // fields are watched, so the local field count is 0.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (com.google.android.material.card.MaterialCardView) bindings[3]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[2]
            , (com.google.android.material.search.SearchView) bindings[0]
            );
        this.gpxTracksList.setTag(null);
        this.searchView.setTag(null);
        setRootTag(root);
        // The first binding pass runs even if no activity is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed, because 0x2 already forces every expression to
                // refresh.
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
        // Id 1 is the activity. Any other id returns false and stores nothing.
        if (1 == variableId) {
            setActivity((com.lorvonex.androidsphere.gpx.GpxTracksActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable com.lorvonex.androidsphere.gpx.GpxTracksActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 records that the activity changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        // Views are not touched here. The new activity reaches the list on the next
        // executeBindings pass.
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
            // Read and cleared under the lock, so a setActivity during this pass sets a fresh bit
            // and schedules another pass.
            mDirtyFlags = 0;
        }
        com.lorvonex.androidsphere.gpx.GpxTracksActivity activity = mActivity;
        com.lorvonex.androidsphere.gpx.GpxTracksActivity.GpxTracksAdapter gpxTracksAdapter = null;
        androidx.recyclerview.widget.GridLayoutManager activityGetGridManager = null;

        // Both bits share mask 0x3, so a new activity or a full invalidate each reapply the
        // manager and adapter.
        if ((dirtyFlags & 0x3L) != 0) {



                if (activity != null) {
                    // read activity.getGridManager()
                    activityGetGridManager = activity.getGridManager();
                    // read activity.getGpxTracksAdapter()
                    gpxTracksAdapter = activity.getGpxTracksAdapter();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.gpxTracksList.setLayoutManager(activityGetGridManager);
            this.gpxTracksList.setAdapter(gpxTracksAdapter);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
        flag mapping end*/
}
