/*
 * Encodes numbers in the device's native byte order and writes them to the wrapped stream, in the
 * format MovieEncoderNativeDataInputStream reads; MovieEncoder uses it for sensor records and the
 * video footer.
 */
package com.cyvelio.dam;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MovieEncoderNativeDataOutputStream extends FilterOutputStream {
  public MovieEncoderNativeDataOutputStream(OutputStream fos) {
    super(fos);
  }

  public void writeShort(short item) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder());
    buffer.putShort(item);
    out.write(buffer.array());
  }

  /**
   * The int 1 writes 01 00 00 00 on a little-endian device and 00 00 00 01 on a big-endian one.
   */
  public void writeInt(int item) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
    buffer.putInt(item);
    out.write(buffer.array());
  }

  public void writeLong(long item) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
    buffer.putLong(item);
    out.write(buffer.array());
  }

  public void writeDouble(double item) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
    buffer.putDouble(item);
		out.write(buffer.array());
	}

  /**
   * Writes raw bytes with no length prefix, so callers write the length first.
   */
  public void writeBytes(byte [] bytes) throws IOException {
    out.write(bytes);
  }
}
