/*
 * Wraps a native handle whose address comes lazily from an allocator lambda or from nativeAlloc on
 * the first read of address, and is freed through the subclass's releaseNative. Each object with a
 * nonzero address joins a weakly keyed set under a shared lock, so releaseAll can free every live
 * one; release and finalize also remove it from that set.
 */
package com.lorvonex.internal

import java.util.Collections
import java.util.WeakHashMap

abstract class GpNativeObj {
  companion object {
    /**
     * Weak keys let objects that are garbage collected leave the set even if they were never
     * released.
     */
    private val allInstances = Collections.newSetFromMap(WeakHashMap<GpNativeObj, Boolean>())
    private var lock: Any = Any()

    fun releaseAll() {
      synchronized(GpNativeObj.lock) {
        // The copy is needed because release removes entries, which would otherwise change the set
        // while it is being iterated.
        val snapshot: Iterable<GpNativeObj> = allInstances.toSet()
        for (obj in snapshot) {
          obj.release()
        }
      }
    }
  }

  constructor() {
  }

  constructor(address: Long) : this(address, false) {
  }

  constructor(address: Long, isReference: Boolean?) : this({address}, isReference ?: false)

  constructor(allocator: () -> Long, isReference: Boolean = false) {
    this.mAllocator = allocator
    this.mIsReference = isReference

    // Reading the address runs the allocator immediately, so construction itself allocates.
    this.address; // To force allocation
  }

  @Suppress("FieldCanBeLocal")
  private var mNativeAddress: Long? = null
  private var mAllocator: (() -> Long?)? = null

  @Suppress("MemberVisibilityCanBePrivate")
  val isReference: Boolean
    get() = mIsReference

  private var mIsReference: Boolean = false

  @Suppress("MemberVisibilityCanBePrivate")
  val address: Long
    get() = internalAddress()

  fun finalize() {
    internalRelease()
  }

  protected open fun nativeAlloc(): Long {
    return 0L
  }


  protected abstract fun releaseNative(address: Long)

  fun release() {
    internalRelease()
  }

  operator fun not(): Boolean = address.equals(0L)

  private fun internalAddress(): Long {
    // If the allocator returns null, the address stays null and the allocator is cleared, so the
    // next read falls back to nativeAlloc.
    if (mNativeAddress == null) {
      if (mAllocator == null) {
        mAllocator = { this.nativeAlloc() }
      }

      if (mAllocator != null) {
        val nativeAddr = mAllocator!!.invoke()
        if (nativeAddr != null) {
          mNativeAddress = nativeAddr

          if (mNativeAddress != 0L) {
            // Only a nonzero address is tracked; a 0 result is stored but never reaches the set.
            synchronized(GpNativeObj.lock) {
              allInstances.add(this)
            }
          }
        }
      }

      mAllocator = null
    }

    return mNativeAddress ?: 0
  }

  private fun internalRelease() {
    synchronized(GpNativeObj.lock) {
      // The null check makes a second release skip releaseNative.
      if (mNativeAddress != null) {
        releaseNative(mNativeAddress!!)
        mNativeAddress = null
      }

      allInstances.remove(this)
    }
  }
}
