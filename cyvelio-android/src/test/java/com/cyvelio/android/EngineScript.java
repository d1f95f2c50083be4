package com.cyvelio.android;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The engine's answers, given by a test or the example: once a class is played (play or when) and install() has run,
 * every native method of that class is answered here (through the engine stand-in's script hook, see
 * stubs/native/magicearthnative.c) and every call is recorded, so a test can see the user's action reach the engine.
 * A native without an answer answers the stand-in's defaults (0, false, "", null).
 */
public final class EngineScript {
    private static final Set<String> classes = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final Map<String, Function<Object[], Object>> answers = new ConcurrentHashMap<>();
    /** The calls made, as "SimpleClassName.method[arguments]"; safe to read while an engine thread adds to it. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private EngineScript() {
    }

    /** Binds the natives of the played classes to this script (the engine stand-in serves it). */
    static native void install();

    /** The natives of owner answer from this script. */
    public static void play(Class<?> owner) {
        classes.add(owner.getName());
        System.loadLibrary("MagicEarthNative");
        install();
    }

    /** owner.method answers value, whatever its arguments. */
    public static void when(Class<?> owner, String method, Object value) {
        when(owner, method, arguments -> value);
    }

    /** owner.method answers what answer gives for its arguments (boxed). */
    public static void when(Class<?> owner, String method, Function<Object[], Object> answer) {
        answers.put(owner.getSimpleName() + "." + method, answer);
        play(owner);
    }

    /** Whether the program called owner.method. */
    public static boolean called(Class<?> owner, String method) {
        String prefix = owner.getSimpleName() + "." + method + "[";
        synchronized (calls) {
            return calls.stream().anyMatch(call -> call.startsWith(prefix));
        }
    }

    static String[] scriptedClasses() {
        synchronized (classes) {
            return classes.toArray(new String[0]);
        }
    }

    /** The engine stand-in's call for className.method (className in internal form). */
    static Object answer(String className, String method, Object[] arguments) {
        String key = className.substring(className.lastIndexOf('/') + 1) + "." + method;
        calls.add(key + Arrays.toString(arguments));
        Function<Object[], Object> answer = answers.get(key);
        return answer != null ? answer.apply(arguments) : null;
    }
}
