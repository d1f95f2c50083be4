// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve:
// the binary message channel between the platform side and Dart.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** The thread (queue) that a handler runs on; made by {@link #makeBackgroundTaskQueue()}. */
    interface TaskQueue {}

    /** Receives the messages sent on one channel. */
    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    /** Carries the answer to one message back to its sender; null answers "no handler". */
    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    TaskQueue makeBackgroundTaskQueue();

    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue);
}
