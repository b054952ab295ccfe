package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Panel.restart();
    }

    private static int statusColour(ListView servers, int position) {
        View row = servers.getAdapter().getView(position, null, servers);
        return ((ColorDrawable) row.findViewById(R.id.viewStatus).getBackground()).getColor();
    }

    @Test
    public void showsServersUserAndTopicsAndOpensServerAndForum() throws Exception {
        final MainActivity main = Panel.login();
        // The fragment's root list takes the id of the <fragment> tag.
        final ListView servers = (ListView) main.findViewById(R.id.fragmentServers);
        final ListView topics = (ListView) main.findViewById(R.id.listViewForum);
        Panel.await(() -> servers.getCount() == 2 && topics.getCount() == 4);

        String first = Panel.text(servers.getAdapter().getView(0, null, servers));
        assertTrue(first, first.contains("Classic CS 1.6") && first.contains("IP: 192.0.2.10:27015") && first.contains("de_dust2"));
        assertEquals(Color.parseColor("#27D205"), statusColour(servers, 0));
        assertEquals(Color.parseColor("#FF0000"), statusColour(servers, 1));
        assertEquals("Пользователь: demo", ((TextView) main.findViewById(R.id.textUserName)).getText().toString());
        String newest = Panel.text(topics.getAdapter().getView(0, null, topics));
        assertEquals("Лучшие плагины\n2026-12-05 20:00\n", newest);

        // The update item is the fragment's: it reloads the servers and the user's info.
        assertTrue(shadowOf(main).clickMenuItem(R.id.btnUpdate));
        Panel.await(() -> servers.getCount() == 2);

        shadowOf(servers).performItemClick(1);
        StatusServerActivity status = Panel.next(main, StatusServerActivity.class);
        assertEquals(2, status.getIntent().getIntExtra("server", 0));

        assertTrue(shadowOf(main).clickMenuItem(R.id.btnForum));
        Panel.next(main, ListForumsActivity.class);
    }
}
