/*
 * Tests a group's dashboard, reached through openGroup(), and the screens its tabs start. The
 * pager pages are reached by index: feed 0, members 2, wall 3, documents 4, photos 5 and events 6.
 * A screen that a group page starts is read from the shadow's recorded intent and built with
 * Robolectric, then driven with taps, while pick() supplies a named file after an add button. Each
 * post is checked through the fake server: the new entry is the table's row 1, after the fixture's
 * single row 0. The open group's access right is read from the static
 * GroupDashboardActivity.GROUP, which the read-only test changes by editing the right table first.
 */
package com.pribedor.placeapp.fragments.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.ImageViewActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.GroupDocDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupPhotoDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostDocumentActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.activities.intranet.PostPhotoActivity;
import com.pribedor.placeapp.objects.GroupDocument;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class IntranetGroupsTest extends IntranetTestCase {

    /** My groups ("SP" does not open); a group opens with my right and a tab per section; its feed opens a document. */
    @Test
    public void groupsOpenTheirDashboardAndFeed() throws Exception {
        GroupDashboardActivity group = openGroup();
        // GROUP is static and set when the group opens; its access type is the right the server's
        // IntranetGroupGetRight row returns.
        assertEquals("AD", GroupDashboardActivity.GROUP.getAccessType());
        // The pager has eight pages, one per section, whichever right the member holds.
        assertEquals(8, ((ViewPager) group.findViewById(R.id.viewpager)).getAdapter().getCount());
        ListView feed = (ListView) tab(group, 0).getView().findViewById(R.id.list);
        // The feed loads asynchronously; the fixture gives it a single document entry.
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 1);
        feed.performItemClick(null, 0, 0);
        // peek leaves the intent queued, so started() can still take it and check that it targets
        // the document detail screen.
        waitUntil(() -> shadowOf(group).peekNextStartedActivity() != null);
        assertEquals("Plan", ((GroupDocument) started(group, GroupDocDetailActivity.class).getSerializableExtra("document")).getName());
    }

    /** The group's members, searched on the server; one is added to my contacts. */
    @Test
    public void groupMembersSearchAndAdd() throws Exception {
        GroupDashboardActivity group = openGroup();
        // The members page is index 2, and selecting it also sets the bar title to "Contact".
        Fragment members = tab(group, 2);
        assertEquals("Contact", ((android.widget.TextView) group.findViewById(R.id.nav_title)).getText().toString());
        ListView list = (ListView) members.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((EditText) members.getView().findViewById(R.id.edt_search)).setText("cid");
        tap(members.getView().findViewById(R.id.btn_search));
        // The search term "cid" narrows the two members to one on the server side.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        tap(shown(list, 0).findViewById(R.id.btn_add));
        waitUntil(() -> "Contact added".equals(ShadowToast.getTextOfLatestToast()));
        // The add writes the member's id, 44, into row 1 of the server's contact table and
        // confirms with a toast.
        assertEquals("44", server.table("IntranetUpdateContact").get(1).getString("IntraMemberId"));
    }

    /** A read-only right ("LC") hides adding members and posting to the wall and the documents. */
    @Test
    public void readOnlyRightHidesPosting() throws Exception {
        // Changing the right row before opening makes GROUP carry "LC" for this test.
        server.table("IntranetGroupGetRight").get(0).put("right", "LC");
        GroupDashboardActivity group = openGroup();
        ListView members = (ListView) tab(group, 2).getView().findViewById(R.id.list);
        waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        // Under "LC", even a row built fresh by the adapter has its add button GONE, not just
        // disabled.
        assertEquals(View.GONE, members.getAdapter().getView(0, null, members).findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, tab(group, 3).getView().findViewById(R.id.btn_create).getVisibility());
        // Both the wall page (3) and the documents page (4) hide their create button under this
        // right.
        assertEquals(View.GONE, tab(group, 4).getView().findViewById(R.id.btn_create).getVisibility());
    }

    /** The group wall; a new group message shows when the wall comes back. */
    @Test
    public void groupWallPost() throws Exception {
        GroupDashboardActivity group = openGroup();
        Fragment wall = tab(group, 3);
        ListView list = (ListView) wall.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The create button starts PostMessageActivity, which is built here from the intent the
        // group recorded.
        tap(wall.getView().findViewById(R.id.btn_create));
        PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.edt_comment)).setText("Meeting moved");
        tap(post.findViewById(R.id.btn_post));
        // Finishing the post screen is the sign that the server accepted the message.
        waitUntil(post::isFinishing);
        // The built post screen is not a real foreground activity, so finishing it does not resume
        // the wall; onResume is called by hand to make the wall reload.
        wall.onResume();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The new message row is filed under group 7, the id of the group that was opened.
        assertEquals("7", server.table("IntranetGroupeGetMessage").get(1).getString("groupeid"));
    }

    /** Documents by category; a document's comments and a comment with a file; a document needs its file before upload. */
    @Test
    public void documentsCommentAndUpload() throws Exception {
        GroupDashboardActivity group = openGroup();
        Fragment docs = tab(group, 4);
        ExpandableListView list = (ExpandableListView) docs.getView().findViewById(R.id.list);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // getChildView with a null convertView builds the row for the first document of the first
        // category, and its own click listener starts the detail screen.
        adapter.getChildView(0, 0, false, null, list).performClick();
        GroupDocDetailActivity detail = Robolectric.buildActivity(GroupDocDetailActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        ListView comments = (ListView) detail.findViewById(R.id.list);
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        tap(detail.findViewById(R.id.btn_add));
        // The file must be attached after the add button, because that button is what makes the
        // screen expect a file.
        pick(detail, "notes.txt");
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("Updated");
        tap(detail.findViewById(R.id.btn_post));
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        // Only the prefix is checked, because the stored file name adds more after the base name
        // "notes".
        assertTrue(server.table("IntranetGroupeGetDocComment").get(1).getString("IntraDocFile").startsWith("notes_"));

        tap(docs.getView().findViewById(R.id.btn_create));
        PostDocumentActivity upload = Robolectric.buildActivity(PostDocumentActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        ((EditText) upload.findViewById(R.id.edt_title)).setText("Budget");
        ((EditText) upload.findViewById(R.id.edt_description)).setText("2027");
        tap(upload.findViewById(R.id.btn_post));
        // Posting a document without a file is refused, and the upload screen stays open.
        assertTrue(!upload.isFinishing());
        tap(upload.findViewById(R.id.btn_add));
        pick(upload, "budget.pdf");
        tap(upload.findViewById(R.id.btn_post));
        waitUntil(upload::isFinishing);
        // The new document row is filed under category "1" and carries the typed title.
        assertEquals("1", server.table("IntranetGroupeGetDoc").get(1).getString("category"));
        assertEquals("Budget", server.table("IntranetGroupeGetDoc").get(1).getString("IntraDocName"));
    }

    /** Galleries; a photo's comments, a comment with a photo, full-screen view; an upload needs a title. */
    @Test
    public void photosCommentViewAndUpload() throws Exception {
        GroupDashboardActivity group = openGroup();
        Fragment photos = tab(group, 5);
        ExpandableListView list = (ExpandableListView) photos.getView().findViewById(R.id.list);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        GroupPhotoDetailActivity detail = Robolectric.buildActivity(GroupPhotoDetailActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        ListView comments = (ListView) detail.findViewById(R.id.list);
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        tap(detail.findViewById(R.id.btn_add));
        // The add button opens a dialog listing choices; item 1 is picked before the file is
        // given.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        pick(detail, "me.jpg");
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("Me too");
        tap(detail.findViewById(R.id.btn_post));
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        // The comment goes into IntranetGroupeGetPictureComment, the table the comment list reads
        // from, and IntranetGroupePictureComment stays empty.
        assertTrue(server.table("IntranetGroupePictureComment").isEmpty());
        // The stored photo path sits under /upload/ and begins with the base name "me", followed
        // by an underscore.
        assertTrue(server.table("IntranetGroupeGetPictureComment").get(1).getString("IntraPhotoFile1").contains("/upload/me_"));
        tap(detail.findViewById(R.id.img_photo));
        // Tapping the large photo starts the full-screen viewer with the photo's URL in the "url"
        // extra.
        Intent full = started(detail, ImageViewActivity.class);
        assertEquals("http://files.example/lake.jpg", full.getStringExtra("url"));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, full).setup().get();
        assertTrue(viewer.findViewById(R.id.img_photo) instanceof ImageView);

        tap(photos.getView().findViewById(R.id.btn_create));
        PostPhotoActivity upload = Robolectric.buildActivity(PostPhotoActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        tap(upload.findViewById(R.id.btn_post));
        // Posting with no title is refused with a "Please enter" toast before anything is sent.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter"));
        ((EditText) upload.findViewById(R.id.edt_title)).setText("Boat");
        ((EditText) upload.findViewById(R.id.edt_description)).setText("On the lake");
        tap(upload.findViewById(R.id.btn_add));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        pick(upload, "boat.jpg");
        tap(upload.findViewById(R.id.btn_post));
        waitUntil(upload::isFinishing);
        // The uploaded picture is filed in gallery "2", as the row's "galery" column shows.
        assertEquals("2", server.table("IntranetGroupeGetPicture").get(1).getString("galery"));
    }

    /** The group's events as a list; tapping the tab again shows the month. */
    @Test
    public void groupEventsListAndCalendar() throws Exception {
        GroupDashboardActivity group = openGroup();
        Fragment events = tab(group, 6);
        ListView list = (ListView) events.getView().findViewById(R.id.list_group_event);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The sliding tab layout's first child is the strip of tab views, so child 6 is the events
        // tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) group.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // Tapping the events tab while it is already selected switches the page to the month
        // calendar.
        tap(strip.getChildAt(6));
        assertEquals(View.VISIBLE, events.getView().findViewById(R.id.layout_calendar).getVisibility());
    }
}
