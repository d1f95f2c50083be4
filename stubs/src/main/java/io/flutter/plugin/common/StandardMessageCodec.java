// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve.
// Encodes null, Boolean, Integer (and Byte/Short), Long, Double (and Float), String, byte[], int[], long[],
// double[], List and Map, each as a type byte followed by its value (big-endian). Both ends of a channel in this
// process use this class, so the layout only has to agree with itself.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    /**
     * The type bytes match Flutter's, but 5 (BigInteger) and 14 (float[]) are absent. As a result,
     * writeValue throws for values that Flutter's codec encodes.
     */
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7,
            BYTES = 8, INTS = 9, LONGS = 10, DOUBLES = 11, LIST = 12, MAP = 13;

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // DataOutputStream writes big-endian. Flutter's codec writes in the device's native
            // byte order, which is little-endian on Android.
            writeValue(new DataOutputStream(bytes), message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] array = bytes.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocateDirect(array.length);
        buffer.put(array);
        buffer.flip();
        return buffer;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Reads in the buffer's current order, which is big-endian unless the caller changed it.
        // Flutter's decodeMessage first switches the buffer to native order.
        Object value = readValue(message);
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted: bytes left after the value");
        }
        return value;
    }

    protected void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof Boolean) {
            out.writeByte((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.writeByte(INT);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            out.writeByte(DOUBLE);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof CharSequence) {
            byte[] utf8 = value.toString().getBytes(StandardCharsets.UTF_8);
            out.writeByte(STRING);
            // Each length here is a fixed four-byte int. Flutter's codec writes a size in one,
            // three or five bytes and pads numeric arrays to their element size, so these bytes do
            // not follow its wire format.
            out.writeInt(utf8.length);
            out.write(utf8);
        } else if (value instanceof byte[]) {
            byte[] array = (byte[]) value;
            out.writeByte(BYTES);
            out.writeInt(array.length);
            out.write(array);
        } else if (value instanceof int[]) {
            int[] array = (int[]) value;
            out.writeByte(INTS);
            out.writeInt(array.length);
            for (int v : array) out.writeInt(v);
        } else if (value instanceof long[]) {
            long[] array = (long[]) value;
            out.writeByte(LONGS);
            out.writeInt(array.length);
            for (long v : array) out.writeLong(v);
        } else if (value instanceof double[]) {
            double[] array = (double[]) value;
            out.writeByte(DOUBLES);
            out.writeInt(array.length);
            for (double v : array) out.writeDouble(v);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.writeByte(LIST);
            out.writeInt(list.size());
            for (Object item : list) writeValue(out, item);
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.writeByte(MAP);
            out.writeInt(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    protected Object readValue(ByteBuffer in) {
        if (!in.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted: no value");
        }
        byte type = in.get();
        switch (type) {
            case NULL: return null;
            case TRUE: return Boolean.TRUE;
            case FALSE: return Boolean.FALSE;
            case INT: return in.getInt();
            case LONG: return in.getLong();
            case DOUBLE: return in.getDouble();
            case STRING: {
                byte[] utf8 = new byte[in.getInt()];
                in.get(utf8);
                return new String(utf8, StandardCharsets.UTF_8);
            }
            case BYTES: {
                byte[] array = new byte[in.getInt()];
                in.get(array);
                return array;
            }
            case INTS: {
                int[] array = new int[in.getInt()];
                for (int i = 0; i < array.length; i++) array[i] = in.getInt();
                return array;
            }
            case LONGS: {
                long[] array = new long[in.getInt()];
                for (int i = 0; i < array.length; i++) array[i] = in.getLong();
                return array;
            }
            case DOUBLES: {
                double[] array = new double[in.getInt()];
                for (int i = 0; i < array.length; i++) array[i] = in.getDouble();
                return array;
            }
            case LIST: {
                int size = in.getInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(readValue(in));
                return list;
            }
            case MAP: {
                int size = in.getInt();
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) map.put(readValue(in), readValue(in));
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted: unknown type " + type);
        }
    }
}
