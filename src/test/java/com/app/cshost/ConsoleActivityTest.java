/*
 * Opens server 1's status screen through the Panel helper, then opens its console from the menu.
 * It waits for the first console text, checks that an empty command only shows a toast, then sends
 * a map change and waits for the reloaded console to end with the new map line.
 */
package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsoleActivityTest {

    @Before
    public void setUp() throws Exception {
        Panel.restart();
    }

    @Test
    public void opensTheServersConsoleAndShowsASentCommand() throws Exception {
        StatusServerActivity status = Panel.openServer(1);
        // clickMenuItem returns true only if the activity handled the console item.
        assertTrue(shadowOf(status).clickMenuItem(R.id.btnConsole));
        ConsoleActivity console = Panel.next(status, ConsoleActivity.class);
        final TextView text = (TextView) console.findViewById(R.id.textConsole);
        // The first text comes from the getServerConsole call made in onCreate.
        Panel.await(() -> text.getText().toString().equals("Server stopped\n"));

        console.findViewById(R.id.btnSend).performClick();
        // Empty input is rejected before any request is made.
        assertEquals("Введите команду", ShadowToast.getTextOfLatestToast());

        ((EditText) console.findViewById(R.id.editCommand)).setText("changelevel de_train");
        console.findViewById(R.id.btnSend).performClick();
        // The new line appears only because a successful command triggers another
        // getServerConsole.
        Panel.await(() -> text.getText().toString().endsWith("Map: de_train\n"));
        assertEquals("Карта изменена на de_train", ShadowToast.getTextOfLatestToast());
    }
}
