// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve.
// No Dart code runs here (the Dart part of the app is not in this tree): the executor holds the message link, and
// getDartSide() is the end that a test or example uses to play Dart's part on the same channels.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;

public class DartExecutor implements BinaryMessenger {
    private final DartMessenger platform;
    private final DartMessenger dart;

    public DartExecutor() {
        DartMessenger[] ends = DartMessenger.pair();
        platform = ends[0];
        dart = ends[1];
    }

    public BinaryMessenger getBinaryMessenger() {
        return platform;
    }

    /** The Dart end of the link (stand-in only). */
    public BinaryMessenger getDartSide() {
        return dart;
    }

    @Override
    public TaskQueue makeBackgroundTaskQueue() {
        return platform.makeBackgroundTaskQueue();
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        platform.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        platform.setMessageHandler(channel, handler);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue) {
        platform.setMessageHandler(channel, handler, taskQueue);
    }
}
