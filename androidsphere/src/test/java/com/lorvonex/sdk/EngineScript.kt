package com.lorvonex.sdk

import android.os.Looper
import java.util.Collections
import kotlin.reflect.KClass
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * The GEM engine's part in the androidsphere tests, through the engine stand-in's script hook
 * (stubs/native/script.c): once a class is played, each of its natives answers what the test scripted for it
 * ([on]), else the stand-in's defaults (0, false, "", empty, null), and every call is noted ([called], [await]).
 * Play classes after the engine library is loaded (EnginePlayer.startToMap).
 */
object EngineScript {
    private val classes = LinkedHashSet<String>()
    private val answers = Collections.synchronizedMap(HashMap<String, (self: Any?, args: Array<Any?>) -> Any?>())
    private val calls = Collections.synchronizedList(mutableListOf<String>())

    /** Rebinds the natives of [scriptedClasses] to [answer] (the engine stand-in serves it). */
    @JvmStatic
    external fun install()

    @JvmStatic
    fun scriptedClasses(): Array<String> = synchronized(classes) { classes.toTypedArray() }

    /** The natives of [owners] (the classes that declare them) answer from this script. */
    fun play(vararg owners: KClass<*>) {
        synchronized(classes) { owners.forEach { classes.add(it.java.name) } }
        install()
    }

    /** owner.method answers what [answer] gives for the (boxed) arguments. */
    fun on(owner: KClass<*>, method: String, answer: (args: Array<Any?>) -> Any?) {
        answers[owner.java.name + "." + method] = { _, args -> answer(args) }
        play(owner)
    }

    /** The natives called so far, each as "method(arg, arg)". */
    val called: List<String> get() = synchronized(calls) { calls.toList() }

    /** Waits (running the main looper) until the engine was called as [call], e.g. "didTapItem(7, 0)". */
    fun await(call: String) {
        val deadline = System.currentTimeMillis() + 5_000
        while (call !in called && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("engine not called as $call; calls: $called", call in called)
    }

    @JvmStatic
    fun answer(className: String, method: String, self: Any?, args: Array<Any?>): Any? {
        calls.add(method + args.joinToString(", ", "(", ")"))
        return answers[className.replace('/', '.') + "." + method]?.invoke(self, args)
    }
}
