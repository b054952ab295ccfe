package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlayersActivityTest {

    @Before
    public void setUp() throws Exception {
        Panel.restart();
    }

    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(Panel.text(list.getAdapter().getView(i, null, list)));
        }
        return b.toString();
    }

    private static void command(ListView players, int position, int radioButton) {
        shadowOf(players).performItemClick(position);
        ShadowDialog.getLatestDialog().findViewById(radioButton).performClick();
    }

    /**
     * Runs the main looper a task at a time until the list has the given rows and its refresh is
     * over, checking after each task that the list view was told of every change to its data.
     */
    private static void awaitRows(ListView players, int count) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (players.getAdapter().getCount() != count || ShadowDialog.getLatestDialog().isShowing()) {
            assertTrue("timed out waiting for the list", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
            assertEquals(players.getAdapter().getCount(), players.getCount());
        }
    }

    @Test
    public void listsPlayersAndKicksAndBansTheChosenOne() throws Exception {
        StatusServerActivity status = Panel.openServer(0);
        assertTrue(shadowOf(status).clickMenuItem(R.id.btnOnlinePlayers));
        OnlinePlayersActivity activity = Panel.next(status, OnlinePlayersActivity.class);
        final ListView players = (ListView) activity.findViewById(R.id.listView);
        awaitRows(players, 5);
        assertEquals("Ник: Alex\nСтрана: Россия\nНик: Sniper\nСтрана: Германия\n"
                + "Ник: Медведь\nСтрана: Россия\nНик: Ghost\nСтрана: Казахстан\n"
                + "Ник: Bot\nСтрана: Неизвестно\n", rows(players));

        command(players, 3, R.id.radioButtonKickNick);
        awaitRows(players, 4);
        assertTrue(!rows(players).contains("Ghost"));

        // Alex is 203.0.113.15: bannet sends 203.0.113.0, which takes Sniper too but not Медведь.
        command(players, 0, R.id.radioButtonBanNet);
        awaitRows(players, 2);
        assertEquals("Ник: Медведь\nСтрана: Россия\nНик: Bot\nСтрана: Неизвестно\n", rows(players));

        // Медведь is 203.0.45.9: bannet1 sends 203.0.0.0.
        command(players, 0, R.id.radioButtonBanNet1);
        awaitRows(players, 1);

        // The bot has no IPv4 address, so neither net ban can be sent.
        int toasts = ShadowToast.shownToastCount();
        command(players, 0, R.id.radioButtonBanNet);
        command(players, 0, R.id.radioButtonBanNet1);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("У игрока нет IPv4-адреса", ShadowToast.getTextOfLatestToast());
        awaitRows(players, 1);
    }
}
