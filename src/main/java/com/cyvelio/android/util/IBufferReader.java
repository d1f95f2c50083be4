/*
 * Lets objects fill themselves, or build new instances, from a ByteBuffer according to a format
 * version, and be ordered.
 */
package com.cyvelio.android.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public interface IBufferReader extends Comparable<IBufferReader> {
    void readFromBuffer(ByteBuffer buff, int version) throws UnsupportedEncodingException;
    IBufferReader createFromBuffer(ByteBuffer buff, int version) throws UnsupportedEncodingException;
}
