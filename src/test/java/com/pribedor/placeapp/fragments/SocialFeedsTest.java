/*
 * Robolectric tests of the dashboard's Facebook and Twitter sections, run against the
 * content2_i10.json fixture. Each test opens a section by passing its MenuItem id as a string,
 * finds views on the page now shown, and waits until the asynchronous load fills them. Both tests
 * also open the section a second time under another condition: with a current access token for
 * Facebook, and with an "@"-only account code for Twitter. The after-hook clears the static
 * Facebook token so that one test's signed-in state never carries into the next.
 */
package com.pribedor.placeapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialFeedsTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        // The fixture name is passed to the base class, and the row counts and texts asserted
        // below come from this data set.
        return "content2_i10.json";
    }

    @After
    public void signOut() {
        // AccessToken's current token is static, process-wide state, so it outlives the test
        // unless it is reset here.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Signed in, the Facebook section lists the page's feed under the page's name and opens a
     * post in the Facebook app; signed out, the login is asked for and its cancel is shown.
     */
    @Test
    public void facebookPageFeed() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.FACEBOOK));
        TextView error = (TextView) page(dashboard).getView().findViewById(R.id.tv_unauthorized);
        // The error view is looked up once, so the lambda checks the same TextView each time until
        // the cancelled-login text appears.
        waitUntil(() -> "Login Cancel".equals(error.getText().toString()));

        // Reopening the section after a token is set takes the signed-in path, so the same section
        // now shows a list instead of the error.
        AccessToken.setCurrentAccessToken(new AccessToken("token"));
        dashboard.openSection(String.valueOf(MenuItem.FACEBOOK));
        ListView list = (ListView) page(dashboard).getView().findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter build and bind a fresh row for position 1, so the
        // checks read the adapter's own binding.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Place page", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Menu", ((TextView) row.findViewById(R.id.tv_link_description)).getText().toString());
        // This post carries no photo, so its photo block is expected to be GONE rather than left
        // empty.
        assertEquals(View.GONE, row.findViewById(R.id.layout_photo).getVisibility());
        list.performItemClick(row, 0, 0);
        // The shadow returns the intent the click started without launching anything, and its data
        // is the post URI built from the post id.
        Intent post = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("fb://post/55_1", post.getDataString());
    }

    /** The Twitter section shows the configured account's timeline; a name of only "@" loads nothing. */
    @Test
    public void twitterTimeline() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.TWITTER));
        ListView list = (ListView) page(dashboard).getView().findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Concert tonight", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(android.R.id.text2)).getText().toString());

        // The server's config row is edited, and a new dashboard is opened so that the changed
        // PlaceTWCode is read; with "@" alone, no adapter is ever set.
        server.table("configs").get(0).put("PlaceTWCode", "@");
        dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.TWITTER));
        assertNull(((ListView) page(dashboard).getView().findViewById(R.id.listview)).getAdapter());
    }
}
