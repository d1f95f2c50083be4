/*
 * Drives the program's first start the way the platform launches it, inside Robolectric. It loads
 * the native library, checks the application class, grants storage and resolves the launcher
 * intent. It then follows each started intent by building the named activity itself, because
 * Robolectric records started activities but does not open them. The GPU probe is pushed by
 * calling its surface callbacks by hand and polled until it starts the map activity, which is in
 * turn polled until its static ready flag is set. collectTexts walks the map's view tree so the
 * printout and the final check see what the first screen shows.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.GpuConfigActivity;
import com.cyvelio.android.egl.MapTextureView;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program starts as Android starts it: GEMApplication, the launcher MapActivity, GpuConfigActivity on the first
 * run (on a device without a usable GPU), then MainMapActivity, whose engine start-up (played by the engine stand-in)
 * ends with the map ready.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each wait below alternates a real sleep with idling the main looper, because the probe and
     * the engine start-up also move forward off the main thread and post their results back to it.
     * Both loops stop after a fixed number of rounds (100 and 200) and then let the assertion that
     * follows fail.
     */
    @Test
    public void firstRunProbesTheGpuAndOpensTheMapReady() throws Exception {
        // The device's libraries (the engine and its EGL, see stubs/native/magicearthnative.c) are there before the
        // program runs.
        System.loadLibrary("MagicEarthNative");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GEMApplication);
        EnginePlayer.crashesEndWithTheTest();
        // A device with its storage mounted and the storage permission granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MapActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the launcher has already started its
        // next activity when it returns.
        MapActivity launcher = Robolectric.buildActivity(MapActivity.class, launch).setup().get();

        // First run: the GPU has not been probed yet.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GpuConfigActivity.class.getName(), next.getComponent().getClassName());
        GpuConfigActivity probe = Robolectric.buildActivity(GpuConfigActivity.class, next).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((android.view.SurfaceView) probe.findViewById(R.id.custom_surface)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that unregisters itself while handling
        // surfaceChanged does not break the iteration; 480 × 800 is the surface size the probe
        // sees.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        Intent map = null;
        for (int i = 0; i < 100 && map == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            map = shadowOf(probe).getNextStartedActivity();
        }
        assertEquals(MainMapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(probe.isFinishing());
        // The default -1 tells a missing key from a stored value, so reading 0 proves the probe
        // wrote its result.
        assertEquals(0, app.getSharedPreferences("gem.preferences", 0).getInt("gem.egl.attribute", -1));

        MainMapActivity mainMap = Robolectric.buildActivity(MainMapActivity.class, map).setup().get();
        for (int i = 0; i < 200 && !MainMapActivity.isMapReady(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("the engine's start-up ends with the map ready", MainMapActivity.isMapReady());
        assertTrue(GEMApplication.getInstance().isEngineInitialized());

        List<String> texts = new ArrayList<>();
        collectTexts(mainMap.getWindow().getDecorView(), texts);
        System.out.println("first screen:");
        for (String text : texts) {
            System.out.println(text);
        }
        assertTrue(texts.contains("[map]"));
    }

    /**
     * An invisible view ends the walk for its whole subtree. A TextView adds its text only when it
     * is non-empty, and a MapTextureView adds the marker "[map]", so the final check finds the map
     * view even though it shows no text.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof MapTextureView) {
            texts.add("[map]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
