// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve.
// One end of the in-process message link between the platform side and Dart: a message sent here reaches the handler
// that the other end registered for its channel (on the main looper, or on the handler's background task queue),
// and that handler's one reply comes back to the sender's callback on the main looper. A channel with no handler
// answers null.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DartMessenger implements BinaryMessenger {
    private static final class Registration {
        final BinaryMessageHandler handler;
        final BackgroundQueue queue;

        Registration(BinaryMessageHandler handler, BackgroundQueue queue) {
            this.handler = handler;
            this.queue = queue;
        }
    }

    private static final class BackgroundQueue implements TaskQueue {
        final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "flutter-background-task-queue");
            thread.setDaemon(true);
            return thread;
        });
    }

    private final Map<String, Registration> handlers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private DartMessenger peer;

    /** Two ends joined to each other. */
    static DartMessenger[] pair() {
        DartMessenger platform = new DartMessenger();
        DartMessenger dart = new DartMessenger();
        platform.peer = dart;
        dart.peer = platform;
        return new DartMessenger[] {platform, dart};
    }

    private DartMessenger() {}

    @Override
    public TaskQueue makeBackgroundTaskQueue() {
        return new BackgroundQueue();
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        peer.deliver(channel, copy(message), reply -> {
            if (callback != null) {
                ByteBuffer answer = copy(reply);
                main.post(() -> callback.reply(answer));
            }
        });
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        setMessageHandler(channel, handler, null);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, new Registration(handler, (BackgroundQueue) taskQueue));
        }
    }

    private void deliver(String channel, ByteBuffer message, BinaryReply reply) {
        AtomicBoolean answered = new AtomicBoolean();
        BinaryReply once = answer -> {
            if (!answered.compareAndSet(false, true)) {
                throw new IllegalStateException("Reply already submitted on " + channel);
            }
            reply.reply(answer);
        };
        Runnable task = () -> {
            // Looked up when the message is handled, so a handler removed meanwhile no longer receives it.
            Registration registration = handlers.get(channel);
            if (registration == null) {
                once.reply(null);
            } else {
                registration.handler.onMessage(message, once);
            }
        };
        Registration registration = handlers.get(channel);
        if (registration != null && registration.queue != null) {
            registration.queue.executor.execute(task);
        } else {
            main.post(task);
        }
    }

    private static ByteBuffer copy(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer source = buffer.duplicate();
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        copy.flip();
        return copy;
    }
}
