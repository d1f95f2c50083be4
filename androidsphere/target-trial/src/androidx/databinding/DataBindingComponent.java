// Stand-in for androidx.databinding:databinding-runtime (Google Maven only, not on Maven Central): only the
// members that the data-binding classes of this project call, written from those callers. It needs AndroidX
// (LifecycleOwner, LiveData), so it is compiled in the Android module that uses it, not in the stubs module.
package androidx.databinding;

/** The component that binding adapters may be looked up on; this project's layouts use none. */
public interface DataBindingComponent {
}
