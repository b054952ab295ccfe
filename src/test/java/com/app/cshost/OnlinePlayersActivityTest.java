package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup)).check(radioButton);
    }

    @Test
    public void listsPlayersAndKicksAndBansTheChosenOne() throws Exception {
        StatusServerActivity status = Panel.openServer(0);
        assertTrue(shadowOf(status).clickMenuItem(R.id.btnOnlinePlayers));
        OnlinePlayersActivity activity = Panel.next(status, OnlinePlayersActivity.class);
        final ListView players = (ListView) activity.findViewById(R.id.listView);
        Panel.await(() -> players.getAdapter().getCount() == 4);
        assertEquals("Ник: Alex\nСтрана: Россия\nНик: Sniper\nСтрана: Германия\n"
                + "Ник: Медведь\nСтрана: Россия\nНик: Ghost\nСтрана: Казахстан\n", rows(players));

        command(players, 3, R.id.radioButtonKickNick);
        Panel.await(() -> players.getAdapter().getCount() == 3);
        assertTrue(!rows(players).contains("Ghost"));

        // Alex is 203.0.113.15: bannet sends 203.0.113.0, which takes Sniper too but not Медведь.
        command(players, 0, R.id.radioButtonBanNet);
        Panel.await(() -> players.getAdapter().getCount() == 1);
        assertEquals("Ник: Медведь\nСтрана: Россия\n", rows(players));

        // Медведь is 203.0.45.9: bannet1 sends 203.0.0.0.
        command(players, 0, R.id.radioButtonBanNet1);
        Panel.await(() -> players.getAdapter().getCount() == 0);
    }
}
