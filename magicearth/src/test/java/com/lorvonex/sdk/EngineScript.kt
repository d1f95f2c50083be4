package com.lorvonex.sdk

import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The engine's part in the magicearth tests, through the GEM stand-in's script hook (stubs/native/script.c): once a
 * class is played, every native method of it answers from here and every call is recorded. An engine object keeps
 * what it is given, as the engine's objects do: a one-argument setter (setX, nSetX) stores X and a getter without
 * arguments (x, getX, nGetX, isX, hasX) gives it back; a test gives an engine object its values with [given] and
 * answers a method its own way with [on]. A native without an answer answers the stand-in's defaults.
 */
object EngineScript {
    private val classes = Collections.synchronizedSet(LinkedHashSet<String>())
    private val answers = ConcurrentHashMap<String, (self: Any?, args: Array<Any?>) -> Any?>()
    private val values = Collections.synchronizedMap(IdentityHashMap<Any, MutableMap<String, Any?>>())

    /** The calls made, in order: "SimpleClassName.method" and the arguments. */
    val calls: MutableList<Pair<String, Array<Any?>>> = Collections.synchronizedList(mutableListOf())

    @JvmStatic
    external fun install()

    /** The natives of [owners] answer from this script. */
    fun play(vararg owners: Class<*>) {
        owners.forEach { classes += it.name }
        System.loadLibrary("GEM")
        install()
    }

    /** owner.method answers what [answer] gives for the called object and its arguments (a companion's natives count
     *  as its class's: owner AlarmService.Companion answers "AlarmService.produce"). */
    fun on(owner: Class<*>, method: String, answer: (self: Any?, args: Array<Any?>) -> Any?) {
        answers[owner.name.substringAfterLast('.').removeSuffix("\$Companion") + "." + method] = answer
        play(owner)
    }

    /** The engine object holds these values (names as its getters give them, e.g. "totalTime"). */
    fun <T : Any> T.given(vararg pairs: Pair<String, Any?>): T = apply {
        synchronized(values) { values.getOrPut(this) { ConcurrentHashMap() } }.putAll(pairs.filter { it.second != null })
    }

    /** The arguments of the last call of "SimpleClassName.method". */
    fun lastCall(method: String): Array<Any?>? = synchronized(calls) { calls.lastOrNull { it.first == method }?.second }

    /** Forgets the answers, values and calls of a test (the classes stay played). */
    fun reset() {
        answers.clear()
        values.clear()
        calls.clear()
    }

    @JvmStatic
    fun scriptedClasses(): Array<String> = synchronized(classes) { classes.toTypedArray() }

    @JvmStatic
    fun answer(className: String, method: String, self: Any?, args: Array<Any?>): Any? {
        val key = className.substringAfterLast('/').removeSuffix("\$Companion") + "." + method
        calls += key to args
        answers[key]?.let { return it(self, args) }
        val held = self?.let { synchronized(values) { values[it] } }
        val setter = Regex("^n?[sS]et([A-Z].*)").find(method)
        if (setter != null && args.size == 1 && self != null) {
            val name = setter.groupValues[1].replaceFirstChar { it.lowercase() }
            if (args[0] == null) held?.remove(name) else self.given(name to args[0])
            return null
        }
        if (args.isNotEmpty() || held == null) return null
        return held[method] ?: held[Regex("^n?(?:[gG]et)?(?=[A-Z])").replace(method, "").replaceFirstChar { it.lowercase() }]
    }
}
