/*
 * Replays a script of engine calls against the app under Robolectric and prints what each
 * resulting screen or dialog shows. playsTheEngine takes its lines either from the file named by
 * the engine.script property or from SCRIPT, and brings the app to the map before the first line.
 * Each line goes to play, which splits it into words, resolves the class through findClass and
 * PACKAGES, and turns the remaining words into typed arguments. An answer line is then stored with
 * EngineScript and the loop moves on; any other line is invoked by reflection through
 * EnginePlayer.call, followed by idle rounds. Then openStartedScreen builds the next started
 * activity, and printTexts walks its view tree with collect, as it does for any dialog still
 * showing. The answers sit above the calls that read them, so each native already has its value
 * when the call arrives.
 */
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
 * (int), true/false or "text"; a line "answer Class.native value" gives the engine's answer to a native call from then
 * on (EngineScript). After each call it shows the screen the program opened (built as Android builds it) and prints
 * what that screen shows. The lines are its own (SCRIPT below), or those of the file named by
 * -Dengine.script=FILE. Run: mvn -B -q install -DskipTests && mvn -B test -f cyvelio-android/pom.xml -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    /**
     * The trailing L gives a Long and a bare number gives an Integer (see play). Each answer line
     * sits above the createView or start call that reads it, so the value is in place when that
     * call arrives.
     */
    static final List<String> SCRIPT = Arrays.asList(
            "answer AboutViewData.jniGetAppName \"Cyvelio Maps\"",
            "answer AboutViewData.jniGetAppVersion \"7.1.22.21\"",
            "answer AboutViewData.jniGetCopyrightNotice \"Map data: example contributors\"",
            "AboutViewData.createView 1L 101L",
            "UploadViewData.createView 1L 102L",
            "GenericWebViewData.createView 1L 103L \"about:blank\" \"Help\"",
            "PublicTransportRoutesViewData.createView 1L 104L",
            "PublicTransportTimeViewData.createView 1L 105L",
            "answer PublicTransportRouteDescriptionViewData.jniGetTitle \"Route 1\"",
            "answer PublicTransportRouteDescriptionViewData.jniGetItemsCount 2",
            "answer PublicTransportRouteDescriptionViewData.jniGetRouteSegmentsCount 1",
            "answer PublicTransportRouteDescriptionViewData.jniGetTripTimeInterval \"08:10 - 08:42\"",
            "answer PublicTransportRouteDescriptionViewData.jniGetTripDuration \"32 min\"",
            "answer PublicTransportRouteDescriptionViewData.jniGetStartStationName \"Central Station\"",
            "answer PublicTransportRouteDescriptionViewData.jniGetStopStationName \"Harbour\"",
            "answer PublicTransportRouteDescriptionViewData.jniGetToBLineName \"Tram 4\"",
            "PublicTransportRouteDescriptionViewData.createView 1L 106L",
            "answer UIGenericViewData.JNIGetTitle \"Settings\"",
            "answer UIGenericViewData.JNIGetChaptersCount 1",
            "answer UIGenericViewData.JNIGetChapterTitle \"General\"",
            "answer UIGenericViewData.JNIGetItemsCount 1",
            "answer UIGenericViewData.JNIGetSimpleText \"Voice guidance\"",
            "GenericActivity.startGenericActivity 1L 107L",
            "GenericDoubleListActivity.startActivity 1L 112L 113L 0 0",
            "answer GenericPagerActivityData.jniGetPagesCount 2",
            "answer GenericPagerActivityData.jniGetDisplayType 1",
            "GenericPagerActivityData.createView 1L 114L false",
            "GenericFormData.createView 1L 108L",
            "VoucherViewData.createView 1L 109L",
            "answer GenericLicensesBuyData.jniGetName \"Maps Pro\"",
            "answer GenericLicensesBuyData.jniGetPrice \"4.99\"",
            "GenericLicensesBuyActivity.createView 1L 110L",
            "answer GenericDialogData.jniGetTitle \"Traffic\"",
            "answer GenericDialogData.jniGetMessage \"Heavy traffic ahead\"",
            "answer GenericDialogData.jniGetButtonsCount 1",
            "answer GenericDialogData.jniGetButtonLabel \"OK\"",
            "GenericDialog.createDialog 111L",
            "Native.BuyItem \"maps.pro\" false");

    /**
     * findClass tries these prefixes in order and keeps the first class that loads. The bare
     * package comes last, so a simple name such as Native resolves to the engine package first. A
     * name with a subpackage, such as mvc.GenericDialog, only resolves through the last prefix.
     */
    private static final String[] PACKAGES = { "com.cyvelio.android.mvc.", "com.cyvelio.android.engine.",
            "com.cyvelio.android.map.", "com.cyvelio.android.sound.session.", "com.cyvelio.android." };

    @Test
    public void playsTheEngine() throws Exception {
        // A relative path is resolved against the test JVM's working directory.
        String scriptFile = System.getProperty("engine.script");
        List<String> script = scriptFile != null ? Files.readAllLines(Paths.get(scriptFile)) : SCRIPT;
        // Runs once before the first line, so every line is played against a map that is ready.
        EnginePlayer.startToMap();
        for (String line : script) {
            // Lines that are blank or start with # after trimming are skipped, so a script file
            // can carry comments.
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.println("engine: " + line);
            // Only answer lines skip the screen check. A call whose method is void also returns
            // null, but it still goes on to look for a screen.
            if (play(line) == null && line.startsWith("answer")) continue;
            // Takes at most one started intent per line, so a second activity started by the same
            // call is picked up after the next line.
            Activity screen = openStartedScreen();
            if (screen != null) {
                System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
                printTexts(screen.getWindow().getDecorView());
            }
            // getLatestDialog returns the last dialog created even if it was closed, so isShowing
            // filters out dialogs that are already shown and dismissed. Dismissing here means each
            // dialog is printed once.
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
        // A double-quoted run becomes one word without its quotes and keeps its spaces; anything
        // else splits on whitespace. For example, GenericWebViewData.createView 1L 103L
        // "about:blank" "Help" gives five words, with only the last two marked quoted. Quotes
        // cannot be escaped, and "" yields an empty quoted word.
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line.trim());
        List<String> words = new ArrayList<>();
        List<Boolean> quoted = new ArrayList<>();
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
            quoted.add(m.group(1) != null);
        }
        boolean answer = words.get(0).equals("answer");
        int first = answer ? 1 : 0;
        String target = words.get(first);
        // The last dot splits the class from the method: AboutViewData.jniGetAppName gives owner
        // AboutViewData and method jniGetAppName. A target without a dot makes substring throw.
        int dot = target.lastIndexOf('.');
        Class<?> owner = findClass(target.substring(0, dot));
        // The count leaves out the target and the optional answer keyword. For example, answer X.m
        // 2 has three words, first is 1, and args has length 1.
        Object[] args = new Object[words.size() - first - 1];
        for (int i = first + 1; i < words.size(); i++) {
            String w = words.get(i);
            Object value;
            // The checks run in this order: a quoted word stays a String even if it reads true or
            // 12, true or false becomes a Boolean, a trailing L becomes a Long, and anything else
            // must parse as an Integer. An unquoted word like abc throws NumberFormatException.
            if (quoted.get(i)) value = w;
            else if (w.equals("true") || w.equals("false")) value = Boolean.valueOf(w);
            else if (w.endsWith("L")) value = Long.valueOf(w.substring(0, w.length() - 1));
            else value = Integer.valueOf(w);
            args[i - first - 1] = value;
        }
        if (answer) {
            // "answer Class.native value": from now on the engine answers that native call with value.
            EngineScript.when(owner, target.substring(dot + 1), args[0]);
            return null;
        }
        Object result = EnginePlayer.call(owner, target.substring(dot + 1), args);
        // Each idle sleeps 10 ms and runs the main looper for 50 ms. Five rounds let the work the
        // call posted reach the UI before the screen is looked for.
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
        // Reached only when none of the prefixes loads the name.
        throw new ClassNotFoundException(name);
    }

    /** The activity the program started (if any), created and resumed. */
    static Activity openStartedScreen() throws Exception {
        // Pops the next intent from the shadow application's queue of started activities, or gives
        // null when none is pending.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) return null;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, as Android would
        // when showing it.
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        return activity;
    }

    static void printTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        for (String text : texts) System.out.println("  " + text);
    }

    /** The texts that view and its visible children show, in order. */
    static void collect(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and check boxes are TextViews too, so their labels are collected. Empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in child order, so the texts follow the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
