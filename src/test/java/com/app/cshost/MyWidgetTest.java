package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.cshost.widget.ConfigWidgetActivity;
import com.app.cshost.widget.MyWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetTest {

    @Before
    public void setUp() throws Exception {
        Panel.restart();
    }

    private static String text(AppWidgetManager manager, int id, int view) {
        return ((TextView) shadowOf(manager).getViewFor(id).findViewById(view)).getText().toString();
    }

    @Test
    public void configuredWidgetShowsTheChosenServer() throws Exception {
        Panel.login();
        Context app = RuntimeEnvironment.getApplication();
        final AppWidgetManager manager = AppWidgetManager.getInstance(app);
        final int id = 7;
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, MyWidget.class));

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, ConfigWidgetActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ConfigWidgetActivity config = Robolectric.buildActivity(ConfigWidgetActivity.class, configure).setup().get();
        final ListView servers = (ListView) config.findViewById(R.id.listView);
        Panel.await(() -> servers.getCount() == 2);
        assertTrue(Panel.text(servers.getAdapter().getView(0, null, servers)).startsWith("Classic CS 1.6\n"));

        shadowOf(servers).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        SharedPreferences prefs = app.getSharedPreferences(ConfigWidgetActivity.WIDGET_PREF, 0);
        assertEquals(1, prefs.getInt("widget_id_server_7", 0));

        Panel.await(() -> text(manager, id, R.id.textTimeUpdate).startsWith("Обновлено в "));
        assertEquals("Classic CS 1.6", text(manager, id, R.id.textName));
        assertEquals("5/20 de_dust2", text(manager, id, R.id.textPlayersMap));
        View status = shadowOf(manager).getViewFor(id).findViewById(R.id.viewStatus);
        assertEquals(Color.parseColor("#27D205"), ((ColorDrawable) status.getBackground()).getColor());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, MyWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        Panel.await(() -> true);
        assertFalse(prefs.contains("widget_id_server_7"));
    }
}
