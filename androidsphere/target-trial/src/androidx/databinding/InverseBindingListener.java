// Stand-in for androidx.databinding:databinding-runtime (Google Maven only, not on Maven Central): only the
// members that the data-binding classes of this project call, written from those callers. It needs AndroidX
// (LifecycleOwner, LiveData), so it is compiled in the Android module that uses it, not in the stubs module.
package androidx.databinding;

/** Told when a two-way bound view attribute changes, so the binding can write the value back. */
public interface InverseBindingListener {
    void onChange();
}
