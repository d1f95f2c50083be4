// Stand-in for androidx.databinding:databinding-runtime (Google Maven only, not on Maven Central): only the
// members that the data-binding classes of this project call, written from those callers. It needs AndroidX
// (LifecycleOwner, LiveData), so it is compiled in the Android module that uses it, not in the stubs module.
package androidx.databinding;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/** Finds the binding class of an inflated layout through the app's mapper (androidx.databinding.DataBinderMapperImpl). */
public class DataBindingUtil {
    private static DataBinderMapper mapper;
    private static DataBindingComponent defaultComponent;
    static final Map<View, ViewDataBinding> BINDINGS = new WeakHashMap<>();

    private static synchronized DataBinderMapper mapper() {
        if (mapper == null) {
            try {
                mapper = (DataBinderMapper) Class.forName("androidx.databinding.DataBinderMapperImpl")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The app's androidx.databinding.DataBinderMapperImpl is missing", e);
            }
        }
        return mapper;
    }

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        return (T) mapper().getDataBinder(component, root, layoutId);
    }
}
