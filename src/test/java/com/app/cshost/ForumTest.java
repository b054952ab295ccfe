/*
 * Signs in through the Panel helper and walks from the main screen's forum item to the category
 * list, the topic list and the messages of one topic, checking each row's text on the way. A
 * second test posts a reply through the add-message dialog. It first checks that an empty reply
 * keeps the dialog open and sends nothing, then that a real reply becomes the third message.
 */
package com.app.cshost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void setUp() throws Exception {
        Panel.restart();
    }

    /** From the main screen's forum item to the messages of the topic in forum 2. */
    private static MessageForumActivity openTopic() throws Exception {
        // Panel.login returns a MainActivity that already has a stored token.
        MainActivity main = Panel.login();
        shadowOf(main).clickMenuItem(R.id.btnForum);
        ListForumsActivity forums = Panel.next(main, ListForumsActivity.class);
        final ExpandableListView categories = (ExpandableListView) forums.findViewById(R.id.expandableListView);
        // The category adapter is filled asynchronously, so the test waits for both groups before
        // reading any views.
        Panel.await(() -> categories.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter adapter = categories.getExpandableListAdapter();
        // Panel.text joins a view's texts, one per line. The first group is the hosting category,
        // and its second child is the help forum.
        assertEquals("Хостинг\n", Panel.text(adapter.getGroupView(0, true, null, categories)));
        assertEquals("Вопросы и ответы\nПомощь по панели\n", Panel.text(adapter.getChildView(0, 1, false, null, categories)));
        assertEquals("Counter-Strike 1.6\nНастройка серверов CS 1.6\n", Panel.text(adapter.getChildView(1, 0, true, null, categories)));

        // The group must be expanded first, because the children of a collapsed group have no flat
        // list position to click.
        categories.expandGroup(0);
        // Converts group 0, child 1 to a packed position and then to a flat position, which is
        // what performItemClick on an ExpandableListView expects.
        categories.performItemClick(null, categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        ListTopicsActivity topics = Panel.next(forums, ListTopicsActivity.class);
        // The topic screen's title is the name of the clicked forum.
        assertEquals("Вопросы и ответы", topics.getSupportActionBar().getTitle());
        final ListView topicList = (ListView) topics.findViewById(R.id.listView);
        Panel.await(() -> topicList.getCount() == 1);
        assertEquals("Как сменить карту?\nСмена карты из панели\nГде в панели меняется карта сервера?\n2026-12-04 18:40\n",
                Panel.text(topicList.getAdapter().getView(0, null, topicList)));

        // Clicking the only topic row opens its messages, titled with the topic's name.
        shadowOf(topicList).performItemClick(0);
        MessageForumActivity messages = Panel.next(topics, MessageForumActivity.class);
        assertEquals("Как сменить карту?", messages.getSupportActionBar().getTitle());
        return messages;
    }

    @Test
    public void browsesCategoriesForumsTopicsAndMessages() throws Exception {
        MessageForumActivity messages = openTopic();
        final ListView list = (ListView) messages.findViewById(R.id.listView);
        // Two messages are expected: the author's question and one administrator reply.
        Panel.await(() -> list.getCount() == 2);
        assertEquals("demo\nГде в панели меняется карта сервера?\n2026-12-04 18:15\n", Panel.text(list.getAdapter().getView(0, null, list)));
        // The lookbehind split keeps each newline, so [0] is only the reply's first line, the
        // author's name. The rest of that row is not checked.
        assertEquals("Администратор\n", Panel.text(list.getAdapter().getView(1, null, list)).split("(?<=\n)")[0]);
    }

    @Test
    public void postsANonEmptyMessage() throws Exception {
        MessageForumActivity messages = openTopic();
        final ListView list = (ListView) messages.findViewById(R.id.listView);
        Panel.await(() -> list.getCount() == 2);

        messages.findViewById(R.id.btnAddMessage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button with an empty field must show a toast without closing the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Введите сообщение", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // assertSame shows that no progress dialog replaced the alert, so no request was made.
        assertSame("nothing is sent", dialog, ShadowDialog.getLatestDialog());

        ((EditText) dialog.findViewById(R.id.editMessage)).setText("Спасибо, нашёл!");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A count of 3 means the posted message came back in the reloaded list, appended as the
        // last row.
        Panel.await(() -> list.getCount() == 3);
        assertTrue(Panel.text(list.getAdapter().getView(2, null, list)).startsWith("demo\nСпасибо, нашёл!\n"));
        assertEquals("Сообщение отправлено", ShadowToast.getTextOfLatestToast());
    }
}
