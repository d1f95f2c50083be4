package com.cyvelio.magicearth

import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays Dart's part on the engine's channels: calls a method and returns its answer
 * ("notImplemented" and "error:<code>" stand for those answers), and records the calls native makes.
 */
class DartSide(engine: FlutterEngine) {
    private val messenger = engine.dartExecutor.dartSide
    val received = mutableListOf<Pair<String, Any?>>()

    fun listen(channel: String) = MethodChannel(messenger, channel).setMethodCallHandler { call, result ->
        received += call.method to call.arguments
        result.success(null)
    }

    fun call(channel: String, method: String, args: Any? = null, timeoutMs: Long = 5_000): Any? {
        var answer: Any? = NONE
        MethodChannel(messenger, channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error:$errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        val end = System.currentTimeMillis() + timeoutMs
        while (answer === NONE && System.currentTimeMillis() < end) {
            // time passes on the main looper while Dart waits (a handler may answer after a timeout)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (answer === NONE) Thread.sleep(2)
        }
        check(answer !== NONE) { "no answer to $method on $channel" }
        return answer
    }

    private companion object {
        val NONE = Any()
    }
}
