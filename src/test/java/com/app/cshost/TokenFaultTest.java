package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenFaultTest {

    @Before
    public void setUp() throws Exception {
        Panel.restart();
    }

    @Test
    public void everyScreenDropsARefusedTokenAndAsksForLogin() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cshost_pref", 0);
        Class<?>[] screens = {MainActivity.class, StatusServerActivity.class, OnlinePlayersActivity.class,
                ConsoleActivity.class, ListForumsActivity.class, ListTopicsActivity.class, MessageForumActivity.class};
        for (Class<?> screen : screens) {
            prefs.edit().putString("token", "0123456789abcdef").commit();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("server", 1).putExtra("forum", 1).putExtra("thread", 1).putExtra("title", "t");
            final Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            Panel.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getName(), AuthorizationActivity.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertEquals(screen.getName(), "", prefs.getString("token", null));
            // The main screen and its server list each open the login screen.
            while (shadowOf(activity).getNextStartedActivity() != null) {
            }
        }
    }
}
