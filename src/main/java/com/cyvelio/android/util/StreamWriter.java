package com.cyvelio.android.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * Wraps an OutputStream providing helper methods for writing out data
 * types supported by DataOutput and supports both byte orders.
 */
public abstract class StreamWriter {

	/**
	 * Sink for every write; this class never closes or flushes it.
	 */
	protected final OutputStream out;
	/**
	 * One scratch buffer serves every primitive write, so a writer must be used from one thread at
	 * a time.
	 */
	protected final byte[] buffer;
	
	
	protected StreamWriter(OutputStream out) {
		this.out = out;
		this.buffer = new byte[8];
	}
	
	/**
	 * Any order other than BIG_ENDIAN, null included, yields a little-endian writer.
	 */
	public final static StreamWriter getWriter(OutputStream out, ByteOrder order) {
		if (order == ByteOrder.BIG_ENDIAN)
			return new BigEndianStreamWriter(out);
		else
			return new LittleEndianStreamWriter(out);
	}
	
	/**
	 * Write bytes into this stream.
	 * @param buffer
	 * @throws IOException
	 */
	public final void write(byte[] buffer) throws IOException {
		out.write(buffer);
	}
	
	/**
	 * Write bytes into this stream.
	 * @param buffer
	 * @throws IOException
	 */
	public final void write(byte[] buffer, int offset, int len) throws IOException {
		out.write(buffer, offset, len);
	}
	
	/**
	 * Write a byte value into this stream.
	 * @param b
	 * @throws IOException
	 */
	public final void writeByte(byte b) throws IOException {
		// Only the low 8 bits are written, so negative bytes come out as their two's complement
		// value.
		out.write(b);
	}
	
	/**
	 * Write a short value into this stream.
	 * @param s
	 * @throws IOException
	 */
	public abstract void writeShort(short s) throws IOException;
	
	/**
	 * Write an integer value into this stream.
	 * @param i
	 * @throws IOException
	 */
	public abstract void writeInt(int i) throws IOException;
	
	/**
	 * Write a long value into this stream.
	 * @param l
	 * @throws IOException
	 */
	public abstract void writeLong(long l) throws IOException;

	/**
	 * Write a float value into this stream.
	 * @param f
	 * @throws IOException
	 */
	public final void writeFloat(float f) throws IOException {
		// Raw bits keep NaN payloads exactly rather than collapsing them to one canonical NaN.
		writeInt(Float.floatToRawIntBits(f));
	}
	
	/**
	 * Write a double value into this stream.
	 * @param d
	 * @throws IOException
	 */
	public final void writeDouble(double d) throws IOException {
		writeLong(Double.doubleToRawLongBits(d));
	}
	
	/**
	 * Write a string into this stream in UTF16 encoding.
	 * The length of the encoded string in bytes is written as an integer
	 * value before the string content.
	 * @param s
	 * @throws IOException
	 */
	public abstract void writeString(String s) throws IOException;

	
	private final static class LittleEndianStreamWriter extends StreamWriter {

		LittleEndianStreamWriter(OutputStream out) {
			super(out);
		}
		
		@Override
		public final void writeShort(short s) throws IOException {
			// Least significant byte first: writeShort(0x0102) emits 02 01.
			buffer[0] = (byte)(0xff & s);
			buffer[1] = (byte)(0xff & (s >> 8));
			out.write(buffer, 0, 2);
		}

		@Override
		public final void writeInt(int i) throws IOException {
			// For example writeInt(0x01020304) emits 04 03 02 01.
			buffer[0] = (byte)(0xff & i);
			buffer[1] = (byte)(0xff & (i >> 8));
			buffer[2] = (byte)(0xff & (i >> 16));
			buffer[3] = (byte)(0xff & (i >> 24));
			out.write(buffer, 0, 4);
		}
		
		@Override
		public final void writeLong(long l) throws IOException {
			buffer[0] = (byte)(0xff & l);
			buffer[1] = (byte)(0xff & (l >> 8));
			buffer[2] = (byte)(0xff & (l >> 16));
			buffer[3] = (byte)(0xff & (l >> 24));
			buffer[4] = (byte)(0xff & (l >> 32));
			buffer[5] = (byte)(0xff & (l >> 40));
			buffer[6] = (byte)(0xff & (l >> 48));
			buffer[7] = (byte)(0xff & (l >> 56));
			out.write(buffer, 0, 8);
		}
		
		@Override
		public final void writeString(String s) throws IOException {
			if (s == null)
				writeInt(0);
			else {
				// The explicit-endian charset adds no byte order mark, so the byte count is twice
				// the UTF-16 unit count: "ab" gives length 4.
				byte[] data = s.getBytes("UTF-16LE"); //$NON-NLS-1$
				writeInt(data.length);
				out.write(data);
			}
		}
	}


	private final static class BigEndianStreamWriter extends StreamWriter {

		BigEndianStreamWriter(OutputStream out) {
			super(out);
		}

		@Override
		public final void writeShort(short s) throws IOException {
			// Most significant byte first; the mask drops the sign bits that the shift copies in.
			buffer[0] = (byte)(0xff & (s >> 8));
			buffer[1] = (byte)(0xff & s);
			out.write(buffer, 0, 2);
		}

		@Override
		public final void writeInt(int i) throws IOException {
			// For example writeInt(0x01020304) emits 01 02 03 04.
			buffer[0] = (byte)(0xff & (i >> 24));
			buffer[1] = (byte)(0xff & (i >> 16));
			buffer[2] = (byte)(0xff & (i >> 8));
			buffer[3] = (byte)(0xff & i);
			out.write(buffer, 0, 4);
		}
		
		@Override
		public final void writeLong(long l) throws IOException {
			buffer[0] = (byte)(0xff & (l >> 56));
			buffer[1] = (byte)(0xff & (l >> 48));
			buffer[2] = (byte)(0xff & (l >> 40));
			buffer[3] = (byte)(0xff & (l >> 32));
			buffer[4] = (byte)(0xff & (l >> 24));
			buffer[5] = (byte)(0xff & (l >> 16));
			buffer[6] = (byte)(0xff & (l >> 8));
			buffer[7] = (byte)(0xff & l);
			out.write(buffer, 0, 8);
		}
		
		@Override
		public final void writeString(String s) throws IOException {
			if (s == null)
				writeInt(0);
			else {
				byte[] data = s.getBytes("UTF-16BE"); //$NON-NLS-1$
				writeInt(data.length);
				out.write(data);
			}
		}
	}
}
