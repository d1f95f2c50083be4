/*
 * Writes primitive values and strings to an OutputStream in a chosen byte order. getWriter picks a
 * big- or little-endian subclass. The subclasses encode ints, shorts and longs byte by byte into a
 * shared 8-byte buffer before writing. Floats and doubles go through their raw IEEE bit patterns,
 * and byte arrays pass straight through to the stream.
 */
package com.R66.android.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * A writer object used to write data from primary data types into an OutputStream.
 */
public abstract class StreamWriter {
    
    /**
     * Scratch space sized for the widest value, a long; concurrent calls on one instance would
     * overwrite each other's bytes.
     */
    protected final byte[] buffer;
	protected final OutputStream out;
	
	/**
	 * @param out an OutputStream used to write data
	 */
	protected StreamWriter(OutputStream out) {
		this.out = out;
		this.buffer = new byte[8];
	}

	/**
	 * @param out an OutputStream used to write data
	 * @param byteOrder the byteorder (big endian or little endian)
	 */
	public static final StreamWriter getWriter(final OutputStream out, final ByteOrder byteOrder) {
		// Any order other than BIG_ENDIAN, including null, gives a little-endian writer.
		if (byteOrder == ByteOrder.BIG_ENDIAN) {
			return new BigEndianStreamWriter(out);
		}
		else {
			return new LittleEndianStreamWriter(out);
		}
	}	
	
	
    public abstract void writeInt(final int v) throws IOException;
    
    public abstract void writeShort(final short v) throws IOException;
    
    public abstract void writeLong(final long v) throws IOException;
    
    /**
     * Implementations write a 4-byte length in bytes, then UTF-16 data in the writer's byte order;
     * null is written as length 0, the same as an empty string.
     */
    public abstract void writeString(final String v) throws IOException;
    
    public final void write(final byte[] v) throws IOException {
    	out.write(v);
    }
    
    public final void write(byte b[], int off, int len) throws IOException {
	    out.write(b, off, len);
	}

	/**
	 * Writes one byte to the stream.
	 */
	public final void writeByte(final byte b) throws IOException {
    	out.write(b);
    }
    
	/**
	 * Example: 1.0f has raw bits 0x3F800000, written big-endian as 3F 80 00 00.
	 */
	public final void writeFloat(final float val) throws IOException {
        this.writeInt(Float.floatToRawIntBits(val));
    }

    public final void writeDouble(final double v) throws IOException {
        this.writeLong(Double.doubleToRawLongBits(v));
    }

	
    private final static class BigEndianStreamWriter extends StreamWriter {

		BigEndianStreamWriter(OutputStream out) {
			super(out);
		}
    	
    	@Override
	    public final void writeInt(final int v) throws IOException {
        	// Most significant byte first: 0x01020304 is written as 01 02 03 04.
        	buffer[0] = (byte)((v >> 24) & 0xff);
            buffer[1] = (byte)((v >> 16) & 0xff);
            buffer[2] = (byte)((v >>  8) & 0xff);
            buffer[3] = (byte)((v       ) & 0xff);
            out.write(buffer, 0, 4);	        
	    }        	

    	@Override
	    public final void writeShort(final short v) throws IOException {
        	buffer[0] = (byte)((v >> 8) & 0xff);
            buffer[1] = (byte)((v     ) & 0xff);
            out.write(buffer, 0, 2);	        
	    }

    	@Override
	    public final void writeLong(final long v) throws IOException {
			// Eight bytes, most significant first, masked with a long literal so the shifts stay
			// 64-bit.
			buffer[0] = (byte)((v >> 56) & 0xffL);
			buffer[1] = (byte)((v >> 48) & 0xffL);
			buffer[2] = (byte)((v >> 40) & 0xffL);
			buffer[3] = (byte)((v >> 32) & 0xffL);
            buffer[4] = (byte)((v >> 24) & 0xffL);
            buffer[5] = (byte)((v >> 16) & 0xffL);
            buffer[6] = (byte)((v >>  8) & 0xffL);
            buffer[7] = (byte)((v      ) & 0xffL);	
            out.write(buffer, 0, 8);	        
	    }
	    	        
    	@Override
	    public final void writeString(final String v) throws IOException {
    		// Example: "Hi" writes length 4, then 00 48 00 69.
    		byte[] data = null;
    		if (v == null) {
	    		this.writeInt(0);    			
    		}
    		else {
    			data = v.getBytes("UTF-16BE");
	    		this.writeInt(data.length);
				out.write(data);
    		}
	    }
	    
    	    	
    }

    
    
    private final static class LittleEndianStreamWriter extends StreamWriter {
		LittleEndianStreamWriter(OutputStream out) {
			super(out);
		}
    	
    	@Override
	    public final void writeInt(final int v) throws IOException {
        	// Least significant byte first: 0x01020304 is written as 04 03 02 01.
        	buffer[0] = (byte)((v    ) & 0xff);
            buffer[1] = (byte)((v >> 8) & 0xff);
            buffer[2] = (byte)((v >> 16) & 0xff);
            buffer[3] = (byte)((v >> 24) & 0xff);
            out.write(buffer, 0, 4);	        
	    }
    	
    	@Override
	    public final void writeShort(final short v) throws IOException {
        	buffer[0] = (byte)((v     ) & 0xff);
            buffer[1] = (byte)((v >> 8) & 0xff);
            out.write(buffer, 0, 2);	        
	    }

    	@Override
	    public final void writeLong(final long v) throws IOException {
			// Eight bytes, least significant first.
			buffer[0] = (byte)((v		) & 0xffL);
			buffer[1] = (byte)((v >> 8	) & 0xffL);
			buffer[2] = (byte)((v >> 16	) & 0xffL);
			buffer[3] = (byte)((v >> 24	) & 0xffL);
            buffer[4] = (byte)((v >> 32	) & 0xffL);
            buffer[5] = (byte)((v >> 40	) & 0xffL);
            buffer[6] = (byte)((v >> 48	) & 0xffL);
            buffer[7] = (byte)((v >> 56	) & 0xffL);
            out.write(buffer, 0, 8);
	    }
    	
    	@Override
	    public final void writeString(final String v) throws IOException {
    		byte[] data = null;
    		if (v == null) {
	    		this.writeInt(0);    			
    		}
    		else {
    			// UTF-16LE keeps the string bytes in the same order as the little-endian length
    			// prefix.
    			data = v.getBytes("UTF-16LE");
	    		this.writeInt(data.length);
				out.write(data);
    		}
	    }    	        	        
    	
    }
}
