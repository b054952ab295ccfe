package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the panel stand-in (stubs/PanelServer) afresh, starts the app as its launcher
 * does, and runs the main looper until the panel's replies have arrived.
 */
public final class Panel {

    /** Ends the stand-in that an earlier test started and starts a new one with its seeded state. */
    public static void restart() throws Exception {
        Process old = (Process) System.getProperties().get("panel.process");
        if (old != null) {
            old.destroy();
            old.waitFor();
        }
        File log = new File("target/panel.log");
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/test-classes", "PanelServer")
                .redirectErrorStream(true).redirectOutput(log).start();
        // Kept here, not in a static field, so that every Robolectric sandbox sees the same one; its
        // standard input stays open while this JVM lives.
        System.getProperties().put("panel.process", process);
        long end = System.currentTimeMillis() + 30000;
        while (!new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("listening")) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("panel did not start: " + new String(Files.readAllBytes(log.toPath()), "UTF-8"));
            }
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity that the manifest names as the launcher's, as a launcher does. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app, signs in through its form, and returns the main screen that it opens. */
    public static MainActivity login() throws Exception {
        final Activity auth = launch();
        ((EditText) auth.findViewById(R.id.editLogin)).setText("demo");
        ((EditText) auth.findViewById(R.id.editPassword)).setText("demo123");
        auth.findViewById(R.id.btnLogin).performClick();
        await(() -> shadowOf(auth).peekNextStartedActivity() != null);
        return next(auth, MainActivity.class);
    }

    /** Signs in and taps the server in the given row of the main screen's list. */
    public static StatusServerActivity openServer(final int position) throws Exception {
        MainActivity main = login();
        final ListView servers = (ListView) main.findViewById(R.id.fragmentServers);
        await(() -> servers.getCount() > position);
        shadowOf(servers).performItemClick(position);
        return next(main, StatusServerActivity.class);
    }

    /** Starts the activity that the given one asked for, with the intent that it sent. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The text of each shown view below the given one, a line each; an empty field shows its hint. */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            return text == null ? "" : text + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
