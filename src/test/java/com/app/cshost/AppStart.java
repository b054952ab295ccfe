package com.app.cshost;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): starts the panel stand-in, launches the manifest's launcher activity
 * under Robolectric as Android does, lets the first replies arrive, and prints what the screen
 * shows. Left out of the test run; `mvn -q test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Panel.restart();
        Activity activity = Panel.launch();
        final long end = System.currentTimeMillis() + 2000;
        Panel.await(() -> System.currentTimeMillis() > end);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(Panel.text(activity.getWindow().getDecorView()));
    }
}
