// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Turns one message into bytes and back. */
public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
