/*
 * Robolectric tests of the small-ads section: browsing from themes down to an ad's photos, posting
 * an ad with a photo, and listing a price written with a decimal comma. Section "22" is opened
 * from the dashboard, and open builds each following screen from the intent the previous one
 * started. Lists are filled by server requests, so list waits until the adapter holds the expected
 * number of rows before a test clicks. The posting test then checks the ad and its picture in the
 * test server's tables.
 */
package com.pribedor.placeapp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.AddAdsActivity;
import com.pribedor.placeapp.activities.AdsImagesActivity;
import com.pribedor.placeapp.activities.AdsItemDetailActivity;
import com.pribedor.placeapp.activities.AdsListActivity;
import com.pribedor.placeapp.activities.AdsSubThemeActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.fragments.AddAnnonceoResultFragment;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Small ads: themes, sub-themes, ad list, ad detail and photos, posting an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest extends DashboardTestCase {

    /**
     * The themes, sub-themes, ads and photos the tests expect come from this data set.
     */
    @Override
    protected String dataSet() {
        return "ads.json";
    }

    /**
     * Pops the next activity started from from, checks its class and builds it with setup from
     * that intent; when nothing was started the intent is null and getComponent throws.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs pending work first, then polls until the list has an adapter holding exactly count
     * rows; a list with more or fewer rows never satisfies the wait.
     */
    private static ListView list(Activity activity, int count) throws Exception {
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static void click(ListView list, int position) {
        // A fresh row view is built for the position and passed to performItemClick, so the click
        // works whether or not the row is laid out; the id passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Theme, sub-theme, ad list, the ad's page (dial) and its photos. */
    @Test
    public void browsesFromThemeToAdPhotos() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("22");
        ListView themes = list(dashboard, 3); // the "add" header and two themes
        // Position 2 is the second theme, after the header at 0.
        click(themes, 2);
        AdsSubThemeActivity subThemes = open(dashboard, AdsSubThemeActivity.class);
        assertEquals("Housing", subThemes.getNavTitle());
        // Position 1 is the second sub-theme.
        click(list(subThemes, 2), 1);

        AdsListActivity ads = open(subThemes, AdsListActivity.class);
        assertEquals("Sales", ads.getNavTitle());
        ListView adList = list(ads, 2);
        assertEquals("Flat in town", ((TextView) adList.getAdapter().getView(0, null, adList).findViewById(R.id.tv_title)).getText().toString());
        click(adList, 1);

        AdsItemDetailActivity detail = open(ads, AdsItemDetailActivity.class);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vpg);
        // The detail pager opens on the clicked ad at index 1; moving to page 0 shows the first
        // ad.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        idle();
        // The pager holds several pages as children, so the page is found by its title rather than
        // by child index.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) // the pages around the current one
            if ("Flat in town".equals(((TextView) pager.getChildAt(i).findViewById(R.id.tv_title)).getText().toString()))
                page = pager.getChildAt(i);
        // If no child had that title, page is still null and this tap throws.
        tap(page.findViewById(R.id.btn_contact_tel));
        // The contact button dials the ad's number through a tel: intent.
        assertEquals("tel:0400000001", shadowOf(detail).getNextStartedActivity().getDataString());

        tap(page.findViewById(R.id.btn_images));
        AdsImagesActivity photos = open(detail, AdsImagesActivity.class);
        ViewPager photoPager = (ViewPager) photos.findViewById(R.id.vpg);
        // Photos load asynchronously; two are expected.
        waitUntil(() -> photoPager.getAdapter() != null && photoPager.getAdapter().getCount() == 2);
    }

    /** The form needs a title; the ad is posted with its city and category, then its photo. */
    @Test
    public void postsAdWithPhoto() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("22");
        ListView themes = list(dashboard, 3);
        tap(themes.getChildAt(0)); // the "add" header
        AddAdsActivity form = open(dashboard, AddAdsActivity.class);
        Spinner subThemes = (Spinner) form.findViewById(R.id.spn_sub_theme);
        // The sub-theme spinner is filled asynchronously; one entry is expected before the form is
        // used.
        waitUntil(() -> subThemes.getAdapter() != null && subThemes.getAdapter().getCount() == 1);
        ((Spinner) form.findViewById(R.id.spn_city)).setSelection(1);

        tap(form.findViewById(R.id.btn_submit));
        // Without a title the form only shows a toast.
        assertEquals("Please fill in the title, city and category", ShadowToast.getTextOfLatestToast());

        // A small file in the cache directory is returned as the picked photo's URI.
        File photo = new File(form.getCacheDir(), "car.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        tap(form.findViewById(R.id.btn_photo));
        // The photo button starts a picker for a result; the test answers that request with the
        // file's URI.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ((EditText) form.findViewById(R.id.edt_title)).setText("Small car");
        ((EditText) form.findViewById(R.id.edt_price)).setText("3000");
        tap(form.findViewById(R.id.btn_submit));
        waitUntil(() -> form.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof AddAnnonceoResultFragment);

        // The ad is checked as posted: the title, the city id from the spinner, the sub-theme id
        // and the photo's file name.
        JSONObject ad = server.table("PlaceApplicationAddAnnonce").get(0);
        assertEquals("Small car", ad.getString("title"));
        assertEquals("V1", ad.getString("cityid"));
        assertEquals("11", ad.getString("subthemeid"));
        assertEquals("car.jpg", ad.getString("picturename"));
        JSONObject picture = server.table("PlaceApplicationAddAnnoncePicture").get(0);
        // The picture is posted separately and tied to the ad by the id 1 the ad received.
        assertEquals("1", picture.getString("annonceid"));
        // The picture body must equal the file's Base64 text as CreateBase64FromFile gives it.
        assertEquals(CreateBase64FromFile.getBase64FromFile(photo), picture.getString("picturecode"));
        // After a successful post the form is hidden and the result fragment fills the frame.
        assertTrue(form.findViewById(R.id.layout_form).getVisibility() == View.GONE);
    }

    /** An ad priced with a decimal comma is listed with its price. */
    @Test
    public void listsAdPricedWithComma() throws Exception {
        // The second ad's price is changed to use a decimal comma before the dashboard loads the
        // list.
        server.table("PlaceApplicationAdsList").get(1).put("AnPrice", "12,50");
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("22");
        click(list(dashboard, 3), 2);
        AdsSubThemeActivity subThemes = open(dashboard, AdsSubThemeActivity.class);
        click(list(subThemes, 2), 1);
        AdsListActivity ads = open(subThemes, AdsListActivity.class);
        ListView adList = list(ads, 2);
        TextView price = (TextView) adList.getAdapter().getView(1, null, adList).findViewById(R.id.tv_price);
        assertEquals(View.VISIBLE, price.getVisibility());
        // The price is shown as given, comma kept, with the currency sign appended.
        assertEquals("12,50$", price.getText().toString());
    }
}
