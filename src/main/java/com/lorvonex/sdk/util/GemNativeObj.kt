package com.lorvonex.sdk.util

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Abstract and base class for all Gem SDK objects. Provides the specific methods for native object
 * allocation and release, but should never be directly instantiated!
 */
public abstract class GemNativeObj {

    /**
     * The allocated native memory address, if any.
     */
    @Volatile
    private var mNativeAddress: Long? = null

    /**
     * The function used to allocate the native memory; cleared once it has been used.
     */
    private var mAllocator: (() -> Long)?

    /**
     * Whether this object is a reference to a native object.
     */
    private var mIsReference: Boolean

    /**
     * Whether this object is a reference to a native object.
     */
    public val isReference: Boolean
        get() = mIsReference

    /**
     * The address of the native memory. Allocates memory on first read.
     * @return Returns the value of the native memory address if it is allocated and 0 otherwise.
     */
    public val address: Long
        get() {
            // Reading this property can allocate native memory on first access; it is not a plain
            // getter.
            return internalAddress()
        }

    /**
     * Constructor whose native memory is allocated lazily through `nativeAlloc` on first access.
     */
    public constructor() {
        // Allocation is deferred until address is first read, so an overridden nativeAlloc() can
        // use subclass fields that are not yet initialized during super construction.
        mIsReference = false
        mAllocator = null
    }

    /**
     * Creates an object wrapping the given native address.
     * @param address an address of the memory to reference.
     */
    public constructor(address: Long) : this(address, false)

    /**
     * Creates an object wrapping the given native address.
     * @param address an address of the memory to reference.
     * @param isReference whether the object only references native memory; null is treated as false.
     */
    public constructor(address: Long, isReference: Boolean?) : this({ address }, isReference == true)

    /**
     * Main constructor; the allocator is invoked right away to obtain the native address.
     * @param allocator the function used to allocate memory or return the referenced memory.
     * @param isReference whether the object only references native memory.
     */
    public constructor(
        allocator: () -> Long,
        isReference: Boolean = false,
    ) {
        mAllocator = allocator
        mIsReference = isReference
        // This runs before any subclass property initializers, so the allocator must not rely on
        // subclass state.
        internalAddress()
    }

    /**
     * Releases the native memory at the given address.
     * @param address the native memory address.
     */
    protected abstract fun releaseNative(address: Long)

    /**
     * Allocates the native memory behind this object. By default, a NULL address will be returned
     * unless overridden.
     * @return The allocated native object address.
     */
    protected open fun nativeAlloc(): Long {
        return 0
    }

    /**
     * Called when a native memory has been released.
     */
    internal open fun onReleased() {
    }

    /**
     * Called to allocate the native memory behind the instance. If the allocator returned nonzero
     * the instance is also added to `allInstances` for later bulk release.
     */
    private fun internalAddress(): Long {
        if (mNativeAddress == null) {
            if (mAllocator == null) {
                // After release both the address and the allocator are null, so a reference
                // reports 0 from then on, while an owning object allocates afresh via
                // nativeAlloc().
                if (mIsReference) {
                    return 0
                }
                mAllocator = { nativeAlloc() }
            }

            // The session is captured before allocating, so an object whose allocation overlaps
            // beginNewSession is tagged with the older session.
            val session = session

            mAllocator?.invoke()?.let {
                mSession = session
                mNativeAddress = it
                // A zero address is stored but not tracked, so releaseAll skips it and it is never
                // allocated again.
                if (it != 0.toLong()) {
                    synchronized(lock) {
                        allInstances.add(this)
                    }
                }
            }

            // Clearing the allocator makes it run once per allocation and drops whatever the
            // lambda captured.
            mAllocator = null
        }
        return mNativeAddress ?: 0
    }

