/*
 * Robolectric tests drive the intranet screens for member 42: the home feed, the inbox and its
 * paging, a message's detail with comments and a photo reply, and a new message to a contact. Each
 * test first calls enter() to open the intranet section, then switches tab with tab() and waits
 * for the list adapter before clicking rows, because the lists are filled asynchronously. Results
 * are checked in two places: the intents each click starts, and the rows that the fake server
 * tables hold after a post.
 */
package com.pribedor.placeapp.fragments.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The Robolectric runner simulates the activities, dialogs, toasts and main looper inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class IntranetMessagesTest extends IntranetTestCase {

    /** The home feed shows today's events then the feed; "ms" and "ev" fetch their item first, "bd" writes to the member. */
    @Test
    public void homeFeedOpensEachItemType() throws Exception {
        DashboardFragmentActivity dashboard = enter();
        IntranetHomeFragment home = tab(dashboard, R.id.tab_home, IntranetHomeFragment.class);
        ExpandableListView list = (ExpandableListView) home.getView().findViewById(R.id.list);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        // Group 0 holds today's events and group 1 holds the feed, which has three items in this
        // data set.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));

        // Positions count over the flattened list, group headers included; the test relies on 3, 4
        // and 5 being the feed's message, event and birthday rows in that order.
        list.performItemClick(null, 3, 0);
        // The message row starts its screen only after its item is fetched, so the intent is
        // polled for instead of read at once.
        Intent message = waitForActivity(dashboard, MessageDetailActivity.class);
        assertEquals("Hello team", ((IntranetMessage) message.getSerializableExtra("message")).getContent());
        list.performItemClick(null, 4, 1);
        assertEquals(1, ((java.util.List<?>) waitForActivity(dashboard, EventDetailsActivity.class).getSerializableExtra("items")).size());
        // The birthday row fetches nothing, so its intent is already queued and is read without
        // waiting.
        list.performItemClick(null, 5, 2);
        Intent birthday = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("43", birthday.getStringExtra("contact_id"));
    }

    /** The inbox opens a message with its comments; a reply with a chosen photo sends the photo and shows the reply. */
    @Test
    public void inboxMessageReplyWithPhoto() throws Exception {
        DashboardFragmentActivity dashboard = enter();
        IntranetMessageFragment inbox = tab(dashboard, R.id.tab_message, IntranetMessageFragment.class);
        ListView list = (ListView) inbox.getView().findViewById(R.id.list);
        // The data set's inbox holds a single message.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The detail screen is built from the intent the row click started, so it receives the
        // same extras the app passed.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("Lunch?", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        ListView comments = (ListView) detail.findViewById(R.id.list);
        // Comments load after the screen is set up; the data set gives one.
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);

        tap(detail.findViewById(R.id.btn_add));
        // The add button shows a chooser dialog, and its item 1 is the one that leads to picking a
        // photo here.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        File photo = File.createTempFile("lake", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The picked file is returned as the result of the picker intent the detail screen
        // started, as if the user had chosen it.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("See you there");
        tap(detail.findViewById(R.id.btn_post));
        // A second row appearing in the comments list shows that the reply was posted and the list
        // was reloaded.
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        // Index 1 is the new reply, because index 0 is the comment from the data set.
        JSONObject reply = server.table("IntranetGetMessageChild").get(1);
        assertEquals("See you there", reply.getString("IntraMessageMessage"));
        assertTrue(reply.getString("IntraMessageFile").endsWith(".jpg"));
        // Only the first upload is checked; trim() lets a trailing newline or space in the stored
        // code pass.
        assertEquals("AQID", server.table("uploads").get(0).getString("filecode").trim());
    }

    /** Inbox paging: after a full first page (1 to 15) the next asks from the 16th on, so each message shows once. */
    @Test
    public void inboxPagesOnWithoutRepeats() throws Exception {
        // Fifteen notes are added to the data set's own message, so 16 exist and the first page of
        // 15 is full.
        for (int i = 0; i < 15; i++) {
            server.table("IntranetGetMessage").add(new JSONObject().put("memberid", "42").put("IntraMessageId", "n" + i)
                    .put("IntraMessageMessage", "Note " + i));
        }
        DashboardFragmentActivity dashboard = enter();
        IntranetMessageFragment inbox = tab(dashboard, R.id.tab_message, IntranetMessageFragment.class);
        ListView list = (ListView) inbox.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
        // A first visible row of 10 plus 5 visible rows reaches the total of 15, which is the end
        // of the list and asks for the next page.
        shadowOf(list).getOnScrollListener().onScroll(list, 10, 5, 15);
        waitUntil(() -> list.getAdapter().getCount() > 15);
        // Exactly 16 rows remain: a second request that started again from the top would add
        // repeats.
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("Note 14", ((IntranetMessage) list.getAdapter().getItem(15)).getContent());
    }

    /** A new message to a contact picked in the spinner; no recipient is refused. */
    @Test
    public void newMessageToAContact() throws Exception {
        DashboardFragmentActivity dashboard = enter();
        IntranetMessageFragment inbox = tab(dashboard, R.id.tab_message, IntranetMessageFragment.class);
        tap(inbox.getView().findViewById(R.id.btn_create));
        PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        Spinner contacts = (Spinner) post.findViewById(R.id.spn_contacts);
        waitUntil(() -> contacts.getAdapter() != null);
        // Item 1 is the first real contact, which suggests that item 0 stands for no selection.
        assertEquals("Bob Stone", contacts.getAdapter().getItem(1).toString());
        ((EditText) post.findViewById(R.id.edt_comment)).setText("Coffee?");
        tap(post.findViewById(R.id.btn_post));
        // Posting with no recipient only shows this toast; the screen stays open and nothing is
        // sent.
        assertEquals("Aucun destinataire choisi", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        contacts.setSelection(1);
        tap(post.findViewById(R.id.btn_post));
        waitUntil(post::isFinishing);
        // Index 1 is the sent message, after the data set's own, and memberid holds the
        // recipient's id.
        JSONObject sent = server.table("IntranetGetMessage").get(1);
        assertEquals("43", sent.getString("memberid"));
        assertEquals("Coffee?", sent.getString("IntraMessageMessage"));
    }

    /** A message opened by an id the server no longer has stays blank; posting a comment on it sends nothing. */
    @Test
    public void unknownMessageIgnoresAPost() throws Exception {
        enter();
        // Dialogs already shown are counted so the wait below sees only the one the detail screen
        // opens.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(app, MessageDetailActivity.class).putExtra("message_id", "999")).setup().get();
        // A new dialog that is shown and then gone marks the end of the failed fetch for id 999.
        waitUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("Still there?");
        tap(detail.findViewById(R.id.btn_post));
        // idle() runs any tasks the post queued before the tables are checked.
        idle();
        // The table still holds only the data set's comment, and the screen did not finish.
        assertEquals(1, server.table("IntranetGetMessageChild").size());
        assertFalse(detail.isFinishing());
    }

    private static Intent waitForActivity(DashboardFragmentActivity dashboard, Class<?> type) throws Exception {
        // A one-element array lets the lambda store the intent it polled for.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        // Asserts the screen type so that a wrong screen fails here and not at a later extra
        // lookup.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
