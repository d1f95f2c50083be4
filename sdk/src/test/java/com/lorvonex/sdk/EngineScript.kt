package com.lorvonex.sdk

import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemList
import com.lorvonex.sdk.util.GemNativeObj
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KClass

/**
 * The GEM engine's part, played by the tests through the engine stand-in's script hook (stubs/native/script.c):
 * once a class is played, every native method of it comes here. A native answers what the test scripted for it
 * ([on]); else, as the engine keeps an object's values, a one-argument `nSetX`/`setX` keeps its argument under x
 * for that object's address and a native named x answers it back; a `nativeAlloc` hands out a fresh address;
 * anything else answers the stand-in's defaults (0, false, "", empty, null).
 */
object EngineScript {
    private val classes = LinkedHashSet<String>()
    private val answers = Collections.synchronizedMap(HashMap<String, (self: Any?, args: Array<Any?>) -> Any?>())
    private val values = Collections.synchronizedMap(HashMap<Long, MutableMap<String, Any?>>())
    private val nextAddress = AtomicLong(0x70000000)

    /** Rebinds the natives of [scriptedClasses] to [answer] (the engine stand-in serves it). */
    @JvmStatic
    external fun install()

    @JvmStatic
    fun scriptedClasses(): Array<String> = synchronized(classes) { classes.toTypedArray() }

    /** The natives of [owners] answer from this script. */
    fun play(vararg owners: KClass<*>) {
        synchronized(classes) { owners.forEach { classes.add(it.java.name) } }
        GemCall.sdkHandlerId // loads the engine
        install()
    }

    /** owner.method answers what [answer] gives for the called object and the (boxed) arguments. */
    fun on(owner: KClass<*>, method: String, answer: (self: Any?, args: Array<Any?>) -> Any?) {
        answers[owner.java.name + "." + method] = answer
        play(owner)
    }

    /** An object that the engine makes over a fresh address, whose natives answer [fields] (native name to answer). */
    fun <T : GemNativeObj> make(type: KClass<T>, vararg fields: Pair<String, Any?>): T {
        val address = nextAddress.incrementAndGet()
        values[address] = Collections.synchronizedMap(hashMapOf(*fields))
        play(type)
        // The engine wraps its object by address (some classes also take whether it is a reference: here it is not).
        val wrap = type.java.declaredConstructors.first { it.parameterCount in 1..2 && it.parameterTypes[0] == Long::class.javaPrimitiveType }
        wrap.isAccessible = true
        return type.java.cast(if (wrap.parameterCount == 1) wrap.newInstance(address) else wrap.newInstance(address, false))
    }

    /** The engine keeps [fields] for [obj]: its natives of those names answer them. */
    fun keep(obj: GemNativeObj, vararg fields: Pair<String, Any?>) {
        values.getOrPut(obj.address) { Collections.synchronizedMap(HashMap()) }.putAll(fields)
    }

    /** What the engine keeps for [obj] under [name] (set through its natives). */
    fun <T> kept(obj: GemNativeObj, name: String): T? = values[obj.address]?.get(name) as T?

    /** The engine fills a result list that it was handed. */
    fun fill(list: Any?, items: List<GemNativeObj>) {
        play(GemList::class, GemList.Companion::class)
        keep(list as GemList<*>, "nAsArrayList" to ArrayList(items))
    }

    /** The engine ends a request later, on the SDK thread, as it does once its work is done. */
    fun complete(listener: Any?, error: Int = 0) = GemCall.postAsync { (listener as ProgressListener).notifyComplete(error, "") }

    /** Forgets the scripted answers and kept values (the classes stay bound). */
    fun reset() {
        answers.clear()
        values.clear()
    }

    @JvmStatic
    fun answer(className: String, method: String, self: Any?, args: Array<Any?>): Any? {
        answers[className.replace('/', '.') + "." + method]?.let { return it(self, args) }
        if (method == "nativeAlloc") return nextAddress.incrementAndGet()
        if (method == "releaseNative" || self !is GemNativeObj) return null
        val kept = values.getOrPut(self.address) { Collections.synchronizedMap(HashMap()) }
        val setter = Regex("^n?[Ss]et(\\w+)$").find(method)
        if (setter != null && args.size == 1) {
            kept[setter.groupValues[1].replaceFirstChar { it.lowercase() }] = args[0]
            return null
        }
        return kept[method]
    }
}
