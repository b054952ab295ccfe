package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusServerActivityTest {

    @Before
    public void setUp() throws Exception {
        Panel.restart();
    }

    private static String text(StatusServerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEveryStatusFieldOfTheTappedServer() throws Exception {
        final StatusServerActivity status = Panel.openServer(0);
        final ImageView icon = (ImageView) status.findViewById(R.id.imageView);
        final Drawable loading = icon.getDrawable();
        Panel.await(() -> text(status, R.id.textName).length() > 0 && icon.getDrawable() != loading);

        assertEquals("Classic CS 1.6", text(status, R.id.textName));
        assertEquals("Статус: Включен", text(status, R.id.textStatus));
        assertEquals("Карта: de_dust2", text(status, R.id.textMap));
        assertEquals("Адресс: 192.0.2.10:27015", text(status, R.id.textAddress));
        assertEquals("Игроки: 5/20", text(status, R.id.textPlayers));
        assertEquals("Локация: Москва", text(status, R.id.textLocation));
        assertEquals("Тариф: Стандарт", text(status, R.id.textTariff));
        assertEquals("Тип: Публичный", text(status, R.id.textType));
        assertTrue(text(status, R.id.textDateBlock).matches("DateBlock: \\d{4}-\\d\\d-\\d\\d"));
        assertEquals("Days to Block: 30", text(status, R.id.textDaysBlock));
        assertTrue(text(status, R.id.textTimestump).matches("Timestump: \\d+"));
    }

    @Test
    public void switchesTheServerOffAndOn() throws Exception {
        final StatusServerActivity status = Panel.openServer(0);
        Panel.await(() -> text(status, R.id.textStatus).equals("Статус: Включен"));
        final List<String> shown = new ArrayList<>();
        ((TextView) status.findViewById(R.id.textStatus)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        status.findViewById(R.id.btnOff).performClick();
        Panel.await(() -> shown.size() == 1);
        // On goes through the Apache client; its message shows, then the status is fetched again.
        status.findViewById(R.id.btnOn).performClick();
        Panel.await(() -> shown.size() == 3);
        assertEquals(Arrays.asList("Отключен", "Включен", "Статус: Включен"), shown);
    }

    @Test
    public void changesTheMapChosenInTheDialog() throws Exception {
        final StatusServerActivity status = Panel.openServer(0);
        Panel.await(() -> text(status, R.id.textMap).equals("Карта: de_dust2"));

        status.findViewById(R.id.imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView maps = (ListView) dialog.findViewById(R.id.listView);
        Panel.await(() -> maps.getCount() == 5);
        assertEquals("de_nuke\n", Panel.text(maps.getAdapter().getView(2, null, maps)));

        shadowOf(maps).performItemClick(2);
        assertTrue(!dialog.isShowing());
        Panel.await(() -> text(status, R.id.textMap).equals("Карта: de_nuke"));
        assertEquals("Карта изменена на de_nuke", ShadowToast.getTextOfLatestToast());
    }
}
