package com.cyvelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelio.android.engine.Native;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The example: starts the program to the map, then plays the engine's part line by line: each line is one call that
 * the engine makes into the Java side (a Native callback, a JNI_Callbacks call, GenericActivity.startGenericActivity,
 * a *ViewData.createView, GenericDialog.createDialog), as "Class.method arg ...", with arguments 12L (long), 12
 * (int), true/false or "text". After each call it shows the screen the program opened (built as Android builds it)
 * and prints what that screen shows. The lines are its own (SCRIPT below), or those of the file named by
 * -Dengine.script=FILE. Run: mvn -B -q install -DskipTests && mvn -B test -f cyvelio-android/pom.xml -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    static final List<String> SCRIPT = Arrays.asList(
            "AboutViewData.createView 1L 101L",
            "UploadViewData.createView 1L 102L",
            "GenericWebViewData.createView 1L 103L \"about:blank\" \"Help\"",
            "PublicTransportRoutesViewData.createView 1L 104L",
            "PublicTransportTimeViewData.createView 1L 105L",
            "PublicTransportRouteDescriptionViewData.createView 1L 106L",
            "GenericActivity.startGenericActivity 1L 107L",
            "GenericFormData.createView 1L 108L",
            "VoucherViewData.createView 1L 109L",
            "GenericLicensesBuyActivity.createView 1L 110L",
            "GenericDialog.createDialog 111L",
            "Native.BuyItem \"maps.pro\" false");

    private static final String[] PACKAGES = { "com.cyvelio.android.mvc.", "com.cyvelio.android.engine.",
            "com.cyvelio.android.map.", "com.cyvelio.android.sound.session.", "com.cyvelio.android." };

    @Test
    public void playsTheEngine() throws Exception {
        String scriptFile = System.getProperty("engine.script");
        List<String> script = scriptFile != null ? Files.readAllLines(Paths.get(scriptFile)) : SCRIPT;
        EnginePlayer.startToMap();
        for (String line : script) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.println("engine: " + line);
            play(line);
            Activity screen = openStartedScreen();
            if (screen != null) {
                System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
                printTexts(screen.getWindow().getDecorView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
                dialog.dismiss();
            }
        }
    }

    /** Makes the engine's call that line names. */
    static Object play(String line) throws Exception {
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line.trim());
        List<String> words = new ArrayList<>();
        List<Boolean> quoted = new ArrayList<>();
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
            quoted.add(m.group(1) != null);
        }
        String target = words.get(0);
        int dot = target.lastIndexOf('.');
        Class<?> owner = findClass(target.substring(0, dot));
        Object[] args = new Object[words.size() - 1];
        for (int i = 1; i < words.size(); i++) {
            String w = words.get(i);
            if (quoted.get(i)) args[i - 1] = w;
            else if (w.equals("true") || w.equals("false")) args[i - 1] = Boolean.valueOf(w);
            else if (w.endsWith("L")) args[i - 1] = Long.valueOf(w.substring(0, w.length() - 1));
            else args[i - 1] = Integer.valueOf(w);
        }
        Object result = EnginePlayer.call(owner, target.substring(dot + 1), args);
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        return result;
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** The activity the program started (if any), created and resumed. */
    static Activity openStartedScreen() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) return null;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        return activity;
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
