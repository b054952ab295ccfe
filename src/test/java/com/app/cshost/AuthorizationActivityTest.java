/*
 * Drives the whole sign-in flow against the Panel helper, which is restarted before each test. The
 * test sends an empty password, then a wrong password, then the right one. It checks the toasts,
 * the stored token and the next started activity at each step, and finally relaunches to check
 * that a stored token skips the form.
 */
package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

    @Before
    public void setUp() throws Exception {
        Panel.restart();
    }

    private static String savedToken() {
        // The file name "cshost_pref" and key "token" must match R.string.pref_name and
        // R.string.pref_token, or this reads the wrong preferences.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cshost_pref", 0);
        return prefs.getString("token", "");
    }

    @Test
    public void signInSavesTheTokenOnlyForTheRightPassword() throws Exception {
        final Activity auth = Panel.launch();
        assertTrue(auth instanceof AuthorizationActivity);
        EditText login = (EditText) auth.findViewById(R.id.editLogin);
        EditText password = (EditText) auth.findViewById(R.id.editPassword);

        login.setText("demo");
        auth.findViewById(R.id.btnLogin).performClick();
        assertEquals("Введите логин и пароль", ShadowToast.getTextOfLatestToast());
        // login always shows a ProgressDialog first, so having no dialog proves that no request
        // was made.
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        password.setText("wrong");
        auth.findViewById(R.id.btnLogin).performClick();
        // This toast text comes from the reply's "message" field, not from the app.
        Panel.await(() -> "Неверный логин или пароль".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", savedToken());
        assertNull(shadowOf(auth).getNextStartedActivity());

        password.setText("demo123");
        auth.findViewById(R.id.btnLogin).performClick();
        Panel.await(() -> shadowOf(auth).peekNextStartedActivity() != null);
        // A 32-character token shows that the OK branch stored the token the Panel helper issued.
        assertEquals(32, savedToken().length());
        assertTrue(auth.isFinishing());
        Panel.next(auth, MainActivity.class);

        Activity again = Panel.launch();
        // The relaunched activity finishes at once because onCreate found the saved token and
        // called openMain.
        assertTrue("a saved token skips the form", again.isFinishing());
        Panel.next(again, MainActivity.class);
    }
}
