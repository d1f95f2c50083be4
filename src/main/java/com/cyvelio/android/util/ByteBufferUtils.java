/*
 * Reads count-prefixed lists from byte arrays in native byte order: an int item count, then the
 * items. Each string is an int byte length followed by UTF-16 bytes in the same native order.
 * readListFromBuffer lets creator read each item from the shared buffer position.
 * readStringListFromBuffer logs any failure and returns the strings read so far.
 */
package com.cyvelio.android.util;

import com.cyvelio.android.logging.GEMLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ByteBufferUtils {
    public static <T extends IBufferReader> List<T> readListFromBuffer(
        byte[] buffer, T creator, int ver) throws IOException {
        List<T> result = new ArrayList<>();
        // A null buffer yields an empty list. A buffer shorter than the count claims throws
        // BufferUnderflowException out of this method.
        if (buffer != null) {
            ByteBuffer serialized = ByteBuffer.wrap(buffer);
            serialized.order(ByteOrder.nativeOrder());
            int items = serialized.getInt();
            for (int i = 0; i < items; ++i) {
                T item = (T) creator.createFromBuffer(serialized, ver);
                result.add(item);
            }
        }
        return result;
    }

    public static List<String> readStringListFromBuffer(byte[] buffer) {
        List<String> result = new ArrayList<String>();
        if (buffer != null) {
            try {
                ByteBuffer serialized = ByteBuffer.wrap(buffer);
                serialized.order(ByteOrder.nativeOrder());
                int items = serialized.getInt();
                for (int i = 0; i < items; ++i) {
                    String item = ByteBufferUtils.readString(serialized);
                    result.add(item);
                }
            } catch (Exception e) {
                GEMLog.error(ByteBufferUtils.class, "Error when reading a list of strings", e);
            }
        }
        return result;
    }

    public static String readString(ByteBuffer serialized) throws UnsupportedEncodingException {
        String result = "";
        int size = serialized.getInt();
        // size counts bytes, not characters. For example, 6 bytes decode to 3 UTF-16 code units,
        // and 0 returns "" without reading further.
        if (size != 0) {
            byte[] bytes = new byte[size];
            serialized.get(bytes);
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                result = new String(bytes, "UTF-16LE");
            } else {
                result = new String(bytes, "UTF-16BE");
            }
        }
        return result;
    }
}
