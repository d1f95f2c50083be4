package com.cyvelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.MapActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * Plays the engine's part in the tests: starts the program to the map (the engine stand-in answers its start-up),
 * then makes the engine's calls into the Java side. Those are private static methods that only the engine calls
 * (through JNI); they are called here the same way, by name.
 */
public final class EnginePlayer {
    private EnginePlayer() {
    }

    /** The device (prepareDevice) and the program launched to its map. */
    public static MainMapActivity startToMap() throws Exception {
        prepareDevice();
        Application app = RuntimeEnvironment.getApplication();
        return openMap(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The device: storage mounted, permission granted, GPU probed on an earlier run, the engine library there. */
    public static void prepareDevice() {
        System.loadLibrary("MagicEarthNative");
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        app.getSharedPreferences("gem.preferences", 0).edit().putInt("gem.egl.attribute", 0).commit();
    }

    /** MapActivity opened with launch, then the map it opens, until the engine's start-up has made it ready. */
    public static MainMapActivity openMap(Intent launch) throws Exception {
        crashesEndWithTheTest();
        MapActivity launcher = Robolectric.buildActivity(MapActivity.class, launch).setup().get();
        Intent map = shadowOf(launcher).getNextStartedActivity();
        MainMapActivity mainMap = Robolectric.buildActivity(MainMapActivity.class, map).setup().get();
        for (int i = 0; i < 200 && !mapReady(); i++) {
            idle();
        }
        if (!mapReady()) {
            throw new AssertionError("the map did not get ready");
        }
        return mainMap;
    }

    /** mapReady is static: a later test of a class waits for its own application's engine as well. */
    private static boolean mapReady() {
        return MainMapActivity.isMapReady() && GEMApplication.getInstance().isEngineInitialized();
    }

    /** Lets the engine thread and the UI thread run what is posted. */
    public static void idle() throws InterruptedException {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The engine's call of owner.method(args) (a static method, found by name and number of arguments). */
    public static Object call(Class<?> owner, String method, Object... args) throws Exception {
        for (Method m : owner.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + method);
    }

    /**
     * Android ends the process with its test, and the program's own timers with it (such as the 150 ms one that sets
     * the map's top bar). Here the JVM outlives the test: a timer that fires after the test has ended finds no
     * application, and the program's crash handler, given that exception, would end the JVM. Called before a test opens
     * a screen: from then on the program's handler gets the uncaught exceptions of a running test, and those of an
     * ended one are only printed. The crash tests open none, and see the program's handler itself as the default.
     */
    public static void crashesEndWithTheTest() {
        Thread.UncaughtExceptionHandler program = Thread.getDefaultUncaughtExceptionHandler();
        if (program == null || program instanceof WhileTheTestRuns) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new WhileTheTestRuns(program));
    }

    private static final class WhileTheTestRuns implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler program;

        WhileTheTestRuns(Thread.UncaughtExceptionHandler program) {
            this.program = program;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            if (RuntimeEnvironment.application != null) {
                program.uncaughtException(thread, exception);
            } else {
                System.err.println("after the test, in " + thread.getName() + ":");
                exception.printStackTrace();
            }
        }
    }

    /** The activity that the program started last, built and shown as Android would. */
    public static <T extends Activity> T openStarted(Class<T> type) throws Exception {
        return openStartedController(type).get();
    }

    /** As openStarted, with the controller that carries the activity through its lifecycle. */
    public static <T extends Activity> ActivityController<T> openStartedController(Class<T> type) throws Exception {
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (started == null || !started.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + started);
        }
        return Robolectric.buildActivity(type, started).setup();
    }
}
