/*
 * Reads fixed-size numbers and byte runs from a wrapped stream, such as the sensor block
 * MovieEncoder appends to a video. Each method allocates a buffer of the value's size, fills it
 * through the private readFully loop, and decodes it through a typed view that takes the buffer's
 * byte order.
 */
package com.cyvelio.dam;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

/**
 * Reads values in native byte order, matching MovieEncoderNativeDataOutputStream on the same
 * device. Each read fills the whole value or throws EOFException.
 */
public class MovieEncoderNativeDataInputStream extends FilterInputStream {
  public MovieEncoderNativeDataInputStream(InputStream in) {
    super(in);
  }

  public short readShort() throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder());
    readFully(buffer.array(), 2);

    // The view copies the buffer's order when it is made, which is why order() is set first.
    ShortBuffer asShort = buffer.asShortBuffer();
    return asShort.get();
  }

  public int readInt() throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
    readFully(buffer.array(), 4);

    IntBuffer asInt = buffer.asIntBuffer();
    return asInt.get();
  }

  public long readLong() throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
    readFully(buffer.array(), 8);

    LongBuffer asLong = buffer.asLongBuffer();
    return asLong.get();
  }

  public double readDouble() throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
    readFully(buffer.array(), 8);

    DoubleBuffer asDouble = buffer.asDoubleBuffer();
    return asDouble.get();
  }

	/**
	 * Zero returns an empty array; a negative count makes allocate throw IllegalArgumentException.
	 */
	public byte[] readBytes(int cnt) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(cnt).order(ByteOrder.nativeOrder());
		readFully(buffer.array(), cnt);

		return buffer.array();
	}

  /**
   * Loops because one read may return fewer bytes than asked; bytes read before end of stream are
   * dropped.
   */
  private void readFully(byte[] b, int len) throws IOException {
    int off = 0;
    while (off < len) {
      int n = in.read(b, off, len - off);
      if (n < 0) {
        throw new EOFException();
      }
      off += n;
    }
  }
}
