package com.qualcomm.qti.snpe.internal.util;

import com.qualcomm.qti.snpe.SnpeError;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A writable stream allocated in native memory. It can be reached through the SNPE native API
 * or as a ByteBuffer through the asBuffer() method.
 */
public class NativeBufferOutputStream {
    private final AtomicLong mNativeHandle;

    public static NativeBufferOutputStream allocate(long capacity) {
        return new NativeBufferOutputStream(capacity);
    }

    private NativeBufferOutputStream(long capacity) {
        // Zero and negative capacities are rejected before any native allocation.
        if (capacity <= 0) {
            throw SnpeError.getInstance()
                    .getIllegalError(SnpeError.Error.BUFFER_STREAM_INVALID_ERROR,
                            String.valueOf(capacity));
        }

        mNativeHandle = new AtomicLong();
        this.mNativeHandle.set(nativeAllocateBuffer(capacity));
    }

    // JNI native methods
    private native long nativeAllocateBuffer(long capacity);
    private native long nativeWrite(long nativeBuffer, ByteBuffer readbuf, int count);
    private native void nativeRelease(long handle);
    private native ByteBuffer nativeAsBuffer(long handle);

    /**
     * Writes source buffer to this stream.
     *
     * @param src Buffer to copy from. This buffer must be direct.
     * @return Number of bytes copied.
     */
    public long write(ByteBuffer src) {
        if (!src.isDirect()) {
            throw SnpeError.getInstance()
                    .getIllegalError(SnpeError.Error.BUFFER_SOURCE_NOT_DIRECT_ERROR);
        }

        try {
            // The count is src.limit(), not src.remaining(), so the buffer position is not
            // subtracted.
            return nativeWrite(this.mNativeHandle.get(), src, src.limit());
        } catch (IllegalStateException ex) {
            // Native IllegalStateException is rethrown as an SNPE native error.
            throw SnpeError.getInstance().getSnpeNativeError(ex.getMessage());
        }
    }

    /**
     * Releases the underlying native memory associated with this stream. The handle is set to 0,
     * so later calls to this method do nothing.
     */
    public void release() {
        // getAndSet swaps the handle to 0 atomically, so repeated or concurrent calls, including
        // from finalize, pass a given handle to nativeRelease only once.
        long handle = mNativeHandle.getAndSet(0);
        if (handle == 0) return;

        try {
            nativeRelease(handle);
        } catch (IllegalStateException ex) {
            throw SnpeError.getInstance().getSnpeNativeError(ex.getMessage());
        }
    }

    /**
     * Returns a ByteBuffer for the native memory of this stream.
     */
    ByteBuffer asBuffer() {
        try {
            return nativeAsBuffer(mNativeHandle.get());
        } catch (IllegalStateException ex) {
            throw SnpeError.getInstance().getSnpeNativeError(ex.getMessage());
        }
    }

    /**
     * Frees the native memory if release() was never called. After an explicit release the handle
     * is 0, so this does nothing.
     */
    @Override protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public long getNativeAddress() {
        return mNativeHandle.get();
    }
}
