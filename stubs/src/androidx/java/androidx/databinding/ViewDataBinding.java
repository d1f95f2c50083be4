// Stand-in for androidx.databinding:databinding-runtime (Google Maven only, not on Maven Central): only the
// members that the data-binding classes of this project call, written from those callers. It needs AndroidX
// (LifecycleOwner, LiveData), so it is compiled in the Android module that uses it, not in the stubs module.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the generated data-binding classes: finds the layout's views (by tag "binding_N", the root tag
 * "layout/NAME_0" and the ids listed by the subclass), observes LiveData fields for the lifecycle owner and
 * re-runs executeBindings on the main thread when a field changes.
 */
public abstract class ViewDataBinding implements ViewBinding, Observable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    private final Object[] liveDataFields;
    private final List<Observer<Object>> observers = new ArrayList<>();
    private final List<ViewDataBinding> contained = new ArrayList<>();
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();
    private LifecycleOwner lifecycleOwner;
    private boolean rebindPosted;
    /** True while a LiveData is being observed: the value it hands over then is read by the binding anyway. */
    private boolean inLiveDataRegisterObserver;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            rebindPosted = false;
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.liveDataFields = new Object[localFieldCount];
        for (int i = 0; i < localFieldCount; i++) {
            observers.add(null);
        }
    }

    /** Which layouts are included (by tag) inside the view at a binding index, and where they go. */
    protected static class IncludedLayouts {
        final String[][] layouts;
        final int[][] indexes;
        final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    @Override
    public View getRoot() {
        return root;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
        for (ViewDataBinding child : contained) {
            child.executePendingBindings();
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executePendingBindings();
    }

    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null && !contained.contains(binding)) {
            contained.add(binding);
        }
    }

    /** Runs the pending bindings on the main thread, once however often it is asked before then. */
    protected void requestRebind() {
        if (rebindPosted) {
            return;
        }
        rebindPosted = true;
        MAIN.post(rebind);
    }

    protected void setRootTag(View view) {
        synchronized (DataBindingUtil.BINDINGS) {
            DataBindingUtil.BINDINGS.put(view, this);
        }
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** LiveData fields are observed only while an owner is set, with that owner's lifecycle. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (owner == lifecycleOwner) {
            return;
        }
        lifecycleOwner = owner;
        for (int i = 0; i < liveDataFields.length; i++) {
            Object field = liveDataFields[i];
            if (field != null) {
                stopObserving(i);
                startObserving(i, (LiveData<?>) field);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startObserving(final int localFieldId, LiveData<?> liveData) {
        if (lifecycleOwner == null) {
            return;
        }
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                if (!inLiveDataRegisterObserver && liveDataFields[localFieldId] != null
                        && onFieldChange(localFieldId, liveDataFields[localFieldId], 0)) {
                    requestRebind();
                }
            }
        };
        observers.set(localFieldId, observer);
        inLiveDataRegisterObserver = true;
        try {
            ((LiveData<Object>) liveData).observe(lifecycleOwner, observer);
        } finally {
            inLiveDataRegisterObserver = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void stopObserving(int localFieldId) {
        Observer<Object> observer = observers.get(localFieldId);
        Object field = liveDataFields[localFieldId];
        if (observer != null && field != null) {
            ((LiveData<Object>) field).removeObserver(observer);
        }
        observers.set(localFieldId, null);
    }

    /** Observes liveData as local field localFieldId; true when the field now holds another object. */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        if (liveDataFields[localFieldId] == liveData) {
            return false;
        }
        stopObserving(localFieldId);
        liveDataFields[localFieldId] = liveData;
        if (liveData != null) {
            startObserving(localFieldId, liveData);
        }
        return true;
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyPropertyChanged(int fieldId) {
        for (OnPropertyChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onPropertyChanged(this, fieldId);
        }
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(view);
        }
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /** Collects the layout's bound views: the root, each view tagged binding_N, the views with listed ids and the included layouts. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent component, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tagObject = view.getTag();
        String tag = tagObject instanceof String ? (String) tagObject : null;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            bindings[0] = view;
        } else if (!isRoot && tag != null && tag.startsWith("layout") && includes != null) {
            // the root of an included data-binding layout: bound as that layout's own binding
            String name = tag.substring(tag.indexOf('/') + 1, tag.lastIndexOf('_'));
            for (int i = 0; i < includes.layouts.length; i++) {
                String[] layouts = includes.layouts[i];
                if (layouts == null) {
                    continue;
                }
                for (int k = 0; k < layouts.length; k++) {
                    if (layouts[k].equals(name) && bindings[includes.indexes[i][k]] == null) {
                        bindings[includes.indexes[i][k]] =
                                DataBindingUtil.bind(component, view, includes.layoutIds[i][k]);
                        return;
                    }
                }
            }
        } else if (tag != null && tag.startsWith("binding_")) {
            int index = Integer.parseInt(tag.substring("binding_".length()));
            if (index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(component, group.getChildAt(i), bindings, includes, viewsWithIds, false);
            }
        }
    }

    protected static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }
}