    /**
     * Safely release the native side memory behind this instance to avoid leaks while also removing
     * it from the `allInstances` collection. Memory from an older session is not released natively.
     */
    private fun internalRelease() {
        GemCall.runSynced {
            // The address is cleared before releaseNative, so a second release, or a release after
            // finalization, finds null and does nothing.
            mNativeAddress?.let { address ->
                mNativeAddress = null
                // Memory from an older session is only forgotten; neither releaseNative nor
                // onReleased runs for it.
                if (this.mSession == session) {
                    this.releaseNative(address)
                    onReleased()
                }
            }
        }

        synchronized(lock) {
            allInstances.remove(this)
        }
    }

    /**
     * Explicitly releases the native resources behind this instance.
     */
    public fun release() {
        internalRelease()
    }

    /**
     * Called by the garbage collector; queues this object for native release on the SDK thread.
     */
    public fun finalize() {
        // Queuing keeps the object strongly reachable until releaseFinalized drains it. Each
        // queued object posts its own drain, and later drains may find the queue already empty.
        if (mNativeAddress != null) {
            finalized.add(this)
            GemCall.postAsync { releaseFinalized() }
        }
    }

    /**
     * Checks whether no native memory is available behind this instance.
     * @return true if the address is 0.
     */
    operator fun not(): Boolean {
        // This goes through address, so !obj can trigger the first allocation.
        return address == 0.toLong()
    }

    /**
     * The session in which the native memory of this instance was allocated.
     */
    @Volatile
    private var mSession: Long = 0

    public companion object {

        /**
         * Starts a new session; objects allocated in earlier sessions are no longer released natively.
         */
        internal fun beginNewSession() {
            session++
        }


        /**
         * Releases all objects queued by the finalizer.
         */
        private fun releaseFinalized() {
            // Drains until the queue is empty, so objects queued during the loop are released in
            // the same pass.
            while (true) {
                val obj = finalized.poll() ?: break
                obj.internalRelease()
            }
        }

        /**
         * Runs garbage collection and finalization on a separate thread, waits for it at most
         * the given time and then releases the finalized objects.
         * @param maxWaitMs Maximum time in milliseconds to wait for finalizers to complete
         */
        internal fun releaseUnreachable(maxWaitMs: Long) {
            val finished = CountDownLatch(1)
            val userTrigger = Thread({
                val runtime = Runtime.getRuntime()

                runtime.gc()
                System.runFinalization()

                finished.countDown()
            }, "GemSdkReleaseFinalization")
            userTrigger.start()
            // If GC and finalization outlast maxWaitMs, only what is already queued is released
            // here; objects finalized later are handled by the drain that finalize() posts.
            finished.await(maxWaitMs, TimeUnit.MILLISECONDS)
            releaseFinalized()
        }

        /**
         * Releases all native memory currently allocated by all of the currently tracked objects.
         */
        public fun releaseAll(): Unit? = GemCall.execute {
            val snapshot: Set<GemNativeObj?>

            synchronized(lock) {
                // The snapshot is taken because release() removes from allInstances while
                // iterating, and it holds strong references so entries cannot vanish from the weak
                // set mid-loop.
                snapshot = allInstances.toSet()
            }

            snapshot.forEach { it?.release() }
        }

        /**
         * Current session counter, compared against the session of each instance on release.
         */
        @Volatile
        private var session: Long = 0

        /**
         * The native library is loaded here, before any external function of these classes can be
         * called.
         */
        init {
            // Load the native library
            System.loadLibrary("GEM")
        }

        /**
         * All single instances of GemJava objects
         */
        private val allInstances: MutableSet<GemNativeObj?> =
            Collections.newSetFromMap(WeakHashMap())

        /**
         * Handling the resource free mechanism can be complex but in a nutshell we use a single mutex
         * and that's all there is to it.
         */
        private val lock = Object()

        /**
         * Objects queued by the finalizer, released later on the SDK thread.
         */
        private val finalized = ConcurrentLinkedQueue<GemNativeObj?>()
    }
}
